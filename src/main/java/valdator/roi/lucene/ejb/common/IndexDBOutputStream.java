package valdator.roi.lucene.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.store.IndexOutput;

/**
 * End IndexOutput stream, schreibt den content in eine tabelle
 */
public class IndexDBOutputStream extends IndexOutput
{

    /**
     * contentpart size
     */
    private long contentTransferBufferSize = 1024l;


	/** Aktuelle Datenbank Connection */
    private Connection conn = null;

    /** Content ID (Seqence Wert) der Datei */
    private long id = 0;
    
    /** Unser Lese-/Schreibpuffer */
    private byte[] internBuffer = null;

    /** Aktuelle Pointer Position in unserem Buffer, 0..contentTransferBufferSize */
    private long pointer = 0;
    /** Ende der gueltigen Daten in unserem Buffer */           
    private long endPointer = 0;
    

	/** Dateilaenge */ 
    private long size = 0;

    /** Aktuelle Content Part Position im Vektor */
    private long vectorPos = 0;
    
    /** 
     * Wir halten fest ob eine Aenderung im lesen/schreibbuffer stattgefunden hat
     * Wenn ja, dann gibts bei seek writeBuffer()
     */
    private boolean modified = false;

    private IndexDBOutputStream self = null;


    private boolean isClosed = false;

    /** Anzahl der Content Parts der Datei in der DB, naechste sequenz ID */
    private long globalSequenceId = 0;
    
    private static long counter = 0; // cnt instanzen (TESTZWECKE)
    private long myCounter = 0;
    
    private DatabaseInterface dbi = null;

    /**
     * The file is stored as rows of contentTransferBufferSize bytes, keyed by document id and
     * block index. Block n holds bytes n*B to (n+1)*B-1.
     */
    public IndexDBOutputStream(Connection conn, long filesize, long id, String fileName, long contentTransferBufferSize)throws IOException, Exception
    {
        // init runs before dbi is assigned, so the readBuffer call inside init relies on
        // readBuffer obtaining its own DatabaseInterface.
        init(conn, filesize, id, fileName, contentTransferBufferSize);
        DatabaseUtils du = new DatabaseUtils();
        this.dbi = du.getDatabaseInterfaceImpl();
    }
    
    /**
     * 
     * @param conn Connection
     * @param filesize Aktuelle Dateigroesse in bytes (kommt aus DB)
     * @param id die ContentID ist eine Sequenz nummer, die beim erzeugen angelegt wird
     */
    private void init(Connection conn, long filesize, long id, String fileName, long contentTransferBufferSize)
    {
    	
    	this.contentTransferBufferSize = contentTransferBufferSize;
    	// The block size becomes the buffer length, so it must fit in an int.
    	this.internBuffer = new byte[(int)this.contentTransferBufferSize];
    	
    	// TESTZWECKE
    	counter++;
    	myCounter = counter;
        self = this;    	    	  	
        this.conn = conn;
        this.id = id;
        // Example: filesize 2500 with block size 1024 gives 2 full blocks plus one partial block,
        // so globalSequenceId is 3. Block 0 is loaded and writing starts at offset 0. A filesize
        // of 0 starts empty, with no block loaded.
        if (filesize > 0)
        {
            // Anzahl Bloecke, ein angebrochener Block zaehlt mit
            globalSequenceId = (filesize / contentTransferBufferSize) + ((filesize % contentTransferBufferSize) > 0 ? 1 : 0);
            size = filesize;
			try {
			    // A failure loading the first block is printed and makes the constructor fail.
			    readBuffer(false);
			} catch (Exception e) {
			    e.printStackTrace(System.err);
			    throw new IllegalStateException("Fehler beim Lesen des ersten Blocks", e);
			}
        }
    }

    /**
     * size grows only when a byte goes past the current end, measured as the absolute position
     * vectorPos*B+pointer. Rewriting byte 10 of a 2500-byte file leaves size at 2500.
     */
    public synchronized void writeToBuffer(byte[] buffer, int pos, int len) throws IOException
    {
        int end = pos + len;
        for (int i=pos;i<end;i++)
        {
			// A full buffer is written only when the next byte arrives, so a buffer that fills
			// exactly at the end is written by close().
			if (pointer >= getContentTransferBufferSize()){
			    // buffer voll -> in die Datenbank schreiben
                writeBuffer(true);
            }
            modified = true;
            internBuffer[(int)pointer] = buffer[i];
            pointer++;
            if (pointer > endPointer){
                endPointer = pointer;                
                if (((vectorPos * getContentTransferBufferSize() + pointer)) > size){
                    // inc size/laenge
                    size++;
                }                
            }
        }
    }       
    
    /**
     * 
     * @param readNextBlock
     * @throws IOException
     */
    private synchronized void writeBuffer(boolean readNextBlock)throws IOException
    {
        // Blocks below globalSequenceId already have a row and are updated. Otherwise a new row is
        // inserted with index globalSequenceId, which is then incremented. Only endPointer bytes
        // are stored. An update without readNextBlock keeps pointer and endPointer.
        modified = false;
        if (globalSequenceId > vectorPos){
            // update
            long contentId = vectorPos;
            dbi.indexDBOutputStreamUpdateContent(conn, internBuffer, endPointer, id, contentId);
            if (readNextBlock) {
                // rein schieben in die naechste lese buffer position
                vectorPos++;            
                readBuffer(false);
            }
        }else{
            // muss insert ins db
            if (endPointer > 0){
                // gabs einen eintrag ?
                long seqId = globalSequenceId++;
                dbi.indexDBOutputStreamInsertContent(conn, internBuffer, endPointer, seqId, id);
                vectorPos++;
            }
            pointer = 0;
            endPointer = 0;            
        }
    }
    
    /**
     * 
     * @throws IOException
     */
    private void readBuffer(boolean gotoEnd)throws IOException
    {

        PreparedStatement pstmt = null;
        ResultSet rs = null; 
    	try{
            if (globalSequenceId > vectorPos){
			    long contentId = vectorPos;
                pstmt = conn.prepareStatement("select CONTENT from INDEX_CONTENT_T where DOCID=? and ID=?");
                pstmt.setLong(1, id);
                pstmt.setLong(2, contentId);
                rs = pstmt.executeQuery();
                if (rs.next()){
                    // gabs einen eintrag ?
                    DatabaseInterface dbi = null;
                    try {
                        DatabaseUtils du = new DatabaseUtils();
                        dbi = du.getDatabaseInterfaceImpl();
                    }catch(Exception e1) {
                        e1.printStackTrace(System.err);
                    }
                    pointer = 0;
                    // buffer
                    byte[] blob = dbi.getBlob(rs);
                    // A stored block longer than the buffer makes arraycopy throw
                    // IndexOutOfBoundsException.
                    System.arraycopy(blob, 0, internBuffer, 0, blob.length);
                    endPointer = blob.length;
                    if (gotoEnd) pointer = endPointer;
                }
            }else{
                pointer = 0;
                endPointer = 0;
            }
    	}catch(SQLException e){
    	    e.printStackTrace(System.err);
    	    throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
    	}finally{
            try{ rs.close(); rs = null; }catch(Exception e){}
            try{ pstmt.close(); pstmt = null; }catch(Exception e){}		            	    
    	}
        
    }
    
    /**
     * Fertig fuehrt update durch
     */    
    public synchronized void close() throws IOException
    {
        isClosed = true;

        writeBuffer(false);       
        PreparedStatement pstmt = null;
        try{
			// update unsere Dateigroesse
			long lastModified = System.currentTimeMillis();
			pstmt = conn.prepareStatement(dbi.getIndexStatement18());
			pstmt.setLong(1, size);
			pstmt.setLong(2, lastModified);
			pstmt.setLong(3, id);
			pstmt.executeUpdate();
    	}catch(SQLException e){
    	    e.printStackTrace(System.err);
    	    throw new IOException("Fehler beim Schreiben der Dateigröße");
    	}finally{
			try{ pstmt.close(); pstmt = null; }catch(Exception e){}	    	    
    	}
    }

    public final synchronized void flushBuffer(byte[] buffer, int len) throws IOException
    {
        writeToBuffer (buffer, 0, len);
    }

	/** Returns the current position in this file, where the next write will
	 * occur.  @see #seek  */
    public long getFilePointer(){
        // Example: block size 1024, vectorPos 2 and pointer 100 give 2148.
        return (vectorPos * getContentTransferBufferSize()) + pointer;
    }

	/** The number of bytes in the file. */
    public final long length() throws IOException
    {
        return size;
    }

    /** Set the file position of the next read/write. 
     * @throws IOException */
    public synchronized void seek(long pos) throws IOException
    {

        // Example: pos 2148 with block size 1024 gives block 2 and pointer 100. Only a block
        // change writes modified data and loads the new block. Seeking within the block just moves
        // the pointer.
        long newVectorPos = pos / getContentTransferBufferSize();
    	// Muessen wir Vektorposition aendern
		if (newVectorPos != vectorPos){
			if (modified) writeBuffer(false);
		    vectorPos = newVectorPos;	    
			readBuffer(false);
		}
		pointer = (pos - (vectorPos * getContentTransferBufferSize())) % getContentTransferBufferSize(); 
    }

	/** Meldet, wenn der Stream nicht geschlossen wurde. */
    public final void finalize() throws IOException
    {
    	// Only logs. An unclosed stream is neither written nor closed here.
    	if (!isClosed) {
	        makeMegaLog("ERROR: FINALIZE without CLOSE");
		}
    }
    
    public static void makeMegaLog(String msg)
    {
        System.err.println("****************************************************");
        System.err.println("* "+msg+" *");
        System.err.println("****************************************************");
    }

    public long getContentTransferBufferSize(){
        return contentTransferBufferSize;
    }
    public void setContentTransferBufferSize(long contentTransferBufferSize, String tag){
        this.contentTransferBufferSize = contentTransferBufferSize;
    }

    /* (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#flush()
     */
    public void flush() throws IOException
    {
    }

    /* (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#writeByte(byte)
     */
    public void writeByte(byte b) throws IOException
    {
        writeToBuffer(new byte[] { b }, 0, 1);
    }

    /* (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#writeBytes(byte[], int, int)
     */
    public void writeBytes(byte[] b, int offset, int length) throws IOException
    {
        writeToBuffer (b, offset, length);
    }

    
    /* (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#writeBytes(byte[], int)
     */
    public void writeBytes(byte[] b, int length) throws IOException
    {
        writeToBuffer (b, 0, length);
    }

      
}
