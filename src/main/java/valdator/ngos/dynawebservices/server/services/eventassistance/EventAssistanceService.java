/*
 * Exposes the event assistance web-service calls. Each public wrapper passes its request to
 * BaseItemService.invoke, and a matching Impl method does the work through the SessionController.
 * The Impl methods page through the event assistance list and check whether the single entry
 * returned by a one-item list query is newer than the login user's stored last access time. They
 * also mark entries read and manage per-user "user control" records, which are application user
 * profiles under application "EventAssistance" keyed by the object id. getObjectUserControl and
 * createEventAssistanceUserControl share that key and default to the login user when no user is
 * given. Every Impl catches its own failures and writes them into the response's error key and log
 * text, so callers always receive a response bean.
 */
package valdator.ngos.dynawebservices.server.services.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsExtendedResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * <b>EventAssistanceService</b> implements various eventassistance related
 * DynaWebservices calls.
 * <p>
 * The implementation of the DynaWebservices-calls are done in the *Impl -methods.
 * The other methods are only frameworks to reduce development time for the
 * developer (polish api).
 * <p>
 *
 */
public class EventAssistanceService extends BaseItemService
{
  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceGetItemsImpl(BaseItemsRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   * Requested attributes can be passed using {@link BaseItemsRequestBean#setRequestAttributes(String[])}.
   * If start Item and items per Request are set, the service can be used to display items
   * in different pages.
   *
   * @param requestBean requestBean object for getItems
   * @return responseBean with the requested list
   * @throws DynaWebservicesException
   *           if serious communication errors occur
   */
  public EventAssistanceGetItemsResponseBean eventAssistanceGetItems(BaseItemsRequestBean requestBean) throws DynaWebservicesException
  {
    return (EventAssistanceGetItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceHasNewItemsImpl(DynaGenericRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for hasNewItems
   * @return responseBean - an existing responseBean containing true in case new items are there
   * @throws DynaWebservicesException
   *           if serious communication errors occur
   */
  public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItems(DynaGenericRequestBean requestBean) throws DynaWebservicesException
  {
    return (EventAssistanceHasNewItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceHasNewItemsExtendedImpl(DynaGenericRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for hasNewItemsExtended
   * @return EventAssistanceHasNewItemsExtendedResponseBean
   * @throws DynaWebservicesException
   *           if serious communication errors occur
   */
  public EventAssistanceHasNewItemsExtendedResponseBean eventAssistanceHasNewItemsExtended(DynaGenericRequestBean requestBean) throws DynaWebservicesException
  {
    return (EventAssistanceHasNewItemsExtendedResponseBean) super.invoke(requestBean, new EventAssistanceHasNewItemsExtendedResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceDeleteItemsImpl(EventAssistanceDeleteItemsRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for deleteItems
   * @return responseBean - an existing responseBean containing errors (if there are any)
   * @throws DynaWebservicesException
   *           if serious communication errors occur
   */
  public DynaGenericResponseBean eventAssistanceDeleteItems(EventAssistanceDeleteItemsRequestBean requestBean) throws DynaWebservicesException
  {
    return super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceDeleteAllItemsImpl(DynaGenericRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for deleteAllItems
   * @return responseBean - an existing responseBean containing errors (if there are any)
   * @throws DynaWebservicesException if there are connection problems
   */
  public DynaGenericResponseBean eventAssistanceDeleteAllItems(DynaGenericRequestBean requestBean) throws DynaWebservicesException
  {
    return super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceCreateUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for CreateUserControlObjects
   * @return responseBean - an existing responseBean containing errors (if there are any)
   * @throws DynaWebservicesException if there are connection problems
   */
  public DynaGenericResponseBean eventAssistanceCreateUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException
  {
    return super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceGetUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for GetUserControlObjects
   * @return responseBean - an existing responseBean containing the items or errors (if there are any)
   * @throws DynaWebservicesException if there are connection problems
   */
  public BaseItemsResponseBean eventAssistanceGetUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException
  {
    return (BaseItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceRemoveUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for RemoveUserControlObjects
   * @return responseBean - an existing responseBean containing errors (if there are any)
   * @throws DynaWebservicesException if there are connection problems
   */
  public DynaGenericResponseBean eventAssistanceRemoveUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException
  {
    return super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * uses {@link BaseItemService#invoke}
   * * <p>
   * Invokes {@link #eventAssistanceIsUserControlObjectImpl(EventAssistanceIsUserControlObjectRequestBean, WebServiceSessionBean, SessionController)}.
   * <p>
   *
   * @param requestBean requestBean object for IsUserControlObject
   * @return responseBean - an existing responseBean containing true/false or errors (if there are any)
   * @throws DynaWebservicesException if there are connection problems
   */
  public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObject(EventAssistanceIsUserControlObjectRequestBean requestBean) throws DynaWebservicesException
  {
    return (EventAssistanceIsUserControlObjectResponseBean) super.invoke(requestBean, new ItemsResponseBean());
  }

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceGetItems}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing the eventAssistance Items (or exception)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public EventAssistanceGetItemsResponseBean eventAssistanceGetItemsImpl(BaseItemsRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    // Created before the try block so it is returned on every path; when nothing matches it
    // carries neither beans nor a result count.
    EventAssistanceGetItemsResponseBean responseBean = new EventAssistanceGetItemsResponseBean();

    try
    {
      // get all requested attributes and if start/items per request parameters
      // have been passed use them for getting from the eventAssistance list.
      int startIndex = requestBean.getStartItem();
      // endIndex is exclusive: startItem 20 and itemsPerRequest 10 give endIndex 30, covering
      // positions 20 to 29.
      int endIndex = requestBean.getStartItem() + requestBean.getItemsPerRequest();

      // An itemsPerRequest of zero means no page limit; endIndex is pushed 100000000 past the
      // start, so effectively every entry from startIndex on is returned.
      if (endIndex == startIndex)
      {
        endIndex = startIndex + 100000000;
      }
      // The list is requested with endIndex entries rather than only the page size, because the
      // page is cut out by position from the front of the list; start 20 with 10 per request asks
      // for 30 entries.
      int amount = endIndex;
      ArrayList all = sessionController.getEventAssistanceList(amount);

      if (all != null)
      {
        int len = all.size();

        // A start position at or past the list end gives an empty response with no error; a list
        // of 20 entries with start 20 fails this check.
        if (len >= startIndex + 1)
        {
          int anz = endIndex - startIndex;

          // Clamps the page to the list end: start 20, anz 10 and len 25 give 30 > 25, so anz
          // becomes 10 - (30 - 25) = 5, covering positions 20 to 24.
          if ((anz + startIndex) > len)
          {
            anz = anz - ((anz + startIndex) - len);
          }
          Vector v = new Vector();

          for (int i = 0; i < anz; i++)
          {
            int pos = i + startIndex;
            // List entries are the server-side EventAssistanceBean; the client bean of the same
            // simple name is written fully qualified to keep the two apart, and id, type and class
            // name are copied from the list entry.
            EventAssistanceBean eaBean = (EventAssistanceBean) (all.get(pos));
            valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean myEABean = new valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean();
            myEABean.setId(eaBean.getId());
            myEABean.setType(eaBean.getType());
            myEABean.setClassName(eaBean.getClassName());

            try
            {
              // If loading the object or filling the item throws, only this entry is dropped. The
              // page can therefore hold fewer than anz beans, because positions are still counted
              // against the list and later entries are not pulled in.
              GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
              // Item data comes from the bean returned by getMainObject, while id, type and class
              // name above stay those of the list entry itself.
              clientBean = clientBean.getMainObject();

              ItemBean itemBean = fillItemBean(clientBean, requestBean.getRequestAttributes(), null);
              myEABean.setItemBean(itemBean);
              v.addElement(myEABean);
            }
            catch (Exception e)
            {
              // the referenced object could not be loaded, so this entry is skipped
            }
          }
          // now fill the eventAssistance items with data if anything has been found.
          if (v.size() > 0)
          {
            // The array and count are set only when at least one entry survived loading; otherwise
            // the response stays without beans and without a count.
            int lenV = v.size();
            valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean[] eventAssistanceBeans = new valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean[lenV];

            for (int i = 0; i < lenV; i++)
            {
              eventAssistanceBeans[i] = (valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean) v.elementAt(i);
            }
            responseBean.setEventAssistanceBeans(eventAssistanceBeans);
            // The count is the number of beans actually returned, which can be lower than the page
            // size when entries were skipped.
            responseBean.setResultCount(lenV);
          }
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      // RoiException is mapped to the NGFS_ERROR key with its own key and message in the log text;
      // any other exception is printed and mapped to UNKNOWN_ERROR. Every Impl method in this
      // class follows this pattern.
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    // return the response back to the end user
    return responseBean;
  } //eventAssistanceGetItemsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceHasNewItems}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing true/false (or exception)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItemsImpl(DynaGenericRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    // The new-items flag is only ever set to true here, so every other path leaves the bean's
    // default.
    EventAssistanceHasNewItemsResponseBean responseBean = new EventAssistanceHasNewItemsResponseBean();

    try
    {
      // get only the last eventassistance item

      ArrayList all = sessionController.getEventAssistanceList(1);

      // A null or empty list means no new items and no error.
      if ((all != null) && (all.size() > 0))
      {
        // Only element 0 of the one-entry list is examined; nothing else decides the flag.
        EventAssistanceBean eaBean = (EventAssistanceBean) all.get(0);

        try
        {
          // Failures loading this object, reading the profile or parsing its value land in the
          // inner catch and are reported as no new items, without an error key.
          GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());

          // load the last accesstime of the user
          AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().
              getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
          // Without a stored profile the last access time is 0, so any object with an update date
          // after the epoch counts as new.
          long lastAccessTime = 0;
          if (aupocb != null)
          {
            // The stored profile value is read as a decimal millisecond count; a non-numeric value
            // throws into the inner catch, so no new items are reported.
            lastAccessTime = new Long(aupocb.getAppValue()).longValue();
          }

          // The comparison is strict: an object updated at exactly the stored time is not new.
          if (lastAccessTime < clientBean.getUpdateDate().getTime())
          {
            responseBean.setHasNewItems(true);
          }
        }
        catch (Exception localException)
        {
          // the referenced object could not be loaded, so no new items are reported
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      // Only failures outside the inner try, such as fetching the list itself, reach these outer
      // handlers and set an error key.
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");

      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");

      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    // return the response back to the end user
    return responseBean;
  } //eventAssistanceHasNewItemsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceDeleteItems}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing errors (if there are any)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public DynaGenericResponseBean eventAssistanceDeleteItemsImpl(EventAssistanceDeleteItemsRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

    try
    {
      // lookup the objects and mark their eventassistance entries as read.
      ObjectLookupBean[] objects = requestBean.getObjects();

      // A null objects array marks nothing and returns a response without errors.
      if (objects != null)
      {
        int len = objects.length;

        for (int i = 0; i < len; i++)
        {
          // Objects are handled in array order; the first failing lookup or mark stops the loop
          // with an error key, and entries already marked stay read.
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);
          // Entries are marked by the id of the resolved object, not by anything taken directly
          // from the lookup bean.
          sessionController.setEventAssistanceEntryRead(globalObject.getId());
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    return responseBean;
  } //eventAssistanceDeleteItemsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceDeleteAllItems}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing errors (if there are any)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public DynaGenericResponseBean eventAssistanceDeleteAllItemsImpl(DynaGenericRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    // One call marks all entries read; nothing from the request bean is used.
    DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

    try
    {
      // mark all entries as read
      sessionController.setEventAssistanceAllRead();
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    return responseBean;
  } //eventAssistanceDeleteAllItemsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceCreateUserControlObjects}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing errors (if there are any)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public DynaGenericResponseBean eventAssistanceCreateUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

    try
    {
      // The user is optional; when absent it stays null, and both helpers below then act for the
      // login user.
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null)
      {
        // The lookup result is cast to a directory user, so a lookup naming another kind of object
        // throws and ends as UNKNOWN_ERROR.
        user = (DirectoryUserObjectClientBean) lookupObject(sessionController, userObject);
      }
      // lookup the objects to create the usercontrol
      ObjectLookupBean[] objects = requestBean.getObjects();

      if (objects != null)
      {
        int len = objects.length;

        for (int i = 0; i < len; i++)
        {
          // A failure on any object stops the loop; records created for earlier objects remain.
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);

          // A record is created only when none exists for this object and user, so objects already
          // under user control are skipped rather than given a second record.
          AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);

          if (appObject == null)
          {
            createEventAssistanceUserControl(sessionController, globalObject, user);
          }
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    return responseBean;
  } //eventAssistanceCreateUserControlObjectsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceGetUserControlObjects}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return BaseItemsResponseBean containing the usercontrol items (or exception)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public BaseItemsResponseBean eventAssistanceGetUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    // Items are returned in profile order, one per user control record.
    BaseItemsResponseBean responseBean = new BaseItemsResponseBean();

    try
    {
      // get the user to get aupos from (if user was passed)
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      // This method resolves the login user itself, since it reads the user's profiles directly
      // instead of going through getObjectUserControl.
      if (userObject != null)
      {
        user = (DirectoryUserObjectClientBean) lookupObject(sessionController, userObject);
      }
      else
      {
        user = sessionController.getLoginUser();
      }
      // Every profile under application "EventAssistance" is a user control record of the kind
      // written by createEventAssistanceUserControl.
      AppUserProfileObjectClientBean[] allApp = user.getApplicationUserProfiles("EventAssistance");
      Vector v = new Vector();

      if (allApp != null)
      {
        int len = allApp.length;

        for (int i = 0; i < len; i++)
        {
          // The keyword holds the decimal object id written at creation and is parsed back to
          // reload the object. A non-numeric keyword or an object that fails to load aborts the
          // whole call with an error instead of skipping one record.
          GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(allApp[i].getAppKeyWord()));

          // The object is filled as loaded, without the getMainObject step used by
          // eventAssistanceGetItemsImpl.
          ItemBean itemBean = fillItemBean(globalObject, requestBean.getRequestAttributes(), null);

          v.addElement(itemBean);
        }
        // When the user has no such profiles, the response carries neither items nor a count.
        if (v.size() > 0)
        {
          int lenV = v.size();
          ItemBean[] allItems = new ItemBean[lenV];
          for (int i = 0; i < lenV; i++)
          {
            allItems[i] = (ItemBean) v.elementAt(i);
          }
          responseBean.setItems(allItems);
          responseBean.setResultCount(lenV);
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    // return the response back to the end user
    return responseBean;
  } //eventAssistanceGetUserControlObjectsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceRemoveUserControlObjects}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return DynaGenericResponseBean containing errors (if there are any)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public DynaGenericResponseBean eventAssistanceRemoveUserControlObjectsImpl(EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

    try
    {
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null)
      {
        user = (DirectoryUserObjectClientBean) lookupObject(sessionController, userObject);
      }
      // lookup the objects to remove the usercontrol from
      ObjectLookupBean[] objects = requestBean.getObjects();

      if (objects != null)
      {
        int len = objects.length;

        for (int i = 0; i < len; i++)
        {
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);

          // The record is looked up for this object and user (the login user when none was given).
          AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);

          if (appObject != null)
          {
            // Only existing records are deleted, so removing control from an uncontrolled object
            // does nothing. A failure stops the loop, and earlier deletions stay done.
            appObject.delete();
          }
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    return responseBean;
  } //eventAssistanceRemoveUserControlObjectsImpl()

  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceIsUserControlObject}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return EventAssistanceIsUserControlObjectResponseBean containing true/false (or exception)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObjectImpl(EventAssistanceIsUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    EventAssistanceIsUserControlObjectResponseBean responseBean = new EventAssistanceIsUserControlObjectResponseBean();

    try
    {
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null)
      {
        user = (DirectoryUserObjectClientBean) lookupObject(sessionController, userObject);
      }

      // lookup the object to look if there is a usercontrol
      ObjectLookupBean object = requestBean.getObject();

      // Exactly one object is checked; if its lookup fails, the error key is set and the flag
      // keeps its default.
      GlobalObjectClientBean globalObject = lookupObject(sessionController, object);

      AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);

      // The flag is true exactly when a user control record exists for this object and user.
      if (appObject != null)
      {
        responseBean.setIsUserControl(true);
      }
      else
      {
        responseBean.setIsUserControl(false);
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    return responseBean;
  } //eventAssistanceIsUserControlObjectImpl()

  /**
   * search for the usercontrol object of the given object
   *
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @param clientBean        the looked up object
   * @param user              the user to search for (the login user if null)
   * @return A <code>AppUserProfileObjectClientBean</code> or null
   * @throws Exception when bad things happen
   */
  private AppUserProfileObjectClientBean getObjectUserControl(SessionController sessionController, GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception
  {
    // A null user falls back to the login user; every user control call relies on this default.
    user = (user == null) ? sessionController.getLoginUser() : user;

    // The record is found by application "EventAssistance" and the object id as a decimal string,
    // the same key createEventAssistanceUserControl writes, so the two must change together. It
    // returns null when absent, which callers test for.
    AppUserProfileObjectClientBean app = user.getApplicationUserProfile("EventAssistance",
        clientBean.getId() + "");
    return app;
  }

  /**
   * updates the UserApp-Object for the last access time of the eventassistance.
   *
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @throws Exception when bad things happen
   */
  private void updateUserTimeStampOld(SessionController sessionController) throws Exception
  {
    // get the AppUserProfileObject for this date
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui",
        "valdator.roiwebui.EventAssistanceLastAccessTime");
    boolean create = true;
    if (aupocb != null)
    {
      auposf.setGlobalObject(aupocb);
      create = false;
    }
    else
    {
      create = true;
    }
    auposf.setValue(new Date().getTime() + "");
    auposf.setKeyword("valdator.roiwebui.EventAssistanceLastAccessTime");
    auposf.setApplication("webui");

    if (create == true)
    {
      auposf.create();
    }
    else
    {
      auposf.update();
    }
  }

  /**
   * Creates a usercontrol app for the object.
   *
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @param clientBean        GlobaltObject
   * @param user              DirectoryUserObjectClientBean
   * @throws Exception when bad things happen
   */
  private void createEventAssistanceUserControl(SessionController sessionController, GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception
  {
    // Creates one profile record inside a transaction; application and keyword form the key that
    // getObjectUserControl searches for.
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    auposf.setApplication("EventAssistance");
    // longValue() plus the empty string gives the plain decimal id, the same text that getId() +
    // "" produces in getObjectUserControl.
    auposf.setKeyword((clientBean.getId().longValue()) + "");
    // The value stays empty because the record's existence alone marks the object as under user
    // control.
    auposf.setValue("");
    // The owner defaults to the login user, matching the default in getObjectUserControl.
    auposf.setDirectoryUserObject(user == null ? sessionController.getLoginUser() : user);
    auposf.create();
  }


  /**
   * implements the method which finally does all work concerning the {@link #eventAssistanceHasNewItemsExtended}
   * -DynaWebservicesCall.
   *
   * @param requestBean      the request Bean received from the request
   * @param wsSessionBean    webServiceSessionBean
   * @param sessionController The local sessioncontroller for the connection to the ngfs
   * @return EventAssistanceHasNewItemsExtendedResponseBean containing the details of the last new item (or exception)
   * @throws valdator.agceptit.dynawebservices.client.common.DynaWebservicesException
   *          in case such methods impls expects exception handling (not needed in general cases)
   */
  public EventAssistanceHasNewItemsExtendedResponseBean eventAssistanceHasNewItemsExtendedImpl(DynaGenericRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException
  {
    // Fields beyond the new-items flag are filled only when the newest entry is newer than the
    // stored access time.
    EventAssistanceHasNewItemsExtendedResponseBean responseBean = new EventAssistanceHasNewItemsExtendedResponseBean();

    try
    {
      // get only the last eventassistance item
      ArrayList all = sessionController.getEventAssistanceList(1);

      // A null or empty list gives no new items and no error, as in
      // eventAssistanceHasNewItemsImpl.
      if ((all != null) && (all.size() > 0))
      {
        EventAssistanceBean eaBean = (EventAssistanceBean) all.get(0);

        try
        {
          GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());

          // load the last accesstime of the user
          AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().
              getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
          // The default of 0 and the parsing below follow eventAssistanceHasNewItemsImpl, so both
          // calls agree on whether items are new.
          long lastAccessTime = 0;
          if (aupocb != null)
          {
            lastAccessTime = new Long(aupocb.getAppValue()).longValue();
          }

          // The flag is set before any text is built, so an exception further down, caught by the
          // inner catch, leaves hasNewItems true with the later fields unset.
          if (lastAccessTime < clientBean.getUpdateDate().getTime())
          {
            // yepp, now we have new items.
            responseBean.setHasNewItems(true);
            // The last item time is the same update date in milliseconds that was just compared
            // against the access time.
            responseBean.setLastItemTime(clientBean.getUpdateDate().getTime());

            // set the lastItemText
            String displayName = clientBean.getDisplayName();
            if (displayName != null)
            {
              // A display name starting with "TEXTKEY:" holds a resource key after that
              // 8-character prefix; "TEXTKEY:abc" becomes "abc" before text lookup, and other
              // names are passed on unchanged.
              if (displayName.startsWith("TEXTKEY:"))
              {
                displayName = displayName.substring(8);
              }
            }
            WebResourcesHelper webResHelp = new WebResourcesHelper();
            String objText = webResHelp.getText(wsSessionBean.getLocale(), displayName);
            responseBean.setLastItemText(objText);

            // set the lastItemObjectText
            String classKey = "valdator.ngoswebservices.objecttext." + clientBean.getClassName().toUpperCase();
            // The key is the fixed prefix plus the upper-cased class name; when getText returns
            // the key itself, the generic UNKNOWN object text is used instead.
            String classText = webResHelp.getText(wsSessionBean.getLocale(), classKey);
            if (classText.equals(classKey) == true)
            {
              classText = webResHelp.getText(wsSessionBean.getLocale(), "valdator.ngoswebservices.objecttext.UNKNOWN");
            }
            responseBean.setLastItemObjectText(classText);

            // now build up the string of the eventassistancetype
            String who = null;
            String actionText = null;
            String actionTextKey = null;

            // Mail objects are described by direction and counterpart address, all other objects
            // by listener type and last modifier.
            if (clientBean instanceof MailObjectClientBean)
            {
              // A mail status of "inbox" counts as received; any other status counts as sent.
              MailObjectClientBean mailObject = (MailObjectClientBean) clientBean;
              // check if is sent or received

              if (mailObject.getMailStatus().equals("inbox"))
              {
                // received
                actionTextKey = "valdator.ngoswebservices.eventassistance.MailReceived";
                try
                {
                  // Only the first sender address is used; a null or empty address array throws
                  // here, is caught, and leaves who null.
                  who = mailObject.getFromAddress()[0];
                }
                catch (Exception e)
                {
                  // no from address
                }
              }
              else
              {
                // sent
                actionTextKey = "valdator.ngoswebservices.eventassistance.MailSent";
                try
                {
                  // Only the first recipient address is used; a missing one leaves who null in the
                  // same way.
                  who = mailObject.getToAddress()[0];
                }
                catch (Exception e)
                {
                  // no to address
                }
              }
              // isMail is set only on the mail branch and otherwise keeps its default.
              responseBean.setIsMail(true);
            }
            else
            {
              // if no mail gets the active state and then gets the user
              if (eaBean.getType().equals("createObjectListener"))
              {
                // Listener types other than create and update leave actionTextKey null, which
                // later yields an empty action text.
                actionTextKey = "valdator.ngoswebservices.eventassistance.StateCreated";
              }
              else if (eaBean.getType().equals("updateObjectListener"))
              {
                actionTextKey = "valdator.ngoswebservices.eventassistance.StateUpdated";
              }

              // now load the last modifier of this object
              String fullName = null;
              try
              {
                // Any failure along the modifier chain sets who to an empty string, so for
                // non-mail objects who is never null, unlike the mail branch.
                fullName = clientBean.getLastModifier().getInfoUserProfile().getFullName();
                who = webResHelp.getFullName(wsSessionBean.getLocale(), fullName);
              }
              catch (Exception e)
              {
                // no modifierUser assigned
                fullName = "";
                who = "";
              }
            }

            if (actionTextKey != null)
            {
              // The action key is resolved to text in the caller's locale; without a key the
              // action text is an empty string, never null.
              actionText = webResHelp.getText(wsSessionBean.getLocale(), actionTextKey);
            }
            else
            {
              actionText = "";
            }

            responseBean.setActionText(actionText);
            responseBean.setWho(who);
          }
        }
        catch (Exception localException)
        {
          // the referenced object could not be loaded, so no new items are reported
        }
      }
    }
    catch (valdator.roi.exception.RoiException re)
    {
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }

    // return the response back to the end user
    return responseBean;
  } //eventAssistanceHasNewItemsExtendedImpl()

}
