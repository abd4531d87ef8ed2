package valdator.roi.extendedsearch;

import java.util.Hashtable;

import valdator.roi.ejb.common.SessionController;

/**
 * Turns the fields of the extended-search form into a text-index query.
 */
public interface ExtendedSearchInterface {

    /** The query for the given form fields, or null if none of them applies. */
    public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception;
}
