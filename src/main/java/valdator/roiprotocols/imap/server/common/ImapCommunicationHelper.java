/*
 * Wraps one client socket of an IMAP server. It reads request lines byte by byte, splits them into
 * nested token lists, saves announced literals to temp files, and writes responses back.
 * readCommand drives readLine, readSubCommands and readLiteralToFile and returns an
 * ImapCommandRequestBean whose parameters may be Strings, nested ArrayLists or Files.
 * getStringFromParameter and send(ArrayList) read those Files and then delete them. startTLS
 * replaces the streams and writer, so every later read and write goes through the TLS socket. The
 * parser keeps its position in the shared bPos field, so only one thread at a time may read
 * commands on an instance.
 */
package valdator.roiprotocols.imap.server.common;

import valdator.commons.utils.TempFile;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class ImapCommunicationHelper {

    private Socket socket = null;

    private SSLSocket sslSocket = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    private BufferedWriter writer = null;
    
	/**
	 * Used only as the "#id" prefix in log lines.
	 */
	private long connectionId = -1;
	// current read position within the byte array parsed by readSubCommands
	private int bPos = 0;

    private static Logger logger = Logger.getLogger(ImapCommunicationHelper.class);

    public ImapCommunicationHelper(Socket socket, long connectionId) throws Exception {
        this.socket = socket;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        this.connectionId = connectionId;
        // The writer encodes with the platform default charset; send relies on it, while literal
        // files bypass it.
        this.writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    }

    /**
     * Call this only after the STARTTLS reply has been flushed over the plain socket, because
     * later output goes through the new streams. setUseClientMode(false) makes this side act as
     * the server in the handshake. autoClose=true ties the TLS layer to the underlying socket.
     */
    public void startTLS() throws Exception {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        this.sslSocket = (SSLSocket) factory.createSocket(socket, socket.getInetAddress().getHostName(), socket
                .getPort(), true);
        this.sslSocket.setUseClientMode(false);
        this.inputStream = sslSocket.getInputStream();
        this.outputStream = sslSocket.getOutputStream();
        this.writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    }

    public void send(String msg) throws Exception {
        if (logger.isDebugEnabled()) {
        	logger.debug("IMAP #" + connectionId + " << " + msg);
        }
        writer.write(msg);
        // Flushing after every message keeps strings in order with raw file bytes that
        // send(ArrayList) writes straight to outputStream.
        writer.flush();
    }
    
    /**
     * StringBuffer elements go through the flushed writer, and File elements are streamed raw so
     * literal bytes are not re-encoded. Any other element type is skipped silently. Every File is
     * deleted after sending, even when sending fails.
     */
    public void send(ArrayList responseList) throws Exception {
    	int len = responseList.size();
    	for (int i=0; i<len; i++) {
    		Object responseObj = responseList.get(i);
    		if (responseObj instanceof StringBuffer) {
    			send(((StringBuffer) responseObj).toString());
    		} else if (responseObj instanceof File) {
    			File literalFile = null;
    			FileInputStream fis = null;
    			try {
	    			literalFile = (File) responseObj;
	    			fis = new FileInputStream(literalFile);
	    			byte[] buffer = new byte[1024];
	    	        int read = 0;
					// FileInputStream.read returns -1 at end of file, which ends the loop.
					while ((read = fis.read(buffer)) > 0) {
		    			outputStream.write(buffer, 0, read);
					}
    			} finally {
    				try {
    					fis.close();
    				} catch (Exception e) {
    				}
    				try {
    					if (logger.isDebugEnabled()) {
    						logger.debug("IMAP #" + connectionId + " Deleting temp file: " + literalFile.getAbsolutePath());
    					}
    					literalFile.delete();
    				} catch (Exception e) {
    				}
    			}
    		}
    	}
    }

    /**
     * Builds the tagged status line. For example, sequence "a1", status "OK", code "READ-WRITE",
     * command "SELECT", message "completed" and time 12 give "a1 OK [READ-WRITE] SELECT completed
     * (12 ms)\r\n". A time of 0 or less leaves out the timing, and a UID request inserts "UID "
     * before the command.
     */
    public void sendStatusResponse(ImapCommandRequestBean requestBean, ImapCommandResponseBean responseBean, long time) throws Exception {
        StringBuffer response = new StringBuffer();
        response.append(requestBean.getSequence());
        response.append(" ");
        response.append(responseBean.getStatus());
        response.append(" ");
        if (responseBean.getCode() != null) {
            response.append("[");
            response.append(responseBean.getCode());
            response.append("] ");
        }
        if (requestBean.getIsUidCommand()) {
        	response.append("UID ");	
        }
        response.append(requestBean.getCommand());
        response.append(" ");
        response.append(responseBean.getMessage());
        if (time > 0) {
            response.append(" (");
            response.append(time);
            response.append(" ms)");
        }
        response.append("\r\n");
        send(response.toString());
    }

    public String getClientIpAddress() {
        // Returned when the address lookup throws.
        String ip = "unknown";
        try {
            ip = socket.getInetAddress().getHostAddress();
        } catch (Exception e) {
        }
        return ip;
    }

    /**
     * Each byte is cast directly to a char, and only CRLF ends a line. A CR is never added to the
     * line, so a lone CR disappears, while a bare LF is kept as a character. End of stream with
     * nothing read throws SocketException, which tells callers the connection is gone. End of
     * stream after partial data returns that partial line.
     */
    public String readLine() throws IOException {
        String line = "";
        char oneByte;
        boolean wasCR = false;
        while (true) {
            int readValue = inputStream.read();
            if (readValue == -1 && line.length() == 0) {
                throw new SocketException();
            } else if (readValue == -1) {
                return line;
            }
            oneByte = (char) readValue;
            if (oneByte == '\n' && wasCR)
                return line;
            else if (oneByte == '\r')
                wasCR = true;
            else {
                wasCR = false;
                line += oneByte;
            }
        }
    }

    /**
     * Reads one whole command, which may span several lines when literals are announced. It
     * returns null when the first line is blank. Example: "a1 APPEND INBOX {310}" is stripped to
     * "a1 APPEND INBOX" and tokenized. 310 bytes then go into a File, and the next line is read.
     * If that line is blank, the result is sequence "a1", command "APPEND" and parameters [INBOX,
     * File].
     */
    public ImapCommandRequestBean readCommand() throws Exception {
        ArrayList logList = new ArrayList();
        ImapCommandRequestBean commandRespBean = null;
        try {
            ArrayList commands = new ArrayList();

            Pattern p = null;
            Matcher m = null;
            int literalLength = 0;
            boolean isLiteralPlus = false;
            boolean isLiteral = false;

            String line = readLine();
            // A blank line after a literal ends the command.
            while (line != null && line.trim().length() > 0) {
                if (logger.isDebugEnabled()) {
                    logList.add(line);
                }
                
                // a line ending in " {n}" or " {n+}" announces a literal of n bytes
                p = Pattern.compile(".*( \\{(\\d+)(\\+?)\\})$");
                m = p.matcher(line);
                isLiteral = m.matches();
                if (isLiteral) {
                    literalLength = new Integer(m.group(2)).intValue();
                    isLiteralPlus = m.group(3).equals("+");
                    // Removes the whole " {n}" suffix, including its leading space, so it never
                    // becomes a token.
                    line = line.substring(0, line.length() - m.group(1).length());
                }
                
            	byte[] bytes = line.getBytes("UTF-8");
            	// Each line is parsed from its own start, because readSubCommands advances the
            	// shared bPos.
            	bPos = 0;
            	// 'x' marks the top level, where only the end of the bytes ends parsing.
            	ArrayList newCommands = readSubCommands(bytes, 'x');

                commands.addAll(newCommands);

                if (isLiteral) {
                    // The literal File comes right after the tokens of the line that announced it,
                    // which keeps the parameter order.
                    commands.add(readLiteralToFile(literalLength, isLiteralPlus));
                    line = readLine();
                } else {
                    line = null;
                }
            }
            if (commands.size() > 0) {
                String command = null;
                boolean uid = false;
                String commandSeq = (String) commands.get(0);
                if (commandSeq == null) {
                    commandSeq = "*";
                } else if (commandSeq.equalsIgnoreCase("DONE")) {
                    command = commandSeq;
                    commandSeq = "*";
                    commands.remove(0);
                } else {
                    commands.remove(0);
                    if (commands.size() > 0) {
                        command = (String) commands.get(0);
                        commands.remove(0);
                        // "a2 UID FETCH 1:* FLAGS" gives sequence a2, command FETCH, uid true and
                        // parameters ["1:*","FLAGS"]. A bare "UID" leaves the command null.
                        if (command.equalsIgnoreCase("UID")) {
                        	uid = true;
                            if (commands.size() > 0) {
                                command = (String) commands.get(0);
                                commands.remove(0);
                            } else {
                            	command = null;
                            }
                        }
                    }
                }

                commandRespBean = new ImapCommandRequestBean();
                commandRespBean.setSequence(commandSeq);
                commandRespBean.setCommand(command);
                commandRespBean.setParameters(commands);
                commandRespBean.setIsUidCommand(uid);
            }
        } finally {
            // Logging runs in finally but only once a bean with a command exists. For AUTHENTICATE
            // and LOGIN only the line count is logged, which keeps their arguments out of the log.
            if (logger.isDebugEnabled() && commandRespBean != null && commandRespBean.getCommand() != null) {
            	if (commandRespBean.getCommand().equalsIgnoreCase("AUTHENTICATE") || commandRespBean.getCommand().equalsIgnoreCase("LOGIN")) {
            		if (logList != null) {
            			logger.debug("IMAP #" + connectionId + " >> This was a " + commandRespBean.getCommand() + " command with " + logList.size() + " line(s)");
            		} else {
            			logger.debug("IMAP #" + connectionId + " >> no command");
            		}
            	} else {
            		int len = logList.size();
            		for (int i=0; i<len; i++) {
            			logger.debug("IMAP #" + connectionId + " >> " + logList.get(i));
            		}
            	}
            }
        }
        return commandRespBean;
    }

    public String getStringFromParameter(ImapCommandRequestBean commandBean, int parameterPos) throws Exception {
        // Literal files are decoded as US-ASCII unless a charset is given.
        return getStringFromParameter(commandBean, parameterPos, "US-ASCII");
    }

    public String getStringFromParameter(ImapCommandRequestBean commandBean, int parameterPos, String charSetForFile) throws Exception {
        Object parameter = commandBean.getParameters().get(parameterPos);
        return getStringFromParameter(parameter, charSetForFile);
    }

    /**
     * A File parameter is read once and then deleted, so a second call on the same parameter
     * cannot read it again. Line breaks inside the literal are dropped because
     * BufferedReader.readLine strips them. Any type other than String or File yields null.
     */
    public String getStringFromParameter(Object parameter, String charSetForFile) throws Exception {
        if (parameter instanceof String) {
            return (String) parameter;
        } else if (parameter instanceof File) {
            File f = (File) parameter;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), charSetForFile));
                StringBuffer content = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
                return content.toString();
            } finally {
                try {
                    br.close();
                } catch (Exception e) {
                }
                try {
                    if (logger.isDebugEnabled()) {
                    	logger.debug("IMAP #" + connectionId + " Deleting temp file: " + f.getAbsolutePath());
                    }
                    f.delete();
                } catch (Exception e) {
                    logger.error("IMAP #" + connectionId + " Error deleting temp file: " + f.getAbsolutePath(), e);
                }
            }
        }
        return null;
    }

    /**
     * Each close has its own try, so one failure does not stop the others.
     */
    public void close() {
        try {
            inputStream.close();
        } catch (Exception e) {
        }
        try {
            writer.close();
        } catch (Exception e) {
        }
        try {
            outputStream.close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    // splits a command line into tokens; parenthesized and bracketed groups become nested lists
    private ArrayList readSubCommands(byte[] bytes, char endSign) {
        // Recursion shares bPos: '(' or '[' starts a nested call that stops just past its matching
        // ')' or ']'. For example, "a1 FETCH 1 (FLAGS BODY[HEADER])" gives
        // ["a1","FETCH","1",["FLAGS","BODY",["HEADER"]]].
        ArrayList commands = new ArrayList();
        int len = bytes.length;
        boolean ignoreBlanks = false;
        // Makes a quoted empty string produce a token. For example, 'a1 LOGIN "joe" ""' gives
        // ["a1","LOGIN","joe",""].
        boolean writeEmptyString = false;
        boolean inQuotes = false;
        StringBuffer token = new StringBuffer();
        while (bPos < len) {
        	// A token ends at an unquoted space, or at the last byte unless that byte is the
        	// closing sign of a nested call.
        	if (((bPos == len - 1) && (endSign=='x' || bytes[bPos] != endSign)) || (bytes[bPos] == ' ' && !ignoreBlanks)) {
        		// A closing quote on the last byte is not part of the token.
        		if (bPos == len - 1 && bytes[bPos] != '"') {
        			token.append((char) bytes[bPos]);
        		}
        		if (token.toString().length() > 0 || writeEmptyString) {
        			commands.add(token.toString());
        			writeEmptyString = false;
        		}
        		token = new StringBuffer();
        		++bPos;
        	} else if (bytes[bPos] == '(' && !inQuotes) {
        		if (token.toString().length() > 0) {
        			commands.add(token.toString());
        		}
        		token = new StringBuffer();
        		++bPos;
        		ArrayList subCommands = readSubCommands(bytes, ')');
        		commands.add(subCommands);
        	} else if (bytes[bPos] == '[' && !inQuotes) {
        		if (token.toString().length() > 0) {
        			commands.add(token.toString());
        		}
        		token = new StringBuffer();
        		++bPos;
        		ArrayList subCommands = readSubCommands(bytes, ']');
        		commands.add(subCommands);
        	} else if (bytes[bPos] == '"') {
        		ignoreBlanks = !ignoreBlanks;
        		inQuotes = !inQuotes;
        		++bPos;
        		writeEmptyString = true;
        	} else if (bytes[bPos] == '\\' && inQuotes) { 
        		// Inside quotes a backslash makes the next byte literal, so \" keeps a quote
        		// character.
        		token.append((char) bytes[++bPos]);
        		++bPos;
        	} else if (endSign!='x' && bytes[bPos] == endSign) {
        		if (token.toString().length() > 0) {
        			commands.add(token.toString());
        		}
        		token = new StringBuffer();
        		++bPos;
        		break;
        	} else {
        		token.append((char) bytes[bPos]);
        		++bPos;
        	}
        }
        return commands;
    }
    
    /**
     * For a synchronizing literal the "+ OK" continuation is sent first, so the client knows to
     * send the bytes. LITERAL+ skips it. Each read asks for at most 1024 bytes, capped at the
     * remaining length, and short reads just loop again. For example, 2500 bytes take at least
     * three reads of 1024, 1024 and 452. A length of 0 gives an empty file.
     */
    private File readLiteralToFile(int literalLength, boolean isLiteralPlus) throws Exception {
        File tempFile = null;
        FileOutputStream fos = null;
        if (!isLiteralPlus) {
            send("+ OK\r\n");
        }
        try {
			tempFile = TempFile.createTempFile(3600000L);
			if (logger.isDebugEnabled()) {
				logger.debug("IMAP #" + connectionId + " New temp file: " + tempFile.getAbsolutePath());
			}
			fos = new FileOutputStream(tempFile);
	        byte[] buffer = new byte[1024];
	        int read = 0;
	        int wholeRead = 0;
	        int toRead = 0;
	        do {
	        	toRead = 1024;
	        	if (wholeRead + toRead > literalLength) {
	        		toRead = literalLength - wholeRead;
	        	}
	        	read = 0;
	        	if (toRead > 0) {
	        		read = inputStream.read(buffer, 0, toRead);
	        		fos.write(buffer, 0, read);
	        	}
            	wholeRead += read;
	        } while (wholeRead < literalLength);
        } finally {
        	try {
        		fos.close();
        	} catch (Exception e) {
        	}
        }
        return tempFile;
    }
}
