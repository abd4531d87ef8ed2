/*
 * Parses one list entry element into a ListEntryControlBean. Four child elements make up the
 * lookup key, and three others fill in the bean's tile and controller class names. The bean is
 * saved under a key built by getKey, which is public and static so that readers can build the same
 * key from their own four parts.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
  Kindelemente des konfigurierten Knotens (ListController):
      <AreaName>...</AreaName>                    Bereich der Liste (leer: DEFAULT, ANY: jeder)
      <ObjectName>...</ObjectName>                Klasse des Eintrags
      <ParentObjectName>...</ParentObjectName>    Klasse des Ordners
      <DisplayIdentifier>...</DisplayIdentifier>
      <TileName>...</TileName>                    JSP einer Zeile
      <EntryController>...</EntryController>      Klasse (ListEntryControllerInterface)
      <DisplayController>...</DisplayController>  Klasse (ListDisplayControllerInterface)
 */
/**
 * Reads one list entry configuration into a ListEntryControlBean, stored under
 * AREA||OBJECT||PARENT||DISPLAYIDENTIFIER (upper case, an empty part as DEFAULT).
 */
public class ListControllerConfigurator implements XmlConfiguratorInterface {
    /**
     * Controller name used by saveConfig; readers need the same name together with getKey to find
     * entries.
     */
    public static final String CONTROLLER_NAME = "ListController";

    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic)
            throws Exception {
        XMLUtils xu = new XMLUtils();
        ListEntryControlBean controlBean = new ListEntryControlBean();
        // Indexes follow keyElements; a part whose element is missing stays null and later becomes
        // DEFAULT.
        String[] keyParts = new String[4];
        String[] keyElements = new String[] { "AreaName", "ObjectName", "ParentObjectName", "DisplayIdentifier" };
        NodeList nodeList = xmlDoc.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            // Each child is compared against all four key names; if a key element repeats, the
            // last value wins.
            for (int j = 0; j < keyElements.length; j++) {
                if (xmeSub.getNodeName().equals(keyElements[j])) {
                    keyParts[j] = xu.getValueFromNode(xmeSub);
                }
            }
            // Checked apart from the key loop; other element names are ignored.
            if (xmeSub.getNodeName().equals("TileName")) {
                controlBean.setTileName(xu.getValueFromNode(xmeSub));
            } else if (xmeSub.getNodeName().equals("EntryController")) {
                controlBean.setEntryController(xu.getValueFromNode(xmeSub));
            } else if (xmeSub.getNodeName().equals("DisplayController")) {
                controlBean.setDisplayController(xu.getValueFromNode(xmeSub));
            }
        }
        // Elements whose four parts normalize the same way share one key.
        xmlController.saveConfig(CONTROLLER_NAME, mandatorIdent, getKey(keyParts), controlBean, isStatic);
    }

    /** AREA||OBJECT||PARENT||DISPLAYIDENTIFIER, upper case, a null or empty part as DEFAULT. */
    public static String getKey(String[] keyParts) {
        StringBuffer key = new StringBuffer();
        for (int i = 0; i < keyParts.length; i++) {
            if (i > 0) {
                key.append("||");
            }
            key.append(keyParts[i] == null || keyParts[i].trim().length() == 0 ? "DEFAULT" : keyParts[i].trim().toUpperCase());
        }
        return key.toString();
    }

    /**
     * Nothing remains to do after parsing; the method exists only because the interface requires
     * it.
     */
    public void performPostTask() {
    }
}
