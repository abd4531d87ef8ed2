/*
 * Upgrades the IMAP module to 1.0.3. It moves the SSL keystore path and password entries from the
 * IMAP control folder into the shared roi keystore folder under new names, and it applies one
 * settings XML before that move and another after it. It then rewrites each user's stored list of
 * unsubscribed folders as one subscribed-folder profile entry per mail folder. runUpdate drives
 * the steps in order; updateSubscribedLists reads and deletes the old profile entries and uses
 * getSubscribedRecursive to walk each user's Mail folder tree.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class UpdateApplicationIMAPVersion_1_0_3 extends UpdateApplicationModuleBase
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/" + "autoupdate/" + "xml/" + "roiprotocols_imap/" + "application_version_1_0_3/" + "UpdateKeystoreSettings.xml");

    FolderObjectClientBean toFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/keystore");
    String fromPath = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control";

    FolderObjectClientBean fromFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(fromPath);
    GlobalObjectClientBean keystorePath = sessionController.findGlobalObjectByPath(fromPath + "/" + "SSLKeyStorePath");
    GlobalObjectClientBean keystorePasword = sessionController.findGlobalObjectByPath(fromPath + "/" + "SSLKeyStorePassword");

    // Each entry is added to the target folder before it is removed from the source, and it is
    // renamed after the move, so the existing beans are moved rather than recreated.
    toFolder.addItem(keystorePath);
    toFolder.addItem(keystorePasword);

    fromFolder.removeItem(keystorePath);
    fromFolder.removeItem(keystorePasword);

    // The new names drop the SSL prefix, so SSLKeyStorePath becomes KeystorePath and
    // SSLKeyStorePassword becomes KeystorePassword.
    keystorePath.setName("KeystorePath");
    keystorePasword.setName("KeystorePassword");

    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/" + "autoupdate/" + "xml/" + "roiprotocols_imap/" + "application_version_1_0_3/" + "UpdateImapSettings.xml");

    updateSubscribedLists(sessionController);
  }

  /**
   * Finds every roiprotocols profile entry with the keyword
   * valdator.roiprotocols.imap.UnSubScribeList. For each one it writes a SubscribedList entry for
   * every folder under /home/<user>/Mail that is not listed as unsubscribed, and then deletes the
   * old entry. A null query result leaves everything unchanged.
   */
  private void updateSubscribedLists(SessionController sessionController)
    throws Exception
  {
    // get old settings
    SuperObjectClientBean[] appUnsubscribedLists = sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(AppUserProfileObjectClientBean.CLASS_NAME), new String[] { AppUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, "APPKEYWORD" }, new Object[] { "roiprotocols", "valdator.roiprotocols.imap.UnSubScribeList" }, new int[] { 0, 0 }, new boolean[] { true, true }, new int[] { 1, 1 }, null, null);

    if (appUnsubscribedLists != null)
    {
      int unsubLen = appUnsubscribedLists.length;
      for (int i = 0; i < unsubLen; i++)
      {
        AppUserProfileObjectClientBean aupcb = (AppUserProfileObjectClientBean)appUnsubscribedLists[i];
        DirectoryUserObjectClientBean user = aupcb.getDirectoryUserObject(sessionController);
        String unsubscribedIds = aupcb.getAppValue();

        // get all unsubscribed ids
        ArrayList unsubscribedIdList = new ArrayList();
        // A null value gives an empty exclusion list, so every folder under Mail becomes
        // subscribed. StringTokenizer skips empty tokens, so "12,,40" gives [12, 40]. A
        // non-numeric token makes new Long throw NumberFormatException, which propagates out of
        // runUpdate.
        if (unsubscribedIds != null)
        {
          StringTokenizer stt = new StringTokenizer(unsubscribedIds, ",");
          while (stt.hasMoreElements())
          {
            Long id = new Long(stt.nextToken());
            unsubscribedIdList.add(id);
          }
        }
        // If this lookup yields null, getSubscribedRecursive returns an empty list, so no entries
        // are written but the old entry is still deleted.
        FolderObjectClientBean mailFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/home/" + user.getName() + "/" + "Mail");
        ArrayList subscribedIdList = getSubscribedRecursive(mailFolder, unsubscribedIdList);

        // write new settings
        int subLen = subscribedIdList.size();
        for (int j = 0; j < subLen; j++)
        {
          // One entry per folder, keyed by its id: id 40 gives keyword
          // valdator.roiprotocols.imap.SubscribedList_40 with value "40".
          String id = "" + ((Long)subscribedIdList.get(j)).longValue();
          AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
          auposf.setWithTransaction(true);
          auposf.setDirectoryUserObject(user);
          auposf.setApplication("roiprotocols");
          auposf.setKeyword("valdator.roiprotocols.imap.SubscribedList_" + id);
          auposf.setValue(id);
          GlobalObjectClientBean newAupocb = auposf.create();
          newAupocb.setOwner(user);
        }
        // The old entry is deleted only after all new entries for this user have been created, so
        // an exception thrown earlier leaves it in place.
        aupcb.delete();
      }
    }
  }

  /**
   * Walks the tree depth-first and returns, in pre-order, the ids of all folders below the given
   * folder that are not in unsubscribedIdList; the folder's own id is never included. Unsubscribed
   * folders are still descended into. For example, if Mail holds A (id 5, unsubscribed) and A
   * holds B (id 6), the result is [6]. A null folder gives an empty list.
   */
  private ArrayList getSubscribedRecursive(FolderObjectClientBean folder, ArrayList unsubscribedIdList)
    throws Exception
  {
    ArrayList subscribedIdList = new ArrayList();
    if (folder != null)
    {
      GlobalObjectClientBean[] subFolders = folder.getItemsOnlyFolder();
      if (subFolders != null)
      {
        int folderLen = subFolders.length;
        for (int i = 0; i < folderLen; i++)
          if ((subFolders[i] instanceof FolderObjectClientBean))
          {
            Long id = subFolders[i].getId();
            // contains compares with Long.equals, so ids parsed from the stored string match
            // folder ids by value.
            if (!unsubscribedIdList.contains(id))
              subscribedIdList.add(id);

            ArrayList tmpSubscribedIdList = getSubscribedRecursive((FolderObjectClientBean)subFolders[i], unsubscribedIdList);
            subscribedIdList.addAll(tmpSubscribedIdList);
          }
      }
    }
    return subscribedIdList;
  }
}
