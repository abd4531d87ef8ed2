/*
 * Gives a client-side view of an address container that reaches its person, address data, links,
 * e-mails, phones and notes through rightward relations, and borrows missing values from parent
 * address folders. Each getMyX method scans only this container's own relation objects of one
 * relation class. The matching getAllX method adds the results of every D4wAddressClientBean
 * parent returned by getParents; when only a default is wanted, it stops at the first parent that
 * returns one. Department and organisation are resolved once, from the D4WADDRESS attribute or the
 * folder path, and cached in fields that getXml reads after calling getDepartment. Attachments,
 * attachment relations, notes and extended attributes combine the container's own with those of
 * the linked person, with duplicates removed by id.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttachmentRelationBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class D4wAddressContainerClientBean extends GlobalObjectClientBean implements Serializable{

    /**
     * Type name of this object class; copy also uses it as the prefix of the names it generates.
     */
    public static String CLASS_NAME = "D4WADDRESSCONTAINER";

    /**
     * Attribute keys under which the info and address references are stored and read back by the
     * accessors below.
     */
    public static final String D4WADDRESSINFO_ATTRIBUTE = "D4WADDRESSINFO";
    public static final String D4WADDRESS_ATTRIBUTE = "D4WADDRESS";

    /**
     * Cached result of fillDepartmentAndOrganisation; it stays null until the lookup runs, or when
     * the tree holds no such object.
     */
    private D4wAddressOrganisationClientBean organisation = null;
    private D4wAddressDepartmentClientBean department = null;
    /**
     * Set once the lookup has run, so the getters then return the cached fields without walking
     * the folder tree again. It stays false when the D4WADDRESS attribute holds an address of
     * neither type, so that case is looked up again on every call.
     */
    private boolean isDepartmentAndOrganisationFilled = false;

    /**
     * Supplies the definition type that copy uses to create the new container.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
        return new D4wAddressContainerClientBeanDefinition(sessionController);
    }

    public void setD4wAddressInfo(D4wAddressInfoClientBean value) throws Exception{
        setAttribute(D4WADDRESSINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setD4wAddress(D4wAddressClientBean value) throws Exception{
        setAttribute(D4WADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public D4wAddressInfoClientBean getD4wAddressInfo() throws Exception{
        // Resolves the stored reference to a client bean through the current session controller;
        // the cast throws ClassCastException if the attribute refers to another type.
        return (D4wAddressInfoClientBean)getAttribute(D4WADDRESSINFO_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    public D4wAddressClientBean getD4wAddress() throws Exception{
        return (D4wAddressClientBean)getAttribute(D4WADDRESS_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    /**
     * Returns the first non-null D4wAddressPersonClientBean on the right side of this container's
     * person relations. Further persons are ignored, and null means no person is linked.
     */
    public D4wAddressPersonClientBean getD4wAddressPerson()throws Exception{
        D4wAddressPersonClientBean person = null;
        GlobalObjectClientBean relObjects[] = getRightwardRelationObjects(D4wAddressPersonRelationClientBean.CLASS_NAME);
        if(relObjects!=null){
            int len = relObjects.length;
            for(int i = 0; i < len; i++){
                if(relObjects[i]!=null && relObjects[i] instanceof D4wAddressPersonClientBean){
                    person = (D4wAddressPersonClientBean)relObjects[i];
                    break;
                }
            }
        }
        return person;
    }

    /**
     * Prefers the container's own address data; only when it has none does it take the data of the
     * first D4wAddressClientBean parent that has any.
     */
    public D4wAddressDataClientBean getD4wAddressData() throws Exception{
        // Eventuelle Firmenparameter
        D4wAddressDataClientBean data = getMyD4wAddressData();
        if(data==null){
            // Pruefe ob Eltern-Objekt Firma ist !
            FolderObjectClientBean[] allParents = getParents();
            if(allParents!=null){
                int len = allParents.length;
                for(int i = 0; i < len; i++){
                    if(allParents[i]!=null && allParents[i] instanceof D4wAddressClientBean){
                        D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
                        data = address.getD4wAddressData();
                        if(data!=null){
                            // Borrowed data is marked read-only, and own data is marked writable
                            // in getMyD4wAddressData, so the flag tells callers whether the
                            // returned bean belongs to this container.
                            data.setReadOnly(true);
                            break;
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Ignores parents entirely and returns the first data bean on the right side of this
     * container's data relations, or null.
     */
    public D4wAddressDataClientBean getMyD4wAddressData()throws Exception{
        D4wAddressDataClientBean data = null;
        GlobalObjectClientBean relObjects[] = getRightwardRelationObjects(D4wAddressDataRelationClientBean.CLASS_NAME);
        if(relObjects!=null){
            int len = relObjects.length;
            for(int i = 0; i < len; i++){
                if(relObjects[i]!=null && relObjects[i] instanceof D4wAddressDataClientBean){
                    data = (D4wAddressDataClientBean)relObjects[i];
                    // Own data is handed out writable, the counterpart of the read-only flag set
                    // on borrowed data in getD4wAddressData.
                    data.setReadOnly(false);
                    break;
                }
            }
        }
        return data;
    }

    /**
     * With defaultOnly false, the result holds this container's links followed by the links of
     * every address parent, in getParents order. With defaultOnly true, parents are asked only
     * when the container has no default link, and the first parent returning a non-null array ends
     * the search. The result is null, not an empty array, when nothing is found.
     */
    public D4wAddressLinkClientBean[] getAllD4wAddressLink(boolean defaultOnly) throws Exception{
        D4wAddressLinkClientBean link[] = getMyD4wAddressLink(defaultOnly);
        Vector v = new Vector();
        fillArrayToVector(link,v);
        // The condition reduces to !defaultOnly || link == null. For example, with defaultOnly
        // true and an own default link present, the parents are skipped and a one-element array
        // comes back.
        if(!defaultOnly || (defaultOnly && link==null)){
            // Cleared so that the break test below looks only at what the current parent returned.
            link = null;
            // Dann Muss noch der Eltern-ADDRESS gesucht werden !
            // Pruefe ob Eltern-Objekt Firma ist !
            FolderObjectClientBean[] allParents = getParents();
            if(allParents!=null){
                int len = allParents.length;
                for(int i = 0; i < len; i++){
                    if(allParents[i]!=null && allParents[i] instanceof D4wAddressClientBean){
                        D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
                        link = address.getAllD4wAddressLink(defaultOnly);
                        fillArrayToVector(link,v);
                        if(link!=null && defaultOnly){
                            break;
                        }
                    }
                }
            }
        }
        return createD4wAddressLinkArrayFromVector(v);
    }

    /**
     * Returns null when there are no link relations or none of them match. With defaultOnly, the
     * result has at most one element, the first link whose default flag is set.
     */
    public D4wAddressLinkClientBean[] getMyD4wAddressLink(boolean defaultOnly) throws Exception{
        D4wAddressLinkClientBean link[] = null;
        GlobalObjectClientBean relObjects[] = getRightwardRelationObjects(D4wAddressLinkRelationClientBean.CLASS_NAME);
        if(relObjects!=null){
            Vector v = new Vector();
            int len = relObjects.length;
            for(int i = 0; i < len; i++){
                if(relObjects[i]!=null && relObjects[i] instanceof D4wAddressLinkClientBean){
                    if(!defaultOnly){
                        v.addElement(relObjects[i]);
                    }
                    else{
                        if(((D4wAddressLinkClientBean)relObjects[i]).getDefaultLink()){
                            v.addElement(relObjects[i]);
                            break;
                        }
                    }
                }
            }
            link = createD4wAddressLinkArrayFromVector(v);
        }
        return link;
    }

    /**
     * Follows the same rules as getAllD4wAddressLink, passing emailType and defaultOnly on to each
     * address parent.
     */
    public D4wAddressEmailClientBean[] getAllD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception{
        D4wAddressEmailClientBean email[] = getMyD4wAddressEmail(emailType,defaultOnly);
        Vector v = new Vector();
        fillArrayToVector(email,v);
        // An own default e-mail, or any own e-mails when defaultOnly is false and a type was
        // given, are kept in v ahead of whatever the parents add.
        if(!defaultOnly || (defaultOnly && email==null)){
            email = null;
            // Dann muss noch der Eltern-ADDRESS gesucht werden !
            // Pruefe ob Eltern-Objekt Firma ist !
            FolderObjectClientBean[] allParents = getParents();
            if(allParents!=null){
                int len = allParents.length;
                for(int i = 0; i < len; i++){
                    if(allParents[i]!=null && allParents[i] instanceof D4wAddressClientBean){
                        D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
                        email = address.getAllD4wAddressEmail(emailType, defaultOnly);
                        fillArrayToVector(email,v);
                        if(email!=null && defaultOnly){
                            break;
                        }
                    }
                }
            }
        }
        return createD4wAddressEmailArrayFromVector(v);
    }

    /**
     * Types are compared case-insensitively. For example, with emailType "work", defaultOnly true
     * and relations [work, not default], [WORK, default], [work, default], only the second is
     * returned. With emailType null, every e-mail is taken and defaultOnly has no effect.
     */
    public D4wAddressEmailClientBean[] getMyD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception{
        D4wAddressEmailClientBean email[] = null;
        GlobalObjectClientBean relObjects[] = getRightwardRelationObjects(D4wAddressEmailRelationClientBean.CLASS_NAME);
        if(relObjects!=null){
            Vector v = new Vector();
            int len = relObjects.length;
            for(int i = 0; i < len; i++){
                if(relObjects[i]!=null && relObjects[i] instanceof D4wAddressEmailClientBean){
                    // The null check keeps equalsIgnoreCase from being called on a null type; an
                    // e-mail whose own type is null simply fails to match.
                    if(emailType!=null){
                        if(emailType.equalsIgnoreCase(((D4wAddressEmailClientBean)relObjects[i]).getType())){
                            // EmailTypen sind gleich!
                            if(!defaultOnly){
                                v.addElement(relObjects[i]);
                            }
                            else{
                                if(((D4wAddressEmailClientBean)relObjects[i]).getDefaultMailAddress()){
                                    v.addElement(relObjects[i]);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        // Kein Mailtyp vorgegeben !
                        v.addElement(relObjects[i]);
                    }
                }
            }
            email = createD4wAddressEmailArrayFromVector(v);
        }
        return email;
    }

    /**
     * Follows the same collection rules as getAllD4wAddressEmail, using phone types and the
     * default-number flag.
     */
    public D4wAddressPhoneClientBean[] getAllD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception{
        D4wAddressPhoneClientBean phone[] = getMyD4wAddressPhone(phoneType,defaultOnly);
        Vector v = new Vector();
        fillArrayToVector(phone,v);
        if(!defaultOnly || (defaultOnly && phone==null)){
            phone = null;
            // Dann muss noch der Eltern-ADDRESS gesucht werden !
            // Pruefe ob Eltern-Objekt Firma ist !
            FolderObjectClientBean[] allParents = getParents();
            if(allParents!=null){
                int len = allParents.length;
                for(int i = 0; i < len; i++){
                    if(allParents[i]!=null && allParents[i] instanceof D4wAddressClientBean){
                        D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
                        phone = address.getAllD4wAddressPhone(phoneType,defaultOnly);
                        fillArrayToVector(phone,v);
                        if(phone!=null && defaultOnly){
                            break;
                        }
                    }
                }
            }
        }
        return createD4wAddressPhoneArrayFromVector(v);
    }

    /**
     * Types are compared case-insensitively. With phoneType null, every phone is returned whatever
     * defaultOnly says; with a type and defaultOnly, the loop stops at the first matching phone
     * flagged as default number.
     */
    public D4wAddressPhoneClientBean[] getMyD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception{
        D4wAddressPhoneClientBean phone[] = null;
        GlobalObjectClientBean relObjects[] = getRightwardRelationObjects(D4wAddressPhoneRelationClientBean.CLASS_NAME);
        if(relObjects!=null){
            Vector v = new Vector();
            int len = relObjects.length;
            for(int i = 0; i < len; i++){
                if(relObjects[i]!=null && relObjects[i] instanceof D4wAddressPhoneClientBean){
                    if(phoneType!=null){
                        if(phoneType.equalsIgnoreCase(((D4wAddressPhoneClientBean)relObjects[i]).getType())){
                            // PhoneTypen sind gleich!
                            if(!defaultOnly){
                                v.addElement(relObjects[i]);
                            }
                            else{
                                if(((D4wAddressPhoneClientBean)relObjects[i]).getDefaultNumber()){
                                    v.addElement(relObjects[i]);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        // Kein PhoneTyp vorgegeben !
                        v.addElement(relObjects[i]);
                    }
                }
            }
            phone = createD4wAddressPhoneArrayFromVector(v);
        }
        return phone;
    }

    /**
     * Converts the note relation objects into a typed array through JavaUtil.convertArray, which
     * is given the element class name. Any exception is swallowed, so null covers both "no notes"
     * and a failed conversion.
     */
    public D4wAddressNoteClientBean[] getMyD4wAddressNote() throws Exception{
        D4wAddressNoteClientBean note[] = null;
        try{
            JavaUtil ju = new JavaUtil();
            // The Class object is resolved on first use and kept in the static field, so later
            // calls skip Class.forName.
            note = (D4wAddressNoteClientBean[])ju.convertArray(getRightwardRelationObjects(D4wAddressNoteRelationClientBean.CLASS_NAME),(d4wAddressNoteClientBeanClass == null ? (d4wAddressNoteClientBeanClass = classForName("valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBean")) : d4wAddressNoteClientBeanClass).getName());
        }
        catch(Exception e){
        }
        return note;
    }

    /**
     * Links the note through a note relation, the same relation class that getMyD4wAddressNote
     * reads.
     */
    public void setD4wAddressNote(D4wAddressNoteClientBean note) throws Exception{
        D4wAddressNoteRelationClientBeanDefinition relDef = new D4wAddressNoteRelationClientBeanDefinition(sessionController);
        addRelationship(note, relDef);
    }

    /**
     * Returns null rather than an empty array for a null or empty vector. The getAllX methods
     * depend on this: an empty own result comes back null, and that triggers the parent search.
     * Elements of another type cause a ClassCastException.
     */
    public static D4wAddressPhoneClientBean[] createD4wAddressPhoneArrayFromVector(Vector v) throws Exception{
        D4wAddressPhoneClientBean phone[] = null;
        if(v!=null){
            int len = v.size();
            if(len>0){
                phone = new D4wAddressPhoneClientBean[len];
                for(int i = 0; i < len; i++){
                    phone[i] = (D4wAddressPhoneClientBean)v.elementAt(i);
                }
            }
        }
        return phone;
    }

    public static D4wAddressEmailClientBean[] createD4wAddressEmailArrayFromVector(Vector v) throws Exception{
        D4wAddressEmailClientBean email[] = null;
        if(v!=null){
            int len = v.size();
            if(len>0){
                email = new D4wAddressEmailClientBean[len];
                for(int i = 0; i < len; i++){
                    email[i] = (D4wAddressEmailClientBean)v.elementAt(i);
                }
            }
        }
        return email;
    }

    public static D4wAddressLinkClientBean[] createD4wAddressLinkArrayFromVector(Vector v) throws Exception{
        D4wAddressLinkClientBean link[] = null;
        if(v!=null){
            int len = v.size();
            if(len>0){
                link = new D4wAddressLinkClientBean[len];
                for(int i = 0; i < len; i++){
                    link[i] = (D4wAddressLinkClientBean)v.elementAt(i);
                }
            }
        }
        return link;
    }

    /**
     * Appends elements in array order, null entries included; a null array adds nothing, while v
     * itself must not be null.
     */
    public static void fillArrayToVector(Object[] o, Vector v) throws Exception{
        if(o!=null){
            int len = o.length;
            for(int i = 0; i<len; i++){
                v.addElement(o[i]);
            }
        }
    }

    /**
     * Triggers the one-time department and organisation lookup on first use, then serves the
     * cached field.
     */
    public D4wAddressOrganisationClientBean getOrganisation() throws Exception {
        if(!isDepartmentAndOrganisationFilled){
            fillDepartmentAndOrganisation();
        }
        return organisation;
    }


    /**
     * Runs the same shared lookup, so calling either getter fills both fields.
     */
    public D4wAddressDepartmentClientBean getDepartment() throws Exception {
        if(!isDepartmentAndOrganisationFilled){
            fillDepartmentAndOrganisation();
        }
        return department;
    }

    /**
     * If the D4WADDRESS attribute is empty, the folder path of this container is searched. A
     * department found there is kept, and its own folder path is then searched for the
     * organisation. An organisation found there is kept, and the department stays null.
     */
    private void fillDepartmentAndOrganisation() throws Exception{

        D4wAddressClientBean addressClientBean = getD4wAddress();
        if(addressClientBean==null){
            fillDepartmentAndOrganisationFromParent(this);
        }
        else{
            if(addressClientBean instanceof D4wAddressDepartmentClientBean){
                department = (D4wAddressDepartmentClientBean)addressClientBean;
                // Suche den Parent der abteilung
                fillDepartmentAndOrganisationFromParent(department);
            }
            else{
                if(addressClientBean instanceof D4wAddressOrganisationClientBean){
                    isDepartmentAndOrganisationFilled = true;    // Abteilung gibts nicht !
                    organisation = (D4wAddressOrganisationClientBean)addressClientBean;
                }
            }
        }
    }

    /**
     * The flag is set before the walk, so a tree without department or organisation still counts
     * as resolved. Each path vector is scanned from its last element back to its first. The null
     * checks keep the first match across all paths, so later paths cannot overwrite it.
     */
    private void fillDepartmentAndOrganisationFromParent(GlobalObjectClientBean clentBean) throws Exception{
        // Ueber die im Baum nach Oben gehen und Abteilung und Organisation suchen
        Hashtable allFolders = clentBean.getAllFolderPathObjects();
        Enumeration folderEnum = allFolders.elements();
        isDepartmentAndOrganisationFilled = true;
        while(folderEnum.hasMoreElements()){
            Vector allFolderObjects = (Vector)folderEnum.nextElement();
            if(allFolderObjects!=null){
                // An dieser Stelle nimmt ja nur die Objekte der Eltern !!!
                int len = allFolderObjects.size();
                // For example, a path [root, Org A, Dept B] scanned backwards takes Dept B first,
                // then Org A, and then breaks; the break leaves only this path, and the outer loop
                // goes on with the remaining paths.
                for(int i = len-1; i >= 0; i--){
                    GlobalObjectClientBean parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
                    if(department==null && parentFolder instanceof D4wAddressDepartmentClientBean){
                        department = (D4wAddressDepartmentClientBean)parentFolder;
                    }
                    if(organisation==null && parentFolder instanceof D4wAddressOrganisationClientBean){
                        organisation = (D4wAddressOrganisationClientBean)parentFolder;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts with the inherited XML from super.getXml(false), then appends the department,
     * organisation, data, info, person, e-mail and phone sections in that fixed order, and closes
     * with getXMLEndTag. A section with no value is written as an empty element.
     */
    public String getXml() throws Exception{
        StringBuffer sb = new StringBuffer();
        sb.append(super.getXml(false));

        // Called only for its side effect of filling both cached fields, which are read directly
        // below.
        getDepartment();

        sb.append("<ADDRESSDEPARTMENT>\n");
        if(department!=null){
            // Names are wrapped in CDATA so that markup characters in them do not break the
            // document.
            sb.append("<![CDATA[" + department.getName() + "]]>");
        }
        sb.append("</ADDRESSDEPARTMENT>\n");
        sb.append("<ADDRESSORGANISATION>\n");
        if(organisation!=null){
            sb.append("<![CDATA[" + organisation.getName() + "]]>");
        }
        sb.append("</ADDRESSORGANISATION>\n");

        // Uses the inheriting lookup, so a container without its own data writes the first address
        // parent's data.
        D4wAddressDataClientBean data = getD4wAddressData();
        sb.append("<ADDRESSDATA>\n");
        if(data!=null){
            sb.append(data.getXml());
        }
        sb.append("</ADDRESSDATA>\n");

        D4wAddressInfoClientBean info = getD4wAddressInfo();
        sb.append("<ADDRESSINFO>\n");
        if(info!=null){
            sb.append(info.getXml());
        }
        sb.append("</ADDRESSINFO>\n");

        D4wAddressPersonClientBean person = getD4wAddressPerson();
        sb.append("<ADDRESSPERSON>\n");
        if(person!=null){
            sb.append(person.getXml());
        }
        sb.append("</ADDRESSPERSON>\n");

        // A null type with defaultOnly false collects every e-mail of this container and of all
        // its address parents.
        D4wAddressEmailClientBean emails[] = getAllD4wAddressEmail(null,false);
        sb.append("<ADDRESSEMAIL>\n");
        if(emails!=null){
            int len = emails.length;
            for(int i = 0; i < len; i++){
                sb.append(emails[i].getXml());
            }
        }
        sb.append("</ADDRESSEMAIL>\n");

        // Same as the e-mail section: all phones of this container and its address parents, of
        // every type.
        D4wAddressPhoneClientBean phones[] = getAllD4wAddressPhone(null,false);
        sb.append("<ADDRESSPHONE>\n");
        if(phones!=null){
            int len = phones.length;
            for(int i = 0; i < len; i++){
                sb.append(phones[i].getXml());
            }
        }
        sb.append("</ADDRESSPHONE>\n");

        if(!globalObjectOnly){
        }

        sb.append(getXMLEndTag(sessionController));
        return sb.toString();
    }

    /**
     * Builds a fresh container definition, not the one passed in; only the addToFolder system
     * option is taken from the given definition.
     */
    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {

        D4wAddressContainerClientBeanDefinition def = (D4wAddressContainerClientBeanDefinition)getNewDefinition(sessionController);

        def.setAddToFolderOption((FolderObjectClientBean)superObjectClientBeanDefinition.getSystemOption("addToFolder"));
        // A new sequence id serves both as the object id and as the suffix of the generated name.
        Long id = sessionController.getSequenceId();
        def.setId(id);

        // For example, id 42 gives the name "D4WADDRESSCONTAINER_42".
        def.setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(CLASS_NAME + "_" + id.longValue()));
        D4wAddressContainerClientBean container = (D4wAddressContainerClientBean)sessionController.createGlobalObject(def);

        // Fuege Person hinzu
        container.addRelationship(getD4wAddressPerson(), new D4wAddressPersonRelationClientBeanDefinition(sessionController));

        return container;

    }
    /**
     * Formats the person as "Family, Given". With given name X and family name Y the result is "Y,
     * X"; without a given name it is just the family name; without a person the inherited display
     * name is used.
     */
    public String getDisplayName() throws Exception {

        D4wAddressPersonClientBean person = getD4wAddressPerson();
        if(person!=null){
            String gn = person.getGivenName();
            String fn = person.getFamilyName();
            String name = "";
            if(gn!=null && gn.length()>0){
                name = fn + ", " +  gn;
            }
            else{
                name = fn;
            }
            return name;
        }

        return super.getDisplayName();
    }

    /**
     * The person's extended attributes come first, then the container's. Either one is returned
     * alone when the other is null, and the result is null when both are.
     */
    public String getExtendedAttributesXml() throws Exception{
        String attrXml1 = super.getExtendedAttributesXml();
        String attrXml2 = null;

        GlobalObjectClientBean person = getD4wAddressPerson();
        if(person!=null){
            attrXml2 = person.getExtendedAttributesXml();
        }
        if(attrXml1!=null && attrXml2!=null){
            return attrXml2 + attrXml1;
        }
        else if(attrXml1!=null){
            return attrXml1;
        }
        else{
            return attrXml2;
        }
    }

    /**
     * Joins the container's attachments with the person's attachment-relation allocations, keyed
     * by id. On a duplicate id the container's entry wins because it is inserted first. The order
     * follows the Hashtable enumeration, not the source arrays, and the result is null when there
     * are none.
     */
    public GlobalObjectClientBean[] getAllAttachments() throws Exception{
        GlobalObjectClientBean attas1[] = super.getAllAttachments();
        GlobalObjectClientBean attas2[] = null;

        GlobalObjectClientBean person = getD4wAddressPerson();
        if(person!=null){
            attas2 = person.getAllocationFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
        }


        Hashtable attaHash = new Hashtable();
        if(attas1!=null){
            int len = attas1.length;
            for(int i = 0; i < len; i++){
                if(!attaHash.containsKey(attas1[i].getId())){
                    attaHash.put(attas1[i].getId(),attas1[i]);
                }
            }
        }

        if(attas2!=null){
            int len = attas2.length;
            for(int i = 0; i < len; i++){
                if(!attaHash.containsKey(attas2[i].getId())){
                    attaHash.put(attas2[i].getId(),attas2[i]);
                }
            }
        }

        int attaLen = attaHash.size();
        GlobalObjectClientBean[] attasAll = null;

        if(attaLen>0){
            attasAll = new GlobalObjectClientBean[attaLen];
            Enumeration attaEnum = attaHash.elements();

            int i = 0;
            while(attaEnum.hasMoreElements()){
                attasAll[i] = (GlobalObjectClientBean)attaEnum.nextElement();
                i+=1;
            }
        }

        return attasAll;
    }

    public AttachmentRelationBean[] getAttachmentsRelations(boolean isAttachedTo) throws Exception{
        AttachmentRelationBean[] attachmentRelationBeans = null;

        // For the attached-to direction, only the container's own relations are returned; the
        // person is not consulted.
        if(isAttachedTo){
            return super.getAttachmentsRelations(true);
        }

        // Relations are kept in a List to preserve their order, and their right-object ids are
        // kept in a Hashtable to drop duplicates.
        RelationObjectClientBean[] containerRelations = getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
        RelationObjectClientBean[] personRelations = null;

        GlobalObjectClientBean person = getD4wAddressPerson();
        if(person!=null){
            personRelations = person.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
        }

        List relationList = new ArrayList();
        Hashtable relHash = new Hashtable();

        int len1 = 0;

        // Every container relation is added. A relation whose right object cannot be read throws
        // inside the try block and is skipped by the empty catch.
        if(containerRelations!=null){
            len1 = containerRelations.length;
            for(int i = 0; i < len1; i++){
                try{
                    RelationObjectClientBean relObject = containerRelations[i];
                    Long id = relObject.getRightObject().getId();
                    relationList.add(relObject);
                    relHash.put(id,relObject);
                }
                catch(Exception e){
                }
            }
        }

        int len2 = 0;
        // A person relation is added only when no relation to the same right-object id has been
        // seen yet, so the container's relation wins on overlap.
        if(personRelations!=null){
            len2 = personRelations.length;
            for(int i = 0; i < len2; i++){
                try{
                    RelationObjectClientBean relObject = personRelations[i];
                    Long id = relObject.getRightObject().getId();
                    if(!relHash.containsKey(id)){
                        relationList.add(relObject);
                        relHash.put(id,relObject);
                    }
                }
                catch(Exception e){
                }
            }
        }

        // Each kept relation is wrapped together with its right object; null is returned when the
        // list is empty.
        int len = relationList.size();

        if(len>0){
            attachmentRelationBeans = new AttachmentRelationBean[len];

            for(int i = 0; i < len; i++){

                attachmentRelationBeans[i] = new AttachmentRelationBean(((RelationObjectClientBean)relationList.get(i)).getRightObject(), (RelationObjectClientBean)relationList.get(i));
            }
        }

        return attachmentRelationBeans;
    }

    /**
     * Checks the container first and asks the person only when the container has no attachments.
     */
    public boolean hasAttachments() throws Exception{

        if(super.hasAttachments()){
            return true;
        }

        GlobalObjectClientBean person = getD4wAddressPerson();
        if(person!=null){
            return person.hasAttachments();
        }
        return false;
    }

    /**
     * Returns the container's notes first, followed by those person notes whose id is not already
     * present. The result is null, not an empty array, when both sources are empty.
     */
    public NoteObjectClientBean[] getNotes() throws Exception{
        NoteObjectClientBean[] containerNotes = super.getNotes();
        NoteObjectClientBean[] personNotes = null;

        GlobalObjectClientBean person = getD4wAddressPerson();
        if(person!=null){
            personNotes = person.getNotes();
        }

        Hashtable notesHash = new Hashtable();
        List notesList = new ArrayList();

        if(containerNotes!=null && containerNotes.length>0){
            int len = containerNotes.length;
            for(int i = 0; i < len; i++){
                Long id = containerNotes[i].getId();
                notesList.add(containerNotes[i]);
                notesHash.put(id,containerNotes[i]);
            }
        }

        if(personNotes!=null && personNotes.length>0){
            int len = personNotes.length;
            for(int i = 0; i < len; i++){
                Long id = personNotes[i].getId();
                if(!notesHash.containsKey(id)){
                    notesList.add(personNotes[i]);
                    notesHash.put(id,personNotes[i]);
                }
            }
        }

        if(notesList.size()>0){
            return (NoteObjectClientBean[])notesList.toArray(new NoteObjectClientBean[0]);
        }

        return null;
    }


    /**
     * Lazily filled cache for the note bean class, used by getMyD4wAddressNote.
     */
    static Class d4wAddressNoteClientBeanClass;
    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String className){
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
