/*
 * Default implementation of the time-phased action interface, with every hook doing nothing. Both
 * access checks and isRunning return false, and the three invoke methods are empty, so a subclass
 * overrides only the hooks it needs. The protected helpers read an action's parameters from the
 * MetaDb node '<control path>/<action>/Parameters/'. getMethodParameter returns the first value
 * from getMethodParameterArray, and both return null when the lookup fails.
 */
package valdator.roi.timephasedaction.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

public class BaseAction implements TimePhasedActionInterface
{
	/**
	 * Please extend
	 */
	public boolean hasAccess(SessionController sessionController,
			GlobalObjectClientBean globalObject, String action) throws Exception
	{
		// Returning false makes TimePhasedActionUtils.hasAccess deny this action for the object
		// unless a subclass grants it.
		return false;
	}

	/**
	 * Please extend
	 */
	public boolean hasAccess(SessionController sessionController,
			String className, String action) throws Exception
	{
		return false;
	}

	/**
	 * Please extend
	 */
	public void invokeFast(SessionController sessionController,
			GlobalObjectClientBean globalObject, String action) throws Exception
	{
	}

	/**
	 * Please extend
	 */
	public void invokePost(SessionController sessionController,
			GlobalObjectClientBean globalObject, String action) throws Exception
	{
	}

	/**
	 * Please extend
	 */
	public boolean isRunning()
	{
		return false;
	}

	/**
	 * Please extend
	 */
	public void invoke(SessionController sessionController,
			GlobalObjectClientBean globalObject, String action) throws Exception
	{
	}

	protected String getMetaDbParametersPath(String action)
	{
		// For action "Archive" this gives
		// "MAIN_MODULE_MANAGEMENT/timephasedaction/control/Archive/Parameters/". The trailing
		// slash lets callers append the parameter name directly.
		String metaDbPath = TimePhasedActionUtils.TIMEBASEDACTION_METADB + "/"
				+ action + "/Parameters/";
		return metaDbPath;
	}

	protected String getMethodParameter(SessionController sessionController,
			String paramterName, String action) throws Exception
	{
		String parameter = null;
		try
		{
			// Any failure here is caught and leaves parameter null. That includes a null array, or
			// an empty one where index 0 is out of range.
			parameter = getMethodParameterArray(sessionController, paramterName,
					action)[0];
		} catch (Throwable t)
		{}
		return parameter;
	}

	protected String[] getMethodParameterArray(
			SessionController sessionController, String paramterName,
			String action) throws Exception
	{
		String[] parameter = null;
		try
		{
			MetaDb mdb = sessionController.getMetaDbInstance();
			// Exceptions from getting the MetaDb or reading the property are caught, so callers
			// get null rather than an error.
			parameter = mdb.getSimplePropertyValue(getMetaDbParametersPath(action) + paramterName);
		} catch (Throwable t)
		{}
		return parameter;
	}

}
