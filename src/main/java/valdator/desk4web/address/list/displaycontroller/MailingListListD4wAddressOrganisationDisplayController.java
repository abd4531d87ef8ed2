/*
 * Fills a list entry for an organisation shown in a mailing list. After the base class fills the
 * common columns, it caches the organisation's address data and a new AddressUtils. It then fills
 * the display name, e-mail, street, zip, city, the containing address book and the parent folder
 * id. Each fill method casts listEntryBean, acts only while its target is unfilled, and stores an
 * empty string when the lookup throws. fillSymbol chooses the list icon from the mailing list
 * relation that links the organisation to the displayed parent folder.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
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

public class MailingListListD4wAddressOrganisationDisplayController extends DefaultDisplayController {

	/**
	 * Cached by fillEntryBean before the fill calls and read by fillStreet, fillZip and fillCity;
	 * a null value makes them throw and store empty strings.
	 */
	private D4wAddressDataClientBean addressData = null;
	private AddressUtils addressUtils = null;

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);

		// Reads this.listEntryBean, so it relies on the base call having stored the entry there.
		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) this.listEntryBean.getObject();
		this.addressData = organisationObject.getD4wAddressData();
		this.addressUtils = new AddressUtils();

		fillName();
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		fillFolderId();
	}

	protected void fillSymbol() throws Exception {
		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
		String smallIcon = null;
		String praefix = organisationObject.getClassName().toUpperCase();
		
		// only the mailing list relation pointing to the current parent folder decides the icon
		int folderId = ((FolderObjectClientBean) listEntryBean.getParentObject()).getId().intValue();
		RelationObjectClientBean[] mailingLists = organisationObject.getLeftwardRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME);
		for (int i=0,len=mailingLists.length; i<len; i++) {
			// -1 stands for a relation whose left object could not be read, so that relation never
			// matches the parent folder.
			long leftObjectId = -1;
			try {
				leftObjectId = mailingLists[i].getLeftObject().getId();
			}
			catch (Exception e) {}
			// The break makes only the first matching relation count; without any match, the
			// symbol is set to null.
			if ((leftObjectId != -1) && (leftObjectId == folderId)) {
				WebResourcesProperties wrp = WebResourcesProperties.getInstance();
				if ( ((D4wAddressMailingListRelationClientBean) mailingLists[i]).getUseChilds()) { 
					// The key is "valdator.roiwebui.listicons." plus the upper-case class name, with
					// "_USECHILDS" appended when the relation includes children.
					smallIcon = wrp.getText((String) null, "valdator.roiwebui.listicons." + praefix + "_USECHILDS");		
				}
				else {
					smallIcon = wrp.getText((String) null, "valdator.roiwebui.listicons." + praefix);		
				}
				break;
			}
		}
		listEntryBean.setSymbol(smallIcon);
	}
	
	public synchronized void fillName() {
		try {
			// The isNameFilled flag guards the name instead of a null check; on failure the name
			// becomes empty but the flag stays false, so a later call tries again.
			if (!this.listEntryBean.getIsNameFilled()) {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) this.listEntryBean.getObject();
				this.listEntryBean.setName(organisationObject.getDisplayName());
				this.listEntryBean.setIsNameFilled(true);
			}
		}
		catch (Exception e) {
			this.listEntryBean.setName("");
		}
	}

	public synchronized void fillEmail() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getEmail() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
				// Unlike the department controller, the mail lookup runs on the organisation's
				// address container. The list holds e-mail beans and only the first is used; an
				// empty list ends in an empty string.
				ArrayList phones = this.addressUtils.getAllDefaultMailAddresses(organisationObject.getSessionController(), organisationObject.getD4wAddressContainer(), true);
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
				// For example, street "Main Street" with number "5" gives "Main Street 5", a
				// missing street gives just "5", and both missing give "".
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
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();

				boolean stopSearch = false;
				boolean addressbookFound = false;
				Hashtable allFolders = organisationObject.getAllFolderPathObjects();
				GlobalObjectClientBean parentFolder;
				Vector allFolderObjects;
				int len;
				// walk each folder path upwards until an address book is reached
				for (Enumeration folderEnum = allFolders.elements(); folderEnum.hasMoreElements(); ) { 
					allFolderObjects = (Vector) folderEnum.nextElement();
					if (allFolderObjects != null) {
						len = allFolderObjects.size();
						// Only the address book is looked for here; this controller does not fill
						// the organisation and department columns.
						for (int i=len-1; i>=0; i--){
							parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
							if ((parentFolder instanceof D4wAddressBookClientBean)) {
								entryBean.setAddressbook(((D4wAddressBookClientBean) parentFolder).getName());
								addressbookFound = true;
								stopSearch = true;
								break;	
							}
						}
					}
					// The search continues to the next path until some path contains an address
					// book.
					if (stopSearch) break;
				}

				if (!addressbookFound) entryBean.setAddressbook("");
			} catch (Exception e) {
				entryBean.setAddressbook("");
			}
		}
	}

	public synchronized void fillFolderId() {
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) this.listEntryBean;

		if (entryBean.getFolderId() == null) {
			try {
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
				// The folder id is that of the first parent; an organisation without parents
				// throws and gets an empty string.
				entryBean.setFolderId("" + organisationObject.getParents()[0].getId());
			} catch (Exception e) {
				entryBean.setFolderId("");
			}
		}
	}

}
