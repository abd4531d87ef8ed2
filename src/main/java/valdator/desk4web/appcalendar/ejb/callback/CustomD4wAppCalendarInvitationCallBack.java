package valdator.desk4web.appcalendar.ejb.callback;

/**
 * Callback-Klasse Calendar-Invitation.<br />
 * Enthaelt Methoden, die direkt vor/nach dem oeffnen/anlegen/updaten/loeschen
 * eines Calendarobjektes ausgefuehrt werden.
 *
 */
public class CustomD4wAppCalendarInvitationCallBack extends D4wAppCalendarInvitationCallBack {
}
