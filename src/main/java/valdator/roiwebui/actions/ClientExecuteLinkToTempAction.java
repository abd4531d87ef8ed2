/*
 * Puts a document into a new temporary folder, within one transaction, when the document has no
 * parents or linking is forced. The temp location is read from a MetaDb property and created as a
 * full path if needed. Under it, FolderObjectSessionFacade creates a subfolder that expires one
 * day later. Mail objects and history objects are first updated with a flag bit and the doNotEA
 * system option. Any Throwable is printed, and null is returned.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.actionforms.ClientExecuteLinkToTempActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action für den Aufruf des Dokumenten in einen Temporären Ordner.<br/>
 *  
 */
public class ClientExecuteLinkToTempAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			RoiTransactionHandler rth = null;			
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward af = login.checkSessionTimeOut(mapping);
			if (af == null) {
			  // The transaction starts only after the timeout check has passed.
			  rth = new RoiTransactionHandler();
			  rth.begin();			  
				try {					  
					ClientExecuteLinkToTempActionForm caf = (ClientExecuteLinkToTempActionForm) form;

					SessionController sessionController = login
							.getSessionController();

					GlobalObjectClientBean doc = sessionController
							.getGlobalObjectById(new Long(caf.getObjectId()));					

					GlobalObjectClientBean[] parents = doc.getParents();
					// A document that already has parents is left alone unless forceLink is set.
					// The transaction then ends with no changes, and the finish forward is still
					// returned.
					if (caf.isForceLink() || (parents == null || parents.length == 0)) {
					   /*
					    * Mithilfe des MetaDb-Schlüssels wird Temp. Ordner geholt
					    */
						MetaDb metaDb = sessionController.getMetaDbInstance();
						
						String key = "MAIN_MODULE_MANAGEMENT/clientexecute/RoiWebUI/control/LinkDocumentTempDir";
						
						// Only the first value of the property is used as the folder path.
						String tmpFolder = metaDb.getSimplePropertyValue(key)[0];

					       /*
                         * Anlegen des Fullpath (falls noch nicht vorhanden)
                         */
              RoiFileSystem rfs = new RoiFileSystem(sessionController);
              FolderObjectClientBean folderObject = rfs.createFullpath(tmpFolder);
						
						FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
						folderSessionFacade.setWithTransaction(true);
						folderSessionFacade.setClassnameFromDestinationFolder(true);
						folderSessionFacade.setDestinationFolder(folderObject);
						
						// The name is the $$ID$$ placeholder, paired with setNameWithId(true),
						// rather than a fixed text.
						folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "$$ID$$");
						folderSessionFacade.setNameWithId(true);
						
						/**
						 * Setzen des Ablaufdatums, ab welchem der Ordner gelöscht werden kann.
						 */						
						Date d = new Date();
						// 1000 * 60 * 60 * 24 ms is 24 hours, so the folder expires one day after
						// it is created.
						Date newDate = new Date(d.getTime() + (1000 * 60 * 60 * 24));
						folderSessionFacade.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, newDate);
												
						FolderObjectClientBean newFolder = (FolderObjectClientBean)folderSessionFacade.create();

            /*
             * Bei bestimmten Objekttypen wird EA-Regelwerk (für diese Nutzung) deaktiviert.
             */
						if(doc instanceof MailObjectClientBean || doc instanceof MailDocumentObjectClientBean || doc.isHistoryObject()){
						  SuperObjectClientBeanDefinition def = doc.getNewDefinition(sessionController);				        
              // ORs bit 1 into the current flags and keeps the other bits: flags 4 become 5, and 5
              // stays 5.
              def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(doc.getFlags() | 1));
              def.setSystemOption("doNotEA", "");
							
							// The update runs before addItem and inside the same transaction, so a
							// later failure aborts both.
							doc.update(def);
						}
						
						/*
						 * Eintragen des Dokuments in den Temporären Ordner
						 */
						newFolder.addItem(doc);
					}					
				  // Setting rth to null after end marks success. An exception before this point
				  // leaves rth set, and the finally block aborts.
				  rth.end();
          rth = null;					
				} finally {
          if(rth != null){
            rth.abort();
          }				  
				}
				// Reached whether or not the document was linked.
				af = mapping.findForward("finish");
			}
			return af;
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}
		return null;
	}
	
}
