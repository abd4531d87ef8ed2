package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Asks for the quick-search options of the user.
 */
public class GetQuickSearchRequestBean extends DynaGenericRequestBean {
}
