/*
 * Builds a 334-character text by doubling "test satz " five times (10 × 2^5 = 320 characters) and
 * appending "12345 pdf ende", indexes it as one unstored document in an in-memory index, and
 * searches it for 12345. The rewritten query then drives a highlighter that wraps matching tokens
 * of the whole text in italic tags. The text size, hit count, highlighted text and elapsed
 * milliseconds go to standard error, and any exception is printed and ends the run.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.lucene.common.ValdatorAnalyzer;
import valdator.roi.lucene.common.StemmingAnalyzer;

import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.RAMDirectory;

public class TestHighlighter {
    
    public static void main(String[] args) {
        
        try {

            String text = "test satz ";
            for (int i=0;i<5;i++) {
                text = text+text;
            }
            
            text += "12345 pdf ende";
            System.err.println("size: "+text.length());
            
            // The timer starts after the text is built, so the printed time covers indexing,
            // searching and highlighting only.
            long time = System.currentTimeMillis();
            
            // Build a RAM Index
            ValdatorAnalyzer analyzer = new ValdatorAnalyzer();
            RAMDirectory idx = new RAMDirectory();
            IndexWriter writer = new IndexWriter(idx, analyzer, true);
            Document doc = new Document();
            // The field is not stored, so the highlighter later works on the local text variable
            // rather than on anything read back from the index.
            doc.add(new Field("content", text, Field.Store.NO, Field.Index.TOKENIZED));
            writer.addDocument(doc);
            writer.close();
            IndexReader indexReader = IndexReader.open(idx);
            
            // Now search within this index
            QueryParser qp1 = new QueryParser("content",analyzer);
            qp1.setDefaultOperator(QueryParser.AND_OPERATOR);
            Query query = qp1.parse("12345");
            // Rewriting against the reader expands multi-term queries such as wildcards into the
            // concrete terms present in the index, which is the form QueryScorer can match tokens
            // against; a single plain term stays as it is.
            query = query.rewrite(indexReader);
            IndexSearcher searcher = new IndexSearcher(indexReader);
            Hits hits = searcher.search(query);
            System.err.println("Found: "+hits.length());
            
                QueryScorer scorer = new QueryScorer(query);
                
                // Get highlighted text fragments
                SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter("<i>","</i>");
                Highlighter h = new Highlighter(htmlFormatter,scorer);
                // 10485760 is 10 × 1024 × 1024; the highlighter stops analysing tokens beyond that
                // many characters, far above the 334 here.
                h.setMaxDocBytesToAnalyze(10485760);
                // This stream uses StemmingAnalyzer while the query was parsed with
                // ValdatorAnalyzer; only tokens both produce alike get highlighted.
                TokenStream ts = (new StemmingAnalyzer()).tokenStream("field",new StringReader(text));
                NullFragmenter nf = new NullFragmenter();
                // NullFragmenter never splits, so the whole text is one fragment and
                // getBestFragment returns the full text with tags inserted.
                h.setTextFragmenter(nf);
                // getBestFragment returns null when no token scores, in which case null is
                // printed.
                text = h.getBestFragment(ts, text);
                System.err.println(text);
                
            System.err.println("time: "+(System.currentTimeMillis()-time));
            indexReader.close();
            idx.close();
            
        } catch (Exception e) {
            
            e.printStackTrace(System.err);
        }
    }
}
