/*
 * Client-side bean for one stored object. Most getters and setters read or write a single
 * attribute key through the inherited getAttribute and setAttribute. Folder paths, relations,
 * access checks, scope ACLs, deletion and undeletion are passed to a GlobalObjectRemote taken from
 * getRemoteReference, mostly together with the session controller and this bean. Extended
 * attributes are stored as an XML fragment in the content of a separate object linked by a
 * rightward attribute relation. parseExtendedAttributes caches that fragment in two transient
 * tables and parses it again when the inherited update counter changes; saveExtendedAttributes
 * writes the whole table back. Locking, scope ACL changes and deferred deletion build a fresh
 * definition with getNewDefinition, add options or attributes to it, and pass it to update;
 * methods that return a constant are the defaults for this base type.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttachmentRelationBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.GlobalObjectRemote;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.AttributeXMLObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DocumentTextObjectSessionFacade;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class GlobalObjectClientBean extends SuperObjectClientBean implements Serializable
{
	/**
	 * Fixed version for Serializable; changing it makes instances serialized with the old value
	 * fail to deserialize.
	 */
	public static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "GLOBALOBJECT";
	
	/**
	 * Attribute keys passed to getAttribute and setAttribute by the accessors below. The fields
	 * are static but not final, so any code can reassign them at runtime, and every accessor then
	 * reads the new key.
	 */
	public static String NAME_ATTRIBUTE = "NAME";
	public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
	public static String LASTMODIFYDATE_ATTRIBUTE = "LASTMODIFYDATE";
	public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";
	public static String CREATOR_ATTRIBUTE = "CREATOR";
	public static String OWNER_ATTRIBUTE = "OWNER";
	public static String LASTMODIFIER_ATTRIBUTE = "LASTMODIFIER";
	
	/**
	 * Key read by getAcl and written by setAcl.
	 */
	public static String ACL_ATTRIBUTE = "";
	
	/**
	 * MAINOBJECT holds a reference that getMainObject resolves to a bean and that isMainObject
	 * compares as a long id against this object's own id.
	 */
	public static String MAINOBJECT_ATTRIBUTE = "MAINOBJECT";
	public static String ISFOLDER_ATTRIBUTE = "ISFOLDER";
	public static String EXPIRATIONDATE_ATTRIBUTE = "EXPIRATIONDATE";
	public static String OBJECTTEXTKEY_ATTRIBUTE = "OBJECTTEXTKEY";
	public static String FLAGS_ATTRIBUTE = "FLAGS";
	public static String SYSTEMFLAGS_ATTRIBUTE = "SYSTEMFLAGS";

	/**
	 * The lock keys are read by getLockState, isLockedForSession and getLockedForSession;
	 * getDefinition and getHistoryDefinition set both of them to null in the definitions they
	 * return.
	 */
	public static String LOCKSTATE_ATTRIBUTE = "LOCKSTATE";
	public static String LOCKEDFORSESSION_ATTRIBUTE = "LOCKEDFORSESSION";
	public static String DELETOR_ATTRIBUTE = "DELETOR";
	public static String UPDATEDATE_ATTRIBUTE = "UPDATEDATE";
	
	/**
	 * Keys for a pending timed action and its date. This class only stores and returns them.
	 */
	public static String TIMEPHASEDACTION_ATTRIBUTE = "TIMEPHASEDACTION";
	public static String TIMEPHASEDACTIONDATE_ATTRIBUTE = "TIMEPHASEDACTIONDATE";
	
	/**
	 * Cached access bit mask returned by the remote checkEffectiveAccess call for the directory
	 * object recorded in lastCheckAccessLevelDirectoryObject; -1 means nothing is cached and
	 * forces the next check to call the remote.
	 */
	private long globalAccessLevel = -1; 
	
	/**
	 * Modes for setSystemFlag: ADD ORs the flag into the stored flags and REMOVE clears it. Any
	 * other value leaves the flags unchanged, but they are still written back.
	 */
	public static int SYSTEMFLAGSMODE_ADD = 0;
	public static int SYSTEMFLAGSMODE_REMOVE = 1;
	
	/**
	 * Each system flag is a distinct power of two, so several can be combined in one long; for
	 * example NOTDELETE | NOTCHANGENAME = 1 | 32 = 33, and each flag is tested with a bitwise AND.
	 */
	public static long SYSTEMFLAGS_NOFLAGS = 0;
	public static long SYSTEMFLAG_NOTDELETE = 1;				//Das Objekt darf nicht geloescht werden
	public static long SYSTEMFLAG_NOTCHANGE = 2;				//Das Objekt darf nicht veraendert werden
	public static long SYSTEMFLAG_ADMINDELETEONLY = 4;			//Das Objekt darf nur von Superadmins geloescht werden
	public static long SYSTEMFLAG_ADMINCHANGEONLY = 8;			//Das Objekt darf nur von Superadmins veraendert werden
	public static long SYSTEMFLAG_ADMINREMOVEITEMONLY = 16;		//Eintraege im Objekt duerfen nur von Superadmins geloescht werden (gilt nur fuer Folder)
	public static long SYSTEMFLAG_NOTCHANGENAME = 32;			//Der Name darf nicht veraendert werden
	public static long SYSTEMFLAG_NOTREMOVEITEM = 64;			//Es duerfen keine Eintraege aus dem Objekt entfernt werden (gilt nur fuer Folder)
	public static long SYSTEMFLAG_HISTORYOBJECT = 128;			//Objekt wurde aus der Historie erzeugt
	public static long SYSTEMFLAG_HISTORYOBJECTRESTORE = 256;	//Objekt wird gerade wiederhestellt
	public static long SYSTEMFLAG_INHISTORYOBJECT = 512;	//Objekt steht in der Historie
	public static long SYSTEMFLAG_EMPTYPASSWORDLOCK = 1024;	//Objekt ist wegen eines leeren Passwortes gesperrt
	
	/**
	 * Bits of the FLAGS attribute; getFilteredFlags keeps only these four (1 | 2 | 4 | 32 = 39)
	 * and drops any other bit that is set.
	 */
	public static int FLAG_READONLY = 1;
	public static int FLAG_HIDDEN = 2;
	public static int FLAG_SYSTEM = 4;
	public static int FLAG_ARCHIVE = 32;
	
	/*
	 * Das Objekt kann nicht geloescht oder veraendert werden. Jeder User mit Zugriffsrechten auf das
	 * Objekt kann jedoch die Flags von LockState veraendern.
	 */
	public static int LOCKSTATE_NOLOCK = 0;
	/**
	 * isLocked treats every lock state above 0 as locked, so HARDLOCK (1) and LOCKEDFORSESSION (4)
	 * both count.
	 */
	public static int LOCKSTATE_HARDLOCK = 1;

	/*
	 * Dieser LockState sorgt dafuer, dass ein Objekt nur vom selben User/Role/Session geloescht oder
	 * veraendert werden darf, der es auf LockState 4 gesetzt hat. Ein LockState von 4 kann ebenfalls nur
	 * von diesem User/Role/Session wieder zurueckgesetzt werden.
	 */
	public static int LOCKSTATE_LOCKEDFORSESSION = 4;
	
	/**
	 * Maps each extended attribute name, spelled as in the stored XML, to its AttributeValue; null
	 * means it has not been parsed yet. Transient, so after deserialization it is null and the
	 * next access parses it again.
	 */
	private transient Hashtable extendedAttributes = null;
	/**
	 * Index from the lower-cased name to the spelling used as the key in extendedAttributes, which
	 * makes lookups case-insensitive: "Version" is stored under "version" -> "Version".
	 */
	private transient Hashtable extendedAttributeNames = null;
	/**
	 * Id of the directory object whose mask is held in globalAccessLevel; -1 means no object has
	 * been checked yet.
	 */
	private transient long lastCheckAccessLevelDirectoryObject = -1; 
	
	/**
	 * System option name that deleteDeferred sets to "true" on the definition it passes to update.
	 */
	public static String SYSTEMOPTION_NOEVENT = "SENDNOEVENT";
	
	/**
	 * Last modifier id cached by makeEventAssistance on its first call; -1 until then, and it is
	 * not refreshed afterwards.
	 */
	public long lastModifierId = -1;
	
    public GlobalObjectClientBean()
	{
    }

	public String getName() throws java.lang.Exception
	{
		// Fails with a NullPointerException if getAttribute returns null for the name key, because
		// getString is called on the result directly.
		return this.getAttribute(NAME_ATTRIBUTE).getString();
	}

	/**
	 * Builds the name shown to users: when the MetaDb property that enables version numbers is
	 * "true", the extended attribute named by a second property is appended in parentheses, so the
	 * name "Contract" with version "3" becomes "Contract (3)".
	 */
	public String getDisplayName() throws java.lang.Exception
	{
		String versionNumber = null;
		String name = getName();
		
		try
		{
			// Any Throwable from here on, such as a missing property, a missing extended attribute
			// or a MetaDb failure, is swallowed by the catch below, and the plain name is
			// returned.
			MetaDb metaDb = getSessionController().getMetaDbInstance();
			// Only the first value of the multi-valued property is used; the comparison is
			// case-sensitive, so "TRUE" does not enable the suffix.
			String hasVersionNumberAttribute = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttributeEnabled")[0];
			if (hasVersionNumberAttribute.equals("true"))
			{
				String versionNumberAttribute = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttribute")[0];
				versionNumber = this.getExtendedAttribute(versionNumberAttribute).getString();
				// A version attribute whose value is null leaves the name unchanged.
				if (versionNumber != null)
					name = name + " (" + versionNumber + ")";
			}	
		}
		catch (Throwable t)
		{
			//Einstellung konnte nicht gelesen werden -> ignorieren
		}	
		return name;
	}
	
	public String getObjectTextKey() throws java.lang.Exception
	{
		return this.getAttribute(OBJECTTEXTKEY_ATTRIBUTE).getString();
	}
	
	public AccessControlListObjectClientBean getAcl() throws java.lang.Exception
	{
		// The cast throws a ClassCastException if the ACL attribute resolves to a bean of another
		// type.
		return (AccessControlListObjectClientBean)this.getAttribute(ACL_ATTRIBUTE).getGlobalObjectClientBean(this.sessionController); 
	}
	
	public void setName(String name) throws java.lang.Exception
	{
        this.setAttribute(NAME_ATTRIBUTE,AttributeValue.newAttributeValueObject(name));
	}

	public void setObjectTextKey(String name) throws java.lang.Exception
	{
        this.setAttribute(OBJECTTEXTKEY_ATTRIBUTE,AttributeValue.newAttributeValueObject(name));
	}

	public void setMainObject(GlobalObjectClientBean value) throws java.lang.Exception
	{
        this.setAttribute(MAINOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	
	public GlobalObjectClientBean getMainObject() throws java.lang.Exception
	{
		// The stored reference is turned into a bean through this bean's session controller.
		return this.getAttribute(MAINOBJECT_ATTRIBUTE).getGlobalObjectClientBean(this.sessionController);
	}

	/*
	 * Gibt das Objekt zurueck, was in TreeViews etc. dargestellt werden soll. Haengt davon ab, ob es
	 * ein MainObject gibt. Falls keins existiert, so ist das Objekt main Object und wird somit
	 * zurueckgegeben. Existiert ein MainObject, so wird dieses zurueckgegeben.
	 */
	public GlobalObjectClientBean getDisplayableObject() throws java.lang.Exception
	{
		// Returns whatever getMainObject returns; subclasses can override this to show a different
		// object in tree views.
		return this.getMainObject();
	}
	
	/**
	 * Das Objekt, welches in einer List-Darstellung angezeigt wird.
	 * Falls null zurueckgegeben wird, wird das Element aus der List entfernt.
	 * Sind mehrere Objekte verlinkt, so wäre nur das erste Vorkommen sichtbar.
	 * @return Objekt, welches als erstes Element einer Liste dargestellt werden sollte
	 * 
	 * @throws java.lang.Exception
	 * 
	 */
	public GlobalObjectClientBean getMainObjectForList() throws java.lang.Exception
	{
		// null is the default here; according to the Javadoc above, callers then drop the element
		// from the list.
		return null;
	}
	
	
	public String getDescription() throws java.lang.Exception
	{
		return this.getAttribute(DESCRIPTION_ATTRIBUTE).getString();
	}

	public Date getLastModifyDate() throws java.lang.Exception
	{
		return this.getAttribute(LASTMODIFYDATE_ATTRIBUTE).getDate();
	}

	public Date getUpdateDate() throws java.lang.Exception
	{
		return this.getAttribute(UPDATEDATE_ATTRIBUTE).getDate();
	}

	public void setUpdateDate(Date date) throws java.lang.Exception
	{
        this.setAttribute(UPDATEDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(date));
	}

	public String getTimePhasedAction() throws java.lang.Exception
	{
		return this.getAttribute(TIMEPHASEDACTION_ATTRIBUTE).getString();
	}

	public void setTimePhasedAction(String value) throws java.lang.Exception
	{
        this.setAttribute(TIMEPHASEDACTION_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	
	public Date getTimePhasedActionDate() throws java.lang.Exception
	{
		return this.getAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE).getDate();
	}

	public void setTimePhasedActionDate(Date date) throws java.lang.Exception
	{
        this.setAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(date));
	}
	
	public Date getCreateDate() throws java.lang.Exception
	{
		return this.getAttribute(CREATEDATE_ATTRIBUTE).getDate();
	}

	public void setDescription(String description) throws java.lang.Exception
	{
        this.setAttribute(DESCRIPTION_ATTRIBUTE,AttributeValue.newAttributeValueObject(description));
	}

	public void setOwner(DirectoryUserObjectClientBean user) throws java.lang.Exception
	{
        this.setAttribute(OWNER_ATTRIBUTE,AttributeValue.newAttributeValueObject(user));
	}

	public DirectoryUserObjectClientBean getOwner() throws java.lang.Exception
	{
		// The cast assumes the owner is a user; any other directory object type in the attribute
		// causes a ClassCastException.
		return (DirectoryUserObjectClientBean)this.getAttribute(OWNER_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
	}
	
	public void setAcl(AccessControlListObjectClientBean acl) throws java.lang.Exception
	{
        this.setAttribute(ACL_ATTRIBUTE,AttributeValue.newAttributeValueObject(acl));
	}
	
	public void setCreator(DirectoryUserObjectClientBean user) throws java.lang.Exception
	{
        this.setAttribute(CREATOR_ATTRIBUTE,AttributeValue.newAttributeValueObject(user));
	}
	
	public DirectoryUserObjectClientBean getCreator() throws java.lang.Exception
	{
		return (DirectoryUserObjectClientBean)this.getAttribute(CREATOR_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
	}

	public void setLastModifier(DirectoryUserObjectClientBean user) throws java.lang.Exception
	{
        this.setAttribute(LASTMODIFIER_ATTRIBUTE,AttributeValue.newAttributeValueObject(user));
	}
	
	public DirectoryUserObjectClientBean getLastModifier() throws java.lang.Exception
	{
		return (DirectoryUserObjectClientBean)this.getAttribute(LASTMODIFIER_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
	}	

	public FolderObjectClientBean[] getParents() throws java.lang.Exception
	{
		// The same pattern recurs below: cast the inherited remote reference to GlobalObjectRemote
		// and pass the session controller plus this bean, so the server side works on the caller's
		// session.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getParents(this.sessionController, this); 
	}	

	/**
	 * gibt den Parent mit dem gelich dem uebergebenen Namen zurueck
	 * @param name
	 * @return Object mit dem Namen bzw null wenn nichts gefunden
	 */
	public FolderObjectClientBean getParent(String name) throws java.lang.Exception
	{
		// Lookup by name is done on the remote side; per the Javadoc, null comes back when no
		// parent has that name.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getParent(this.sessionController, this, name); 
	}	
	
	public String getAnyFolderPath() throws java.lang.Exception
	{
		// Uses the session's root folder as the starting point for the path.
		return this.getAnyFolderPath(this.sessionController.getRootFolder().getId());
	}	
		
	public String getAnyFolderPath(Long rootFolderId) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getAnyFolderPath(this.sessionController, this, rootFolderId);
	}	

	/**
	 * @return Alle Pfade des Objektes als Strings
	 */
	public String[] getAllFolderPath() throws java.lang.Exception
	{
		// Without an argument, paths are sorted starting from the session root folder id.
		return this.getAllFolderPath(this.sessionController.getRootFolder().getId());
	}	
		
	/**
	 * @param rootFolderId: Sortierte Ausgabe der Pfade ab rootFolderId
	 * @return Alle Pfade des Objektes als Strings
	 */
	public String[] getAllFolderPath(Long rootFolderId) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getAllFolderPath(this.sessionController, this, rootFolderId);
	}

	/**
	 * @return Alle Pfade des Objektes als GlobalObjekt-Vektoren. Jeder dieser Vektoren entspricht einem Pfad.
	 */
	public Hashtable getAllFolderPathObjects() throws java.lang.Exception
	{
		// The root folder is used as both the start and the sort root; each value in the returned
		// Hashtable is a path, and getXml reads it as a Vector of folder beans.
		FolderObjectClientBean rootFolder = this.sessionController.getRootFolder();
		return this.getAllFolderPathObjects(rootFolder.getId(), rootFolder.getId());
	}	
		
	/**
	 * @param startFolderId: Startordner der Pfade
	 * @return Pfade des Objektes als GlobalObjekt-Vektoren. Jeder dieser Vektoren entspricht einem Pfad.
	 */
	public Hashtable getAllFolderPathObjects(Long startFolderId) throws java.lang.Exception
	{
		// Only the start folder varies; sorting still begins at the session root folder.
		return this.getAllFolderPathObjects(startFolderId, this.sessionController.getRootFolder().getId());
	}	

	/**
	 * @param startFolderId: Startordner der Pfade
	 * @param rootFolderId: Sortierte Ausgabe der Pfade ab rootFolderId
	 * @return Alle Pfade des Objektes als GlobalObjekt-Vektoren. Jeder dieser Vektoren entspricht einem Pfad.
	 */
	public Hashtable getAllFolderPathObjects(Long startFolderId, Long rootFolderId) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getAllFolderPathObjects(this.sessionController, this, startFolderId, rootFolderId);
	}

	/*
	 * Relation Funktionen start
	 */
	public RelationObjectClientBean[] getRightwardRelations() throws java.lang.Exception
	{
		// The overloads without a name use the generic relation CLASS_NAME; passing a subtype's
		// CLASS_NAME narrows the result to that relation kind.
		return this.getRightwardRelations(RelationObjectClientBean.CLASS_NAME);
	}
	public RelationObjectClientBean[] getRightwardRelations(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getRightwardRelations(this.sessionController, this, relationName);
	}

	/**
	 * The ByClassId variants are the ones used by hasRightWardRelationsByClassIdWithAccess and
	 * hasLeftWardRelationsByClassIdWithAccess below.
	 */
	public RelationObjectClientBean[] getRightwardRelationsByClassId(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getRightwardRelationsByClassId(this.sessionController, this, relationName);
		
	}
	
	public RelationObjectClientBean[] getLeftwardRelations() throws java.lang.Exception
	{
		return this.getLeftwardRelations(RelationObjectClientBean.CLASS_NAME);
	}

	public GlobalObjectClientBean[] getRightwardRelationObjects() throws java.lang.Exception
	{
		return this.getRightwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
	}
	
	public GlobalObjectClientBean[] getRightwardRelationObjects(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getRightwardRelationObjects(this.sessionController, this, relationName);
	}
	
	public RelationObjectClientBean[] getLeftwardRelations(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getLeftwardRelations(this.sessionController, this, relationName);
	}
	
	public RelationObjectClientBean[] getLeftwardRelationsByClassId(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getLeftwardRelationsByClassId(this.sessionController, this, relationName);
	}
	
	/**
	 * liefert alle RelationsObjecte, die dieses Objekt im Attribut attributeNameThis
	 * und valueObject im Attribut attributeNameObject enthalten
	 * @return array mit allen gefundenen Relations oder null wenn nichts gefunden
	 */
	public RelationObjectClientBean[] getRelations(String relationName, String attributeNameThis, String attributeNameObject, Object valueObject) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		// This bean is sent as the value expected in attributeNameThis, and valueObject as the
		// value expected in attributeNameObject; removeAttachments uses this form with LEFTOBJECT
		// and RIGHTOBJECT to find one specific attachment relation.
		return remObj.getRelations(this.sessionController, relationName, attributeNameThis, this, attributeNameObject, valueObject);
	}
	
	/**
	 * liefert alle RelationsObjecte, die dieses Objekt im Attribut attributeNameThis
	 * und valueObject im Attribut attributeNameObject enthalten
	 * der anderen Objekt wird anhand des Klassennames gesucht
	 * 
	 * @param classNameObject Name der Klasse
	 * @return array mit allen gefundenen Relations oder null wenn nichts gefunden
	 */
	public RelationObjectClientBean[] getRelations(String relationName, String attributeNameThis, 
				String classNameObject, String attributeNameObject, Object valueObject) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getRelations(this.sessionController, relationName, attributeNameThis, this, 
				classNameObject, attributeNameObject, valueObject);
			}
	
	public GlobalObjectClientBean[] getLeftwardRelationObjects() throws java.lang.Exception
	{
		return this.getLeftwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
	}

	public GlobalObjectClientBean[] getLeftwardRelationObjects(String relationName) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getLeftwardRelationObjects(this.sessionController, this, relationName);
	}

	/*
	 * Relation Funktionen end
	 */
	
	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws java.lang.Exception 
	{
		// Returns an empty definition bound to the given session; lock, delete, undelete and the
		// scope ACL methods use it as the base for their update calls.
		return new GlobalObjectClientBeanDefinition(sessionController);
	}
	
	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getDefinition(valdator.roi.ejb.common.SessionController)
	 */
	public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws java.lang.Exception 
	{
		// Starts from the inherited definition of this object and resets system flags to 0
		// (NOFLAGS) and owner, creator, create date and both lock fields to null; per the copy
		// Javadoc, null marks attributes that are not to be set, so a copy built from this
		// definition does not inherit them.
		SuperObjectClientBeanDefinition superObjectClientBeanDefinition = super.getDefinition(sessionController);
		
		superObjectClientBeanDefinition.setAttribute(SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAGS_NOFLAGS));
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, null);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, null);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, null);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, null);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, null);
		return superObjectClientBeanDefinition; 
	}

	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getDefinition(valdator.roi.ejb.common.SessionController)
	 */
	public SuperObjectClientBeanDefinition getHistoryDefinition(SessionController sessionController) throws java.lang.Exception 
	{
		// Unlike getDefinition, this keeps system flags, owner, creator and create date, and
		// clears only the two lock fields.
		SuperObjectClientBeanDefinition superObjectClientBeanDefinition = super.getDefinition(sessionController);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, null);
		superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, null);
		return superObjectClientBeanDefinition; 
	}
	
	/**
	 * Gibt das Bean-Objekt des kopierten Objektes zurueck
	 * Attribute, die nicht gesetzt werden sollen, werden im def auf null gesetzt.
	 * 
	 * @param superObjectClientBeanDefinition
	 * @throws java.lang.Exception
	 */
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws java.lang.Exception		
	{
		// Copies in two steps inside one RoiTransactionHandler: super.copy creates the new object,
		// then a second update writes this object's creator, create date and last modify date onto
		// the copy with the makeNoHistory system option.
		SuperObjectClientBean sRet = null;
		RoiTransactionHandler rth = null;
		
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// The copy starts without creator and create dates because getDefinition nulls them;
			// the update below restores the source values.
			sRet = super.copy(superObjectClientBeanDefinition);
			
			SuperObjectClientBeanDefinition newDef = sRet.getNewDefinition(this.sessionController);
			
			newDef.setSystemOption("makeNoHistory","");
			newDef.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(this.getCreator()));
			newDef.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, new AttributeValueDate(this.getCreateDate()));
			newDef.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, new AttributeValueDate(this.getLastModifyDate()));
			sRet.update(newDef);
	
			rth.end();
			// Setting rth to null marks success; if anything above throws first, rth is still set
			// and the finally block aborts the transaction.
			rth = null;
		}
		finally
		{
			try {
				if (rth != null)
				{
					rth.abort();
					rth = null;
				}
	
			} catch (Exception e) {}
		}
		
		return sRet;	
	}	
	
////////////////Relations Funktionen ///////////
	
	/**
	 * fuegt eine Relation hinzu
	 * 
	 * @param rightObject das rechte Objekt der Relation
	 * @return Relationsobjekt bei Erfolg
	 */
	
	public RelationObjectClientBean addRelationship(GlobalObjectClientBean rightObject, RelationObjectClientBeanDefinition relDef) throws java.lang.Exception
	{
		// A single remote call creates the relation with this bean on the left and rightObject on
		// the right, using relDef for the relation's own attributes.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.addRelationship(this.sessionController, this, rightObject, relDef);
	}
	/**
	 * fuegt Relationen hinzu, leere Eintraege werden uebersprungen
	 * 
	 * @param rightObjects die rechten Objekte der Relationen
	 * @return Relationsobjekte bei Erfolg
	 */
	public RelationObjectClientBean[] addRelationship(GlobalObjectClientBean[] rightObjects, 
								RelationObjectClientBeanDefinition relDef) throws java.lang.Exception
	{
		// Makes one remote call per non-null entry; the result keeps input positions with nulls
		// where entries were skipped, so [a, null, b] gives [relA, null, relB]. A null array
		// throws a NullPointerException at length.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		
		int len = rightObjects.length;
		RelationObjectClientBean[] relArr = new RelationObjectClientBean[len];
		
		for (int i=0; i<len; i++)
		{
			if (rightObjects[i] != null)
				relArr[i] = (RelationObjectClientBean)remObj.addRelationship(this.sessionController, this, rightObjects[i], relDef);
		}
		
		return relArr;
	}

	/**
	 * entfernt die Relation
	 * @param rocb
	 */
	public void removeRelationship(RelationObjectClientBean rocb) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		// Removal is done on the server with this bean passed as the owning side.
		remObj.removeRelationship(this.sessionController, this, rocb);
	}
	
	/**
	 * entfernt die Relationen
	 * @param rocb
	 */
	public void removeRelationship(RelationObjectClientBean[] rocb) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.removeRelationship(this.sessionController, this, rocb);
	}

	public void setIsFolder(boolean value) throws java.lang.Exception
	{
        // The boolean is later copied into a relation's FILTERFLAG by executeBeforeItemAdded.
        this.setAttribute(ISFOLDER_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}

	public boolean getIsFolder() throws java.lang.Exception
	{
		return this.getAttribute(ISFOLDER_ATTRIBUTE).getBoolean();
	}

	public void setExpirationDate(Date value) throws java.lang.Exception
	{
        this.setAttribute(EXPIRATIONDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}

	public Date getExpirationDate() throws java.lang.Exception
	{
		return this.getAttribute(EXPIRATIONDATE_ATTRIBUTE).getDate();
	}
	
	public void setAttachments(GlobalObjectClientBean[] attachments) throws java.lang.Exception
	{
		// Only adds attachment relations; attachments that already exist are kept, and null
		// entries in the array are skipped by addRelationship.
		this.addRelationship(attachments, new AttachmentsRelationObjectClientBeanDefinition(this.sessionController));
	}
	
	public void removeAttachments(GlobalObjectClientBean[] attachments) throws java.lang.Exception
	{
		// A null array does nothing. For each attachment, the relations with this bean as left
		// object and the attachment as right object are looked up and removed together.
		if (attachments != null)
		{
			int len = attachments.length;
			for (int i=0; i<len; i++)
			{
				removeRelationship(this.getRelations(
						valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean.CLASS_NAME, 
						RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
						RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, attachments[i]));
			}
		}
	}
	
	public GlobalObjectClientBean[] getAllAttachments() throws java.lang.Exception
	{
		// Right objects of rightward attachment relations; null when none can be resolved.
		return this.getAllocationFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	/*
	 * Ist true, wenn das Objekt mindestens ein lesbares Attachment hat
	 */
	public boolean hasAttachments() throws java.lang.Exception 
	{
		// Checked by class id, and an attachment counts only if its right object can be loaded.
		String relNames[] = {AttachmentsRelationObjectClientBean.CLASS_NAME};
		return hasRightWardRelationsByClassIdWithAccess(relNames);
	}
	
	/*
	 * Ist nur true, wenn die globale Attachments-Option DEAKTIVIERT ist, das Objekt also eigene Attachments hat
	 * Die Methode muss je nach Objektklasse ueberladen werden
	 */
	public boolean hasOwnAttachments() throws java.lang.Exception 
	{
		// false in this base type; per the comment above, classes that keep their own attachments
		// override it.
		return false;
	}

	public GlobalObjectClientBean[] getAllAttachedTo() throws java.lang.Exception
	{
		// The reverse of getAllAttachments: left objects of leftward attachment relations, meaning
		// the objects this one is attached to.
		return this.getAllocatedToFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
	}
	
	public GlobalObjectClientBean[] getAnyObjectObjects() throws java.lang.Exception
	{
		return this.getAllocationFromType(AnyObjectRelationObjectClientBean.CLASS_NAME);
	}
	
	/**
	 * Collects the right object of each rightward relation of the given type. Relations whose
	 * getRightObject throws are skipped without notice, and an empty result is returned as null
	 * rather than an empty array, so with 3 relations where one throws, 2 objects are returned.
	 */
	public GlobalObjectClientBean[] getAllocationFromType(String allocationtype) throws java.lang.Exception
	{
		GlobalObjectClientBean[] goRet = null;
		
		RelationObjectClientBean[] relArr = this.getRightwardRelations(allocationtype);
		
		if (relArr != null)
		{
			int len = relArr.length;
			Vector objects = new Vector();
			
			for (int i=0; i<len; i++)
			{
				GlobalObjectClientBean gocb = null;
				// The empty catch turns any failure to load a related object into a skip instead
				// of failing the whole list.
				try { gocb = relArr[i].getRightObject(); } catch (Exception e) {}
				if (gocb != null)
					objects.addElement(gocb);
			}
			
			len = objects.size();
			
			if (len > 0)
			{
				goRet = new GlobalObjectClientBean[len];
				
				for (int i=0; i<len; i++)
					goRet[i] = (GlobalObjectClientBean)objects.elementAt(i);
			}
		}
		
		return goRet;
	}

	/**
	 * Mirror of getAllocationFromType that uses leftward relations and their left objects, with
	 * the same skip-on-exception and null-when-empty rules.
	 */
	public GlobalObjectClientBean[] getAllocatedToFromType(String allocationtype) throws java.lang.Exception
	{
		GlobalObjectClientBean[] goRet = null;
		
		RelationObjectClientBean[] relArr = this.getLeftwardRelations(allocationtype);
		
		if (relArr != null)
		{
			int len = relArr.length;
			Vector objects = new Vector();
			
			for (int i=0; i<len; i++)
			{
				GlobalObjectClientBean gocb = null;
				try { gocb = relArr[i].getLeftObject(); } catch (Exception e) {}
				if (gocb != null)
					objects.addElement(gocb);
			}
			
			len = objects.size();
			
			if (len >0)
			{
				goRet = new GlobalObjectClientBean[len];
				
				for (int i=0; i<len; i++)
					goRet[i] = (GlobalObjectClientBean)objects.elementAt(i);
			}
		}
		
		return goRet;
	}	
	
	public NoteObjectClientBean[] getNotes() throws java.lang.Exception
	{
		try {
		    JavaUtil ju = new JavaUtil();
		    // Converts the related objects to NoteObjectClientBean[] by class name; the Class is
		    // loaded on first use and cached in the static noteObjectClientBeanClass field.
		    return (NoteObjectClientBean[])ju.convertArray(this.getRightwardRelationObjects(NoteRelationObjectClientBean.CLASS_NAME),
		    														(noteObjectClientBeanClass == null ? (noteObjectClientBeanClass = GlobalObjectClientBean.loadClass("valdator.roi.ejb.client.beans.NoteObjectClientBean")) : noteObjectClientBeanClass).getName());
		}
		catch (Exception e)
		{
		    // Exceptions go to ExceptionUtils.handleException; if it returns without throwing, the
		    // method falls through and returns null.
		    ExceptionUtils.handleException(e);
		}
		
		return null;
	}
	
	public void setNote(NoteObjectClientBean nocb) throws java.lang.Exception
	{
		// Links the note as a right object through a note relation; existing notes stay.
		this.addRelationship(nocb, new NoteRelationObjectClientBeanDefinition(this.sessionController));
	}

	public void setExtendedAttributesXml(String attributeXml) throws java.lang.Exception
	{
		// Passes no definition, so no system options are forwarded and the update event is sent
		// with a null definition.
		setExtendedAttributesXml(attributeXml, null);
	}
	
	/**
	 * Fuegt die Extended Attributes im XML-Format in ein AXMLOC ein
	 * 
	 * @param attributeXml
	 * @throws java.lang.Exception
	 */
	public void setExtendedAttributesXml(String attributeXml, SuperObjectClientBeanDefinition def) throws java.lang.Exception
	{
		// A non-null fragment is first parsed only to check it: a SAXParseException is reported
		// through ExceptionUtils.handleException, while other parser exceptions propagate. The
		// fragment itself, not the wrapped document, is what gets stored.
		if (attributeXml != null)
		{
			// The stored fragment can hold several sibling elements without a common root, so it
			// is wrapped in an ExtendedAttributes root to be well-formed;
			// parseExtendedAttributesXml uses the same wrapper, so fragments accepted here also
			// parse there.
			String xml = "<?xml version = \"1.0\" encoding=\"ISO-8859-1\"?>\n<ExtendedAttributes>\n"+attributeXml+"\n</ExtendedAttributes>";
			try
			{
				XMLUtils xmlUtils = new XMLUtils();
				xmlUtils.parseXML(xml);
			}
			catch (SAXParseException e)
			{
				ExceptionUtils.handleException("The ExtendedAttributesXml is invalide: " + e.getMessage(), "valdator.roi.remote.exception.InvalideExtendedAttributesXML", 113);
			}
		}
		// Finds the existing XML holder; when none exists, one is created through the session
		// facade in its own transaction and linked rightward with an attribute relation, which is
		// the link getAttributeXmlObject follows later.
		AttributeXMLObjectClientBean axmlocb = this.getAttributeXmlObject();
		StringUtils su = new StringUtils();
		if (axmlocb == null)
		{
			AttributeXMLObjectSessionFacade facade = new AttributeXMLObjectSessionFacade(this.sessionController);
			facade.setWithTransaction(true);
			facade.setNameWithId(true);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
					AttributeXMLObjectClientBean.CLASS_NAME + "_" + "");
			
			AttributeRelationObjectClientBeanDefinition attrDef = new AttributeRelationObjectClientBeanDefinition(this.sessionController);
			
			if (def != null)
			{
				// When the caller's definition carries the system option tested here, it is passed
				// on to both the facade and the relation definition, so the create and the link
				// are handled the same way as the caller's update.
				if (def.getSystemOption("") != null)
				{
					facade.setSystemOption("","");
					attrDef.setSystemOption("","");
				}
			}
			axmlocb = (AttributeXMLObjectClientBean)facade.create();
			this.addRelationship(axmlocb, attrDef);
		}
		if (def != null)
		{
			// The same option is also set on the holder itself before its content is written.
			if (def.getSystemOption("") != null)
			{
				Hashtable hash = new Hashtable();
				hash.put("","");
				axmlocb.setSystemOptions(hash);
			}				
		}
		// The content is replaced as a whole; the caller must pass the complete set of attributes,
		// which saveExtendedAttributes does by serializing the entire table.
		axmlocb.setContent(su.stringToStream(attributeXml));
		MessageUtils mu = new MessageUtils();
		// The update event is sent for this object, not for the XML holder, so listeners see the
		// change on the owning object.
		mu.sendUpdateEvent(this, def);
	}
	
	/**
	 * Returns the first related object of the attribute relation type, or null if there is none.
	 * Any exception, including indexing an empty result, is turned into null; when several holders
	 * are linked, only the first is used.
	 */
	private AttributeXMLObjectClientBean getAttributeXmlObject() throws java.lang.Exception
	{
		AttributeXMLObjectClientBean axmlocb = null;
		try
		{
		    JavaUtil ju = new JavaUtil();
		    AttributeXMLObjectClientBean[] attXml = (AttributeXMLObjectClientBean[])ju.convertArray(this.getRightwardRelationObjects(AttributeRelationObjectClientBean.CLASS_NAME),
		    				(attributeXMLObjectClientBeanClass == null ? (attributeXMLObjectClientBeanClass = GlobalObjectClientBean.loadClass("valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean")) : attributeXMLObjectClientBeanClass).getName());
			axmlocb = (AttributeXMLObjectClientBean)attXml[0];
		}
		catch (Exception e)
		{
			// kein AttributeXML-Objekt vorhanden -> null zurueckgeben
		}
		
		return axmlocb;
	}
	
	public AttributeValue getExtendedAttribute(String attributeName) throws java.lang.Exception
	{
		// Makes sure the cache is current before reading; see parseExtendedAttributes.
		this.parseExtendedAttributes();

		if ((this.extendedAttributes != null) && (attributeName != null))
		{
			// The lookup is case-insensitive: with "Version" stored, asking for "VERSION" finds
			// "version" -> "Version" and returns that value. A null name or an unknown name gives
			// null.
			String existingName = (String)this.extendedAttributeNames.get(attributeName.toLowerCase());  
			if (existingName != null)
				return (AttributeValue)this.extendedAttributes.get(existingName);
		}
		
		return null;
	}
	
	public Hashtable getAllExtendedAttributes() throws java.lang.Exception
	{
		this.parseExtendedAttributes();

		return this.extendedAttributes;
	}
	
	/**
	 * An existing entry keeps its original spelling. A null value, or a value whose content is
	 * null, removes an existing entry and is ignored for a new one. Unless doNotStore is true, the
	 * whole table is written back right away.
	 */
	public void setExtendedAttribute(String attributeName, AttributeValue attributeValue, boolean doNotStore) throws java.lang.Exception
	{
		this.parseExtendedAttributes();

		if ((this.extendedAttributes != null) && (attributeName != null))
		{
			String existingName = (String)this.extendedAttributeNames.get(attributeName.toLowerCase());  
			if (existingName != null)
			{
				this.extendedAttributes.remove(existingName);
				// Removing first and then putting under existingName keeps the XML tag name stable
				// even when the caller's spelling differs, for example "version" replacing
				// "Version".
				if ((attributeValue != null) && (attributeValue.getAttributeValue() != null))
					this.extendedAttributes.put(existingName, attributeValue);
			}
			else
			{
				if ((attributeValue != null) && (attributeValue.getAttributeValue() != null))
				{
					this.extendedAttributes.put(attributeName, attributeValue);
					this.extendedAttributeNames.put(attributeName.toLowerCase(), attributeName);
				}
			}
		}
		// With doNotStore set to true, changes stay only in the cache and are lost if
		// parseExtendedAttributes reparses after the update counter changes.
		if (!doNotStore)
			this.saveExtendedAttributes();
	}
	
	/**
	 * Bulk merge of the caller's table into the cache, matching names case-insensitively. Unlike
	 * setExtendedAttribute, values are not checked for null content. A null table does nothing,
	 * and nothing is stored either.
	 */
	public void setExtendedAttributes(Hashtable attributes, boolean doNotStore) throws java.lang.Exception
	{
		if (attributes != null)
		{
			this.parseExtendedAttributes();
			
			Enumeration newAttrNameEnum = attributes.keys();
			while (newAttrNameEnum.hasMoreElements())
			{
				String newName = (String)newAttrNameEnum.nextElement(); 
				// A name in the caller's table that has no existing counterpart is added along
				// with its lower-case index entry, so later lookups in any case find it.
				String existingName = (String)this.extendedAttributeNames.get(newName.toLowerCase());  
				if (existingName != null)
				{
					this.extendedAttributes.remove(existingName);
					this.extendedAttributes.put(existingName, attributes.get(newName));
				}
				else
				{
					this.extendedAttributes.put(newName, attributes.get(newName));
					this.extendedAttributeNames.put(newName.toLowerCase(), newName);
				}
			}
			
			if (!doNotStore)
				this.saveExtendedAttributes();
		}
	}
	
	/**
	 * Serializes each cached entry as one XML line through getXMLTag(..., false) and stores the
	 * result through setExtendedAttributesXml. Line order follows Hashtable enumeration, not
	 * insertion. If the cache was never filled, nothing is written.
	 */
	public void saveExtendedAttributes() throws java.lang.Exception
	{
		if (this.extendedAttributes != null)
		{
			StringBuffer sBuffer = new StringBuffer();
		
			Enumeration keyEnum = this.extendedAttributes.keys();
			
			while (keyEnum.hasMoreElements())
			{
				String attributeName = (String)keyEnum.nextElement();
				AttributeValue attributeValue = (AttributeValue)this.extendedAttributes.get(attributeName);
				String xmlLine = attributeValue.getXMLTag(this.sessionController, attributeName, false);
				sBuffer.append(xmlLine + "\n");
			}
		
			// This passes through the one-argument overload, so the stored content is validated
			// again and an update event is sent with a null definition.
			this.setExtendedAttributesXml(sBuffer.toString());
		}
	}

	/**
	 * Reparses when the cache is empty or when getUpdateCounter differs from the stored
	 * updateCounter. For example, a cache built at counter 5 is rebuilt once another update has
	 * moved the counter to 6, which also discards unsaved local changes.
	 */
	private void parseExtendedAttributes() throws java.lang.Exception
	{
		// checkInitialized runs first, so the update counter is read from an initialized bean.
		this.checkInitialized();

		boolean parse = false;
			
		if (this.extendedAttributes == null)
		{
			parse = true;
			long update = this.getUpdateCounter();
			this.updateCounter = update;
		}
		else
		{	
			long update = this.getUpdateCounter();
			if (update != this.updateCounter)
			{
				parse = true;
				this.updateCounter = update;
			}
		}
			
		if (parse)
		{
			String attributesXml = this.getExtendedAttributesXml();
			this.extendedAttributes = GlobalObjectClientBean.parseExtendedAttributesXml(attributesXml, this.sessionController);
			// The name index is rebuilt together with the table so the two always describe the
			// same set of keys.
			this.extendedAttributeNames = new Hashtable();
			Enumeration keyEnum = this.extendedAttributes.keys();
			while (keyEnum.hasMoreElements())
			{
				String key = (String)keyEnum.nextElement();
				this.extendedAttributeNames.put(key.toLowerCase(), key);
			}
		}
	}
	
	/**
	 * Static and independent of any bean, so it can parse stored XML directly. A null fragment
	 * gives an empty table. Each element child of the wrapper becomes one entry keyed by the
	 * element name, and a later element with the same name replaces an earlier one.
	 */
	public static Hashtable parseExtendedAttributesXml(String xml, SessionController sessionController) throws java.lang.Exception
	{
		Hashtable extendedAttributes = new Hashtable();
		
		if (xml != null)
		{
			// Same wrapper as in setExtendedAttributesXml; without it, a fragment with several
			// top-level elements would not parse.
			xml = "<?xml version = \"1.0\" encoding=\"ISO-8859-1\"?>\n<ExtendedAttributes>\n"+xml+"\n</ExtendedAttributes>";
			
			XMLUtils xmlUtils = new XMLUtils();
			Document xmlDocument = xmlUtils.parseXML(xml);
				  	
			/* Iteriere durch die XML-Datei und suche nach ExtendedAttributes */
			 
			NodeList nodeList = xmlDocument.getChildNodes();
			int len = nodeList.getLength();
			
			for (int i=0; i<len; i++)
			{
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				
				// The only element child of the document is the wrapper, so this selects the
				// wrapper element that holds the attributes.
				if (node.getNodeType() == Node.ELEMENT_NODE && nodeName != null && nodeName.equals("ExtendedAttributes"))
				{
					NodeList attrNodes = node.getChildNodes();
					int len1 = attrNodes.getLength();
					
					for (int j=0; j<len1; j++)
					{
						Node attrNode = attrNodes.item(j);
						
						// Text nodes such as the line breaks between tags are skipped; only
						// elements become attributes.
						if(attrNode.getNodeType() == Node.ELEMENT_NODE)
						{
							//Hole Attribut-Name: <attrName></attrName>
							String attrName = attrNode.getNodeName();
						    
							//Hole Attribut-Value: <attrValue></attrvalue>
							String nodeValue = xmlUtils.getValueFromNodeParsed(attrNode);
						
							Hashtable nodeAttributes = xmlUtils.getNodeAttributes(attrNode);
						
							// An element with REMOVE="true" (any case) becomes a string value
							// holding null instead of being parsed by its DATATYPE.
							if ((nodeAttributes != null) && (nodeAttributes.containsKey("REMOVE")) && ((String)nodeAttributes.get("REMOVE")).equalsIgnoreCase("true"))
							{
								AttributeValueString attributeValue = new AttributeValueString(null);
								extendedAttributes.put(attrName, attributeValue);
							}
							else
							{
								// The DATATYPE and FORMAT XML attributes choose the AttributeValue
								// subtype and how the text value is read; both are passed on as
								// found.
								AttributeValue attributeValue = AttributeValue.newAttributeValueObject(sessionController, attrName, 
																	(String)nodeAttributes.get("DATATYPE"), (String)nodeAttributes.get("FORMAT"), nodeValue);
								extendedAttributes.put(attrName, attributeValue);
							}
						}
					}
				}
			}
		}
		return extendedAttributes;
	}
	
	public String getExtendedAttributesXml() throws java.lang.Exception
	{
		String attributeXMLRet = null;
		try 
		{
			// Returns null when there is no holder object; otherwise the whole content stream is
			// read into one string.
			AttributeXMLObjectClientBean attributeXML = this.getAttributeXmlObject();
			if ( attributeXML != null )
			{
				StringUtils su= new StringUtils();
				attributeXMLRet = su.streamToString(attributeXML.getContentStream());
			}
			
			if ( attributeXMLRet != null )
				attributeXMLRet = attributeXMLRet.replaceAll("", " ");
		} 
		catch (Exception e) 
		{
			// Rethrows unchanged, so callers see the original exception.
			throw e;
		}
		
		return attributeXMLRet;
	}
	
	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getXml()
	 */
	public String getXml() throws java.lang.Exception
	{
		// The overload without an argument appends the closing tag.
		return this.getXml(true);
	}

	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getXml(boolean)
	 */
	public String getXml(boolean withEndTag) throws java.lang.Exception
	{
		// Appends this level's sections after the inherited XML, which is requested without its
		// end tag. Unless globalObjectOnly is set, it adds NOTES, ATTACHMENTS and RELATIONS; if
		// withAttributeXMLContent is set, it adds AttributeXML; it always adds InPath; the end tag
		// is added last if requested.
		StringBuffer sb = new StringBuffer();

		sb.append(	super.getXml(false));

		if (!this.globalObjectOnly)
		{
			// The NOTES element is written even when there are no notes, in which case it is
			// empty.
			NoteObjectClientBean[] nocb = this.getNotes();
			
			sb.append("<NOTES>\n");
	
			if (nocb != null)
			{
				int len = nocb.length;
				for (int i=0; i<len; i++)
					sb.append(nocb[i].getXml());
			}
			
			sb.append("</NOTES>\n");
			
			GlobalObjectClientBean[] allAtta = this.getAllAttachments();
			
			sb.append("<ATTACHMENTS>\n");
	
			if (allAtta != null)
			{
				int len = allAtta.length;
				for (int i=0; i<len; i++)
				{
					if (allAtta[i] != null)
						sb.append("<ATTACHMENT RefType=\"ID\" FullPath=\""+allAtta[i].getAnyFolderPath()+"\">"+allAtta[i].getId().longValue()+"</ATTACHMENT>\n");
				}
			}
			
			sb.append("</ATTACHMENTS>\n");
			
			// RELATIONS lists the right objects of AnyObject relations, written the same way as
			// attachments.
			allAtta = this.getAnyObjectObjects();
			
			sb.append("<RELATIONS>\n");
	
			if (allAtta != null)
			{
				int len = allAtta.length;
				for (int i=0; i<len; i++)
				{
					if (allAtta[i] != null)
						sb.append("<RELATION RefType=\"ID\" Fullpath=\"" + allAtta[i].getAnyFolderPath() + "\">" + allAtta[i].getId().longValue() + "</RELATION>\n");
				}
			}
			
			sb.append("</RELATIONS>\n");
		}
		
		if (this.withAttributeXMLContent)
		{
			sb.append("<AttributeXML>\n");
			
			Hashtable allExtAttributes = this.getAllExtendedAttributes();
			
			if (allExtAttributes != null)
			{
				Enumeration keyEnum = allExtAttributes.keys();
				while (keyEnum.hasMoreElements())
				{
					String key = (String)keyEnum.nextElement();
					
					AttributeValue av = (AttributeValue)allExtAttributes.get(key);
					
					// Here getXMLTag is called with true, unlike the false used in
					// saveExtendedAttributes, so the export form can differ from the stored form.
					sb.append(av.getXMLTag(this.sessionController, key, true) + "\n");
				}
			}
			sb.append("</AttributeXML>\n");
		}
		
		// Used as a set of folder ids; the empty-string value is only a placeholder, and
		// containsKey keeps each id once across all paths.
		Hashtable allPathIds = new Hashtable();
	
		// The paths are taken from the main object, so InPath lists the folders where the main
		// object is filed.
		Hashtable allFolderPaths = this.getMainObject().getAllFolderPathObjects();
		if (allFolderPaths != null)
		{
			Enumeration folderEnum = allFolderPaths.elements();
			while (folderEnum.hasMoreElements())
			{
				Vector allFolderObjects = (Vector)folderEnum.nextElement();
				if (allFolderObjects != null)
				{
					int folderLen = allFolderObjects.size();
					for (int i=folderLen-1; i>=0; i--)
					{
						GlobalObjectClientBean parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
						if (!allPathIds.containsKey(parentFolder.getId()))
							allPathIds.put(parentFolder.getId(), "");
					}
				}
			}
		}
		
		// Ids are written separated by spaces in Hashtable key order, so with paths [1, 5, 9] and
		// [1, 7] the output holds 1, 5, 9 and 7 exactly once each, in no defined order.
		Enumeration enumPathIds = allPathIds.keys();
		
		sb.append("<InPath>");
		String colon = "";
		while (enumPathIds.hasMoreElements())
		{
			Long pathId = (Long)enumPathIds.nextElement();
			sb.append(colon+pathId);
			colon = " ";
		}
		sb.append("</InPath>");
	
		if (withEndTag)
			sb.append(this.getXMLEndTag(this.sessionController));
		
		return sb.toString();
	}

	/**
	 * Ablegen des Objektes (ACL-mäßig)
	 * 
	 * @param acl
	 * @throws java.lang.Exception
	 */
	
	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.lang.Exception
	{
		// A null definition is replaced with a fresh one before the remote call, so the server
		// always receives a definition.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		
		if (def == null)
			def = this.getNewDefinition(this.sessionController);
		
		remObj.leaveAcl(this.sessionController, this, def, acl);
	}
	
	/**
	 * Ablegen des (verschobenen) Objektes (ACL-mäßig)
	 * 
	 * @param acl
	 * @throws java.lang.Exception
	 */
	public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.lang.Exception
	{
		// Does the same as leaveAcl in this base type.
		this.leaveAcl(acl, def);
	}

	/**
	 * Prueft die Rechte der Rolle und, falls abweichend, des angemeldeten Users; ist ein Benutzer
	 * oder eine Gruppe zur Rechtepruefung gesetzt (SessionController.setCheckAccessUser), nur dessen
	 * Rechte
	 * @param accessLevel
	 */
	public boolean checkEffectiveAccess(long accessLevel) throws java.lang.Exception
	{
		// Checks in order: only the configured check-access user if one is set; otherwise the
		// role, and if the role fails and the login user has a different id, the login user. For a
		// required level 6, a role mask 2 fails (2 & 6 = 2) and a user mask 14 passes (14 & 6 =
		// 6).
		boolean bRet = false;
		
		if (this.sessionController.getCheckAccessUser() != null)
			return this.checkEffectiveAccess(this.sessionController.getCheckAccessUser(), accessLevel);
		
		DirectoryUserObjectClientBean role = this.sessionController.getRole();
		
		bRet = this.checkEffectiveAccess(role, accessLevel);
		
		if (!bRet)
		{
			DirectoryUserObjectClientBean user = this.sessionController.getLoginUser();
		
			if (user.getId().longValue() != role.getId().longValue())
			{
				// The cached mask is cleared so the user check goes to the remote even if a mask
				// is cached, and the role's mask is put back if the user check also fails.
				long tmpAccessLevel = this.globalAccessLevel;
				this.globalAccessLevel = -1;
				bRet = this.checkEffectiveAccess(user, accessLevel); 
				if (!bRet)
					this.globalAccessLevel = tmpAccessLevel;
			}
		}
		
		return bRet;
	}
	
	
	/**
	 * Prueft die Rechte des Verzeichnisobjektes; das Ergebnis wird je Verzeichnisobjekt zwischengespeichert
	 * @param directoryObject
	 * @param accessLevel
	 */
	public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel) throws java.lang.Exception
	{
		// The cache is per directory object: a different id, or no checked object yet, resets it
		// so the remote is asked again.
		if (this.lastCheckAccessLevelDirectoryObject == -1 || this.lastCheckAccessLevelDirectoryObject != directoryObject.getId().longValue())
			this.globalAccessLevel = -1;
		
		if (this.globalAccessLevel == -1)
		{
			GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
			// The mask from the first call is reused for later levels on the same directory
			// object; with a cached 5 (1 | 4), asking for 4 returns true and asking for 2 returns
			// false without a remote call.
			this.globalAccessLevel = remObj.checkEffectiveAccess(this.sessionController, this, directoryObject, accessLevel);
			this.lastCheckAccessLevelDirectoryObject = directoryObject.getId().longValue(); 
		}
		return (this.globalAccessLevel & accessLevel) == accessLevel; 
	}
	
	/**
	 * Gibt Zurück ob dieses Objekt das Hauptobjekt ist
	 */
	public boolean isMainObject() throws Exception
	{
		// The MAINOBJECT attribute is read as a long id and compared with this object's id, so an
		// object that is its own main object gives true.
		AttributeValue mo = this.getAttribute(MAINOBJECT_ATTRIBUTE);
		
		long moId = mo.getLong();
		
		return (this.getId().longValue() == moId);
	}
	
	/**
	 * Gibt zurück wie oft ein Objekt als MainObject in Gebrauch ist
	 */
	public int getMainObjectCount() throws Exception
	{
        // This remote call passes class name and id rather than the bean itself.
        GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
        
        return remObj.getMainObjectCount(this.sessionController, this.getClassName(), this.getId());
	}
	
	public void setFlags(int flags) throws Exception
	{
		this.setAttribute(FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(flags)));
	}
	
	public int getFlags() throws java.lang.Exception
	{
		return this.getAttribute(FLAGS_ATTRIBUTE).getInteger();
	}
	
	public void setSystemFlags(long flags) throws Exception
	{
		this.setAttribute(SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Long(flags)));
	}
	
	public void setSystemFlag(long flag, int mode) throws Exception
	{
		// Read-modify-write of the flags on this bean: starting from 33, ADD 4 gives 37 and then
		// REMOVE 32 gives 5.
		long systemflags = this.getSystemFlags();
		
		if (mode == GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD)
			systemflags |= flag;
		else if (mode == GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE)
			systemflags &= ~flag;
		
		this.setSystemFlags(systemflags);
	}
	
	public long getSystemFlags() throws Exception
	{
		return this.getAttribute(SYSTEMFLAGS_ATTRIBUTE).getLong();
	}
	
	public int getLockState() throws java.lang.Exception
	{
		return this.getAttribute(LOCKSTATE_ATTRIBUTE).getInteger();
	}
	
	public boolean isLockedForSession() throws java.lang.Exception
	{
		boolean isLocked = false;
		
		// True only when the lock state is LOCKEDFORSESSION (4) and the stored session id equals
		// the current session's id; a hard lock, or a lock held by another session, gives false.
		if (this.isLocked() && (this.getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION))
		{
			long lockedForSession = this.getAttribute(LOCKEDFORSESSION_ATTRIBUTE).getLong();
			this.getAttribute(LASTMODIFIER_ATTRIBUTE).getLong();
			
			if (this.sessionController.getSessionId().longValue() == lockedForSession)
				isLocked = true;
		}
		
		return isLocked;
	}
	
	public long getLockedForSession() throws java.lang.Exception
	{
		// -1 means the object is not in the per-session lock state; any other lock state also
		// returns -1.
		long lockedForSession = -1;
		
		if (this.getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION)
		{
			lockedForSession = this.getAttribute(LOCKEDFORSESSION_ATTRIBUTE).getLong();
		}
		
		return lockedForSession;
	}
	
	public void lock() throws java.lang.Exception
	{
		this.lock(GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
	}
	
	/**
	 * Changes the lock state through a normal update with a fresh definition that also carries the
	 * system option set here; unlock uses the same path with NOLOCK (0).
	 */
	public void lock(int lockState) throws java.lang.Exception
	{
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
		
		def.setSystemOption("", "");
		
		def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(lockState)));			
		this.update(def);
	}
	
	public void unlock() throws java.lang.Exception
	{
		this.lock(GlobalObjectClientBean.LOCKSTATE_NOLOCK);
	}
	
	public boolean isLocked() throws java.lang.Exception
	{
		return this.getLockState() > 0;
	}
	
	public void deleteToRecycling(GlobalObjectClientBeanDefinition def) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		// The definition is passed on unchanged and may be null here, unlike in undelete and
		// delete.
		remObj.deleteToRecycling(this.sessionController, this, def);
	}	
	
	public void undelete(GlobalObjectClientBeanDefinition def) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		
		// As in delete, a null definition is replaced with a fresh one.
		if (def == null)
			def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
		
		remObj.undelete(this.sessionController, this, def);
	}
	
	public DirectoryObjectClientBean getDeletor() throws Exception
	{
		return this.getAttribute(DELETOR_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
	}

	public void delete(SuperObjectClientBeanDefinition def) throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();

		if (def == null)
			def = this.getNewDefinition(this.sessionController);
		
		// The inherited entity remote reference is passed together with the bean.
		remObj.delete(this.sessionController, this, def, this.entityRemoteReference);
	}	
	
	public boolean mayBeDeleted() throws java.lang.Exception
	{
		// Default permission for this base type; subclasses can refuse by overriding it.
		return true;
	}	

	
	public long[] getAllAclIDs() throws java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();

		// The remote returns the ids of the ACLs of this object.
		return remObj.getAllAclIDs(this.sessionController, this);
	}
	
	public boolean isScopeAclSet(AccessControlListObjectClientBean acl, int isScope) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.isScopeAclSet(this.sessionController, this, acl, isScope);
	}
	
	public void setScopeAcl(AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception
	{
        // Does not call the remote directly: the ACL goes into the setScopeAcls system option and
        // the change runs through update. A single ACL is wrapped in a one-element array so the
        // server side always gets an array.
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
        def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
	}
	
	public void setScopeAcl(AccessControlListObjectClientBean acl[]) throws java.rmi.RemoteException, java.lang.Exception
	{
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
        def.setSystemOption("setScopeAcls", acl);
        this.update(def);
	}
	
	/**
	 * These overloads add the option to the caller's definition, which therefore must not be null
	 * and carries the option afterwards.
	 */
	public void setScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
        def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
	}
	
	public void setScopeAcl(AccessControlListObjectClientBean acl[], SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
        def.setSystemOption("setScopeAcls", acl);
        this.update(def);
	}
	
	public void setScopeAclInternal(AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception
	{
		// The Internal variants call the remote setScopeAcl directly, without going through
		// update.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.setScopeAcl(this.sessionController,this, acl);
	}
	
	public void setScopeAclInternal(AccessControlListObjectClientBean acl[]) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.setScopeAcl(this.sessionController,this, acl);
	}
	
	public void setScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.setScopeAcl(this.sessionController,this, acl, def);
	}
	
	public void setScopeAclInternal(AccessControlListObjectClientBean acl[], SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.setScopeAcl(this.sessionController,this, acl, def);
	}
	
	public AccessControlListObjectClientBean[] getScopeAcls() throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getScopeAcls(this.sessionController,this);
	}
	
	public long[] getScopeAclsById() throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		return remObj.getScopeAclsById(this.sessionController,this);
	}
	
	public void deleteScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
	    // Scope ACL removal follows the same pattern as setScopeAcl: the deleteScopeAcls option,
	    // with a one-element array for a single ACL.
	    def.setSystemOption("deleteScopeAcls",new AccessControlListObjectClientBean[] { acl });
	    this.update(def);
	}
	
	public void deleteScopeAcl(AccessControlListObjectClientBean acl[], SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		 def.setSystemOption("deleteScopeAcls",acl);
		 this.update(def);
	}
	
	public void deleteAllScopeAcls(SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
	    // deleteAllScopeAcls needs no ACL list; only the presence of the option is passed.
	    def.setSystemOption("deleteAllScopeAcls","");
	    this.update(def);
	}
	
	public void deleteScopeAcl(AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception
	{
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
        def.setSystemOption("deleteScopeAcls",new AccessControlListObjectClientBean[] { acl });
        this.update(def);
	}
	
	public void deleteScopeAcl(AccessControlListObjectClientBean acl[]) throws java.rmi.RemoteException, java.lang.Exception
	{
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
        def.setSystemOption("deleteScopeAcls",acl);
        this.update(def);
	}
	
	public void deleteAllScopeAcls() throws java.rmi.RemoteException, java.lang.Exception
	{
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
        def.setSystemOption("deleteAllScopeAcls","");
        this.update(def);
	}
	
	public void deleteScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteScopeAcl(this.sessionController,this, acl, def);
	}
	
	public void deleteScopeAclInternal(AccessControlListObjectClientBean acl[], SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteScopeAcl(this.sessionController,this, acl, def);
	}
	
	public void deleteAllScopeAclsInternal(SuperObjectClientBeanDefinition def) throws java.rmi.RemoteException, java.lang.Exception
	{
		// Direct remote variants that bypass update, matching the setScopeAclInternal family.
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteAllScopeAcls(this.sessionController,this, def);
	}
	
	public void deleteScopeAclInternal(AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteScopeAcl(this.sessionController,this, acl);
	}
	
	public void deleteScopeAclInternal(AccessControlListObjectClientBean acl[]) throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteScopeAcl(this.sessionController,this, acl);
	}
	
	public void deleteAllScopeAclsInternal() throws java.rmi.RemoteException, java.lang.Exception
	{
		GlobalObjectRemote remObj = (GlobalObjectRemote)this.getRemoteReference();
		remObj.deleteAllScopeAcls(this.sessionController,this);
	}
	
	/**
	 * 		
	 * @param def: Quelldefinition
	 * @param folder : Ziel
	 * @throws java.lang.Exception
	 */
	public GlobalObjectClientBeanDefinition getDefinitionFromFolder(GlobalObjectClientBeanDefinition def, FolderObjectClientBean folder) throws java.lang.Exception
	{
		// Asks the target folder for a create definition for this object's class. If it returns
		// one, all system options and every attribute of the source definition except the class id
		// (compared without case) are copied onto it, so the folder's class id is kept; otherwise
		// the source definition is returned unchanged.
		ClassObjectClientBean classObject = folder.getSessionController().getClassObject(this.getClassId());
		GlobalObjectClientBeanDefinition newDef = (GlobalObjectClientBeanDefinition)folder.getCreateDefinition(folder.getSessionController(), classObject, this, def);
		
		
		if (newDef != null)
		{
			Hashtable attributes = def.getAttributes();
			
			newDef.setAllSystemOption(def.getAllSystemOption());
			
			Enumeration enumer = attributes.elements();
			while (enumer.hasMoreElements())
			{
				// getAttributes holds groups of attributes: each value is itself a Hashtable from
				// attribute name to AttributeValue, so two loops are needed.
				Hashtable singleAttr = (Hashtable)enumer.nextElement();
				Enumeration enumer2 = singleAttr.keys();
				while (enumer2.hasMoreElements())
				{
					String attrName = (String)enumer2.nextElement();
					if (!attrName.equalsIgnoreCase(GlobalObjectClientBean.CLASSID_ATTRIBUTE))
					{
						AttributeValue av = (AttributeValue)singleAttr.get(attrName);
						newDef.setAttribute(attrName, av);
					}
				}
			}
		}
		else
		{
			newDef = def;
		}
		
		return newDef;
	}
	
	public String getAreaName() throws java.lang.Exception
	{
		// null in this base type.
		return null;
	}
	
    /**
     * Gibt an, ob das aktuelle Objekt in einen Folder verschoben oder kopiert
     * werden darf. Je Objekt individuell zu ueberschreiben.
     * 
     * @param objectToCopy
     * @throws java.lang.Exception
     */
    public boolean isObjectAllowedForCopy(GlobalObjectClientBean objectToCopy) throws java.lang.Exception
    {
    	// Always permits the move or copy in this base type; per the Javadoc, object classes
    	// override it individually.
    	return true;
    }	
    
	/*
	 * Ist nur true, wenn das Objekt lesbare Attachment- oder Allocation-Verlinkungen nach links hat
	 */
	public boolean isRelated() throws java.lang.Exception 
	{
		// Checks leftward attachment and allocation relations by class id and stops at the first
		// one whose left object can be loaded.
		String relNames[] = {
				AttachmentsRelationObjectClientBean.CLASS_NAME,
				AllocationRelationObjectClientBean.CLASS_NAME};
		
		return hasLeftWardRelationsByClassIdWithAccess(relNames);
	}
	
	/**
	 * Hat das Objekt mindestens eine Verlinkung nach links (Attachment, Allocatetto)? [true/false]
	 * Es wird geprueft, ob der User dieses Objekt lesen darf
	 * @param relNames
	 * @throws Exception
	 */
	public boolean hasLeftWardRelationsWithAccess(String[] relNames) throws Exception
	{
		// Stops at the first relation, across all names in order, whose getLeftObject returns a
		// non-null object; a failing load counts as no access. With names [A, B], if every left
		// object under A throws, B is checked next.
		boolean isRelated = false;
		
		int lenS = relNames.length;
		for (int j=0; j < lenS && !isRelated; j++){
		
			RelationObjectClientBean[] relations = getLeftwardRelations(relNames[j]);
			if (relations != null && relations.length > 0)
			{
				int len=relations.length;
				for (int i=0; i<len; i++)
				{
					GlobalObjectClientBean leftObject = null;
					
					try { leftObject = relations[i].getLeftObject(); } catch (Exception e) {}
					
					if (leftObject != null)
					{
						isRelated  = true;
						break;
					}
				}
			}
		}
		
			
		return isRelated;	
	}

	/**
	 * Hat das Objekt mindestens eine Verlinkung nach rechts? [true/false]
	 * Es wird geprueft, ob der User dieses Objekt lesen darf
	 * @param relNames
	 * @throws Exception
	 */
	public boolean hasRightWardRelationsByClassIdWithAccess(String[] relNames) throws Exception
	{
		// Right-hand counterpart that matches relations by class id; the outer loop ends as soon
		// as isRelated is set by the inner break.
		boolean isRelated = false;
		
		int lenS = relNames.length;
		for (int j=0; j<lenS && !isRelated; j++){
		
			RelationObjectClientBean[] relations = getRightwardRelationsByClassId(relNames[j]);
			if (relations != null && relations.length > 0)
			{
				int len=relations.length;
				for (int i=0; i<len; i++)
				{
					GlobalObjectClientBean rightObject = null;
					
					try { rightObject = relations[i].getRightObject(); } catch (Exception e) {}
					
					if (rightObject != null)
					{
						isRelated  = true;
						break;
					}
				}
			}
		}
		
			
		return isRelated;	
	}
	
	/**
	 * Hat das Objekt mindestens eine Verlinkung nach links (Attachment, Allocatetto)? [true/false]
	 * Es wird geprueft, ob der User dieses Objekt lesen darf
	 * @param relNames
	 * @throws Exception
	 */
	public boolean hasLeftWardRelationsByClassIdWithAccess(String[] relNames) throws Exception
	{
		// Same as hasLeftWardRelationsWithAccess, but relations are looked up by class id through
		// getLeftwardRelationsByClassId.
		boolean isRelated = false;
		
		int lenS = relNames.length;
		for (int j=0; j<lenS && !isRelated; j++){
		
			RelationObjectClientBean[] relations = getLeftwardRelationsByClassId(relNames[j]);
			if (relations != null && relations.length > 0)
			{
				int len=relations.length;
				for (int i=0; i<len; i++)
				{
					GlobalObjectClientBean leftObject = null;
					
					try { leftObject = relations[i].getLeftObject(); } catch (Exception e) {}
					
					if (leftObject != null)
					{
						isRelated  = true;
						break;
					}
				}
			}
		}
		
			
		return isRelated;	
	}

	/**
	 * Hat das Objekt mindestens eine Verlinkung nach rechts? [true/false]
	 * Es wird geprueft, ob der User dieses Objekt lesen darf
	 * @param relNames
	 * @throws Exception
	 */
	public boolean hasRightWardRelationsWithAccess(String[] relNames) throws Exception
	{
		// Same as hasRightWardRelationsByClassIdWithAccess, but relations are looked up by
		// relation name.
		boolean isRelated = false;
		
		int lenS = relNames.length;
		for (int j=0; j<lenS && !isRelated; j++){
		
			RelationObjectClientBean[] relations = getRightwardRelations(relNames[j]);
			if (relations != null && relations.length > 0)
			{
				int len=relations.length;
				for (int i=0; i<len; i++)
				{
					GlobalObjectClientBean rightObject = null;
					
					try { rightObject = relations[i].getRightObject(); } catch (Exception e) {}
					
					if (rightObject != null)
					{
						isRelated  = true;
						break;
					}
				}
			}
		}
		
			
		return isRelated;	
	}

	/*
	 * Ist nur true, wenn das Objekt in mehreren Foldern reingelinkt ist
	 */
	public boolean isLinked() throws java.lang.Exception
	{
		// Returns false at once with fewer than two leftward folder relations. Otherwise the
		// counter counts relations whose getLeftObject call does not throw, and the result is true
		// at the second such relation; with 3 relations where the first throws, it becomes true at
		// the third.
		boolean isLinked = false;
		
		RelationObjectClientBean[] relations = getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
		
		int counter = 0;
		if (relations != null && relations.length > 0)
		{
			int len=relations.length;
			if (len > 1)
			{
				for (int i=0; i<len; i++)
				{
					GlobalObjectClientBean leftObject = null;
					
					try { 
						leftObject = relations[i].getLeftObject(); 
						counter++;
					} 
					catch (Exception e) {}
					
					if (counter > 1)
					{
						isLinked  = true;
						break;
					}
				}
			}
		}
		
			
		return isLinked;	
	}
	
	/**
	 * Wird in der Relations executeBeforeItemAdded-Methode aufgerufen
	 * 
	 * Hier koennen Attribute oder weitere relDefs modifiziert werden, um bei bestimmten
	 * Relations, Informationen in die Objekte zu uebertragen. Zum Beispiel, um das Datum
	 * einer AttachmentsRelation in das Link-Datum des FBC zu uebernehmen.
	 *  
	 * @param lo Folder (allgemein: leftObject)
	 * @param ro Objekt (allgemein: rightObject)
	 * @param relDef 
	 * @throws java.lang.Exception
	 */
	public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws java.lang.Exception
	{
		// Werte werden nur gesetzt, wenn relDef noch keinen Wert enthaelt
		
		if (this.getId().longValue() == ro.getId().longValue())
		{
			// The fields are filled only when this bean is the right object of the new relation:
			// FILTERFLAG from its folder flag and FILTERDATE from its create date.
			if (relDef.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null)
				relDef.setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE, AttributeValue.newAttributeValueObject(ro.getIsFolder()));
			
			if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null)
				relDef.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(ro.getCreateDate()));
		}
	}
	
	/**
	 * Hier koennen Attribute geaendert werden, um bei bestimmten
	 * Relations, Informationen zu veraendern. Zum Beispiel, um den Namen der
	 * Verlinkung vererben
	 * 
	 * @param lo Folder (allgemein: leftObject)
	 * @param ro Objekt (allgemein: rightObject)
	 * @throws java.lang.Exception
	 */
	public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws java.lang.Exception
	{
	}
		
	/**
	 * The remove and delete hooks do nothing in this base type.
	 */
	public void executeBeforeItemRemoved(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws java.lang.Exception
	{
		// Methode des leftObjects wird vor Remove ausgefuehrt, d.h. leftObject darf geaendert werden
	}
	
	public void executeBeforeDeleteRelation(SessionController sessionController, GlobalObjectClientBean lo, 
											GlobalObjectClientBean ro, SuperObjectClientBeanDefinition defOriginal) throws java.lang.Exception
	{
		// Methode des leftObjects wird vor Remove ausgefuehrt, d.h. leftObject darf geaendert werden
	}

	public void executeAfterDeleteRelation(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws java.lang.Exception
	{
		// Methode des leftObjects wird nach dem Entfernen der Relation ausgefuehrt, d.h. leftObject darf nicht mehr geaendert werden
	}

	/**
	 * No extra read check in this base type.
	 */
	public void checkAdditionReadAccess() throws java.lang.Exception
	{
	}

	/**
	 * These switches all return false here; subclasses that need pseudo-folder or event assistance
	 * behavior return true.
	 */
	public boolean isPseudoFolder()
	{
		return false;
	}

	public boolean eventAssistanceAlways()
	{
		return false;
	}

	public boolean noEventAssistance()
	{
		return false;
	}

	public boolean noEventAssistanceDisplayableObject()
	{
		return false;
	}
    
	public boolean useLastModifierForEventAssistance()
	{
		return false;
	}
    
	/**
	 * Returns true when userId differs from the object's last modifier; with a last modifier of
	 * 42, userId 42 gives false and 17 gives true. The id is read once and cached in
	 * lastModifierId, and the cast assumes the attribute value is a Long.
	 */
	public boolean makeEventAssistance(Long userId) throws Exception
	{
	    // Wenn die aktuelle Source id nicht die des Objektes ist, wuerde ein 
	    // Event an einen anderen User generiert werden.
	    
	    if (this.lastModifierId == -1)
	        this.lastModifierId = ((Long)this.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getAttributeValue()).longValue();

	    if (userId.longValue() != this.lastModifierId)
	        return true;

	    return false;
	}
	
	public boolean makeEventAssistanceSlow(Long userId, Hashtable userEventHash, Long objectId) throws Exception
	{
	    // The detailed check always approves in this base type.
	    return true;
	}
	
    public GlobalObjectClientBean getEventAssistanceObject() throws Exception
    {
        // Events are attached to this object itself by default.
        return this;
    }

    public boolean handleAsMainObject() throws Exception
    {
        return false;
    }
		
	public boolean isHistoryObject() throws Exception
	{
		boolean isHistory = false;
		
		long systemflags = this.getSystemFlags();
			
		// Tests bit 128 (HISTORYOBJECT) of the system flags.
		if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0)
			isHistory = true;
		
		return isHistory;
	}
	
	public void setHistoryObjectRestoreFlag() throws java.lang.Exception
	{
		long systemFlags = this.getSystemFlags();
		
		// The bit is added by arithmetic, so the guard that it is not already set is needed:
		// without it, a second call would carry into the next bit. Here 128 becomes 384.
		if (this.isHistoryObject() && ((systemFlags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE) <= 0))
		{
			systemFlags += GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE;
			this.setSystemFlags(systemFlags);
		}
	}
	
	public void unsetHistoryObjectRestoreFlag() throws java.lang.Exception
	{
		long systemFlags = this.getSystemFlags();
		
		// Subtraction is guarded by the set-bit check; 384 becomes 128, whereas subtracting with
		// the bit clear would give 128 - 256 = -128.
		if (this.isHistoryObject() && ((systemFlags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE) > 0))
		{
			systemFlags -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE;
			this.setSystemFlags(systemFlags);
		}
	}

	public void removeExtendedAttributes() throws Exception
	{
		// Deletes the XML holder object itself; later reads of extended attributes find no holder
		// and get null XML.
		AttributeXMLObjectClientBean axmlocb = this.getAttributeXmlObject();
		
		if (axmlocb != null)
		{
			axmlocb.delete();
		}
	}
	
	public void restoreHistoryObject(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition def) throws Exception
	{
		// Prints both ids to standard error as a trace of each restore.
		System.err.println("HistoryObjectID (GlobalObject): " + clientBean.getId());
		System.err.println("OriginalObjectg (GlobalObject): " + this.getId());
		
		// The restore flag marks clientBean, the history object, while it is being restored, and
		// is cleared again after the update of this object.
		clientBean.setHistoryObjectRestoreFlag();
		
		if (def == null)
			def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
		
		def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, clientBean.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE));
		def.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, clientBean.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE));
		
		String extendedAttributesXml = clientBean.getExtendedAttributesXml();
		
		// When the history object has extended attributes, they are copied into the definition;
		// otherwise this object's own holder is deleted so no attributes are left from the current
		// state.
		if (extendedAttributesXml != null)
			def.setExtendedAttributesXML(clientBean.getExtendedAttributesXml());
		else
			this.removeExtendedAttributes();
		
		this.update(def);
		
		clientBean.unsetHistoryObjectRestoreFlag();
		
	}
	
	public boolean hasParents() throws Exception
	{
		boolean hasParent = false;
		try
		{
			// Any leftward folder relation counts; unlike the access-checked methods, the folder
			// objects are not loaded. An exception is printed and gives false.
			RelationObjectClientBean[] ro = this.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
			if (ro != null && ro.length > 0)
				hasParent = true;
		}
		catch (Exception e)
		{
			e.printStackTrace(java.lang.System.err);
		}
		
		return hasParent;
	}
	
	public boolean findWithoutPath()
	{
	    // false in this base type.
	    return false;
	}
	
	public boolean mayObjectBeMoved(FolderObjectClientBean destFolder) throws Exception
	{
	    // Permits every destination folder in this base type.
	    return true;
	}

	public void deleteDeferred() throws Exception
	{
		// By default the object is also taken out of all its parent folders.
		this.deleteDeferred(true);
	}
	
	public void deleteDeferred(boolean removeFromFolder) throws Exception
	{
		// Marks the object as expired immediately with the NOEVENT option set, optionally removes
		// it from each parent folder, and schedules the actual delete 10 seconds (10000 ms) later
		// on a Timer thread.
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)this.getNewDefinition(this.sessionController);
		
		def.setSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT, "true");
		
		def.setExpirationDate(new Date());
		this.update(def);
		
		if (removeFromFolder)
		{
			FolderObjectClientBean[] folders = this.getParents();
			if (folders != null)
			{
				int len = folders.length;
				for (int i=0; i<len; i++)
					folders[i].removeItem(this);
			}
		}
		
	    // eigentliches Loeschen erfolgt verzoegert nach 10 Sekunden
	    DeleteTimerTask dtt = new DeleteTimerTask(this);
	    // A new Timer is created per call and runs the task once on its own background thread,
	    // outside the caller's transaction.
	    Timer timer = new Timer();
	    timer.schedule(dtt, 10000);
	}
	
	public DocumentTextObjectClientBean getDocumentText() throws Exception
	{
		DocumentTextObjectClientBean ret = null;
		
		// Only the first related document text is returned; null when there is none.
		GlobalObjectClientBean[] docText = this.getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
		if (docText != null && docText.length > 0)
			ret = (DocumentTextObjectClientBean)docText[0];
		
		return ret;
	}
	
	public void deleteDocumentText() throws Exception
	{
		// Deletes every related document text, not only the first one.
		GlobalObjectClientBean[] docText = this.getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
		if (docText != null)
		{
			int len = docText.length;
			for (int i=0; i<len; i++)
				docText[i].delete();
		}
	}
	
	public DocumentTextObjectClientBean addDocumentText(String text) throws Exception
	{
        // Creates the text object through the session facade in its own transaction, with this
        // bean as the parent object and the text as content, and returns the created bean.
        DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(this.sessionController);

		tdObjectSessionFacade.setWithTransaction(true);
		tdObjectSessionFacade.setNameWithId(true);
		tdObjectSessionFacade.setParentObject(this);
		tdObjectSessionFacade.setSystemOption("","");
		
		tdObjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, 
				DocumentTextObjectClientBean.CLASS_NAME + "");
		
		StringUtils stringUtils = new StringUtils();
		
		tdObjectSessionFacade.setContentStream(stringUtils.stringToStream(text));
		
        return (DocumentTextObjectClientBean)tdObjectSessionFacade.create();
    }
	
	public DocumentTextObjectClientBean updateDocumentText(DocumentTextObjectClientBean dto, String text) throws Exception
	{
        // Replaces the content of the given text object through the facade in its own transaction,
        // with this bean as the parent object.
        DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(this.sessionController);

		tdObjectSessionFacade.setGlobalObject(dto);
		tdObjectSessionFacade.setWithTransaction(true);
		tdObjectSessionFacade.setParentObject(this);
		
		tdObjectSessionFacade.setSystemOption("","");

		StringUtils stringUtils = new StringUtils();
		
		tdObjectSessionFacade.setContentStream(stringUtils.stringToStream(text));
		
        return (DocumentTextObjectClientBean)tdObjectSessionFacade.update();
    }
	
	public boolean supportsHighlighting()
	{
		return false;
	}
	
	public boolean supportsPreview()
	{
		return false;
	}
	
	
	
	/**
	 * Gibt einen String um das Objekt zum Highlighting zu nutzen
	 * @throws java.lang.Exception
	 */
	public String getHighlightingText() throws Exception
	{
		// Joins the values of all attributes defined for this object's class, skipping null
		// values. Dates, doubles and integers are converted to text with fixed patterns;
		// everything else goes through string concatenation. Values are separated by spaces in
		// Hashtable order, and the final trailing space is trimmed.
		ClassObjectClientBean cocb = this.sessionController.getClassObject(this.getClassName());
		String s="";
		Hashtable myAttributes=this.sessionController.getAllAttributesFromClassId(cocb.getId());
		Enumeration enumeration=myAttributes.keys();
		while(enumeration.hasMoreElements())
		{
			Object key=enumeration.nextElement();
			AttributeValue av=this.getAttribute(key.toString());
			if(av!=null)
			{
				Object attrValue=av.getAttributeValue();
				if(attrValue!=null)
				{
					if(av instanceof AttributeValueDate)
					{
						SimpleDateFormat sdf=new SimpleDateFormat("");
						attrValue=sdf.format((Date)attrValue);
					}
					else if(av instanceof AttributeValueDouble)
					{
						attrValue= AttributeValue.setDoubleValue("", '.', ((AttributeValueDouble)av).getDouble());
					}
					else if(av instanceof AttributeValueInteger)
					{
						attrValue= AttributeValue.setIntegerValue("0000000000", ((AttributeValueInteger)av).getInteger());
					}
					
					s+=attrValue+" ";
				}
			}
		}
		return(s.trim());
	}
	
	public int getFilteredFlags() throws java.lang.Exception
	{
		int flags = this.getFlags();
				
		// For example, flags 47 (32 + 8 + 4 + 2 + 1) become 47 & 39 = 39, dropping bit 8.
		flags = flags & (GlobalObjectClientBean.FLAG_ARCHIVE | GlobalObjectClientBean.FLAG_HIDDEN | GlobalObjectClientBean.FLAG_READONLY | GlobalObjectClientBean.FLAG_SYSTEM);
		
		return flags;
	}
	
	/**
	 * With isAttachedTo set to true, it collects leftward attachment relations and then leftward
	 * allocation relations, keeping only the first relation per relation id; with false, it
	 * collects rightward attachment relations. A relation whose object cannot be loaded is
	 * skipped, and an empty result is returned as null.
	 */
	public AttachmentRelationBean[] getAttachmentsRelations(boolean isAttachedTo) throws Exception
	{
		AttachmentRelationBean[] attachmentRelations = null;
		List<AttachmentRelationBean> attachmentList = new ArrayList<AttachmentRelationBean>();
		
		if (isAttachedTo)
		{
			RelationObjectClientBean[] allAttachedToRelations = this.getLeftwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
			RelationObjectClientBean[] allFilesRelations = this.getLeftwardRelations(AllocationRelationObjectClientBean.CLASS_NAME);
			Hashtable attachedToHash = new Hashtable();
			int len1 = 0;
			int len2 = 0;
			
			if (allAttachedToRelations != null)
				len1 = allAttachedToRelations.length;
			
			if (allFilesRelations != null)
				len2 = allFilesRelations.length;
			
			
			if (len1 > 0)
			{
				for (int i=0; i<len1; i++)
				{
					try
					{
						attachmentList.add(new AttachmentRelationBean(allAttachedToRelations[i].getLeftObject(), allAttachedToRelations[i]));
						// Attachment relation ids are recorded here so that the allocation loop
						// below skips relations already added.
						attachedToHash.put(allAttachedToRelations[i].getId(), allAttachedToRelations[i]);
					}
					catch (Exception e){}
				}
			}		
			
			//---->mit in die AttachmentsList schreiben
			if (len2 > 0)
			{
				for (int i=0; i<len2; i++)
				{
					try
					{
						// Checked by relation id, so an allocation relation is added only if no
						// relation with the same id was added before.
						if (!attachedToHash.containsKey(allFilesRelations[i].getId()))
						{
							attachmentList.add(new AttachmentRelationBean(allFilesRelations[i].getLeftObject(), allFilesRelations[i]));
							attachedToHash.put(allFilesRelations[i].getId(), allFilesRelations[i]);
							attachedToHash.put(allFilesRelations[i].getId(), allFilesRelations[i]);
						}
					}
					catch (Exception e){}
				}
			}		
		}
		else
		{
			RelationObjectClientBean[] allAttachmentsRelations = this.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
			int len = 0;
			
			if (allAttachmentsRelations != null)
				len = allAttachmentsRelations.length;
			
			if (len > 0)
			{
				for (int i=0; i<len; i++)
				{
					try
					{
						attachmentList.add(new AttachmentRelationBean(allAttachmentsRelations[i].getRightObject(), allAttachmentsRelations[i]));
					}
					catch (Exception e) {}
				}
			}
		}
		
		if (attachmentList.size() > 0)
			attachmentRelations = (AttachmentRelationBean[])attachmentList.toArray(new AttachmentRelationBean[0]);
			
		return attachmentRelations;
	}
	
	public GlobalObjectClientBean getObjectForHighlighting() throws Exception
	{
		// Highlighting uses this object itself by default.
		return this;
	}
	
	static Class loadClass(String className)
	{
		try
		{
		     // Converts ClassNotFoundException into NoClassDefFoundError, which is an Error and is
		     // therefore not caught by the catch (Exception) blocks in getNotes and
		     // getAttributeXmlObject.
		     return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
    /**
     * One-shot task scheduled by deleteDeferred that deletes the bean it holds.
     */
    private static class DeleteTimerTask extends TimerTask 
    {
    	GlobalObjectClientBean gocb;

    	/**
    	 * Private constructor; only the enclosing class creates instances.
    	 */
    	private DeleteTimerTask(GlobalObjectClientBean gocb)
    	{
    		this.gocb = null;
    		this.gocb = gocb;
    	}
    	
        public void run() 
        {
        	// Deletes inside its own RoiTransactionHandler. Exceptions are printed to standard
        	// error, and when end was not reached, the finally block aborts the transaction.
        	RoiTransactionHandler rth = null;
        	
        	try
        	{
        		rth = new RoiTransactionHandler();
        		rth.begin();
        		
        		gocb.delete();
        		
        		rth.end();
        		// Clearing rth after end tells the finally block that there is nothing to abort.
        		rth = null;
        		
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace(java.lang.System.err);
        	}
        	finally
        	{
        		if (rth != null)
        		{
        			try 
        			{
    					rth.abort();
    					rth = null;
    				} 
        			catch (Exception e) {}
        		}	        			
        	}
        }
    }
	
	/**
	 * Lazily filled Class caches used by getNotes and getAttributeXmlObject; they are not
	 * synchronized, so concurrent first calls may each load the class, which yields the same
	 * Class.
	 */
	static Class noteObjectClientBeanClass;
	static Class attributeXMLObjectClientBeanClass;
}
