package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-UserApp.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarUserAppCallBack extends D4wAppCalendarUserAppCallBack {
}
