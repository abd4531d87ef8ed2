package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-FolderRelation.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarFolderRelationCallBack extends D4wAppCalendarFolderRelationCallBack {
}
