/*
 * Indexes a new folder of the file area into an in-memory Lucene index with XMLIndexer. It then
 * turns search attributes into a query string with ExtendedSearchFolderImpl.getQuery and parses it
 * with the same ValdatorAnalyzer, so that query terms are analysed exactly as the indexed terms
 * were. Only this one folder is in the index, so one hit means the generated query matched it.
 */
package valdator.roi.extendedsearch;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.common.ValdatorAnalyzer;
import valdator.roi.lucene.common.XMLIndexer;

/**
 * The folder search of the extended search finds a folder of the file area, indexed by the text
 * indexer, by its name and the date of its last change.
 */
public class ExtendedSearchFolderImplTest {

    @Test
    public void aFolderIsFoundByItsName() throws Exception {
        SessionController sc = TestHost.adminSession();
        // The timestamp suffix keeps the folder name from colliding with folders of earlier runs
        // under /Files.
        String name = "dunnart" + System.currentTimeMillis();
        FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/valdator/roi/Files/" + name);

        Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sc);
        RAMDirectory directory = new RAMDirectory();
        // The true argument makes the writer start a new, empty index in the RAMDirectory.
        IndexWriter writer = new IndexWriter(directory, analyzer, true);
        new XMLIndexer().indexNewDocument(sc, folder, writer, 0);
        // Closing the writer makes the added document visible to the searcher opened below.
        writer.close();

        Hashtable attributes = new Hashtable();
        attributes.put("folder_name", name);
        String query = new ExtendedSearchFolderImpl().getQuery(attributes, sc);
        QueryParser parser = new QueryParser("content", analyzer);
        // With AND, every clause that getQuery produces must match, not just one of them.
        parser.setDefaultOperator(QueryParser.AND_OPERATOR);
        IndexSearcher searcher = new IndexSearcher(directory);
        Hits hits = searcher.search(parser.parse(query));
        // The generated query is the assertion message, so a failure shows what was searched.
        assertEquals(query, 1, hits.length());
        assertEquals(folder.getId().toString(), hits.doc(0).get("id"));
        // and by the date of its last change
        attributes.put("folder_fromDate", new java.util.Date(System.currentTimeMillis() - 86400000L));
        query = new ExtendedSearchFolderImpl().getQuery(attributes, sc);
        assertEquals(query, 1, searcher.search(parser.parse(query)).length());
        searcher.close();
        sc.disconnect();
    }
}
