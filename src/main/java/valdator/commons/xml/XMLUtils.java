/*
 * Parses XML strings into DOM trees that are neither validated nor namespace-aware, and reads text
 * and attributes from their nodes. An optional pass first strips characters XML 1.0 forbids. Every
 * external entity or DTD lookup is answered with an empty reader, so parsing reads nothing beyond
 * the given string. Instances hold no state.
 */
package valdator.commons.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers over JAXP. Documents are parsed from strings; external entities and DTDs are not
 * fetched (they read as empty).
 */
public class XMLUtils {

    /**
     * Parses the XML text into a DOM document. An encoding named in the XML declaration is
     * ignored, since the text is already characters.
     */
    public Document parseXML(String xml) throws ParserConfigurationException, SAXException, IOException {
        return parseXML(xml, false);
    }

    /**
     * Parses the XML text into a DOM document.
     *
     * @param removeInvalidChars if true, characters that XML 1.0 does not allow (control
     *            characters other than tab, line feed and carriage return, lone surrogates,
     *            U+FFFE and U+FFFF) are removed before parsing, so text taken from documents or
     *            mails cannot break the parse
     */
    public Document parseXML(String xml, boolean removeInvalidChars) throws ParserConfigurationException, SAXException, IOException {
        if (removeInvalidChars) {
            xml = removeInvalidXmlChars(xml);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, node and attribute names keep their prefixes; for example,
        // "soap:Body" stays the element name.
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Each external entity or DTD lookup gets an empty reader instead of a file or network
        // fetch, so a DOCTYPE naming an unreachable DTD still parses.
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // A null xml makes the StringReader constructor throw NullPointerException.
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The text directly inside the node (its text and CDATA children), trimmed; null if the node
     * has no such children. Example: &lt;Name&gt; abc &lt;/Name&gt; gives "abc".
     */
    public String getValueFromNode(Node node) {
        String value = getValueFromNodeParsed(node);
        return value == null ? null : value.trim();
    }

    /**
     * The text directly inside the node (its text and CDATA children) as the parser delivered it,
     * entities resolved and not trimmed; null if the node has no such children.
     */
    public String getValueFromNodeParsed(Node node) {
        NodeList children = node.getChildNodes();
        StringBuffer sb = null;
        // Only direct children are read and text inside nested elements is skipped, so
        // <a>x<b>y</b>z</a> gives "xz".
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // The buffer is created lazily, so a node without text children yields null, while
                // a node whose only child is an empty CDATA section yields "".
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(child.getNodeValue());
            }
        }
        return sb == null ? null : sb.toString();
    }

    /**
     * The attributes of the node, name to value; empty if it has none.
     */
    public Hashtable getNodeAttributes(Node node) {
        Hashtable attributes = new Hashtable();
        // getAttributes is null for nodes that are not elements, which then give an empty table.
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            for (int i = 0, len = map.getLength(); i < len; i++) {
                Node attr = map.item(i);
                attributes.put(attr.getNodeName(), attr.getNodeValue());
            }
        }
        return attributes;
    }

    private String removeInvalidXmlChars(String xml) {
        if (xml == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(xml.length());
        for (int i = 0, len = xml.length(); i < len; i++) {
            char c = xml.charAt(i);
            // A high surrogate followed by a low one is a supplementary character, so both are
            // copied and the second index is skipped. An unpaired surrogate falls through to the
            // range test, which excludes D800 to DFFF, so it is removed.
            if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(xml.charAt(i + 1))) {
                sb.append(c).append(xml.charAt(i + 1));
                i++;
            } else if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
