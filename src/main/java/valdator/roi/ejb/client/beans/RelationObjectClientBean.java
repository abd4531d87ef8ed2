/*
 * Models a relation that joins a left and a right object. It stores sort sequence, name and filter
 * values as attributes. The delete, undelete and ACL methods look up the right object and act on
 * it. A failed lookup in those methods is treated as having no right object. Copying is delegated
 * to the remote RelationObjectRemote reference. The two sub-object ACL methods do nothing here and
 * are overridden by subclasses such as NoteRelationObjectClientBean.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.RelationObjectRemote;

import java.io.Serializable;
import java.util.Date;

public class RelationObjectClientBean extends InternalObjectClientBean implements Serializable
{
	public static String CLASS_NAME="RELATIONOBJECT";
	/**
	 * RelationObjectClientBeanDefinition reads these keys too, so the bean and its definition
	 * write the same attribute names.
	 */
	public static String LEFTOBJECT_ATTRIBUTE="LEFTOBJECT";
	public static String RIGHTOBJECT_ATTRIBUTE="RIGHTOBJECT";
	public static String SORTSEQUENCE_ATTRIBUTE="SORTSEQUENCE";
	public static String NAME_ATTRIBUTE="NAME";
	public static String FILTERFLAG_ATTRIBUTE="FILTERFLAG";
	public static String FILTERDATE_ATTRIBUTE="FILTERDATE";
	
	public RelationObjectClientBean()
	{
		
	}
	
	public void setLeftObject(GlobalObjectClientBean go) throws Exception
	{
		setAttribute(LEFTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(go));
	}
	public void setRightObject(GlobalObjectClientBean go) throws Exception
	{
		setAttribute(RIGHTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(go));
	}
	public void setSortSequence(Long value) throws Exception
	{
		setAttribute(SORTSEQUENCE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	public void setName(String value) throws Exception
	{
		setAttribute(NAME_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}

	public void setFilterFlag(boolean value) throws Exception
	{
		setAttribute(FILTERFLAG_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	public void setFilterDate(Date value) throws Exception
	{
		setAttribute(FILTERDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}

	
	/**
	 * The stored attribute holds a reference, which sessionController turns back into a client
	 * bean.
	 */
	public GlobalObjectClientBean getLeftObject() throws Exception
	{
        return getAttribute(LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }
	public GlobalObjectClientBean getRightObject() throws Exception
	{
        return getAttribute(RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
	public Long getSortSequence() throws Exception
	{
		// getLong returns a primitive that is wrapped here, so the result is never null from this
		// method.
		return new Long(getAttribute(SORTSEQUENCE_ATTRIBUTE).getLong());
	}
	public String getName() throws Exception
	{
		return getAttribute(NAME_ATTRIBUTE).getString();
	}
	public boolean getFilterFlag() throws Exception
	{
		return getAttribute(FILTERFLAG_ATTRIBUTE).getBoolean();
	}
	public Date getFilterDate() throws Exception
	{
		return getAttribute(FILTERDATE_ATTRIBUTE).getDate();
	}
	
	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new RelationObjectClientBeanDefinition(sessionController);
	}
	/**
	 * Moves the right object to recycling only if its DELETOR attribute reads 0 and
	 * checkFolderRelation returns false. relationOffset is passed unchanged to that check.
	 */
	public void deleteToRecycle(GlobalObjectClientBeanDefinition def,int relationOffset) throws Exception
	{
		GlobalObjectClientBean gocb=null;
		try
		{
			gocb=getRightObject();
			System.err.println("RO untersuche "+gocb.getName());
		}
		catch(Exception e)
		{
			// no right object => nothing to move to the recycle bin
		}
		
		// If getName throws after getRightObject has succeeded, gocb keeps its value, so the
		// object is still processed here.
		if(gocb!=null && gocb.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong()==0)
		{
			CheckUtils cu=new CheckUtils();
			if(!cu.checkFolderRelation(sessionController,def,gocb,relationOffset))
			{
				gocb.deleteToRecycling(def);
			}
			
		}		
	}
	/**
	 * Uses a relation offset of 0 for the folder-relation check.
	 */
	public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception
	{
		deleteToRecycle(def,0);
	}
	/**
	 * Unlike deleteToRecycle, this calls undelete on the right object without checking DELETOR or
	 * folder relations.
	 */
	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception
	{
		GlobalObjectClientBean gocb=null;
		try
		{
			gocb=getRightObject();
			System.err.println("undelete RO untersuche "+gocb.getName());
		}
		catch(Exception e)
		{
			// falls kein rightObjekt => kann man nicht undelete
		}
		if(gocb!=null )
		{
			gocb.undelete(def);
		}		
	}
	
	public void leaveAcl(AccessControlListObjectClientBean acl,SuperObjectClientBeanDefinition def) throws Exception
	{
		GlobalObjectClientBean gocb=null;
		try
		{
			gocb=getRightObject();
		}
		catch(Exception e)
		{
			// no right object => nothing to pass the ACL on to
		}
		if(gocb!=null )
		{
			gocb.leaveAcl(acl,def);
		}		
	}
	
	/**
	 * Any failure to look up the right object is ignored, and then nothing is deleted.
	 */
	public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
	{
		GlobalObjectClientBean gocb=null;
		try
		{
			gocb=getRightObject();
		}
		catch(Exception e)
		{
		}
		if(gocb!=null )
		{
			gocb.delete(def);
		}		
	}
	/**
	 * The remote reference must be a RelationObjectRemote, otherwise the cast throws
	 * ClassCastException. The server side receives this relation and the new left object.
	 */
	public  void copyRightObject(SuperObjectClientBeanDefinition def,SuperObjectClientBean newLeftObject) throws Exception
	{
		RelationObjectRemote remObj=(RelationObjectRemote)getRemoteReference();
		remObj.copyRightObject(sessionController,def,this,newLeftObject);
	}
	/**
	 * Both sub-object ACL methods do nothing at this level.
	 */
	public  void leaveAclToSubObjects(AccessControlListObjectClientBean acl,GlobalObjectClientBeanDefinition def) throws Exception
	{
	}
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
	{
	}
}
