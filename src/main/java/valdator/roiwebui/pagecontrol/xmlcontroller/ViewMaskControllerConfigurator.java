/*
 * Turns a view mask XML element into a bean holding the mask name, its tiles, the forward page,
 * its tabs and the names of the masks it belongs to, then saves it under its name. Each Tab child
 * becomes a tab bean; a TabLoadAction class name is instantiated right away. A mask that lists
 * BelongsToMasks registers this configurator for a post task, and performPostTask appends this
 * mask's tabs to each listed mask. Saving uses the configure-time mandatorIdent, while reads use
 * the request locale variant.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskTabControlBean;
import valdator.roiwebui.pagecontrol.common.ConditionParserHelper;
import valdator.roiwebui.pagecontrol.common.MaskParserHelper;
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewMaskControllerConfigurator implements XmlConfiguratorInterface {

    private String mandatorIdent = null;
    private XmlController xmlController = null;
    private WebContext webContext = null;
    /**
     * Request locale variant, or "" when the variant is null; it stays null when the request has
     * no locale. Every read uses it.
     */
    private String actualMandator = null;
    /**
     * Bean from the last configure call; performPostTask reads it, so each registered instance
     * merges exactly one mask.
     */
    private ViewMaskControlBean viewMaskControlBean = null;
    private boolean isStatic = false;

    public ViewMaskControllerConfigurator() {

    }

    public ViewMaskControllerConfigurator(HttpServletRequest request) throws Exception {
        xmlController = XmlController.getInstance(request);
        isStatic = xmlController.getIsStatic(this);
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null ? "" : actualMandator);
        }
    }

    @Override
    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
        this.isStatic = isStatic;
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null ? "" : actualMandator);
        }
        this.mandatorIdent = mandatorIdent;
        this.xmlController = xmlController;
        parseViewMaskController(xmlDoc);
    }

    /**
     * Bean setters run only after the whole loop. Any exception, including a tab class that fails
     * to load, is swallowed here, which skips both the post task registration and the save for the
     * whole mask.
     */
    private void parseViewMaskController(Node subNode) throws Exception {
        try {
            XMLUtils xu = new XMLUtils();
            this.viewMaskControlBean = new ViewMaskControlBean();
            String name = null;
            ArrayList tabs = new ArrayList();
            String mainTile = null;
            ArrayList belongsToMasks = new ArrayList();
            String forwardPage = null;

            String buttonTile = null;

            NodeList nodeList = subNode.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                Node xmeSub = nodeList.item(i);
                if (xmeSub.getNodeName().equals("Name")) {
                    name = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("Tabs")) {
                    parseTabs(xmeSub, tabs);
                } else if (xmeSub.getNodeName().equals("BelongsToMasks")) {
                    MaskParserHelper.processBelongsToMask(xmeSub, belongsToMasks);
                } else if (xmeSub.getNodeName().equals("MainTile")) {
                    mainTile = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("ButtonTile")) {
                    buttonTile = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("ForwardPage")) {
                    forwardPage = xu.getValueFromNode(xmeSub);
                }
            }
            this.viewMaskControlBean.setName(name);
            this.viewMaskControlBean.setMainTile(mainTile);
            this.viewMaskControlBean.setButtonTile(buttonTile);
            this.viewMaskControlBean.setTabs(tabs);
            this.viewMaskControlBean.setBelongsToMasks(belongsToMasks);
            this.viewMaskControlBean.setForwardPage(forwardPage);

            // tabs get merged into the masks named in BelongsToMasks after all configs are loaded
            if (belongsToMasks != null && belongsToMasks.size() > 0) {
                xmlController.addToPostTasks(this);
            }

            // A mask without a Name element is saved under a null name.
            xmlController.saveConfig("ViewMaskController", this.mandatorIdent, name, this.viewMaskControlBean, isStatic);

        } catch (Exception e) {

        }
    }

    /**
     * Only Tab children are parsed; other children are ignored, and tabs keep their XML order.
     */
    private void parseTabs(Node subNode, ArrayList tabs) throws Exception {
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Tab")) {
                parseTab(xmeSub, tabs);
            }
        }
    }

    /**
     * A repeated child element overwrites the earlier value. TabActive is true only for the text
     * "true" in any case; anything else, including a missing value, gives false.
     */
    private void parseTab(Node subNode, ArrayList tabs) throws Exception {
        XMLUtils xu = new XMLUtils();
        String textKey = null;
        String tabLoadAction = null;
        String tabTile = null;

        boolean tabActive = false;
        ArrayList conditions = new ArrayList();
        ParameterBean parameterBean = null;
        String name = null;
        String pai = null;
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("TextKey")) {
                textKey = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("TabLoadAction")) {
                tabLoadAction = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("Name")) {
                name = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("TabTile")) {
                tabTile = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("TabActive")) {
                tabActive = new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();
            } else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier")) {
                pai = xu.getValueFromNode(xmeSub);
            } else if (xmeSub.getNodeName().equals("Conditions")) {
                ConditionParserHelper.processConditions(xmeSub, conditions);
            } else if (xmeSub.getNodeName().equals("Parameters")) {
                parameterBean = ParameterParserHelper.processParameters(xmeSub);
            }
        }
        ViewMaskTabControlBean tab = new ViewMaskTabControlBean();
        tab.setName(name);
        tab.setConditions(conditions);
        tab.setParameterBean(parameterBean);
        tab.setParameterAccessIdentifier(pai);
        tab.setTextKey(textKey);
        tab.setTabTile(tabTile);
        tab.setTabActive(tabActive);
        tab.setTabLoadAction(tabLoadAction);
        // The class needs a no-argument constructor and must implement
        // ViewMaskLoadActionInterface, or the cast fails. Any Throwable is logged and rethrown as
        // an Exception, which drops the whole mask in parseViewMaskController.
        if (tabLoadAction != null) {
            try {
                tab.setTabLoadActionInterface((ViewMaskLoadActionInterface) Class.forName(tabLoadAction).newInstance());
            } catch (Throwable t) {
                System.err.println("Error loading class: " + tabLoadAction);
                t.printStackTrace(System.err);
                throw new Exception("Error loading class: " + tabLoadAction, t);
            }
        }
        tabs.add(tab);
    }

    public ViewMaskControlBean getViewMaskControlBean(String name) {
        return (ViewMaskControlBean) xmlController.getConfig("ViewMaskController", actualMandator, name, isStatic);
    }

    @Override
    public void performPostTask() {
        // For each mask named in BelongsToMasks, this mask's tabs are appended to the list
        // returned by that mask's getTabs. Example: mask "Extra" with tabs A and B belongs to
        // "Main" with tab X, so Main's tabs become X, A, B. Names that resolve to no stored mask
        // are skipped.
        int len = this.viewMaskControlBean.getBelongsToMasks().size();
        for (int i = 0; i < len; i++) {
            String belongMaskName = this.viewMaskControlBean.getBelongsToMasks().get(i).toString();
            ViewMaskControlBean viewMask = (ViewMaskControlBean) xmlController.getConfig("ViewMaskController", actualMandator,
                    belongMaskName, isStatic);
            if (viewMask != null) {
                // Both lookups use actualMandator, but the bean was saved under mandatorIdent. If
                // the two differ, the bean may not be found and nothing is merged.
                ViewMaskControlBean viewMaskMand = (ViewMaskControlBean) xmlController.getConfig("ViewMaskController",
                        actualMandator, this.viewMaskControlBean.getName(), isStatic);
                // only merge if the stored config is still the one parsed here
                if (viewMaskMand != null && viewMaskMand.hashCode() == this.viewMaskControlBean.hashCode()) {
                    ArrayList tabs = viewMask.getTabs();
                    // When the hash codes match, the stored bean stands for the one parsed here,
                    // so its tabs are the ones read from this mask's Tabs element.
                    ArrayList addTabs = viewMaskMand.getTabs();
                    if (addTabs != null) {
                        int lenTabs = addTabs.size();
                        for (int j = 0; j < lenTabs; j++) {
                            tabs.add(addTabs.get(j));
                        }
                    }

                }
            }
        }
    }

}
