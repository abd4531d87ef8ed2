/*
 * Fills the columns of one project time list row from the D4wProjectTimeClientBean held by a
 * D4wProjectTimeEntryBean. fillEntryBean runs the superclass fill, refreshes the shared session
 * controller, then calls one fill method per column. Each fill method copies its value only while
 * the entry bean still holds the unset marker: null for text and dates, 0.0 for hours and travel
 * numbers. On any exception it writes an empty string, 0.0 or null instead. Status text comes from
 * an option list keyed by the record's flags, and the description is HTML-escaped with line breaks
 * turned into <br>. The fill methods are synchronized because they share the controller's instance
 * fields.
 */
package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.list.entrybeans.D4wProjectTimeEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for project time objects
 * 
 */
public class D4wProjectTimeDisplayController extends DefaultDisplayController
{
  /**
   * Shared by the fill methods through the instance; only fillStatus uses it, for the option list
   * lookup.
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
    // The fill methods below read the inherited listEntryBean and webContext, so they run after
    // the superclass fill.
    super.fillEntryBean(webContext, entryBean);
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    // Reset on every call so the status lookup uses the login of the session being rendered now.
    sessionController = login.getSessionController();
    // now fill the values like in the list entry bean overwriting all inherited methods
    fillStatus();
    fillHoursOfWork();
    fillWorkDate();
    fillWorkClassification();
    fillWorkman();
    fillWorkmanCompany();
    fillCustomerName();
    fillActivityType();
    fillPayScale();
    fillWorkSkill();
    fillTravelTime();
    fillTravelRange();
    fillDescription();
  }

  /**
   * fill status
   */
  public synchronized void fillStatus()
  {
    // This cast is outside the try block, so an entry bean of another type throws out of the
    // method rather than getting an empty status.
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getStatus() == null)
    {
      try
      {
        // Lets fillStatus work when called on its own, before fillEntryBean has set the
        // controller.
        if (sessionController == null)
        {
          // lazy init
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        optionListHelper
            .setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
        // The int flags become decimal text (flags 4 becomes "4"), and the option list returns the
        // display text stored under that value.
        String status = optionListHelper.getTextByValue(new Integer(projectTimeObject.getFlags()).toString());
        entryBean.setStatus(status);
      }
      catch (Exception e)
      {
        // Any failure stores an empty string: a null object, a wrong type or a failed lookup.
        // Being non-null, the empty string marks the status as filled, so it is not retried.
        entryBean.setStatus("");
      }
    }
  }

  /**
   * fill hoursOfWork
   */
  public synchronized void fillHoursOfWork()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    // 0.0 is the unset marker here. A record whose hours really are 0.0 is therefore read again on
    // every call, with the same result.
    if (entryBean.getHoursOfWork() == 0.0d)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setHoursOfWork(projectTimeObject.getHoursOfWork());
      }
      catch (Exception e)
      {
        // On failure the value stays at the unset marker and is tried again on the next call.
        entryBean.setHoursOfWork(0.0d);
      }
    }
  }

  /**
   * fill workDate
   */
  public synchronized void fillWorkDate()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkDate() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkDate(projectTimeObject.getWorkDate());
      }
      catch (Exception e)
      {
        // Unlike the text fields, a failure leaves workDate null, so it is tried again on the next
        // call.
        entryBean.setWorkDate(null);
      }
    }
  }

  /**
   * fill workClassification
   */
  public synchronized void fillWorkClassification()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkClassification() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkClassification(projectTimeObject.getWorkClassification());
      }
      catch (Exception e)
      {
        // An empty string marks the field as filled, so a failed read is not retried. The same
        // holds for the other text fields below.
        entryBean.setWorkClassification("");
      }
    }
  }

  /**
   * fill workman
   */
  public synchronized void fillWorkman()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkman() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkman(projectTimeObject.getWorkman());
      }
      catch (Exception e)
      {
        entryBean.setWorkman("");
      }
    }
  }

  /**
   * fill workmanCompany
   */
  public synchronized void fillWorkmanCompany()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkmanCompany() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkmanCompany(projectTimeObject.getWorkmanCompany());
      }
      catch (Exception e)
      {
        entryBean.setWorkmanCompany("");
      }
    }
  }

  /**
   * fill customerName
   */
  public synchronized void fillCustomerName()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getCustomerName() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setCustomerName(projectTimeObject.getCustomerName());
      }
      catch (Exception e)
      {
        entryBean.setCustomerName("");
      }
    }
  }

  /**
   * fill activityType
   */
  public synchronized void fillActivityType()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getActivityType() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setActivityType(projectTimeObject.getActivityType());
      }
      catch (Exception e)
      {
        entryBean.setActivityType("");
      }
    }
  }

  /**
   * fill payScale
   */
  public synchronized void fillPayScale()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getPayScale() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setPayScale(projectTimeObject.getPayScale());
      }
      catch (Exception e)
      {
        entryBean.setPayScale("");
      }
    }
  }

  /**
   * fill workSkill
   */
  public synchronized void fillWorkSkill()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkSkill() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkSkill(projectTimeObject.getWorkSkill());
      }
      catch (Exception e)
      {
        entryBean.setWorkSkill("");
      }
    }
  }

  /**
   * fill travelTime
   */
  public synchronized void fillTravelTime()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    // Uses the same 0.0 unset marker as hours of work, so a real zero travel time is re-read on
    // each call.
    if (entryBean.getTravelTime() == 0.0d)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setTravelTime(projectTimeObject.getTravelTime());
      }
      catch (Exception e)
      {
        entryBean.setTravelTime(0.0d);
      }
    }
  }

  /**
   * fill travelRange
   */
  public synchronized void fillTravelRange()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    // Uses the same 0.0 unset marker; on failure travelRange stays 0.0 and is retried later.
    if (entryBean.getTravelRange() == 0.0d)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setTravelRange(projectTimeObject.getTravelRange());
      }
      catch (Exception e)
      {
        entryBean.setTravelRange(0.0d);
      }
    }
  }

  /**
   * create the description with html formating
   */
  public synchronized void fillDescription()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getDescription() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        StringUtils su = new StringUtils();
        String description = projectTimeObject.getDescription();
        if (description != null)
        {
          // Escaping must happen before the line breaks become <br>, or the tags would be escaped
          // too. For example "a<b\nc" becomes "a&lt;b<br>c".
          description = su.strReplace(escapeHtml(description), "\n", "<br>");
        }
        else
        {
          // A null description on the record becomes an empty string, which also marks the field
          // as filled.
          description = "";
        }
        entryBean.setDescription(description);
      }
      catch (Exception e)
      {
        entryBean.setDescription("");
      }
    }
  }

  /**
   * encode html special characters of a plain text
   */
  private static String escapeHtml(String text)
  {
    // text must not be null, since text.length() would throw; callers check it first. For example
    // "Tom & 'Jo'" becomes "Tom &amp; &#39;Jo&#39;".
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Only these five characters change. Every other character, including newline, is copied as
      // is, which leaves newlines for fillDescription to turn into <br>. For example, a double
      // quote becomes &quot;.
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
