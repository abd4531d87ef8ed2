/*
 * Carries the result of one IMAP command: a status word, an optional response code and a message
 * text. The defaults are OK, no code and "completed". Constants provide the standard status words
 * and response codes. The UID-command and no-response flags are only stored here for the code that
 * writes the reply.
 */
package valdator.roiprotocols.imap.server.beans;

public class ImapCommandResponseBean {
  private String status = "OK";
  /**
   * Null means no response code is set.
   */
  private String code = null;
  private String message = "completed";
  private boolean isUidCommand = false;
  private boolean noResponse = false;

  /**
   * These are the status words that can go into status.
   */
  public static final String STATUS_OK = "OK";
  public static final String STATUS_NO = "NO";
  public static final String STATUS_BAD = "BAD";
  public static final String STATUS_PREAUTH = "PREAUTH";
  public static final String STATUS_BYE = "BYE";

  /**
   * These are the response-code words that can go into code. READ-ONLY and READ-WRITE contain a
   * hyphen, unlike their constant names.
   */
  public static final String RESPCODE_ALERT = "ALERT";
  public static final String RESPCODE_BADCHARSET = "BADCHARSET";
  public static final String RESPCODE_CAPABILITY = "CAPABILITY";
  public static final String RESPCODE_PARSE = "PARSE";
  public static final String RESPCODE_PERMANENTFLAGS = "PERMANENTFLAGS";
  public static final String RESPCODE_READONLY = "READ-ONLY";
  public static final String RESPCODE_READWRITE = "READ-WRITE";
  public static final String RESPCODE_TRYCREATE = "TRYCREATE";
  public static final String RESPCODE_UIDNEXT = "UIDNEXT";
  public static final String RESPCODE_UIDVALIDITY = "UIDVALIDITY";
  public static final String RESPCODE_UNSEEN = "UNSEEN";
  public static final String RESPCODE_NEWNAME = "NEWNAME";
  public static final String RESPCODE_ALREADYEXISTS = "ALREADYEXISTS";
  public static final String RESPCODE_NONEXISTENT = "NONEXISTENT";
  public static final String RESPCODE_APPENDUID = "APPENDUID";
  public static final String RESPCODE_COPYUID = "COPYUID";

  public ImapCommandResponseBean() {
  }

  /**
   * Marks the response as one for a UID variant of a command; status, code and message keep their
   * defaults.
   */
  public ImapCommandResponseBean(boolean isUidCommand) {
    this.isUidCommand = isUidCommand;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getCode() {
    return this.code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean getIsUidCommand() {
    return this.isUidCommand;
  }

  public void setIsUidCommand(boolean isUidCommand) {
    this.isUidCommand = isUidCommand;
  }

  public boolean getNoResponse() {
    return this.noResponse;
  }

  public void setNoResponse(boolean noResponse) {
    this.noResponse = noResponse;
  }
}
