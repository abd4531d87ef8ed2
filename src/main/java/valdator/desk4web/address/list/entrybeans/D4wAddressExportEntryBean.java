/*
 * Holds the address columns of one row of the address export and mailing list lists, on top of the
 * object handed to DefaultEntryBean. Every field starts null or false and changes only through its
 * setter. The bean does no parsing, trimming or checking, so each getter returns exactly what was
 * last set. Organisation and department each come as a name, an id and a folder id, next to
 * folderId and startFolderId.
 */
package valdator.desk4web.address.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * List entry of the address export and mailing list lists. The display controllers fill the
 * fields lazily: null means not yet filled.
 */
public class D4wAddressExportEntryBean extends DefaultEntryBean
{
    private String addressbook = null;
    private String email = null;
    private String street = null;
    private String zip = null;
    private String city = null;
    /**
     * Folder ids are kept as plain strings; nothing here checks that they name existing folders.
     */
    private String folderId = null;
    private String startFolderId = null;
    private String organisation = null;
    /**
     * organisationId and organisationFolderId are set independently of organisation, and nothing
     * here keeps the three consistent.
     */
    private String organisationId = null;
    private String organisationFolderId = null;
    private String department = null;
    /**
     * The department triple follows the same rule: name, id and folder id are separate and may be
     * filled in any order.
     */
    private String departmentId = null;
    private String departmentFolderId = null;
    /**
     * Primitive flag, so unlike the String fields it cannot mark a column as unfilled; false
     * covers both unset and not linked.
     */
    private boolean isMasterDataLinked = false;

    /**
     * The transfer object goes straight to DefaultEntryBean; none of the address fields are read
     * from it here.
     */
    public D4wAddressExportEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getAddressbook()
    {
        return addressbook;
    }

    public void setAddressbook(String addressbook)
    {
        this.addressbook = addressbook;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getStreet()
    {
        return street;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public String getZip()
    {
        return zip;
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getStartFolderId()
    {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId)
    {
        this.startFolderId = startFolderId;
    }

    public String getOrganisation()
    {
        return organisation;
    }

    public void setOrganisation(String organisation)
    {
        this.organisation = organisation;
    }

    public String getOrganisationId()
    {
        return organisationId;
    }

    public void setOrganisationId(String organisationId)
    {
        this.organisationId = organisationId;
    }

    public String getOrganisationFolderId()
    {
        return organisationFolderId;
    }

    public void setOrganisationFolderId(String organisationFolderId)
    {
        this.organisationFolderId = organisationFolderId;
    }

    public String getDepartment()
    {
        return department;
    }

    public void setDepartment(String department)
    {
        this.department = department;
    }

    public String getDepartmentId()
    {
        return departmentId;
    }

    public void setDepartmentId(String departmentId)
    {
        this.departmentId = departmentId;
    }

    public String getDepartmentFolderId()
    {
        return departmentFolderId;
    }

    public void setDepartmentFolderId(String departmentFolderId)
    {
        this.departmentFolderId = departmentFolderId;
    }

    /**
     * Because the getter is named getIsMasterDataLinked, JavaBeans introspection sees a property
     * called isMasterDataLinked, which matches setIsMasterDataLinked.
     */
    public boolean getIsMasterDataLinked()
    {
        return isMasterDataLinked;
    }

    public void setIsMasterDataLinked(boolean isMasterDataLinked)
    {
        this.isMasterDataLinked = isMasterDataLinked;
    }
}
