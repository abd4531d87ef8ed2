package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-Calendar.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarCallBack extends D4wAppCalendarCallBack {
}
