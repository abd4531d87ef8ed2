/*
 * Builds a ParameterBean from the Parameter children of a Parameters element, taking the text of
 * each one's Name and Value children as a pair.
 */
package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads a Parameters element (Parameter/{Name,Value}) into a ParameterBean. */
public class ParameterParserHelper {
    /**
     * Always returns a new bean; it is empty when there are no complete Parameter elements.
     */
    public static ParameterBean processParameters(Node subNode) {
        XMLUtils xu = new XMLUtils();
        ParameterBean parameterBean = new ParameterBean();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Parameter")) {
                String name = null;
                String value = null;
                NodeList paramList = xmeSub.getChildNodes();
                // If Name or Value appears more than once inside one Parameter, the last one wins.
                for (int j = 0, plen = paramList.getLength(); j < plen; j++) {
                    Node paramNode = paramList.item(j);
                    if (paramNode.getNodeName().equals("Name")) {
                        name = xu.getValueFromNode(paramNode);
                    } else if (paramNode.getNodeName().equals("Value")) {
                        value = xu.getValueFromNode(paramNode);
                    }
                }
                // A Parameter without Name or Value is skipped, which keeps nulls out of the
                // Hashtable. A repeated Name overwrites the earlier one: two Parameters named mode
                // with values a then b leave b.
                if (name != null && value != null) {
                    parameterBean.setParameter(name, value);
                }
            }
        }
        return parameterBean;
    }
}
