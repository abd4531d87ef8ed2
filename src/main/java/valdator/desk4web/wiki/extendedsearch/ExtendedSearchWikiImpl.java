/*
 * Builds the search query string for wiki objects from request parameters. It combines a full-text
 * part and a last-modified date range part with AND, then excludes wiki versions unless history is
 * asked for.
 */
package valdator.desk4web.wiki.extendedsearch;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.extendedsearch.ExtendedSearchInterface;
import valdator.roi.extendedsearch.ExtendedSearchUtils;

import java.util.Hashtable;

public class ExtendedSearchWikiImpl implements ExtendedSearchInterface {

	public String getQuery(Hashtable params, SessionController session) throws Exception {

		// Each row is read by ExtendedSearchUtils.getAllANDQuerys against params. The first slots
		// hold parameter names, here one query field or a from/to pair.
		String[][] fullQueryArray = { { "wiki_query", null, null, "(d4wwikimountpoint OR d4wwikifolder OR d4wwikifile)", null, "STRING" } };
		String[][] changeDateArray = { {
				"wiki_fromDate",
				"wiki_toDate",
				"lastmodifydatedatedate",
				"(d4wwikimountpoint OR d4wwikifolder OR d4wwikifile)", null, "DATEDATE" } };

		ExtendedSearchUtils extendedSearchUtils = new ExtendedSearchUtils();

		// Vollständige Suche bauen:
		String fullQuery = extendedSearchUtils.getAllANDQuerys(fullQueryArray, params);

		// ÄnderungsDatum Suche bauen:
		String changeDateQuery = extendedSearchUtils.getAllANDQuerys(changeDateArray, params);

		// Neue Query bauen:
		String query = extendedSearchUtils.buildANDQuery(fullQuery, changeDateQuery);

		String withhistory = (String) params.get("wiki_withHistory");
		// The match is exact and case-sensitive: "TRUE" or "yes" still appends the version
		// exclusion. A null query stays null and gets no suffix.
		if (query != null && (withhistory == null || !withhistory.equals("true"))) {
			query += " -wikiversion:true";
		}

		return query;
	}
}
