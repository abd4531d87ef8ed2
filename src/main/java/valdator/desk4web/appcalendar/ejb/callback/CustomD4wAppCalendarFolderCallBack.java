package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-Folder.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarFolderCallBack extends D4wAppCalendarFolderCallBack {
}
