package valdator.roi.lucene.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Tokenizer that splits text at chars outside the configured letter and digit ranges. Configured special chars
 * are kept inside words and dropped at word boundaries. All token chars are lower-cased.
 */
public class ValdatorTokenizer extends Tokenizer
{

  private SessionController sessionController = null;

  /**
   * Each construction reloads the special chars from the metadb. It may also rebuild the static
   * char table that every instance uses.
   */
  public ValdatorTokenizer(Reader input, SessionController sessionController)
  {
    super(input);
    this.sessionController = sessionController;
    initChars();
  }

  private int              offset         = 0, bufferIndex = 0, dataLen = 0;
  private static final int MAX_WORD_LEN   = 255;
  private static final int IO_BUFFER_SIZE = 0xFFFF;
  private final char[]     buffer         = new char[MAX_WORD_LEN];
  private final char[]     ioBuffer       = new char[IO_BUFFER_SIZE];

  ArrayList                specialToken   = new ArrayList();

  /** alphabet arrays for char checks */
  // @formatter:off
  // ranges of chars
  private static char[] NON_TOKEN_CHAR_RANGES =
    {'A','Z'
    ,'a','z'
    ,'\u00c0','\u00d6'
    ,'\u00d8','\u00f6'
    ,'\u00f8','\u00ff'
    ,'\u0100','\u1fff'
    ,'\u3040','\u318f'
    ,'\u3300','\u337f'
    ,'\u3400','\u3d2d'
    ,'\u4e00','\u9fff'
    ,'\uf900','\ufaff'
    ,'0','9'
    ,'\u0660','\u0669'
    ,'\u06f0','\u06f9'
    ,'\u0966','\u096f'
    ,'\u09e6','\u09ef'
    ,'\u0a66','\u0a6f'
    ,'\u0ae6','\u0aef'
    ,'\u0b66','\u0b6f'
    ,'\u0be7','\u0bef'
    ,'\u0c66','\u0c6f'
    ,'\u0ce6','\u0cef'
    ,'\u0d66','\u0d6f'
    ,'\u0e50','\u0e59'
    ,'\u0ed0','\u0ed9'
    ,'\u1040','\u1049'
    };
  // @formatter:on


  // special chars, which are allowed inside strings
  // so the string "hallo.durch" does not split up in 2 words.
  // to allow e-mails and special attachments (.pdf), there is special handling in isNoToken method.
  public static ArrayList nonTokenChars       = null;
  public static Object    syncObject          = new Object();
  /**
   * Pairs of inclusive bounds, with the lower bound at the even index and the upper at the odd
   * one. The letter and digit ranges come first, then each special char as a one-char range, so
   * the length is always even.
   */
  public static char[]    nonTokenCharsArray  = null;
  private static char[]   SPECIAL_CHARS       = null;
  private static char[]   SPECIAL_CHARS_DEFAULT = {'.', '-', '_', '@', ',', '%'};
  public static String    lastSpecialChars    = null;

  /**
   * All fields written here are static and shared, hence the lock. The last tokenizer built
   * decides the table for all instances.
   */
  private void initChars()
  {
    // generate a ArrayList from the char arrays, because it
    // allows to have 2 time the same char
    // so each special char becomes a range from itself to itself.
    synchronized (syncObject)
    {
      String specialChars = null;
      // Without a session, SPECIAL_CHARS keeps whatever an earlier instance loaded. The defaults
      // apply only if nothing was ever loaded.
      if (sessionController != null)
      {
        try
        {
          MetaDb metaDb = sessionController.getMetaDbInstance();
          specialChars = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/LuceneAnalyzerTokenChars")[0];
          // A null value or an empty result array throws before this point, and the catch selects
          // the defaults.
          SPECIAL_CHARS = specialChars.toCharArray();
        }
        catch (Throwable t)
        {
          lastSpecialChars = "";
          SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;
        }
      }
      if (SPECIAL_CHARS == null)
      {
        SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;
      }
      // specialChars is null without a session or after a failed load, so in those cases the table
      // is rebuilt on every construction. Otherwise it is rebuilt only when the configured chars
      // change.
      if (nonTokenChars == null || specialChars == null || lastSpecialChars == null || !lastSpecialChars.equals(specialChars))
      {
        lastSpecialChars = specialChars;
        nonTokenChars = new ArrayList();
        int len = NON_TOKEN_CHAR_RANGES.length;
        for (int i = 0; i < len; i++)
        {
          nonTokenChars.add(new Character(NON_TOKEN_CHAR_RANGES[i]));
        }
        len = SPECIAL_CHARS.length;
        for (int i = 0; i < len; i++)
        {
          nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
          nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
        }
        // convert it to array
        // to make it faster from in loop usage.
        len = nonTokenChars.size();
        nonTokenCharsArray = new char[len];
        for (int i = 0; i < len; i++)
        {
          nonTokenCharsArray[i] = ((Character) nonTokenChars.get(i)).charValue();
        }
      }
    }
  }

  /**
   * Lower-cases the given char.
   */
  protected char normalize(char c)
  {
    return Character.toLowerCase(c);
  }

  /**
   * Checks whether c belongs to a token; special chars at word boundaries do not.
   */
  private boolean isNoToken(char c, char cNext, char cPre, boolean hasNext)
  {
    // Returns true when c belongs to a token. In "a.b" the dot is kept. In "a. b", in "a.." or at
    // the end of the input, the dot ends the word and is dropped.
    boolean isNot = true;

    c = Character.toLowerCase(c);
    cNext = Character.toLowerCase(cNext);
    cPre = Character.toLowerCase(cPre);

    int len = nonTokenCharsArray.length;
    isNot = false; // we have to reset this first
    char rangeFrom,rangeTo;
    for( int i=0 ; i < len; i+=2 ) {
      rangeFrom = nonTokenCharsArray[i];
      rangeTo = nonTokenCharsArray[i+1];
      if( c >= rangeFrom &&  c<=rangeTo) {
        isNot = true;
        break;
      }
    }
    
    boolean isSepPre = true;
    if( cPre != 'X' && cPre != '.' ) { // for start char...
      for( int i=0 ;i < len; i+=2 ) {
        rangeFrom = nonTokenCharsArray[i];
        rangeTo = nonTokenCharsArray[i+1];
        if( cPre >= rangeFrom &&  cPre<=rangeTo) {
          isSepPre = false;
          break;
        }
      }
    }
    
    if (isNot || Character.isWhitespace(cPre) || isSepPre)
    {
      boolean isSepNext = true;
      if( hasNext && cNext != '.' ) { // for last char
        for( int i=0 ; i < len; i+=2 ) {
          rangeFrom = nonTokenCharsArray[i];
          rangeTo = nonTokenCharsArray[i+1];
          if( cNext >= rangeFrom &&  cNext<=rangeTo) {
            isSepNext = false;
            break;
          }
        }
      }
      boolean isSpecialChar = false;
      int lenS = SPECIAL_CHARS.length;
      for (int i = 0; i < lenS; i++) {
        if( SPECIAL_CHARS[i] == c ) {
          isSpecialChar = true;
          break;
        }
      }
      if (isSpecialChar )
      {
        // a special char only stays inside a word, not at its start or end
        if( isSpecialChar && !hasNext ) { // end of string...
          // hasNext is false at the last char of each read chunk, not only at the end of the
          // input, so a special char there is dropped too.
          isNot = false;
        } else if( hasNext && (Character.isWhitespace(cNext) || isSepPre || isSepNext ) ) {
          isNot = false;
        } else if( hasNext && ( Character.isWhitespace(cPre) || isSepPre) ) {
          isNot = false;
        }
      }
    }
    return isNot;
  }

  int specialStart = 0;
  
  public final Token next() throws IOException {
    int length = 0;
    int start = offset;
    char c,cPre,cNext;
    c = 'X';
    cNext = 'X';
    cPre = 'X';
    boolean hasNext = false;
    Token newToken = null;
    String newTokenStr = null;
    if (this.specialToken.size() == 0) {
      while( true) { // read chars until a token is complete
        offset++;
        if (bufferIndex >= dataLen) {
          dataLen = input.read(ioBuffer);
          bufferIndex = 0;
        };
        if (dataLen == -1) {
          // At the end of the input a pending word is returned. With no pending word, null ends
          // the stream.
          if (length > 0) {
            break;
          } else {
            return null;
          }
        }
        cPre = c;
        c = ioBuffer[bufferIndex++];
        if( bufferIndex < dataLen ) {
          hasNext = true;
          cNext = ioBuffer[bufferIndex];
        } else {
          hasNext = false;
        }
        // For the first char of a chunk, cPre is the char read before it in this call, or 'X' if
        // there is none.
        if( bufferIndex-1 > 0 ) {
          cPre = ioBuffer[bufferIndex-2];
        }
        if( isNoToken(c, cNext, cPre, hasNext) ) {
          if (length == 0) { // start of token
            // offset has already moved past c, hence the -1.
            start = offset - 1;
          }
          buffer[length++] = normalize(c); // buffer it, normalized
          // Longer words are cut into pieces of 255 chars, and the next char starts a new token.
          if (length == MAX_WORD_LEN) { // buffer overflow!
            break;
          }
        } else if (length > 0) { // at non-Letter w/ chars
          break; // return 'em
        }
      }
      // set up the return token...
      newTokenStr = new String(buffer, 0, length);
      newToken = new Token(newTokenStr, start, start + length);
    } else {
      newTokenStr = (String)this.specialToken.get(0);
      //remove this token from temp list.
      this.specialToken.remove(0);
      newToken = new Token(newTokenStr, this.specialStart, this.specialStart + newTokenStr.length());
      this.specialStart = this.specialStart + newTokenStr.length() + 1; // +1 for the white space char which is removed
    }
    return newToken;
  }
  
  
    
  public static void main(String[] args)
  {
    String s = "dies ist ein test erika.beispiel@firma.example blablabla dfijeij";
    Reader r = new StringReader(s);
    ValdatorTokenizer at = new ValdatorTokenizer(r, null);
    Token t = null;
    try {
      while( (t = at.next() ) != null ) {
        System.out.println( "Token: "+t.termText() + ", "+t.startOffset()+", "+t.endOffset() );
      }
    } catch( Exception e ) {
    }
    
  }
}
