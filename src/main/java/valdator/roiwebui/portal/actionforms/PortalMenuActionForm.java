package valdator.roiwebui.portal.actionforms;

import valdator.roiwebui.actionforms.ValdatorActionForm;
import valdator.roiwebui.portal.common.PortalMenuMainEntryBean;

import java.util.ArrayList;

/**
 * ActionForm to hold a portal menu items
 */
public class PortalMenuActionForm extends ValdatorActionForm
{
   /**
    * Holds only PortalMenuMainEntryBean elements; the top, bottom and selection methods cast every
    * element to that type.
    */
   private ArrayList           mainMenuList      = null;

   // the id of the actual menu id
   private long                actualMenuId      = 0;

   // the actual main menu entry 
   private PortalMenuMainEntryBean mainMenuEntry = null;

   // whether the menu has been updated
   private boolean menuHasBeenUpdated = false;

   /**
    * The entry that the top and bottom lists split around and that setNewActualMenuEntry moves the
    * selection away from.
    */
   public PortalMenuMainEntryBean getActualMainMenuEntry()
   {
      return mainMenuEntry;
   }

   public void setActualMainMenuEntry(PortalMenuMainEntryBean newActualMainMenuEntry)
   {
      mainMenuEntry = newActualMainMenuEntry;
   }

   
   /**
    * get the main menu list of the portal menu
    * @return the main menu list
    */
   public ArrayList getMainMenuList()
   {
      return mainMenuList;
   }

   /**
    * sets the main menu list of the portal menu
    * @param newMainMenuList the main menu list
    */
   public void setMainMenuList(ArrayList newMainMenuList)
   {
      mainMenuList = newMainMenuList;
   }

   /**
    * Entries from the start up to and including the actual entry. With ids 10, 20, 30 and actual
    * 20 this gives 10, 20. If the actual id is not in the list, the whole list is returned. Needs
    * both the list and the actual entry to be set.
    */
   public ArrayList getTopMenuList()
   {
      ArrayList alRet   = new ArrayList();
      long actId        = mainMenuEntry.getId();
      int  len          = mainMenuList.size();
      for (int i = 0; i < len; i++)
      {
         PortalMenuMainEntryBean meb   = (PortalMenuMainEntryBean) mainMenuList.get(i);
         alRet.add(meb);
         if(meb.getId() == actId)
            break;
      }

      return alRet;
   }

   /**
    * Entries after the actual entry. With ids 10, 20, 30 and actual 20 this gives 30. Returns null
    * rather than an empty list when nothing follows, including when the actual entry is last or
    * not found.
    */
   public ArrayList getBottomMenuList()
   {
      ArrayList alRet   = null;
      long actId        = mainMenuEntry.getId();
      int  len          = mainMenuList.size();
      int i;
      
      for (i = 0; i < len; i++)
      {
         PortalMenuMainEntryBean meb   = (PortalMenuMainEntryBean) mainMenuList.get(i);
         if(meb.getId() == actId)
            break;
      }
      // Steps past the actual entry so it only appears in the top list.
      i++;
      
      if(i < len) // there is at least one entry left :)
         alRet = new ArrayList();
      
      for(; i < len; i++)
      {
         PortalMenuMainEntryBean meb   = (PortalMenuMainEntryBean) mainMenuList.get(i);
         alRet.add(meb);
      }
      
      return alRet;
   }

   /**
    * sets the identifier of the actual menu
    * @param id is the identifier of the actual menu
    */
   public void setNewActualMenuEntry(long id)
   {
      int len = mainMenuList.size();
      for(int i = 0; i < len; i++)
      {
         PortalMenuMainEntryBean meb = (PortalMenuMainEntryBean) mainMenuList.get(i);
         // An id of 0 picks the first entry. A non-zero id that is not in the list leaves the
         // selection unchanged.
         if(meb.getId() == id || (id == 0 && i == 0))
         {
            mainMenuEntry.setSelected(false);
            mainMenuEntry = meb;
            mainMenuEntry.setSelected(true);
            break;
         }
      }
   }

   public long getActualMenuId()
   {
      return actualMenuId;
   }

   public void setActualMenuId(long newActualMenuId)
   {
      actualMenuId = newActualMenuId;
   }

   /**
    * @return true, if the menu has been updated
    */
   public boolean getMenuHasBeenUpdated()
   {
      return menuHasBeenUpdated;
   }

   /**
    * @param menuHasBeenUpdated sets the value
    */
   public void setMenuHasBeenUpdated(boolean menuHasBeenUpdated)
   {
      this.menuHasBeenUpdated = menuHasBeenUpdated;
   }
}
