/*
 * Maps the files of one named index directory onto database rows, using the connection passed in
 * and SQL text from the database interface for every query. Each file is found by its name
 * together with the directory name. Its row holds a document id, a size and a block size, which
 * openFileForRead and openFileForWrite hand to the FastIndexDB stream classes that move the
 * content. When read-only mode is requested, one query at construction fills a cache of these
 * values. openFileForRead and fileExists check that cache before they query. The cache is filled
 * only then, so later writes, deletes and renames through this object leave it unchanged.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility fuer Content Datenbank Zugriffe
 */                         
public class IndexDBFileUtil
{

    /**
     * Datenbank Connection, kommt von ausserhalb
     */
    private Connection conn = null;

    /**
     * Name unseres Index Directories
     */
    private String directoryName = null;

    
    /**
     * unserer Datenbank central abstration layer
     */
    private DatabaseInterface dbi = null;
    
    /**
     * hashtable fuer ReadyOnly Index cache
     */
    private Hashtable readOnlyHash = null;
    /**
     * Set from the constructor argument. When true, init fills readOnlyHash once; otherwise
     * readOnlyHash stays null and every lookup goes to the database.
     */
    private boolean initReadOnly = false;
    
    
    /**
     * Same as the three-argument constructor with read-only caching off.
     */
    public IndexDBFileUtil(Connection conn, String directoryName)throws Exception{
        init(conn, directoryName, false);
    }
    public IndexDBFileUtil(Connection conn, String directoryName, boolean initReadOnly)throws Exception{
        init(conn, directoryName, initReadOnly);        
    }
    
    /**
     * The connection is kept but never opened or closed by this class, so the caller owns it and
     * must keep it open while this object and its streams are used. directoryName must be set
     * before initReadOnly runs, because that query is bound with it.
     */
    private void init(Connection conn, String directoryName, boolean initReadOnly)throws Exception{
        this.conn = conn;
        this.initReadOnly = initReadOnly;
        this.directoryName = directoryName;
        DatabaseUtils du = new DatabaseUtils();
        this.dbi = du.getDatabaseInterfaceImpl();
        if (this.initReadOnly) initReadOnly();
    }

    /**
     * oeffnet ein index file fuer read only
     * @param name
     * @return
     */
    public FastIndexDBInputStream openFileForRead(String name) throws IOException {
        FastIndexDBInputStream is = null;
        FileInfoBean fib = null;
        // A cache hit avoids a query; readOnlyHash is null unless read-only mode was chosen.
        if (readOnlyHash != null && readOnlyHash.containsKey(name)){
            fib = (FileInfoBean)readOnlyHash.get(name);
        }else{
            // For a name with no row the bean keeps id -1, size 0 and block size 0, and the stream
            // is still created with these values.
            fib = getContentIdAndFileSize(name);
        }
        is = new FastIndexDBInputStream(conn, fib.getFileSize(), fib.getDocumentId(), name, fib.getBlockSize());
        return is;
    }
    
    
    /**
     * gescuetzte klasse fuer private file infos
     *
     */
    private class FileInfoBean{
        private long documentId = -1l;  // wenn -1, dann nicht vrtanden
        private long fileSize = 0l;
        /**
         * Number of content bytes per stored block; it is filled through Integer.parseInt, so it
         * always fits in an int.
         */
        private long blockSize = 0l;
        
        public FileInfoBean(){
            
        }
        /**
         * @return Returns the blockSize.
         */
        public long getBlockSize() {
            return blockSize;
        }
        /**
         * @param blockSize The blockSize to set.
         */
        public void setBlockSize(long blockSize) {
            this.blockSize = blockSize;
        }
        /**
         * @return Returns the documentId.
         */
        public long getDocumentId() {
            return documentId;
        }
        /**
         * @param documentId The documentId to set.
         */
        public void setDocumentId(long documentId) {
            this.documentId = documentId;
        }
        /**
         * @return Returns the fileSize.
         */
        public long getFileSize() {
            return fileSize;
        }
        /**
         * @param fileSize The fileSize to set.
         */
        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }
    }

    /**
     * Erzeugt ein temporaeres Read Only Array fuer die Index daten.
     * 
     */
    private void initReadOnly()throws IOException{
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        try{
            // The query is bound only with the directory name and yields one row per file, with
            // name, id, size and block size in columns 1 to 4.
            pstmt = conn.prepareStatement(dbi.getIndexStatement12InitReadOnly());
            pstmt.setString(1, directoryName);
            rs = pstmt.executeQuery();
            if (rs != null){            
                readOnlyHash = new Hashtable();
                while(rs.next()){
                    FileInfoBean fib = new FileInfoBean();
                    String sName = rs.getString(1);
                    // The id column must hold a number. A null or non-numeric id throws
                    // NumberFormatException, which is not caught here and leaves the constructor
                    // with that exception.
                    fib.setDocumentId(Long.parseLong(rs.getString(2)));
                    String sSize = rs.getString(3);
                    // A null size or block size counts as 0. For example, a row ("segments", "17",
                    // null, "1024") stores id 17, size 0 and block size 1024.
                    fib.setFileSize(Long.parseLong(sSize == null ? "0" : sSize));
                    String sBlock = rs.getString(4);
                    fib.setBlockSize(Integer.parseInt(sBlock == null ? "0" : sBlock));
                    // A duplicate name in the result overwrites the earlier entry, so the last row
                    // wins.
                    readOnlyHash.put(sName, fib);
                }
            }
        }catch(SQLException e){
            e.printStackTrace(System.err);
            // The SQL error is printed and rethrown as IOException to match the declared contract.
            throw new IOException("Fehler in getContentIds()");
        }finally{
            close(rs, pstmt);
        }
    }
    
    /**
     * liest ID, Groesse und Blockgroesse einer Datei, ID -1 wenn nicht vorhanden
     * @param name
     * @return
     * @throws IOException
     */
    private FileInfoBean getContentIdAndFileSize(String name) throws IOException {
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        FileInfoBean fib = new FileInfoBean();
        fib.setDocumentId(-1l);
        try{
            // Bound with the file name, then the directory name; only the first matching row is
            // read.
            pstmt = conn.prepareStatement(dbi.getIndexStatement5());
            pstmt.setString(1, name);
            pstmt.setString(2, directoryName);
            rs = pstmt.executeQuery();
            // With no row the bean keeps id -1, which openFileForWrite takes as the sign that a
            // new row must be inserted. Null values are not defaulted here as they are in
            // initReadOnly, so a null size throws NumberFormatException.
            if (rs.next()){
                fib.setDocumentId(Long.parseLong(rs.getString(1)));
                fib.setFileSize(Long.parseLong(rs.getString(2)));
                fib.setBlockSize(Integer.parseInt(rs.getString(3)));
            }
            // Closing here and nulling the references makes the close in finally a no-op on the
            // normal path; after an SQLException the finally still releases both.
            close(rs, pstmt); rs = null; pstmt = null;
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in getContentIds()");
        }finally{
            close(rs, pstmt);
        }
        return fib;
    }
    
    /**
     * loescht alle Dateien des Index Directories
     */
    public void emptyDirectory() throws IOException{
        // Deletes one file at a time. An exception while deleting one file is ignored, so the
        // remaining files are still tried.
        String[] files = list();
        if (files != null){
            int len = files.length;
            for (int i=0;i<len;i++){
                try{
                    deleteFile(files[i]);
                }catch(Exception e){}                 
            }
        }
    }
    
    /**
     * Reads the current counter with one statement, writes that value plus one with a second, and
     * returns the value read. For example, a stored 41 returns 41 and leaves 42. It uses the
     * connection passed in, not the field. Any failure is printed and yields null.
     */
    public Long getSequenceId(Connection conn) {
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        try{
            long seqId = 0l;
            String select = dbi.getIndexStatement6();
            pstmt = conn.prepareStatement(select);
            rs = pstmt.executeQuery();
            // The first row must exist; otherwise getString throws and the method returns null.
            rs.next();
            seqId = Long.parseLong(rs.getString(1));
            rs.close(); pstmt.close();
            String update = dbi.getIndexStatement7();
            pstmt = conn.prepareStatement(update);
            pstmt.setLong(1, seqId+1);
            pstmt.execute();
            return new Long(seqId);
        }catch(Exception e){
            e.printStackTrace(System.err);
            return null;
        }finally{
            try{ rs.close(); rs = null; }catch(Exception e){}
            try{ pstmt.close(); pstmt = null; }catch(Exception e){}
        }
    }        
    
    public FastIndexDBOutputStream openFileForWrite(String name) throws IOException {
        FastIndexDBOutputStream os = null;
        PreparedStatement pstmt = null;
        try{
            // An existing row is reused with its stored size and block size, so the stream
            // continues from the file's current content.
            FileInfoBean fib = getContentIdAndFileSize(name);
            if (fib.getDocumentId() < 0){
                LuceneProperties lp = new LuceneProperties();
                // getSequenceId returns null on failure; longValue then throws
                // NullPointerException, which the generic catch turns into IOException.
                long id = getSequenceId(conn).longValue();  // neue sql-sequenz
                fib.setDocumentId(id);
                fib.setFileSize(0l);                            
                // A new file starts with size 0 and takes its block size from LuceneProperties;
                // parameter 5 narrows that value to int.
                fib.setBlockSize(lp.getContentTransferBufferSize());
                pstmt = conn.prepareStatement(dbi.getIndexStatement8());
                pstmt.setLong(1, id);
                pstmt.setString(2, name);
                pstmt.setString(3, directoryName);
                pstmt.setLong(4, 0l);
                pstmt.setInt(5, (int)fib.getBlockSize());
                pstmt.executeUpdate();
            }
            
            // Both paths reach here, the new-file path only after its row has been inserted.
            os = new FastIndexDBOutputStream(conn, fib.getFileSize(), fib.getDocumentId(), name, fib.getBlockSize());
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in openFileForWrite()");
        }catch(Exception e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in openFileForWrite()");
        }finally{
            close(pstmt);
        }
        return os;
    }
   
    public void deleteFile(String name) throws IOException{
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        try{
            // Looks up the file's id by name and directory. A missing file leaves the method
            // without deleting anything and without an error.
            pstmt = conn.prepareStatement(dbi.getIndexStatement9());
            pstmt.setString(1, name);
            pstmt.setString(2, directoryName);
            rs = pstmt.executeQuery();
            if (rs != null && rs.next()){
                long id = Long.parseLong(rs.getString(1));
                PreparedStatement pstmtDel = null;
                try{
                    // The two deletes by id run independently. A failure in the first is printed
                    // and the second is still attempted; a failure in the second is ignored.
                    // Neither reaches the caller.
                    pstmtDel = conn.prepareStatement(dbi.getIndexStatement10());
                    pstmtDel.setLong(1, id);
                    pstmtDel.executeUpdate();
                }catch(Exception e){
                    e.printStackTrace(System.err);
                }finally{
                    close(pstmtDel);
                }
                try{
                    pstmtDel = conn.prepareStatement(dbi.getIndexStatement11());
                    pstmtDel.setLong(1, id);
                    pstmtDel.executeUpdate();
                }catch(Exception e){                    
                }finally{
                    close(pstmtDel);
                }
            }
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in deleteFile()");
        }finally{
            close(rs, pstmt);
        }
    }
   
    /**
     * Returns the names in the order the query yields them. With no rows it returns an empty
     * array, never null.
     */
    public String[] list() throws IOException {
        String[] sRet = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        try{        
            pstmt = conn.prepareStatement(dbi.getIndexStatement12());
            pstmt.setString(1, directoryName);
            rs = pstmt.executeQuery();
            Vector vNames = new Vector();
            if (rs != null){
                while(rs.next()){
                    String name = rs.getString(1);
                    vNames.addElement(name);
                }
            }
            int len = vNames.size();
            sRet = new String[len];
            for (int i=0;i<len;i++){
                sRet[i] = vNames.elementAt(i).toString();
            }
            
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in list()");
        }finally{
            close(rs, pstmt);
        }
        
        return sRet;
    }
    
    
    /**
     * @param name der Datei
     * @return true, wenn die Datei existiert
     * @throws IOException
     */
    public boolean fileExists(String name) throws IOException{
        boolean exists = false;
        // A cache hit answers true without a query. A miss, including a name added after
        // construction, is checked against the database.
        if (readOnlyHash != null && readOnlyHash.containsKey(name)){
            exists = true;
        }else{        
            PreparedStatement pstmt = null;
            ResultSet rs = null; 
            try{        
                pstmt = conn.prepareStatement(dbi.getIndexStatement13());
                pstmt.setString(1, name);
                pstmt.setString(2, directoryName);
                rs = pstmt.executeQuery();
                // The file counts as existing when the query returns at least one row.
                exists = rs.next();
                
            }catch(SQLException e){
                e.printStackTrace(System.err);
                throw new IOException("Fehler in fileExists()");
            }finally{
                close(rs, pstmt);
            }
        }            
        return exists;
    }   
    
    
    /**
     * Returns the stored time value of the file. If the row is missing or its value is null or not
     * a number, the failure is ignored and the current time is returned.
     */
    public long fileModified(String name) throws IOException{
        long lastModified = 0l;
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        try{
        
            pstmt = conn.prepareStatement(dbi.getIndexStatement14());
            pstmt.setString(1, name);
            pstmt.setString(2, directoryName);
            rs = pstmt.executeQuery();
            rs.next();   
            // This default is set before the parse, so a failed parse leaves the current time in
            // place.
            lastModified = (new Date()).getTime();
            try{ lastModified = Long.parseLong(rs.getString(1)); }catch(Exception e){}
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in fileModified()");
        }finally{
            close(rs, pstmt);
        }
        
        return lastModified;
    }
   
    /**
     * Stamps the file with the current time in milliseconds.
     */
    public void touchFile(String name) throws IOException{
        touchFile(name, System.currentTimeMillis());
    }
    
    /**
     * Binds the time first, then the name and directory; the update count is not checked.
     */
    public void touchFile(String name, long lastModified) throws IOException{
        PreparedStatement pstmt = null;
        try{
            System.currentTimeMillis();
        
            pstmt = conn.prepareStatement(dbi.getIndexStatement15());
            pstmt.setLong(1, lastModified);
            pstmt.setString(2, name);
            pstmt.setString(3, directoryName);
            pstmt.executeUpdate();
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in touchFile()");
        }finally{
            close(pstmt);
        }
    }
   
    public void renameFile(String from, String to) throws IOException{
        PreparedStatement pstmt = null;
        try{
            // Any file already named to is deleted first, so the existing target is removed before
            // from takes its name. A failed lookup there ends the rename with IOException.
            deleteFile(to);        
        
            pstmt = conn.prepareStatement(dbi.getIndexStatement16());
            pstmt.setString(1, to);
            pstmt.setString(2, from);
            pstmt.setString(3, directoryName);
            pstmt.executeUpdate();
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in renameFile()");
        }finally{
            close(pstmt);
        }
    }
   
    /**
     * Reads the stored size. A missing row makes getString throw SQLException, which is reported
     * as IOException; a null size throws NumberFormatException.
     */
    public long fileLength(String name) throws IOException{
        long fileSize = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            pstmt = conn.prepareStatement(dbi.getIndexStatement17());
            pstmt.setString(1, name);
            pstmt.setString(2, directoryName);
            rs = pstmt.executeQuery();
            rs.next();
            fileSize = Long.parseLong(rs.getString(1));            
        }catch(SQLException e){
            e.printStackTrace(System.err);
            throw new IOException("Fehler in fileLength()");
        }finally{
            close(rs, pstmt);
        }
        
        return fileSize;
    }
    
    /**
     * Each close sits in its own try, so a failure closing the result set still lets the statement
     * close. Exceptions from closing are dropped.
     */
    private void close(ResultSet rs, Statement stmt)
    {
    	try { if (rs != null) rs.close();  } catch (Exception e) {}
    	try { if (stmt != null) stmt.close();  } catch (Exception e) {}
    }
    private void close(PreparedStatement pstmt)
    {
    	try { if (pstmt != null) pstmt.close();  } catch (Exception e) {}
    }
    private void close(ResultSet rs, PreparedStatement pstmt)
    {
    	try { if (rs != null) rs.close();  } catch (Exception e) {}
    	try { if (pstmt != null) pstmt.close();  } catch (Exception e) {}
    }    
}
