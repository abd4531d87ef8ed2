/*
 * Serves autocomplete suggestions from a CSV file object: the typed text is matched
 * case-insensitively against the file's rows, and the hits are returned as an ajaxtags XML item
 * list. Rapid keystrokes are debounced per session through a counter attribute guarded by the
 * class-wide syncObject, so that only the newest pending request reads the file. Parsed rows are
 * kept in a GenericCache keyed by file id and last-modify time, so later requests skip parsing
 * until the file changes.
 */
package valdator.roiwebui.ajax.actions;

import valdator.commons.cache.GenericCache;
import valdator.commons.utils.CSVParser;
import valdator.commons.utils.WaitThread;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.CSVSearchActionForm;
import valdator.roiwebui.ajax.actionforms.CSVSearchBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CSVSearchAction extends BaseAjaxAction {

  /**
   * Returns an ajaxtags XML item list of CSV rows matching the typed text. Returns null on session
   * timeout and an empty item list on any exception, e.g. a null field or an unknown csvId.
   */
  @Override
  public String getXmlContent(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(actionMapping);
      if (actionForward != null) {
        return null;
      }

      SessionController sessionController = roiWebUILogin.getSessionController();

      CSVSearchActionForm csvSearchActionForm = (CSVSearchActionForm) actionForm;
      String field = csvSearchActionForm.getField();
      String csvId = csvSearchActionForm.getCsvId();

      AjaxXmlBuilder builder = new AjaxXmlBuilder();

      // Fewer than three characters yields an empty item list without touching the counter or the
      // file.
      if (field.length() > 2) {
        HttpSession session = WebHelper.getSession(request);

        long masC = 0;
        // Each request bumps the session's "CSVSearchCounter" and remembers its own value: the
        // first request stores 0, the next reads 0 and stores 1. The lock is static, so it
        // serialises these steps across all sessions.
        synchronized (CSVSearchAction.syncObject) {
          String s = (String) session.getAttribute("CSVSearchCounter"); 
          if (s != null) {
            masC = Long.parseLong(s);
            masC++;
            session.removeAttribute("CSVSearchCounter");
          }
          session.setAttribute("CSVSearchCounter", "" + masC);
          System.err.println("masC: " + masC);
        }

        // While this request waits, a newer keystroke request may bump the counter again.
        WaitThread wt = new WaitThread(500);
        wt.doWait();
        System.err.println("end wait");

        boolean doGet = false;

        // An unchanged counter means no newer request arrived. For example, A took 0 and B took 1
        // during A's wait: A then sees 1 and aborts with an empty list, while B sees 1 and
        // searches.
        synchronized (CSVSearchAction.syncObject) {
          String s = (String) session.getAttribute("CSVSearchCounter"); 
          if (s != null) {
            long masCNew = Long.parseLong(s);
            System.err.println("masC == mascNew ? " + masC + " == " + masCNew);
            if (masCNew == masC) {
              doGet = true;
            }
          }
        }
        
        if (doGet) {
          System.err.println("making request: " + field);
            // The cast assumes csvId names a file object. A non-numeric id or another object type
            // throws, and the catch below returns an empty list.
            FileObjectClientBean csvFile = (FileObjectClientBean) sessionController.getGlobalObjectById(new Long(csvId));
            GenericCache gc = GenericCache.getInstance("CSVSearchActionCache", Integer.MAX_VALUE, 10000, 60000);
            // A changed file has a new modify time and so a new key, e.g. id 42 modified at time t
            // gives "42_t". Rows parsed from an older version are never read for it.
            String key = "" + csvFile.getId() + "_" + csvFile.getLastModifyDate().getTime();
            
            ArrayList csvList;
            if(gc.contains(key)){
              // read from cache
              csvList = (ArrayList)gc.get(key);
            }
            else{
              // create csvFile values and save to cache
              csvList = new ArrayList();
              // The empty list is cached first and filled in place, so the cached entry is the
              // same list object that the parsing loop populates.
              gc.put(key, csvList);
              
              CSVParser csvParser = new CSVParser();
              ArrayList csv = csvParser.parseCSV(csvFile.getContentStream(), false);
              
              for(int i=0;i<csv.size();i++){
                Hashtable entry = (Hashtable)csv.get(i);
                
                // Columns are read as Column_1, Column_2 and so on until the first missing one.
                // The text joins them with ", " and the value is the first column, e.g. A and B
                // give text "A, B" and value "A".
                int j = 1;
                String line = "";
                String delim = "";
                String val = "";
                boolean first = true;
                while(true){
                  String col = (String)entry.get("Column_" + j);
                  if(first){
                    val = col;
                    first = false;
                  }
                  if (col == null) {
                    CSVSearchBean csvBean = new CSVSearchBean();
                    csvBean.setText(line);
                    csvBean.setValue(val);  
                    // all entries in the complete CSV
                    csvList.add(csvBean);
                    break;
                  }
                  else{
                    line += delim + col;
                  }
                  delim = ", ";
                  j++;
                }
              }
            }
            
            boolean foundSome = false;
            int count = 0;
            if (csvList != null && csvList.size() > 0) {
              int len = csvList.size();
              for (int i = 0; i < len; i++) {
                CSVSearchBean csvBean = (CSVSearchBean)csvList.get(i);
                String text = csvBean.getText();
                
                // Case-insensitive substring match, e.g. typed "ber" matches the text "Berlin,
                // DE".
                if (text.toLowerCase().indexOf(field.toLowerCase()) != -1) {
                  String val = csvBean.getValue();

                  builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));
                  foundSome = true;
                  // limit for list entries:
                  count++;
                  // count passes 15 on the sixteenth match, so at most 16 items are returned.
                  if (count > 15) {
                    break;
                  }
                }
              }               
            }
            // When nothing matches, one item holding the localized no-addresses message with an
            // empty value is returned, so a completed search never yields an empty list.
            if (foundSome == false) {
              WebResourcesProperties wrp = WebResourcesProperties.getInstance();
              WebContext webContext = WebContext.getInstance(request);
              String text = wrp.getMessage(webContext.getLocale(), "valdator.roiwebui.ajax.mailsearch.NoAddressesFound");

              String val = "";
              if (val.length() == 0) {
                val = "";
              }
              
              builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));
            }
        }
        else {
          System.err.println("aborting request: " + field);
        }    
      }
      return builder.toString();
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
    // Reached only after an exception, and returns an empty item list rather than null.
    return new AjaxXmlBuilder().toString();
  }
  
  /**
   * Shared by every session and request of this class. MailAddressSearchAction uses its own lock.
   */
  public static Object syncObject = new Object();
}
