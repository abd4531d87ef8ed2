package valdator.desk4web.address.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchMailingListImpl implements MailSearchInterface {

	/**
     * Erzeugt eine Liste mit folgenden Werten: 
     *   1] TextKey-Präfix (String)
     *   2] Name der Mailing Liste (String)
     *   3] TextKey mit Id der Mailing Liste (String)
     * 
     * @param sessionController - Initialisierter SessionController
     * @param query - Suchstring
     * @return eine ArrayList mit Arrays der Länge 3
     * @throws Exception
     */
	public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception {
		// Delegates; each row holds the text-key prefix, the list name and the text key with the
		// list id.
		return selectAddressMailingListMailData(sessionController, query);
	}
	
    /**
     * Erzeugt eine Liste mit den Mailing Listen Daten 
     * @throws Exception
     */
	private ArrayList selectAddressMailingListMailData(SessionController sessionController, String query) throws Exception {
        System.err.println("selectAddressMailingListMailData");
        SearchClass sc = new SearchClass(sessionController);
        Vector bindAttributes = new Vector();
        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();
        
        // The first select column opens a double quote that this column closes after the list
        // name.
        String concatS = di.buildConcat(new String[] {"roi_0.name", "'\"'"});
        // The list id is cast to text and embedded in a key; for id 42 this gives
        // 'TextKey:valdator.desk4web.address.mailsearch.Mailinglist:@42.list'.
        String concatS2 = di.buildConcat(new String[] {"'TextKey:valdator.desk4web.address.mailsearch.Mailinglist:@'", di.castLongToString("roi_0.id"), "'.list'"});
        
        String selectvalues = "distinct '\"TextKey:valdator.desk4web.address.mailsearch.Mailinglist:', " + concatS + ", " + 
                              concatS2;
        
        String fromvalues = "GLOBALOBJECT roi_0, d4waddressmailinglist b ";

        String wherevalue = "roi_0.id = b.id and (";
        
        // Tokens are matched only against the list name, one bind value per placeholder, and
        // joined with OR. An empty query leaves the group as "()".
        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while(st.hasMoreElements()) {
            String q = (String)st.nextElement();
            
            bindAttributes.add("%" + q.toUpperCase() + "%");
            String ciS = di.buildCIWhere("roi_0.name", "?");
            wherevalue += or + ciS + " ";
            
            or = " or ";
        }
        
        wherevalue += ")";
        
        
        // The three STRING types match the three select columns in order.
        ArrayList al = sc.specialSearch(selectvalues, fromvalues, wherevalue, "", new String[] {"STRING", "STRING", "STRING"},
                                        bindAttributes,
                                        true);

        return al;
    }
}
