/*
 * Client bean for person address entries, which stores each person field as an attribute value
 * under a fixed key and reads it back through matching getters. The display name is built from the
 * title, given name and family name. Containers are the leftward person-relation objects that are
 * address containers. The parents are the de-duplicated parent folders of those containers. At
 * most one directory user is linked through a rightward user relation, and copying is refused
 * through ExceptionUtils.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class D4wAddressPersonClientBean extends FileObjectClientBean implements Serializable {
	public static String CLASS_NAME = "D4WADDRESSPERSON";

	/**
	 * Attribute keys shared by each setter and getter pair. The getters read the stored value with
	 * getString, except date of birth, which uses getDate.
	 */
	public static final String 	GIVENNAME_ATTRIBUTE			= "GIVENNAME";
	public static final String 	FAMILYNAME_ATTRIBUTE		= "FAMILYNAME";
	public static final String 	MAIDENNAME_ATTRIBUTE		= "MAIDENNAME";
	public static final String 	PLACEOFBIRTH_ATTRIBUTE		= "PLACEOFBIRTH";
	public static final String 	FAMILYSTATUS_ATTRIBUTE		= "FAMILYSTATUS";
	public static final String 	TITLE_ATTRIBUTE 			= "TITLE";
	public static final String 	SEX_ATTRIBUTE 				= "SEX";
	public static final String 	DATEOFBIRTH_ATTRIBUTE		= "DATEOFBIRTH";
	public static final String 	WELCOMEMESSAGE_ATTRIBUTE	= "WELCOMEMESSAGE";
	public static final String 	SALUTATION_ATTRIBUTE		= "SALUTATION";
	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new D4wAddressPersonClientBeanDefinition(sessionController);
	}

	public void setGivenName(String value) throws Exception{
		this.setAttribute(GIVENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFamilyName(String value) throws Exception{
		this.setAttribute(FAMILYNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setMaidenName(String value) throws Exception{
		this.setAttribute(MAIDENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setPlaceOfBirth(String value) throws Exception{
		this.setAttribute(PLACEOFBIRTH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setFamilyStatus(String value) throws Exception{
		this.setAttribute(FAMILYSTATUS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setTitle(String value) throws Exception{
		this.setAttribute(TITLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setSex(String value) throws Exception{
		this.setAttribute(SEX_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}	
	
	/**
	 * The Date goes into the same AttributeValue factory as the strings, and getDateOfBirth reads
	 * it back with getDate.
	 */
	public void setDateOfBirth(java.util.Date value) throws Exception{
		this.setAttribute(DATEOFBIRTH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setWelcomeMessage(String value) throws Exception{
		this.setAttribute(WELCOMEMESSAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSalutation(String value) throws Exception{
		this.setAttribute(SALUTATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
		
	public String getGivenName() throws Exception{
		return this.getAttribute(GIVENNAME_ATTRIBUTE).getString();
	}

	public String getFamilyName() throws Exception{
		return this.getAttribute(FAMILYNAME_ATTRIBUTE).getString();
	}
	
	public String getMaidenName() throws Exception{
		return this.getAttribute(MAIDENNAME_ATTRIBUTE).getString();
	}
	
	public String getDisplayName() throws Exception{
		return getFullName();
	}

	/**
	 * With title "Dr", given name "Anna" and family name "Berg" this gives "Berg, Dr Anna".
	 * Without a title it gives "Berg, Anna". When both title and given name are empty, only "Berg"
	 * is returned.
	 */
	public String getFullName() throws Exception{
		String fn = getGivenName();
		String t = getTitle();
		
		if (t != null && ! t.equals(""))
			fn = t + " " + fn;

		if (fn != null && ! fn.equals(""))
			return getFamilyName()+", "+fn;
		else
			return getFamilyName();
	}
	
	public String getPlaceOfBirth() throws Exception{
		return this.getAttribute(PLACEOFBIRTH_ATTRIBUTE).getString();
	}
	
	public String getFamilyStatus() throws Exception{
		return this.getAttribute(FAMILYSTATUS_ATTRIBUTE).getString();
	}
	
	public String getTitle() throws Exception{
		return this.getAttribute(TITLE_ATTRIBUTE).getString();
	}
	
	public String getSex() throws Exception{
		return this.getAttribute(SEX_ATTRIBUTE).getString();
	}
	public java.util.Date getDateOfBirth() throws Exception{
		return this.getAttribute(DATEOFBIRTH_ATTRIBUTE).getDate();
	}
	
	public String getWelcomeMessage() throws Exception{
		return this.getAttribute(WELCOMEMESSAGE_ATTRIBUTE).getString();
	}
	
	public String getSalutation() throws Exception{
		return this.getAttribute(SALUTATION_ATTRIBUTE).getString();
	}
	
	/**
	 * getMyContainers returns null, not an empty array, when no container matches. The null check
	 * therefore covers the no-container case, and otherwise the first container found is used.
	 */
	public GlobalObjectClientBean getDisplayableObject() throws Exception{
		GlobalObjectClientBean[] cs = (GlobalObjectClientBean[]) getMyContainers();
		if (cs == null)
			return super.getDisplayableObject();
		return (GlobalObjectClientBean) cs[0];
	}
	
	/**
	 * A null user is ignored. When a user is already linked, the error is passed to
	 * ExceptionUtils.handleException with code 10010 instead of adding a second relation. A new
	 * link uses a user-relation definition built on this bean's session controller.
	 */
	public void setDirectoryUser(DirectoryUserObjectClientBean user) throws Exception {
		if (user != null) {
			if (getDirectoryUser() == null) {
				D4wAddressUserRelationClientBeanDefinition reldef = new D4wAddressUserRelationClientBeanDefinition(sessionController);
				addRelationship(user, reldef);
			} else {
				ExceptionUtils.handleException("Only one DirectoryUser is allowed to be related to an D4wAddressPerson object.","valdator.desk4web.address.remote.exception.OnlyOneDirectoryUser",10010);				
			}
		}
	}
	
	/**
	 * Deletes every rightward relation of the user-relation class, not only the first one that
	 * getDirectoryUser reads.
	 */
	public void removeDirectoryUser() throws Exception {
		RelationObjectClientBean[] rels = getRightwardRelations(D4wAddressUserRelationClientBean.CLASS_NAME);
    	if(rels != null) {
    		int len = rels.length;    		
    		for(int i = 0; i < len; i++) {    			
    			rels[i].delete();
    		}
    	}
    }
	
	/**
	 * Only the first related object is returned, and it is cast to a directory user. The result is
	 * null when there are no rightward user relations.
	 */
	public DirectoryUserObjectClientBean getDirectoryUser() throws Exception {
		DirectoryUserObjectClientBean user = null;	
		GlobalObjectClientBean[] gocbs = getRightwardRelationObjects(D4wAddressUserRelationClientBean.CLASS_NAME);
		if(gocbs !=null) {
			user = (DirectoryUserObjectClientBean) gocbs[0];
		}
		return user;
	}
	
	/**
	 * Keeps only non-null leftward person-relation objects that are address containers, in their
	 * original order. Returns null when nothing remains, so callers must check for null rather
	 * than for an empty array.
	 */
	public D4wAddressContainerClientBean[] getMyContainers() throws Exception{		
		D4wAddressContainerClientBean[] container = null;
		GlobalObjectClientBean[] relObjects = this.getLeftwardRelationObjects(D4wAddressPersonRelationClientBean.CLASS_NAME);
		if(relObjects != null) {
			int len = relObjects.length;
			if(len > 0 ) {
				Vector v = new Vector();
				for(int i = 0; i < len; i++) {
					if(relObjects[i] != null && relObjects[i] instanceof D4wAddressContainerClientBean) {
						v.addElement(relObjects[i]);
					}
				}
				// len is reused here to count the matches that passed the filter.
				len = v.size();
				if(len > 0) {
					container = new D4wAddressContainerClientBean[len];
					for(int i = 0; i < len; i++) {
						container[i] = (D4wAddressContainerClientBean) v.elementAt(i);
					}
				}
			}
		}
		return container;
	}
	
	/**
	 * The index XML holds only the configured header and an empty marker element, so none of the
	 * person's attributes appear in it.
	 */
	public String getParseableForIndexXml() throws Exception {
		StringBuffer sb = new StringBuffer();
		RoiProperties rp = new RoiProperties();   	   	
    	sb.append(rp.getXMLHeaderForParsedXML());
    	sb.append("\n");
    	
		sb.append("<NOTEXTINDEXINFORMATION>");		
		sb.append("</NOTEXTINDEXINFORMATION>");		
    	sb.append("\n");
		
		return sb.toString();
	}
	
	/**
	 * Copying is always reported as not allowed, with code 20. The null return is reached only if
	 * handleException comes back without throwing.
	 */
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
		ExceptionUtils.handleException("'copy' is not allowed in D4wAddressPerson.","valdator.roi.remote.exception.NotAllowed",20);
		return null; 
    }
	
	/**
	 * Collects the parent folders of all containers, in the order they are first seen. Returns
	 * null when the person has no container, and an empty array when the containers have no
	 * parents.
	 */
	public FolderObjectClientBean[] getParents() throws Exception {		
		D4wAddressContainerClientBean[] myContainers = getMyContainers();
		// tracks parent ids already added, so each parent folder is listed once
		Hashtable myContainersHash = new Hashtable();		
		List parentList = new ArrayList();
		if(myContainers != null && myContainers.length > 0) {
			int len = myContainers.length;
			
			for(int i=0; i < len; i++) {
				FolderObjectClientBean[] folderObjectClientBeans = myContainers[i].getParents(); 
				if(folderObjectClientBeans!=null && folderObjectClientBeans.length > 0) {
					for(int j=0;j<folderObjectClientBeans.length;j++){
						// Parents are keyed by getId, so a folder reached through two containers
						// is listed once.
						if(!myContainersHash.containsKey(folderObjectClientBeans[j].getId())) { 
							parentList.add(folderObjectClientBeans[j]);
							myContainersHash.put(folderObjectClientBeans[j].getId(),folderObjectClientBeans[j]);
						}
					}					
				}
			}
			// Passing a zero-length FolderObjectClientBean array makes toArray return that array
			// type, so the cast holds.
			return (FolderObjectClientBean[]) parentList.toArray(new FolderObjectClientBean[0]);
		} else { 
			return null;			
		}
	}
}
