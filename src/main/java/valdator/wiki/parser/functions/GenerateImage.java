/*
 * Builds image markup from three groups of the current match. The lengths of groups 1 and 3 select
 * a pair of template keys, and group 2, trimmed and escaped, goes between the start and end texts
 * taken from templateProps.
 */
package valdator.wiki.parser.functions;

import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.regex.Matcher;

/**
 * Turns {{url}} into an image tag. Group 2 is the image address; a space after "{{" and one
 * before "}}" (groups 1 and 3) choose the alignment templates: both centre, only the first left,
 * only the last right, none the plain ImageTagStart/ImageTagEnd. The result is wrapped in
 * &lt;DontParse&gt; so the parser cuts it out.
 */
public class GenerateImage implements ParserFunctionInterface {

    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;

    public GenerateImage(WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    public String doFunction(String text, Matcher matcher) {
        // Only a group of exactly one character counts, so a group of two spaces counts as no
        // space.
        boolean spaceBefore = matcher.group(1).length() == 1;
        boolean spaceAfter = matcher.group(3).length() == 1;
        String align = "";
        if (spaceBefore && spaceAfter) {
            align = "CenterAlign";
        } else if (spaceBefore) {
            align = "LeftAlign";
        } else if (spaceAfter) {
            align = "RightAlign";
        }
        // Example: no spaces give "valdator.wiki.ImageTagStart", and only a leading space gives
        // "valdator.wiki.ImageTagLeftAlignStart".
        String startTag = templateProps.getProperty("valdator.wiki.ImageTag" + align + "Start");
        String endTag = templateProps.getProperty("valdator.wiki.ImageTag" + align + "End");

        // the address goes into an attribute, so characters that could leave it are escaped
        String url = matcher.group(2).trim();
        // Trimming drops spaces around the address. Then, for example, a"b<c becomes a%22b%3Cc.
        url = url.replaceAll("\"", "%22").replaceAll("<", "%3C").replaceAll(">", "%3E");

        return "<DontParse>" + startTag + url + endTag + "</DontParse>";
    }
}
