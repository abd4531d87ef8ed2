/*
 * Carries the input and the results of the portal window control bar.
 * PortalWindowControlBarLoadAction reads the quick action set name, the object ids, the folder id
 * and the window description. It writes back the list of QuickActionBean entries, and it splits
 * the description at "||" into the description and the hint text. The tab number is neither read
 * nor written by that action.
 */
package valdator.roiwebui.portal.actionforms;

import valdator.roiwebui.actionforms.ValdatorActionForm;

import java.util.ArrayList;

/**
 * ActionForm to hold information of the portal window control bar
 */
public class PortalWindowControlBarActionForm extends ValdatorActionForm
{
   private String   windowDescription = null;
   /**
    * Set by the load action to the text after the first "||" of the window description, or to ""
    * when there is none.
    */
   private String   hintText          = null;
   /**
    * The load action uses only the first id of a comma-separated list, for example "12" out of
    * "12,34".
    */
   private String   objectIds              = null;
   private String   quickActionSet         = null;
   /**
    * Null until the load action runs; after that it holds a list, which is empty when no quick
    * action qualifies.
    */
   private ArrayList quickActions         = null;
   private String 	folderId			   =	null;
   private String 	tabNumber		   	= null;
  
   /**
    * @return Returns the quickActions.
    */
   public ArrayList getQuickActions()
   {
      return quickActions;
   }

   /**
    * @param quickActions The quickActions to set.
    */
   public void setQuickActions(ArrayList quickActions)
   {
      this.quickActions = quickActions;
   }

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
   
   public String getWindowDescription()
   {
      return windowDescription;
   }

   public void setWindowDescription(String windowDescription)
   {
      this.windowDescription = windowDescription;
   }

   public String getHintText()
   {
      return hintText;
   }

   public void setHintText(String hintText)
   {
      this.hintText = hintText;
   }

   public String getFolderId()
   {
      return folderId;
   }

   public void setFolderId(String folderId)
   {
      this.folderId = folderId;
   }

   public String getTabNumber()
   {
      return tabNumber;
   }

   public void setTabNumber(String tabNumber)
   {
      this.tabNumber = tabNumber;
   }
   
   
}
