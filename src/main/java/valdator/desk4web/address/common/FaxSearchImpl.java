/*
 * Finds people's fax numbers in the address data by splitting a search string into space-separated
 * words and matching each word against the fax number, the title with the given name, or the
 * family name. getFaxNumbers passes its arguments to selectAdressFaxData, which builds the SQL
 * fragments through the database interface and runs them with SearchClass.specialSearch.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.interfaces.faxsearch.FaxSearchInterface;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sucht Faxnummern von Personen anhand von Nummer, Vorname (mit Titel) und
 * Nachname
 */
public class FaxSearchImpl implements FaxSearchInterface
{

	public ArrayList getFaxNumbers(SessionController sessionController, String query) throws Exception
	{

		return selectAdressFaxData(sessionController, query);
	}

	private ArrayList selectAdressFaxData(SessionController sessionController, String query) throws Exception
	{
		System.err.println("selectAdressFaxData");
		SearchClass sc = new SearchClass(sessionController);
		Vector bindAttributes = new Vector();
		ClassObjectClientBean co;
		co = sessionController.getClassObject(MailObjectClientBean.CLASS_NAME);

		Hashtable h = co.getEffectiveAttributes();
		AttributeObjectClientBean ao1 = (AttributeObjectClientBean) h.get("FROMADDRESS");
		AttributeObjectClientBean ao2 = (AttributeObjectClientBean) h.get("TOADDRESS");
		AttributeObjectClientBean ao3 = (AttributeObjectClientBean) h.get("CCADDRESS");
		AttributeObjectClientBean ao4 = (AttributeObjectClientBean) h.get("BCCADDRESS");

		DatabaseUtils du = new DatabaseUtils();
		DatabaseInterface di = du.getDatabaseInterfaceImpl();
		// Yields a space only when the title is not empty, so that "Dr" and "Anna" become "Dr
		// Anna" while a person without a title shows just "Anna".
		String ifS = di.buildIf(di.buildLength("b.TITLE") + " > 0", "' '", "''");
		String concatS = di.buildConcatIf(new String[]
		{ "b.TITLE", ifS, "b.GIVENNAME" }, new boolean[]
		{ true, false, true });
		String concatS2 = di.buildConcat(new String[]
		{ "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });
		// distinct removes duplicate rows that reach the same person and fax number through
		// several relations.
		String selectvalues = "distinct " + concatS + " as name,b.FAMILYNAME," + concatS2;

		String fromvalues = "GLOBALOBJECT roi_0,d4waddressperson   b,d4waddresscontainer c,d4waddressphonerelation d,"
				+ "relationobject e,d4waddressphone f,d4waddresspersonrelation g,relationobject h";
		// Relation h links the address container to the person, and relation e links it to a phone
		// entry; only phones of type 'fax' are kept.
		String wherevalue = "roi_0.id = c.id and b.id = h.rightobject and c.id = h.leftobject and g.id = h.id and d.id = e.id and c.id = e.leftobject and "
				+ " f.id = e.rightobject and f.type='fax' and (";

		StringTokenizer st = new StringTokenizer(query, " ");

		String or = "";
		while (st.hasMoreElements())
		{
			String q = (String) st.nextElement();
			// Each word adds three bind values, one for each ? placeholder in the condition below.
			// The word is upper-cased and wrapped in % wildcards, so "0711 müller" gives six bind
			// values.
			bindAttributes.add("%" + q.toUpperCase() + "%");
			bindAttributes.add("%" + q.toUpperCase() + "%");

			bindAttributes.add("%" + q.toUpperCase() + "%");

			concatS = di.buildConcat(new String[]
			{ "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });
			concatS2 = di.buildConcat(new String[]
			{ "b.TITLE", "' '", "b.GIVENNAME" });
			// The word matches if the fax number contains it, or if title plus given name or the
			// family name contain it, compared without regard to case.
			wherevalue = wherevalue + or + " " + concatS + " like ? " + " or " + di.buildCIWhere(concatS2, "?") + " "
					+ " or " + " " + di.buildCIWhere("b.FAMILYNAME", "?") + " ";
			// Each word after the first is joined with or, so a row matching any single word is
			// returned.
			or = " or ";

		}

		// Closes the bracket opened at the end of the base join condition.
		wherevalue = wherevalue + ")";
		ArrayList al = sc.specialSearch(selectvalues, fromvalues, wherevalue, "", new String[]
		{ "STRING", "STRING", "STRING" }, bindAttributes, true);

		return al;
	}

}
