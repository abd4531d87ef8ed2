/*
 * Declares the remote folder operations a client calls on a folder bean: adding and removing
 * items, counting and testing for them, listing them with filters and sorting, and a check on a
 * folder and an object. Each call takes the caller's SessionController first, and the general
 * object operations come from GlobalObjectRemote.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This is the remote interface for FolderObject enterprise bean.
 */
public interface FolderObjectRemote extends GlobalObjectRemote {

  /**
   * Takes only the folder bean and no item list, unlike removeItem and removeItems.
   */
  public void removeAllItems( SessionController sessionController, FolderObjectClientBean folderObjectClientBean ) throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Both itemBean and globalObjectClientBean are GlobalObjectClientBean, so swapped arguments
	 * compile without error; keep the declared order.
	 */
	public void addItem( SessionController sessionController, GlobalObjectClientBean itemBean, GlobalObjectClientBean globalObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition ) throws java.rmi.RemoteException, java.lang.Exception;
	
	public void removeItem( SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean globalObjectClientBean) throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * The array form of removeItem, acting on the same folder.
	 */
	public void removeItems(SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean[] items ) throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * The filter arrives as separate arrays read side by side, with attNames first and then
	 * operators.
	 */
	public int getItemsCount( SessionController sessionController, FolderObjectClientBean folderItem, String[] attNames, String[] operators, Object[] values, int[] types, boolean[] notArray, int[] connectors) throws RemoteException, Exception;

  /**
   * Here operators comes before names, the reverse of getItemsCount and getItems; both are
   * String[], so a swap compiles but mixes them up.
   */
  public boolean hasItems( SessionController sessionController, FolderObjectClientBean folderObjectClientBean, String[] operators, String[] names, Object[] values,int[] types, boolean[] notArray, int[] connectors ) throws java.rmi.RemoteException, java.lang.Exception;
	
	/**
	 * Takes the filter arrays of getItemsCount, plus specificMime, the sortNames and sortDirection
	 * arrays, and the trailing li and s.
	 */
	public GlobalObjectClientBean[] getItems( SessionController sessionController, FolderObjectClientBean folderObjectClientBean, boolean specificMime, String[] attNames, String[] operators, Object[] values, int[] types, boolean[] notArray, int[] connectors, String[] sortNames, String[] sortDirection, int[] li, String s) throws java.rmi.RemoteException, java.lang.Exception;

  /**
   * Same parameters in the same order as hasItems, with operators before names.
   */
  public boolean hasItem( SessionController sessionController, FolderObjectClientBean folderObjectClientBean, String[] operators, String[] names, Object[] values,int[] types, boolean[] notArray, int[] connectors )throws java.rmi.RemoteException, java.lang.Exception;

  public void checkCycle(SessionController sessionController, FolderObjectClientBean folderObjectClientBean, GlobalObjectClientBean globalObjectClientBean) throws RemoteException, Exception;
}
