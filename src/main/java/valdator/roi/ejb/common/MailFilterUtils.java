/*
 * Loads a user's mail filters and applies them to an outgoing mail. getMailFilters runs two
 * searches, one for global filters and one for the user's own non-global filters, each sorted
 * ascending by SORTORDER. It keeps only filters that have a parent folder, with the global filters
 * first. filterOutboxAction copies the mail content to a temp file and checks each active filter
 * against it in array order, recording a move action and any workflow actions until a matching
 * filter with its stop flag set is reached. performFilterActions then carries out the move in one
 * transaction and starts the workflows in a second one.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.TempFile;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.search.SearchClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MailFilterUtils
{

    public MailFilterUtils()
    {
    }

    /**
     * Returns null, never an empty array, when no filter qualifies; global filters come before
     * private ones, and each group keeps the ascending SORTORDER from its search.
     */
    public MailFilterObjectClientBean[] getMailFilters(SessionController sessionController, DirectoryUserObjectClientBean user)
        throws Exception
    {
        MailFilterObjectClientBean mailFilterObjects[] = null;
        // get mailfilters
        sessionController.getClassObject(MailFilterObjectClientBean.CLASS_NAME);
        // First search: joins the global object and mail filter classes and matches filters whose
        // GLOBAL attribute is true.
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        String classNameInternal[] = {GlobalObjectClientBean.CLASS_NAME, MailFilterObjectClientBean.CLASS_NAME};
        sc.setClassname(classNameInternal);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
        sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", new Boolean(true), false);
        sc.setSearchClauseAND();
        sc.setSortSpezification(new String[] {
            MailFilterObjectClientBean.CLASS_NAME
        }, new String[] {
            "SORTORDER"
        }, new int[] {
            SortSpecification.SORTORDER_ASCENDING
        });
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean globalMailFilters[] = sc.getItems();
        sc.closeSearch();
        sc = new SearchClass(sessionController);
        sc.setBindOn();
        sc.setClassname(classNameInternal);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
        // Second search: only filters owned by the given user with GLOBAL false, so no filter can
        // appear in both result sets.
        sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.OWNER_ATTRIBUTE, user, false);
        sc.setSearchClauseAND();
        sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", new Boolean(false), false);
        sc.setSearchClauseAND();
        sc.setSortSpezification(new String[] {
            MailFilterObjectClientBean.CLASS_NAME
        }, new String[] {
            "SORTORDER"
        }, new int[] {
            SortSpecification.SORTORDER_ASCENDING
        });
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean privateMailFilters[] = sc.getItems();
        sc.closeSearch();
        // Counts both results, treating a null result as zero so that no search hit skips the
        // whole merge.
        int len = globalMailFilters == null ? 0 : globalMailFilters.length;
        len += privateMailFilters == null ? 0 : privateMailFilters.length;
        if (len > 0)
        {
            ArrayList<MailFilterObjectClientBean> al = new ArrayList<MailFilterObjectClientBean>();
            mailFilterObjects = new MailFilterObjectClientBean[len];
            if (globalMailFilters != null)
            {
                int max = globalMailFilters.length;
                for (int i = 0; i < max; i++)
                {
                    MailFilterObjectClientBean tmp = (MailFilterObjectClientBean) globalMailFilters[i];
                    FolderObjectClientBean parents[] = tmp.getParents();
                    // Filters without a parent folder are dropped; for example, 3 global and 2
                    // private hits with one parentless filter give a 4-element result.
                    if (parents != null && parents.length > 0) al.add(tmp);
                }

            }
            if (privateMailFilters != null)
            {
                int max = privateMailFilters.length;
                for (int i = 0; i < max; i++)
                {
                    MailFilterObjectClientBean tmp = (MailFilterObjectClientBean) privateMailFilters[i];
                    FolderObjectClientBean parents[] = tmp.getParents();
                    if (parents != null && parents.length > 0) al.add(tmp);
                }

            }
            // Recounts after filtering; if every hit was dropped the method returns null.
            len = al.size();
            if (len > 0)
            {
                mailFilterObjects = new MailFilterObjectClientBean[len];
                for (int i = 0; i < len; i++)
                {
                    mailFilterObjects[i] = (MailFilterObjectClientBean) al.get(i);
                }

            }
            else
            {
                mailFilterObjects = null;
            }
        }
        return mailFilterObjects;
    }

    /**
     * Returns true unless a matching move filter is reached; the collected actions run only after
     * the temp file is deleted and only if nothing threw.
     */
    public boolean filterOutboxAction(SessionController sessionController, MailObjectClientBean mailObject, MailFilterObjectClientBean mailFilterObjects[])
        throws Exception
    {
        // Cleared by a matching move filter; the caller receives it as the return value.
        boolean moveTheMail = true;
        File tempFile = null;
        MailFilterBean moveAction = null;
        ArrayList<MailFilterBean> workflowActions = null;
        try
        {
            EmlParser emlParser = new EmlParser(sessionController);
            // copy the mail content into a temp file for the filter checks
            InputStream is = mailObject.getContentStream();
            byte buffer[] = new byte[1024];
            tempFile = TempFile.createTempFile(600000L);
            FileOutputStream fos = new FileOutputStream(tempFile);
            int read;
            do
            {
                read = is.read(buffer);
                // A negative read count is end of stream and the only exit from this loop.
                if (read < 0) break;
                fos.write(buffer, 0, read);
            }
            while (true);
            // The output stream is closed before any filter reads the file, so all copied bytes
            // are in it.
            fos.close();
            is.close();
            if (mailFilterObjects != null)
            {
                int max = mailFilterObjects.length;
                for (int k = 0; k < max; k++)
                {
                    MailFilterObjectClientBean mailFilter = mailFilterObjects[k];
                    boolean proceed = true;
                    // Null entries and inactive filters are skipped without touching the stop
                    // flag.
                    if (mailFilter != null && mailFilter.getActive())
                    {
                        boolean isValid = false;
                        if (emlParser.checkMailFilter(tempFile, mailFilter.getMailFilterSearchAttributes(), mailFilter.getMailFilterSearchValues())) isValid = true;
                        if (isValid)
                        {
                            System.err.println("Got Mail-Filters");
                            if (mailFilter.getAction() == MailFilterObjectClientBean.MAILFILTERACTION_MOVE)
                            {
                                /** moving of the email is done after the loop **/
                                System.err.println((new StringBuilder()).append("Filter action move to: ").append(mailFilter.getActionParameter("destinationFolder")).toString());
                                // The destinationFolder parameter is parsed as a numeric object
                                // id; a non-numeric value throws NumberFormatException out of this
                                // method.
                                FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(mailFilter.getActionParameter("destinationFolder")));
                                // The transaction covers the folder lookups; rth is set to null
                                // after end, so the finally block aborts only when a step before
                                // end threw.
                                RoiTransactionHandler rth = new RoiTransactionHandler();
                                rth.begin();
                                try
                                {
                                    boolean linkBack = false;
                                    try
                                    {
                                        // Any value other than "true" (case ignored), including a
                                        // missing one, leaves linkBack false.
                                        linkBack = (new Boolean(mailFilter.getActionParameter("linkBack"))).booleanValue();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    System.err.println((new StringBuilder()).append("Filter action move to: ").append(mailFilter.getActionParameter("destinationFolder")).toString());
                                    // Each matching move filter replaces the previous moveAction,
                                    // so the last one reached before a stop is the one performed.
                                    moveAction = new MailFilterBean();
                                    moveAction.linkBack = linkBack;
                                    moveAction.destFolder = destFolder;
                                    if (linkBack)
                                    {
                                        // The link-back target is the owner's home folder path
                                        // plus "/Mail/sentbox".
                                        String userHomeFolderPath = mailObject.getOwner().getPrimaryUserProfile().getHomeFolder().getAnyFolderPath();
                                        FolderObjectClientBean sentbox = (FolderObjectClientBean) sessionController.findGlobalObjectByPath((new StringBuilder()).append(userHomeFolderPath).append("/Mail/sentbox").toString());
                                        moveAction.linkBackFolder = sentbox;
                                    }
                                    rth.end();
                                    rth = null;
                                }
                                finally
                                {
                                    if (rth != null) rth.abort();
                                }
                                moveTheMail = false;
                                // A stop flag ends the loop after this filter; otherwise later
                                // filters are still checked.
                                if (mailFilter.getStopFilter()) break;
                                continue;
                            }
                            // Filters with any action other than move or start-workflow do
                            // nothing.
                            if (mailFilter.getAction() != MailFilterObjectClientBean.MAILFILTERACTION_STARTWORKFLOW) continue;
                            // Workflow filters are recorded only when workflow support exists, but
                            // their stop flag applies either way.
                            if (StartWorkflowInterface.hasWorkflow())
                            {
                                /** starting of the workflow is done after the loop **/
                                String wfName = mailFilter.getActionParameter("workflowName");
                                String wfDescription = mailFilter.getActionParameter("workflowDescription");
                                if (workflowActions == null) workflowActions = new ArrayList<MailFilterBean>();
                                MailFilterBean mfb = new MailFilterBean();
                                mfb.wfName = wfName;
                                mfb.wfDescription = wfDescription;
                                workflowActions.add(mfb);
                            }
                            if (mailFilter.getStopFilter()) break;
                            continue;
                        }
                    }
                }

            }
        }
        finally
        {
            if (tempFile != null) tempFile.delete();
        }
        performFilterActions(moveAction, workflowActions, mailObject);
        return moveTheMail;
    }

    /**
     * Moves in one transaction and starts workflows in a separate one; the move transaction has
     * already ended before the workflows run, so a workflow failure does not undo the move.
     */
    public void performFilterActions(MailFilterBean moveAction, ArrayList<MailFilterBean> workflowActions, MailObjectClientBean mailObject)
        throws Exception
    {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try
        {
            if (moveAction != null)
            {
                // The mail is moved only when the destination holds no item with the same name.
                // Moving requires the mail to have at least one parent; it is detached from the
                // first one only.
                if (!moveAction.destFolder.hasItem(mailObject.getName()))
                {
                    mailObject.getParents()[0].removeItem(mailObject);
                    moveAction.destFolder.addItem(mailObject);
                }
                // The destination folder's ACL is copied even when the move was skipped because of
                // a same-name item.
                mailObject.setAcl(moveAction.destFolder.getAcl());
                // filterOutboxAction never sets newOwner, so along that path the owner is left
                // unchanged.
                if (moveAction.newOwner != null) mailObject.setOwner(moveAction.newOwner);
                // With link-back the mail is also added to the sentbox unless an item of the same
                // name is already there, leaving it in two folders.
                if (moveAction.linkBack && !moveAction.linkBackFolder.hasItem(mailObject.getName())) moveAction.linkBackFolder.addItem(mailObject);
            }
            rth.end();
            rth = null;
        }
        finally
        {
            if (rth != null) rth.abort();
        }
        if (workflowActions != null)
        {
            int len = workflowActions.size();
            rth = new RoiTransactionHandler();
            rth.begin();
            try
            {
                for (int i = 0; i < len; i++)
                {
                    MailFilterBean mfb = (MailFilterBean) workflowActions.get(i);
                    // Each workflow gets the mail id as a string; all of them share one
                    // transaction, so a failure aborts the whole batch.
                    StartWorkflowInterface.startWorkflowImpl(mailObject.getSessionController(), mfb.wfName, mfb.wfDescription, (new StringBuilder()).append("").append(mailObject.getId()).toString());
                }

                rth.end();
                rth = null;
            }
            finally
            {
                if (rth != null) rth.abort();
            }
        }
    }
}
