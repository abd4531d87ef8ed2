/*
 * Escapes one match group for HTML and puts it in place of the first $1 in the text. Unless
 * onlyUmlaute is set, angle brackets, tabs, spaces, form feeds and backslashes are first turned
 * into entities; StringUtils.replaceHtmlChars runs in both modes. setPos chooses the group, 1 by
 * default.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.regex.Matcher;

/**
 * escapes html characters of a matched group and inserts it for $1
 */

public class ReplaceHtmlChars implements ParserFunctionInterface
{
  private WikiPropertiesInterface templateProps = null;
  private WikiPropertiesInterface styleProps    = null;
  private int                     pos           = 1;
  private boolean                 onlyUmlaute   = false;

  /**
   * Contructor
   * 
   * @param templateProps
   * @param styleProps
   */
  public ReplaceHtmlChars( final WikiPropertiesInterface templateProps, final WikiPropertiesInterface styleProps )
  {
    this.templateProps = templateProps;
    this.styleProps = styleProps;
  }

  public String doFunction( final String text, final Matcher matcher )
  {
    final StringUtils su = new StringUtils();
    String grp = matcher.group( pos );
    if ( !onlyUmlaute )
    {
      grp = grp.replaceAll( "\\<", "&lt;" );
      grp = grp.replaceAll( "\\>", "&gt;" );
      // Tabs are handled before the whitespace class below, so each becomes two non-breaking
      // spaces: "a\tb" gives "a&nbsp;&nbsp;b".
      grp = grp.replaceAll( "\t", "&nbsp;&nbsp;" );
      grp = grp.replaceAll( "[ \t\\f]", "&nbsp;" );
      grp = grp.replaceAll( "\\\\", "&#92;" );
    }
    grp = su.replaceHtmlChars( grp );
    String res = text;
    // quoteReplacement stops $ or \ in the group from being read as group references; any later $1
    // in the text is left as is.
    res = res.replaceFirst( "\\$1", Matcher.quoteReplacement( grp ) );
    return res;
  }

  public void setPos( final int position )
  {
    pos = position;
  }

  public void setOnlyUmlaute( final boolean val )
  {
    onlyUmlaute = val;
  }
}
