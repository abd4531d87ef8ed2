package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;

import java.io.File;

/**
 * Convert a single EML to an valdator ROI mail object
 */
public class ContentTaskEmlConverter implements ContentTaskInterface {

    /**
     * Only plain file objects are converted, into a mail object in their first parent folder.
     * Exceptions of parsing, renaming and saving reach the caller.
     */
    public void runTask(SessionController sessionController,
                        ContentInterface contentInterface, boolean deleteOriginal)
    throws Exception {

        if (((GlobalObjectClientBean) contentInterface)
            .getClassName()
            .equalsIgnoreCase(
                              FileObjectClientBean.CLASS_NAME)) {
            File tmpFile = null;
            try {
                FolderObjectClientBean folder = null;
                // If getParents fails or returns no entry, folder stays null and nothing is done.
                try {
                    folder = ((GlobalObjectClientBean) contentInterface)
                    .getParents()[0];
                } catch (Exception e) {
                }

                if (folder != null) {
                    // default status to inbox
                    String mailStatus = "inbox";
                    EmlParser emlParser = new EmlParser(sessionController);
                    emlParser.setDestinationFolder(folder);
                    emlParser.setInputStream(contentInterface.getContentStream());
                    emlParser.setMailStatus(mailStatus);

                    MailObjectClientBean mailObject = emlParser.doParse();

                    emlParser.cleanUp();

                    // The original is renamed to name plus underscore plus id and, when
                    // deleteOriginal is set, deferred-deleted; then the mail object takes the old
                    // name; "a.eml" with id 42 becomes "a.eml_42".
                    String newName = ((GlobalObjectClientBean) contentInterface)
                    .getName();
                    ((GlobalObjectClientBean) contentInterface)
                    .setName(newName + "_" + contentInterface.getId());
                    if (deleteOriginal) {
                        ((GlobalObjectClientBean) contentInterface)
                        .deleteDeferred();
                    }
                    mailObject.setName(newName);

                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

}
