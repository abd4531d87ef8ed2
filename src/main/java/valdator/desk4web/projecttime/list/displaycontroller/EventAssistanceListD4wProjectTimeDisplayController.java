/*
 * Fills list rows for event assistance entries whose underlying global object is a project time
 * record. Each row's object is an EventAssistanceBean. Every fill method asks it for its global
 * object, ignoring any error so the object may be null. It then stores one value as a named
 * attribute on the EventAssistanceListEntryBean, or the description on its description property. A
 * value is computed only while its slot is still null. Any failure, such as a null global object
 * or one that is not a D4wProjectTimeClientBean, stores an empty string instead.
 */
package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListDisplayController;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for EventAssistance global object in list
 * 
 */
public class EventAssistanceListD4wProjectTimeDisplayController extends EventAssistanceListDisplayController
{
  /**
   * Needed only by fillStatus for the option list lookup. It is refreshed from the session login
   * on each fillEntryBean and created lazily if still null.
   */
  private SessionController sessionController = null;

  /**
   * fill all values in the list entry bean
   * 
   * @param webContext
   *          web context
   * @param entryBean
   *          entry bean
   */
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    // The fill methods read the inherited listEntryBean and webContext, so they run after the
    // superclass fill.
    super.fillEntryBean(webContext, entryBean);
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();
    // now fill the values like in the list entry bean overwriting all inherited methods
    fillStatus();
    fillHoursOfWork();
    fillWorkDate();
    fillWorkman();
    fillCustomerName();
    fillDescription();
  }

  /**
   * fill status text
   */
  public synchronized void fillStatus()
  {
    // This cast sits outside any try block, so a row whose object is not an EventAssistanceBean
    // throws out of the method instead of storing an empty value.
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      // Errors are ignored here. A null global object makes the lookup below fail, and that
      // lookup's own catch turns the failure into an empty value.
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    // An attribute that is already set, even to an empty string, is kept and not recomputed.
    if (eventEntryBean.getAttribute("status") == null)
    {
      try
      {
        if (sessionController == null)
        {
          // lazy init
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
        // The flags are read through GlobalObjectClientBean, so no cast is needed. An int such as
        // 2 becomes the text "2", which is looked up in the status option list.
        String status = optionListHelper.getTextByValue(new Integer(globalObject.getFlags()).toString());
        eventEntryBean.setAttribute("status", status);
      }
      catch (Exception e)
      {
        eventEntryBean.setAttribute("status", "");
      }
    }
  }

  /**
   * fill hoursOfWork
   */
  public synchronized void fillHoursOfWork()
  {
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    if (eventEntryBean.getAttribute("hoursOfWork") == null)
    {
      try
      {
        // The attribute holds a Double on success but an empty String on failure, so readers of
        // hoursOfWork must accept both types. Unlike the other controller, a value of 0.0 is
        // stored and counts as filled.
        eventEntryBean.setAttribute("hoursOfWork", new Double(
            ((D4wProjectTimeClientBean) globalObject).getHoursOfWork()));
      }
      catch (Exception e)
      {
        eventEntryBean.setAttribute("hoursOfWork", "");
      }
    }
  }

  /**
   * fill workDate
   */
  public synchronized void fillWorkDate()
  {
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    if (eventEntryBean.getAttribute("workDate") == null)
    {
      try
      {
        // The cast to D4wProjectTimeClientBean fails for other global object types, which then get
        // an empty workDate.
        eventEntryBean.setAttribute("workDate", ((D4wProjectTimeClientBean) globalObject).getWorkDate());
      }
      catch (Exception e)
      {
        eventEntryBean.setAttribute("workDate", "");
      }
    }
  }

  /**
   * fill workman
   */
  public synchronized void fillWorkman()
  {
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    if (eventEntryBean.getAttribute("workman") == null)
    {
      try
      {
        eventEntryBean.setAttribute("workman", ((D4wProjectTimeClientBean) globalObject).getWorkman());
      }
      catch (Exception e)
      {
        eventEntryBean.setAttribute("workman", "");
      }
    }
  }

  /**
   * fill customerName
   */
  public synchronized void fillCustomerName()
  {
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    if (eventEntryBean.getAttribute("customerName") == null)
    {
      try
      {
        eventEntryBean.setAttribute("customerName", ((D4wProjectTimeClientBean) globalObject).getCustomerName());
      }
      catch (Exception e)
      {
        eventEntryBean.setAttribute("customerName", "");
      }
    }
  }

  /**
   * create the description with html formating
   */
  public synchronized void fillDescription()
  {
    EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
    GlobalObjectClientBean globalObject = null;
    try
    {
      globalObject = eventBean.getGlobalObject();
    }
    catch (Exception e)
    {
      // nothing
    }
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
    // Unlike the other fields, the description is kept on the entry bean's own property, not in
    // the attribute map.
    if (eventEntryBean.getDescription() == null)
    {
      try
      {
        StringUtils su = new StringUtils();
        // getDescription is available on GlobalObjectClientBean, so the description is filled for
        // any global object type, not just project time records.
        String description = globalObject.getDescription();
        if (description != null)
        {
          // Escaping must happen before the line breaks become <br>, or the tags would be escaped
          // too. For example "x>y\nz" becomes "x&gt;y<br>z".
          description = su.strReplace(escapeHtml(description), "\n", "<br>");
        }
        else
        {
          description = "";
        }
        eventEntryBean.setDescription(description);
      }
      catch (Exception e)
      {
        eventEntryBean.setDescription("");
      }
    }
  }

  /**
   * encode html special characters of a plain text
   */
  private static String escapeHtml(String text)
  {
    // text must not be null; fillDescription checks for null before calling. Each of &, <, >, "
    // and ' becomes its entity in a single pass, so entities already written are not escaped
    // again. For example, "1<2 & 3" becomes "1&lt;2 &amp; 3".
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
