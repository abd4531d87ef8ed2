package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.parser.mail.MsgParser;

import java.io.File;

/**
 * Convert a single MSG to an valdator ROI mail object
 */
public class ContentTaskMsgConverter implements ContentTaskInterface {

    /**
     * The MSG content is first parsed into a temporary file, which EmlParser then reads along with
     * the original MSG object. As in the EML task, exceptions propagate to the caller.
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
                try {
                    folder = ((GlobalObjectClientBean) contentInterface)
                    .getParents()[0];
                } catch (Exception e) {
                }

                if (folder != null) {
                    MsgParser msgParser = new MsgParser();

                    // If the first parent cannot be read, folder stays null and nothing is parsed.
                    tmpFile = msgParser.parseAsTmpFile(contentInterface.getContentStream());

                    // Without a temporary file no mail object is created and the original keeps
                    // its name.
                    if (tmpFile != null) {
                        // default status to inbox
                        String mailStatus = "inbox";
                        EmlParser emlParser = new EmlParser(sessionController);
                        emlParser.setDestinationFolder(folder);
                        emlParser.setOriginalMSG(contentInterface);
                        emlParser.setInputFile(tmpFile);
                        emlParser.setMailStatus(mailStatus);

                        MailObjectClientBean mailObject = emlParser.doParse();

                        // The original becomes name plus underscore plus id and is
                        // deferred-deleted when deleteOriginal is set; the mail object then
                        // takes the old name.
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
                }
            } finally {
                // Every failure while deleting the temporary file is ignored, including when no
                // file was created.
                try {
                    tmpFile.delete();
                } catch (Exception e) {
                }
            }
        }
    }
}
