/*
 * Upgrades the IMAP module to 1.0.2 in three steps: it applies the IMAP settings XML, registers
 * the IMAP SSL server class with a CryptKeyController, and then creates an encrypted
 * SSLKeyStorePassword property entry in the IMAP control folder of the MetaDb. The class
 * registration happens before the entry is created.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

public class UpdateApplicationIMAPVersion_1_0_2 extends UpdateApplicationModuleBase
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "",
                deployPath + "/roi.ear/" + "autoupdate/" + "xml/" + "roiprotocols_imap/" +
                "application_version_1_0_2/" + "UpdateImapSettings.xml");

        CryptKeyController cryptKeyController = new CryptKeyController();
        // caller is not declared in this class; it comes from UpdateApplicationModuleBase.
        cryptKeyController.registerClass("metadb", "valdator.roiprotocols.imap.server.ImapSSLServer", "master", caller, sessionController);

        // Create the encrypted SSLKeyStorePassword entry
        FolderObjectClientBean metaDbPath = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(
                "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/", false);
        MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
        // The destination, name and encrypted value are all set on the facade first, and the entry
        // is written by create() as the last step.
        entryFacade.setWithTransaction(true);
        entryFacade.setDestinationFolder(metaDbPath);
        entryFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "SSLKeyStorePassword");
        entryFacade.setEncryptedValue("changeit");
        entryFacade.create();

    }
}
