/*
 * Keeps the IMAP settings for one logged-in session: the namespaces read from MetaDb, the user's
 * folder subscriptions stored as application user profile entries, the allowed mail classes, and a
 * cutoff time for selecting mailbox contents. The constructor loads all four pieces through the
 * init methods. Reload refreshes all of them except the cutoff. Each piece has its own lock
 * object, so work on one piece never waits on another. Subscribe and unsubscribe change the
 * in-memory list and then call storeSubscribedList, which makes the profile entries match it.
 */
package valdator.roiprotocols.imap.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImapSettings {

  /**
   * Supplies the MetaDb instance, the login user, class lookups and object lookups that every init
   * method and both mail-class getters depend on.
   */
  private SessionController sessionController = null;
  /**
   * Maps each namespace name to its ImapNamespaceBean. initNamespaces builds a new table and
   * replaces this one at the end; it never edits the table in place.
   */
  private Hashtable namespacesHash = null;
  /**
   * Holds the subscribed folder ids as Long values, with no duplicates while subscribe is the only
   * way ids are added.
   */
  private ArrayList subscribedList = null;
  /**
   * Holds the class names taken from the MetaDb AllowedObjects property. When it is null, both
   * mail-class getters return an empty list.
   */
  private String[] allowedObjects = null;
  /**
   * Holds a point in time in epoch milliseconds. It is null when no positive day count is
   * configured.
   */
  private Long mailboxSelectFromDate = null;

  /**
   * One lock guards each of the four settings. A slow profile write for subscriptions therefore
   * does not hold up namespace lookups.
   */
  private Object namespacesSyncher = new Object();
  private Object subscribedSyncher = new Object();
  private Object allowedObjectsSyncher = new Object();
  private Object mailboxSelectFromDateSyncher = new Object();

  private static final String METADB_BASEPATH = "MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control";

  /**
   * Loads namespaces, subscriptions, allowed classes and the select cutoff, in that order. Each of
   * them needs the session controller set on the line before.
   */
  public ImapSettings(SessionController sessionController) throws Exception {
    this.sessionController = sessionController;
    initNamespaces();
    initSubscribeList();
    initAllowedObjects();
    initMailboxSelectFrom();
  }

  /**
   * initMailboxSelectFrom is public and is not called here. A caller that wants a fresh cutoff
   * calls it on its own.
   */
  public void reload() throws Exception {
    initNamespaces();
    initSubscribeList();
    initAllowedObjects();
  }

  /**
   * Return a Hashtable with all defined Namespaces.
   *
   * @return Hashtable
   */
  public Hashtable getAllNamespaces() {
    synchronized (namespacesSyncher) {
      // Hashtable.clone copies the table but not its entries. The caller can walk the copy without
      // the lock while still sharing the same ImapNamespaceBean objects.
      return (Hashtable) namespacesHash.clone();
    }
  }

  /**
   * Search for a matching ImapNamespaceBean by the given mailbox path.
   *
   * @param mailboxPath
   * @return ImapNamespaceBean
   */
  public ImapNamespaceBean getNamespaceByPath(String mailboxPath) {
    // A namespace matches when its name is a plain prefix of the path. Keys are visited in
    // Hashtable order, which is not fixed. Without a matching namespace the result is null.
    ImapNamespaceBean namespaceBean = null;
    synchronized (namespacesSyncher) {
      Enumeration startPathsEnum = namespacesHash.keys();
      while (startPathsEnum.hasMoreElements()) {
        String name = (String) startPathsEnum.nextElement();
        namespaceBean = (ImapNamespaceBean) namespacesHash.get(name);
        // The test uses the bean's own name, not the table key. For example, a namespace "Shared"
        // matches both "Shared/Team" and "SharedX", because no delimiter is checked.
        if (mailboxPath.startsWith(namespaceBean.getName())) {
          return namespaceBean;
        }
      }
      return null;
    }
  }

  /**
   * Checks if the given folder-id is in the list of subscriptions.
   */
  public boolean isSubscribed(Long id) {
    synchronized (subscribedSyncher) {
      return subscribedList.contains(id);
    }
  }

  /**
   * Adds a new folder-id to the list of subscriptions.
   */
  public void subscribe(Long id) {
    synchronized (subscribedSyncher) {
      // The list is written back to the profile only when it actually changes. Subscribing an id
      // twice therefore adds nothing and causes no store.
      if (subscribedList.contains(id) == false) {
        subscribedList.add(id);
        storeSubscribedList();
      }
    }
  }

  /**
   * Removes the given folder-id from the list of subscriptions.
   */
  public void unsubscribe(Long id) {
    synchronized (subscribedSyncher) {
      if (subscribedList.contains(id)) {
        // Because id is a Long, this call is remove(Object), which removes by equality. It is not
        // remove(int), which would remove by index.
        subscribedList.remove(id);
        storeSubscribedList();
      }
    }
  }

  /**
   * Returns a {@code List} with all allowed mail-classes.
   *
   * @return list of allowed mail-classes
   */
  public ArrayList getMailClasses() {
    ArrayList classNames = new ArrayList();
    synchronized (allowedObjectsSyncher) {
      if (allowedObjects != null) {
        int len = allowedObjects.length;
        for (int i = 0; i < len; i++) {
          try {
            // A class name that fails to resolve is skipped on its own. The other names still
            // appear, upper-cased; for example, a class named "Mail" becomes "MAIL".
            classNames.add(sessionController.getClassObject(allowedObjects[i]).getName().toUpperCase());
          } catch (Exception ex) {
          }
        }
      }
    }
    return classNames;
  }

  /**
   * Returns a {@code List} with all ids of allowed mail-classes.
   *
   * @return list of allowed mail-class ids
   */
  public ArrayList getMailClassIds() {
    ArrayList classIds = new ArrayList();
    synchronized (allowedObjectsSyncher) {
      if (allowedObjects != null) {
        int len = allowedObjects.length;
        for (int i = 0; i < len; i++) {
          try {
            // Same lookup as getMailClasses, but this one collects the class ids. A name that
            // fails to resolve is skipped here too.
            classIds.add(sessionController.getClassObject(allowedObjects[i]).getId());
          } catch (Exception ex) {
          }
        }
      }
    }
    return classIds;
  }

  public Long getMailboxSelectFromDate() {
    synchronized (mailboxSelectFromDateSyncher) {
      return mailboxSelectFromDate;
    }
  }

  /**
   * Namespaces are collected into a separate table and swapped in only after every entry has been
   * read. If an error escapes part way, the earlier table stays in place and the error is printed.
   */
  private void initNamespaces() throws Exception {
    synchronized (namespacesSyncher) {
      try {
        // Reading all defined Namespaces from the config.
        Hashtable tempNamespacesHash = new Hashtable();
        MetaDb metaDb = sessionController.getMetaDbInstance();

        // Each child bundle under Namespaces describes one namespace, with its own Active, Name,
        // StartFolder and Type properties.
        String ListItems[] = metaDb.listSimplePropertyBundle(METADB_BASEPATH + "/Namespaces");
        if (ListItems != null) {
          int len = ListItems.length;
          for (int i = 0; i < len; i++) {
            String mdbNamespacePath = METADB_BASEPATH + "/Namespaces/" + ListItems[i];

            boolean active = false;
            try {
              // Boolean(String) is true only for "true", ignoring case. A missing or unreadable
              // Active value leaves the namespace inactive, and it is skipped.
              active = (new Boolean(metaDb.getSimplePropertyValue(mdbNamespacePath + "/Active")[0])).booleanValue();
            } catch (Throwable th) {
            }
            if (active == true) {

              // Reading the Namespace-Name
              String name = null;
              try {
                name = metaDb.getSimplePropertyValue(mdbNamespacePath + "/Name")[0];
              } catch (Throwable th) {
              }

              // Reading the Namespace-StartFolder
              String startPath = null;
              try {
                startPath = metaDb.getSimplePropertyValue(mdbNamespacePath + "/StartFolder")[0];
                // Puts the login user's name into the start path. For example,
                // "/Users/${USERNAME}/Mail" becomes "/Users/user1/Mail" for a user named user1.
                startPath = startPath.replaceAll("\\$\\{USERNAME\\}", sessionController.getLoginUser().getName());
              } catch (Throwable th) {
              }

              // Reading Global-Object for the matching StartFolder
              FolderObjectClientBean startObject = null;
              if (startPath != null) {
                try {
                  // If the lookup fails, or the object found is not a FolderObjectClientBean,
                  // startObject stays null and the namespace is dropped at the check below.
                  startObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startPath);
                } catch (Exception ex) {
                }
              }

              // Reading the Namespace-Type
              String type = "shared";
              try {
                type = metaDb.getSimplePropertyValue(mdbNamespacePath + "/Type")[0];
              } catch (Throwable th) {
              }

              // A namespace is added only if it has a name, a start path and a resolved folder.
              // Otherwise it is left out without any message.
              if (name != null && startObject != null && startPath != null) {
                // 1 = personal, 2 = other users, 3 = shared
                int typeInt = 3;
                // Matching ignores case. Any value other than personal or otherusers, including a
                // misspelling, becomes type 3.
                if (type.equalsIgnoreCase("personal")) {
                  typeInt = 1;
                } else if (type.equalsIgnoreCase("otherusers")) {
                  typeInt = 2;
                }

                // Created a new ImapNamespaceBean for the current Namespace-MetaDB-Entry.
                ImapNamespaceBean namespaceBean = new ImapNamespaceBean(name, typeInt, startPath, startObject);
                // If two bundles share the same Name, the one read later replaces the earlier one
                // in the table.
                tempNamespacesHash.put(name, namespaceBean);
              }
            }
          }
        }
        namespacesHash = tempNamespacesHash;
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }
    }
  }

  /**
   * Rebuilds the subscription list from the user's profile entries whose keyword matches the
   * SubscribedList_ wildcard. An entry whose object can no longer be loaded is deleted from the
   * profile instead of being added to the list.
   */
  private void initSubscribeList() {
    synchronized (subscribedSyncher) {
      subscribedList = new ArrayList();
      try {
        AppUserProfileObjectClientBean appSubscribed[] = sessionController.getLoginUser().getApplicationUserProfilesWithWildcard("roiprotocols", "valdator.roiprotocols.imap.SubscribedList_%");
        if (appSubscribed != null) {
          int len = appSubscribed.length;
          for (int i = 0; i < len; i++) {
            // A value that is not a number throws NumberFormatException. The outer catch then ends
            // the loop, and the ids added before that point are kept.
            Long id = new Long(appSubscribed[i].getAppValue());

            // Check if a folder-object with this id exists. If not then delete the
            // appUserProfile entry.
            GlobalObjectClientBean mailboxObject = null;
            try {
              mailboxObject = sessionController.getGlobalObjectById(id);
            } catch (Exception ex) {
            }
            // A null result and a failed lookup are handled the same way: both lead to deleting
            // the stale profile entry.
            if (mailboxObject != null) {
              subscribedList.add(id);
            } else {
              RoiTransactionHandler rth = null;
              try {
                rth = new RoiTransactionHandler();
                rth.begin();
                appSubscribed[i].delete();
                rth.end();
                // rth is cleared only after end succeeds. The finally block therefore aborts the
                // transaction only when begin, delete or end threw.
                rth = null;
              } catch (Exception ex) {
              } finally {
                try {
                  if (rth != null) {
                    rth.abort();
                    rth = null;
                  }
                } catch (Exception ex) {
                }
              }
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Makes the stored profile entries match subscribedList by working on a copy. Entries whose id
   * is not in the list are deleted, ids that are already stored are removed from the copy, and
   * whatever remains is created. Example: list [1,2] with stored entries [2,3] deletes 3, keeps 2
   * and creates 1.
   */
  private void storeSubscribedList() {
    try {
      ArrayList clonedSubscribedList = (ArrayList) subscribedList.clone();
      AppUserProfileObjectClientBean appSubscribed[] = sessionController.getLoginUser().getApplicationUserProfilesWithWildcard("roiprotocols", "valdator.roiprotocols.imap.SubscribedList_%");
      if (appSubscribed != null) {
        int len = appSubscribed.length;
        for (int i = 0; i < len; i++) {
          Long id = new Long(appSubscribed[i].getAppValue());
          if (clonedSubscribedList.contains(id) == false) {
            appSubscribed[i].delete();
          } else {
            clonedSubscribedList.remove(id);
          }
        }
      }

      int len = clonedSubscribedList.size();
      for (int i = 0; i < len; i++) {
        // Example: id 4711 is stored under keyword "valdator.roiprotocols.imap.SubscribedList_4711"
        // with value "4711".
        String id = "" + ((Long) clonedSubscribedList.get(i)).longValue();
        AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
        // Each new entry is created in its own transaction.
        auposf.setWithTransaction(true);
        auposf.setApplication("roiprotocols");
        auposf.setKeyword("valdator.roiprotocols.imap.SubscribedList_" + id);
        auposf.setValue(id);
        auposf.create();
      }
    } catch (Exception ex) {
      // If storing fails, the error is printed, and the in-memory list keeps the change that
      // subscribe or unsubscribe already made.
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Initialize the list of allowed classes from the imap configuration in MetaDb.
   */
  private void initAllowedObjects() {
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      synchronized (allowedObjectsSyncher) {
        // Every value of this property is taken as one allowed class name.
        allowedObjects = metaDb.getSimplePropertyValue(METADB_BASEPATH + "/AllowedObjects");
      }
    } catch (Throwable t) {
      // Falls back to allowing only the mail class, but only when reading the property throws.
      allowedObjects = new String[] { MailObjectClientBean.CLASS_NAME };
    }
  }

  /**
   * Reads the selected days from the userprofile or the selected days from the metadb.
   */
  public void initMailboxSelectFrom() {
    synchronized (mailboxSelectFromDateSyncher) {
      long timespan = -1;
      boolean foundAppTimespan = false;

      // Looking for the specified appusersettings.
      try {
        AppUserProfileObjectClientBean appTimespan;
        appTimespan = sessionController.getLoginUser().getApplicationUserProfile("roiprotocols", "valdator.roiprotocols.imap.MailboxSelectedTimespan");
        if (appTimespan != null) {
          // If parseLong throws, foundAppTimespan stays false, so the MetaDb default is read next.
          timespan = Long.parseLong(appTimespan.getAppValue());
          foundAppTimespan = true;
        }
      } catch (Exception ex) {
      }

      // No appusersettings found, Look in meta-db for global default-value.
      if (foundAppTimespan == false) {
        try {
          MetaDb metaDb = sessionController.getMetaDbInstance();
          timespan = Long.parseLong(metaDb.getSimplePropertyValue(METADB_BASEPATH + "/MailboxSelectedTimespan")[0]);
        } catch (Throwable t) {
        }
      }

      // A day count of zero, a negative count, or no readable value in either place leaves the
      // cutoff null.
      if (timespan > 0) {
        // Calculate the milliseconds out of the configured days.
        timespan = timespan * 24 * 60 * 60 * 1000;
        // The cutoff is computed at the moment of the call and stays fixed until
        // initMailboxSelectFrom runs again.
        mailboxSelectFromDate = new Long(System.currentTimeMillis() - timespan);
      } else {
        mailboxSelectFromDate = null;
      }
    }
  }
}
