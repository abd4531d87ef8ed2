/*
 * Reads a post-login task element into a PostLoginTaskControlBean with a name and a task class,
 * saved under "PostLoginTaskController" keyed by that name for the mandatorIdent given to
 * configure. Reads by name, or of the whole table, use the locale-variant mandator from the
 * request constructor. performPostTask does nothing.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.PostLoginTaskControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PostLoginTasksControllerConfigurator implements XmlConfiguratorInterface
{
    private XmlController xmlController = null;
    private String      mandatorIdent   = null;
    private WebContext  webContext      = null;
    private String      actualMandator  = null;
    private boolean     isStatic        = false;

    public PostLoginTasksControllerConfigurator()
    {
    }

    /**
     * Lookup constructor: it takes the controller, static flag and mandator from the request,
     * turning a null variant into the empty string.
     */
    public PostLoginTasksControllerConfigurator(HttpServletRequest request) throws Exception 
    {
        xmlController   = XmlController.getInstance(request);
        isStatic        = xmlController.getIsStatic(this);
        webContext      = WebContext.getInstance(request);
        if(webContext.getLocale()!=null)
            actualMandator  = (webContext.getLocale().getVariant()==null ? (actualMandator="") : (actualMandator=webContext.getLocale().getVariant()));
    }

    /**
     * Sets no actualMandator, so lookups on an instance built without a request use a null
     * mandator.
     */
    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception 
    {
        this.isStatic = isStatic;
        this.webContext = WebContext.getInstance(request);
        this.xmlController = xmlController;
        this.mandatorIdent = mandatorIdent;
        parsePostLoginTask(xmlDoc);
    }

    private void parsePostLoginTask(Node subNode)
    {
       XMLUtils xu = new XMLUtils();
       PostLoginTaskControlBean acb = new PostLoginTaskControlBean();
       // Stays null without a Name element, and that null becomes the save key.
       String name = null;
       NodeList nodeList = subNode.getChildNodes();
       int len = nodeList.getLength();
       for (int i = 0; i < len; i++)
       {
           Node xmeSub = nodeList.item(i);
           // A repeated Name or Task element overwrites the earlier value.
           if (xmeSub.getNodeName().equals("Name"))
           {
               name = xu.getValueFromNode(xmeSub);
               acb.setName(name);
           }
           else if (xmeSub.getNodeName().equals("Task"))
               acb.setTaskClass(xu.getValueFromNode(xmeSub));
       }
       xmlController.saveConfig("PostLoginTaskController", mandatorIdent, name, acb, isStatic);
    }
    
    public PostLoginTaskControlBean getPostLoginTaskControlBean(String name)
    {
        return (PostLoginTaskControlBean)(xmlController.getConfig("PostLoginTaskController", actualMandator, name, isStatic));
    }

    /**
     * The getConfig overload without a name returns the whole table stored for the mandator, not a
     * single bean.
     */
    public Hashtable getAllPostLoginTaskControlBean()
    {
        return xmlController.getConfig("PostLoginTaskController", actualMandator, isStatic);
    }
    
    public void performPostTask()
    {
        
    }
}
