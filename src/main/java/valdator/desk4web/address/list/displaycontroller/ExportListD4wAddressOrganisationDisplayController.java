/*
 * Fills the export columns of one address-list row that stands for an organisation: name, default
 * e-mail, street with house number, zip, city, owning address book and first parent folder id.
 * fillEntryBean loads the session controller, the organisation's address data and an AddressUtils
 * into fields, then calls each fill method in turn. The fill methods work on the inherited
 * listEntryBean and can reload a null field themselves. A column counts as unfilled while its
 * getter returns null, so it is computed once per row, and any exception during a fill leaves the
 * column as an empty string rather than null.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the controller backend class of a FileList.
 */
public class ExportListD4wAddressOrganisationDisplayController extends DefaultDisplayController {
	
	/**
	 * Per-row caches that each fillEntryBean call overwrites; the fill methods fetch them again
	 * only when they are still null.
	 */
	private SessionController sessionController = null;
	private D4wAddressDataClientBean addressData = null;
	private AddressUtils addressUtils = null;
	
	/**
	 * This method is called for every element in the FileList. All setters
	 * calls in this method, matches the columns of the FileList.
	 * @param entryBean This is a D4wAddressExportEntryBean, which includes all information for the Entry in the FileList.
	 * @exception Exception
	 */
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		// After the parent call, the fill methods below fill whatever the inherited listEntryBean
		// refers to, not the entryBean parameter directly.
		super.fillEntryBean(webContext, entryBean);
		
		RoiWebUILogin login;
		login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		sessionController = login.getSessionController();
		
		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
		addressData = organisationObject.getD4wAddressData();
		addressUtils = new AddressUtils();
		
		fillName();
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		fillFolderId();
	}

	public synchronized void fillName() {
		try {
			// The name uses an explicit filled flag instead of a null check; on failure the name
			// becomes empty and the flag stays unset.
			if(!listEntryBean.getIsNameFilled()) {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
				listEntryBean.setName(organisationObject.getDisplayName());	
				listEntryBean.setIsNameFilled(true);
			}
		} catch(Exception e) {
			listEntryBean.setName("");
		}
	}
	
	public synchronized void fillEmail() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getEmail() == null) {
			try {
				if(sessionController == null) {
					RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
					sessionController = login.getSessionController();
				}
				if(addressUtils == null) {
					addressUtils = new AddressUtils();
				}
				
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
				// Only the first default mail address is exported; an empty list makes get(0)
				// throw, and the catch turns that into an empty e-mail.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, organisationObject.getD4wAddressContainer(), true);
				entryBean.setEmail(((D4wAddressEmailClientBean)phones.get(0)).getMailAddress());
			} catch(Exception e) {
				entryBean.setEmail("");
			}
		}
	}
	
	public synchronized void fillStreet() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getStreet() == null) {
			try {
				if(addressData == null) {
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();	
				}
				String street = addressData.getStreet1();
				String houseNumber = addressData.getHouseNumber1();
				if (street == null) street = "";
				if (houseNumber == null) houseNumber = "";
				// A space goes between street and house number only when both are non-empty, so
				// "Main St" and "5" give "Main St 5", while "Main St" with a null number gives
				// "Main St".
				entryBean.setStreet((street.length() > 0 && houseNumber.length() > 0) ? street + " " + houseNumber : street + houseNumber);
			} catch(Exception e) {
				entryBean.setStreet("");
			}
		}
	}
	
	public synchronized void fillZip() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getZip() == null) {
			try {
				if(addressData == null) {
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();	
				}
				entryBean.setZip(addressData.getZip());
			} catch(Exception e) {
				entryBean.setZip("");
			}
		}
	}
	
	public synchronized void fillCity() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getCity() == null) {
			try {
				if(addressData == null) {
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();
				}
				entryBean.setCity(addressData.getCity());
			} catch(Exception e) {
				entryBean.setCity("");
			}
		}
	}
	
	public synchronized void fillAddressbook() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getAddressbook() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();	
				GlobalObjectClientBean parentFolder;
				Vector allFolderObjects;
				int i, len;
				boolean addressbookFound = false;
				
				// Each table value is one folder path, scanned from its last element down to index
				// 0; the first address book met supplies the name. Hashtable enumeration order is
				// unspecified, so when several paths hold an address book, that order decides
				// which one is used.
				Hashtable allFolders = organisationObject.getAllFolderPathObjects();
				Enumeration folderEnum = allFolders.elements();
				while(folderEnum.hasMoreElements()) {
					allFolderObjects = (Vector)folderEnum.nextElement();
					if(allFolderObjects != null) {
						len = allFolderObjects.size();
						for(i=len-1; i>=0; i--) {
							parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
							if(parentFolder instanceof D4wAddressBookClientBean) 	{
								entryBean.setAddressbook(((D4wAddressBookClientBean)parentFolder).getName());
								addressbookFound = true;
								break;
							}
						}
					}
					// Paths after the first one that yields an address book are not scanned.
					if(addressbookFound) {
						break;
					}
				}
				
				// No path held an address book, so the column is set to empty to mark it as done.
				if(!addressbookFound) {
					entryBean.setAddressbook("");
				}
			} catch(Exception e) {
				entryBean.setAddressbook("");
			}
		}
	}
	
	public synchronized void fillFolderId() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getFolderId() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
				// The first parent's id becomes the folder id as a string; with no parents the
				// index throws and the column ends up empty.
				entryBean.setFolderId(""+organisationObject.getParents()[0].getId());
			} catch(Exception e) {
				entryBean.setFolderId("");
			}
		}
	}
}
