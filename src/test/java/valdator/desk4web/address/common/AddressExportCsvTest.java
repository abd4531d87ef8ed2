/*
 * Creates a complete address card through the session facade, exports it with AddressExportCsv and
 * compares the whole CSV text. createCard builds a fresh book, an organisation folder inside it
 * and six objects in the book. It then creates the card in the organisation and links five of the
 * objects to it by relationship, while the info object is attached as an attribute instead.
 * request supplies the servlet request the export needs, backed by proxies whose only state is a
 * table of session attributes.
 */
package valdator.desk4web.address.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneRelationClientBean;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * An address card (container in an organisation of an address book, with person, address data,
 * info, e-mail and phones related to it) is exported as one CSV row below the 24-column header;
 * salutation and country texts come from the option lists of the MetaDb defaults.
 */
public class AddressExportCsvTest {

    /**
     * 24 semicolon-separated names ending with one line break; the expected row below must have
     * the same 24 fields in this order.
     */
    private static final String HEADER = "FAMILYNAME;DEPARTMENTNAME;ORGANISATIONNAME;ADDITIONALNAME1;ADDITIONALNAME2;GIVENNAME;"
            + "MAIDENNAME;SALUTATION;TITLE;WELCOMEMESSAGE;DATEOFBIRTH;STREET;HOUSENUMBER;POSTBOX;ZIP;CITY;STATE;COUNTRY;"
            + "JOBTITLE;ACTIVITYRATE;EMAIL;TELEPHONE;MOBILE;FAX\n";

    /**
     * Creates one object of def's class in folder inside a transaction; names[i] is paired with
     * values[i], so values needs at least as many entries as names.
     */
    public static GlobalObjectClientBean create(SessionController sc, GlobalObjectClientBeanDefinition def, FolderObjectClientBean folder,
            String[] names, Object[] values) throws Exception {
        GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setGlobalObjectClientBeanDefinition(def);
        facade.setDestinationFolder(folder);
        for (int i = 0; i < names.length; i++) {
            facade.setAttribute(names[i], values[i]);
        }
        // Returns the created object, which callers cast to the bean class that matches def.
        return facade.create();
    }

    /** A request whose session keeps its attributes, for WebContext. */
    private static HttpServletRequest request() {
        // Hashtable takes no null key or value, so setting a null attribute throws
        // NullPointerException.
        final Hashtable attributes = new Hashtable();
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getAttribute")) {
                            return attributes.get(args[0]);
                        }
                        if (method.getName().equals("setAttribute")) {
                            attributes.put(args[0], args[1]);
                        }
                        // Every other session method returns null; one with a primitive return
                        // type would throw NullPointerException from the proxy.
                        return null;
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Both getSession() and getSession(boolean) return the one session, so
                        // attributes persist across calls; all other request methods return null.
                        return method.getName().equals("getSession") ? session : null;
                    }
                });
    }

    /**
     * An address card of Dr. Erika (the family name given) at ACME: person, data, info, e-mail
     * erika@example.org, telephone +49301234 and fax +4930999 (with an empty direct access, as the fax
     * search joins all four parts in SQL).
     */
    public static D4wAddressContainerClientBean createCard(SessionController sc, String familyName) throws Exception {
        // The time suffix gives each run a new book name.
        FolderObjectClientBean book = (FolderObjectClientBean) create(sc, new FolderObjectClientBeanDefinition(sc, "D4WADDRESSBOOK"),
                (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { "Addresses_" + System.currentTimeMillis() });
        // The card is created in this folder, and the organisation column of the expected row
        // comes from it.
        FolderObjectClientBean acme = (FolderObjectClientBean) create(sc, new D4wAddressOrganisationClientBeanDefinition(sc), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { "ACME" });

        // The family name is also the object name. Calendar months start at 0, so month argument 4
        // appears as the fifth month in the exported date, and the salutation key "ms" is exported
        // as "Ms.".
        D4wAddressPersonClientBean person = (D4wAddressPersonClientBean) create(sc, new D4wAddressPersonClientBeanDefinition(sc), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPersonClientBean.FAMILYNAME_ATTRIBUTE,
                    D4wAddressPersonClientBean.GIVENNAME_ATTRIBUTE, D4wAddressPersonClientBean.TITLE_ATTRIBUTE,
                    D4wAddressPersonClientBean.SALUTATION_ATTRIBUTE, D4wAddressPersonClientBean.DATEOFBIRTH_ATTRIBUTE },
                new Object[] { familyName, familyName, "Erika", "Dr.", "ms", new GregorianCalendar(1970, 4, 17).getTime() });
        // STREET1 and HOUSENUMBER1 fill the STREET and HOUSENUMBER columns, and the country key
        // "DE" is exported as a country name.
        GlobalObjectClientBean data = create(sc, new GlobalObjectClientBeanDefinition(sc, D4wAddressDataClientBean.CLASS_NAME), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressDataClientBean.STREET1_ATTRIBUTE,
                    D4wAddressDataClientBean.HOUSENUMBER1_ATTRIBUTE, D4wAddressDataClientBean.ZIP_ATTRIBUTE,
                    D4wAddressDataClientBean.CITY_ATTRIBUTE, D4wAddressDataClientBean.COUNTRY_ATTRIBUTE },
                new Object[] { "data", "Hauptstrasse", "5", "12345", "Berlin", "DE" });
        // The Double 0.5 is exported as "0.5" in the ACTIVITYRATE column.
        GlobalObjectClientBean info = create(sc, new GlobalObjectClientBeanDefinition(sc, D4wAddressInfoClientBean.CLASS_NAME), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressInfoClientBean.JOBTITLE_ATTRIBUTE,
                    D4wAddressInfoClientBean.ACTIVITYRATE_ATTRIBUTE },
                new Object[] { "info", "Engineer", new Double(0.5) });
        // Marked as the default address, it fills the EMAIL column.
        GlobalObjectClientBean mail = create(sc, new GlobalObjectClientBeanDefinition(sc, D4wAddressEmailClientBean.CLASS_NAME), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.MAILADDRESS_ATTRIBUTE,
                    D4wAddressEmailClientBean.TYPE_ATTRIBUTE, D4wAddressEmailClientBean.DEFAULTMAILADDRESS_ATTRIBUTE },
                new Object[] { "mail", "erika@example.org", "mail", Boolean.TRUE });
        // Country code, prefix and number are joined without separators in the TELEPHONE column;
        // no phone of the mobile type exists, so MOBILE stays empty.
        GlobalObjectClientBean phone = create(sc, new GlobalObjectClientBeanDefinition(sc, D4wAddressPhoneClientBean.CLASS_NAME), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPhoneClientBean.COUNTRYCODE_ATTRIBUTE,
                    D4wAddressPhoneClientBean.PREFIX_ATTRIBUTE, D4wAddressPhoneClientBean.NUMBER_ATTRIBUTE,
                    D4wAddressPhoneClientBean.TYPE_ATTRIBUTE, D4wAddressPhoneClientBean.DEFAULTNUMBER_ATTRIBUTE },
                new Object[] { "phone", "+49", "30", "1234", "telephone", Boolean.TRUE });
        // Unlike the telephone, the fax has no default flag and sets DIRECTACCESS to an empty
        // string explicitly; its type "fax" puts it in the last column.
        GlobalObjectClientBean fax = create(sc, new GlobalObjectClientBeanDefinition(sc, D4wAddressPhoneClientBean.CLASS_NAME), book,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPhoneClientBean.COUNTRYCODE_ATTRIBUTE,
                    D4wAddressPhoneClientBean.PREFIX_ATTRIBUTE, D4wAddressPhoneClientBean.NUMBER_ATTRIBUTE,
                    D4wAddressPhoneClientBean.DIRECTACCESS_ATTRIBUTE, D4wAddressPhoneClientBean.TYPE_ATTRIBUTE },
                new Object[] { "fax", "+49", "30", "999", "", "fax" });

        // Info is a plain attribute of the container, not a relationship like the other parts.
        D4wAddressContainerClientBean card = (D4wAddressContainerClientBean) create(sc, new D4wAddressContainerClientBeanDefinition(sc), acme,
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.D4WADDRESSINFO_ATTRIBUTE },
                new Object[] { "Erika Mustermann", info });
        // The person uses its own relation definition; data, mail, telephone and fax use
        // allocation relations, and both phones share one class, told apart only by TYPE.
        card.addRelationship(person, new D4wAddressPersonRelationClientBeanDefinition(sc));
        card.addRelationship(data, new AllocationRelationObjectClientBeanDefinition(sc, D4wAddressDataRelationClientBean.CLASS_NAME));
        card.addRelationship(mail, new AllocationRelationObjectClientBeanDefinition(sc, D4wAddressEmailRelationClientBean.CLASS_NAME));
        card.addRelationship(phone, new AllocationRelationObjectClientBeanDefinition(sc, D4wAddressPhoneRelationClientBean.CLASS_NAME));
        card.addRelationship(fax, new AllocationRelationObjectClientBeanDefinition(sc, D4wAddressPhoneRelationClientBean.CLASS_NAME));
        return card;
    }

    @Test
    public void cardIsExportedAsOneRow() throws Exception {
        SessionController sc = TestHost.adminSession();
        D4wAddressContainerClientBean card = createCard(sc, "Mustermann");
        ArrayList exportList = new ArrayList();
        // The list holds the card as read back by id rather than the bean returned by create.
        exportList.add(sc.getGlobalObjectById(card.getId()));
        String csv = new AddressExportCsv().exportAsString(exportList, request(), sc).toString();
        // Fields left empty: department, both additional names, maiden name, welcome message,
        // postbox, state and mobile.
        assertEquals(HEADER + "Mustermann;;ACME;;;Erika;;Ms.;Dr.;;17.05.1970;Hauptstrasse;5;;12345;Berlin;;Germany;Engineer;0.5;"
                + "erika@example.org;+49301234;;+4930999\n", csv);
        sc.disconnect();
    }
}
