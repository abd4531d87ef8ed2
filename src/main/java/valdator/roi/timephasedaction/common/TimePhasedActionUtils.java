/*
 * Finds and runs time-phased actions configured in the MetaDb under the control path. Each action
 * node there holds a Class name, a TextKey and Parameters. loadInterface creates the configured
 * class by reflection, and hasAccess and getActions use it to list the actions an object allows.
 * findAndRunAction searches for global objects whose action date is set (not the epoch) and
 * already past, skips the ones it must not touch, and hands each of the rest to runAction.
 * runAction clears the object's action date and calls invokeFast in one transaction, then invoke
 * in a second, then invokePost after both have ended.
 */
package valdator.roi.timephasedaction.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;
import valdator.roi.search.SearchClass;

import java.util.Date;
import java.util.Vector;

public class TimePhasedActionUtils
{
	private SessionController sessionController = null;
	private MetaDb mdb = null;

	/**
	 * Each child bundle under this path is an action name, used by getActions and loadInterface.
	 */
	public final static String TIMEBASEDACTION_METADB = "MAIN_MODULE_MANAGEMENT/timephasedaction/control";

	public boolean hasAccess(SessionController sessionController,
			GlobalObjectClientBean globalObject,
			String action) throws Exception
	{
		TimePhasedActionInterface interf = loadInterface(sessionController,
				action);

		if ((interf != null)
				&& interf.hasAccess(sessionController, globalObject, action))
		{
			return true;
		}

		// When no class is configured or it cannot be created, access is granted. The className
		// overload below returns false in the same case.
		if (interf == null)
		{
			return true;
		}

		return false;
	}

	public boolean hasAccess(SessionController sessionController,
			String className, String action) throws Exception
	{
		TimePhasedActionInterface interf = loadInterface(sessionController,
				action);

		if ((interf != null)
				&& interf.hasAccess(sessionController, className, action))
		{
			return true;
		}

		return false;
	}

	public TimePhasedActionInterface loadInterface(
			SessionController sessionController, String action) throws Exception
	{
		TimePhasedActionInterface interf = null;
		try
		{
			String classname = null;
			try
			{
				MetaDb mdb = sessionController.getMetaDbInstance();

				// Reads '<control path>/<action>/Class'. A missing property or an empty array is
				// caught and leaves classname null, so no instance is created.
				classname = mdb.getSimplePropertyValue(TIMEBASEDACTION_METADB
						+ "/" + action + "/Class")[0];
			} catch (Throwable t)
			{}

			if (classname != null)
			{
				try
				{
					// newInstance needs a public no-argument constructor. A failure to load,
					// construct or cast is logged, and null is returned.
					Class c = Class.forName(classname);
					interf = (TimePhasedActionInterface) c.newInstance();
				} catch (Throwable t)
				{
					System.err.println("Action not Found: " + action
							+ ", class: " + classname);
				}
			}
		} catch (Throwable t)
		{
			t.printStackTrace(System.err);
		}

		return interf;
	}

	public TimePhasedActionBean[] getActions(
			SessionController sessionController,
			GlobalObjectClientBean clientBean) throws Exception
	{
		TimePhasedActionBean[] timePhasedActionBean = null;
		Vector v = new Vector();

		try
		{
			MetaDb mdb = sessionController.getMetaDbInstance();

			// Each bundle name is one action, checked in turn against the object.
			String[] allActions = mdb.listSimplePropertyBundle(TIMEBASEDACTION_METADB);

			if (allActions != null)
			{
				int len = allActions.length;

				for (int i = 0; i < len; ++i)
				{
					if (hasAccess(sessionController, clientBean, allActions[i]))
					{
						TimePhasedActionBean tpab = new TimePhasedActionBean();

						String textkey = null;
						try
						{
							// TextKey is optional; when it is absent the bean carries a null text
							// key.
							textkey = mdb.getSimplePropertyValue(TIMEBASEDACTION_METADB
									+ "/" + allActions[i] + "/TextKey")[0];
						} catch (Throwable t)
						{}

						tpab.setAction(allActions[i]);
						tpab.setTextkey(textkey);

						v.addElement(tpab);
					}
				}
			}
		} catch (Throwable t)
		{}

		// A failure while listing stops the loop but keeps the actions gathered so far. With none
		// gathered, null is returned rather than an empty array.
		int len = v.size();

		if (len > 0)
		{
			timePhasedActionBean = new TimePhasedActionBean[len];

			for (int i = 0; i < len; ++i)
			{
				timePhasedActionBean[i] = (TimePhasedActionBean) v.elementAt(i);
			}
		}

		return timePhasedActionBean;
	}

	public void findAndRunAction(SessionController sessionController,
			String timePhaseActionName) throws Exception
	{
		SuperObjectClientBean[] soArr = null;
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setClassname(new String[]
		{ GlobalObjectClientBean.CLASS_NAME });
		// Date(0) is the reset value written by runAction. Excluding it, together with the
		// less-than-now clause, selects objects whose action time is set and has passed.
		sc.setAttributeNOT_EQUAL(
				GlobalObjectClientBean.CLASS_NAME,
				GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE,
				new java.util.Date(0), false);
		sc.setAttributeLESS_THAN(
				GlobalObjectClientBean.CLASS_NAME,
				GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE,
				new java.util.Date(), false);
		sc.setSearchClauseAND();
		
		// A null name runs every due action; otherwise only objects whose action attribute equals
		// the given name are selected.
		if(timePhaseActionName != null)
		{
			sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, timePhaseActionName, false);
			sc.setSearchClauseAND();
		}

		sc.openSearch(GlobalObjectClientBean.CLASS_NAME,
				"TimePhasedActionTimerTask.run");
		soArr = sc.getItems();

		if (soArr != null)
		{
			int len = soArr.length;

			for (int i = 0; i < len; ++i)
			{
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) soArr[i];
				if (globalObject.getParents() == null)
				{
					continue;
				}

				// Locked objects, and objects whose id is in OpenFileHelper.randomFileHash, keep
				// their action date. A later search therefore finds them again.
				if (globalObject.isLocked()
						|| globalObject.isLockedForSession()
						|| OpenFileHelper.randomFileHash.containsKey("" + globalObject.getId()))
				{
					System.err.println("---- Make no TimePhasedAction, File is locked: "
									+ globalObject.getId()
									+ ", "
									+ globalObject.getName());
					continue;
				}
				

				// skip objects updated within the last 10 seconds
				if ((System.currentTimeMillis() - globalObject.getUpdateDate().getTime()) > 10000)
				{
					// Example: an update 4000 ms ago gives 4000, which is not above 10000. The
					// object keeps its date and waits for a later run.
					runAction(sessionController, globalObject);
				}
			}
		}
	}

	public void runAction(SessionController sessionController,
			GlobalObjectClientBean globalObject)
	{
		// rth is set to null once ended, so the finally block aborts only a transaction still open
		// after an exception.
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();

			rth.begin();

			String action = globalObject.getTimePhasedAction();

			System.err.println(globalObject.getName() + ", "
					+ globalObject.getId() + ": "
					+ "has expired, run action : '" + action + "'");

			TimePhasedActionInterface interf = loadInterface(
					sessionController, action);
			if (interf != null)
			{
				// When the action is already running, the object's date is not reset, so it stays
				// due. The transaction is still ended below, and invokePost is still called.
				if (!interf.isRunning())
				{
					SuperObjectClientBeanDefinition def = globalObject.getNewDefinition(sessionController);
					def.setSystemOption("doNotEA", "true");

					// reset TimePhasedAction now (regular time)
					def.setAttribute(
							GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(globalObject.getLastModifier()));

					// Writing Date(0) takes the object out of the next findAndRunAction search,
					// which excludes the epoch. The last modifier is written back with its current
					// value.
					def.setAttribute(
							GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(new Date(0)));

					globalObject.update(def);

					interf.invokeFast(sessionController, globalObject, action);

					// Open new transaction
					rth.end();

					// The date reset and invokeFast are ended by rth.end() before invoke starts.
					// An exception in invoke makes the finally block abort only this second
					// transaction.
					rth = new RoiTransactionHandler();
					rth.begin();

					interf.invoke(sessionController, globalObject, action);
				} else
				{
					System.err.println("action: " + action + " is already running...");
				}
				
			}

			rth.end();
			rth = null;

			if (interf != null)
			{
				// invokePost runs after the transaction has ended, and only when no earlier step
				// threw.
				interf.invokePost(sessionController, globalObject, action);
			}
		} catch (Exception e)
		{
			// Exceptions are logged and not rethrown, so findAndRunAction goes on to the next
			// object.
			e.printStackTrace(System.err);
		} finally
		{
			// abort the transaction if it was not ended
			if (rth != null)
			{
				try
				{
					rth.abort();
				} catch (Exception e)
				{}

				rth = null;
			}
		}
	}
}
