/*
 * Fills the export columns of one address-list row for a person's address container: default
 * e-mail, street with house number, zip, city, address book, organisation and department with
 * their ids and folder ids, and the first parent folder id. It also sets the master-data-linked
 * and attachment flags. fillEntryBean loads the session controller, the person, the address data
 * and an AddressUtils into fields, sets the flags, then runs the fill methods on the inherited
 * listEntryBean. A column is computed only while its getter returns null, and a failing fill
 * leaves empty strings. A single folder-path scan in fillAddressbook fills the address book,
 * organisation and department columns together.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the controller backend class of a FileList.
 */
public class ExportListD4wAddressPersonDisplayController extends DefaultDisplayController {
	
	/**
	 * Per-row caches replaced by every fillEntryBean call; the fill methods reload addressData,
	 * sessionController and addressUtils when they are null.
	 */
	private SessionController sessionController = null;
	private D4wAddressPersonClientBean addressPerson = null;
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
		super.fillEntryBean(webContext, entryBean);
		
		RoiWebUILogin login;
		login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		sessionController = login.getSessionController();
		
		D4wAddressExportEntryBean exportEntry = (D4wAddressExportEntryBean) entryBean;
		D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
		addressPerson = containerObject.getD4wAddressPerson();
		addressData = containerObject.getD4wAddressData();
		addressUtils = new AddressUtils();
		
		try{
			// A person held by more than one container is flagged as linked master data; with one
			// container, or if the lookup throws, the flag is left as it was.
			if(addressPerson.getMyContainers().length> 1) {
				exportEntry.setIsMasterDataLinked(true);
			}
		} catch(Exception e) { }
		
		((DefaultEntryBean) entryBean).setHasAttachments(addressPerson.hasAttachments());
		
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		// fillAddressbook has already filled organisation and department, so this call and
		// fillDepartment find the address book column set and do nothing more.
		fillOrganisation();
		fillDepartment();
		fillFolderId();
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
				
				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
				// The whole container is passed, and only the first default mail address is
				// exported; an empty result makes get(0) throw, and the e-mail ends up empty.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, containerObject, true);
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();					
				}
				String street = addressData.getStreet1();
				String houseNumber = addressData.getHouseNumber1();
				if (street == null) street = "";
				if (houseNumber == null) houseNumber = "";
				// A space is inserted only when street and house number are both non-empty, so
				// "Main St" and "5" give "Main St 5", while "" and "5" give "5".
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();	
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();	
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
				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();	
				GlobalObjectClientBean parentFolder;
				Vector allFolderObjects;
				int i, len;
				boolean addressbookFound = false, departmentFound = false, orgaFound = false;
				
				// Each table value is one folder path, scanned from its last element down until an
				// address book is met. The first department seen is kept, while each organisation
				// seen overwrites the previous one, so the last organisation met in scan order
				// wins. For both, the element at index i-1 supplies the folder id; a match at
				// index 0 makes elementAt(-1) throw.
				Hashtable allFolders = containerObject.getAllFolderPathObjects();
				Enumeration folderEnum = allFolders.elements();
				while(folderEnum.hasMoreElements()) {
					allFolderObjects = (Vector)folderEnum.nextElement();
					if(allFolderObjects != null) {
						len = allFolderObjects.size();
						for(i=len-1; i>=0; i--) {
							parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
							if(!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean) {
								entryBean.setDepartment(parentFolder.getName());
								entryBean.setDepartmentId(""+parentFolder.getId());
								entryBean.setDepartmentFolderId(""+((GlobalObjectClientBean)allFolderObjects.elementAt(i-1)).getId());
								departmentFound = true;
							} 	
							if(parentFolder instanceof D4wAddressOrganisationClientBean) {
								entryBean.setOrganisation(((D4wAddressOrganisationClientBean)parentFolder).getName());
								entryBean.setOrganisationId(""+parentFolder.getId());
								entryBean.setOrganisationFolderId(""+((GlobalObjectClientBean)allFolderObjects.elementAt(i-1)).getId());
								orgaFound = true;
							} 			
							if(parentFolder instanceof D4wAddressBookClientBean) {
								entryBean.setAddressbook(((D4wAddressBookClientBean)parentFolder).getName());
								addressbookFound = true;
								break;
							} 
						}
					}
					// Paths after the first one containing an address book are not scanned, so
					// departments and organisations found there are never used.
					if(addressbookFound) {
						break;
					}
				}
				
				// Each group is blanked only when nothing matched, so every column is non-null
				// after the call and later calls skip the scan.
				if(!addressbookFound) {
					entryBean.setAddressbook("");
				}
				
				if(!orgaFound) {
					entryBean.setOrganisation("");
					entryBean.setOrganisationId("");
					entryBean.setOrganisationFolderId("");
				}
				
				if(!departmentFound) {
					entryBean.setDepartment("");
					entryBean.setDepartmentId("");
					entryBean.setDepartmentFolderId("");
				}
			} catch(Exception e) {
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
	
	/**
	 * Delegates to the shared scan, which does work only while the address book column is still
	 * null.
	 */
	public synchronized void fillOrganisation() {
		fillAddressbook();
	}
	
	public synchronized void fillDepartment() {
		fillAddressbook();
	}
	
	public synchronized void fillFolderId() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;
		
		if(entryBean.getFolderId() == null) {
			try {
				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
				// The first parent's id becomes the folder id; a container without parents throws
				// on the index, and the column is left empty.
				entryBean.setFolderId(""+containerObject.getParents()[0].getId());
			} catch(Exception e) {
				entryBean.setFolderId("");
			}
		}
	}
}
