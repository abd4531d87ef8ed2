package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This is the remote interface for GlobalObject enterprise bean.
 */
public interface GlobalObjectRemote extends SuperObjectRemote {
	/**
	 * Return all parents (from an object) where they have the same type
	 * or an recursive parent with that type is set.
	 * getLeftwardRelationObjects is not used, because this information 
	 * are not part of the object (and in valdator Core you can also have 
	 * a relation from a document to an folder).
	 */
	public FolderObjectClientBean[] getParents(SessionController sc,GlobalObjectClientBean objectBean) throws RemoteException,Exception;

	/**
	 * Return any parent (from an object) where they have the same type and has not set
	 * the delete flag. Return null, if all parent folder (or the only one) has set 
	 * the delete flag.
	 * (getLeftwardRelationObjects is not used, because this information 
	 * are not part of the object (and in valdator Core you can also have 
	 * a relation from a document to an folder).
	 */
	public FolderObjectClientBean getParent(SessionController sc,GlobalObjectClientBean objectBean,String classId) throws RemoteException,Exception;
	
	/**
	 * Returns a single path, while getAllFolderPath returns every path; an object can have several
	 * parents, so use the array form when all locations matter.
	 */
	public String getAnyFolderPath(SessionController sc,GlobalObjectClientBean objectBean,Long rootFolderId) throws RemoteException,Exception;
	
	public String[] getAllFolderPath(SessionController sc,GlobalObjectClientBean objectBean,Long rootFolderId) throws RemoteException,Exception; 
	
  /**
   * returns all Leftward Relations with the given relationClassClientBean
   */
  public RelationObjectClientBean[] getLeftwardRelations( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;

	/**
   * returns all LeftwardRelations, if the given relationClassClientBean is extended from 
   * the RelationClassClientBean in the Relation than that relation is returned too
   * @param sessionController
   * @param globalObject
   * @param classname
   * @throws java.rmi.RemoteException
   * @throws java.lang.Exception
   */
  public RelationObjectClientBean[] getLeftwardRelationsByClassId( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;
	
  /**
   * returns all linked objects with the given relationClassClientBean-name
   * return only children that are in the same domain
   * return only children that have copy=1
   */
	public GlobalObjectClientBean[] getLeftwardRelationObjects( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * returns all linked objects with the given relationClassClientBean-name
	 * return only children that are in the same domain
	 * return only children that have copy=1
	 */
	public GlobalObjectClientBean[] getRightwardRelationObjects( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * removes all given RelationObjectClientBeans from this object
	 */
	public void removeRelationship(SessionController sessionController, GlobalObjectClientBean objectBean, RelationObjectClientBean[] relationBean) throws java.rmi.RemoteException, java.lang.Exception;	

	/**
	 * removes given RelationObjectClientBean from this object
	 */
	public void removeRelationship(SessionController sessionController, GlobalObjectClientBean objectBean, RelationObjectClientBean relationBean) throws java.rmi.RemoteException, java.lang.Exception;	
	
  /**
   * returns all Rightward Relations
   */
  public RelationObjectClientBean[] getRightwardRelations( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;

  /**
   * returns all RightwardRelations, if the given relationClassClientBean is extended from 
   * the RelationClassClientBean in the Relation than that relation is returned too
   * @param sessionController
   * @param globalObject
   * @param classname
   * @throws java.rmi.RemoteException
   * @throws java.lang.Exception
   */
  public RelationObjectClientBean[] getRightwardRelationsByClassId( SessionController sessionController, GlobalObjectClientBean globalObject, String classname ) throws java.rmi.RemoteException, java.lang.Exception;

  /**
   * Several positional String and Object parameters follow each other here, so a swapped argument
   * still compiles; check the order against the overload used.
   */
  public RelationObjectClientBean[] getRelations( SessionController sessionController, String path, String classname, Object s, String p, Object verschlagwortet) throws java.rmi.RemoteException, java.lang.Exception; 

  /**
   * Differs from the overload above only by path2, which comes between p and verschlagwortet.
   */
  public RelationObjectClientBean[] getRelations( SessionController sessionController, String path1, String classname, Object s, String p, String path2, Object verschlagwortet) throws java.rmi.RemoteException, java.lang.Exception; 

	/**
	 * creates a new RelationObjectClientBean, between left and right (side) 
	 * this object is the bean given in left or right (side)
	 */
	public RelationObjectClientBean addRelationship(SessionController sessionController,
																									GlobalObjectClientBean globalObject1,
	                                                GlobalObjectClientBean globalObject2,
	                                                RelationObjectClientBeanDefinition relationClassClientBeanDefinition) throws java.rmi.RemoteException, java.lang.Exception;
	                                                                                        
	/**
	 * Like the other mutators, this takes the object as a client bean together with its
	 * definition, not as a remote reference.
	 */
	public void leaveAcl( SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition, AccessControlListObjectClientBean accessControlListObjectClientBean)	throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * deleteToRecycling and undelete work on the same arguments, while delete additionally needs
	 * the entity remote.
	 */
	public void deleteToRecycling( SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws java.rmi.RemoteException, java.lang.Exception;
	
	public void undelete( SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws java.rmi.RemoteException, java.lang.Exception;
	
	/**
	 * Unlike deleteToRecycling, this takes the entity remote of the object as well as its client
	 * bean and definition.
	 */
	public void delete(SessionController sessionController, SuperObjectClientBean superObjectClientBean,	SuperObjectClientBeanDefinition superObjectClientBeanDefinition, SuperObjectEntityRemote superObjectRemote) throws java.rmi.RemoteException, java.lang.Exception;	
	
	/**
	 * Returns an untyped Hashtable, so callers must cast its keys and values themselves.
	 */
	public Hashtable getAllFolderPathObjects(SessionController sc,GlobalObjectClientBean objectBean,Long rootFolderId,Long accessAllValue) throws RemoteException,Exception;

	/**
	 * needed and the result are both long values; baseDirectory is passed alongside the object
	 * being checked.
	 */
	public long checkEffectiveAccess(SessionController sessionController,GlobalObjectClientBean objectBean,DirectoryObjectClientBean baseDirectory, long needed) throws RemoteException,Exception;
	
	public int getMainObjectCount(SessionController sessionController,String classID, Long domain_id) throws RemoteException,Exception;

	/**
	 * Returns raw ids, not client beans; use getScopeAcls when the beans are needed.
	 */
	public long[] getAllAclIDs(SessionController sessionController,GlobalObjectClientBean globalObject) throws RemoteException,Exception;
		
	public boolean isScopeAclSet(SessionController sessionController,GlobalObjectClientBean globalObject,AccessControlListObjectClientBean acl, int scopeId)throws RemoteException, Exception;

	/**
	 * setScopeAcl and deleteScopeAcl each come in single and array forms, with and without a
	 * definition; when adding a variant to one method, add the matching variant to the other.
	 */
	public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean) throws RemoteException, Exception;

	public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception;

	public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject,	AccessControlListObjectClientBean aclBean) throws RemoteException, Exception;

	public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject,	AccessControlListObjectClientBean aclBean, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception;

	/**
	 * Array form of setScopeAcl; it takes the same object and session as the single-ACL form.
	 */
	public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject,	AccessControlListObjectClientBean[] aclBeans) throws RemoteException, Exception;

	public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject,	AccessControlListObjectClientBean[] aclBeans) throws RemoteException, Exception;

	public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception;

	public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception;

	/**
	 * Removes every scope ACL at once; the overload below also takes the object's definition.
	 */
	public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception;
	
	public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception;

  /**
   * Returns the same scope ACLs as getScopeAclsById, but as beans instead of ids.
   */
  public AccessControlListObjectClientBean[] getScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception;

  public long[] getScopeAclsById(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception;

}
