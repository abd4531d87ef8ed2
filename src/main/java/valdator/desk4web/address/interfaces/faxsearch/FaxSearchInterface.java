/*
 * Contract for looking up fax numbers that match a query within a given session, with results
 * returned in an untyped ArrayList.
 */
package valdator.desk4web.address.interfaces.faxsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Search of fax numbers by a query string; each row holds name, family name and number.
 */
public interface FaxSearchInterface {

    public ArrayList getFaxNumbers(SessionController sessionController, String query) throws Exception;
}
