/*
 * Builds search-class filters from the MetaDb. Each entry under a given path names a class and
 * holds a boolean string. Only entries whose value parses as true become filter beans, carrying
 * the class name and its class object id. The constructor fetches the MetaDb once from the
 * session; if that fails, the error is printed and metaDb stays null.
 */
package valdator.roi.util;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

public class MetaDbSearchClassFilterUtility
{
	private MetaDb metaDb = null;
	private SessionController sessionController = null;

	public MetaDbSearchClassFilterUtility(SessionController sessionController)
	{
		this.sessionController = sessionController;
		try
		{
			this.metaDb = sessionController.getMetaDbInstance();
		} catch (MetaDbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param metaDbPath
	 *            from Parameter, for example:
	 *            "dsa/MetaDbSearchClassFilter/SearchTaskClassesTerminmgr_NEW"
	 * @return the filter beans of all classes enabled under the path
	 */
	public ArrayList getMetaDbSearchClassFilters(String metaDbPath)
			throws Exception
	{

		ArrayList result = new ArrayList();

		try
		{

			String[] propertyEntryKeys = metaDb.listSimplePropertyEntry(metaDbPath);
			// A null key list gives len -1, so the loop is skipped and an empty list is returned.
			int len = (propertyEntryKeys != null) ? propertyEntryKeys.length : -1;

			for (int i = 0; i < len; ++i)
			{

				MetaDbSearchClassFilterBean fb = new MetaDbSearchClassFilterBean();

				String val = metaDb.getSimplePropertyValue(metaDbPath + "/"
						+ propertyEntryKeys[i])[0];
				if ((val == null) || (val.length() == 0))
				{
					val = "false";
				}

				// Empty or missing values count as false. new Boolean accepts "true" in any letter
				// case and treats every other string as false, so an entry with "yes" is skipped.
				boolean insert = new Boolean(val).booleanValue();

				if (insert)
				{
					ClassObjectClientBean cocb = sessionController.getClassObject(propertyEntryKeys[i]);

					fb.setClassName(propertyEntryKeys[i]);
					fb.setClassId("" + cocb.getId());
					result.add(fb);
				}
			}
		} catch (MetaDbException e)
		{
			// A MetaDbException ends the scan but returns the filters collected before it; other
			// exceptions propagate to the caller.
			e.printStackTrace(System.err);
		}
		return result;
	}
}
