package valdator.roi.interfaces.mailsearch;

import java.util.ArrayList;

import valdator.roi.ejb.common.SessionController;

/**
 * A source of mail addresses for the address completion of mails.
 */
public interface MailSearchInterface {

    /** The addresses matching the query, as rows of display values. */
    public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception;
}
