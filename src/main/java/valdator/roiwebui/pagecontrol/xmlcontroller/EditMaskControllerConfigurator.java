/*
 * Turns an edit-mask definition node from a DOM tree into an EditMaskControlBean and stores it
 * with the XmlController under the "EditMaskController" category; it also reads stored beans back.
 * configure sets the static flag, mandator and controller, then parseEditMaskController walks the
 * child elements and hands tabs, parameters and transport variables to the helper parsers. When
 * the definition names masks it belongs to, the instance registers itself as a post task, and
 * performPostTask later appends this mask's tabs to each named mask. Saving uses the identifier
 * given to configure, while every lookup uses the locale variant of the request.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.pagecontrol.beans.EditMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.common.ConditionParserHelper;
import valdator.roiwebui.pagecontrol.common.MaskParserHelper;
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditMaskControllerConfigurator implements XmlConfiguratorInterface {
    /**
     * Identifier passed to configure; it is used only as the key when saving, never for lookups.
     */
    private String mandatorIdent = null;
    private WebContext webContext = null;
    private XmlController xmlController = null;
    /**
     * Locale variant of the request, with a null variant mapped to ""; it stays null when the web
     * context has no locale, and it is the mandator key of every lookup here.
     */
    private String actualMandator = null;
    /**
     * Bean built by the latest parseEditMaskController call; performPostTask reads its belongs-to
     * list and name, so one instance handles one mask definition.
     */
    private EditMaskControlBean editMaskControlBean = null;
    /**
     * Forwarded unchanged to every saveConfig and getConfig call.
     */
    private boolean isStatic = false;

    /**
     * Leaves every field unset, so configure has to run before performPostTask or any lookup,
     * since these dereference xmlController and editMaskControlBean.
     */
    public EditMaskControllerConfigurator() {
    }

    /**
     * Lookup constructor: it takes the controller and context from the request and asks the
     * controller for this configurator's static flag; editMaskControlBean stays null here.
     */
    public EditMaskControllerConfigurator(HttpServletRequest request) throws Exception {
        xmlController = XmlController.getInstance(request);
        isStatic = xmlController.getIsStatic(this);
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null ? "" : actualMandator);
        }
    }

    /**
     * Process a xml DOM tree (valdator xml/Webdesign/controller.xml)
     * 
     * @param xmlDoc
     *            The DOM tree of the xml source file
     * @param xmlController
     *            The XMLController singelton
     * @param request
     *            The http request (to read context info)
     * @param mandatorIdent
     *            The identifier for the present mandator (language etc...)
     * @throws Exception
     */
    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
        // Derives the mandator the same way as the request constructor, because an instance built
        // with the no-argument constructor has none yet.
        this.isStatic = isStatic;
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null ? "" : actualMandator);
        }
        this.mandatorIdent = mandatorIdent;
        this.xmlController = xmlController;
        // Runs last because parsing saves through xmlController and mandatorIdent, which have to
        // be set first.
        this.parseEditMaskController(xmlDoc);
    }

    /**
     * Parse the EditMaskController part
     * 
     * @param subNode
     * @throws Exception
     */
    private void parseEditMaskController( Node subNode ) throws Exception {
        NodeList nodeList;
        Node xmeSub;
        Hashtable params;
        XMLUtils xu;
        // Any exception, including class-loading failures rethrown by parseTab, is printed and
        // swallowed, so configure returns normally; a failure before saveConfig leaves the mask
        // unsaved.
        try {
            xu = new XMLUtils();
            editMaskControlBean = new EditMaskControlBean();
            String name = null, textKey = null, genericMaskJSP = null;
            boolean enableDATabs = false;
            ArrayList tabs = new ArrayList();
            String mainTile = null, buttonTile = null;
            ArrayList belongsToMasks = new ArrayList();
            // Defaults to true, so a definition without a Transacted element is transacted.
            boolean transacted=true;
            nodeList = subNode.getChildNodes();
            int len = nodeList.getLength();
            // Children are read in document order and unmatched nodes such as text or comments are
            // skipped; a repeated scalar element overwrites the earlier value, repeated Tabs or
            // BelongsToMasks add to the same lists, and a repeated Parameters element replaces the
            // whole table.
            for( int i = 0; i < len; i++ ) {
                xmeSub = nodeList.item(i);
                if( xmeSub.getNodeName().equals("Transacted") ) {
                    // Boolean of a string is true only for "true" in any letter case, so "TRUE"
                    // gives true while "yes", "1" or null give false.
                    transacted=new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();
                } else if( xmeSub.getNodeName().equals("Name") ) {
                    name = xu.getValueFromNode(xmeSub);
                } else if( xmeSub.getNodeName().equals("TextKey") ) {
                    textKey = xu.getValueFromNode(xmeSub);
                } else if( xmeSub.getNodeName().equals("GenericMaskJSP") ) {
                    genericMaskJSP = xu.getValueFromNode(xmeSub);
                } else if( xmeSub.getNodeName().equals("EnableDesignedAttributesTabs") ) {
                    // Only the element's presence counts; its content is not read.
                    enableDATabs = true;
                } else if( xmeSub.getNodeName().equals("Tabs") ) {
                    this.parseTabs(xmeSub, tabs);
                } else if( xmeSub.getNodeName().equals("BelongsToMasks") ) {
                    MaskParserHelper.processBelongsToMask(xmeSub, belongsToMasks);
                } else if( xmeSub.getNodeName().equals("MainTile") ) {
                    mainTile = xu.getValueFromNode(xmeSub);
                } else if( xmeSub.getNodeName().equals("ButtonTile") ) {
                    buttonTile = xu.getValueFromNode(xmeSub);
                } else if( xmeSub.getNodeName().equals("CloseTabProgram") ) {
                    editMaskControlBean.setCloseTabProgram(xu.getValueFromNode(xmeSub));
                } else if( xmeSub.getNodeName().equals("Parameters") ) {
                    params = new Hashtable();
                    this.parseParameters(xmeSub, params);
                    editMaskControlBean.setParameters(params);
                }
                else if(xmeSub.getNodeName().equals("HasNext")) {
                    editMaskControlBean.setHasNext(xu.getValueFromNode(xmeSub));
                } else if(xmeSub.getNodeName().equals("HasPrevious")) {
                    editMaskControlBean.setHasPrevious(xu.getValueFromNode(xmeSub));
                } else if(xmeSub.getNodeName().equals("HasSave")) {
                    editMaskControlBean.setHasSave(xu.getValueFromNode(xmeSub));
                } else if(xmeSub.getNodeName().equals("TransportVariables")) {
                    editMaskControlBean.setTransportVariables(this.parseTransportVariables(xmeSub));
                }
            }
            editMaskControlBean.setTransacted(transacted);
            editMaskControlBean.setName(name);
            editMaskControlBean.setTextKey(textKey);
            editMaskControlBean.setGenericMaskJSP(genericMaskJSP);
            editMaskControlBean.setEnableDesignedAttributesTabs(enableDATabs);
            editMaskControlBean.setMainTile(mainTile);
            editMaskControlBean.setButtonTile(buttonTile);
            editMaskControlBean.setTabs(tabs);
            editMaskControlBean.setBelongsToMasks(belongsToMasks);
            // The list is never null here, so a post task is registered exactly when at least one
            // target mask was named.
            if(belongsToMasks != null && belongsToMasks.size() > 0) {
                xmlController.addToPostTasks(this);
            }
            // Stored under the Name value, which is null when the definition has no Name element.
            xmlController.saveConfig("EditMaskController", mandatorIdent, name, editMaskControlBean,isStatic);
        } catch( Exception e ) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * @param subNode
     * @param params
     */
    private void parseParameters( Node subNode, Hashtable params ) {
        NodeList nodeList = subNode.getChildNodes();
        Node xmeSub;
        int len = nodeList.getLength();
        for( int i = 0; i < len; i++ ) {
            xmeSub = nodeList.item(i);
            // Only Parameter children count; each adds one entry to the shared table.
            if( xmeSub.getNodeName().equals("Parameter") ) {
                this.parseParameter(xmeSub, params);
            }
        }
    }

    /**
     * @param subNode
     * @return the names of the transport variables
     */
    private Vector parseTransportVariables( Node subNode ) {
        // Names are kept in document order, duplicates included.
        Vector v = new Vector();
        XMLUtils xu=new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        Node xmeSub;
        int len = nodeList.getLength();
        for( int i = 0; i < len; i++ ) {
            xmeSub = nodeList.item(i);
            if( xmeSub.getNodeName().equals("Name") ) {
                v.addElement(xu.getValueFromNode(xmeSub));
            }
        }
        return v;
    }

    /**
     * Process a parameter part of controller.xml
     * 
     * @param subNode
     *            The DOM tree of the xml source file
     * @param params
     *            The parms for the hash
     */
    private void parseParameter( Node subNode, Hashtable params ) {
        XMLUtils xu = new XMLUtils();
        String name = null;
        String value = null;
        NodeList nodeList = subNode.getChildNodes();
        Node xmeSub;
        int len = nodeList.getLength();
        for( int i = 0; i < len; i++ ) {
            xmeSub = nodeList.item(i);
            if( xmeSub.getNodeName().equals("Name") ) {
                name =xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("Value") ) {
                value =xu.getValueFromNode(xmeSub);
            }
        }
        // The last Name and Value seen win; a missing Name or Value leaves null, and Hashtable.put
        // throws NullPointerException on a null key or value, which ends the mask parse in the
        // catch of parseEditMaskController.
        params.put(name, value);

    }

    /**
     * Parse the tabs configuration
     * 
     * @param subNode
     * @param tabs
     * @throws Exception
     */
    private void parseTabs( Node subNode, ArrayList tabs ) throws Exception {
        NodeList nodeList = subNode.getChildNodes();
        Node xmeSub;
        int len = nodeList.getLength();

        // Tabs are appended in document order, after any tabs from an earlier Tabs element.
        for( int i = 0; i < len; i++ ) {
            xmeSub = nodeList.item(i);
            if( xmeSub.getNodeName().equals("Tab") ) {
                this.parseTab(xmeSub, tabs);
            }
        }
    }

    /**
     * Parse a tab configuration
     * 
     * @param subNode
     * @param tabs
     * @throws Exception
     */
    private void parseTab( Node subNode, ArrayList tabs ) throws Exception {
        NodeList nodeList;
        Node xmeSub;
        XMLUtils xu;
        xu = new XMLUtils();
        String textKey = null, tabLoadAction = null, tabSaveAction = null, tabTile = null;
        // A tab without a TabActive element is inactive.
        boolean tabActive = false;
        String pai = null;
        ArrayList conditions = new ArrayList();
        ParameterBean parameterBean = null;
        String name = null;
        nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for( int i = 0; i < len; i++ ) {
            xmeSub = nodeList.item(i);
            if( xmeSub.getNodeName().equals("TextKey") ) {
                textKey = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("TabLoadAction") ) {
                tabLoadAction = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("Name") ) {
                name = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("TabSaveAction") ) {
                tabSaveAction = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("TabTile") ) {
                tabTile = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("TabActive") ) {
                tabActive = new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();
            } else if( xmeSub.getNodeName().equals("ParameterAccessIdentifier") ) {
                pai = xu.getValueFromNode(xmeSub);
            } else if( xmeSub.getNodeName().equals("Conditions") ) {
                ConditionParserHelper.processConditions(xmeSub, conditions);
            } else if( xmeSub.getNodeName().equals("Parameters") ) {
                parameterBean = ParameterParserHelper.processParameters(xmeSub);
            }
        }

        EditMaskTabControlBean tab = new EditMaskTabControlBean();
        tab.setName(name);
        tab.setConditions(conditions);
        tab.setParameterBean(parameterBean);
        tab.setParameterAccessIdentifier(pai);
        tab.setTextKey(textKey);
        tab.setTabTile(tabTile);
        tab.setTabActive(tabActive);
        tab.setTabLoadAction(tabLoadAction);
        // The class named by TabLoadAction is created by reflection through its no-argument
        // constructor and cast to the load interface; any Throwable, such as a missing class or a
        // ClassCastException, is logged and rethrown, which aborts the whole mask.
        if(tabLoadAction != null) {

            try {
                tab.setTabLoadActionInterface((EditMaskLoadActionInterface) (Class.forName(tabLoadAction).newInstance()));
            } catch( Throwable e ) {
                System.err.println("Error loading class: " + tabLoadAction);
                e.printStackTrace(System.err);
                throw new Exception("Error loading class: " + tabLoadAction, e);
            }
        }

        tab.setTabSaveAction(tabSaveAction);
        // Same reflective creation for the save action, with the same rethrow on failure.
        if(tabSaveAction != null) {

            try {
                tab.setTabSaveActionInterface((EditMaskSaveActionInterface) (Class.forName(tabSaveAction).newInstance()));
            } catch( Throwable e ) {
                System.err.println("Error loading class: " + tabSaveAction);
                e.printStackTrace(System.err);
                throw new Exception("Error loading class: " + tabSaveAction, e);
            }

        }
        // A tab is added only after both actions resolved, so a failed tab never reaches the list.
        tabs.add(tab);
    }

    /**
     * Return an EditMaskControlBean (with all properties) for a given name.
     * 
     * @param name
     * @return
     */
    public EditMaskControlBean getEditMaskControlBean( String name ) {
        // Looks up by the request's locale variant, not by the identifier used when saving.
        return (EditMaskControlBean) xmlController.getConfig("EditMaskController", actualMandator, name,isStatic);
    }

    /**
     * Scans the whole category table for the current mandator and keeps the beans whose
     * designed-attributes-tabs flag is set; the order follows Hashtable enumeration, and the
     * result is empty when no table exists.
     */
    public ArrayList getAllEADesignerEditMaskControlBeans() {
        ArrayList allEADesignerMasks = new ArrayList();
        Hashtable editMaskHash = xmlController.getConfig("EditMaskController", actualMandator,isStatic);
        if(editMaskHash != null && editMaskHash.size() > 0) {
            Enumeration keyEnum = editMaskHash.keys();
            while(keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                EditMaskControlBean editMaskBean = (EditMaskControlBean)editMaskHash.get(key);
                if(editMaskBean.getEnableDesignedAttributesTabs()) {
                    allEADesignerMasks.add(editMaskBean);
                }
            }
        }
        return allEADesignerMasks;
    }

    /**
     * Same body as getAllEADesignerEditMaskControlBeans, returning the same selection of beans.
     */
    public ArrayList getAllEADesignerEditMasks() {
        ArrayList allEADesignerMasks = new ArrayList();
        Hashtable editMaskHash = xmlController.getConfig("EditMaskController", actualMandator,isStatic);
        if(editMaskHash != null && editMaskHash.size() > 0) {
            Enumeration keyEnum = editMaskHash.keys();
            while(keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                EditMaskControlBean editMaskBean = (EditMaskControlBean)editMaskHash.get(key);
                if(editMaskBean.getEnableDesignedAttributesTabs()) {
                    allEADesignerMasks.add(editMaskBean);
                }
            }
        }
        return allEADesignerMasks;
    }

    /**
     * Reached through the registration made in parseEditMaskController; for each belongs-to name
     * it fetches the target mask and this mask's own stored bean under actualMandator, so names
     * resolve only in the current locale variant's table.
     */
    public void performPostTask() {
        int len = editMaskControlBean.getBelongsToMasks().size();
        for(int i = 0; i < len; i++) {
            String belongMaskName = editMaskControlBean.getBelongsToMasks().get(i).toString();
            EditMaskControlBean editMask = (EditMaskControlBean)xmlController.getConfig("EditMaskController", actualMandator, belongMaskName, isStatic);
            if(editMask != null) {
                EditMaskControlBean editMaskMand = (EditMaskControlBean)xmlController.getConfig("EditMaskController", actualMandator, editMaskControlBean.getName(), isStatic);
                // Tabs are copied only when the stored bean's hashCode matches the bean this
                // instance parsed; a missing target or stored bean skips that name.
                if(editMaskMand!= null && editMaskMand.hashCode() == editMaskControlBean.hashCode()) {
                    ArrayList tabs = editMask.getTabs();
                    ArrayList addTabs = editMaskMand.getTabs();
                    if(addTabs != null) {
                        // The same tab objects are appended, so the target mask and this mask
                        // share them.
                        int lenTabs = addTabs.size();
                        for(int j = 0; j < lenTabs; j++) {
                            tabs.add(addTabs.get(j));
                        }
                    }
                }
            }
        }
    }
}
