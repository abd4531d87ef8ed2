/*
 * Fills a list entry for an address folder shown in a mailing list. After the base class fills the
 * common columns, it searches the folder's paths for the address book, organisation and department
 * above it, then stores the folder's own id and a start folder id. The entry must be a
 * D4wAddressExportEntryBean, and each fill method acts only while its target field is null,
 * storing empty strings when the lookup throws. fillOrganisation and fillDepartment just reuse the
 * address book search.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailingListListD4wAddressFolderDisplayController extends DefaultDisplayController {

	public MailingListListD4wAddressFolderDisplayController() {
	}

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		// Must run first, since the fill methods read this.listEntryBean rather than the entryBean
		// argument.
		super.fillEntryBean(webContext, entryBean);
		
		fillAddressbook();
		fillOrganisation();
		fillDepartment();
		fillFolderIds();
	}

	public synchronized void fillAddressbook() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getAddressbook() == null) {
			try {
				D4wAddressFolderClientBean folderObject = (D4wAddressFolderClientBean) entryBean.getObject();

				boolean stopSearch = false;
				boolean addressbookFound = false;
				boolean departmentFound = false;
				boolean orgaFound = false;
				Hashtable allFolders = folderObject.getAllFolderPathObjects();
				GlobalObjectClientBean parentFolder;
				Vector allFolderObjects;
				int len;
				// walk each folder path upwards until an address book is reached
				for (Enumeration folderEnum = allFolders.elements(); folderEnum.hasMoreElements(); ) { 
					allFolderObjects = (Vector) folderEnum.nextElement();
					if (allFolderObjects != null) {
						len = allFolderObjects.size();
						for (int i=len-1; i>=0; i--){
							parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
							// The first department met going upward is kept, while later
							// organisations overwrite earlier ones, so the one nearest the address
							// book is stored.
							if (!departmentFound && (parentFolder instanceof D4wAddressDepartmentClientBean)) {
								entryBean.setDepartment(((D4wAddressDepartmentClientBean) parentFolder).getName());
								entryBean.setDepartmentId("" + parentFolder.getId());
								// Reads the path element one position nearer index 0; a match at
								// index 0 makes this read throw, and the catch then blanks every
								// field.
								entryBean.setDepartmentFolderId("" + ((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId());
								departmentFound = true;
							}
							if ((parentFolder instanceof D4wAddressOrganisationClientBean)) {
								entryBean.setOrganisation(((D4wAddressOrganisationClientBean) parentFolder).getName());
								entryBean.setOrganisationId("" + parentFolder.getId());
								entryBean.setOrganisationFolderId("" + ((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId());
								orgaFound = true;
							}
							if ((parentFolder instanceof D4wAddressBookClientBean)) {
								entryBean.setAddressbook(((D4wAddressBookClientBean) parentFolder).getName());
								addressbookFound = true;
								stopSearch = true;
								break;	
							}
						}
					}
					// A path without an address book does not stop the search, and department or
					// organisation values taken from it are kept while later paths are tried.
					if (stopSearch) break;
				}

				if (!addressbookFound) entryBean.setAddressbook("");
				if (!orgaFound) {
					entryBean.setOrganisation("");
					entryBean.setOrganisationId("");
					entryBean.setOrganisationFolderId("");
				}
				if (!departmentFound) {
					entryBean.setDepartment("");
					entryBean.setDepartmentId("");
					entryBean.setDepartmentFolderId("");
				}
			} catch (Exception e) {
				entryBean.setAddressbook("");
				entryBean.setOrganisation("");
				entryBean.setOrganisationId("");
				entryBean.setOrganisationFolderId("");
				entryBean.setDepartment("");
				entryBean.setDepartmentId("");
				entryBean.setDepartmentFolderId("");
			}
		}
	}

	public synchronized void fillOrganisation() {
		fillAddressbook();
	}

	/**
	 * Calls fillAddressbook, which skips its search once the address book field has been set.
	 */
	public synchronized void fillDepartment() {
		fillAddressbook();
	}

	public synchronized void fillFolderIds() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getFolderId() == null) {
			try {
				D4wAddressFolderClientBean folderObject = (D4wAddressFolderClientBean) entryBean.getObject();
				PathHelper pathHelper = new PathHelper();
				PathInfoBean pathInfoBean = pathHelper.getPath(folderObject.getParents()[0], this.configurator, this.webContext);
				// Unlike the department and organisation controllers, the stored folder id is the
				// folder's own id; the start folder comes from the path of its first parent,
				// resolved with this controller's configurator and web context.
				entryBean.setFolderId("" + folderObject.getId());
				entryBean.setStartFolderId(pathInfoBean.getStartFolderId());
			} catch (Exception e) {
				entryBean.setFolderId("");
				entryBean.setStartFolderId("");
			}
		}
	}
}
