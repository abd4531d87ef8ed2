package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AllocationRelationObjectRemote;

import java.io.Serializable;

public class AllocationRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "ALLOCATIONRELATIONOBJECT";

	public valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new AllocationRelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * handy method for user that deletes the right object, only if this left
	 * object is the last
	 */
	public void deleteRightObject(SuperObjectClientBeanDefinition delDef) throws Exception
	{
		// If the right object cannot be loaded, the exception is swallowed and nothing is deleted.
		GlobalObjectClientBean gocb = null;
		try
		{
			gocb = getRightObject();
		}
		catch (Exception ex)
		{
		}
		if (gocb != null)
		{
			CheckUtils cu = new CheckUtils();
			// When CheckUtils says this is the main object, only this relation is deleted and the
			// right object is kept.
			if (cu.isThisTheMainObject(sessionController, (GlobalObjectClientBeanDefinition) delDef, gocb) == true)
			{
				delete(delDef);
			}
			else
			{
				RelationObjectClientBean[] relArr = gocb.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
				if (relArr == null || relArr.length == 0)
				{
					// The right object is in no folder, so it is deleted itself.
					gocb.delete(delDef);
				}
				else
				{
					// the right object is still in a folder: only this relation is deleted and the right object becomes its own main object
					{
						delete(delDef);
						// The relation is deleted first, and only then does the right object
						// become its own main object.
						gocb.setMainObject(gocb);
					}
				}
			}
		}
	}

	/**
	 * copy the right object of this relation and relink it to the newLeftObject
	 */
	public void copyRightObject(SuperObjectClientBeanDefinition copyDef, SuperObjectClientBean newLeftObject) throws Exception
	{
		// Copying runs remotely with this relation, the copy definition and the new left object.
		AllocationRelationObjectRemote remObj = (AllocationRelationObjectRemote) getRemoteReference();
		remObj.copyRightObject(sessionController, copyDef, this, newLeftObject);
	}
}
