/*
 * Holds the request values of a portal window as plain String properties, each with a getter and a
 * setter and no checks or conversion. PortalWindowAction reads the window description from this
 * form, URL-encodes it, writes it back into the same property and then forwards to the window
 * page. The other properties (page, tab number, quick action set, selected object ids, folder id)
 * are not read or changed by the shown actions; they are kept for whatever reads the form next.
 */
package valdator.roiwebui.portal.actionforms;

import valdator.roiwebui.actionforms.ValdatorActionForm;

public class PortalWindowActionForm extends ValdatorActionForm
{
   private String               showPage               = null;
   /**
    * Starts as "0" rather than null, so a request that sends no tab number still yields the first
    * tab's number.
    */
   private String               tabNumber              = "0";
   private String               windowDescription      = null;
   private String               quickActionSet         = null;
   private String               objectIds              = null;
   private String 				  folderId				 = null;

   public String getObjectIds()
   {
      return objectIds;
   }

   public void setObjectIds(String objectIds)
   {
      this.objectIds = objectIds;
   }

   public String getQuickActionSet()
   {
      return quickActionSet;
   }

   public void setQuickActionSet(String quickActionSet)
   {
      this.quickActionSet = quickActionSet;
   }
   
   public String getShowPage()
   {
      return showPage;
   }

   public void setShowPage(String newShowPage)
   {
      showPage = newShowPage;
   }

   public String getTabNumber()
   {
      return tabNumber;
   }

   public void setTabNumber(String tabNumber)
   {
      this.tabNumber = tabNumber;
   }

   public String getWindowDescription()
   {
      return windowDescription;
   }

   public void setWindowDescription(String windowDescription)
   {
      this.windowDescription = windowDescription;
   }

   public String getFolderId()
   {
      return folderId;
   }

   public void setFolderId(String folderId)
   {
      this.folderId = folderId;
   }

}
