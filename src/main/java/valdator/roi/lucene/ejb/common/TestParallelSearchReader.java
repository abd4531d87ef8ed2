/*
 * Writes one document into a fresh file-system index: an id of 9999, several short fields full of
 * dashes, slashes, dots, underscores, quotes and accented letters, and the contents of a text
 * file. It then lists every indexed term with its document frequency, so the analyzer's split of
 * each value can be read off. Finally it runs one query against the same index and prints the ids
 * of the hits in index order, with timings. Exceptions are caught in main and printed, and the
 * closing message is printed either way.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.lucene.common.ValdatorAnalyzer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.Directory;

public class TestParallelSearchReader {
    
    public static void main(String[] args) {
        
        try {

            // The testval2: prefix sends this wildcard term to that field instead of the default
            // content field.
            String query = "testval2:o*.com";
            searchInFSDirectory(query);

            
        } catch (Exception ex) {
            
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();

        }
        
        System.err.println("Programm Ende");
    }

    private static void searchInFSDirectory(String queryString) throws Exception {
        
        long t = System.currentTimeMillis();
        
        // Analyzer
        ValdatorAnalyzer analyzer = new ValdatorAnalyzer();
    
        Directory directory = null;
        
        // Create a file-based index
        CustomIndexFSDirectory directory2 = new CustomIndexFSDirectory("/temp/exported_index.5", true);
        
        IndexReader reader=null;
        IndexWriter writer=null;

        // Passing true creates a new index, replacing whatever the directory held, so every run
        // starts from this single document.
        writer = new IndexWriter(directory2, analyzer, true);

        Document doc1 = new Document();
        // Every field is stored, tokenized and keeps term vectors; the id is read back from the
        // stored values after the search.
        doc1.add(new Field("id", String.valueOf(9999), Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        doc1.add(new Field("testval", "0030x022-0140-0300-0C-test-000_01.jpg", Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        doc1.add(new Field("testval1", "0030x022-0140-0300-/0C-000_01.jpg",Field.Store.YES, Field.Index.TOKENIZED,Field.TermVector.YES));
        doc1.add(new Field("testval2", "otto.muster@firma.example dies,ist,ein,test-",Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        doc1.add(new Field("testval3", "gen\u00e9\u00e9 \u00e1ss,dies ist..../...x ein test.", Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        doc1.add(new Field("testval4", "dies-ist -/ein_test3. test2", Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        doc1.add(new Field("testval5", "000\"-dies-ist .0ein_test.\"jpg", Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
        FileInputStream fis = new FileInputStream("c:\\text.txt");
        BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
        String line = null;
        StringBuffer contentS = new StringBuffer();
        // readLine strips line terminators, so each line gets \r\n appended and the content ends
        // with a line break even if the file does not; bytes are decoded with the platform default
        // charset.
        while ((line = bReader.readLine()) != null) {
            
            contentS.append(line+"\r\n");
        }
        
        fis.close();

        doc1.add(new Field("content", contentS.toString(), Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));

        writer.addDocument(doc1);
        writer.close();
        
        reader = IndexReader.open(directory2);
        
        // Terms come sorted by field name and then by text; next must be called before the first
        // term is read.
        TermEnum te = reader.terms();
        
        while (te.next()) {
            
            Term term = te.term();
            
            String field = term.field();
            
            String text = term.text();
            
            // With a single document in the index, this frequency is 1 for every term.
            int weight = te.docFreq();
            
            System.err.println("Field: "+field+"="+text+" ("+weight+")");
        }
        te.close();
        
        reader.close();

        reader = IndexReader.open(directory2);
        IndexSearcher searcher = new IndexSearcher(reader);
        // Init is measured from t and covers index creation, file reading and the term listing.
        System.err.println("Init : "+(System.currentTimeMillis()-t));
        Query query = null;
        System.err.println("lucene query : "+ queryString);

        QueryParser qp = new QueryParser("content", analyzer);
        qp.setDefaultOperator(QueryParser.AND_OPERATOR);
        query = qp.parse(queryString);
        // Printing with content as the default field leaves clauses on content unprefixed, while
        // others such as testval2 keep their field name.
        System.err.println("QueryParser : "+ query.toString("content"));
        
        long time = System.currentTimeMillis();
        // FIELD_DOC orders hits by internal document number, that is insertion order, rather than
        // by score.
        SortField sf = SortField.FIELD_DOC;
        Sort sort = new Sort(sf);
        Hits hits = searcher.search(query, sort);
        
        System.err.println("Suchzeit : "+(System.currentTimeMillis()-time));
        // This figure is taken again after the previous print, so it can be slightly larger than
        // the search time above.
        System.err.println("Hits gefunden : " +
                           (hits == null ? 0 : hits.length()) + " in "+(System.currentTimeMillis()-time)+" msec");
        
        time = System.currentTimeMillis();
        // Write results
        if( hits != null )
        {
            int len = hits.length();
            Hashtable ht = new Hashtable();
            List result = new ArrayList();
            for( int i=0; i<len; i++ )
            {
                Document doc = hits.doc(i);
                // Hits loads each document on demand; get returns the stored id text, 9999 for the
                // only document.
                String key = doc.get("id");
                System.err.println("Found: "+key);
                
            };
        };
        searcher.close();
    };
    
};
