package valdator.roiwebui.portal.actionforms;

import valdator.roiwebui.actionforms.ValdatorActionForm;

import java.util.Hashtable;

/**
 * ActionForm to hold the state of a tab
 */
public class TabActionForm extends ValdatorActionForm
{
   private String               tabText                = null;
   private String               windowDescription      = null;
   private String               urlParameters           = null;
   /**
    * Starts as null until setParameters is called. getParameter allows for this.
    */
   private Hashtable            parameters          =  null;
   private String               quickActionSet         = null;
   
   // obj id's of selected objects
   private String               objectIds              = null;
   private String               windowWidth            = null;
   private String               windowHeight           = null;
   private String               folderId 			= null;
   
   public String getTabText()
   {
      return tabText;
   }
   
   public void setTabText(String tabText)
   {
      this.tabText = tabText;
   }

   public String getWindowDescription()
   {
      return windowDescription;
   }
   
   public void setWindowDescription(String windowDescription)
   {
      this.windowDescription = windowDescription;
   }
   
   public String getUrlParameters()
   {
      return urlParameters;
   }
   
   public void setUrlParameters(String urlParameters)
   {
      this.urlParameters = urlParameters;
   }

   /**
    * sets the parameters
    * @param singleParameters holds the parameters
    */
   public void setParameters(Hashtable singleParameters)
   {
      parameters=singleParameters;
   }
   
   public Hashtable getParameters()
   {
      return parameters;
   }
   
   /**
    * gets one single parameter
    * @param name is the name of the parameter (key)
    * @return the value of the parameter
    */
   public String getParameter(String name)
   {
      if(parameters != null)
         return(String)parameters.get(name);
      else
         return null;
   }
   
   public String getWindowWidth()
   {
      return windowWidth;
   }

   public void setWindowWidth(String windowWidth)
   {
      this.windowWidth = windowWidth;
   }
   
   public String getWindowHeight()
   {
      return windowHeight;
   }

   public void setWindowHeight(String windowHeight)
   {
      this.windowHeight = windowHeight;
   }

   public String getQuickActionSet()
   {
      return quickActionSet;
   }

   public void setQuickActionSet(String quickActionSet)
   {
      this.quickActionSet = quickActionSet;
   }
   
   /**
    * get the object id´s of selected objects
    * @return the object id´s of selected objects
    */
   public String getObjectIds()
   {
      return objectIds;
   }
   
   /**
    * set the object id´s of selected objects
    * @param objectIds are the selected objects
    */
   public void setObjectIds(String objectIds)
   {
      this.objectIds = objectIds;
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
