/*
 * Answers client requests for a document-management web UI: context menus, portal menus,
 * quick-search entries, access-identifier checks, and shell commands a client machine should run
 * for a stored object. Each public operation passes its request and an empty response bean to the
 * inherited invoke, and the matching ...Impl method does the work using the web-service session
 * bean and the session controller. Command resolution picks the first known MAC address and finds
 * the program for the file extension. It then finds the command text for the requested action,
 * checking machine, user-group and module-default properties in that order. Finally it fills
 * ${name} placeholders, including document paths mapped onto client drives, and splits each
 * command into an executable and its arguments. initImpl must run first, because most other
 * methods read the locale and session data it stores.
 */
package valdator.clientexecute.server.dynawebservice;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.beans.ClientExecuteRequestBean;
import valdator.clientexecute.client.beans.ClientExecuteResponseBean;
import valdator.clientexecute.client.beans.ContextMenuEntry;
import valdator.clientexecute.client.beans.ContextMenuRequestBean;
import valdator.clientexecute.client.beans.ContextMenuResponseBean;
import valdator.clientexecute.client.beans.GetPortalMenuRequestBean;
import valdator.clientexecute.client.beans.GetPortalMenuResponseBean;
import valdator.clientexecute.client.beans.GetQuickSearchRequestBean;
import valdator.clientexecute.client.beans.GetQuickSearchResponseBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierRequestBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierResponseBean;
import valdator.clientexecute.client.beans.PortalMenuItemBean;
import valdator.clientexecute.client.beans.QuickSearchItemBean;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roiwebui.common.MenuBean;
import valdator.roiwebui.common.MenuEntryBean;
import valdator.roiwebui.common.MenuHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.QuickSearchHelper;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.roiwebui.portal.common.PortalMenuHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no fields; all state arrives through method parameters, the request beans, the
 * WebServiceSessionBean and the MetaDb property tree under MAIN_MACHINE_MANAGEMENT,
 * MAIN_GROUP_MANAGEMENT and MAIN_MODULE_MANAGEMENT/clientexecute.
 */
public class ClientExecuteWebService extends DynaWebservicesNgOsHandlerImpl {

    /**
     * Each public operation below follows the same pattern: hand the request and a new, empty
     * response bean to invoke and cast the result back. The cast only succeeds if invoke returns
     * an object of that response type.
     */
    public ClientExecuteResponseBean getExecuteCommand(final ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
        return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
    }

    /**
     * Same bean types as getExecuteCommand; the work for this operation is done by
     * getOpenFolderCommandImpl, which always uses the FileExplorer program and the openFolder
     * action.
     */
    public ClientExecuteResponseBean getOpenFolderCommand(final ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
        return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
    }

    public ContextMenuResponseBean getContextMenu(final ContextMenuRequestBean requestBean) throws DynaWebservicesException {
        return (ContextMenuResponseBean) super.invoke(requestBean, new ContextMenuResponseBean());
    }

    /**
     * No cast is needed here because invoke's declared result is already assignable to
     * DynaGenericResponseBean; the other operations narrow it to their own response type.
     */
    public DynaGenericResponseBean init(final DynaGenericRequestBean requestBean) throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    /**
     * The command work for this call is done by callClientImpl, which needs no document id and
     * reads the ClientCommand parameter instead.
     */
    public ClientExecuteResponseBean callClient(final ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
        return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
    }

    /**
     * getUniqueIdImpl answers this call by reporting the first registered MAC address of the
     * caller.
     */
    public ClientExecuteResponseBean getUniqueId(final ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
        return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
    }

    /**
     * The portal menu is assembled by getPortalMenuImpl from mandator-specific and per-user menu
     * folders.
     */
    public GetPortalMenuResponseBean getPortalMenu(final GetPortalMenuRequestBean requestBean) throws DynaWebservicesException {
        return (GetPortalMenuResponseBean) super.invoke(requestBean, new GetPortalMenuResponseBean());
    }

    /**
     * Quick-search items are converted and translated in getQuickSearchImpl.
     */
    public GetQuickSearchResponseBean getQuickSearch(final GetQuickSearchRequestBean requestBean) throws DynaWebservicesException {
        return (GetQuickSearchResponseBean) super.invoke(requestBean, new GetQuickSearchResponseBean());
    }

    /**
     * The result holds one boolean per requested identifier, in request order.
     */
    public HasParameterAccessIdentifierResponseBean hasParameterAccessIdentifier(HasParameterAccessIdentifierRequestBean requestBean)
            throws DynaWebservicesException {
        return (HasParameterAccessIdentifierResponseBean) super.invoke(requestBean, new HasParameterAccessIdentifierResponseBean());
    }

    /**
     * Builds the flat context-menu list for the current selection. It classifies the selected
     * objects into a selection code and asks MenuHelper for the menu tree of the last selected
     * object, or of the folder when nothing is selected. getMenuRec then flattens and filters that
     * tree against the entries' ForFile/ForFolder/ForMultiple/ForNone flags. On any exception the
     * response carries the error set by error() and no menu entries.
     */
    public ContextMenuResponseBean getContextMenuImpl(final ContextMenuRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
            final SessionController sessionController) throws DynaWebservicesException {
        ContextMenuResponseBean respBean = new ContextMenuResponseBean();
        try {
            HttpServletRequest request = wsSessionBean.getRequest();
            MenuHelper menuHelper = new MenuHelper(request);
            // The session locale is copied onto the request's WebContext before the menu tree is
            // requested, so any locale-dependent step of the lookup sees the caller's language.
            WebContext webContext = WebContext.getInstance(request);
            webContext.setLocale(wsSessionBean.getLocale());

            ObjectLookupBean[] objects = requestBean.getObjects();
            ObjectLookupBean folder = requestBean.getFolder();

            ArrayList objectList = new ArrayList();
            GlobalObjectClientBean gObject = null;
            // These two flags only matter when no objects are sent; they then stand in for the
            // selection type.
            boolean globalIsFolder = requestBean.getIsFolder();
            boolean globalIsFile = requestBean.getIsFile();

            // Selection code: -1 nothing selected, 0 only files, 1 only folders, 2 a mix of files
            // and folders. getMenuRec matches it against the ForNone, ForFile, ForFolder and flag
            // combinations.
            int selection = -1;
            boolean multiple = false;

            if (objects != null) {
                int len = objects.length;
                // More than one object counts as a multiple selection, which later hides every
                // entry lacking ForMultiple, even when all objects are of one kind.
                if (len > 1) {
                    multiple = true;
                }
                for (int i = 0; i < len; i++) {
                    // gObject keeps the last looked-up object after the loop, and that object
                    // alone is used to request the menu tree.
                    gObject = lookupObject(sessionController, objects[i]);
                    if (gObject.getIsFolder()) {
                        // Example: objects [file, folder] give 0 after the file, then 2 after the
                        // folder; [folder, folder] give 1 then 1. Once 2 is reached, later objects
                        // leave it at 2.
                        if ((selection == 0) || (selection == 2)) {
                            selection = 2; // multiple selection with folder
                        } else {
                            selection = 1; // only folder selected
                        }
                    } else { // file
                        if ((selection == 1) || (selection == 2)) {
                            selection = 2; // multiple selection with folder
                        } else {
                            selection = 0; // only file selected
                        }
                    }
                    objectList.add(gObject);
                } // END for
            } // END if (objects != null)
            else {
                // Without objects, isFolder takes precedence over isFile; with neither set the
                // code stays -1, so only ForNone entries survive.
                if (globalIsFolder) {
                    selection = 1;
                } else if (globalIsFile) {
                    selection = 0;
                }
            }

            // lookupObject returns null for a missing folder bean, and areaName then stays null.
            GlobalObjectClientBean gFolder = lookupObject(sessionController, folder);

            String areaName = null;
            if (gFolder != null) {
                areaName = gFolder.getAreaName();
            }

            ArrayList menus = null;

            // When nothing was selected, the folder serves as both object and folder for the menu
            // request.
            if (gObject != null) {
                menus = menuHelper.getContextMenu(gObject, gFolder, areaName);
            } else {
                menus = menuHelper.getContextMenu(gFolder, gFolder, areaName);
            }

            ArrayList menuList = new ArrayList();
            // Starts the recursive flattening with an empty menu path; all filtering state is
            // passed in unchanged and menuList collects the results.
            getMenuRec(wsSessionBean, menus, menuList, "", selection, multiple, gObject, gFolder, globalIsFolder, globalIsFile);

            // Converts the collected list into the array type the response bean expects; an empty
            // menu gives a zero-length array.
            int len = menuList.size();
            ContextMenuEntry[] contMenus = new ContextMenuEntry[len];
            for (int i = 0; i < len; i++) {
                contMenus[i] = (ContextMenuEntry) menuList.get(i);
            }

            respBean.setMenuEntries(contMenus);
        } catch (Exception e) {
            // error() fills the response with the failure; the entries are left unset in that
            // case.
            error(respBean, e);
        }
        return respBean;
    } // END getContextMenuImpl

    /** @noinspection unused*/
    private void getMenuRec(final WebServiceSessionBean wsSessionBean, final ArrayList menus, final ArrayList menuList,
            final String path, final int selection, final boolean multiple, final GlobalObjectClientBean gObject,
            final GlobalObjectClientBean gFolder, final boolean globalIsFolder, final boolean globalIsFile) {
        // Walks one level of the menu tree. MenuBean items recurse with an extended path, and
        // MenuEntryBean items become ContextMenuEntry objects when they pass the selection
        // filters. prevWasSep and menuCount are local to each level, so separator rules apply per
        // submenu, while menuList is shared by all levels. Items of other types are only logged.
        if (menus != null) {
            int len = menus.size();
            int i = 0;
            boolean prevWasSep = false;
            int menuCount = 0;
            for (i = 0; i < len; i++) {
                Object o = menus.get(i);

                // A submenu's entries are added to the same flat list with the submenu's text key
                // appended to the path. For example, an entry inside submenu key Edit at top level
                // gets menu structure "/Edit", and one level deeper "/Edit/Sub".
                if (o instanceof MenuBean) {
                    MenuBean mb = (MenuBean) o;
                    ArrayList entries = mb.getMenuEntries();
                    getMenuRec(wsSessionBean, entries, menuList, path + "/" + mb.getTextKey(), selection, multiple, gObject, gFolder, globalIsFolder, globalIsFile);
                } else if (o instanceof MenuEntryBean) {
                    MenuEntryBean meb = (MenuEntryBean) o;

                    System.err.println("Textkey: " + meb.getTextKey());
                    System.err.println("Textkey: " + meb.getParameterIdentifier());

                    ContextMenuEntry cme = new ContextMenuEntry();
                    // The label is translated with the session locale through getText; the path
                    // built above uses untranslated text keys.
                    cme.setText(getText(wsSessionBean, meb.getTextKey()));
                    boolean valid = true;
                    cme.setMenuStructure(path);

                    // A separator is kept only if a counted entry came before it in this level, it
                    // is not the last item, and the previously counted item was not a separator.
                    // This keeps separators from leading, trailing or repeating.
                    if (meb.getType() == 3) { // separator
                        cme.setSeperator(true);
                        // wenn noch kein richtiger menueantrag vorher auftrat
                        // dann machen wir keinen seprator
                        if ((menuCount == 0) || (i == (len - 1))) {
                            valid = false;
                        }
                        if (prevWasSep) {
                            valid = false;
                        }
                        // Only a kept separator updates prevWasSep and menuCount, so a dropped one
                        // does not block the next separator.
                        if (valid) {
                            prevWasSep = true;
                            menuCount++;
                        }
                    } else {
                        // An entry without parameters skips every flag check and stays valid. It
                        // is added, but it does not reset prevWasSep or raise menuCount.
                        ParameterBean params = meb.getParameters();
                        if (params != null) {
                            // Each flag defaults to false when absent, so an entry must opt in
                            // explicitly to each selection type it supports.
                            boolean forFile = getBooleanParam(params, "ForFile", false);
                            boolean forFolder = getBooleanParam(params, "ForFolder", false);
                            boolean forMultiple = getBooleanParam(params, "ForMultiple", false);
                            boolean forNone = getBooleanParam(params, "ForNone", false);
                            boolean forValdatorCoreDrive = getBooleanParam(params, "ForValdatorCoreDrive", false);

                            // An entry is enabled unless it is marked ForValdatorCoreDrive and the
                            // menu entry itself is inactive; disabled entries are still listed.
                            cme.setEnabled(!forValdatorCoreDrive || meb.getIsActive());

                            String ident = meb.getParameterIdentifier();
                            // A "command:" prefix marks a client command. For example,
                            // "command:openLocal" sets command "openLocal", while any other
                            // identifier is passed through as is.
                            if (ident.startsWith("command:")) {
                                cme.setCommand(ident.substring("command:".length()));
                            } else {
                                cme.setIdentifiert(ident);
                            }

                            // Core-drive entries need at least a selected object or a folder to
                            // act on.
                            if (forValdatorCoreDrive && (gObject == null) && (gFolder == null)) {
                                valid = false;
                            }

                            if (valid && multiple && !forMultiple) {
                                valid = false;
                            }

                            // Checks the selection code against the flags. Files need ForFile,
                            // folders need ForFolder, a mix needs either one, and an empty
                            // selection needs ForNone. For example, selection 2 with only
                            // ForFolder set keeps the entry.
                            if (valid) { // on files/folders we check the flags
                                if ((selection == 0) && !forFile) {
                                    valid = false;
                                } else if ((selection == 1) && !forFolder) {
                                    valid = false;
                                } else if ((selection == 2) && !(forFile || forFolder)) {
                                    valid = false;
                                } else if ((selection == -1) && !forNone) {
                                    valid = false;
                                }
                            }

                            // A kept entry clears prevWasSep so the next separator may be shown,
                            // and it counts toward menuCount.
                            if (valid) {
                                prevWasSep = false;
                                menuCount++;
                            }
                        } // END if (params != null)
                    }

                    if (valid) {
                        menuList.add(cme);
                    }

                    // wenn der letzte Menueantrag ein Separator war, dann
                    // entfernen wir ihn
                    if (prevWasSep && (i == (len - 1)) && (menuList.size() > 0)) {
                        menuList.remove(menuList.size() - 1);
                    }
                }
                System.err.println(o.getClass().getName());
            } // END for menus               
        } // END if (menus != null)
    } // END getMenuRec

    /**
     * Reads a flag from the entry's parameters; the stored value must be a String. Boolean parsing
     * yields true only for "true" in any letter case, and any other text gives false.
     */
    private boolean getBooleanParam(final ParameterBean params, final String key, final boolean defaultValue) {
        boolean bRet = defaultValue;
        Object param = params.getParameter(key);
        if (param != null) {
            // The Boolean object is unboxed into bRet; a missing key keeps defaultValue.
            bRet = new Boolean((String) param);
        }
        return bRet;
    } // END getBooleanParam

    /**
     * Resolves a lookup bean in priority order: a non-empty full path first, then a positive
     * object id, then class name plus name. Only the first of these that is filled in is tried.
     * Returns null for a null bean or when no criterion is filled in.
     */
    protected GlobalObjectClientBean lookupObject(final SessionController sessionController, final ObjectLookupBean olBean)
            throws Exception {
        GlobalObjectClientBean globalObject = null;
        if (olBean == null) {
            return null;
        }
        if ((olBean.getFullPath() != null) && (olBean.getFullPath().length() > 0)) {
            return sessionController.findGlobalObjectByPath(olBean.getFullPath());
        } else if (olBean.getObjectId() > 0) {
            return sessionController.getGlobalObjectById(new Long(olBean.getObjectId()));
        } else if ((olBean.getClassName() != null) && (olBean.getName() != null) && (olBean.getClassName().length() > 0)
                && (olBean.getName().length() > 0)) {
            ClassObjectClientBean classObject = sessionController.getClassObject(olBean.getClassName());
            // Searches instances of the named class by their name attribute; when several objects
            // match, the first one returned is used.
            SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
                    olBean.getName(), true, classObject);
            if ((soArr != null) && (soArr.length > 0)) {
                return (GlobalObjectClientBean) soArr[0];
            }
        }

        return globalObject;
    } // END lookupObject

    /**
     * Works out the shell commands a client should run for a document. It takes the document from
     * docId and its extension from the name. It then finds the program for that extension
     * (machine, groups, module defaults, explorer_internal for folders) and the command for the
     * requested action (machine, groups, module defaults, built-in explorer fallback).
     * Placeholders are filled and the commands split into executable and arguments. Every failure
     * sets an error key and a redirect URL configured for that key under the callerId.
     */
    public ClientExecuteResponseBean getExecuteCommandImpl(final ClientExecuteRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        ClientExecuteResponseBean respBean = new ClientExecuteResponseBean();
        try {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            // Request parameters arrive as parallel name and value arrays; a repeated name keeps
            // its last value, and a null value makes Hashtable.put throw.
            Hashtable params = new Hashtable();
            String[] names = requestBean.getParameterNames();
            String[] values = requestBean.getParameterValues();
            if (names != null) {
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    params.put(names[i], values[i]);
                }
            }

            GlobalObjectClientBean globalObject = null;

            // A missing or non-numeric docId, or a failed lookup, is swallowed here and leads to
            // the CLIENTEXECUTE_DOCID_NOTVALID result below.
            try {
                globalObject = sessionController.getGlobalObjectById(new Long((String) params.get("docId")));
            } catch (Exception e) {
            }

            // The error key must be set before buildRedirectUrl, because it selects the
            // errorredirect property by that key.
            if (globalObject == null) {
                respBean.setErrorKey("CLIENTEXECUTE_DOCID_NOTVALID");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            // The extension is the text after the last dot. For example, "report.final.pdf" gives
            // "pdf", while "README" and "notes." both give an empty extension.
            String name = globalObject.getName();
            String extension = "";
            if (name.lastIndexOf(".") != -1) {
                extension = name.substring(name.lastIndexOf(".") + 1);
            }

            // The client sends all of its MAC addresses. The first one that has a
            // MAIN_MACHINE_MANAGEMENT bundle becomes the machine key, and lookup errors just move
            // on to the next address. Unlike the folder and unique-id calls, no match is not an
            // error here: resolution continues with group and module defaults.
            String[] macAddresses = requestBean.getMacAddresses();
            int len = macAddresses.length;

            int i = 0;
            String actMac = null;
            String actProg = null;

            for (i = 0; i < len; i++) {
                try {
                    String[] macCheck =
                            metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
                    if (macCheck != null) {
                        actMac = macAddresses[i];
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // Machine- and group-specific program resolution only runs when a registered machine
            // was found.
            if (actMac != null) {
                actProg = getActProg(metaDb, globalObject, actMac, extension);
            } // END if (actMac != null)

            // extensions von default
            if (actProg == null) {
                try {
                    actProg =
                            metaDb
                                    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/"
                                            + extension)[0];
                } catch (Exception e) {
                }
                if (actProg == null) {
                    try {
                        if (globalObject.getIsFolder()) {
                            actProg =
                                    metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/FOLDER")[0];
                        } else {
                            actProg =
                                    metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/UNKNOWN_EXTENSION")[0];
                        }
                    } catch (Throwable e) {
                    }
                }
            }

            // Folders always end up with a program, because explorer_internal is used when no
            // property names one.
            if ((actProg == null) && globalObject.getIsFolder()) {
                actProg = "explorer_internal";
            }

            if (actProg == null) {
                respBean.setErrorKey("CLIENTEXECUTE_EXTENSION_NOT_DEFINED");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            // The action names the shell verb whose Command property is read, for example
            // MAIN_MACHINE_MANAGEMENT/<mac>/SOFTWARE/<program>/shell/<action>/Command.
            String action = (String) params.get("action");
            if (action == null) {
                respBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_GIVEN");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            String[] commands = null;

            try {
                // The machine-specific command is only possible with a registered MAC; otherwise
                // the search starts at the user's groups.
                if (actMac != null) {
                    commands =
                            metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/SOFTWARE/"
                                    + actProg + "/shell/" + action + "/Command");
                }
            } catch (Exception e) {
            }

            // wir versuchen die daten aus einer gruppe ${Group} zu ziehen (alle gruppen des users)
            if (commands == null) {
                try {
                    commands =
                            getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/SOFTWARE/" + actProg + "/shell/"
                                    + action + "/Command");
                } catch (Exception e) {
                }
            }
            // default holen
            if (commands == null) {
                try {
                    commands =
                            metaDb
                                    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/SOFTWARE/"
                                            + actProg + "/shell/" + action + "/Command");
                } catch (Exception e) {
                }
            }

            // notbehelf wenn neine anderweitigen einstellungen vorhanden sind
            if ((commands == null) && actProg.equals("explorer_internal")) {
                // Built-in command used when explorer_internal has no configured command.
                // buildExecCommands splits it into cmd.exe, /c, explorer.exe and a last argument
                // that keeps literal quotes around ${File}.
                commands = new String[] { "cmd.exe /c \"explorer.exe\" \"\\\"${File}\\\"\"" };
            }

            if (commands == null) {
                respBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_DEFINED");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            // buildReplaceValues fills replacedValues with placeholder values. A non-null result
            // is an error response, such as CLIENTEXECUTE_MOUNT_NOT_FOUND, which is returned in
            // place of respBean.
            Hashtable replacedValues = new Hashtable();
            ClientExecuteResponseBean respBeanTmp =
                    buildReplaceValues(sessionController, params, actMac, metaDb, replacedValues, requestBean);
            if (respBeanTmp != null) {
                buildRedirectUrl(params.get("callerId").toString(), respBeanTmp, metaDb);
                return respBeanTmp;
            }
            // Placeholders are only filled in the arguments, not in the executable token; see
            // buildExecCommands.
            ClientExecuteCommands[] cec = buildExecCommands(commands, replacedValues);
            respBean.setExecuteCommands(cec);
            // redirect url holen
            String redirUrl =
                    metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/"
                            + params.get("callerId").toString() + "/" + "errorredirect/" + "NO_ERROR")[0];
            respBean.setRedirectUrl(redirUrl);
        } catch (Throwable e) {
            // If an error key was already set (for example, when reading its redirect URL failed),
            // the key is kept and the throwable only printed. Otherwise error() records the
            // failure.
            if (respBean.getErrorKey() == null) {
                error(respBean, e);
            } else {
                e.printStackTrace(System.err);
            }
        }

        return respBean;
    } // END getExecuteCommandImpl

    /**
     * Resolves the program name for an extension in four steps, returning the first hit. It tries
     * the machine's entry for the extension, then the machine's FOLDER or UNKNOWN_EXTENSION entry,
     * then the same two lookups across the user's groups. Lookups that fail or return nothing are
     * absorbed, so the result is null when no step matches.
     */
    private String getActProg(final MetaDb metaDb, final GlobalObjectClientBean globalObject, final String actMac,
            final String extension) throws Throwable {
        String actProg = null;

        try {
            actProg =
                    metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/EXTENSIONS/" + extension)[0];
        } catch (Exception e) {
        }
        if (actProg == null) {
            try {
                if (globalObject.getIsFolder()) {
                    actProg =
                            metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/EXTENSIONS/FOLDER")[0];
                } else {
                    actProg =
                            metaDb
                                    .getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac
                                            + "/EXTENSIONS/UNKNOWN_EXTENSION")[0];
                }
            } catch (Throwable e) {
            }
        }

        // wir versuchen die daten aus einer gruppe ${Group} zu ziehen (alle gruppen des users)
        if (actProg == null) {
            try {
                // ${Group} is replaced by each of the user's groups in turn by getValueFromGroup;
                // [0] on a null result throws and is caught.
                actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/" + extension)[0];
            } catch (Exception e) {
            }
        }
        // wir versuchen die daten aus einer gruppe ${Group} zu ziehen (alle gruppen des users)
        if (actProg == null) {
            try {
                if (globalObject.getIsFolder()) {
                    actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/FOLDER")[0];
                } else {
                    actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/UNKNOWN_EXTENSION")[0];
                }
            } catch (Throwable e) {
            }
        }
        return actProg;
    } // END getActProg

    /**
     * Produces the command that opens a folder on the client, always using program FileExplorer
     * and action openFolder. Unlike getExecuteCommandImpl, it requires a registered MAC and reads
     * only the machine-specific command, with no group or default fallback. Placeholder filling,
     * command splitting and redirect handling work as in getExecuteCommandImpl.
     */
    public ClientExecuteResponseBean getOpenFolderCommandImpl(final ClientExecuteRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        ClientExecuteResponseBean respBean = new ClientExecuteResponseBean();
        try {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            String action = "openFolder";
            String program = "FileExplorer";
            Hashtable params = new Hashtable();
            String[] names = requestBean.getParameterNames();
            String[] values = requestBean.getParameterValues();
            if (names != null) {
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    params.put(names[i], values[i]);
                }
            }

            FolderObjectClientBean folderObject = null;
            try {
                // An id that is missing, non-numeric or not a folder raises an exception,
                // including the ClassCastException from the cast. The catch turns it into the
                // DOCID_NOTVALID result.
                folderObject =
                        (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long((String) params
                                .get("folderId")));
            } catch (Exception e) {
            }

            if (folderObject == null) {
                respBean.setErrorKey("CLIENTEXECUTE_DOCID_NOTVALID");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            String[] macAddresses = requestBean.getMacAddresses();
            int len = macAddresses.length;

            int i = 0;
            String actMac = null;
            String actProg = null;

            for (i = 0; i < len; i++) {
                try {
                    String[] macCheck =
                            metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
                    if (macCheck != null) {
                        actMac = macAddresses[i];
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // Without a registered machine there is nowhere to read the command from, so this is
            // an error here.
            if (actMac == null) {
                respBean.setErrorKey("CLIENTEXECUTE_MACADDRESS_NOTFOUND");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            String[] commands = null;

            try {
                commands =
                        metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/SOFTWARE/" + program
                                + "/shell/" + action + "/Command");
            } catch (Exception e) {
            }

            if (commands == null) {
                respBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_DEFINED");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            // Any ":id:" parameters, for example a folder id with type path, are resolved to
            // client paths before the command is split.
            Hashtable replacedValues = new Hashtable();
            ClientExecuteResponseBean respBeanTmp =
                    buildReplaceValues(sessionController, params, actMac, metaDb, replacedValues, requestBean);
            if (respBeanTmp != null) {
                buildRedirectUrl(params.get("callerId").toString(), respBeanTmp, metaDb);
                return respBeanTmp;
            }
            ClientExecuteCommands[] cec = buildExecCommands(commands, replacedValues);
            respBean.setExecuteCommands(cec);
            // redirect url holen
            String redirUrl =
                    metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/"
                            + params.get("callerId").toString() + "/" + "errorredirect/" + "NO_ERROR")[0];
            respBean.setRedirectUrl(redirUrl);
        } catch (Throwable e) {
            if (respBean.getErrorKey() == null) {
                error(respBean, e);
            } else {
                e.printStackTrace(System.err);
            }
        }

        return respBean;
    } // END getOpenFolderCommandImpl

    /**
     * Runs a named client command that needs no document. The command text comes from
     * MAIN_MODULE_MANAGEMENT/clientexecute/WindowsClient/<ClientCommand>/Command. All request
     * parameters, plus uniqueId set to the matched MAC, serve directly as placeholder values
     * without ":id:" resolution. The redirect URL is always empty on success.
     */
    public ClientExecuteResponseBean callClientImpl(final ClientExecuteRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        ClientExecuteResponseBean respBean = new ClientExecuteResponseBean();
        try {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            Hashtable params = new Hashtable();
            String[] names = requestBean.getParameterNames();
            String[] values = requestBean.getParameterValues();
            if (names != null) {
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    params.put(names[i], values[i]);
                }
            }

            String[] macAddresses = requestBean.getMacAddresses();
            int len = macAddresses.length;

            int i = 0;
            String actMac = null;
            String actProg = null;

            for (i = 0; i < len; i++) {
                try {
                    String[] macCheck =
                            metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
                    if (macCheck != null) {
                        actMac = macAddresses[i];
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // If no MAC matched, actMac is null and Hashtable.put throws NullPointerException,
            // which the outer catch passes to error().
            params.put("uniqueId", actMac);
            String[] commands =
                    metaDb
                            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/WindowsClient/"
                                    + params.get("ClientCommand") + "/Command");

            ClientExecuteCommands[] cec = buildExecCommands(commands, params);
            respBean.setExecuteCommands(cec);
            respBean.setRedirectUrl("");
        } catch (Throwable e) {
            if (respBean.getErrorKey() == null) {
                error(respBean, e);
            } else {
                e.printStackTrace(System.err);
            }
        }

        return respBean;
    } // END callClientImpl

    /**
     * Fills hRet with placeholder values from the request parameters. Keys of the form
     * field:id:type carry an object id. Type "name" maps the field to the object's name, and type
     * "path" maps it to the object's location on a client drive, plus field.parent and, with a
     * drive letter, field.drive. All other keys are copied as is. Returns null on success or an
     * error bean when no drive mapping fits; the method returns at the first such failure.
     */
    private ClientExecuteResponseBean buildReplaceValues(final SessionController sessionController, final Hashtable params,
            final String actMac, final MetaDb metaDb, final Hashtable hRet, final ClientExecuteRequestBean requestBean)
            throws Throwable {
        ClientExecuteResponseBean respBean = null;

        String aMac = actMac != null ? actMac : "MAC_NOT_DEFINED";
        // Each drive location is a property path: its last segment keys the StartPath cache, and
        // its StartPath, IncludePaths, ExcludePaths and MountTo sub-properties are read below.
        String[] shares = metaDb.getAllDriveLocations(actMac);

        // Drives the client reported itself, as mount-to to start-path pairs; they are only used
        // when no configured drive matches.
        Hashtable addShares = handleClientDrives(requestBean);

        Enumeration paramEnum = params.keys();
        while (paramEnum.hasMoreElements()) {
            String key = paramEnum.nextElement().toString();
            String value = params.get(key).toString();
            // Example key "File:id:path": tokenizing on ':' gives fieldName "File", skips "id" and
            // gives type "path". The ":id:" test ignores letter case.
            if (key.toLowerCase().indexOf(":id:") != -1) {
                StringTokenizer st = new StringTokenizer(key, ":");
                String fieldName = st.nextElement().toString();
                st.nextElement(); // id
                String type = st.nextElement().toString();
                GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(value));
                if (type.equalsIgnoreCase("name")) {
                    hRet.put(fieldName, globalObject.getName());
                } else if (type.equalsIgnoreCase("path")) {
                    // The object's folder paths are tried in array order, and for each one the
                    // shares in order; the first share that accepts the path wins.
                    String[] filePathArr = globalObject.getAllFolderPath();
                    int len = shares.length;
                    int i = 0;
                    String mountTo = null;
                    String relPath = null;
                    // Caches each share's StartPath by its last path segment for the length of
                    // this key's mapping, so repeated paths do not re-read it.
                    Hashtable pathCache = new Hashtable();
                    String pathSep = "/";
                    int lenFp = filePathArr.length;
                    int j = 0;
                    for (j = 0; j < lenFp; j++) {
                        for (i = 0; i < len; i++) {
                            boolean isValidMount = true;
                            String startPath = null;
                            String oneShare = shares[i].substring(shares[i].lastIndexOf("/") + 1);
                            if (pathCache.containsKey(oneShare + "_StartPath")) {
                                startPath = (String) pathCache.get(oneShare + "_StartPath");
                            } else {
                                startPath =
                                        metaDb
                                                .getSimplePropertyValue(shares[i] + "/StartPath")[0];                                                
                                pathCache.put(oneShare + "_StartPath", startPath);
                            }
                            
                            String[] includePaths = metaDb.getSimplePropertyValue( shares[i] + "/IncludePaths");
                            String[] excludePaths = metaDb.getSimplePropertyValue( shares[i] + "/ExcludePaths");
                        	
                            // merke: exclude und include schliessen sich aus
                            if( null != includePaths ) {
                            	isValidMount = false;
                            	int lenIn = includePaths.length;
                            	for( int in=0; in < lenIn; in++ ) {
                            		if (filePathArr[j]
                                             .toLowerCase()                                          
                                                .startsWith(includePaths[in].toLowerCase())) {
                            			isValidMount = true;
                            			break;
                            		}
                            	}
                            }
                            if( ((null == includePaths) && (null !=excludePaths))) {
                            	isValidMount = true;
                            	int lenIn = excludePaths.length;
                            	for( int in=0; in < lenIn; in++ ) {
                            		if (filePathArr[j]
                                             .toLowerCase()                                          
                                                .startsWith(excludePaths[in].toLowerCase())) {
                            			isValidMount = false;
                            			break;
                            		}
                            	}
                            }
                            
                            // Worked example: StartPath "/Projects", path "/Projects/Alpha/Docs"
                            // and MountTo "P:\" give relPath "alpha\docs" and separator "\". The
                            // +1 skips the separator after the start path, and relPath is
                            // lower-cased because it is cut from the lower-cased path.
                            if( isValidMount  && filePathArr[j]
                                                            .toLowerCase()                                          
                                                               .startsWith(startPath.toLowerCase())) {                                                                                        
                                mountTo =
                                        metaDb
                                                .getSimplePropertyValue(shares[i] + "/MountTo")[0];
                                if (filePathArr[j].toLowerCase().equals(
                                        startPath.toLowerCase())) {
                                    relPath = "";
                                } else {
                                    relPath =
                                            filePathArr[j].toLowerCase()
                                                    .substring(
                                                            startPath.toLowerCase()
                                                                    .length() + 1);
                                }
                                // The separator style follows MountTo: a backslash in it switches
                                // relPath to backslashes, otherwise to forward slashes; pathSep is
                                // later used to find the parent.
                                if (mountTo.indexOf("\\") != -1) {
                                    relPath = relPath.replace('/', '\\');
                                    pathSep = "\\";
                                } else {
                                    relPath = relPath.replace('\\', '/');
                                    pathSep = "/";
                                }
                                break;
                            }
                        } // END for i
                        // Stops trying further folder paths once one produced a relative path.
                        if (relPath != null) {
                            break;
                        }
                    } // END for j=0
                      // Wenn jetzt is null gilt kein Mount, wir schauen unsere additionals nach
                    if ((mountTo == null) || (relPath == null)) {
                        Enumeration keys = addShares.keys();
                        while (keys.hasMoreElements()) {
                            String mTo = (String) keys.nextElement();
                            String sPath = (String) addShares.get(mTo);
                            for (j = 0; j < lenFp; j++) {
                                if (filePathArr[j].toLowerCase().startsWith(sPath.toLowerCase())) {
                                    mountTo = mTo;
                                    if (filePathArr[j].toLowerCase().equals(sPath.toLowerCase())) {
                                        relPath = "";
                                    } else {
                                        relPath =
                                                filePathArr[j].toLowerCase().substring(sPath.toLowerCase().length() + 1);
                                    }
                                    if (mountTo.indexOf("\\") != -1) {
                                        relPath = relPath.replace('/', '\\');
                                        pathSep = "\\";
                                    } else {
                                        relPath = relPath.replace('\\', '/');
                                        pathSep = "/";
                                    }
                                    break;
                                }
                            } // END for j=0
                            if (relPath != null) {
                                break;
                            } // wir haben was
                        }
                    } // END if
                    // mountTo and relPath are joined without adding a separator, so MountTo must
                    // end with one. For example, "P:\" plus "alpha\docs" gives "P:\alpha\docs",
                    // with File.parent "P:\alpha" and File.drive "P:". The drive entry is only set
                    // when the colon is the second character.
                    if ((mountTo != null) && (mountTo.trim().length() != 0) && (relPath != null)) {
                        String fullPath = mountTo + relPath;
                        hRet.put(fieldName, fullPath);
                        if(fullPath.indexOf(pathSep) != -1 ) {
                        	String parentPath = fullPath.substring(0,fullPath.lastIndexOf(pathSep));
                        	hRet.put(fieldName + ".parent",parentPath);
                        }
                        if( fullPath.indexOf(":") == 1 ) {
                        	hRet.put(fieldName + ".drive",fullPath.substring(0,1) + ":");
                        }
                        
                    } else {
                        // mount nicht gefunden, wir geben eine meldung aus
                        respBean = new ClientExecuteResponseBean();
                        respBean.setErrorKey("CLIENTEXECUTE_MOUNT_NOT_FOUND");
                        return respBean;
                    }
                } else {
                    hRet.put(key, value);
                }
            } else {
                hRet.put(key, value);
            }
        }
        return null;
    } // END buildReplaceValues

    /**
     * Reads client-reported drives from the parameters drives.mountTo and drives.startPath. Both
     * are '?'-separated lists paired by position; for example "X:\?Y:\" with "/A?/B" gives X:\
     * mapped to /A and Y:\ mapped to /B. Returns an empty table unless both parameters are
     * present.
     */
    private Hashtable handleClientDrives(final ClientExecuteRequestBean reqBean) throws Exception {
        Hashtable addShares = new Hashtable();
        Hashtable params = new Hashtable();
        String[] names = reqBean.getParameterNames();
        String[] values = reqBean.getParameterValues();

        if (names != null) {
            int len = names.length;
            for (int i = 0; i < len; i++) {
                params.put(names[i], values[i]);
            }
        }

        // Jetzt werten wir Client Spezifische Laufwerke aus (Zusammenbau)
        if (params.containsKey("drives.mountTo") && params.containsKey("drives.startPath")) {
            String mTo = (String) params.get("drives.mountTo");
            String paths = (String) params.get("drives.startPath");
            // split takes a regular expression, so the question mark is escaped to match it
            // literally.
            String[] mounts = mTo.split("\\?");
            String[] startPaths = paths.split("\\?");
            int len = mounts.length;
            for (int i = 0; i < len; i++) {
                addShares.put(mounts[i], startPaths[i]);
            }
        }
        return addShares;
    } // END handleClientDrives

    /**
     * Splits each command string into an executable and its arguments and fills ${key}
     * placeholders in the arguments from replacedValues. Spaces separate tokens outside double
     * quotes; quotes group text and are dropped, and \" stands for a literal quote. Returns null
     * when commands is null or empty. Worked example: cmd.exe /c "explorer.exe" "\"${File}\""
     * gives executable cmd.exe and arguments /c, explorer.exe and "${File}" with literal quotes,
     * where ${File} is then replaced.
     */
    public ClientExecuteCommands[] buildExecCommands(String[] commands, final Hashtable replacedValues) {
        ArrayList commandList = null;
        StringUtils stringUtils = new StringUtils();
        if (commands != null) {
            commandList = new ArrayList();
            int len = commands.length;
            for (int i = 0; i < len; i++) {
                String oneCommand = commands[i];
                // Escaped quotes are masked first so the quote toggling below does not see them;
                // the mask is restored in each finished token.
                oneCommand = stringUtils.strReplace(oneCommand, "\\\"", "$$BACKSLASHQUOTE$$");
                // Scans byte by byte in the platform default encoding, widening each byte to a
                // char.
                byte[] bytes = oneCommand.getBytes();
                int len1 = bytes.length;
                boolean inQuotes = false;
                StringBuffer oneElem = new StringBuffer();
                ArrayList elements = new ArrayList();
                for (int j = 0; j < len1; j++) {
                    char c = (char) bytes[j];
                    // A token ends at an unquoted space or at the final byte. The final byte is
                    // kept unless it is a space or a quote, and two spaces in a row yield an empty
                    // token.
                    if (((c == ' ') && (!inQuotes)) || (j == (len1 - 1))) {
                        if ((c != ' ') && (c != '"')) {
                            oneElem.append(c);
                        }
                        String s = oneElem.toString();
                        s = stringUtils.strReplace(s, "$$BACKSLASHQUOTE$$", "\"");
                        elements.add(s);
                        oneElem = new StringBuffer();
                    } else if (c == '"') {
                        inQuotes = !inQuotes;
                    } else {
                        oneElem.append(c);
                    }
                }
                ClientExecuteCommands cec = new ClientExecuteCommands();
                // The first token is the executable; the remaining tokens become the parameter
                // array, which stays unset when there are none.
                cec.setExecuteCommand((String) elements.get(0));
                if (elements.size() > 1) {
                    len1 = elements.size();
                    String[] params = new String[len1 - 1];
                    for (int j = 1; j < len1; j++) {
                        String oneParam = (String) elements.get(j);
                        // Each argument gets every ${key} replaced, in the table's enumeration
                        // order, so a value that itself contains ${other} may or may not be
                        // expanded depending on that order.
                        Enumeration parEnum = replacedValues.keys();
                        while (parEnum.hasMoreElements()) {
                            String key = parEnum.nextElement().toString();
                            String value = replacedValues.get(key).toString();
                            oneParam = stringUtils.strReplace(oneParam, "${" + key + "}", value);
                        }
                        params[j - 1] = oneParam;
                    }
                    cec.setExecuteParameters(params);
                }
                commandList.add(cec);
            }
        }
        ClientExecuteCommands[] cecRet = null;
        if (commandList != null) {
            int len = commandList.size();
            if (len > 0) {
                cecRet = new ClientExecuteCommands[len];
                for (int i = 0; i < len; i++) {
                    cecRet[i] = (ClientExecuteCommands) commandList.get(i);
                }
            }
        }
        return cecRet;
    } // END buildExecCommands

    /**
     * Sets the redirect URL configured for the caller and the response's current error key. For
     * example, callerId "portal" and key CLIENTEXECUTE_ACTION_NOT_DEFINED read
     * MAIN_MODULE_MANAGEMENT/clientexecute/portal/errorredirect/CLIENTEXECUTE_ACTION_NOT_DEFINED.
     * The error key must be set first, and a missing property throws to the caller.
     */
    private void buildRedirectUrl(final String callerId, final ClientExecuteResponseBean respBean, final MetaDb metaDb) throws Throwable {
        String redirUrl =
                metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/" + callerId + "/"
                        + "errorredirect/" + respBean.getErrorKey())[0];
        respBean.setRedirectUrl(redirUrl);
    } // END buildRedirectUrl

    /**
     * Reports which of the client's MAC addresses is registered and echoes the logon user. Success
     * is signalled through the pseudo error key RETR_UNIQUEID, whose errorredirect entry supplies
     * the redirect URL. The final return is only reached after the catch.
     */
    public ClientExecuteResponseBean getUniqueIdImpl(final ClientExecuteRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        ClientExecuteResponseBean respBean = new ClientExecuteResponseBean();
        try {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            Hashtable params = new Hashtable();
            String[] names = requestBean.getParameterNames();
            String[] values = requestBean.getParameterValues();
            if (names != null) {
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    params.put(names[i], values[i]);
                }
            }

            String[] macAddresses = requestBean.getMacAddresses();
            int len = macAddresses.length;

            int i = 0;
            String actMac = null;
            String actProg = null;

            for (i = 0; i < len; i++) {
                try {
                    String[] macCheck =
                            metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
                    if (macCheck != null) {
                        actMac = macAddresses[i];
                        break;
                    }
                } catch (Exception e) {
                }
            }

            if (actMac == null) {
                respBean.setErrorKey("CLIENTEXECUTE_MACADDRESS_NOTFOUND");
                buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
                return respBean;
            }

            respBean.setUniqueId(actMac);
            respBean.setLogonUser(requestBean.getLogonUser());
            respBean.setErrorKey("RETR_UNIQUEID");
            buildRedirectUrl(params.get("callerId").toString(), respBean, metaDb);
            return respBean;

        } catch (Throwable e) {
            if (respBean.getErrorKey() == null) {
                error(respBean, e);
            } else {
                e.printStackTrace(System.err);
            }
        }

        return respBean;
    } // END getUniqueIdImpl

    /**
     * Must run before the other operations in a session. It stores the session controller on the
     * request and as a session attribute, and it creates the locale when the session has none.
     * That locale carries the mandator in its variant, which getPortalMenuImpl reads back. Locale
     * errors are only printed, and an empty response is returned in any case.
     */
    public DynaGenericResponseBean initImpl(final DynaGenericRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
            final SessionController sessionController) throws DynaWebservicesException {
        WebSessionHelper.setSessionController(wsSessionBean.getRequest(), sessionController);
        wsSessionBean.setAttribute("SessionController", sessionController);

        if (wsSessionBean.getLocale() == null) {
            try {
                prepareLocale(sessionController, wsSessionBean, null);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }

        return new DynaGenericResponseBean();
    } // END initImpl

    /**
     * Builds the session locale from the login user's profile language, with an empty country and
     * the mandator identifier as variant. For example, language "de" and mandator "M1" give
     * variant "M1".
     */
    private void prepareLocale(final SessionController sessionController, final WebServiceSessionBean wsSessionBean,
            final String globalMandator) throws Exception {
        CommonUtils commonUtils = new CommonUtils();
        String mandatorIdent = commonUtils.getMandator(sessionController);
        String language = sessionController.getLoginUser().getInfoUserProfile().getLanguage();

        // Locale's constructor does not accept null, so a missing mandator becomes an empty
        // variant; getPortalMenuImpl turns that back into null.
        if (mandatorIdent == null) {
            mandatorIdent = "";
        }

        Locale localeNew = new Locale(language, "", mandatorIdent);
        wsSessionBean.setLocale(localeNew);
    } // END prepareLocale

    public HasParameterAccessIdentifierResponseBean hasParameterAccessIdentifierImpl(
            final HasParameterAccessIdentifierRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
            final SessionController sessionController) throws DynaWebservicesException {
        HasParameterAccessIdentifierResponseBean respBean = new HasParameterAccessIdentifierResponseBean();
        try {
            // The helper is fetched for this request, and each identifier is checked in order, so
            // hasIdents[i] answers idents[i].
            ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());
            String[] idents = requestBean.getIdentifiers();
            int len = idents.length;
            boolean[] hasIdents = new boolean[len];
            for (int i = 0; i < len; i++) {
                boolean has = accessIdentHelper.getHasIdentifier(idents[i]);
                hasIdents[i] = has;
            } // END for i

            respBean.setHasIdentifiers(hasIdents);
        } catch (Exception e) {
            // Failures are only printed, and the response is returned without the result array.
            e.printStackTrace(System.err);
        }
        return respBean;
    } // END hasParameterAccessIdentifierImpl

    /**
     * Assembles the tray or portal menu. It uses the menu folder for the caller's mandator, or
     * DefaultMandator when that folder is missing, then appends the user's own items from
     * /Home/<login>/MyAdmin/TrayIconContextMenu. When custom items exist, a main-menu item
     * translated as "-" follows them. The result is a possibly empty array; failures go to
     * error().
     */
    public GetPortalMenuResponseBean getPortalMenuImpl(final GetPortalMenuRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        GetPortalMenuResponseBean respBean = new GetPortalMenuResponseBean();
        try {

            Locale locale = wsSessionBean.getLocale();
            String mandator = locale.getVariant();

            // An empty variant means no mandator and is turned into null; the mandator lookup then
            // fails or finds nothing, and DefaultMandator is used.
            if ((mandator != null) && (mandator.length() == 0)) {
                mandator = null; // wir muessen empty string zu null machen
            }

            ParameterControllerConfigurator configurator =
                    new ParameterControllerConfigurator(wsSessionBean.getRequest());
            ParameterAccessIdentifierHelper accessIdentHelper =
                    ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());

            // Pruefen, ob es den Ordner fuer den speziellen Mandanten gibt oder wir muessen auf DefaultMandator zurueckfallen
            String basePath = "/valdator/roi/webui/Portal/PortalMenu/" + requestBean.getIdentifier();
            FolderObjectClientBean pmFolder = null;
            // A failed or mismatched mandator lookup is swallowed so the DefaultMandator fallback
            // below can apply.
            try {
                pmFolder =
                        (FolderObjectClientBean) sessionController.findGlobalObjectByPath(basePath + "/" + mandator);
            } catch (Exception e) {
            }
            if (pmFolder == null) {
                // DefaultMandator
                pmFolder =
                        (FolderObjectClientBean) sessionController.findGlobalObjectByPath(basePath
                                + "/DefaultMandator");
            }
            PortalMenuItemBean[] pmItems = null;
            if (pmFolder != null) {
                pmItems = getPortalMenuItems(sessionController, wsSessionBean, pmFolder, accessIdentHelper, configurator);
            } // END if (pmFolder != null)

            // Hier koennen die Menues der einzelnen User folder /Home/<Benutzername>/MyAdmin/TrayIconContextMenu aufgerufen werden
            // und die Menues an das obere Menue angefuegt werden.
            PortalMenuItemBean[] pmItemsCustom = null;
            FolderObjectClientBean pmFolderCustom = null;
            try {
                // A missing user folder is normal and only means no custom items; the exception is
                // ignored.
                pmFolderCustom =
                        (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home/"
                                + sessionController.getLoginUser().getName()
                                + "/MyAdmin/TrayIconContextMenu");
            } catch (Exception e) {
            }
            if (pmFolderCustom != null) {
                pmItemsCustom =
                        getPortalMenuItems(sessionController, wsSessionBean, pmFolderCustom, accessIdentHelper,
                                configurator);
            } // END if (pmFolderCustom != null)

            ArrayList alItems = new ArrayList();
            if (pmItems != null) {
                int len = pmItems.length;
                for (int i = 0; i < len; i++) {
                    alItems.add(pmItems[i]);
                }
            }

            if (pmItemsCustom != null) {
                int len = pmItemsCustom.length;

                for (int i = 0; i < len; i++) {
                    alItems.add(pmItemsCustom[i]);
                }

                // The "-" item is appended after the custom items, not between the two groups.
                if (len > 0) { // Trennlinie
                    PortalMenuItemBean pmiSep = new PortalMenuItemBean();
                    pmiSep.setIsMainMenu(true);
                    pmiSep.setTranslation("-");
                    alItems.add(pmiSep);
                }
            }

            // Even with no items at all the response receives an empty array rather than null.
            int len = alItems.size();
            pmItems = new PortalMenuItemBean[len];
            for (int i = 0; i < len; i++) {
                pmItems[i] = (PortalMenuItemBean) alItems.get(i);
            }

            respBean.setPortalMenuItems(pmItems);
        } catch (Exception e) {
            error(respBean, e);
        }
        return respBean;
    } // END getPortalMenuImpl

    /**
     * Converts the menu entries of one folder into portal items, recursing into main menus, and
     * drops entries whose access identifier the user lacks. Main menus and plain entries are read
     * separately, merged and sorted together by sort order. The result is null, not an empty
     * array, when nothing is left.
     */
    private PortalMenuItemBean[] getPortalMenuItems(final SessionController sessionController,
            final WebServiceSessionBean wsSessionBean, final FolderObjectClientBean pmFolder,
            final ParameterAccessIdentifierHelper accessIdentHelper, final ParameterControllerConfigurator configurator)
            throws Exception {
        PortalMenuItemBean[] pmItems = null;
        ArrayList al = new ArrayList();

        ArrayList alItems = new ArrayList();
        if (pmFolder != null) {
            // Nun holen wir alle Auspraegungen vom Typ MenuEntryMainClientBean
            SortSpecification sortSpec =
                    new SortSpecification(new String[] { MenuEntryMainClientBean.CLASS_NAME }, new String[] { "SORTORDER" },
                            new int[] { 2 });
            // The sort specification is stored on the folder, so it is set again before the second
            // getItems to switch the class filter to plain entries.
            pmFolder.setSortSpecification(sortSpec);
            GlobalObjectClientBean[] subItemsMain = pmFolder.getItems();

            // Nun holen wir alle Auspraegungen vom Typ MenuEntryClientBean
            sortSpec =
                    new SortSpecification(new String[] { MenuEntryClientBean.CLASS_NAME }, new String[] { "SORTORDER" },
                            new int[] { 2 });
            pmFolder.setSortSpecification(sortSpec);
            GlobalObjectClientBean[] subItemsEntry = pmFolder.getItems();

            // Hauptmenu hinzufuegen
            if (subItemsMain != null) {
                int len = subItemsMain.length;
                for (int i = 0; i < len; i++) {
                    alItems.add(subItemsMain[i]);
                }
            }

            // Menuentries hinzufuegen
            if (subItemsEntry != null) {
                int len = subItemsEntry.length;
                for (int i = 0; i < len; i++) {
                    alItems.add(subItemsEntry[i]);
                }
            }

            // nun muessen wir beide Listen anhand der Sortorder sortieren
            PortalMenuItemSortComparator sortComparator = new PortalMenuItemSortComparator();
            // Collections.sort is stable, so a main menu and an entry with equal sort order keep
            // main-menu-first order.
            Collections.sort(alItems, sortComparator);

            if (alItems.size() > 0) {
                int len = alItems.size();

                for (int i = 0; i < len; i++) {
                    GlobalObjectClientBean oneItem = (GlobalObjectClientBean) alItems.get(i);
                    PortalMenuItemBean itemBean = null;
                    if (oneItem instanceof MenuEntryMainClientBean) {
                        itemBean = new PortalMenuItemBean();
                        MenuEntryMainClientBean mainMenu = (MenuEntryMainClientBean) oneItem;
                        itemBean.setName(mainMenu.getName());
                        itemBean.setTranslation(getText(wsSessionBean, mainMenu.getTextKey()));
                        itemBean.setParameterIdentifier(mainMenu.getParameterIdentifier());
                        itemBean.setIsMainMenu(true);
                        // A main menu is itself read as a folder; its sub-items are built by the
                        // same method, and null means an empty submenu.
                        PortalMenuItemBean[] subPmItems =
                                getPortalMenuItems(sessionController, wsSessionBean, mainMenu, accessIdentHelper,
                                        configurator);
                        itemBean.setPortalMenuItems(subPmItems);
                    } else if (oneItem instanceof MenuEntryClientBean) {
                        MenuEntryClientBean menuItem = (MenuEntryClientBean) oneItem;
                        itemBean = new PortalMenuItemBean();
                        itemBean.setIsMainMenu(false);
                        itemBean.setName(menuItem.getName());
                        itemBean.setAction(menuItem.getAction());
                        itemBean.setParameterNames(menuItem.getParameterNames());
                        itemBean.setParameterValues(menuItem.getParameterValues());
                        itemBean.setParameterIdentifier(menuItem.getParameterIdentifier());
                        itemBean.setTransParameterNames(menuItem.getTransParameterNames());
                        itemBean.setTransParameterValues(menuItem.getTransParameterValues());
                        itemBean.setTranslation(getText(wsSessionBean, menuItem.getTextKey()));

                        // Eigener Eintrag: dann muessen erst Parameter geladen werden.
                        if ((menuItem.getParameterNames() != null) || (menuItem.getTransParameterNames() != null)) {
                            itemBean.setIsCustomEntry(true);
                            ParameterControllerConfigurator pConfigurator =
                                    new ParameterControllerConfigurator(wsSessionBean.getRequest());
                            ParameterControlBean parameterBean = null;
                            parameterBean =
                                    configurator
                                            .getParameterControlBean(menuItem
                                                    .getParameterIdentifier());
                            if (parameterBean == null) {
                                PortalMenuHelper pmh = new PortalMenuHelper();
                                parameterBean =
                                        pmh.loadCustomParameters(menuItem
                                                .getParameterIdentifier(), menuItem, pConfigurator);
                            }
                        } // END if (menuItem.getParameterNames() != null)
                    }

                    // When an item has a parameter identifier with a configured control, the
                    // control's access identifier and parameter tables replace the item's
                    // parameter arrays. The item is kept only when no access identifier applies or
                    // the user holds it. Items without a parameter identifier are always kept.
                    if ((itemBean != null) && (itemBean.getParameterIdentifier() != null)) {
                        ParameterControlBean parameterBean =
                                configurator.getParameterControlBean(itemBean.getParameterIdentifier());
                        String accessIdentifier = null;
                        if (parameterBean != null) {
                        	accessIdentifier = parameterBean.getParameterAccessIdentifier();
                        	itemBean.setParameterAccessIdentifier(accessIdentifier);
                        	itemBean.setParameterNames( hashToArrayNames(parameterBean.getParameters()));
                        	itemBean.setParameterValues( hashToArrayValues(parameterBean.getParameters()));
                        	itemBean.setTransParameterNames( hashToArrayNames(parameterBean.getTransParameters()));
                        	itemBean.setTransParameterValues( hashToArrayValues(parameterBean.getTransParameters()));                            	
                        }
                        if ((accessIdentifier == null) || (accessIdentHelper.getHasIdentifier(accessIdentifier))) {
                            // es gibt keine Zugriffsidentifier oder es gibt einen und der Benutzer hat diesen auch
                            // in dem Fall fuegen wir der Liste das Bean hinzu
                            al.add(itemBean);
                        }
                    } else if (itemBean != null) {
                        al.add(itemBean);
                    } // END if (itemBean != null)
                } // END for i
            } // END if (alItems.size() > 0)
        } // END if

        if (al.size() > 0) {
            int len = al.size();
            pmItems = new PortalMenuItemBean[len];
            for (int i = 0; i < len; i++) {
                pmItems[i] = (PortalMenuItemBean) al.get(i);
            }
        }
        return pmItems;
    } // END getPortalMenuItems

    public GetQuickSearchResponseBean getQuickSearchImpl(final GetQuickSearchRequestBean requestBean,
            final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
        GetQuickSearchResponseBean respBean = new GetQuickSearchResponseBean();
        try {

            // The mandator is derived the same way as in getPortalMenuImpl.
            Locale locale = wsSessionBean.getLocale();
            String mandator = locale.getVariant();

            if ((mandator != null) && (mandator.length() == 0)) {
                mandator = null; // wir muessen empty string zu null machen
            }

            ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());
            QuickSearchHelper qsh = new QuickSearchHelper();
            ArrayList quickSearchItems = qsh.getQuickSearchItems(wsSessionBean.getRequest(), sessionController);
            QuickSearchItemBean[] itemBeans = null;
            // Each QuickSearchControlBean becomes an item with name, search option and a label
            // translated into the session locale; a null list leaves the response items null.
            if (quickSearchItems != null) {
                int len = quickSearchItems.size();
                itemBeans = new QuickSearchItemBean[len];
                for (int i = 0; i < len; i++) {
                    QuickSearchControlBean controlBean = (QuickSearchControlBean) quickSearchItems.get(i);
                    QuickSearchItemBean qsItemBean = new QuickSearchItemBean();
                    qsItemBean.setName(controlBean.getName());
                    qsItemBean.setSearchOption(controlBean.getSearchOption());
                    qsItemBean.setTranslation(getText(wsSessionBean, controlBean.getTextKey()));
                    itemBeans[i] = qsItemBean;
                } // END for i
            } // END if (quickSearchItems != null)
            respBean.setQuickSearchItems(itemBeans);
        } catch (Exception e) {
            // Failures are only printed, so the caller gets a response without items and without
            // an error.
            e.printStackTrace(System.err);
        }
        return respBean;
    } // END getQuickSearchImpl

    /**
     * Returns the table's keys as an array, or null for a null or empty table. Callers pair
     * names[i] with values[i] from hashToArrayValues, which relies on keys() and elements() of the
     * same unchanged table enumerating in matching order.
     */
    private String[] hashToArrayNames( final Hashtable h ) {
    	String[] sRet = null;
    	if( (null != h) && (h.size() > 0) ) {
    		int len = h.size();
    		sRet = new String[len];
            Enumeration enumer = h.keys();
    		for( int i = 0; i < len; i++) {
    			sRet[i] = (String)enumer.nextElement();
    		}
    	}
    	return sRet;
    }

    /**
     * Counterpart of hashToArrayNames; the values must be Strings or the cast throws
     * ClassCastException.
     */
    private String[] hashToArrayValues( final Hashtable h ) {
    	String[] sRet = null;
    	if( (null != h) && (h.size() > 0) ) {
    		int len = h.size();
    		sRet = new String[len];
            Enumeration enumer = h.elements();
    		for( int i = 0; i < len; i++) {
    			sRet[i] = (String)enumer.nextElement();
    		}
    	}
    	return sRet;
    }


    /**
     * Translates a text key through the shared WebResourcesHelper using the session locale that
     * initImpl prepared.
     */
    private String getText(final WebServiceSessionBean wsSessionBean, final String textKey) {
        WebResourcesHelper wrh = null;
        try {
            wrh = WebResourcesHelper.getInstance();
        } catch (Exception e) {
        }
        Locale locale = wsSessionBean.getLocale();
        return wrh.getText(locale, textKey);
    } // END getText

    /**
     * Orders menu objects by sort order, reading it from either MenuEntryMainClientBean or
     * MenuEntryClientBean. Any other type, or a failure while reading, is printed and the pair is
     * treated as equal.
     */
    private class PortalMenuItemSortComparator implements Comparator {
        public int compare(final Object o1, final Object o2) {
            GlobalObjectClientBean eb1 = (GlobalObjectClientBean) o1;
            GlobalObjectClientBean eb2 = (GlobalObjectClientBean) o2;
            int iRet = 0;

            try {
                Long sortOrder1 = null;
                Long sortOrder2 = null;
                if (eb1 instanceof MenuEntryMainClientBean) {
                    sortOrder1 = new Long(((MenuEntryMainClientBean) eb1).getSortorder());
                } else {
                    sortOrder1 = new Long(((MenuEntryClientBean) eb1).getSortorder());
                }

                if (eb2 instanceof MenuEntryMainClientBean) {
                    sortOrder2 = new Long(((MenuEntryMainClientBean) eb2).getSortorder());
                } else {
                    sortOrder2 = new Long(((MenuEntryClientBean) eb2).getSortorder());
                }

                // Numeric comparison, so sort orders 2 and 10 sort as 2 before 10.
                iRet = sortOrder1.compareTo(sortOrder2);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            return iRet;
        } // END compare
    } // END inner class PortalMenuItemSortComparator

    /**
     * Reads a property whose path contains ${Group}, trying each of the user's groups in the order
     * MetaDb returns them, and returns the first non-null value. For example, groups [Sales,
     * Admin] with key MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/pdf try the Sales path first, then
     * the Admin path. Errors for one group are skipped, and null is returned when no group matches
     * or there are no groups.
     */
    private String[] getValueFromGroup(final MetaDb metaDb, final String key) throws Throwable {
        String[] retValue = null;
        StringUtils stringUtils = new StringUtils();
        Vector allGroups = metaDb.getAllGroupsOfUser();
        if (allGroups != null) {
            int len1 = allGroups.size();
            for (int i = 0; i < len1; i++) {
                try {
                    String k = stringUtils.strReplace(key, "${Group}", "" + allGroups.elementAt(i));
                    retValue = metaDb.getSimplePropertyValue(k);
                    if (retValue != null) {
                        break;
                    }
                } catch (Throwable t) {
                }
            } // END for i
        } // END if (allGroups != null)
        return retValue;
    } // END getValueFromGroup

} // END class ClientExecuteWebService
