package valdator.roi.ejb.common;

import java.util.ArrayList;

/**
 * Mail address search over the configured address sources.
 */
public class MailSearchUtils {

    private SessionController sessionController = null;

    public MailSearchUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * MailSearchBeans of the addresses matching the query.
     */
    public ArrayList getMailAddresse(String query) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
