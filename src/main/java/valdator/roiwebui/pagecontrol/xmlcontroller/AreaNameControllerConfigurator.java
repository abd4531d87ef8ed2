/*
 * Has two roles. First, configure parses one area element, turns its folder paths into folder ids
 * through the session controller of the configuring request, and saves the bean under the
 * controller name, the mandator and the folder id. Second, an instance built with the request
 * constructor reads those beans back with getAreaNameControlBeanById, using the locale variant as
 * mandator. The two roles share the xmlController and isStatic fields, so a lookup needs the
 * request constructor: the no-argument constructor leaves xmlController null.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
  Kindelemente des konfigurierten Knotens:
      <FolderPath>...</FolderPath>            Ordner, mit dem der Bereich beginnt
      <StartFolderPath>...</StartFolderPath>  Startordner (ohne Angabe der Ordner selbst)
      <TextKey>...</TextKey>
      <LowPriority>true|false</LowPriority>
 */
/**
 * Reads one AreaNameController element into an AreaNameControlBean, stored under the id of the
 * area folder.
 */
public class AreaNameControllerConfigurator implements XmlConfiguratorInterface {
    private XmlController xmlController = null;
    /**
     * Mandator used for saving; it is set only by configure, and lookups use actualMandator
     * instead.
     */
    private String mandatorIdent = null;
    private WebContext webContext = null;
    /**
     * Mandator used for lookups: the variant of the request locale, "" when that variant is null,
     * and null when the context has no locale.
     */
    private String actualMandator = null;
    private boolean isStatic = false;
    /**
     * Kept from configure so that getFolderIdByPath can reach the session controller of the
     * configuring request.
     */
    private HttpServletRequest request = null;

    /**
     * Leaves every field unset; configure fills in the fields that parsing needs.
     */
    public AreaNameControllerConfigurator() {
    }

    public AreaNameControllerConfigurator(HttpServletRequest request) throws Exception {
        xmlController = XmlController.getInstance(request);
        // Lookups pass isStatic to getConfig, so here it comes from the controller, because
        // configure is never called on this path.
        isStatic = xmlController.getIsStatic(this);
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = actualMandator == null ? "" : actualMandator;
        }
    }

    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic)
            throws Exception {
        this.isStatic = isStatic;
        this.webContext = WebContext.getInstance(request);
        this.mandatorIdent = mandatorIdent;
        this.xmlController = xmlController;
        this.request = request;
        // Parsing starts only after every field is set, because parseAreaName and
        // getFolderIdByPath read them.
        parseAreaName(xmlDoc);
    }

    private void parseAreaName(Node subNode) throws Exception {
        XMLUtils xu = new XMLUtils();
        AreaNameControlBean controlBean = new AreaNameControlBean();
        String folderPath = null;
        String startFolderPath = null;
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        // Unknown children are ignored, and a repeated element overwrites the earlier value.
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("FolderPath")) {
                folderPath = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("StartFolderPath")) {
                startFolderPath = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("TextKey")) {
                controlBean.setTextKey(xu.getValueFromNode(xmeSub));
            } else if (xmeSub.getNodeName().equals("LowPriority")) {
                // new Boolean(String) is true only for "true" in any letter case; "yes", "1" or a
                // missing value give false.
                controlBean.setLowPriority(new Boolean(xu.getValueFromNode(xmeSub)).booleanValue());
            }
        }
        // Resolved after the loop, so element order does not matter; the id is null when
        // FolderPath is missing, there is no session controller, or the path finds no object.
        String folderId = getFolderIdByPath(folderPath);
        controlBean.setFolderId(folderId);
        // Without a StartFolderPath the area starts at its own folder: FolderPath /a/b with id 42
        // and no StartFolderPath gives folderId 42 and startFolderId 42.
        if (startFolderPath != null && startFolderPath.length() > 0) {
            controlBean.setStartFolderId(getFolderIdByPath(startFolderPath));
        } else {
            controlBean.setStartFolderId(folderId);
        }
        // Keyed by the area folder's id, which is the key getAreaNameControlBeanById looks up.
        xmlController.saveConfig("AreaNameController", mandatorIdent, folderId, controlBean, isStatic);
    }

    /** Id of the folder with the repository path. */
    private String getFolderIdByPath(String path) throws Exception {
        SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
        // Short-circuits to null when there is no session controller or no path, so no lookup is
        // attempted.
        GlobalObjectClientBean folder = sessionController == null || path == null ? null : sessionController.findGlobalObjectByPath(path);
        // The id is converted with toString because the config keys are strings.
        return folder == null ? null : folder.getId().toString();
    }

    /** The area that starts at the folder with this id; null when the folder starts none. */
    public AreaNameControlBean getAreaNameControlBeanById(String folderId) {
        // Reads under actualMandator, the locale variant, not under mandatorIdent, so the saves
        // must have used a mandator that matches that variant.
        return (AreaNameControlBean) xmlController.getConfig("AreaNameController", actualMandator, folderId, isStatic);
    }

    /**
     * Nothing remains to do after parsing; the method exists only because the interface requires
     * it.
     */
    public void performPostTask() {
    }
}
