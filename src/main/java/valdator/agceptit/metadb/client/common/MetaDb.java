package valdator.agceptit.metadb.client.common;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;
import valdator.commons.cache.GenericCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * The MetaDb is the base class to obtain a connection with the meta database.
 * It caches the information for the configured lifetime.
 *
 */

public class MetaDb
{
   
   /**
    * Duration of a session.
    * The MetaDb stores its connection in a cache. The object contains
    * the connection and an intern cache of configuration properties.
    * To increase the performance the caching is done for an amount of time.
    * The time is set to specified number of milliseconds defined in the
    * constant SESSION_TIMEOUT.
    */
   private static final int SESSION_TIMEOUT = 10*60*1000; // 10 minutes in ms 1s == 1000ms

   /**
    * The instance of the MetaDbAccess to read and write the properties.
    */
   private MetaDbAccessorInterface accessorImpl = null;

   /**
    * The unique key for this connection. This unique key will be stored in
    * the cache and is used to identify this connection.
    */
   private String sessionKey = null;

   /**
    * The environment this connection is using.
    */
   private MetaDbEnvironment mdbEnv = null;

   /**
    * Contains the last time, when the intern cache has been checked for changes.
    */
   private long lastCheckTime = -1;

   /**
    * Interval in which time the intern cache will be checked for changed information.
    */
   private static long CHECK_INTERVAL = 10 * 1000; // 10 seconds
   
   /**
    * A value of 0 makes the next isConnected() call do the remote check.
    */
   private long lastIsConnectedTime = 0;
   private static final long CHECK_ISCONNECTED_TIME = 1 * 60 * 1000; // 1 minutes
   
   /**
    * Holds the information about the groups, the actual user belongs to.
    */
   private Vector groupsOfUser = null;

   /**
    * Holds the information about the drive locations, the actual user have.
    */
   private String[] driveLocations = null;




   ////////////////////////////////////
   //
   // default constructor
   //
   ////////////////////////////////////
   private MetaDb()
   {
   }

   ////////////////////////////////////
   //
   // Connect method
   //
   ////////////////////////////////////
   private void connect(MetaDbEnvironment mdbEnv) throws MetaDbException
   {
      // Every call site uses the same cache name and limits. The session cache has no practical
      // size limit, and entries expire according to SESSION_TIMEOUT.
      GenericCache gc = GenericCache.getInstance("MetaDbSessions",Integer.MAX_VALUE,SESSION_TIMEOUT,SESSION_TIMEOUT);
      if (sessionKey != null)
      {
         // While the key is still in the session cache, the existing connection is kept and the
         // mdbEnv argument is ignored.
         if (gc.contains(sessionKey))
            return; // no need to reconnect
      }
      // The environment must be set before getAccessorInterface(), because the accessor class name
      // is read from it.
      this.mdbEnv = mdbEnv;
      getAccessorInterface();
      // A new session key also means a different property cache name (see getPropertyCache).
      sessionKey = accessorImpl.connect(mdbEnv);
      gc.put(sessionKey,this);
   }


   ////////////////////////////////////
   //
   // returns true if connected
   // otherwise false
   //
   ////////////////////////////////////
   public boolean isConnected()
   {
      GenericCache gc = GenericCache.getInstance("MetaDbSessions",Integer.MAX_VALUE,SESSION_TIMEOUT,SESSION_TIMEOUT);
      // When the session entry has expired, a reconnect is tried and its errors are swallowed. The
      // result is still false, even if the reconnect worked.
      if (!gc.contains(sessionKey))
      {
         try
         {
            reconnect();
         }
         catch(Throwable t)
         {
         }
         return false;
      }
      else
      {
         // This get is done only to keep the session entry alive, in the same way as the lifetime
         // refresh reads further down.
         gc.get(sessionKey);
         // is connected is the most senseless check in the world, because
         // in the most cases the connection IS connected...
         // so, lets make a trick to speed up things:
         // this check should only called every minute or so...
         long curTime = System.currentTimeMillis();
         boolean bRet = true;
         // With CHECK_ISCONNECTED_TIME at 60000 ms, the remote isConnected runs at most once a
         // minute. Because lastIsConnectedTime starts at 0, the first call always checks.
         if ((curTime - lastIsConnectedTime) > CHECK_ISCONNECTED_TIME)
         {
            // The timestamp is set before the remote check, so a failing check is not repeated on
            // every call within the same minute.
            lastIsConnectedTime = curTime;
   
            try
            {
               bRet = accessorImpl.isConnected(mdbEnv);
            }
            catch(Throwable t)
            {
               bRet = false;
            }
            if (!bRet)
            {
               // werden probieren zu reconnected
               try
               {
                  // The key is removed first because connect() returns early while the key is
                  // still in the session cache, and then no new connection would be made.
                  gc.remove(sessionKey);
                  reconnect();
                  bRet = accessorImpl.isConnected(mdbEnv);
               }
               catch(Throwable t)
               {
                  bRet = false;
               }
            }
         }
         return bRet;
      }
   }


   ////////////////////////////////////
   //
   // reconnect, if not connected
   //
   ////////////////////////////////////
   public void reconnect() throws MetaDbException
   {
      // Uses the environment stored at the last connect. Nothing is done while the session key is
      // still cached.
      connect(mdbEnv);
   }

   ////////////////////////////////////
   //
   // factory method to get an instance, which has been cached or create a
   // new connection otherwise
   //
   ////////////////////////////////////
   public static MetaDb getInstance(MetaDbEnvironment mdbEnv) throws MetaDbException
   {
      return getInstance(mdbEnv,false);
   }


   ////////////////////////////////////
   //
   // this factory method returns null if no previous connection could be found
   //
   ////////////////////////////////////
   public static MetaDb getInstance(MetaDbEnvironment mdbEnv, boolean onlyConnected) throws MetaDbException
   {
      MetaDb mdb = null;
      GenericCache gc = GenericCache.getInstance("MetaDbSessions",Integer.MAX_VALUE,SESSION_TIMEOUT,SESSION_TIMEOUT);
      // Without a session key in the environment, no cached instance is looked up.
      if (mdbEnv.getSessionKey() != null)
      {
         mdb = (MetaDb)gc.get(mdbEnv.getSessionKey());
      }

      // With onlyConnected set, null is returned instead of opening a new connection.
      if ((mdb == null) && (!onlyConnected))
      {
         mdb = new MetaDb();
         mdb.connect(mdbEnv);
      }
      return mdb;
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // get property
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the lowest level of a property entry and returns the Bean.
    * It uses a cache to reduce the accesses to the meta database.
    * @param identifierBean Bean containing the information what needs to be read.
    * @return Returns the bean which contains the information about the property entry
    * or returns null if the property entry has not been found. 
    * @throws MetaDbException Thrown if an error occurs.
    */

   public PropertyEntryBean getPropertyValue(PropertyIdentifierBean identifierBean) throws MetaDbException
   {
      return getPropertyValue(identifierBean,false);
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // get property
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the lowest level of a property entry and returns the Bean.
    * It uses a cache to reduce the accesses to the meta database.
    * @param identifierBean Bean containing the information what needs to be read.
    * @param notCached Flag indicating if the information shall not be read from the cache but
    * directly from the meta database.
    * @return Returns the bean which contains the information about the property entry
    * or returns null if the property entry has not been found.
    * @throws MetaDbException Thrown if an error occurs.
    */
   public PropertyEntryBean getPropertyValue(PropertyIdentifierBean identifierBean,
                                             boolean notCached) throws MetaDbException
   {
      GenericCache gc = getPropertyCache();

      boolean proceed = true;

      // Property entries are cached by unique id. With notCached set, the lookup is skipped and
      // the result is not stored.
      if (gc.contains(identifierBean.getUniqueId()) && (!notCached))
      {
         proceed = false;
         GetPropertyBean gpb = (GetPropertyBean)gc.get(identifierBean.getUniqueId());
         // A cached bean without an id is treated as stale. It is removed and loaded again.
         if ((gpb != null) && (gpb.getId() != null))
         {
            PropertyEntryBean entryBean = gpb.getEntry();

            try
            {
               // An entry of null that still has an id is a cached "not found". It returns null
               // without asking the meta database.
               if ((entryBean == null) && (gpb.getId() != null))
               {
                  // refresh the lifetime of the id entry in the cache
                  gc.get(gpb.getId());
                  return entryBean;
               }
               else
               if ((entryBean != null) && (entryBean.getId() != null))
               {
                  // refresh the lifetime of the id entry in the cache
                  gc.get(entryBean.getId());
                  return entryBean;
               }
               else
                  proceed = true;
            }
            catch(Exception e)
            {
               proceed = true;
            }
         }
         else
         {
            // there is a empty last cache, remove it from cache
            gc.remove(identifierBean.getUniqueId());
            proceed = true; // proceed with the get method outside this block
         }
      }

      if (proceed)
      {
         // not found in cache
         // ask metadb
         // get the correct accessorImple
         String orgProperty = identifierBean.getPropertyKey();
         // The "NotCached:" prefix goes only to the accessor call. The original key is put back
         // before the identifier is used for caching.
         if (notCached)
            identifierBean.setPropertyKey("NotCached:" + orgProperty);
         
         getAccessorInterface();
         isConnected();
         GetPropertyBean gpb = null;

         int rCount = 2;
         while (true)
         try
         {
            gpb = accessorImpl.getProperty(identifierBean,mdbEnv);
            break;
         }
         catch(MetaDbException e)
         {
            // Setting lastIsConnectedTime to 0 makes the following isConnected() do the remote
            // check instead of using the one-minute shortcut.
            lastIsConnectedTime = 0;
            isConnected();
            if (--rCount == 0)
               throw e;
         }
         
         identifierBean.setPropertyKey(orgProperty);
         
         // now we got the value and store it in the cache
         if (!notCached)
            gc.put(identifierBean.getUniqueId(),gpb);
         //
         // store the information about the ID
         String id = gpb.getId();
         // The entry's id takes precedence over the id of the surrounding bean.
         if (gpb.getEntry() != null)
            id = gpb.getEntry().getId();

         // The id is mapped back to the cache key through storeId(). When getPropertyCache() later
         // gets this id from getPropertyChanges(), it can evict every key that was read from it.
         if (id != null)
         {
            // store the ID
            if (!notCached)
               storeId(gc,id,identifierBean.getUniqueId());
            return gpb.getEntry();
         }
      }
      return null;
   }

   /**
    * Builds the reverse index from id to the cache keys that depend on it. The Vector lives in the
    * same cache as the property beans, keyed by the id. If that entry has expired, a new empty
    * Vector is started. A key that is already listed is not added again.
    */
   private void storeId(GenericCache gc, String id, String ident)
   {
      Vector v = null;

      if (gc.contains(id))
         v = (Vector)gc.get(id);
      else
      {
         v = new Vector();
         gc.put(id,v);
      }
      if (!v.contains(ident))
      {
         v.addElement(ident);
      }
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // List property
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads a list of property entries or property list and returns all child
    * information to it's parent.
    * It uses a cache to reduce the accesses to the meta database.
    * @param identifier Bean containing the information what needs to be read.
    * @return Returns the bean which contains the information about the property child bundle.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public PropertyElementBean[] listPropertyBundle(PropertyIdentifierBean identifier,int mode)
      throws MetaDbException
   {
      return listPropertyBundle(identifier,mode,false);
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // List property
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads a list of property entries or property list and returns all child
    * information to it's parent.
    * It uses a cache to reduce the accesses to the meta database.
    * @param identifier Bean containing the information what needs to be read.
    * @param notCached Flag indicating if the information shall not be read from the cache but
    * directly from the meta database.
    * @return Returns the bean which contains the information about the property child bundle.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public PropertyElementBean[] listPropertyBundle(PropertyIdentifierBean identifier,int mode,
                                                   boolean notCached)
      throws MetaDbException
   {
      getAccessorInterface();
      isConnected();

      GenericCache gc = getPropertyCache();
      PropertyElementBean[] pebArr = null;

      String key = identifier.getPropertyKey();

      ListPropertyBean lpb = null;

      // List results are cached by property key, not by unique id as in getPropertyValue.
      if (gc.contains(key) && (!notCached))
      {
         // found it in the cache
         String id = null;
         Object o = gc.get(key);
         if (o instanceof ListPropertyBean)
            lpb = (ListPropertyBean)o;

         // now we need to refresh the lifetime of the id entry, too
         if (lpb != null)
            gc.get(lpb.getId());

         if (lpb != null)
            pebArr = lpb.getElements();
         // check for the keys
         if (pebArr != null)
         {
            // check if for all subkeys there are keys in the cache
            int len = pebArr.length;
            // The cached list is used only while every entry child still has its own cache entry.
            // If a change evicted even one child, the whole list may be out of date and is loaded
            // again.
            for (int i=0;i<len;i++)
            {
               if (pebArr[i] instanceof PropertyEntryBean)
               {
                  // check for the cache
                  if (!gc.contains(pebArr[i].getKey()))
                  {
                     // a subkey is no longer in the cache, we have to reload everything
                     pebArr = null;
                     lpb = null;
                     break;
                  }
               }
            }
         }
      }

      ArrayList resultList = new ArrayList();
      // check if we got something ...
      if (lpb == null)
      {
         String orgProperty = identifier.getPropertyKey();
         if (notCached)
            identifier.setPropertyKey("NotCached:" + orgProperty);
         // no found in cache (or old), do a request to the metadb
         int rCount = 2;
         while (true)
         try
         {
            lpb = accessorImpl.listPropertyBundle(identifier,mdbEnv);
            break;
         }
         catch(MetaDbException e)
         {
            lastIsConnectedTime = 0;
            isConnected();
            if (--rCount == 0)
               throw e;
         }
         
         identifier.setPropertyKey(orgProperty);
         
         if (!notCached)
         {
            gc.put(key,lpb);
            // now store the id
            storeId(gc,lpb.getId(),key);
         }
         pebArr = lpb.getElements();
         if ((pebArr != null) && (!notCached))
         {
            // check if we can put the single entrys into the cache
            int len = pebArr.length;
            for (int i=0;i<len;i++)
            {
               if (pebArr[i] instanceof PropertyEntryBean)
               {
                  // check for the cache
                  PropertyEntryBean pvb = (PropertyEntryBean)pebArr[i];
                  // A child that is already cached is replaced in the array by the cached entry.
                  // The result then holds the same bean object as the cache.
                  if (gc.contains(pebArr[i].getKey()))
                  {
                     GetPropertyBean gpb = (GetPropertyBean)gc.get(pebArr[i].getKey());
                     // cached, replace it with the cache element
                     pebArr[i] = gpb.getEntry();
                     // refresh time
                     gc.get(gpb.getEntry().getId());
                  }
                  else
                  {
                     // A child that is not cached is stored under its own key and registered under
                     // its id. A later change to that id then evicts it too.
                     GetPropertyBean gpb = new GetPropertyBean();
                     gpb.setId(pebArr[i].getId());
                     gpb.setEntry((PropertyEntryBean)pebArr[i]);
                     gc.put(pebArr[i].getKey(),gpb);
                     storeId(gc,pebArr[i].getId(),pebArr[i].getKey());
                  }
               }
            }
         }
      }
      if (pebArr != null)
      {
         // returns only the properties, which we are interested in
         // mode 1: entries and folders, 2: entries only, 3: folders only
         int len = pebArr.length;
         // Mode 1 keeps entries and bundles, mode 2 only entries, mode 3 only bundles. Any other
         // mode keeps nothing. For example, [entry, bundle, entry] with mode 2 gives the two
         // entries.
         for (int i=0;i<len;i++)
         {
            if ((pebArr[i] instanceof PropertyEntryBean) &&
                   ((mode == 1) ||
                    (mode == 2)))
            {
               resultList.add(pebArr[i]);
            }
            else
            if ((pebArr[i] instanceof PropertyBundleBean) &&
                   ((mode == 1) ||
                    (mode == 3)))
            {
               resultList.add(pebArr[i]);
            }
         }
         pebArr = null;
         len = resultList.size();
         // An empty filtered result is returned as null, not as an empty array.
         if (len > 0)
         {
            pebArr = new PropertyElementBean[len];
            for (int i=0;i<len;i++)
            {
               pebArr[i] = (PropertyElementBean)resultList.get(i);
            }
         }
      }
      return pebArr;
   }


   private MetaDbAccessorInterface getAccessorInterface() throws MetaDbException
   {
      if (accessorImpl == null)
      {
         String interfaceName = null;
         try
         {
            // A class name in the environment takes precedence over the MetaDbProperties default.
            // The class needs a public no-argument constructor. It is created once per MetaDb and
            // reused, and any failure becomes MetaDbException code 4002.
            interfaceName = (String)mdbEnv.getParameter("valdator.agceptit.metadb.JavaInterface");
            if (interfaceName == null)
            {
               // not found in environment, lets read the standard property
               MetaDbProperties mdbProps = new MetaDbProperties();
               interfaceName = mdbProps.getMetaDbJavaInterface();
            }
            Class c = Class.forName(interfaceName);
            accessorImpl = (MetaDbAccessorInterface)c.newInstance();
         }
         catch(Exception e)
         {
            throw new MetaDbException(
               "Unable to create interface class: " + interfaceName + ", class not found",
               "valdator.agceptit.metadb.remote.exception.AccessorClassNotFound",
               4002);
         }
      }
      return accessorImpl;
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // getSimplePropertyValue
   // this method only calls the method getPropertyValue()
   // with the property, created out of the parameter key.
   // if a property entry could be found, than it returns the array out of the
   // method value() insinde the Bean, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the lowest level of a property entry and returns the String.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key to read the String array.
    * @return Returns the String array which contains the information about the property entry
    * or returns null if the property entry has not been found.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public String[] getSimplePropertyValue(String key)
            throws MetaDbException
   {
      return getSimplePropertyValue(key,false);
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // getSimplePropertyValue
   // this method only calls the method getPropertyValue()
   // with the property, created out of the parameter key.
   // if a property entry could be found, than it returns the array out of the
   // method value() insinde the Bean, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the lowest level of a property entry and returns the String.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key to read the String array.
    * @param notCached Flag indicating if the information shall not be read from the cache but
    * directly from the meta database.
    * @return Returns the String array which contains the information about the property entry
    * or returns null if the property entry has not been found.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public String[] getSimplePropertyValue(String key,boolean notCached)
            throws MetaDbException
   {
      PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
      identifierBean.setPropertyKey(key);

      PropertyEntryBean valueBean = getPropertyValue(identifierBean,notCached);
      String[] retValue = null;
      if (valueBean != null)
         retValue = valueBean.getValue();
      // An empty value array is returned as null, the same as a missing property.
      if ((retValue != null) && (retValue.length != 0))
         return retValue;
      else
         return null;
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // listSimplePropertyBundle
   // this method only calls the method listPropertyBundle()
   // with the property, created out of the parameter key.
   // it looks for only folders (not properties!)
   // if a folder could be found, than it returns the names of the
   // folders, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the sub folders of a property folder and returns their names.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key of the folder to be read.
    * @return Returns the String array which contains the list of sub folders of the property
    * folder or returns null if nothing has been found.
    * @throws MetaDbException Thrown if an error occurs.
    */
   public String[] listSimplePropertyBundle(String key)
      throws MetaDbException
   {
      return listSimplePropertyBundle(key,false);
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // listSimplePropertyBundle
   // this method only calls the method listPropertyBundle()
   // with the property, created out of the parameter key.
   // it looks for only folders (not properties!)
   // if a folder could be found, than it returns the names of the
   // folders, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the sub folders of a property folder and returns their names.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key of the folder to be read.
    * @param notCached Flag indicating if the information shall not be read from the cache but
    * directly from the meta database.
    * @return Returns the String array which contains the list of sub folders of the property
    * folder or returns null if nothing has been found.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public String[] listSimplePropertyBundle(String key, boolean notCached) 
            throws MetaDbException
   {
      PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
      identifierBean.setPropertyKey(key);

      String[] sArr = null;

      PropertyElementBean[] pebArr = listPropertyBundle(identifierBean,
                     3,notCached);
      ArrayList servNames = null;
      if (pebArr != null)
      {
         int len = pebArr.length;
         servNames = new ArrayList();
         for (int i=0;i<len;i++)
         {
            // Mode 3 returns only PropertyBundleBean elements, so this cast holds.
            servNames.add(((PropertyBundleBean)pebArr[i]).getName());
         }
      }
      if (servNames != null)
      {
         int len = servNames.size();
         sArr = new String[len];
         for (int i=0;i<len;i++)
         {
            sArr[i] = (String)servNames.get(i);
         }
      }
      return sArr;
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // listSimplePropertyEntry
   // this method only calls the method listPropertyBundle()
   // with the property, created out of the parameter key.
   // it looks for only properties (not folders!)
   // if a property entry could be found, than it returns the names of the
   // entries, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the entries of a folder property entry and returns the String of the
    * entries.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key of the folder to be read.
    * @return Returns the String array which contains the list of entries of the property
    * folder or returns null if the property folder has not been found.
    * @throws MetaDbException Thrown if an error occurs.
    */
   public String[] listSimplePropertyEntry(String key)
            throws MetaDbException
   {
      return listSimplePropertyEntry(key,false);
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // listSimplePropertyEntry
   // this method only calls the method listPropertyBundle()
   // with the property, created out of the parameter key.
   // it looks for only properties (not folders!)
   // if a property entry could be found, than it returns the names of the
   // entries, otherwise null.
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * This method reads the entries of a folder property entry and returns the String of the
    * entries.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key of the folder to be read.
    * @param notCached Flag indicating if the information shall not be read from the cache but
    * directly from the meta database.
    * @return Returns the String array which contains the list of entries of the property
    * folder or returns null if the property folder has not been found.
    * @throws MetaDbException Thrown if an error occurs.
    */

   public String[] listSimplePropertyEntry(String key, boolean notCached)
            throws MetaDbException
   {
      PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
      identifierBean.setPropertyKey(key);

      String[] sArr = null;
      PropertyElementBean[] pebArr = listPropertyBundle(identifierBean,
                     2,notCached);
      ArrayList servNames = null;
      if (pebArr != null)
      {
         int len = pebArr.length;
         servNames = new ArrayList();
         for (int i=0;i<len;i++)
         {
            // Mode 2 returns only PropertyEntryBean elements, so this cast holds.
            servNames.add(((PropertyEntryBean)pebArr[i]).getName());
         }
      }
      if (servNames != null)
      {
         int len = servNames.size();
         sArr = new String[len];
         for (int i=0;i<len;i++)
         {
            sArr[i] = (String)servNames.get(i);
         }
      }
      return sArr;
   }




   ///////////////////////////////////////////////////////////////////////////
   //
   // getSessionKey
   //
   ///////////////////////////////////////////////////////////////////////////

   public String getSessionKey()
   {
      return sessionKey;
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // invalidateCache
   //
   ///////////////////////////////////////////////////////////////////////////
   /**
    * Removes all entries from the cache. Normaly no need to call this method,
    * the cache will be invalidated from time to time automatically.
    */

   public void invalidateCache()
   {
      try
      {
         GenericCache gc = getPropertyCache();
         gc.invalidateCache();
      }
      catch(Throwable e)
      {
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // getPropertyCache
   //
   ///////////////////////////////////////////////////////////////////////////

   private GenericCache getPropertyCache() throws MetaDbException
   {
      // Each session has its own property cache, named after the session key and capped at 1000
      // entries. A reconnect that gets a new key therefore starts with an empty property cache.
      GenericCache gc = GenericCache.getInstance("MetaDbPropertyCache_" + sessionKey,1000,SESSION_TIMEOUT,SESSION_TIMEOUT);

      // The first call only records the time. Change checks start after CHECK_INTERVAL. For
      // example, with the first call at t=0, a call at t=5000 does no check and a call at t=12000
      // asks for changes.
      if (lastCheckTime != -1)
      {
         if (System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL)
         {
            // The time is updated before the remote call, so calls made while the check is running
            // do not start another one.
            lastCheckTime = System.currentTimeMillis();

            getAccessorInterface();
            isConnected();

            String[] changes = null;
            int rCount = 2;
            while (true)
            try
            {
               changes = accessorImpl.getPropertyChanges(mdbEnv);
               break;
            }
            catch(MetaDbException e)
            {
               lastIsConnectedTime = 0;
               isConnected();
               if (--rCount == 0)
                  throw e;
            }
            
            if ((changes != null) && (changes.length > 0))
            {
               int len = changes.length;
               for (int i=0;i<len;i++)
               {
                  // The value "all" empties the whole property cache and ends the loop. Any
                  // changes after it in the array are not looked at.
                  if (changes[i].equals("all"))
                  {
                     System.err.println("MetaDb Cache, clear all...");
                     gc.removeAll();
                     return gc;
                  }
                  else
                  {
                     // Each change names an id. Its cache value is the Vector of dependent keys
                     // built by storeId(). The id entry and every key in it are removed, so the
                     // next read of those keys goes to the meta database.
                     Vector keys = (Vector)gc.get(changes[i]);
                     if (keys != null)
                     {
                        // there are some keys to be looked for
                        gc.remove(changes[i]);
                        int len1 = keys.size();
                        for (int j=0;j<len1;j++)
                        {
                           String key = (String)keys.elementAt(j);
                           System.err.println(key + " has changed");
                           gc.remove(key);
                        }
                     }
                  }
               }
               return gc;
            }
         }
      }
      else
      {
         lastCheckTime = System.currentTimeMillis();
      }
      return gc;
   }




   ///////////////////////////////////////////////////////////////////////////
   //
   // getAllGroupsOfUser
   //
   ///////////////////////////////////////////////////////////////////////////

   public synchronized Vector getAllGroupsOfUser() throws MetaDbException
   {
      log("getting all groups...");
      // The groups are loaded once per MetaDb and kept for its lifetime. Calls are synchronized on
      // the instance.
      if (groupsOfUser != null)
      {
         log("already loaded, returning");
         return groupsOfUser;
      }

      log("not loaded, load them...");

      Vector groups = new Vector();

      // So, lets try to get the service or function, which returns all
      // groups of the actual user ...

      PropertyIdentifierBean identifier = new PropertyIdentifierBean();
      identifier.setPropertyKey("FUNCTION_GETALLGROUPS_OF_ACTUAL_USER");

      log("get Accessor");
      getAccessorInterface();
      isConnected();

      log("got Accessor");
      
      ListPropertyBean lpb = null;
      int rCount = 2;
      while (true)
      try
      {
         lpb = accessorImpl.listPropertyBundle(identifier,mdbEnv);
         break;
      }
      catch(MetaDbException e)
      {
         lastIsConnectedTime = 0;
         isConnected();
         if (--rCount == 0)
            throw e;
      }
      
      log("listed");
      PropertyElementBean[] elements = lpb.getElements();
      if (elements != null)
      {
         log("found elements");
         int len = elements.length;
         log("found groups: " + len);
         for (int i=0;i<len;i++)
         {
            if (elements[i] instanceof PropertyBundleBean)
            {
               PropertyBundleBean pbb = (PropertyBundleBean)elements[i];
               groups.addElement(pbb.getName());
               log("found group: " + pbb.getName());
            }
         }
      }
      else
         log("found NO elements");

      groupsOfUser = groups;
      return groupsOfUser;
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // getAllDriveLocations
   //
   ///////////////////////////////////////////////////////////////////////////

   public synchronized String[] getAllDriveLocations(String uniqueId) throws MetaDbException
   {
      return getAllDriveLocations(uniqueId,false);
   }

   public synchronized String[] getAllDriveLocations(String uniqueId,boolean force) throws MetaDbException
   {
      // With force set, the stored array is ignored and replaced by a fresh load.
      if (!force)
         if (driveLocations != null)
            return driveLocations;

      Vector driveLocationsTemp = new Vector();
      PropertyIdentifierBean identifier = new PropertyIdentifierBean();
      identifier.setPropertyKey("FUNCTION_GETALLDRIVE_LOCATIONS");
      identifier.setMachineUniqueId(uniqueId);
      getAccessorInterface();
      isConnected();

      ListPropertyBean lpb = null;
      int rCount = 2;
      while (true)
      try
      {
         lpb = accessorImpl.listPropertyBundle(identifier,mdbEnv);
         break;
      }
      catch(MetaDbException e)
      {
         lastIsConnectedTime = 0;
         isConnected();
         if (--rCount == 0)
            throw e;
      }
      PropertyElementBean[] elements = lpb.getElements();
      if (elements != null)
      {
         int len = elements.length;
         for (int i=0;i<len;i++)
         {
            if (elements[i] instanceof PropertyBundleBean)
            {
               PropertyBundleBean pbb = (PropertyBundleBean)elements[i];
               driveLocationsTemp.addElement(pbb.getName());
            }
         }
      }
      // No locations gives a zero-length array here, not null as in the list methods above.
      int len = driveLocationsTemp.size();
      driveLocations = new String[len];
      for (int i=0;i<len;i++)
         driveLocations[i] = (String)driveLocationsTemp.elementAt(i);
      return driveLocations;
   }



   ///////////////////////////////////////////////////////////////////////////
   //
   // getDeploymentDescriptor
   //
   ///////////////////////////////////////////////////////////////////////////
   public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName) throws MetaDbException
   {
      getAccessorInterface();
      isConnected();

      DeploymentDescriptorBean dd = accessorImpl.getDeploymentDescriptor(serviceName,mdbEnv);
      return dd;
   }


   /**
    * Logging is a no-op, so the log calls have no effect.
    */
   private void log(String msg)
   {
   }

   /**
    * Helper function, this method reads a parameter name list and a parameter value list
    * and returns them as a hash table.
    * It uses a cache to reduce the accesses to the meta database.
    * @param key Property key of the folder to be read.
    * @return Returns the hash table containing the parameters.
    * @throws Throwable Thrown if an error occurs.
    */
   public Hashtable getParameterHash(String key) throws Throwable
   {
      return getParameterHash(key,false);
   }

   public Hashtable getParameterHash(String key,boolean notCached) throws Throwable
   {
      // Names and values are paired by index; a name without a value gets "". Names that are empty
      // strings are skipped. When there are no names, null is returned instead of an empty table.
      String[] parameterNames = getSimplePropertyValue(key + "/ParameterNames",notCached);
      String[] parameterValues = getSimplePropertyValue(key + "/ParameterValues",notCached);

      Hashtable params = null;
      if ((parameterNames != null) && (parameterNames.length > 0))
      {
         params = new Hashtable();
         int len = parameterNames.length;
         for (int i=0;i<len;i++)
         {
            if (parameterNames[i].length() > 0)
               params.put(parameterNames[i],((parameterValues != null) && (i < parameterValues.length)) ? parameterValues[i] : "");
         }
      }
      return params;
   }


}
