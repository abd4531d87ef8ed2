/*
 * Builds one untagged LIST, LSUB or XLIST response line from attribute flags and a folder path.
 * The setters collect the values, and getResponse turns them into a line ending in CRLF.
 */
package valdator.roiprotocols.imap.server.beans;

import valdator.roiprotocols.imap.server.common.ImapUtils;

public class ImapListItemBean {
  private String type = null;
  private String path = null;
  /**
   * When set, the \HasChildren or \HasNoChildren attribute is left out of the response.
   */
  private boolean isLsub = false;
  private boolean modeNoInferios = false;
  private boolean modeNoSelect = false;
  private boolean modeMarked = false;
  private boolean modeUnMarked = false;
  private boolean modeHasChildren = false;
  private String xlistType = null;

  /**
   * These are the values expected in type; the type goes straight after "* ".
   */
  public static final String TYPE_LIST = "LIST";
  public static final String TYPE_LSUB = "LSUB";
  public static final String TYPE_XLIST = "XLIST";

  /**
   * In Java "\\Inbox" is the text \Inbox, so each value already carries the backslash of an IMAP
   * attribute.
   */
  public static final String XLISTTYPE_INBOX = "\\Inbox";
  public static final String XLISTTYPE_OUTBOX = "\\Outbox";
  public static final String XLISTTYPE_SENT = "\\Sent";
  public static final String XLISTTYPE_DRAFTS = "\\Drafts";
  public static final String XLISTTYPE_TRASH = "\\Trash";
  public static final String XLISTTYPE_SPAM = "\\Spam";
  public static final String XLISTTYPE_STARRED = "\\Starred";
  public static final String XLISTTYPE_ALLMAIL = "\\AllMail";

  public void setPath(String path) {
    this.path = path;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setIsLsub(boolean isLsub) {
    this.isLsub = isLsub;
  }

  public void setModeUnMarked(boolean modeUnMarked) {
    this.modeUnMarked = modeUnMarked;
  }

  public void setModeMarked(boolean modeMarked) {
    this.modeMarked = modeMarked;
  }

  public void setModeNoSelect(boolean modeNoSelect) {
    this.modeNoSelect = modeNoSelect;
  }

  public void setModeNoInferios(boolean modeNoInferios) {
    this.modeNoInferios = modeNoInferios;
  }

  public void setModeHasChildren(boolean modeHasChildren) {
    this.modeHasChildren = modeHasChildren;
  }

  public void setXlistType(String xlistType) {
    this.xlistType = xlistType;
  }

  /**
   * Attributes are written in a fixed order: \Noinferiors, then one selectability mark, then the
   * XLIST type, then the children mark. separator stays empty until the first attribute, so the
   * list never starts with a space, and it can be "()" when nothing applies.
   */
  public String getResponse() {
    String separator = "";
    StringBuffer response = new StringBuffer();

    response.append("* ");
    response.append(this.type);
    response.append(" (");
    if (this.modeNoInferios == true) {
      response.append("\\Noinferiors");
      separator = " ";
    }
    // \Noselect excludes \Marked and \Unmarked. Between those two, \Marked takes precedence.
    if (this.modeNoSelect == true) {
      response.append(separator);
      response.append("\\Noselect");
      separator = " ";
    } else {
      if (this.modeMarked == true) {
        response.append(separator);
        response.append("\\Marked");
        separator = " ";
      } else {
        if (this.modeUnMarked == true) {
          response.append(separator);
          response.append("\\Unmarked");
          separator = " ";
        }
      }
    }
    if (this.xlistType != null) {
      response.append(separator);
      response.append(this.xlistType);
      separator = " ";
    }
    if (this.isLsub == false) {
      response.append(separator);
      if (this.modeHasChildren == true) {
        response.append("\\HasChildren");
      } else {
        response.append("\\HasNoChildren");
      }
    }

    // The hierarchy delimiter is always "/", and the path is quoted after utf7Encode. Example:
    // LIST with noSelect and hasChildren gives * LIST (\Noselect \HasChildren) "/" "<encoded
    // path>" followed by CRLF.
    response.append(") \"/\" \"");
    response.append(ImapUtils.utf7Encode(this.path));
    response.append("\"\r\n");

    return response.toString();
  }
}
