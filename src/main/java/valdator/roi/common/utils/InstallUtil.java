/*
 * Builds the repository database on first start and keeps it current afterwards. installDatabase
 * runs four stages in order: the schema install (only when DATABASEOBJECT is missing), the pending
 * migration steps, the one-time initial data and the one-time MetaDb defaults. Class definitions
 * are read from XML, turned into DDL through DatabaseInterface, and recorded as rows of the
 * self-describing tables DATABASEOBJECT, CLASSOBJECT and ATTRIBUTEOBJECT. Progress is kept in
 * VERSIONOBJECT rows keyed by module name, so each stage skips what is already recorded when it
 * runs again. Install files are found through open: as a file, below the deploy path setting, or
 * as a class path resource.
 */
package valdator.roi.common.utils;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateBean;
import valdator.autoupdate.common.UpdateComparator;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.utils.ReloadablePropertyResourceBundle;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.beans.MetaDataCache;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Installs the database: classes and their tables from the class-definition XML files, the DB
 * migration steps and the initial data; also installs classes and objects for the update steps.
 * A class-definition file reads:
 * <pre>
 * &lt;Class name="FOLDEROBJECT" superClass="GLOBALOBJECT" clientBean="valdator.roi.ejb.client.beans.FolderObjectClientBean"&gt;
 *     &lt;Attribute name="AREANAME" dataType="STRING" dataLength="255"/&gt;
 * &lt;/Class&gt;
 * </pre>
 * Attribute options: description (default the name), column (default the name), dataLength,
 * dataScale, required, unique, indexed (default false), setable, updateable (default true).
 */
public class InstallUtil {

    private static final String INSTALL_PATH = "valdator/roi/install/";
    private static final String CLASSES_PATH = INSTALL_PATH + "classes/";

    /** The DB migration steps: version kept in VERSIONOBJECT under the module name, step class. */
    private static final String[][] DATABASE_UPDATES = {
        {"royimodule_database", "4.6.7", "valdator.roi.autoupdate.updates.UpdateRoyiVersion_4_6_7"},
        {"royimodule_database", "4.6.8", "valdator.roi.autoupdate.updates.UpdateRoyiVersion_4_6_8"},
        {"royimodule_database", "4.6.9", "valdator.roi.autoupdate.updates.UpdateRoyiVersion_4_6_9"},
        {"royimodule_database", "4.7.0", "valdator.roi.autoupdate.updates.UpdateRoyiVersion_4_7_0"},
        {"addressmodule_database", "4.1.7", "valdator.desk4web.address.autoupdate.UpdateAddressVersion_4_1_7"}};

    /** The VERSIONOBJECT module that marks the initial data as created. */
    private static final String INITIAL_DATA = "royimodule_initialdata";

    /** The VERSIONOBJECT module that marks the MetaDb defaults as loaded. */
    private static final String METADB_DEFAULTS = "royimodule_metadbdefaults";

    /** Id of the ACL "Private", which the code compares with (MailObjectClientBean, MailFilterHandler). */
    private static final long PRIVATE_ACL_ID = 12000;

    /** The right of everybody in the ACL "Public". */
    private static final long READ_RIGHTS = 1;

    /**
     * Called by the start: installs an empty database, runs the DB migration steps not run yet
     * and creates the initial data once.
     */
    public static void installDatabase() throws Exception {
        // The stages keep no fields, so a fresh instance only gives access to the instance
        // methods.
        InstallUtil installUtil = new InstallUtil();
        // The schema has to exist before the migration steps run, and both must finish before the
        // engine creates objects in createInitialData.
        installUtil.installSchema();
        installUtil.runDatabaseUpdates();
        installUtil.createInitialData();
        // Runs last because it logs in as the system user and fills /valdator/ngos/MetaDb, which
        // createInitialData creates.
        installUtil.createMetaDbDefaults();
    }

    /**
     * Creates or updates the objects of the XML file deployPath + xmlPath (a file, else a class path
     * resource) below the folder of folderPath, in one transaction: the format that RoiXMLParser
     * reads and CreateRoiObjectsFromParseObject creates, e.g.
     * <pre>
     * &lt;Objects&gt;
     *     &lt;Object class="METADBPROPERTYBUNDLEOBJECT" name="MAIN_MODULE_MANAGEMENT" path="/valdator/ngos/MetaDb"&gt;
     *         &lt;Object class="METADBPROPERTYENTRYOBJECT" name="Key"&gt;
     *             &lt;Attribute name="ENTRYDATATYPE"&gt;1&lt;/Attribute&gt;
     *             &lt;Attribute name="STRINGVALUE"&gt;value&lt;/Attribute&gt;
     *         &lt;/Object&gt;
     *     &lt;/Object&gt;
     * &lt;/Objects&gt;
     * </pre>
     */
    public void parseDocument(SessionController sessionController, String folderPath, String deployPath, String xmlPath) throws Exception {
        RoiXMLParser parser = new RoiXMLParser(sessionController);
        // A null deployPath adds nothing, and open then tries xmlPath itself, then below the
        // deploy path setting, then as a resource.
        parser.setDocument(open((deployPath == null ? "" : deployPath) + xmlPath));
        GlobalObjectClientBean folder = sessionController.findGlobalObjectByPath(folderPath);
        // If folderPath names no folder, or an object that is not a folder, the creator gets null
        // instead of a folder.
        new CreateRoiObjectsFromParseObject(sessionController,
                folder instanceof FolderObjectClientBean ? (FolderObjectClientBean) folder : null).create(parser.parse());
    }

    private Element[] getChildElements(Element element, String tagName) {
        Vector elements = new Vector();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && ((Element) children.item(i)).getTagName().equals(tagName)) {
                elements.addElement(children.item(i));
            }
        }
        return (Element[]) elements.toArray(new Element[elements.size()]);
    }

    /**
     * Creates the class and its table from the class-definition XML file (a file path or a class
     * path resource). Empty names are taken from the file. A class that exists already is left
     * as it is.
     */
    public void createDBObject(SessionController sessionController, String className, String superClassName, String xmlPath) throws Exception {
        Element classElement = readXml(xmlPath);
        // An empty or null argument falls back to the file. For example, ("", "",
        // "classes/FOLDEROBJECT.xml") gives name FOLDEROBJECT and superclass GLOBALOBJECT.
        String name = className != null && className.length() > 0 ? className : classElement.getAttribute("name");
        String superName = superClassName != null && superClassName.length() > 0 ? superClassName : classElement.getAttribute("superClass");
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            Connection conn = cu.getConnection();
            rth.begin();
            // getClassId upper-cases the name, so "FolderObject" also finds an existing
            // FOLDEROBJECT.
            if (getClassId(conn, name) != 0) {
                // An existing class is only reported; the transaction still ends normally and
                // nothing is changed.
                System.err.println("Class " + name + " exists already");
            } else {
                long superId = 0;
                // A file without a superClass attribute gives "", so the class gets superclass 0.
                // A named superclass must already be installed, or the method throws.
                if (superName.length() > 0) {
                    superId = getClassId(conn, superName);
                    if (superId == 0) {
                        throw new Exception("Unknown superclass " + superName + " of class " + name);
                    }
                }
                DatabaseTools dbTools = new DatabaseTools();
                // The new class id is a fresh sequence id. Its rows are typed by the ids of
                // CLASSOBJECT and ATTRIBUTEOBJECT, looked up by name.
                insertClass(conn, classElement, name, dbTools.getSequenceId(), superId, getClassId(conn, "CLASSOBJECT"),
                        getClassId(conn, "ATTRIBUTEOBJECT"));
                createTable(conn, name, classElement);
                // Runs only after the rows and table of a new class were created.
                MetaDataCache.clear();
            }
            rth.end();
            // Setting rth to null after end means the finally block aborts only when an exception
            // stopped the work before end.
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    /**
     * On an empty database (no table DATABASEOBJECT): the tables that are not class tables, NGFSDB,
     * then the classes of Classes.txt in their order. The metadata classes describe themselves, so
     * their rows are written after their tables, with ids taken first.
     */
    void installSchema() throws Exception {
        ConnectionUtils cu = new ConnectionUtils(null);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            Connection conn = cu.getConnection();
            // An existing DATABASEOBJECT table counts as an installed database, and the whole
            // schema stage is skipped.
            if (tableExists(conn, "DATABASEOBJECT")) {
                return;
            }
            System.err.println("Installing the database");
            rth.begin();
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            // The non-class tables come from a script chosen by the database name that the
            // DatabaseInterface reports.
            executeScript(conn, INSTALL_PATH + "Tables_" + dbi.getDBName() + ".sql");
            execute(conn, "insert into NGFSDB (NGFSDBNAME) values (?)", new Object[]{dbi.getDBName()});

            String[] metaClasses = {"DATABASEOBJECT", "CLASSOBJECT", "ATTRIBUTEOBJECT"};
            Element[] metaElements = new Element[metaClasses.length];
            long[] metaIds = new long[metaClasses.length];
            DatabaseTools dbTools = new DatabaseTools();
            // All three ids are taken and all three tables created before any row is written. Each
            // metadata class's rows point at the others: the class rows carry CLASSOBJECT's id as
            // CLASSID, and the attribute rows carry ATTRIBUTEOBJECT's id.
            for (int i = 0; i < metaClasses.length; i++) {
                metaElements[i] = readXml(CLASSES_PATH + metaClasses[i] + ".xml");
                metaIds[i] = dbTools.getSequenceId();
                createTable(conn, metaClasses[i], metaElements[i]);
            }
            for (int i = 0; i < metaClasses.length; i++) {
                // DATABASEOBJECT gets superclass 0, and the other two get DATABASEOBJECT. For
                // example, i = 1 writes CLASSOBJECT with id metaIds[1] and superclass metaIds[0].
                insertClass(conn, metaElements[i], metaClasses[i], metaIds[i], i == 0 ? 0 : metaIds[0], metaIds[1], metaIds[2]);
            }

            // The order of Classes.txt matters, because createDBObject throws when a superclass
            // listed in a file is not installed yet.
            String[] classes = readLines(CLASSES_PATH + "Classes.txt");
            for (int i = 0; i < classes.length; i++) {
                if (!Arrays.asList(metaClasses).contains(classes[i])) {
                    // A null session and an empty superclass make createDBObject take the
                    // superclass from the class's own file.
                    createDBObject(null, classes[i], "", CLASSES_PATH + classes[i] + ".xml");
                }
            }
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    /**
     * Runs the DB migration steps in version order, each in its own transaction, and keeps the
     * version reached per module, so a step runs once.
     */
    void runDatabaseUpdates() throws Exception {
        // One UpdateBean per table row, with the target version equal to the step's version.
        Vector updates = new Vector();
        for (int i = 0; i < DATABASE_UPDATES.length; i++) {
            UpdateBean updateBean = new UpdateBean();
            updateBean.setModule(DATABASE_UPDATES[i][0]);
            updateBean.setVersion(DATABASE_UPDATES[i][1]);
            updateBean.setUpdateToVersion(DATABASE_UPDATES[i][1]);
            updateBean.setUpdateClass(DATABASE_UPDATES[i][2]);
            updates.addElement(updateBean);
        }
        UpdateComparator comparator = new UpdateComparator();
        // Sorting makes the steps run in the comparator's order, whatever their order in
        // DATABASE_UPDATES.
        Collections.sort(updates, comparator);
        String deployPath = getSetting("valdator.roi.deploy.Path");
        DatabaseTools dbTools = new DatabaseTools();
        try {
            for (int i = 0; i < updates.size(); i++) {
                UpdateBean updateBean = (UpdateBean) updates.elementAt(i);
                Connection conn = dbTools.getConnection();
                UpdateBean reached = new UpdateBean();
                reached.setModule(updateBean.getModule());
                // The stored version is read again before each step, so a step recorded just
                // before is taken into account.
                reached.setVersion(getVersion(conn, updateBean.getModule()));
                // A step that the comparator does not order after the stored version is skipped.
                // For example, with 4.6.8 stored, 4.6.7 and 4.6.8 are skipped and 4.6.9 runs. A
                // module with no stored version runs all its steps.
                if (reached.getVersion() != null && comparator.compare(updateBean, reached) <= 0) {
                    continue;
                }
                System.err.println("Database update " + updateBean.getModule() + " " + updateBean.getVersion() + ": " + updateBean.getUpdateClass());
                RoiTransactionHandler rth = new RoiTransactionHandler();
                rth.begin();
                try {
                    // The step class must implement UpdateModuleInterface; otherwise the cast
                    // throws and the transaction is aborted.
                    UpdateModuleInterface update = (UpdateModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();
                    update.runUpdate(dbTools, deployPath == null ? "" : deployPath);
                    // The version is written after runUpdate and inside the step's transaction, so
                    // a failed step is not recorded and is tried again on the next start.
                    setVersion(conn, updateBean.getModule(), updateBean.getVersion());
                    rth.end();
                    rth = null;
                } finally {
                    if (rth != null) {
                        rth.abort();
                    }
                    // The metadata cache is cleared after every step, whether the step ended or
                    // was aborted.
                    MetaDataCache.clear();
                }
            }
        } finally {
            dbTools.closeConnection();
        }
    }

    /**
     * Once, through the engine: the system user (created before any session exists, so by a
     * session object without login) with its password; then as the system user the ACLs
     * "Public" (owner all rights, everybody reading; the ACL of the folders, users and ACLs) and
     * "Private" (id 12000, owner all rights), the folders (the first one is the root folder) and
     * the administrator (ADMINENABLED) with his password; both users get their profiles. Users
     * and ACLs go into their folders below /valdator/roi/Administration.
     */
    void createInitialData() throws Exception {
        ConnectionUtils cu = new ConnectionUtils(null);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            Connection conn = cu.getConnection();
            // The INITIAL_DATA row is written at the end of this method, so a run that fails
            // before that point is attempted again on the next start.
            if (getVersion(conn, INITIAL_DATA) != null) {
                return;
            }
            System.err.println("Creating the initial data");
            rth.begin();
            RoiProperties roiProperties = new RoiProperties();
            String systemUserName = roiProperties.getRoiSystemUser();
            String systemPassword = roiProperties.getRoiSystemPassword();
            SessionController bootstrap = new SessionController();
            DirectoryUserObjectClientBeanDefinition userDef = new DirectoryUserObjectClientBeanDefinition(bootstrap);
            // The id is taken before the user exists, so the same value can serve as the user's
            // own id and as its creator, owner and last modifier.
            Long systemUserId = bootstrap.getSequenceId();
            AttributeValue self = new AttributeValueDirectoryObjectClientBean(systemUserId);
            userDef.setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemUserId));
            userDef.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, self);
            userDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, self);
            userDef.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, self);
            userDef.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemUserName));
            userDef.setAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemUserName));
            userDef.setAttribute(DirectoryUserObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemUserName));
            userDef.setAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));
            userDef.setAttribute(DirectoryUserObjectClientBean.SYSTEMADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));
            DirectoryUserObjectClientBean systemUser = (DirectoryUserObjectClientBean) bootstrap.createGlobalObject(userDef);
            // The password is set before connecting, because the connect below logs in with the
            // same system credentials.
            new UserManager(bootstrap).setPassword(systemUser, systemPassword);

            CredentialObject credential = new CredentialObject();
            credential.setUserName(systemUserName);
            credential.setPassWord(systemPassword);
            credential.setModulInfo("InstallUtil");
            SessionController sessionController = SessionController.connect(credential, false);

            // the repository objects get the ids from 12000 on; 12000 is the ACL "Private"
            new DatabaseUtils().getDatabaseInterfaceImpl().setSequenceIdAbove(conn, PRIVATE_ACL_ID);
            AccessControlListObjectSessionFacade aclFacade = new AccessControlListObjectSessionFacade(sessionController);
            aclFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Public");
            AccessControlListObjectClientBean publicAcl = (AccessControlListObjectClientBean) aclFacade.create();
            // Public does not exist until create returns, so it is made its own ACL only
            // afterwards.
            setAcl(sessionController, publicAcl, publicAcl);
            grant(sessionController, publicAcl, true);
            AccessControlListObjectClientBeanDefinition aclDef = new AccessControlListObjectClientBeanDefinition(sessionController);
            // A fixed id instead of a sequence id, so the ACL "Private" always has the id 12000.
            aclDef.setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, AttributeValue.newAttributeValueObject(PRIVATE_ACL_ID));
            aclDef.setName("Private");
            aclDef.setAcl(publicAcl);
            AccessControlListObjectClientBean privateAcl = (AccessControlListObjectClientBean) sessionController.createGlobalObject(aclDef);
            // Private gets only the owner entry; Public additionally lets everybody read.
            grant(sessionController, privateAcl, false);

            // the root's area (RootFolder, whose pull-down menu roiwebuimodule 4.2.7 names) goes to every folder below
            // that gets none of its own (FolderObjectCallBack), so a folder list keys its pull-down menu on an area
            FolderObjectClientBean root = createFolder(sessionController, null, "Root", publicAcl, "RootFolder");
            FolderObjectClientBean valdator = createFolder(sessionController, root, "valdator", null, null);
            FolderObjectClientBean roi = createFolder(sessionController, valdator, "roi", null, null);
            createFolder(sessionController, roi, "Files", null, "Files");
            FolderObjectClientBean administration = createFolder(sessionController, roi, "Administration", null, null);
            FolderObjectClientBean userFolder = createFolder(sessionController, administration, "User", null, null);
            createFolder(sessionController, administration, "Group", null, null);
            FolderObjectClientBean roleFolder = createFolder(sessionController, administration, "Role", null, null);
            // Creates ngos below valdator and MetaDb below ngos; createMetaDbDefaults later fills
            // this MetaDb folder.
            createFolder(sessionController, createFolder(sessionController, valdator, "ngos", null, null), "MetaDb", null, null);
            createFolder(sessionController, root, "Home", null, null);
            createFolder(sessionController, root, "DummyFolder", null, null);
            roleFolder.addItem(privateAcl);
            roleFolder.addItem(publicAcl);
            // The system user was created before any ACL existed, so it gets Public only now.
            setAcl(sessionController, systemUser, publicAcl);
            userFolder.addItem(systemUser);
            new UserManager(sessionController).createProfiles(systemUser);

            createFormatObjects(sessionController);

            String adminName = getSetting("valdator.roi.admin.User");
            // The admin is created only when the setting is non-empty and differs from the system
            // user name, so the system user is never created a second time.
            if (adminName != null && adminName.length() > 0 && !adminName.equals(systemUserName)) {
                new UserManager(sessionController).createUser(adminName, getSetting("valdator.roi.admin.Password"), true);
            }
            sessionController.disconnect();
            // no index service heard of the install's objects: the path index service walks the tree from the root at its
            // first start and has them text indexed (as UpdateRoyiVersion_4_6_7 queues 9999 after an installation)
            execute(conn, "insert into topathindex (id) values (?)", new Object[]{root.getId()});
            setVersion(conn, INITIAL_DATA, "1");
            // the application version of the base install; AutoUpdateApplicationService runs the later steps
            setVersion(conn, "royimodule", "4.6.7");
            // the web UI module at its first version: its steps bring the portal menu and web settings
            setVersion(conn, "roiwebuimodule", "4.2.6");
            // the external SMTP server module, not installed yet: its first step creates its settings
            setVersion(conn, "roiprotocols_smtpextern", "NewVersion");
            // the address book and project time modules at their first versions: their steps follow
            setVersion(conn, "addressmodule", "4.3.4");
            setVersion(conn, "projecttimemodule", "1.0.8");
            // the document service, IMAP and web-services modules at the version their first step updates
            setVersion(conn, "documentservice", "1.0.4");
            setVersion(conn, "roiprotocols_imap", "1.0.1");
            setVersion(conn, "ngoswebservicesmodule", "1.0.10");
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    /** Once, as the system user: the default MetaDb entries (MetaDbDefaults.xml) below /valdator/ngos/MetaDb. */
    void createMetaDbDefaults() throws Exception {
        ConnectionUtils cu = new ConnectionUtils(null);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            Connection conn = cu.getConnection();
            if (getVersion(conn, METADB_DEFAULTS) != null) {
                return;
            }
            System.err.println("Loading the MetaDb defaults");
            rth.begin();
            RoiProperties roiProperties = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(roiProperties.getRoiSystemUser());
            credential.setPassWord(roiProperties.getRoiSystemPassword());
            credential.setModulInfo("InstallUtil");
            SessionController sessionController = SessionController.connect(credential, false);
            // The empty deploy path makes open look for the defaults file itself, then below the
            // deploy path setting, then as a resource.
            parseDocument(sessionController, "/valdator/ngos/MetaDb", "", INSTALL_PATH + "MetaDbDefaults.xml");
            sessionController.disconnect();
            setVersion(conn, METADB_DEFAULTS, "1");
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    private void setAcl(SessionController sessionController, GlobalObjectClientBean object, AccessControlListObjectClientBean acl) throws Exception {
        // Changes the ACL through a new definition of the object followed by update, instead of
        // setting it on the object directly.
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getNewDefinition(sessionController);
        def.setAcl(acl);
        object.update(def);
    }

    /** Grants the owner all rights and, if everybodyReads, everybody the right to read. */
    private void grant(SessionController sessionController, AccessControlListObjectClientBean acl, boolean everybodyReads) throws Exception {
        AccessControlEntryObjectClientBeanDefinition owner = new AccessControlEntryObjectClientBeanDefinition(sessionController);
        owner.setGranteeId(AccessControlEntryObjectClientBean.GRANTEE_OWNER);
        owner.setRights(GlobalObjectEJB.ALL_RIGHTS);
        if (!everybodyReads) {
            // Without everybody's entry, the single-entry call grants only the owner.
            acl.grantOrRevokeAccess(owner);
            return;
        }
        AccessControlEntryObjectClientBeanDefinition everybody = new AccessControlEntryObjectClientBeanDefinition(sessionController);
        everybody.setGranteeId(AccessControlEntryObjectClientBean.GRANTEE_EVERYBODY);
        everybody.setRights(READ_RIGHTS);
        // Both entries are granted in one call.
        acl.grantOrRevokeAccess(new AccessControlEntryObjectClientBeanDefinition[]{owner, everybody});
    }

    /** The content formats of FormatObjects.xml, one FORMATOBJECT per FormatObject element. */
    private void createFormatObjects(SessionController sessionController) throws Exception {
        // getElementsByTagName finds FormatObject elements at any depth, in document order.
        NodeList formats = readXml(INSTALL_PATH + "FormatObjects.xml").getElementsByTagName("FormatObject");
        for (int i = 0; i < formats.getLength(); i++) {
            Element format = (Element) formats.item(i);
            InternalObjectClientBeanDefinition def = new InternalObjectClientBeanDefinition(sessionController, FormatObjectClientBean.CLASS_NAME);
            def.setAttribute(FormatObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(format.getAttribute("name")));
            def.setAttribute(FormatObjectClientBean.EXTENSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(format.getAttribute("extension")));
            def.setAttribute(FormatObjectClientBean.MIMETYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(format.getAttribute("mimeType")));
            def.setAttribute(FormatObjectClientBean.TABLENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(format.getAttribute("tableName")));
            // Only the exact text "true" marks a format as indexed; a missing attribute reads as
            // "" and gives false.
            def.setAttribute(FormatObjectClientBean.ISINDEXED_ATTRIBUTE, AttributeValue.newAttributeValueObject(format.getAttribute("isIndexed").equals("true")));
            sessionController.createInternalObject(def);
        }
    }

    /** A folder in the parent folder (with its ACL) or, without parent, with the ACL given. */
    private FolderObjectClientBean createFolder(SessionController sessionController, FolderObjectClientBean parent, String name,
                                                AccessControlListObjectClientBean acl, String areaName) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
        // The root is created with a null parent.
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        facade.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, areaName);
        return (FolderObjectClientBean) facade.create();
    }

    /** The APPLICATIONVERSION of the VERSIONOBJECT of the module, null if there is none. */
    String getVersion(Connection conn, String module) throws Exception {
        PreparedStatement pStmt = conn.prepareStatement("select APPLICATIONVERSION from VERSIONOBJECT where MODUL = ?");
        try {
            pStmt.setString(1, module);
            ResultSet rSet = pStmt.executeQuery();
            // If several rows exist for the module, the first one returned is used.
            return rSet.next() ? rSet.getString(1) : null;
        } finally {
            pStmt.close();
        }
    }

    private void setVersion(Connection conn, String module, String version) throws Exception {
        // Updates first and inserts only when no row changed. For example, the first
        // setVersion("royimodule", "4.6.7") inserts an INTERNALOBJECT row and a VERSIONOBJECT row
        // under one new id, and later calls only update that row.
        if (execute(conn, "update VERSIONOBJECT set APPLICATIONVERSION = ? where MODUL = ?", new Object[]{version, module}) == 0) {
            long id = new DatabaseTools().getSequenceId();
            execute(conn, "insert into INTERNALOBJECT (ID, CLASSID, CREATEDATE) values (?, ?, ?)",
                    new Object[]{new Long(id), new Long(getClassId(conn, "VERSIONOBJECT")), new Long(System.currentTimeMillis())});
            execute(conn, "insert into VERSIONOBJECT (ID, MODUL, APPLICATIONVERSION) values (?, ?, ?)",
                    new Object[]{new Long(id), module, version});
        }
    }

    /** Rows of DATABASEOBJECT and CLASSOBJECT for the class, DATABASEOBJECT and ATTRIBUTEOBJECT per attribute. */
    private void insertClass(Connection conn, Element classElement, String name, long classId, long superId, long classObjectId,
                             long attributeObjectId) throws Exception {
        Long one = new Long(1);
        Long zero = new Long(0);
        // The class is a DATABASEOBJECT row whose CLASSID is CLASSOBJECT's id, plus a CLASSOBJECT
        // row that holds its superclass and client bean.
        execute(conn, "insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, ?)",
                new Object[]{new Long(classId), new Long(classObjectId), name, one});
        execute(conn, "insert into CLASSOBJECT (ID, SUPERCLASS, CLIENTBEAN) values (?, ?, ?)",
                new Object[]{new Long(classId), new Long(superId), classElement.getAttribute("clientBean")});
        DatabaseTools dbTools = new DatabaseTools();
        // getElementsByTagName also finds Attribute elements nested deeper than the class element.
        NodeList attributes = classElement.getElementsByTagName("Attribute");
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            Long id = new Long(dbTools.getSequenceId());
            String attributeName = attribute.getAttribute("name");
            execute(conn, "insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, ?)",
                    new Object[]{id, new Long(attributeObjectId), attributeName, one});
            // Defaults apply where an option is absent. For example, <Attribute name="AREANAME"
            // dataType="STRING" dataLength="255"/> gives description AREANAME, length 255, scale
            // 0, unique 0, required 0, indexed 0, setable 1, updateable 1 and column AREANAME. A
            // non-numeric dataLength or dataScale throws NumberFormatException.
            execute(conn, "insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{id, getOption(attribute, "description", attributeName), new Long(classId), attribute.getAttribute("dataType"),
                        new Integer(getOption(attribute, "dataLength", "0")), new Integer(getOption(attribute, "dataScale", "0")),
                        flag(attribute, "unique", "false"), flag(attribute, "required", "false"), flag(attribute, "indexed", "false"),
                        flag(attribute, "setable", "true"), flag(attribute, "updateable", "true"), getColumn(attribute), zero, zero, zero,
                        new Integer(0)});
        }
    }

    /** CREATE TABLE through the DDL methods of DatabaseInterface, primary key on ID, indexes. */
    private void createTable(Connection conn, String tableName, Element classElement) throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        NodeList attributes = classElement.getElementsByTagName("Attribute");
        // The statement is the begin text, then ", " and one column definition per attribute in
        // file order, then the end text.
        StringBuffer statement = new StringBuffer(dbi.getCreateTableBeginStatement(tableName));
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            String column = dbi.getTableAttribute(attribute.getAttribute("dataType"), getAttributeBean(attribute));
            // An empty definition from getTableAttribute means the data type is not supported, and
            // the install stops with an exception.
            if (column.length() == 0) {
                throw new Exception("Unknown data type " + attribute.getAttribute("dataType") + " in class " + tableName);
            }
            statement.append(", ").append(column);
        }
        statement.append(dbi.getCreateTableEndStatement(tableName));
        execute(conn, statement.toString(), new Object[0]);
        execute(conn, dbi.getPrimaryKeyStatement(tableName), new Object[0]);
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            // Only attributes marked indexed="true" get an index. For example, FOLDEROBJECT with
            // column AREANAME gives FOLDEROBJECT_AREANAME_IDX, which is unique only if
            // unique="true".
            if (getOption(attribute, "indexed", "false").equals("true")) {
                String column = getColumn(attribute);
                execute(conn, dbi.getCreateIndexStatement(tableName, tableName + "_" + column + "_IDX", column,
                        getOption(attribute, "unique", "false").equals("true")), new Object[0]);
            }
        }
    }

    /** The attribute definition as the DDL methods read it (data type, length, column). */
    private AttributeObjectClientBean getAttributeBean(Element attribute) {
        // Final so the anonymous bean below can read it; it holds only data type, length and
        // column.
        final Hashtable values = new Hashtable();
        values.put(AttributeObjectClientBean.DATATYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(attribute.getAttribute("dataType")));
        // parseInt throws on a non-numeric dataLength, which stops the install.
        values.put(AttributeObjectClientBean.DATALENGTH_ATTRIBUTE, AttributeValue.newAttributeValueObject(Integer.parseInt(getOption(attribute, "dataLength", "0"))));
        values.put(AttributeObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(getColumn(attribute)));
        // The anonymous bean answers only the three names put into values; any other attribute
        // name returns null.
        return new AttributeObjectClientBean() {
            public AttributeValue getAttribute(String name) {
                return (AttributeValue) values.get(name);
            }
        };
    }

    private String getColumn(Element attribute) {
        return getOption(attribute, "column", attribute.getAttribute("name"));
    }

    private String getOption(Element element, String name, String defaultValue) {
        // hasAttribute separates a missing option from an empty one: dataLength="" returns ""
        // instead of the default, and the number conversions that follow throw on it.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    private Integer flag(Element element, String name, String defaultValue) {
        // Only the exact lowercase "true" gives 1; "TRUE", "yes" or "" give 0.
        return new Integer(getOption(element, name, defaultValue).equals("true") ? 1 : 0);
    }

    /** The id of the class of that name, 0 if there is none. */
    private long getClassId(Connection conn, String className) throws Exception {
        PreparedStatement pStmt = conn.prepareStatement("select d.ID from DATABASEOBJECT d, CLASSOBJECT c where d.ID = c.ID and d.NAME = ?");
        try {
            // Class names are stored upper-case, so the lookup upper-cases its argument.
            pStmt.setString(1, className.toUpperCase());
            ResultSet rSet = pStmt.executeQuery();
            return rSet.next() ? rSet.getLong(1) : 0;
        } finally {
            pStmt.close();
        }
    }

    private boolean tableExists(Connection conn, String tableName) throws Exception {
        DatabaseMetaData metaData = conn.getMetaData();
        // Lists every table of the catalog and compares names case-insensitively, because
        // databases differ in the case in which they store table names.
        ResultSet rSet = metaData.getTables(conn.getCatalog(), null, "%", new String[]{"TABLE"});
        try {
            while (rSet.next()) {
                if (tableName.equalsIgnoreCase(rSet.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            rSet.close();
        }
    }

    /** Runs the statement with the values bound in order; returns the update count. */
    int execute(Connection conn, String statement, Object[] values) throws Exception {
        PreparedStatement pStmt = conn.prepareStatement(statement);
        try {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters start at 1, so values[0] binds the first '?'.
                pStmt.setObject(i + 1, values[i]);
            }
            pStmt.execute();
            // The count of changed rows. By JDBC it is -1 when the statement returned a result
            // set, which setVersion's "== 0" check never sees as no row.
            return pStmt.getUpdateCount();
        } finally {
            pStmt.close();
        }
    }

    /** Runs the statements of a script; they end with ';', lines starting with "--" are comments. */
    private void executeScript(Connection conn, String path) throws Exception {
        String[] lines = readLines(path);
        StringBuffer statement = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Only whole lines that start with "--" are skipped; readLines has already trimmed
            // them, so indented comments count too.
            if (lines[i].startsWith("--")) {
                continue;
            }
            statement.append(lines[i]).append(" ");
            if (lines[i].endsWith(";")) {
                // Lines are joined with spaces until one ends with ';', which is then cut off. For
                // example, "create table A (" and "ID int);" run as "create table A ( ID int)".
                // Text after the last such line is never run.
                execute(conn, statement.substring(0, statement.lastIndexOf(";")), new Object[0]);
                statement.setLength(0);
            }
        }
    }

    /** The non-empty lines of a file or resource, trimmed. */
    private String[] readLines(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(open(path), "UTF-8"));
        try {
            Vector lines = new Vector();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped and every line is trimmed, so indentation never reaches
                // executeScript or the class list.
                if (line.trim().length() > 0) {
                    lines.addElement(line.trim());
                }
            }
            return (String[]) lines.toArray(new String[lines.size()]);
        } finally {
            reader.close();
        }
    }

    private Element readXml(String path) throws Exception {
        InputStream in = open(path);
        try {
            // Returns the root element of the file.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
    }

    /** A file (as given, or below the deploy path setting) or else a class path resource. */
    private InputStream open(String path) throws Exception {
        File file = new File(path);
        String deployPath = getSetting("valdator.roi.deploy.Path");
        // A path that is not a file as given is tried once more below the deploy path, when that
        // setting is non-empty.
        if (!file.isFile() && deployPath != null && deployPath.length() > 0) {
            file = new File(deployPath, path);
        }
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        // Class loader resource names have no leading slash, so "/valdator/x.xml" is looked up as
        // "valdator/x.xml".
        InputStream in = InstallUtil.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        if (in == null) {
            throw new Exception("Missing install file " + path);
        }
        return in;
    }

    /** A setting of the Roi bundle (settings file entries override it), null if it is not set. */
    String getSetting(String key) {
        try {
            return ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi").getString(key);
        } catch (Exception ex) {
            // Any failure of the bundle lookup, such as a missing key or a missing bundle, falls
            // back to the system property, which is null when that is not set either.
            return System.getProperty(key);
        }
    }
}
