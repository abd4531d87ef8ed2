/*
 * Consolidates access counter data for stored mails. update connects with the given credentials
 * and walks mail objects in id windows of up to 50000, from 1000000 up to one past the session's
 * sequence id, with each window in its own transaction. For every mail it keeps the newer
 * AccessCounterObject of the mail and its best body part, and, for each user, the newest
 * AccessCounterUserObject from both. It deletes the others and points the kept objects'
 * REFERENCEOBJECT at the mail id. calcEndId gives each window's end, and -1 once the range is used
 * up.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TestUpdateSeen
{

    /**
     * An exception in a window aborts only that window's transaction handler and then propagates
     * out of update, so later windows are not processed.
     */
    public void update(String userName, String password) throws Exception
    {
        CredentialObject co = new CredentialObject();
        co.setUserName(userName);
        co.setPassWord(password);
        co.setModulInfo("UpdateSeen.jsp");

        SessionController sessionController = SessionController.connect(co);

        long minID = 1000000l;
        // The upper bound is one past the current sequence id, and ids below minID are never
        // queried.
        long maxID = sessionController.getSequenceId() + 1;

        long startID = minID;
        long endID = calcEndId(startID, maxID);

        long startGesTime = System.currentTimeMillis();
        int loopCounter = 0;
        // Runs until calcEndId returns -1; the first window is computed before the loop and each
        // following one at the end of the pass.
        while (endID != -1)
        {
            // Queries mails with startID and endID as the two values for the id attribute. The
            // next window starts at this window's endID, so the boundary id goes into both
            // queries.
            SuperObjectClientBean[] mailObjects = sessionController.getSuperObjectByAttributes(sessionController,
                    sessionController.getClassObject(MailObjectClientBean.CLASS_NAME),
                    new String[] { MailObjectClientBean.ID_ATTRIBUTE, MailObjectClientBean.ID_ATTRIBUTE },
                    new Object[] { new Long(startID), new Long(endID) },
                    new int[] { 4, 1 },
                    new boolean[] { true, true }, new int[] { 1, 1 }, null, null);

            // A window whose query returns null skips the transaction and the timing line but
            // still advances.
            if (mailObjects != null)
            {
                long startLoopTime = System.currentTimeMillis();
                RoiTransactionHandler rth = new RoiTransactionHandler();
                try
                {
                    rth.begin();

                    int mailsLen = mailObjects.length;
                    System.out.println("Number of mails in loop " + loopCounter + " for '" + startID + "' to '" + endID
                            + "': " + mailsLen + "\n");

                    for ( int i = 0; i < mailsLen; i++ )
                    {
                        // Every result is cast to MailObjectClientBean, the class the query was
                        // made for.
                        MailObjectClientBean mailObject = (MailObjectClientBean)mailObjects[i];
                        Long mailId = mailObject.getId();
                        System.out.println("  Processing mail: " + mailId.longValue());

                        AccessCounterObjectClientBean updateACObject = null;
                        // State for each mail: the surviving counter object, a map from user id to
                        // that user's surviving user counter, and the objects to delete.
                        Hashtable updateACUObjects = new Hashtable();
                        ArrayList deleteObjects = new ArrayList();

                        // Das ACO-Objekt der Mail finden
                        updateACObject = mailObject.getAccessCounterObject();
                        System.out.println("    Found AccessCounterObject: " + (updateACObject == null ? "null" : ""
                                + updateACObject.getId().longValue()));

                        AccessCounterUserObjectClientBean[] acuoListMail = mailObject.getAllAccessCounterUserObjects();
                        if (acuoListMail != null)
                        {
                            int acuoMailLen = acuoListMail.length;
                            System.out.println("    Found AccessCounterUserObjects: " + acuoMailLen);
                            for ( int j = 0; j < acuoMailLen; j++ )
                            {
                                // Wenn es überhaupt acuoListe gibt, dann:
                                AccessCounterUserObjectClientBean acuocb = acuoListMail[j];

                                Long userId = (Long)acuocb.getAttribute("ACCESSUSER")
                                        .getAttributeValue();

                                // Mail-level user counters, keyed by the Long in their ACCESSUSER
                                // attribute, seed the map. If two share a user id, the later one
                                // in the array replaces the earlier one.
                                updateACUObjects.put(userId, acuocb);
                            }
                        }

                        // Auf best-matching Part der Mail zugreifen und checken wieviel Zugriffe darauf schon gemacht wurden
                        MailDocumentObjectClientBean mailDocumentObject = (MailDocumentObjectClientBean)mailObject.getBestBodyPart();
                        // If getBestBodyPart returns null, this line throws, which aborts the
                        // transaction for the whole window.
                        System.out.println("    Processing mail body: " + mailDocumentObject.getId().longValue());

                        // Schauen, welche acb es gibt und ggf. das letzte acb-objekt an der mail passend setzen
                        AccessCounterObjectClientBean accessCounterObject = mailDocumentObject.getAccessCounterObject();
                        // If the mail has no counter or the body's counter is newer, it replaces the
                        // mail's counter, and the mail's counter, if any, is marked for deletion.
                        if (accessCounterObject != null)
                        {
                            System.out.print("      Found AccessCounterObject: "
                                    + accessCounterObject.getId().longValue());
                            // When the access dates are equal, the mail's own counter is kept.
                            if (updateACObject == null
                                    || accessCounterObject.getLastAccessDate().getTime() > updateACObject.getLastAccessDate()
                                    .getTime())
                            {
                                // Das ACO der Mail wird zum Löschen vorgemerkt und durch das ACO des Bodys ersetzt
                                if (updateACObject != null)
                                {
                                    deleteObjects.add(updateACObject);
                                }
                                updateACObject = accessCounterObject;

                                System.out.print(" and uses it instead of the mails aco ("
                                        + accessCounterObject.getLastAccessDate().getTime() + " > "
                                        + updateACObject.getLastAccessDate().getTime() + ")");
                            }
                            System.out.print("\n");
                        }

                        AccessCounterUserObjectClientBean[] allAccessCounterUserObjects = mailDocumentObject.getAllAccessCounterUserObjects();
                        if (allAccessCounterUserObjects != null)
                        {
                            int acuoLen = allAccessCounterUserObjects.length;
                            System.out.println("      Found AccessCounterUserObjects: " + acuoLen);
                            for ( int j = 0; j < acuoLen; j++ )
                            {

                                AccessCounterUserObjectClientBean acuocb = allAccessCounterUserObjects[j];

                                Long userId = (Long)acuocb.getAttribute("ACCESSUSER")
                                        .getAttributeValue();
                                if (!updateACUObjects.containsKey(userId))
                                {
                                    // Es gibt keinen Eintrag im Cache für den User, so dass dieses ACU Object benutzt werden kann
                                    updateACUObjects.put(userId, acuocb);
                                    System.out.println("        No mail acuo, so use this " + acuocb.getId().longValue()
                                            + " for user " + userId.longValue());
                                }
                                else
                                {
                                    // Es gibt schon einen Eintrag im Cache, so dass das ältere der beiden ACU Objects gelöscht wird
                                    AccessCounterUserObjectClientBean tempAcuocb = (AccessCounterUserObjectClientBean)updateACUObjects.get(userId);

                                    System.out.print("        An acuo is already there ("
                                            + acuocb.getLastAccessDate().getTime() + " > "
                                            + tempAcuocb.getLastAccessDate().getTime() + ") for user "
                                            + userId.longValue());
                                    // Only a strictly newer date replaces the cached object; on
                                    // equal dates the body's object is the one deleted.
                                    if (acuocb.getLastAccessDate().getTime() > tempAcuocb.getLastAccessDate().getTime())
                                    {
                                        // Daten nach updateACUObjects schieben und das alte Objekt löschen
                                        deleteObjects.add(tempAcuocb);
                                        updateACUObjects.remove(userId);
                                        updateACUObjects.put(userId, acuocb);
                                        System.out.print(" switch\n");
                                    }
                                    else
                                    {
                                        deleteObjects.add(acuocb);
                                        System.out.print(" delete\n");
                                    }
                                }
                            }
                        }

                        // Objekte löschen, die vorgemerkt sind
                        int deleteLen = deleteObjects.size();
                        // Deletion runs before the REFERENCEOBJECT updates, and a failed delete is
                        // ignored so the later steps still run. No deleted object is ever the one
                        // kept in updateACObject or in the map.
                        for ( int y = 0; y < deleteLen; y++ )
                        {
                            SuperObjectClientBean delObj = (SuperObjectClientBean)deleteObjects.get(y);
                            System.out.println("      Delete: " + delObj.getId().longValue());
                            try
                            {
                                delObj.delete();
                            }
                            catch (Exception ex)
                            {
                            }

                        }

                        // REFERENCEOBJECT is written only when it differs from the mail id, so
                        // objects that already reference the mail are not written again.
                        if (updateACObject != null)
                        {
                            Long id = (Long)updateACObject.getAttribute("REFERENCEOBJECT")
                                    .getAttributeValue();
                            if (id.longValue() != mailId.longValue())
                            {
                                updateACObject.setAttribute("REFERENCEOBJECT",
                                                            new AttributeValueLong(mailId));
                            }
                        }
                        // The same rule applies to every user counter left in the map, whether it
                        // came from the mail or from the body part.
                        Enumeration keyACUEnum = updateACUObjects.keys();
                        while (keyACUEnum.hasMoreElements())
                        {
                            AccessCounterUserObjectClientBean acuocb = (AccessCounterUserObjectClientBean)updateACUObjects.get(keyACUEnum.nextElement());
                            Long id = (Long)acuocb.getAttribute("REFERENCEOBJECT")
                                    .getAttributeValue();
                            if (id.longValue() != mailId.longValue())
                            {
                                acuocb.setAttribute("REFERENCEOBJECT",
                                                    new AttributeValueLong(mailId));
                            }
                        }
                    }

                    // Because rth is set to null after end, the finally block aborts only when the
                    // loop or end itself threw.
                    rth.end();
                    rth = null;
                }
                finally
                {
                    if (rth != null)
                    {
                        rth.abort();
                    }
                }

                System.out.println("  Loop-Time: " + (System.currentTimeMillis() - startLoopTime) + " ms");
            }

            startID = endID;
            endID = calcEndId(startID, maxID);
        }

        System.out.println("Ges-Time: " + (System.currentTimeMillis() - startGesTime) + " ms");

    }

    /**
     * Returns startId + 50000 while that stays within maxId, otherwise maxId, and -1 once startId
     * has reached maxId. Example with maxId 1120001: 1000000 gives 1050000, then 1100000, then
     * 1120001, then -1. If maxId is below startId, it returns maxId once, and the next call, with
     * startId equal to maxId, returns -1.
     */
    private long calcEndId(long startId, long maxId)
    {
        long newEndId = maxId;
        if (startId == maxId)
        {
            newEndId = -1;
        }
        else if (startId + 50000l > maxId)
        {
            newEndId = maxId;
        }
        else
        {
            newEndId = startId + 50000l;
        }

        return newEndId;
    }

    public static void main(String[] args)
    {
        TestUpdateSeen tus = new TestUpdateSeen();
        try
        {
            // With fewer than two arguments the program exits with status 0 and no output.
            // Otherwise args[0] is the user name and args[1] the password.
            if ( args.length < 2 )
            {
                System.exit(0);
            }
            tus.update(args[0], args[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        // Status 0 is returned even after an exception, whose stack trace goes to standard error.
        System.exit(0);
    }

}
