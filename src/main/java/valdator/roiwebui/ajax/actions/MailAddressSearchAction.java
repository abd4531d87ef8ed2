/*
 * Serves autocomplete suggestions for a mail address field that may already hold several addresses
 * separated by semicolons. Only the text after the last semicolon is searched through
 * MailSearchUtils. Each suggestion's value rebuilds the whole field, so choosing it keeps the
 * earlier addresses. Requests are debounced per session with a counter attribute under the
 * class-wide syncObject, as in CSVSearchAction. Display names given as text keys are translated to
 * the user's locale before output.
 */
package valdator.roiwebui.ajax.actions;

import valdator.commons.utils.WaitThread;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.MailAddressSearchActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailAddressSearchAction extends BaseAjaxAction {

  @Override
  public String getXmlContent(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(actionMapping);
      if (actionForward != null) {
        return null;
      }

      SessionController sessionController = roiWebUILogin.getSessionController();

      MailAddressSearchActionForm mailAddressSearchActionForm = (MailAddressSearchActionForm) actionForm;
      String field = mailAddressSearchActionForm.getField();
      
      // A null field throws at the indexOf call below, and the catch then returns null.
      String mailAddress = field;
      String restAddress = "";
      String semi = "";

      // Splits at the last semicolon, e.g. "a@x; b@y; ca" gives search text "ca", restAddress
      // "a@x; b@y" and separator "; ". Without a semicolon, restAddress and semi stay empty.
      if (mailAddress.indexOf(";") != -1) {
        mailAddress = mailAddress.substring(mailAddress.lastIndexOf(";") + 1).trim();
        restAddress = field.substring(0, field.lastIndexOf(";"));
        semi = "; ";
      }
      System.err.println("mailAddress: " + mailAddress);
      System.err.println("restAddress: " + restAddress);

      AjaxXmlBuilder builder = new AjaxXmlBuilder();

      // The trimmed text after the last semicolon needs at least three characters; shorter input
      // returns an empty item list.
      if (mailAddress.length() > 2) {
        HttpSession session = WebHelper.getSession(request);

        long masC = 0;
        // Same counter scheme as CSVSearchAction, under its own key "MailAddressSearchCounter".
        // Only the request whose value is still current after the wait runs the search; the others
        // return an empty list.
        synchronized (MailAddressSearchAction.syncObject) {
          String s = (String) session.getAttribute("MailAddressSearchCounter"); 
          if (s != null) {
            masC = Long.parseLong(s);
            masC++;
            session.removeAttribute("MailAddressSearchCounter");
          }
          session.setAttribute("MailAddressSearchCounter", "" + masC);
          System.err.println("masC: " + masC);
        }

        WaitThread wt = new WaitThread(500);
        wt.doWait();
        System.err.println("end wait");

        boolean doGet = false;

        synchronized (MailAddressSearchAction.syncObject) {
          String s = (String) session.getAttribute("MailAddressSearchCounter"); 
          if (s != null) {
            long masCNew = Long.parseLong(s);
            System.err.println("masC == mascNew ? " + masC + " == " + masCNew);
            if (masCNew == masC) {
              doGet = true;
            }
          }
        }

        if (doGet) {
          System.err.println("making request: " + mailAddress);

          MailSearchUtils msu = new MailSearchUtils(sessionController);          
          ArrayList sArr = msu.getMailAddresse(mailAddress);

          if (sArr != null && sArr.size() > 0) {
            int len = sArr.size();
            for (int i = 0; i < len; i++) {
              MailSearchBean msb = (MailSearchBean) sArr.get(i);

              // for translation
              // the format for a textkey is "TextKey:textKey:displayname"
              // for example: TextKey:common.textKeyRoiAdminGroup:roiadmin

              String completeAddress = msb.getCompleteAddress();
              // Matches addresses that begin with a double quote followed by TextKey:key: and
              // captures the key. The "TextKey:key:" prefix is then replaced by the localized
              // message, leaving the display name and the quotes in place.
              Pattern pattern = Pattern.compile("^\"TextKey:([a-zA-Z0-9.]+):.*");
              Matcher matcher = pattern.matcher(completeAddress);

              if(matcher.matches()){               
                String textKey = matcher.group(1);                 

                WebResourcesProperties wrp = WebResourcesProperties.getInstance();                                    
                WebContext wc = WebContext.getInstance(request);                 

                completeAddress = completeAddress.replaceAll("TextKey:" + textKey + ":", wrp.getMessage(wc.getLocale(), textKey));             
              }

              String text = completeAddress;
              // The value is the whole new field content ending in "; ", e.g. restAddress "a@x"
              // plus chosen "b@y" gives "a@x; b@y; ", ready for the next address.
              String val = restAddress + semi + completeAddress + "; ";
              
              builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));

              // After the sixteenth item (i == 15), a "..." item is added if more results remain,
              // and the loop stops. Its value keeps only the earlier addresses, or ";" when there
              // are none. At most 17 items are returned, and exactly 16 results show no "...".
              if(i == 15 && len > (i+ 1)){
                text = "...";
                val = restAddress + semi;
                if (val.length() == 0) {
                  val = ";";
                }
                builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));
                break;
              }
            }
          }
          else {
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            String text = wrp.getMessage(webContext.getLocale(), "valdator.roiwebui.ajax.mailsearch.NoAddressesFound");

            // don't change input when no results found
            String val = restAddress + semi + mailAddress;
            if (val.length() == 0) {
              val = "";
            }
            builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));    
          }
        }
        else {
          System.err.println("aborting request: " + mailAddress);
        }    
      }
      return builder.toString();
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
    // Unlike CSVSearchAction, an exception here returns null instead of an empty item list.
    return null;
  }

  /**
   * Shared by every session and request of this class, separately from the lock in
   * CSVSearchAction.
   */
  public static Object syncObject = new Object();
}
