package valdator.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLUtilsTest {

    @Test
    public void parsesValuesAndAttributes() throws Exception {
        XMLUtils xu = new XMLUtils();
        String xml = "<?xml version = \"1.0\" encoding=\"ISO-8859-1\"?>\n<ExtendedAttributes>\n"
                + "<NAME DATATYPE=\"STRING\" FORMAT=\"x\"> M&amp;M &#228; </NAME><EMPTY DATATYPE=\"LONG\"></EMPTY>\n</ExtendedAttributes>";
        Document doc = xu.parseXML(xml);
        Node name = doc.getDocumentElement().getElementsByTagName("NAME").item(0);
        assertEquals(" M&M \u00e4 ", xu.getValueFromNodeParsed(name));
        assertEquals("M&M \u00e4", xu.getValueFromNode(name));
        Hashtable attrs = xu.getNodeAttributes(name);
        assertEquals("STRING", attrs.get("DATATYPE"));
        assertEquals("x", attrs.get("FORMAT"));
        assertNull(xu.getValueFromNode(doc.getDocumentElement().getElementsByTagName("EMPTY").item(0)));
    }

    @Test
    public void removesCharactersXmlDoesNotAllow() throws Exception {
        XMLUtils xu = new XMLUtils();
        Document doc = xu.parseXML("<a>x\u0001y\u000Bz</a>", true);
        assertEquals("xyz", xu.getValueFromNode(doc.getDocumentElement()));
    }
}
