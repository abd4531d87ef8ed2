package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-App.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarAppCallBack extends D4wAppCalendarAppCallBack {
}
