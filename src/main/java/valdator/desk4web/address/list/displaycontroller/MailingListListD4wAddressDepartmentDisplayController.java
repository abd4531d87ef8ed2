/*
 * Fills a list entry for a department shown in a mailing list. After the base class fills the
 * common columns, it caches the department's address data and a new AddressUtils in fields. It
 * then fills e-mail, street, zip, city, the address book, organisation and department found on the
 * department's folder paths, and the parent folder id. Each fill method works on listEntryBean
 * cast to D4wAddressExportEntryBean, acts only while its target field is still null, and writes an
 * empty string when the lookup throws. fillSymbol picks the list icon from the mailing list
 * relation that links the department to the displayed parent folder.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailingListListD4wAddressDepartmentDisplayController extends DefaultDisplayController {

	/**
	 * Address data of the department being filled, set by fillEntryBean and read by fillStreet,
	 * fillZip and fillCity, so those calls must come after it is set; a null value makes them
	 * throw and store empty strings.
	 */
	private D4wAddressDataClientBean addressData = null;
	private AddressUtils addressUtils = null;

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		// Must run first, since every fill method below reads this.listEntryBean, which this base
		// call is relied on to set.
		super.fillEntryBean(webContext, entryBean);

		D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
		this.addressData = departmentObject.getD4wAddressData();
		this.addressUtils = new AddressUtils();

		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		// fillOrganisation and fillDepartment only call fillAddressbook again, which skips its
		// search once the address book field has been set.
		fillAddressbook();
		fillOrganisation();
		fillDepartment();
		fillFolderId();
	}

	protected void fillSymbol() throws Exception {
		D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
		String smallIcon = null;
		String praefix = departmentObject.getClassName().toUpperCase();
		
		// only the mailing list relation pointing to the current parent folder decides the icon
		int folderId = ((FolderObjectClientBean) listEntryBean.getParentObject()).getId().intValue();
		RelationObjectClientBean[] mailingLists = departmentObject.getLeftwardRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME);
		for (int i=0,len=mailingLists.length; i<len; i++) {
			// -1 marks a relation whose left object could not be read, so such a relation is
			// skipped instead of failing the icon lookup.
			long leftObjectId = -1;
			try {
				leftObjectId = mailingLists[i].getLeftObject().getId();
			}
			catch (Exception e) {}
			if ((leftObjectId != -1) && (leftObjectId == folderId)) {
				WebResourcesProperties wrp = WebResourcesProperties.getInstance();
				// The key is "valdator.roiwebui.listicons." plus the upper-case class name, with
				// "_USECHILDS" appended when the relation includes children.
				if ( ((D4wAddressMailingListRelationClientBean) mailingLists[i]).getUseChilds()) { 
					smallIcon = wrp.getText((String) null, "valdator.roiwebui.listicons." + praefix + "_USECHILDS");		
				}
				else {
					smallIcon = wrp.getText((String) null, "valdator.roiwebui.listicons." + praefix);		
				}
				break;
			}
		}
		// smallIcon stays null when no relation points to the parent folder, and that null is
		// stored as the symbol.
		listEntryBean.setSymbol(smallIcon);
	}
	
	public synchronized void fillEmail() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getEmail() == null) {
			try {
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
				// The list holds e-mail beans despite the variable name, and only the first is
				// used; an empty list throws on get(0), which leads to an empty e-mail.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(departmentObject.getSessionController(), departmentObject, true);
				entryBean.setEmail(((D4wAddressEmailClientBean) phones.get(0)).getMailAddress());
			} catch (Exception e) {
				entryBean.setEmail("");
			}
		}
	}

	public synchronized void fillStreet() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getStreet() == null) {
			try {
				String street = this.addressData.getStreet1();
				String houseNumber = this.addressData.getHouseNumber1();
				if (street == null) street = "";
				if (houseNumber == null) houseNumber = "";
				// Street and house number are joined with a space only when both are non-empty:
				// "Main Street" and "5" give "Main Street 5", while "" and "5" give "5".
				entryBean.setStreet((street.length() > 0 && houseNumber.length() > 0) ? street + " " + houseNumber : street + houseNumber);
			} catch (Exception e) {
				entryBean.setStreet("");
			}
		}
	}

	public synchronized void fillZip() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getZip() == null) {
			try {
				entryBean.setZip(this.addressData.getZip());
			} catch (Exception e) {
				entryBean.setZip("");
			}
		}
	}

	public synchronized void fillCity() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getCity() == null) {
			try {
				entryBean.setCity(this.addressData.getCity());
			} catch (Exception e) {
				entryBean.setCity("");
			}
		}
	}

	public synchronized void fillAddressbook() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getAddressbook() == null) {
			try {
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();

				// departmentFound keeps the first department met while walking upward, but each
				// organisation met overwrites the previous one, so the one nearest the address
				// book is stored.
				boolean stopSearch = false;
				boolean addressbookFound = false;
				boolean departmentFound = false;
				boolean orgaFound = false;
				Hashtable allFolders = departmentObject.getAllFolderPathObjects();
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
							if (!departmentFound && (parentFolder instanceof D4wAddressDepartmentClientBean)) {
								entryBean.setDepartment(((D4wAddressDepartmentClientBean) parentFolder).getName());
								entryBean.setDepartmentId("" + parentFolder.getId());
								// The folder id comes from the path element one position nearer
								// index 0, the next step up; if the department sits at index 0,
								// elementAt(-1) throws and the catch blanks all seven fields.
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
					// Only an address book ends the search; otherwise the next path is walked, and
					// any department or organisation found on earlier paths is kept.
					if (stopSearch) break;
				}

				// Values not found on any path get empty strings, so the null checks treat them as
				// filled on later calls.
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

	public synchronized void fillDepartment() {
		fillAddressbook();
	}

	public synchronized void fillFolderId() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getFolderId() == null) {
			try {
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
				// Only the first parent is used; an object without parents throws and gets an
				// empty folder id.
				entryBean.setFolderId("" + departmentObject.getParents()[0].getId());
			} catch (Exception e) {
				entryBean.setFolderId("");
			}
		}
	}

}
