/*
 * Fills a template string from a regex match: each placeholder $1 to $9 is replaced by the group
 * with that number, and group 4 is first passed through StringUtils.replaceHtmlChars.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.regex.Matcher;

public class GenerateLink implements ParserFunctionInterface
{
  private WikiPropertiesInterface templateProps = null;
  private WikiPropertiesInterface styleProps    = null;

  public GenerateLink( final WikiPropertiesInterface templateProps, final WikiPropertiesInterface styleProps )
  {
    this.templateProps = templateProps;
    this.styleProps = styleProps;
  }

  public String doFunction( String text, final Matcher matcher )
  {
    final StringUtils stringUtils = new StringUtils();
    // replace the placeholders $1..$9 with the matched groups, group 4 gets html-escaped
    for ( int i = 1; i < 10; i++ )
    {
      String val = null;
      try
      {
        val = matcher.group( i );
      }
      catch ( final Exception e )
      {
        // If the pattern has fewer than i groups, group throws and the text comes back with only
        // the earlier placeholders filled; a group that took no part in the match is null and its
        // placeholder stays.
        return text;
      }
      if ( val != null )
      {
        if ( i == 4 )
          val = stringUtils.replaceHtmlChars( val );

        text = stringUtils.strReplace( text, "$" + i, val );
      }
    }

    return text;
  }
}
