package valdator.roi.lucene.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public final class ValdatorAnalyzer extends Analyzer
{
  private SessionController sessionController = null;
  public ValdatorAnalyzer()
  {
  }
  
  
  /**
   * Builds the analyzer whose class name is in the metadb property. Any failure falls back to an
   * ValdatorAnalyzer bound to this session. That includes a null session, a missing value or an
   * empty result array.
   */
  public static Analyzer getAnalyzer(SessionController sessionController )
  {
    Analyzer analyzer = null;
    Analyzer anaRet = null;
    try
    {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String value = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/LuceneAnalyzer")[0];
      
      if( value != null ) {
        try {
          Class analyzerClass = Class.forName( value );
          // The class needs a public no-arg constructor and must extend Analyzer. Otherwise the
          // catch leaves anaRet null and the fallback is used.
          analyzer = (Analyzer)analyzerClass.newInstance();
          // The no-arg constructor leaves the session null, so it is set here.
          if( analyzer instanceof ValdatorAnalyzer ) {
            ((ValdatorAnalyzer)analyzer).setSessionController(sessionController);
          }
          anaRet = analyzer;
        } catch( Exception ee ) {
          System.err.println("Error loading Lucene analyzer: "+value );
        }
      }
    }
    catch (Throwable e)
    {
    }
    if( anaRet == null ) {
      anaRet = new ValdatorAnalyzer( sessionController );
    }
    return anaRet;
  }
  
  public void setSessionController(SessionController sessionController ) {
    this.sessionController = sessionController;
  }
  
  /**
   * Creates an analyzer whose tokenizers read their configuration through the given session.
   */
  public ValdatorAnalyzer(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  /**
   * Returns an {@link ValdatorTokenizer} for the given reader.
   */
  public TokenStream tokenStream(String fieldName, Reader reader)
  {
    return new ValdatorTokenizer(reader, this.sessionController);
  }
}
