/*
 * Builds a ParameterControlBean for a menu sub-entry and hands it to the configurator to store.
 * The sub-entry supplies parallel name/value arrays for plain parameters and for transient
 * parameters, and each pair goes into its own Hashtable. If a plain parameter marks the entry as
 * the open-search identifier, the transient "query" value has some characters swapped for
 * placeholder tokens before it is stored. The method returns null and stores nothing when either
 * plain array is null.
 */
package valdator.roiwebui.portal.common;

import valdator.commons.string.StringUtils;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;

import java.util.Hashtable;

public class PortalMenuHelper {
	public PortalMenuHelper() {
	}

	/**
	 * Names and values are read in lockstep by index, so the values array must be at least as long
	 * as the names array. A shorter values array throws ArrayIndexOutOfBoundsException.
	 */
	public ParameterControlBean loadCustomParameters(String parameterIdentifier, MenuEntryClientBean subEntry, ParameterControllerConfigurator configurator) throws Exception {
		ParameterControlBean parameterBean = null;
		String[] parameterNames = subEntry.getParameterNames();
		String[] parameterValues = subEntry.getParameterValues();
		if (parameterNames != null && parameterValues != null) {
			int lenPara = parameterNames.length;
			Hashtable parameters = new Hashtable();
			boolean isSearch = false;
			for (int p = 0; p < lenPara; p++) {
				// isSearch is set in this loop and only read in the transient loop below, so the
				// plain parameters must be scanned first.
				if (parameterNames[p].equals("ParameterIdentifier") && parameterValues[p].equals("parameter.search.OpenSearch")) {
					isSearch = true;
				}
				parameters.put(parameterNames[p], parameterValues[p]);
			}

			String[] transParameterNames = subEntry.getTransParameterNames();
			String[] transParameterValues = subEntry.getTransParameterValues();
			Hashtable tParameters = new Hashtable();
			// When the transient arrays are null, an empty tParameters is still set on the bean,
			// so the bean never holds a null transient map.
			if (transParameterNames != null && transParameterValues != null) {
				int lenTPara = transParameterNames.length;
				for (int tp = 0; tp < lenTPara; tp++) {
					if (isSearch && transParameterNames[tp].equals("query")) {
						// mask quotes, backslashes and dollar signs in the search query
						StringUtils stringUtils = new StringUtils();
						transParameterValues[tp] = stringUtils.strReplace(transParameterValues[tp], "\"", "XXXhokoXXX");
						// Each replacement works on the result of the one before it. The
						// placeholder tokens contain none of the three masked characters, so later
						// passes leave earlier tokens intact.
						transParameterValues[tp] = stringUtils.strReplace(transParameterValues[tp], "\\", "XXXbackslashXXX");
						transParameterValues[tp] = stringUtils.strReplace(transParameterValues[tp], "$", "XXXdollarXXX");
					}
					tParameters.put(transParameterNames[tp], transParameterValues[tp]);
				}
			}
			parameterBean = new ParameterControlBean();
			parameterBean.setParameterIdentifier(parameterIdentifier);
			parameterBean.setParameters(parameters);
			parameterBean.setTransParameters(tParameters);
			parameterBean.setAction(subEntry.getAction());
			// Storing comes after every setter, so the configurator receives the complete bean.
			configurator.storeConfig(parameterBean);
		}
		return parameterBean;
	}
}
