/*
 * XmlController creates a new instance for every configured element through Class.newInstance, so
 * implementations need a public no-argument constructor. configure receives the controller so it
 * can call saveConfig and addToPostTasks.
 */
package valdator.webcomponents.xmlcontroller;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;

/**
 * Turns one configured element of the page-control XML into a control bean and saves it in the
 * XmlController.
 */
public interface XmlConfiguratorInterface {

    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent,
            boolean isStatic) throws Exception;

    /**
     * Runs after all elements are configured (for configurators registered with addToPostTasks).
     */
    public void performPostTask();
}
