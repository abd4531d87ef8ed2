/*
 * Fills the form for the main tab of a mail: header fields, status flags, priority and sensitivity
 * texts, the body and the attachment list. All of it comes from the first object in the form's id
 * list, which must be a MailObjectClientBean. The body is read from the best body part, escaped or
 * filtered as HTML, and has its inline cid: references rewritten to file links. It is then stored
 * either directly on the form or in the HTTP session under a generated key, as the first tab's
 * parameter decides. Attachments become MailAttachmentItemContainers, which
 * DefaultFileListLoadHelper turns into a list.
 */
package valdator.roiwebui.viewmasks.mailobject.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.list.common.MailAttachmentItemContainer;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is the handler for the main tab of mail objects.
 * It loads all fields neccessary for correct display.
 *
 * @see valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm
 */
public class MailObjectMainTabLoadAction implements ViewMaskLoadActionInterface {

  /**
   * load the desired values
   *
   * @param viewMaskContext
   * @param actionForm
   * @param request
   * @param controller
   * @param mapping
   * @return always null, the values are accessible over the action form
   * @throws Exception
   */
  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception {
    ActionForward actionForward = null;

    if(actionForm.getObjectIds() != null) {
      // We take always the first key!
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first id is used; the cast below fails with ClassCastException if that object is
      // not a mail.
      String objectId = st.nextElement().toString();

      // Take the given key to get the desired mail object.
      MailObjectClientBean mail = (MailObjectClientBean) controller.getGlobalObjectById(new Long(objectId));

      // Create the helpers
      WebHelper webHelper = new WebHelper();
      WebContext webContext = WebContext.getInstance(request);
      OptionListHelper optionListHelper = new OptionListHelper(controller);

      // Transfer the subject
      String subject = webHelper.getObjectDisplayName(webContext, mail);
      actionForm.setAttribute("subject", subject);
      actionForm.setAttribute("mailDate", mail.getSentDate());

      String[] fromAddresses = mail.getFromAddress();
      // Only the first sender is shown, and "-" is shown when there is none.
      String fromAddress = "-";
      if(fromAddresses != null && fromAddresses.length > 0) {
        fromAddress = fromAddresses[0];
      }
      actionForm.setAttribute("fromAddress", fromAddress);
      // All recipients are joined with "; ", e.g. {"a","b","c"} gives "a; b; c". An absent list
      // shows "-", while absent cc and bcc lists below give an empty string.
      String toAddress = "-";
      if(mail.getToAddress() != null && mail.getToAddress().length > 0) {
        toAddress = mail.getToAddress()[0];
        int len = mail.getToAddress().length;
        for(int i = 1; i < len; i++) {
          toAddress = new StringBuffer().append(toAddress).append("; ").append(mail.getToAddress()[i]).toString();
        }
      }
      actionForm.setAttribute("toAddress", toAddress);
      String ccAddress = "";
      if(mail.getCcAddress() != null && mail.getCcAddress().length > 0) {
        ccAddress = mail.getCcAddress()[0];
        int len = mail.getCcAddress().length;
        for(int i = 1; i < len; i++) {
          ccAddress = new StringBuffer().append(ccAddress).append("; ").append(mail.getCcAddress()[i]).toString();
        }
      }
      actionForm.setAttribute("ccAddress", ccAddress);
      String bccAddress = "";
      if(mail.getBccAddress() != null && mail.getBccAddress().length > 0) {
        bccAddress = mail.getBccAddress()[0];
        int len = mail.getBccAddress().length;
        for(int i = 1; i < len; i++) {
          bccAddress = new StringBuffer().append(bccAddress).append("; ").append(mail.getBccAddress()[i]).toString();
        }
      }
      actionForm.setAttribute("bccAddress", bccAddress);

      // Flags are stored as their string form rather than as objects.
      actionForm.setAttribute("answered", new StringBuffer("").append(mail.getAnswered()).toString());
      actionForm.setAttribute("flagged", new StringBuffer("").append(mail.getFlagged()).toString());
      actionForm.setAttribute("draft", new StringBuffer("").append(mail.getDraft()).toString());
      actionForm.setAttribute("deleted", new StringBuffer("").append(mail.getDeleted()).toString());
      actionForm.setAttribute("seen", new StringBuffer("").append(mail.hasUserRead()).toString());
      String dnTo = mail.getDispositionNotificationTo();
      // The notification request is only exposed to the mail's owner. Its address is set only for
      // an inbox mail whose class name equals MailObjectClientBean.CLASS_NAME, ignoring case; any
      // other status or subclass gets only the hasDispositionNotification flag.
      if(dnTo != null && dnTo.length() > 0 && mail.getOwner().getId().equals(controller.getLoginUser().getId())) {
        if(mail.getMailStatus().equals("inbox") &&
          mail.getClassName().equalsIgnoreCase(MailObjectClientBean.CLASS_NAME)) {
          actionForm.setAttribute("dispositionNotificationTo", dnTo);
        } else {
          actionForm.setAttribute("hasDispositionNotification", "true");
        }
      }
      String priority = mail.getPriority();
      // The helper is reused for two option lists, so each setOptionListName must come before its
      // getTextByValue; blank codes leave the attribute unset.
      optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailPriorityOptionList");
      if(priority != null && priority.trim().length() > 0) {
        actionForm.setAttribute("priority", optionListHelper.getTextByValue(priority));
      }
      String sensitivity = mail.getSensitivity();
      optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailSensitivityOptionList");
      if(sensitivity != null && sensitivity.trim().length() > 0) {
        actionForm.setAttribute("sensitivity", optionListHelper.getTextByValue(sensitivity));
      }
      // load the document representing the mails body
      MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) mail.getBestBodyPart();

      // transfer the content of the mail
      StringUtils su = new StringUtils();
      String text = "";
      // Without a body part or a content stream the text stays empty.
      if(mailBody != null) {
        InputStream contentStream = mailBody.getContentStream();
        // is there a content available??
        if(contentStream != null) {
          // convert the data to text.
          text = su.streamToString(contentStream);
          // close the stream
          contentStream.close();
        }
      }
      // if the mail bodypart is not html
      // escape the text for html display.
      if(mailBody != null) {
        System.err.println(mailBody.getFormat().getMimeType());
        // Plain text is escaped starting with &, so the entities added for < and > are not escaped
        // again: "a<b\n" becomes "a&lt;b<br>". HTML bodies go through sanitizeHtml instead.
        if(!mailBody.getFormat().getMimeType().equalsIgnoreCase("text/html")) {
          text = su.strReplace(text, "&", "&amp;");
          text = su.strReplace(text, "<", "&lt;");
          text = su.strReplace(text, ">", "&gt;");
          text = su.strReplace(text, "\n", "<br>");
        } else {
          text = sanitizeHtml(text);
        }
        // handling Images
        StringUtils stringUtils = new StringUtils();
        // now replace all inline images (cid:) by links for the view jsp
        while(true) {
          // Each pass rewrites one cid: reference; if the search yields img1, "cid:img1" becomes
          // "/roiwebui/files/img1/image". The loop ends only when the search returns null, so each
          // replacement must remove the reference it found.
          String s = stringUtils.getStringFrommTrenner(text, "cid:", "\"", 1);
          if(s == null) {
            break;
          }
          String contentName = s;
          String repl = new StringBuffer().append("/roiwebui/files/").append(contentName).append("/image").toString();
          text = stringUtils.strReplace(text, new StringBuffer().append("cid:").append(contentName).toString(), repl);
        }
      }

      // check where the content should be stored
      String storeContentInto = null;
      // The storage target comes from the parameter StoreContetInto of the first tab's parameter
      // bean; without a parameter bean the text goes to the session.
      if(((TabInfoBean) actionForm.getTabs().get(0)).getParameterBean() != null) {
        storeContentInto = ((TabInfoBean) actionForm.getTabs().get(0)).getParameterBean().getParameter("StoreContetInto").toString();
      }
      // Store the text directly into the action form if requested
      if(storeContentInto != null && storeContentInto.equals("ActionForm")) {
        actionForm.setAttribute("text", text);
      } else {
        // Otherwise store it into the session under a generated name
        String contentName = new StringBuffer().append("content_").append(controller.getSessionId()).append("_").append(mail.getId()).toString();
        // For session id "s1" and mail 42 the key is "content_s1_42". The form's text attribute
        // then holds this key, not the body, and reopening the same mail in the same session
        // overwrites the stored text.
        actionForm.setAttribute("text", contentName);
        WebHelper.getSession(request).setAttribute(contentName, text);
      }

      // Load the Mail Attachments
      GlobalObjectClientBean[] attachmentObjects = mail.getMailAttachments();
      // Stays null when the mail reports no attachments and is passed to the list helper as such.
      MailAttachmentItemContainer[] itemContainer = null;
      if(attachmentObjects != null) {
        int len = attachmentObjects.length;
        itemContainer = new MailAttachmentItemContainer[len];
        for(int i = 0; i < len; i++) {
          // Create ItemContainer for each attachment
          itemContainer[i] = new MailAttachmentItemContainer(attachmentObjects[i], mail, null);
        }
      }

      // Create the ListHelper that builds the attachment item list
      DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
      ArrayList itemList = listHelper.getItemList(null, itemContainer, 0, 20000);

      actionForm.setAttribute("itemList", itemList);
    }
    return actionForward;
  }

  /**
   * Removes active content (scripts, embedded objects, event handlers
   * and script URLs) from an html mail body before it is displayed.
   *
   * @param html the html text of the mail body
   * @return the html text without active content
   */
  private static String sanitizeHtml(String html) {
    // Each pass removes paired and then lone tags of scripting and embedding elements, strips
    // on-prefixed event attributes, and points javascript: or vbscript: URLs in link-like
    // attributes to "#". Passes repeat until one changes nothing. For example,
    // "<scr<script></script>ipt>" first loses the inner pair, which leaves "<script>", and the
    // lone-tag rule then removes that.
    String s = html;
    String prev;
    do {
      prev = s;
      s = s.replaceAll("(?is)<(script|iframe|frame|frameset|object|embed|applet)\\b.*?</\\1\\s*>", "");
      s = s.replaceAll("(?is)</?(script|iframe|frame|frameset|object|embed|applet)\\b[^>]*>", "");
      // Example: ' onclick="x()"' becomes a single space; the leading whitespace or slash is
      // consumed and the space keeps neighbouring attributes apart.
      s = s.replaceAll("(?is)[\\s/]+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", " ");
      // Keeps the attribute and its opening quote: href="javascript:go()" becomes href="#go()".
      s = s.replaceAll("(?is)(href|src|action|background|formaction)\\s*=\\s*([\"']?)\\s*(javascript|vbscript)\\s*:", "$1=$2#");
    } while(!s.equals(prev));
    return s;
  }

}
