/*
 * Builds the mail search query from four attribute tables, each turned into an AND query by
 * ExtendedSearchUtils.getAllANDQuerys. The results combine as (headers OR (attachments OR body))
 * AND date range. The date restriction therefore applies to whichever of the three alternatives
 * matches.
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class ExtendedSearchMailImpl implements ExtendedSearchInterface {
	
	public ExtendedSearchMailImpl(){}
	
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception{

		// Rows here have no extra clause; most target mailobject alone, while the query and
		// description rows also match maildocumentobject.
		String[][] mailAttribute = {
			{"mail_query",null,null,"(mailobject OR maildocumentobject)",null,"STRING"},
			{"mail_description",null,"description","(mailobject OR maildocumentobject)",null,"STRING"},
			{"mail_subject",null,"subject","(mailobject)",null,"STRING"},
			{"mail_fromAddress",null,"fromaddress","(mailobject)",null,"STRING"},
			{"mail_toAddress",null,"toaddress","(mailobject)",null,"STRING"},
			{"mail_ccAddress",null,"ccaddress","(mailobject)",null,"STRING"},
			{"mail_bccAddress",null,"bccaddress","(mailobject)",null,"STRING"},
			{"mail_priority",null,"priority","mailobject",null,"STRING"},
			{"mail_sensitivity",null,"sensitivity","mailobject",null,"STRING"}
		};
		
		// Attachment name and content rows, limited to maildocumentobject linked through
		// mailattachmentsrelationobject.
		String[][] mailAttribute2 = {
			{"mail_nameAttachment",null,"name","maildocumentobject"," AND leftwardrelations:mailattachmentsrelationobject","STRING"},
			{"mail_contentAttachment",null,"contentonly","maildocumentobject"," AND leftwardrelations:mailattachmentsrelationobject","STRING"},
		};
		
		// Body content row, limited to maildocumentobject linked through mailbodyrelationobject.
		String[][] mailAttribute3 = {
			{"mail_content",null,"contentonly","maildocumentobject"," AND leftwardrelations:mailbodyrelationobject","STRING"},
		};
		
		// The single date row pairs mail_fromDate with mail_toDate over both mail types.
		String[][] mailAttribute4 = {
			{"mail_fromDate","mail_toDate","lastmodifydatedatedate","(maildocumentobject OR mailobject)",null,"DATEDATE"}
		};
		
		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		
		String query1 = qu.getAllANDQuerys(mailAttribute,attributes);
		String query2 = qu.getAllANDQuerys(mailAttribute2,attributes);
		String query3 = qu.getAllANDQuerys(mailAttribute3,attributes);
		String query4 = qu.getAllANDQuerys(mailAttribute4,attributes);
		
		// Attachment and body queries are ORed first, then ORed with the header query, and the
		// whole is ANDed with the date query.
		String queryTemp = qu.buildORQuery(query2,query3);
		String queryTemp2 = qu.buildORQuery(query1,queryTemp);
		String queryTemp3 = qu.buildANDQuery(queryTemp2,query4);
		
		return queryTemp3;
	}
}
