/*
 * Fills a mail entry of a search result list. Besides the subject, it stores the HTML-encoded From
 * and recipient addresses and the deleted and flagged marks as generic string attributes, sets the
 * sent date, and swaps the symbol for error mails and drafts. Each fill method reads the inherited
 * listEntryBean field and catches its own exceptions, writing an empty or false fallback. The
 * address attributes are computed only while absent, so a second call keeps the first value.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Implements specific list functions of a mail office object for a search file
 * list CustomDisplayColumn.
 * 
 */
public class SearchListMailDisplayController extends SearchListDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    // The parent's fillEntryBean already calls fillName, which resolves to this class's override,
    // so the name is set twice with the same result.
    super.fillEntryBean(webContext, listEntryBean);

    fillName();
    fillFromAddress();
    fillToAddress();
    fillDate();
    fillFlags();
  }

  /**
   * Fill the specific mail status symbol.
   */
  @Override
  protected void fillSymbol() throws Exception {
    // The same choice as the folder list, without the folder area check. Error status comes first,
    // then draft status or draft flag; both lead to the drafts edit action. A null icon keeps the
    // current symbol, and exceptions are swallowed.
    try {
      // extract mail symbols
      MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();

      // if object is a error mail
      if (mailObject.getMailStatus().equals("error")) {
        String smallIcon = wrp.getSmallIcon(mailObject, "error".toUpperCase());
        if (smallIcon != null)
          listEntryBean.setSymbol(smallIcon);

        listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
      }

      // if object is a mail draft
      else if (mailObject.getMailStatus().equals("drafts") || mailObject.getDraft()) {
        String smallIcon = wrp.getSmallIcon(mailObject, "drafts".toUpperCase());
        if (smallIcon != null)
          listEntryBean.setSymbol(smallIcon);

        listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
      }

      else
        super.fillSymbol();

    } catch (Exception e) {
    }
  }

  @Override
  public synchronized void fillName() {
    try {
      GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
      MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;

      // The localized no-subject text is the default and is replaced only by a non-null, non-empty
      // subject; either is cut to 50 characters plus "...", so a 70-character subject shows as 53
      // characters.
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      String subject = wrp.getText(listEntryBean.getWebContext().getLocale(),
          "VALDATOR.ROIWEBUI.MAILLIST.MAILENTRY.NoSubject");
      if (mailObject.getSubject() != null && !mailObject.getSubject().equals(""))
        subject = mailObject.getSubject();

      if (subject.length() > 50) {
        subject = subject.substring(0, 50) + "...";
      }
      listEntryBean.setName(subject);
    } catch (Exception e1) {
      listEntryBean.setName("");
    }
  }

  public synchronized void fillFromAddress() {
    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();

    if (listEntryBean.getAttribute("fromAddress") == null) {
      try {
        MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;

        StringUtils stringUtils = new StringUtils();
        String[] fromAddresses = mailObject.getFromAddress();
        // A mail without From addresses shows "-", encoded like any address.
        String fromAddress = "-";

        if (fromAddresses != null && fromAddresses.length > 0) {
          fromAddress = fromAddresses[0];
        }
        fromAddress = stringUtils.encodeHtml(fromAddress);
        listEntryBean.setAttribute("fromAddress", fromAddress);
      } catch (Exception e1) {
        listEntryBean.setAttribute("fromAddress", "");
      }
    }
  }

  public synchronized void fillToAddress() {
    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();

    if (listEntryBean.getAttribute("toAddress") == null) {
      try {
        MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;

        StringUtils stringUtils = new StringUtils();
        // The first non-empty To address, else CC, else BCC, is encoded and stored. When none
        // qualifies the attribute stays null, so a later call tries again, unlike the empty string
        // stored on failure.
        if (mailObject.getToAddress() != null && mailObject.getToAddress().length > 0
            && !(mailObject.getToAddress()[0].equals(""))) {
          String toAddress = stringUtils.encodeHtml(mailObject.getToAddress()[0]);
          listEntryBean.setAttribute("toAddress", toAddress);
        } else if (mailObject.getCcAddress() != null && mailObject.getCcAddress().length > 0
            && !(mailObject.getCcAddress()[0].equals(""))) {
          String ccAddress = stringUtils.encodeHtml(mailObject.getCcAddress()[0]);
          listEntryBean.setAttribute("toAddress", ccAddress);
        } else if (mailObject.getBccAddress() != null && !(mailObject.getBccAddress()[0].equals(""))) {
          String bccAddress = stringUtils.encodeHtml(mailObject.getBccAddress()[0]);
          listEntryBean.setAttribute("toAddress", bccAddress);
        }
      } catch (Exception e) {
        listEntryBean.setAttribute("toAddress", "");
      }
    }
  }

  public synchronized void fillDate() {
    try {
      MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();
      // The sent date is used, and any failure clears the date to null.
      listEntryBean.setDate(mailObject.getSentDate());
    } catch (Exception e1) {
      listEntryBean.setDate(null);
    }
  }

  public synchronized void fillFlags() {
    try {
      MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();
      // Booleans become the strings true or false by concatenation with an empty string.
      listEntryBean.setAttribute("deleted", "" + mailObject.getDeleted());
      listEntryBean.setAttribute("flagged", "" + mailObject.getFlagged());
    } catch (Exception e) {
      listEntryBean.setAttribute("deleted", "false");
      listEntryBean.setAttribute("flagged", "false");
    }
  }
}
