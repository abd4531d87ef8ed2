/*
 * Builds a credential, connects a session and loads the parent object, then drives a note facade
 * through its setters and calls create once.
 */
package valdator.roi.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

/**
 * Standalone run that connects and creates a text note under a fixed parent object. Arguments
 * (optional): user, password, id of the parent object. It needs the host in its JVM
 * (RoiServer.boot).
 */
public class CreateNoteObject {

    public static void main(String[] args) {
        try {
            CredentialObject credential = new CredentialObject();
            // args[0] and args[1] override the user and password; missing arguments fall back to
            // the defaults given here.
            credential.setUserName(args.length > 0 ? args[0] : "roi");
            credential.setPassWord(args.length > 1 ? args[1] : "<PASSWORD>");
            credential.setModulInfo("CreateNoteObject");
            SessionController sessionController = SessionController.connect(credential);
            
            // args[2] must be a decimal number, or new Long throws NumberFormatException, which
            // the catch below prints; without it the fixed default id is used.
            GlobalObjectClientBean parentObject = sessionController.getGlobalObjectById(args.length > 2 ? new Long(args[2]) : new Long(1050952L));
            
            NoteObjectSessionFacade noteobjectSessionFacade = new NoteObjectSessionFacade(sessionController);
            noteobjectSessionFacade.setWithTransaction(true);
            noteobjectSessionFacade.setNameWithId(true);
			// The parent has to be set before create, because create reads it to copy the ACLs and
			// main object and to attach the note.
			noteobjectSessionFacade.setParentObject(parentObject);
            // The name holds the literal $$ID$$ token, and setNameWithId(true) is switched on just
            // above it.
            noteobjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
            StringUtils stringUtils = new StringUtils();
            noteobjectSessionFacade.setContentStream(stringUtils.stringToStream("Das ist eine Notiz!"));
            noteobjectSessionFacade.create();
            
        } catch (Exception e) {
            // Any failure, from connect to create, ends the run here with a stack trace on
            // standard error.
            e.printStackTrace(System.err);
        }
    }
}
