/*
 * Turns the Condition children of a Conditions element into ConditionBeans. Each Condition keeps
 * the value of its ConditionHandler child, and a Condition is dropped when that value is missing.
 */
package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads a Conditions element (Condition/ConditionHandler) into ConditionBeans. */
public class ConditionParserHelper {
    /**
     * Appends to the caller's list instead of returning a new one, so existing entries stay.
     * Children other than Condition, including whitespace text nodes, are skipped.
     */
    public static void processConditions(Node subNode, ArrayList conditions) {
        XMLUtils xu = new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            if (xmeSub.getNodeName().equals("Condition")) {
                ConditionBean conditionBean = new ConditionBean();
                NodeList condList = xmeSub.getChildNodes();
                for (int j = 0, clen = condList.getLength(); j < clen; j++) {
                    Node condNode = condList.item(j);
                    // If a Condition has several ConditionHandler children, the last one wins.
                    if (condNode.getNodeName().equals("ConditionHandler")) {
                        conditionBean.setConditionHandler(xu.getValueFromNode(condNode));
                    }
                }
                // A Condition with no handler value is dropped, so every bean added here has a
                // non-null handler.
                if (conditionBean.getConditionHandler() != null) {
                    conditions.add(conditionBean);
                }
            }
        }
    }
}
