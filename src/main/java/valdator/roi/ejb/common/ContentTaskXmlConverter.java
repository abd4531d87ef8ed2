/*
 * Parses an object's content as ROI XML and creates the described objects in the object's first
 * parent folder. On success it deletes any error file left by an earlier run. On failure it stores
 * the exception text as a file named after the object, with a leading dot and a ".parseError.txt"
 * suffix. When deleteOriginal is set, the original is deferred-deleted whether or not parsing
 * succeeded. If no parent folder can be obtained, nothing happens.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.InputStream;

public class ContentTaskXmlConverter implements ContentTaskInterface {

    public void runTask(SessionController sessionController,
                        ContentInterface contentInterface,
                        boolean deleteOriginal)
    throws Exception {
        File tmpFile = null;
        try {
            FolderObjectClientBean folder = null;
            try {
                // Any exception here leaves folder null and the task does nothing. That covers an
                // empty parents array (index out of bounds) and a null array.
                folder = ((GlobalObjectClientBean) contentInterface)
                .getParents()[0];
            } catch (Exception e) {
            }

            if (folder != null) {
                // Example: an object named "data.xml" gives the error file
                // ".data.xml.parseError.txt" in the same folder.
                String name = "." + contentInterface.getName();
                try {
                    ParserObject po             = null;
                    RoiXMLParser roiXMLParser   = null;

                    roiXMLParser = new RoiXMLParser(sessionController);

                    roiXMLParser.setDocument(contentInterface.getContentStream());
                    po = roiXMLParser.parse();

                    CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(
                            sessionController, folder);

                    // Objects are created before the old error file is removed, so that file
                    // disappears only after a successful create.
                    createRoiObjectsFromParseObject.create(po);
                    // if an error file from an earlier run exists, delete it
                    GlobalObjectClientBean oldObj = folder.getItem(name
                        + ".parseError.txt");
                    if (oldObj != null) {
                        SuperObjectClientBeanDefinition def = oldObj
                        .getDefinition(sessionController);
                        def.setSystemOption("parentFolderOfDeleteObject",
                                            folder);
                        oldObj.delete(def);
                    }
                } catch (Exception e) {
                    // The catch covers parsing, object creation and the old error file's deletion.
                    // A failure in createFile itself propagates to the caller.
                    StringUtils su = new StringUtils();

                    String s  = su.exceptionToString(e);
                    InputStream is = su.stringToStream(s);
                    createFile(sessionController, name + ".parseError.txt",
                               folder, is);
                }

                // This runs after both the success path and the error-file path, so a failed parse
                // still deletes the original when the flag is set.
                if (deleteOriginal) {
                    ((GlobalObjectClientBean) contentInterface)
                    .deleteDeferred();
                }
            }
        } finally {
            try {
                tmpFile.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the file in the folder or updates an existing one of the same name.
     * 
     * @param sessionController
     * @param name
     * @param folder
     * @param content
     * @return the created or updated file
     * @throws Exception
     */
    private FileObjectClientBean createFile(SessionController sessionController,
                                            String name,
                                            FolderObjectClientBean folder,
                                            InputStream content)
    throws Exception {
        FileObjectClientBean fRet = null;
        // The lookup by name chooses between create and update, so repeated failures overwrite one
        // error file instead of adding more.
        GlobalObjectClientBean oldObj = folder.getItem(name);

        FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(
                sessionController);
        if (oldObj != null) {
            // Binding the existing object makes the update below write over its content rather
            // than create a second file.
            fileSessionFacade.setGlobalObject(oldObj);
        }
        fileSessionFacade.setWithTransaction(true);
        fileSessionFacade.setDestinationFolder(folder);
        fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                       name);
        fileSessionFacade.setContentStream(content);

        // The facade's result is cast to FileObjectClientBean for both create and update.
        if (oldObj == null) {
            fRet = (FileObjectClientBean) fileSessionFacade.create();
        }
        else {
            fRet = (FileObjectClientBean) fileSessionFacade.update();
        }
        return fRet;
    }
}
