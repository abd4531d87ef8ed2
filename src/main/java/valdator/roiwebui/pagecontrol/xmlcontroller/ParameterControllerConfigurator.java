/*
 * Turns a ParameterController XML element into a ParameterControlBean holding an action, an
 * identifier, an access identifier and two name-to-value tables from Parameters and
 * TransParameters. The bean is saved under "ParameterController", keyed by identifier, for the
 * mandatorIdent given to configure. getParameterControlBean and storeConfig use the locale-variant
 * mandator set only by the request constructor, so an instance built without a request and then
 * configured keeps that mandator null. performPostTask does nothing.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParameterControllerConfigurator implements XmlConfiguratorInterface
{
    private XmlController xmlController         = null;
    private String      mandatorIdent           = null;
    private WebContext  webContext              = null;
    private String      actualMandator          = null;
    private boolean     isStatic                = false;

    public ParameterControllerConfigurator()
    {

    }

    /**
     * Lookup constructor: it takes the controller, static flag and mandator from the request,
     * turning a null variant into the empty string.
     */
    public ParameterControllerConfigurator(HttpServletRequest request) throws Exception
    {
        xmlController = XmlController.getInstance(request);
        isStatic                = xmlController.getIsStatic(this);
        webContext              = WebContext.getInstance(request);
        if (webContext.getLocale() != null)
            actualMandator = (webContext.getLocale().getVariant() == null ? (actualMandator = "")
                    : (actualMandator = webContext.getLocale().getVariant()));
    }

    /**
     * Unlike the request constructor, configure leaves actualMandator untouched.
     */
    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic)
            throws Exception
    {
        this.isStatic = isStatic;
        this.webContext = WebContext.getInstance(request);
        this.mandatorIdent = mandatorIdent;
        this.xmlController = xmlController;
        parseParameterControllerEntry(xmlDoc);
    }

    /*
     *	<ParameterController>
     *	     <Action></Action>
     *		 <Identifier></Identifier>	
     *		 <ParameterAccessIdentifier></ParameterAccessIdentifier>	
     *		 <Parameters>
     *			 <Parameter>
     *				 <Name></Name>	
     *				 <Value></Value>	
     *			 </Parameter>	
     *		</Parameters>	
     *	</ParameterController>	
     **/
    
    private void parseParameterControllerEntry(Node subNode)
    {
        XMLUtils xu = new XMLUtils();
        ParameterControlBean controlBean = new ParameterControlBean();
        // Both stay null when their element is missing; a null identifier becomes the save key.
        String identifier = null;
        String accessIdentifier = null;
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Action"))
            {
                controlBean.setAction(xu.getValueFromNode(xmeSub));
            }
            else if (xmeSub.getNodeName().equals("Identifier"))
            {
                identifier  = xu.getValueFromNode(xmeSub);
            }
            else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier"))
                accessIdentifier  = xu.getValueFromNode(xmeSub);
            else if (xmeSub.getNodeName().equals("Parameters"))
            {
                // Each Parameters element gets a fresh table, so a second one replaces the first
                // instead of merging.
                Hashtable parameters = new Hashtable();
                parseParameters(xmeSub, parameters);
                controlBean.setParameters(parameters);
            }
            else if (xmeSub.getNodeName().equals("TransParameters"))
            {
                Hashtable parameters = new Hashtable();
                parseTransParameters(xmeSub, parameters);
                controlBean.setTransParameters(parameters);
            }
        }
        // Set after the loop, so the position of Identifier among the children does not matter.
        controlBean.setParameterIdentifier(identifier);
        controlBean.setParameterAccessIdentifier(accessIdentifier);
        xmlController.saveConfig("ParameterController", mandatorIdent, identifier, controlBean, isStatic);
    }

    /**
     * Saves under the same mandator and identifier that getParameterControlBean reads, so a bean
     * saved here can be read back through it.
     */
    public void storeConfig(ParameterControlBean controlBean)
    {
        xmlController.saveConfig("ParameterController", actualMandator, controlBean.getParameterIdentifier(), controlBean, isStatic);
    }

    /*
     *	<Parameters>
     * 		<Parameter>
     *			<Name></Name>	
     *			<Value></Value>	
     *		</Parameter>
     *	</Parameters>
     */
    private void parseParameters(Node subNode,  Hashtable params)
    {
        XMLUtils xu = new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        // Only Parameter children are read; other nodes are ignored.
        for (int i = 0; i < len; i++)
        {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Parameter"))
                parseParameter(xmeSub, params);
        }
    }

    /*
     *	<Parameter>
     *			<Name></Name>
     *			<Value></Value>
     *	</Parameter>
     */
    private void parseParameter(Node subNode,  Hashtable params)
    {
        XMLUtils xu = new XMLUtils();
        String name = null;
        String value = null;
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Name"))
                name = xu.getValueFromNode(xmeSub);
            else if (xmeSub.getNodeName().equals("Value"))
                value = xu.getValueFromNode(xmeSub);
        }
        // A repeated Name overwrites the earlier value; Hashtable rejects null keys and values, so
        // a Parameter missing Name or Value throws NullPointerException, which nothing in this
        // class catches.
        params.put(name, value);
    }

    /*
     *	<TransParameters>
     * 		<Parameter>
     *			<Name></Name>	
     *			<Value></Value>	
     *		</Parameter>
     *	</TransParameters>
     */
    private void parseTransParameters(Node subNode,  Hashtable params)
    {
        // Same walk as parseParameters, used to fill the TransParameters table.
        XMLUtils xu = new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Parameter"))
                parseParameter(xmeSub, params);
        }
    }
    
    public ParameterControlBean getParameterControlBean(String name)
    {
        // Returns the stored bean cast to ParameterControlBean, or whatever getConfig yields when
        // nothing matches the name.
        return (ParameterControlBean)(xmlController.getConfig("ParameterController", actualMandator, name, isStatic));
    }

    public void performPostTask()
    {
        
    }
}
