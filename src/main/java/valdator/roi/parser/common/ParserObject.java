package valdator.roi.parser.common;

/**
 * The objects, attributes and relations read from an object-import XML by RoiXMLParser.
 */
public class ParserObject {
}
