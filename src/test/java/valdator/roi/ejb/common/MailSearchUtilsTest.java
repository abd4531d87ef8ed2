/*
 * Creates a mailing list object in the address book and checks that the address search finds it by
 * part of its name given in lower case. The result is a quoted display name with a list address
 * built from the object's id, and a name nobody uses finds nothing.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roiwebui.WebLoginTest;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * The address search finds a mailing list of the address book by its name.
 */
public class MailSearchUtilsTest {

    /** The application steps register the address sources that MailSearchUtils asks. */
    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    @Test
    public void findsAMailingListByName() throws Exception {
        SessionController sc = TestHost.adminSession();
        try {
            // The time stamp makes the name unique, so exactly one list can match.
            String name = "Zebra" + System.currentTimeMillis();
            GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sc);
            facade.setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sc, "D4WADDRESSMAILINGLIST"));
            facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"));
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Team " + name);
            GlobalObjectClientBean list = facade.create();

            // The search term is the lower-cased name, yet it matches the list whose name starts
            // with a capital letter.
            ArrayList found = new MailSearchUtils(sc).getMailAddresse(name.toLowerCase());
            assertEquals(1, found.size());
            String address = ((MailSearchBean) found.get(0)).getCompleteAddress();
            assertTrue(address, address.startsWith("\"TextKey:valdator.desk4web.address.mailsearch.Mailinglist: Team " + name + "\" <"));
            // The address part is the list object's id followed by .list, inside angle brackets.
            assertTrue(address, address.endsWith("@" + list.getId() + ".list>"));
            assertEquals(0, new MailSearchUtils(sc).getMailAddresse("no-such-address-" + name).size());
        } finally {
            sc.disconnect();
        }
    }
}
