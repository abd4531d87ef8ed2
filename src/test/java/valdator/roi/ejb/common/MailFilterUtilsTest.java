/*
 * Builds a scratch folder tree with an outbox, a destination folder and a filter folder. It
 * creates a move filter whose search value is matched against the Subject, and parses mails into
 * the outbox. filterOutboxAction is given only this filter: a mail whose subject does not match
 * stays and the call returns true, while a matching mail is moved and the call returns false. The
 * second test calls performFilterActions directly with a destination that already holds an item of
 * the mail's name. It checks that the mail does not leave the outbox.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailFilterObjectSessionFacade;

/**
 * A mail filter found by MailFilterUtils.getMailFilters moves a matching mail (parsed by
 * EmlParser) into its destination folder; a filter that does not match leaves the mail.
 */
public class MailFilterUtilsTest {

    /**
     * A minimal message whose Subject is filled in by String.format; the empty CRLF line separates
     * the headers from the body.
     */
    private static final String MAIL = "From: Erika <erika@example.org>\r\nTo: max@example.org\r\nSubject: %s\r\n"
            + "Date: Mon, 2 Jan 2023 10:00:00 +0100\r\n\r\nHello\r\n";

    private static FolderObjectClientBean newFolder(SessionController sc, FolderObjectClientBean parent, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (FolderObjectClientBean) facade.create();
    }

    private static MailObjectClientBean newMail(SessionController sc, FolderObjectClientBean folder, String subject) throws Exception {
        EmlParser parser = new EmlParser(sc);
        parser.setDestinationFolder(folder);
        // The template is encoded as ISO-8859-1 bytes before parsing.
        parser.setInputStream(new java.io.ByteArrayInputStream(String.format(MAIL, subject).getBytes("ISO-8859-1")));
        parser.setMailStatus(MailObjectClientBean.MAILSTATUS_OUTBOX);
        MailObjectClientBean mail = parser.doParse();
        // cleanUp runs after doParse, and the mail is loaded again by id, so later calls see the
        // stored object rather than the parser's result.
        parser.cleanUp();
        return (MailObjectClientBean) sc.getGlobalObjectById(mail.getId());
    }

    @Test
    public void matchingMailIsMoved() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean base = newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
                "MailFilter_" + System.currentTimeMillis());
        FolderObjectClientBean outbox = newFolder(sc, base, "outbox");
        FolderObjectClientBean invoices = newFolder(sc, base, "invoices");
        FolderObjectClientBean filters = newFolder(sc, base, "filters");

        MailFilterObjectSessionFacade facade = new MailFilterObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(filters);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "invoice filter");
        // The filter moves matching mails, is active and not global, does not apply to all
        // incoming mail, ends further filtering when it acts, and sorts first.
        facade.setAttribute(MailFilterObjectClientBean.ACTION_ATTRIBUTE, new Integer(MailFilterObjectClientBean.MAILFILTERACTION_MOVE));
        facade.setAttribute(MailFilterObjectClientBean.ACTIVE_ATTRIBUTE, Boolean.TRUE);
        facade.setAttribute(MailFilterObjectClientBean.GLOBAL_ATTRIBUTE, Boolean.FALSE);
        facade.setAttribute(MailFilterObjectClientBean.ALLINCOMING_ATTRIBUTE, Boolean.FALSE);
        facade.setAttribute(MailFilterObjectClientBean.STOPFILTER_ATTRIBUTE, Boolean.TRUE);
        facade.setAttribute(MailFilterObjectClientBean.SORTORDER_ATTRIBUTE, new Long(1));
        // The action parameters are matched by position: destinationFolder gets the destination's
        // id as a string, and linkBack gets false.
        facade.setAttribute(MailFilterObjectClientBean.ACTIONPARAMETERNAMES_ATTRIBUTE, new String[] { "destinationFolder", "linkBack" });
        facade.setAttribute(MailFilterObjectClientBean.ACTIONPARAMETERVALUES_ATTRIBUTE, new String[] { invoices.getId().toString(), "false" });
        // Search attributes and values are also paired by position; "invoice" is looked for in the
        // Subject, so "Your invoice 42" matches and "Hello" does not.
        facade.setAttribute(MailFilterObjectClientBean.MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE, new String[] { "Subject" });
        facade.setAttribute(MailFilterObjectClientBean.MAILFILTERSEARCHVALUES_ATTRIBUTE, new String[] { "invoice" });
        MailFilterObjectClientBean filter = (MailFilterObjectClientBean) facade.create();

        MailFilterUtils utils = new MailFilterUtils();
        // getMailFilters returns all of the login user's filters; the loop picks this test's
        // filter by id, so that other filters the user has do not act on these mails.
        MailFilterObjectClientBean[] found = utils.getMailFilters(sc, sc.getLoginUser());
        assertNotNull(found);
        MailFilterObjectClientBean mine = null;
        for (int i = 0; i < found.length; i++) {
            if (found[i].getId().equals(filter.getId())) {
                mine = found[i];
            }
        }
        assertNotNull(mine);
        MailFilterObjectClientBean[] myFilters = new MailFilterObjectClientBean[] { mine };

        MailObjectClientBean other = newMail(sc, outbox, "Hello");
        assertTrue(utils.filterOutboxAction(sc, other, myFilters));
        assertTrue(outbox.hasItem(other.getName()));

        MailObjectClientBean invoice = newMail(sc, outbox, "Your invoice 42");
        assertFalse(utils.filterOutboxAction(sc, invoice, myFilters));
        assertFalse(outbox.hasItem(invoice.getName()));
        assertTrue(invoices.hasItem(invoice.getName()));
        // After the move the mail has one parent, the destination folder, and it has taken over
        // that folder's ACL.
        FolderObjectClientBean[] parents = sc.getGlobalObjectById(invoice.getId()).getParents();
        assertEquals(1, parents.length);
        assertEquals(invoices.getId(), parents[0].getId());
        assertEquals(invoices.getAcl().getId(), sc.getGlobalObjectById(invoice.getId()).getAcl().getId());
        sc.disconnect();
    }

    @Test
    public void mailStaysWhereTheDestinationHoldsItsName() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean base = newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
                "MailFilterTaken_" + System.currentTimeMillis());
        FolderObjectClientBean outbox = newFolder(sc, base, "outbox");
        FolderObjectClientBean invoices = newFolder(sc, base, "invoices");
        MailObjectClientBean mail = newMail(sc, outbox, "Your invoice 43");
        // A folder named like the mail is placed in the destination first, so that name is already
        // taken there.
        newFolder(sc, invoices, mail.getName());
        // Only destFolder is set on the filter bean, and the second argument to
        // performFilterActions is null.
        MailFilterBean move = new MailFilterBean();
        move.destFolder = invoices;
        new MailFilterUtils().performFilterActions(move, null, mail);
        assertTrue(outbox.hasItem(mail.getName()));
        sc.disconnect();
    }
}
