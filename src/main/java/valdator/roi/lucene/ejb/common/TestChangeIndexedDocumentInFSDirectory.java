/*
 * Command-line test against the filesystem index at tmp/index, with the path built from
 * File.separator. It searches with a parsed query and rewrites the id field of each hit. For every
 * hit, the documents with that id term are deleted through an IndexReader, which is closed first.
 * An IndexWriter then re-adds the stored document with its id replaced by the old id followed by
 * ", hallo".
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.lucene.common.ValdatorAnalyzer;

import java.io.File;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;

/**
 * Aendern des Index-Eintrages eines Lucene-Indexes in einem Filesystem Storage 
 * 
 */
public class TestChangeIndexedDocumentInFSDirectory {
    
    public static void main(String[] args){
        try{	        
	        String query = "xml id:1067054";
	        // Exactly one argument replaces the default query; any other count keeps it.
	        if (args != null && args.length == 1) query = args[0];
            changeFieldIDInFSDirectory(query);
        }catch(Exception ex){
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.err.println("Programm Ende");
    }
    
    private static void changeFieldIDInFSDirectory(String queryString) throws Exception{
        FSDirectory directory = FSDirectory.getDirectory(File.separator+"tmp"+File.separator+"index", false);
        IndexSearcher searcher = new IndexSearcher(directory);
        ValdatorAnalyzer analyzer = new ValdatorAnalyzer();
        
        
        Query query = null;
        System.err.println("lucene query : "+queryString);
        QueryParser qp = new QueryParser("content", analyzer);
        // Terms without an explicit operator must all match, and unqualified terms search the
        // content field.
        qp.setDefaultOperator(QueryParser.AND_OPERATOR);
        query = qp.parse(queryString);

        

        System.err.println("QueryParser : "+query.toString("content"));
        Hits hits = searcher.search(query);    

        System.err.println("Hits gefunden : "+(hits == null ? 0 : hits.length()));
        if (hits != null){
            int len = hits.length();
            for (int i=0;i<len;i++){
                Document d = hits.doc(i);
                String id = d.get("id");
                System.err.println("ID = "+id);
                // The reader is closed before the writer opens, because Lucene lets only one of
                // them hold the index write lock at a time.
                IndexReader ir = IndexReader.open(directory);
 		        Term term = new Term("id", ""+id);
 		        ir.deleteDocuments(term);
 		        ir.close();
 		        
 		        IndexWriter iw = new IndexWriter(directory, analyzer, false);

 		        // hits.doc returns only stored fields, so the re-added document holds just those
 		        // fields plus the new id.
 		        d.removeFields("id");
                d.add(new Field("id", id+", hallo", Field.Store.YES,
			            Field.Index.TOKENIZED,
			            Field.TermVector.YES));

 		        iw.addDocument(d);
 		        iw.close();

            }
        }	    	    
    }
    
}
