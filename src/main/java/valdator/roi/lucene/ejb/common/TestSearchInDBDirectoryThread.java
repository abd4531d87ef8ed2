/*
 * Exercises concurrent searching over an index held in a MySQL database through IndexDBDirectory.
 * main opens one JDBC connection and one searcher, then test starts a thread on that searcher plus
 * two rounds of ten more threads, each with its own directory and searcher over the same
 * connection. Each thread parses its query strings one after another with content as default field
 * and AND between words, runs them, and prints its number, the query, hit count, first hit id and
 * timings to standard error. main returns after starting the threads; the JVM keeps running until
 * they finish or one of them exits it.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.lucene.common.ValdatorAnalyzer;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class TestSearchInDBDirectoryThread {
    
    /**
     * Set once in main; only the first thread's searcher uses it, every later thread builds its
     * own directory.
     */
    private static IndexDBDirectory directory = null;
    
    public static void main(String[] args) {
        
        try {

            String query = ("xml");
            // The default xml is replaced only when exactly one argument is given.
            if (args != null && args.length == 1) {
                
                query = args[0];
            }
            
            // Loading the class registers the MySQL driver with DriverManager so the jdbc:mysql
            // URL below can be resolved.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            
            String dbserver = "dbhost.example";
            String dbname = "roi";
            String user = "root";
            String password = "password";
            
            String cs = "jdbc:mysql://"+dbserver+"/"+dbname+"?user="+user+"&password="+password;
            
            Connection conn = DriverManager.getConnection(cs);
            
            directory = new IndexDBDirectory(conn, "roiTextIndex", false, true);
            
            IndexSearcher searcher = new IndexSearcher(directory);
        
            TestSearchInDBDirectoryThread test = new TestSearchInDBDirectoryThread();
            
            // test returns as soon as all threads are started, so Programm Ende is usually printed
            // while searches are still running.
            test.test(searcher, query, conn);
            
        } catch (Exception ex) {
            
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
            
        }
        
        
        System.err.println("Programm Ende");
    }
    
    /**
     * Thread numbers come from counter: the first thread gets 0, the first round 1 to 10 and the
     * second round 11 to 20, 21 threads in all.
     */
    public void test(IndexSearcher searcher, String query, Connection conn) throws Exception {
        
        int counter=0;

        ConcurrentThread ct0 = new ConcurrentThread(counter, searcher, new String[]
                                                                                  { "xml" });
        ct0.start();
        
        new BooleanQuery();
        // The clause limit is static and JVM-wide; 8192 lets prefix queries such as x* and b*,
        // which rewrite into one clause per matching term, cover more terms than the default of
        // 1024 before TooManyClauses is thrown.
        BooleanQuery.setMaxClauseCount(8192);
        
        for (int i=0; i < 2;i++) {
            

            counter++;
            // All threads share the single JDBC connection, while directory and searcher are per
            // thread.
            ConcurrentThread ct1 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                      { "x*", "b*" });
            counter++;
            ConcurrentThread ct2 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                      { "roi", "beispielfirma" });
            counter++;
            ConcurrentThread ct3 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "beispielfirma", "roi" });
            
            counter++;
            ConcurrentThread ct4 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                      { "Entwicklung", "Produktion" });
            counter++;
            ConcurrentThread ct5 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "Gesch\u00e4ftsf\u00fchrung", "Entwicklung" });
            counter++;
            ConcurrentThread ct6 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "vertrieb", "entwicklung" });
            
            
            counter++;
            ConcurrentThread ct7 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "d4wdemo_gl", "d4wdemo_vb" });
            counter++;
            ConcurrentThread ct8 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "d4wdemo_vb", "d4wdemo_gl" });
            counter++;
            ConcurrentThread ct9 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "d4wdemo_pr", "d4wdemo_vb" });
            counter++;
            ConcurrentThread ct10 = new ConcurrentThread(counter, new IndexSearcher(new IndexDBDirectory(conn, "roiTextIndex", false, true)), new String[]
                                                                                               { "demo_ma@demo.example", "demo_vb@demo.example" });
            
            // Threads are started only after all ten of a round are built; rounds are not joined,
            // so the second round can overlap the first.
            ct1.start();
            ct2.start();
            ct3.start();
            ct4.start();
            ct5.start();
            ct6.start();
            ct7.start();
            ct8.start();
            ct9.start();
            ct10.start();
        };
        
    };
    
    /**
     * ConcurrentThread is an inner class and needs an enclosing instance, which is why main
     * creates an object to call test on.
     */
    public class ConcurrentThread extends Thread {
        
        private IndexSearcher searcher=null;
        private String queryString=null;
        private String[] query=null;
        private int counter=-1;

        public ConcurrentThread(int counter, IndexSearcher searcher, String[] query) {
            this.searcher = searcher;
            this.queryString = queryString;
            this.query = query;
            this.counter = counter;
        }
        
        public void run() {
            
            try {
            
                // The queries of one thread run in array order on the same searcher, so a thread
                // never searches in parallel with itself.
                int len = query.length;
                for (int i=0;i<len;i++) {
                    queryString = query[i];
                    searchInDBDirectory();
                };
                // Each thread closes its searcher when done; the first thread closes the searcher
                // created in main.
                searcher.close();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                // Any failure ends the whole JVM with status 0, stopping every other thread as
                // well.
                System.exit(0);;
            }
        }
        private void searchInDBDirectory() throws Exception {
            
            long time = System.currentTimeMillis();
            ValdatorAnalyzer analyzer = new ValdatorAnalyzer();
            

            Query query = null;

            QueryParser qp = new QueryParser("content", analyzer);
            qp.setDefaultOperator(QueryParser.AND_OPERATOR);
            query = qp.parse(queryString);

            Hits hits = searcher.search(query);
            // searchTime covers parsing and searching only; the printed total also includes
            // loading the stored document of each hit.
            long searchTime = System.currentTimeMillis()-time;
            
            // Collect the ids of all hits
            long[] myhits = null;
            if( hits != null )
            {
                int len = hits.length();
                if( len > 0 )
                {
                    myhits = new long[len];
                    for( int i=0; i<len; i++ )
                    {
                        // Every hit must carry a numeric stored id; a missing or non-numeric value
                        // throws NumberFormatException, which ends the program through run.
                        myhits[i] = Long.parseLong(hits.doc(i).get("id"));
                    };
                };
            };
            // With no hits the count is 0 and the first id -1; otherwise, for example with three
            // hits for roi, it prints 3 and the id of the best-scoring hit.
            System.err.println(""+counter+": "+query+": Hits gefunden : " + (myhits == null ? 0 : myhits.length) +
                    ", first id = "+ (myhits == null ? -1 : myhits[0])+""+
                    ", time = "+(System.currentTimeMillis()-time)+", searchTime = "+searchTime);
            
        }
    }
}
