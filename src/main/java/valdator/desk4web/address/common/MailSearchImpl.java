/*
 * Searches address persons and their e-mail addresses for a free-text query and returns one row
 * per match: a display name, the family name and the mail address. getMailAddresses hands the work
 * to selectAdressMailData. That method writes the SELECT, FROM and WHERE text itself and uses the
 * database interface for vendor-specific fragments. Each whitespace-separated token is matched
 * case-insensitively against name, family name and mail address, and the tokens are OR-ed
 * together. selectAdressMailData_OLD expresses a similar join and filter through SearchClass's
 * class, join and clause calls instead of raw SQL.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonRelationClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchImpl implements MailSearchInterface {

	/**
     * Erzeugt eine Liste mit folgenden Werten: 
     *   1] Name (String)
     *   2] Familienname (String)
     *   3] E-Mail (String)
     * 
     * @param sessionController - Initialisierter SessionController
     * @param query - Suchstring
     * @return eine ArrayList mit Arrays der Länge 3
     * @throws Exception
     */
	public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception {
		// The query string is passed through unchanged, so tokenising and matching rules are those
		// of selectAdressMailData.
		return selectAdressMailData(sessionController, query);
	}
	
    /**
     * Erzeugt eine Liste mit den Adressendaten 
     * @throws Exception
     */
    private ArrayList selectAdressMailData(SessionController sessionController, String query) throws Exception {
        System.err.println("selectAdressMailData");
        // The SearchClass is bound to the caller's session, and specialSearch runs the query
        // through it. The DatabaseInterface supplies SQL fragments such as IF, LENGTH,
        // concatenation and case-insensitive comparison in the active database's dialect.
        SearchClass sc = new SearchClass(sessionController);
        Vector bindAttributes = new Vector();
        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();
               
        // Yields a single-space literal or an empty literal depending on whether TITLE has a
        // non-zero length. The displayed name then carries a separating space only when a title
        // exists, so title "Dr" with given name "Anna" reads "Dr Anna".
        String ifS = di.buildIf(di.buildLength("a.TITLE") + " > 0", "' '", "''");
        // One flag is paired with each of the three parts in order, so the TITLE and GIVENNAME
        // columns are flagged differently from the IF fragment between them.
        String concatS = di.buildConcatIf(new String[] {"a.TITLE", ifS, "a.GIVENNAME"}, new boolean[] {true, false, true});
        
        // DISTINCT collapses rows that repeat the same name, family name and address. This can
        // happen when several containers or relations lead to the same data.
        String selectvalues = "distinct " + concatS + " as name," +
        "a.FAMILYNAME," +
        "b.MAILADDRESS"
        ;
        
        // RelationObject is listed twice, as e and g. The person link and the e-mail link are
        // separate relation objects, and each needs its own alias.
        String fromvalues = "GLOBALOBJECT roi_0,D4wAddressPerson a,D4wAddressEmail  b," + 
        "D4wAddressContainer c,D4wAddressPersonRelation d,RelationObject e," +
        "D4wAddressEmailRelation f,RelationObject g";

        // Each relation object e and g starts at the container c as its left object. It ends at
        // the person a or the e-mail b as its right object. The typed relation rows d and f share
        // their ids with e and g. The opening parenthesis starts the token group that is closed
        // after the loop.
        String wherevalue = "roi_0.id = c.id and f.id = g.id and d.id = e.id and c.id = e.leftobject " +
                "and c.id = g.leftobject and a.id = e.rightobject " +
                "and b.id = g.rightobject and (";
        
        // Tokens are split on single spaces only. With an empty or blank query the loop never runs
        // and the parenthesised group stays empty, so the query needs at least one token.
        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while(st.hasMoreElements()) {
            String q = (String)st.nextElement();
            // Three bind values are added per token, one for each "?" written below and in the
            // same order. The query "anna mail" therefore gives six values: %ANNA% three times,
            // then %MAIL% three times.
            bindAttributes.add("%" + q.toUpperCase() + "%");
            bindAttributes.add("%" + q.toUpperCase() + "%");
            bindAttributes.add("%" + q.toUpperCase() + "%");
            
            // This rebuilds the name expression with a plain space literal, so the WHERE compare
            // always puts a space between title and given name. The selected column only adds it
            // when a title is present.
            concatS = di.buildConcatIf(new String[] {"a.TITLE", "' '", "a.GIVENNAME"}, new boolean[] {true, false, true});
            String ciS = di.buildCIWhere(concatS, "?");
            wherevalue += or + ciS + " or " + di.buildCIWhere("a.FAMILYNAME", "?") + " " +
                 " or " + di.buildCIWhere("b.MAILADDRESS", "?") + " ";
            
            // Every token after the first is joined with OR, so a row qualifies when any token
            // matches any of the three columns.
            or = " or ";
        }
        
        wherevalue += ")";
        
        
        // The empty argument adds no ordering. The three "STRING" types match the three selected
        // columns, and the bind list must hold exactly one value per placeholder.
        ArrayList al = sc.specialSearch(selectvalues, fromvalues, wherevalue, "", 
                new String[] {"STRING", "STRING", "STRING"},
                bindAttributes,
                true);

        return al;
    }
    
    /**
     * Builds a comparable search with SearchClass's own API. Bind mode is switched on, classes are
     * set, joins are chained with AND, and LIKE conditions are added per token. The result is read
     * as a distinct list.
     */
    private ArrayList selectAdressMailData_OLD(SessionController sessionController, String query) throws Exception {
        System.err.println("selectAdressMailData");
        SearchClass sc = new SearchClass(sessionController);
        
        sc.setBindOn();
        
        // The positions in this array are the indexes that the later setJoin calls use.
        // RelationObject appears at index 5 and again at 7, one for the person link and one for
        // the e-mail link.
        String[] className = new String[] {
                GlobalObjectClientBean.CLASS_NAME,
                D4wAddressPersonClientBean.CLASS_NAME,
                D4wAddressEmailClientBean.CLASS_NAME,
                D4wAddressContainerClientBean.CLASS_NAME,
                D4wAddressPersonRelationClientBean.CLASS_NAME,
                RelationObjectClientBean.CLASS_NAME,
                D4wAddressEmailRelationClientBean.CLASS_NAME,
                RelationObjectClientBean.CLASS_NAME
        };
        
        // Klassen setzen
        sc.setClassname(className);
        
        // Joins setzen
        // 0 -> 3
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, D4wAddressContainerClientBean.CLASS_NAME, null);
        // Joins the e-mail relation at index 6 to its relation object at index 7, the counterpart
        // of the 4 -> 5 join below for the person relation.
        sc.setJoin(6, null, 7, null);
        
        // 4 -> 5
        sc.setSearchClauseAND();
        sc.setJoin(4, null, 5, null);
        
        // 3 -> 5
        sc.setSearchClauseAND();
        // The container is joined to the relation object through that object's LEFTOBJECT
        // attribute. The person (1 -> 5) and e-mail (2 -> 7) joins below use RIGHTOBJECT.
        sc.setJoin(3, null, 5, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
        
        // 3 -> 7
        sc.setSearchClauseAND();
        sc.setJoin(3, null, 7, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);

        // 1 -> 5
        sc.setSearchClauseAND();
        sc.setJoin(1, null, 5, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        
        // 2 -> 7
        sc.setSearchClauseAND();
        sc.setJoin(2, null, 7, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        
        // This AND connects the join chain to the token conditions that follow.
        sc.setSearchClauseAND();
        
        // The distinct columns are given name, family name and mail address. Unlike the SQL
        // variant, no title is combined into the name.
        sc.setDistinctSpezification(new String[] {
                D4wAddressPersonClientBean.CLASS_NAME,
                D4wAddressPersonClientBean.CLASS_NAME,
                D4wAddressEmailClientBean.CLASS_NAME},
                new String[] {
                    "GIVENNAME",
                    "FAMILYNAME",
                    "MAILADDRESS" });
                
        StringTokenizer st = new StringTokenizer(query, " ");
        while(st.hasMoreElements()) {
            // For each token, given-name and family-name LIKE conditions are added, then OR, the
            // mail-address LIKE, OR, and finally AND. The patterns keep the token's original case.
            String q = (String)st.nextElement();
            System.err.println("token: " + q);
            
            // Abfrage nach Personnamen
            sc.setAttributeLIKE(
                    D4wAddressPersonClientBean.CLASS_NAME,
                    "GIVENNAME",
                    "%" + q + "%",
                    true
                    );

            sc.setAttributeLIKE(
                    D4wAddressPersonClientBean.CLASS_NAME,
                    "FAMILYNAME",
                    "%" + q + "%",
                    true
                    );

            sc.setSearchClauseOR();
            
            // Abfrage nach E-Mail Adressen
            sc.setAttributeLIKE(
                    D4wAddressEmailClientBean.CLASS_NAME,
                    "MAILADDRESS",
                    "%" + q + "%",
                    true
                    );
            
            sc.setSearchClauseOR();
            
            sc.setSearchClauseAND();
        }
        
        // The search starts from GlobalObject, index 0, and getDistinctList returns rows shaped by
        // the distinct specification above.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        ArrayList al = sc.getDistinctList();

        return al;
    }
}
