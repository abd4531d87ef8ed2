/*
 * Builds the search query for folder objects. It first collects the class ids of the MetaDb search
 * class filters configured under the foldersearch path into one " AND classid:(...)" clause. That
 * clause is appended to the fifth column of every row of the folder attribute table.
 * ExtendedSearchUtils.getAllANDQuerys then combines the table with the caller's attributes. When
 * MetaDb is unavailable or no filters exist, the query carries no class restriction.
 */
package valdator.roi.extendedsearch;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtendedSearchFolderImpl implements ExtendedSearchInterface {
	
	private static final String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/foldersearch";
	
	public ExtendedSearchFolderImpl(){}
	
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception {

		String classID = "";

		MetaDb metaDb = null;
		MetaDbSearchClassFilterUtility searchClassFilterUtility = null;
		
		try {
			// A MetaDbException is printed and leaves metaDb null, so the query is built without
			// the class clause.
			metaDb = sessionController.getMetaDbInstance();
		} catch (MetaDbException me) {
			me.printStackTrace();
		}
		
		if (metaDb != null) {
			// Get all SearchClassFilter
			searchClassFilterUtility = new MetaDbSearchClassFilterUtility(sessionController);
			ArrayList searchClasses = searchClassFilterUtility.getMetaDbSearchClassFilters(metaDbPath);
			MetaDbSearchClassFilterBean mdbSearchClassFilterBean = null;
			int size = searchClasses.size();
			// Ids 5, 7 and 9 yield " AND classid:(5 OR 7 OR 9)"; a single id 5 yields " AND
			// classid:(5)".
			if (size > 0) {
				classID = " AND classid:(";
				for (int i =0; i < size-1; i++) {
					mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean) searchClasses.get(i);
					classID = classID + mdbSearchClassFilterBean.getClassId() + " OR ";
				}
				
				mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean) searchClasses.get(size-1);
				classID = classID + mdbSearchClassFilterBean.getClassId() + ")";
			}		
		}
		
		// Every row carries the same relation, isfolder and class clause; only the date row pairs
		// folder_fromDate with folder_toDate and is typed DATEDATE.
		String[][] folderAttribute = {
			{"folder_query",null,null,"globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true" + classID,"STRING"},
			{"folder_description",null,"description","globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true" + classID,"STRING"},
			{"folder_name",null,"name","globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true" + classID,"STRING"},
			{"folder_fromDate","folder_toDate","lastmodifydatedatedate","globalobject"," AND leftwardrelations:folderpathrelationobject  AND isfolder:true" + classID,"DATEDATE"}
		};
		
		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		
		String query3 = qu.getAllANDQuerys(folderAttribute,attributes);

		return query3;
	}
}
