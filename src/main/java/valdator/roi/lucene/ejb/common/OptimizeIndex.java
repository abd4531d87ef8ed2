/*
 * Command-line tool that opens the index directory named by the first argument and merges its
 * segments with IndexWriter.optimize, writing non-compound segment files. It then prints the
 * elapsed milliseconds. Any exception, including a missing argument, is printed, and the end
 * message is still written.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.lucene.common.ValdatorAnalyzer;

import org.apache.lucene.index.IndexWriter;

/**
 * Optimieren eines Lucene-Indexes (ohne Datenbankverbindung!)
 * Eingabe im Argument:  Das Index-Directory
 * 
 */
public class OptimizeIndex {
    
    public static void main(String[] args){
        try{
            optimizeIndex(args);
                       
        }catch(Exception ex){
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.err.println("Programm Ende");
    }
    
    private static void optimizeIndex(String[] args) throws Exception{
        long t = System.currentTimeMillis();
        ValdatorAnalyzer analyzer = new ValdatorAnalyzer();
        
        CustomIndexFSDirectory directory = new CustomIndexFSDirectory(args[0], false);
        // false opens the existing index instead of creating a new one.
        IndexWriter iWriter = new IndexWriter(directory, analyzer, false);
        iWriter.setUseCompoundFile(false);
        iWriter.optimize();
        iWriter.close();
        System.err.println("Zeit für optimize:"+(System.currentTimeMillis()-t));
    }

}
