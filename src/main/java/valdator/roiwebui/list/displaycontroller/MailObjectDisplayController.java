/*
 * Fills a mail entry of a folder list after the default filling: a subject cut to 50 characters,
 * sender and recipient addresses in raw and HTML-encoded form, the deleted and flagged marks, and
 * a special symbol and edit action for error mails and drafts. Each fill method reads the
 * inherited listEntryBean field and catches its own exceptions, writing an empty or false
 * fallback.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.MailObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Implements specific list functions of a mail office object for a file list
 * CustomDisplayColumn.
 * 
 */
public class MailObjectDisplayController extends DefaultDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    // Only this call receives the parameter; the fill methods below read the inherited
    // listEntryBean field, so they run after it.
    super.fillEntryBean(webContext, listEntryBean);

    fillName();
    fillSender();
    fillFlags();
  }

  /**
   * Fill the specific mail status symbol.
   */
  @Override
  protected void fillSymbol() throws Exception {
    // Error status is checked before the draft tests. A draft is known by its status, its draft
    // flag, or a parent folder whose area is MailDrafts in any case. Since && binds tighter than
    // ||, the folder is asked only when it is not null. Exceptions are swallowed.
    try {
      // extract mail symbols
      MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();
      FolderObjectClientBean folderObject = (FolderObjectClientBean) listEntryBean.getParentObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();

      // if object is a error mail
      if (mailObject.getMailStatus().equals("error")) {
        // A null icon keeps the current symbol, but the edit action is still set.
        String smallIcon = wrp.getSmallIcon(mailObject, "error".toUpperCase());
        if (smallIcon != null)
          listEntryBean.setSymbol(smallIcon);

        listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
      }

      // if object is a mail draft
      else if (mailObject.getMailStatus().equals("drafts") || mailObject.getDraft() || folderObject != null
          && folderObject.getAreaName().equalsIgnoreCase("MailDrafts")) {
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

  public synchronized void fillName() {

    try {
      MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();
      WebHelper webHelper = new WebHelper();
      String subject = webHelper.getObjectDisplayName(listEntryBean.getWebContext(), mailObject);
      // A 60-character subject becomes its first 50 characters plus "...", 53 in all; a null
      // display name throws here and ends as an empty name.
      if (subject.length() > 50)
        subject = subject.substring(0, 50) + "...";
      listEntryBean.setName(subject);
    } catch (Exception e) {
      listEntryBean.setName("");
    }
  }

  public synchronized void fillSender() {
    MailObjectEntryBean mailListEntry = (MailObjectEntryBean) listEntryBean;

    // Runs only while no sender is set; the empty string written on failure also counts as set, so
    // there is no retry.
    if (mailListEntry.getSender() == null) {
      try {
        StringUtils stringUtils = new StringUtils();
        MailObjectClientBean mailObject = (MailObjectClientBean) mailListEntry.getObject();

        String[] toAddresses = mailObject.getToAddress();
        // The recipient is the first non-empty To address, else CC, else BCC, stored encoded in
        // toAddress and raw in orgToAddress; with none, both stay unchanged.
        if (toAddresses != null && toAddresses.length > 0 && !(toAddresses[0].equals(""))) {
          String toAddress = stringUtils.encodeHtml(toAddresses[0]);
          mailListEntry.setToAddress(toAddress);
          mailListEntry.setOrgToAddress(toAddresses[0]);
        } else if (mailObject.getCcAddress() != null && mailObject.getCcAddress().length > 0
            && !(mailObject.getCcAddress()[0].equals(""))) {
          String ccAddress = stringUtils.encodeHtml(mailObject.getCcAddress()[0]);
          mailListEntry.setToAddress(ccAddress);
          mailListEntry.setOrgToAddress(mailObject.getCcAddress()[0]);

        } else if (mailObject.getBccAddress() != null && !(mailObject.getBccAddress()[0].equals(""))) {
          String bccAddress = stringUtils.encodeHtml(mailObject.getBccAddress()[0]);
          mailListEntry.setToAddress(bccAddress);
          mailListEntry.setOrgToAddress(mailObject.getBccAddress()[0]);
        }

        String[] fromAddresses = mailObject.getFromAddress();
        String fromAddress = "-";

        if (fromAddresses != null && fromAddresses.length > 0) {
          fromAddress = fromAddresses[0];
        }

        // The raw address, or "-" when there is none, is stored before encoding.
        mailListEntry.setOrgFromAddress(fromAddress);
        fromAddress = stringUtils.encodeHtml(fromAddress);
        mailListEntry.setFromAddress(fromAddress);

        // sender depends on status
        // show from if inbox, show to in other status
        if (mailObject.getMailStatus().equals("inbox"))
          mailListEntry.setSender(mailListEntry.getFromAddress());
        else
          mailListEntry.setSender(mailListEntry.getToAddress());
      } catch (Exception e1) {
        mailListEntry.setSender("");
      }
    }
  }

  public synchronized void fillFlags() {
    MailObjectEntryBean mailListEntry = (MailObjectEntryBean) listEntryBean;
    try {
      MailObjectClientBean mailObject = (MailObjectClientBean) mailListEntry.getObject();
      // Any exception sets both marks to false.
      mailListEntry.setDeleted(mailObject.getDeleted());
      mailListEntry.setFlagged(mailObject.getFlagged());
    } catch (Exception e) {
      mailListEntry.setDeleted(false);
      mailListEntry.setFlagged(false);
    }
  }
}
