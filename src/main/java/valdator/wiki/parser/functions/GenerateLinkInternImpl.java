/*
 * Builds an internal link from the template set through setReplaceNormal, ignoring the incoming
 * text: $ID is cleared, then $1 to $9 are filled from the match groups. The group at
 * normalizeParameter is the link target and is normalised unless it starts with "ngfs"; the group
 * after it is HTML-escaped.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.regex.Matcher;

/**
 * @see GenerateLinkIntern
 *
 */
public class GenerateLinkInternImpl extends GenerateLinkIntern
{
  private WikiPropertiesInterface templateProps = null;
  private WikiPropertiesInterface styleProps    = null;
  private String                  replaceNormal = null;
  private String                  replaceMissing = null;
  /**
   * Number of the group holding the link target, 2 by default; with 2, group 3 is the one escaped.
   */
  private int normalizeParameter = 2;

  public GenerateLinkInternImpl( final WikiPropertiesInterface templateProps, final WikiPropertiesInterface styleProps )
  {
    this.templateProps = templateProps;
    this.styleProps = styleProps;
  }

  public String doFunction( final String _text, final Matcher matcher )
  {
	  
	  String text = _text;
	  
	  // Read once before the loop so the "ngfs" test applies to the target whichever group number
	  // it has.
	  final String link = matcher.group( this.normalizeParameter );
    System.err.println("LINK: " + link);
    
    text = this.replaceNormal;
    
    final StringUtils stringUtils = new StringUtils();
    
    text = stringUtils.strReplace( text, "$ID", ""  );
    
    for ( int i = 1; i < 10; i++ )
    {
      String val = null;
      try
      {
        val = matcher.group( i );
        // the link target is normalized unless it is an ngfs link, the following group gets html-escaped
        if (this.normalizeParameter == i && !link.startsWith( "ngfs" ) ) {
          // Every character other than ASCII letters, digits and colons becomes an underscore,
          // e.g. "Main Page-1" gives "Main_Page_1" while "ns:Top" is kept.
          val = val.replaceAll("[^a-zA-Z0-9\\:]", "_" );
        } else if (i == this.normalizeParameter + 1) {
          val = stringUtils.replaceHtmlChars( val );
        }
      }
      catch ( final Exception e )
      {
        // A missing group ends the loop early, returning the template with only the placeholders
        // filled so far.
        return text;
      }
      
      if ( val != null )
      {
        text = stringUtils.strReplace( text, "$" + i, val );
      }
    }

    return text;
  }
  
  public void setReplaceNormal( String replaceNormal ) {
    this.replaceNormal = replaceNormal;
  }
  
  public void setReplaceMissing( String replaceMissing ) {
    this.replaceMissing = replaceMissing;    
  }
  
  public void setNormalizeParameter( int parameter ) {
    this.normalizeParameter = parameter;
  }
}
