/*
 * Handles a Struts login request by reusing a session controller already tied to the HTTP session,
 * or by opening a new server connection from the form's user name and password. It then fills the
 * HTTP session with user, locale, browser, profile and configuration attributes and chooses a
 * forward. execute drives the flow and calls initSession only after it has a live controller.
 * initSession runs prepareLocale, runPostLoginTasks, loadAppUserProfileValues and loadMetaDbValues
 * in that order, so the locale is in the session before the WebContext reads it. Session
 * attributes are the shared state later pages read, and most hold "true"/"false" strings.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.actionforms.LoginActionForm;
import valdator.roiwebui.common.NoCacheBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.RoiWebUIProperties;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.ejb.messageing.listener.FolderTreeUpdateListener;
import valdator.roiwebui.pagecontrol.beans.PostLoginTaskControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.PostLoginTasksControllerConfigurator;
import valdator.roiwebui.postlogintasks.PostLoginTask;
import valdator.webcomponents.common.CustomHttpSession;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action whose single instance serves all login requests; all per-request state stays in
 * local variables or the HTTP session, and the only field is the static counter.
 */
public class LoginAction extends Action {

    /**
     * Seeded with the class-load time in milliseconds, so values handed out by getUniqueId start
     * just above that time and grow by one per call.
     */
    public static long uniqueId = System.currentTimeMillis();
    
    /**
     * Any exception anywhere in the flow is printed and turned into a null return, which gives
     * Struts no forward to follow.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, //
            ActionForm form, //
            HttpServletRequest request, //
            @SuppressWarnings("unused") HttpServletResponse response) throws IOException, ServletException {
        
        try {

            ActionForward af = null;

            System.err.println("" + form.getClass().getName());
            long time = System.currentTimeMillis();

            // The cast requires the mapping to supply a LoginActionForm; any other form type fails
            // here and ends in the outer catch.
            LoginActionForm laf = (LoginActionForm) form;
            SessionController sessionController = null;
            RoiWebUILogin login = null;
            
            // A form without module info connects under the default module name "RoiWebUILogin".
            String moduleInfo = laf.getModuleInfo();
            if (moduleInfo == null) {
                moduleInfo = "RoiWebUILogin";
            }
            
            HttpSession session = WebSessionHelper.getSession(request);
            // A plain container session is emptied of every attribute, so nothing from a former
            // login leaks into this one; only a CustomHttpSession keeps its state and is checked
            // for a reusable controller.
            if (!(session instanceof CustomHttpSession)) {

                // Alle vorhandenen Session-Attribute entfernen
                Enumeration enumer =  WebHelper.getSession(request).getAttributeNames();
                // Names are copied into a list first so that removing attributes does not change
                // the enumeration while it is being walked.
                ArrayList al = new ArrayList();
                while (enumer.hasMoreElements()) {
                    String attrName = (String) enumer.nextElement();
                    al.add(attrName);
                }
                int len = al.size();
                for (int i = 0; i < len; i++) {
                    session.removeAttribute((String) al.get(i));
                }

            } else {

                // login-Instanz besorgen, falls sie nicht da ist ...
                // ... session-controller-per getSessionController()
                // holen, wenn vorhanden
                login = RoiWebUILogin.getInstance(request);
                // isConnected serves as a liveness probe: any exception means the stored
                // controller is unusable, so both references are cleared and the login instance is
                // removed, which lets the connect branch below run if a user name was sent.
                try {
                    sessionController = login.getSessionController();
                    // Wirft eine Exception, falls es keine valide Session gibt
                    sessionController.isConnected();
                } catch (Exception e) {
                    sessionController = null;
                    login.removeInstance(request);
                    login = null;
                }
            }

            boolean isExternalLogin = false;
            // Only the exact string "true" marks an external login; nextAction and additionalParam
            // are stored in the session, possibly as null, for the redirect URL built further
            // down.
            String loginExternal = request.getParameter("loginExternal");
            if ((loginExternal != null) && loginExternal.equals("true")) {
                isExternalLogin = true;
                String nextAction = request.getParameter("nextAction");
                String additionalParam = request.getParameter("additionalParam");
                
                session.setAttribute("nextAction", nextAction);
                session.setAttribute("additionalParam", additionalParam);
            }

            boolean isLocked = false;
            
            // Verbindung zum Server wird neu aufgebaut, wenn ...
            // Fall 1: es noch keinen gueltigen SessionController gibt
            // Fall 2: eine neue Verbindung angefordert wurde
            String loginUserTest = (String) WebSessionHelper.getSession(request).getAttribute("LoginUserName");
            // Three cases: a submitted user name with no live controller or a requested new
            // connection opens a connection; a live controller whose session was never initialised
            // only runs initSession; everything else, such as a user returning with a live,
            // initialised session, just rechecks the browser.
            if (laf.getUserName() != null //
                    && (sessionController == null //
                    || (login != null && login.getNewConnection()))) {

                // The new-connection flag is cleared before the attempt, so it is used up even
                // when the connection then fails.
                if (login != null) {
                    login.setNewConnection(false);
                }

                // A failure either in connecting or inside initSession leaves both references
                // null, so the code below treats the login as failed and forwards to a login page.
                try {
                    login = RoiWebUILogin.getInstance( //
                            request, laf.getUserName(), //
                            laf.getPassWord(), //
                            moduleInfo);
                    sessionController = login.getSessionController();
                    initSession(sessionController, login, request, laf.getGlobalMandator());
                } catch (Exception e) {
                    sessionController = null;
                    login = null;
                    e.printStackTrace(System.err);                    
                    if (e instanceof RoiException) {
                        // Only this error key marks the account as locked; every other failure,
                        // RoiException or not, is reported as a wrong login.
                        if (((RoiException)e).getErrorKey().equals("valdator.roi.remote.exception.UserIsLocked")) {
                            isLocked =true;
                        }
                    }
                }
                
                // Exactly one of IsLocked or WrongLogin is set per failed attempt, with the lock
                // taking precedence.
                if (isLocked) {
                    WebHelper.getSession(request).setAttribute("IsLocked", "true");
                } else if (sessionController == null || login == null) {

                    WebHelper.getSession(request).setAttribute("WrongLogin", "true");

                } // if
            } else if (sessionController != null && login != null && loginUserTest == null) {
                
                initSession(sessionController, login, request, laf.getGlobalMandator());                
                
            } else {
                
                // Get the User-Agent
                String userAgent = request.getHeader("User-Agent");

                // decide if browser is valid for this application
                boolean validBrowser = false;
                // MSIE is tested first because IE agents also contain "Mozilla", and Gecko before
                // plain Mozilla because Gecko agents contain both; for example an agent with
                // "rv:1.8) Gecko" takes the Gecko branch, parses 1.8 and passes the 1.4 limit.
                if (userAgent.indexOf("MSIE") != -1) {
                    if (parseBrowserVersion("MSIE", userAgent) >= 5) {
                        validBrowser = true;
                    }
                } else if (userAgent.indexOf("Gecko") != -1) {
                    if (parseBrowserVersion("rv:", userAgent) >= 1.4) {
                        validBrowser = true;
                    }
                } else if (userAgent.indexOf("Mozilla") != -1) {
                    // Here the number after "Mozilla" is parsed, so "Mozilla/4.0" gives 4.0, which
                    // is below 7.1 and marks the browser invalid.
                    if (parseBrowserVersion("Mozilla", userAgent) >= 7.1) {
                        validBrowser = true;
                    }
                } // if

                // Stored as the string "true" or "false" for the login page to read.
                WebHelper.getSession(request).setAttribute("ValidBrowser", new StringBuffer().append("").append(validBrowser).toString().toLowerCase());

            } // if

            // Runs on every branch, successful or not, so browser flags are always refreshed.
            initHttpSession(request, laf.getIsWebUI());
            
            System.err.println("Time login complete: " + (System.currentTimeMillis() - time));

            // Forward bestimmen
            if (sessionController != null && login != null) {

                // With a live login, a "UseKeyForLogin" setting of "true" (any case) outranks the
                // external and portal forwards; without a login, only the external flag decides
                // between the two login pages.
                Hashtable naSettings = sessionController.getNetworkAccessSettings();
                if (naSettings != null && naSettings.containsKey("UseKeyForLogin") && ((String) naSettings.get("UseKeyForLogin")).equalsIgnoreCase("true")) {
                    af = mapping.findForward("showKeyLogin");
                    
                } else if (isExternalLogin) {
                    
                    Object additionalParam = WebHelper.getSession(request).getAttribute("additionalParam");
                    // The four-argument ActionForward makes this a redirect to a context-relative
                    // path; additionalParam is appended directly after nextAction with no
                    // separator, and the millisecond timestamp makes each URL distinct.
                    af = new ActionForward("showPortalExternal",
                            new StringBuffer(
                                    "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.PortalPage&nextAction=")
                                    .append(WebHelper.getSession(request).getAttribute(
                                            "nextAction"))
                                    .append(additionalParam == null ? "" : additionalParam).append("&noCache=").append(
                                            new Date().getTime()).toString(), true, true);
                } else {
                    af = mapping.findForward("showPortal");
                }
                
            } else {
                
                if (isExternalLogin) {
                    af = mapping.findForward("showExternalLogin");                    
                } else {                
                    af = mapping.findForward("showLogin");
                }

            } // if
            
    
            // Set only after the forward is chosen and only for a live login; a form without an
            // identifier falls back to "isWebUI".
            if (login != null) {
                String loginIdent = laf.getLoginIdent();
                if (loginIdent == null) {
                    loginIdent = "isWebUI";
                }
                login.setLoginIdent(loginIdent);
            }
            
            return af;
            
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }

    } // execute

    /**
     * Records browser flags as session attributes; for "MSIE 6.0" the parsed 6.0 gives ltIE60
     * "false" and ltIE70 "true", while any non-IE agent gives both "false". The User-Agent header
     * must be present, because indexOf is called on it without a null check.
     */
    public void initHttpSession( //
            HttpServletRequest request, //
            boolean isWebUi) throws Exception {

        // Get the User-Agent
        String userAgent = request.getHeader("User-Agent");

        // IE-Version bestimmen
        boolean ltIE60 = false;
        boolean ltIE70 = false;
        if (userAgent.indexOf("MSIE") != -1) {
            WebHelper.getSession(request).setAttribute("isIE", "true");
            float version = parseBrowserVersion("MSIE", userAgent);
            if (version < 6.0) {
                ltIE60 = true;
            }
            if (version < 7.0) {
                ltIE70 = true;
            }
        } else {
            WebHelper.getSession(request).setAttribute("isIE", "false");
        }

        WebHelper.getSession(request).setAttribute("ltIE60", new StringBuffer().append("").append(ltIE60).toString().toLowerCase());
        WebHelper.getSession(request).setAttribute("ltIE70", new StringBuffer().append("").append(ltIE70).toString().toLowerCase());
        WebHelper.getSession(request).setAttribute("isWebUI", new StringBuffer().append("").append(isWebUi).toString());
        
    }

    /**
     * Binds a connected controller to the HTTP session and loads per-user settings; its steps
     * depend on order, and any exception, including one from a post-login task, propagates so
     * execute treats the login as failed.
     */
    public void initSession( //
            SessionController sessionController, //
            RoiWebUILogin login, //
            HttpServletRequest request, //
            String globalMandator
            ) throws Exception {

        // Session controller in HTTP-Session setzen
        sessionController.reconnectIfNeeded();

        // The old controller is removed before the new one is stored, and LoginUserName is
        // rewritten because execute uses its presence to skip a second initialisation.
        WebSessionHelper.getSession(request).removeAttribute("sessionController");
        WebSessionHelper.setSessionController(request, sessionController);
        WebSessionHelper.getSession(request).removeAttribute("LoginUserName");
        WebSessionHelper.getSession(request).setAttribute("LoginUserName", //
                sessionController.getLoginUser().getName());
        WebSessionHelper.getSession(request).setAttribute("CredentialString", //
                sessionController.getCredentialString());
        WebSessionHelper.getSession(request).setAttribute("WSSessionId", //
                sessionController.getWebServiceSessionId());
        
        // Locale in HTTP-Session setzen
        prepareLocale(sessionController, request, globalMandator);

        // WebContext initialisieren
        WebContext webContext = WebContext.getInstance(request);
        // Reads the locale prepareLocale just stored, which is why prepareLocale must run first.
        webContext.setLocale((Locale) WebHelper.getSession(request).getAttribute("org.apache.struts.action.LOCALE"));
        webContext.setHttpSession(WebHelper.getSession(request));

        // PostLoginTasks ausfuehren
        runPostLoginTasks(sessionController, request);

        // SessionId in HTTP-Session setzen
        WebHelper.getSession(request).setAttribute("SessionId", //
                sessionController.getSessionId());

        // Listener fuer Ordnerbaum-Aktualisierungen starten
        new FolderTreeUpdateListener(WebHelper.getSession(request));

        // Wenn es einen SessionController gibt, dann ist der Login auch
        // erfolgreich verlaufen
        if (sessionController != null && login != null) {

            // Den Username setzen (SUPERVISOR) = ROLE
            InfoUserProfileObjectClientBean infoUserProfile = sessionController.getLoginUser().getInfoUserProfile();
            // Cleared first so that a failure below does not leave a former user's name displayed.
            WebHelper.getSession(request).removeAttribute("UserFullName");
            
            // Different user and role ids mean the user is acting under a role, whose full name,
            // or its plain name when the full name is blank, is shown in parentheses, e.g. a user
            // full name X acting under role SUPERVISOR with no full name gives "X (SUPERVISOR)".
            Long userId = sessionController.getLoginUserId();
            Long roleId = sessionController.getRoleId();
            String withRole = "";
            // Compared through longValue because == on two Long objects compares references, not
            // values.
            if (userId.longValue() != roleId.longValue()) {
                try {                    
                    String rName = sessionController.getRole().getInfoUserProfile().getFullName();
                    if (rName == null || (rName != null && rName.trim().length() == 0)) {
                        rName = sessionController.getRole().getName();
                    }
                    withRole = new StringBuffer(" (").append(rName).append(")").toString();
                } catch (Exception e) {
                    // Any failure reading the role is ignored, leaving the name without a role
                    // suffix.
                    ;
                }                
            }
            
            WebHelper.getSession(request).setAttribute("UserFullName", //
                    new StringBuffer().append(infoUserProfile.getFullName()).append(withRole).toString());

            // Stored as the string form of the boolean from isAdminEnabled.
            WebHelper.getSession(request).setAttribute("isAdmin", //
                    new StringBuffer().append("").append(sessionController.isAdminEnabled()).toString());

        } // if
        
        ParameterAccessIdentifierHelper parameterAccessIdentifierHelper = new ParameterAccessIdentifierHelper( //
                sessionController, WebHelper.getSession(request));
        // Initialised after the controller and the session attributes above are in place, since it
        // is built from both.
        parameterAccessIdentifierHelper.init();
        
        // UserProfile values lesen und in Session setzen
        loadAppUserProfileValues(sessionController, request);
        
        // MetaDb-Values lesen und in Session setzen
        loadMetaDbValues(sessionController, request);
        
        // A fresh NoCacheBean replaces any earlier one on every initialisation.
        WebHelper.getSession(request).setAttribute("NoCacheBean", new NoCacheBean());
        
        // Pruefen, ob die Anfrage ueber SSL kam
        boolean isSSL = false;
        // SSL is detected from the scheme of the request URL, compared case-insensitively.
        String url = request.getRequestURL().toString();
        if (url.toLowerCase().startsWith("https:")) {
            isSSL = true;
        }
        WebHelper.getSession(request).setAttribute("IsSSL", new StringBuffer().append("").append(isSSL).toString());
        
        String baseUrl = (isSSL ? "https://" : "http://");
        baseUrl = new StringBuffer().append(baseUrl).append( //
                request.getServerName()).append(":") //
                .append(request.getServerPort()).toString();
        WebHelper.getSession(request).setAttribute("BaseUrl", baseUrl);
    }

    /**
     * Every Throwable is printed or swallowed, so a MetaDb failure never aborts the login; the
     * attributes then keep their defaults.
     */
    private void loadMetaDbValues(SessionController sessionController //
            , HttpServletRequest request) throws Exception {
        
        try {
            
            MetaDb metaDb = sessionController.getMetaDbInstance();
            
            boolean openInNewWindow = false;
            // Groups are tried in order and the first group whose property lookup succeeds
            // decides, even if its value is false; a missing property or empty result throws and
            // moves on to the next group.
            Vector allGroups = metaDb.getAllGroupsOfUser();
            String key = "MAIN_GROUP_MANAGEMENT";
            if (allGroups != null) {
                int len = allGroups.size();
                for (int i = 0; i < len; i++) {
                    String k = new StringBuffer(key).append("/").append(allGroups.elementAt(i)) //
                            .append("/roiwebui/control/portal/OpenDocumentInNewWindow") //
                            .toString();
                    try {
                        String s = metaDb.getSimplePropertyValue(k)[0];
                        // new Boolean is true only for "true" in any case, so null or any other
                        // text gives false.
                        openInNewWindow = new Boolean(s);
                       break;
                    } catch (Throwable t) {

                    }
                }
            }            
            // Only set when true and never removed here, so a missing attribute means false.
            if (openInNewWindow) {
                WebHelper.getSession(request).setAttribute("OpenDocumentInNewWindow", "true");
            }
            
            // Defaults to hiding when the lookup fails, but a present value other than "true"
            // turns hiding off.
            boolean hideContextMenu = true;
            try {
                String s = metaDb.getSimplePropertyValue( //
                "MAIN_MODULE_MANAGEMENT/roiwebui/control/HideContextMenuInBrowser")[0];
                hideContextMenu = new Boolean(s);
            } catch (Throwable t) {
            
            }            
            WebHelper.getSession(request).setAttribute("HideContextMenu", //
                    new StringBuffer().append("").append(hideContextMenu).toString().toLowerCase());
 
            
        } catch (Throwable t) {
            t.printStackTrace(System.err);
        }
        
    }
    
    /**
     * Each setting is read from the user's "webui" application profile under the
     * "valdator.roiwebui." prefix; a missing profile entry falls back to a default, while a
     * present entry is used as-is even if its value is null.
     */
    private void loadAppUserProfileValues(SessionController sessionController, HttpServletRequest request) throws Exception {
        DirectoryUserObjectClientBean user = sessionController.getLoginUser();
        AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.MaxListCount");
        String maxListCount = null;
        if (aupocb != null) {
            maxListCount = aupocb.getAppValue();
        } else {
            RoiWebUIProperties rwuip = new RoiWebUIProperties();
            // The list count default comes from the web UI properties rather than a fixed string.
            maxListCount = rwuip.getMaxListCount();
        }
        WebHelper.getSession(request).setAttribute("MaxListCount", maxListCount);
        
        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowEventAssistanceListInNewTab");
        String showEventAssistanceListInNewTab = "false";
        if (aupocb != null) {
            showEventAssistanceListInNewTab = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowEventAssistanceListInNewTab", 
                showEventAssistanceListInNewTab);                
        
        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowSearchListInNewTab");
        String showSearchListInNewTab = "true";
        if (aupocb != null) {
            showSearchListInNewTab = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowSearchListInNewTab", 
                showSearchListInNewTab); 
        
        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowViewInRightPane");
        String showViewInRightPane = "true";
        if (aupocb != null) {
            showViewInRightPane = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowViewInRightPane", 
                showViewInRightPane);         
        
        // Attribute names equal the profile suffix, so with no TreeSize profile entry the session
        // gets TreeSize "25".
        packToSession(request, user, "PortalMenuSize", "200");
        packToSession(request, user, "TreeDisplayed", "true");
        packToSession(request, user, "TreeSize", "25");
        packToSession(request, user, "ViewerSize", "66");
        
    }
    
    /**
     * Stores the profile value under ident when the entry exists, otherwise defaultVal; the
     * caller's default is not applied to a null value held by an existing entry.
     */
    private void packToSession(HttpServletRequest request, DirectoryUserObjectClientBean user //
            , String ident, String defaultVal) throws Exception {
        AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui." + ident);
        String val = null;
        if (aupocb != null) {
            val = aupocb.getAppValue();
        } else {
            val = defaultVal;
        }
        WebHelper.getSession(request).setAttribute(ident, val);
    }

    /**
     * Builds the Struts session locale from the user's profile language with the mandator as
     * variant, e.g. language "de" and mandator "M1" give a locale printed as "de__M1".
     */
    private void prepareLocale(SessionController sessionController, //
            HttpServletRequest request, String globalMandator) throws Exception {

        // Locale setzen
        // Ist kein globaler Mandant angegeben, wird der Mandant des Users
        // ueber CommonUtils ermittelt
        String mandatorIdent = globalMandator;
        // Both null and empty count as absent and trigger the lookup through CommonUtils.
        if (mandatorIdent == null || (mandatorIdent != null && mandatorIdent.length() == 0)) {
            CommonUtils commonUtils = new CommonUtils();
            mandatorIdent = commonUtils.getMandator(sessionController);
        }
        String language = sessionController.getLoginUser().getInfoUserProfile().getLanguage();
        // altes Locale holen
        Locale locale = (Locale) WebHelper.getSession(request).getAttribute("org.apache.struts.action.LOCALE");
        // Mandant als Variante in das Locale einsetzen
        if (mandatorIdent == null) {
            // A null mandator becomes an empty variant so the Locale constructor receives a
            // string.
            mandatorIdent = "";
        }

        Locale localeNew = new Locale(language, "", mandatorIdent);
        // locale in der session setzen
        WebHelper.getSession(request).removeAttribute("org.apache.struts.action.LOCALE");
        WebHelper.getSession(request).setAttribute("org.apache.struts.action.LOCALE", localeNew);

    } // prepareLocale

    /**
     * Reads the version number after the first occurrence of searchPattern and returns 0 when none
     * is found or parsing fails; callers test for the pattern before calling.
     */
    private float parseBrowserVersion(String searchPattern, String userAgent) {
        try {
            
            String  str = userAgent.substring(userAgent.indexOf(searchPattern)+searchPattern.length());

            // Finds the first run of at least two digits or dots, so "MSIE 6.0;" yields "6.0".
            Pattern pattern=Pattern.compile("[0-9\\.]{2,}");
            Matcher matcher=pattern.matcher(str);
            
            if(!matcher.find()) {
                return 0.0f;
            }
            
            String versionString = matcher.group().trim();
            if (versionString.indexOf(".") !=-1) {
                String major = versionString.substring(0,versionString.indexOf("."));
                Pattern dot=Pattern.compile("\\.");
                Matcher m=dot.matcher(versionString.substring(versionString.indexOf(".")));
                StringBuffer sb=new StringBuffer();
                boolean result=m.find();

                while(result) {
                    m.appendReplacement(sb,"");
                    result=m.find();
                }
                m.appendTail(sb);

                return Float.parseFloat(major+"."+sb.toString());
            
            } else {            
                return Float.parseFloat(versionString);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reads as version 0, which marks a browser invalid in execute and sets both
            // IE flags in initHttpSession.
            return 0.0f;
        }
    }

    /**
     * Runs every configured post-login task against the new controller; Hashtable key order is not
     * insertion order, so tasks must not depend on one another's order.
     */
    private void runPostLoginTasks( //
                         SessionController sessionController //
                         , HttpServletRequest request //
                         ) throws Exception {
        
        long time = System.currentTimeMillis();
        
        PostLoginTasksControllerConfigurator configurator = //
            new PostLoginTasksControllerConfigurator(request);
        Hashtable allTasks = configurator.getAllPostLoginTaskControlBean();
        
        System.err.println("Time loading configs: " + (System.currentTimeMillis() - time));
        
        if (allTasks != null) {
            
            Enumeration taskEnum = allTasks.keys();
            
            while (taskEnum.hasMoreElements()) {
                
                try {
                    String key = taskEnum.nextElement().toString();
                    PostLoginTaskControlBean controlBean = //
                        (PostLoginTaskControlBean) allTasks.get(key);

                    // Each configured instance must be a PostLoginTask; a wrong type fails the
                    // cast and is rethrown like a task failure.
                    PostLoginTask task = (PostLoginTask) controlBean.getTaskInstance();
                    task.runTask(sessionController, request);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    // Rethrowing stops the remaining tasks and fails initSession, so a single
                    // failing task makes the whole login fail.
                    throw e;
                }
            }            
        }
    }
    
    /**
     * Synchronised on the class so concurrent callers each get a distinct value; the pre-increment
     * returns the new value.
     */
    public synchronized static long getUniqueId() {
        return ++uniqueId;
    }
}
