/*
 * Holds what one quick action needs for display: the action, the object ids, a symbol, a folder
 * id, a hint text and an access flag. All of these are set and read through plain accessors.
 */
package valdator.roiwebui.portal.actionforms;

/**
 * One quick action of the portal window control bar.
 */
public class QuickActionBean
{
   /**
    * Defaults to false, so an action is enabled unless the flag is set.
    */
   private boolean noAccess   = false;
   private String  action     = null;
   /**
    * Held as a single string; this bean neither splits nor checks it.
    */
   private String  objectIds  = null;
   private String  symbol     = null;
   /**
    * Null until set; stored exactly as given, like the other string fields.
    */
   private String  folderId   = null;
   private String  hintText   = null;

   /**
    * True when the object lacks the rights: the action is shown disabled.
    */
   public boolean getNoAccess()
   {
      return noAccess;
   }

   public void setNoAccess(boolean noAccess)
   {
      this.noAccess = noAccess;
   }

   public String getAction()
   {
      return action;
   }

   public void setAction(String action)
   {
      this.action = action;
   }

   public String getObjectIds()
   {
      return objectIds;
   }

   public void setObjectIds(String objectIds)
   {
      this.objectIds = objectIds;
   }

   public String getSymbol()
   {
      return symbol;
   }

   public void setSymbol(String symbol)
   {
      this.symbol = symbol;
   }

   public String getFolderId()
   {
      return folderId;
   }

   public void setFolderId(String folderId)
   {
      this.folderId = folderId;
   }

   public String getHintText()
   {
      return hintText;
   }

   public void setHintText(String hintText)
   {
      this.hintText = hintText;
   }
}
