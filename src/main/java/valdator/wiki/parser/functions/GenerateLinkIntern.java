/*
 * Abstract parser function that adds three setters to the single doFunction contract; it keeps no
 * state, so storing the set values and using them in doFunction falls to subclasses.
 */
package valdator.wiki.parser.functions;

/**
 * Handler for internal wiki links. The parser sets, before each link form, the templates for an
 * existing and a missing target and the group number that holds the target.
 */
public abstract class GenerateLinkIntern implements ParserFunctionInterface {

    public abstract void setReplaceNormal(String replaceNormal);

    public abstract void setReplaceMissing(String replaceMissing);

    public abstract void setNormalizeParameter(int parameter);
}
