/*
 * Collects the text of each element child of a BelongsToMasks node into the caller's list; child
 * names are never looked at.
 */
package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the mask names of a BelongsToMasks element (one child element per mask name). */
public class MaskParserHelper {
    public static void processBelongsToMask(Node subNode, ArrayList belongsToMasks) {
        XMLUtils xu = new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            // Any element counts, whatever its name; text and comment nodes between elements are
            // skipped.
            if (xmeSub.getNodeType() == Node.ELEMENT_NODE) {
                String maskName = xu.getValueFromNode(xmeSub);
                // Null or empty values are left out; duplicates are kept, in document order.
                if (maskName != null && maskName.length() > 0) {
                    belongsToMasks.add(maskName);
                }
            }
        }
    }
}
