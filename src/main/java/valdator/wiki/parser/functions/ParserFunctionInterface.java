package valdator.wiki.parser.functions;

import java.util.regex.Matcher;

/**
 * A replacement step of the wiki parser: turns one match into its output.
 */
public interface ParserFunctionInterface {

    /**
     * @param text the replacement template the parser passes for this pattern
     * @param matcher the matcher positioned on the current match
     * @return the text inserted in place of the match
     */
    public String doFunction(String text, Matcher matcher);
}
