package valdator.ngos.dynawebservices.server.services.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ClearCacheRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyBundleResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyGroupResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetEADesignerDefRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetEADesignerDefResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ListPropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ListPropertyBundleResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.MetaDbObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyGroupRequestBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.common.MetaDbGlobalCacheHandler;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyGroupObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Web service for metadb bundles, entries and groups. Each public call is paired with an ...Impl
 * method that takes the same request plus the caller's session and a SessionController. Every Impl
 * method reports failure through the response bean instead of throwing.
 */
public class MetaDbService extends BaseItemService {

	/**
	 * create a metadb property bundle.
	 * @param requestBean to pass all values to create the metadb property bundle
	 * @return properties of the new metadb property bundle
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyBundleResponseBean createPropertyBundle(final CreatePropertyBundleRequestBean requestBean) throws DynaWebservicesException {
		// The result of invoke is cast to the specific response type, so the cast succeeds only if
		// invoke hands back that type rather than the generic bean passed in. The same holds for
		// every wrapper below.
		return (CreatePropertyBundleResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}
	
	/**
	 * update a metadb property bundle
	 * @param requestBean to pass all values to update the metadb property bundle
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyBundle(final UpdatePropertyBundleRequestBean requestBean) throws DynaWebservicesException {
		return (DynaGenericResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * create a metadb property entry.
	 * @param requestBean to pass all values to create the metadb property entry
	 * @return properties of the new metadb property entry
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyEntryResponseBean createPropertyEntry(final CreatePropertyEntryRequestBean requestBean) throws DynaWebservicesException {
		return (CreatePropertyEntryResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}
	
	/**
	 * update a metadb property entry
	 * @param requestBean to pass all values to update the metadb property entry
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyEntry(final UpdatePropertyEntryRequestBean requestBean) throws DynaWebservicesException {
		return (DynaGenericResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * create a metadb property group.
	 * @param requestBean to pass all values to create the metadb property group
	 * @return properties of the new metadb property group
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyGroupResponseBean createPropertyGroup(final CreatePropertyGroupRequestBean requestBean) throws DynaWebservicesException {
		return (CreatePropertyGroupResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}
	
	/**
	 * update a metadb property group
	 * @param requestBean to pass all values to update the metadb property group
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyGroup(final UpdatePropertyGroupRequestBean requestBean) throws DynaWebservicesException {
		return (DynaGenericResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * get value of a metadb property entry
	 * @param requestBean to pass all values to get value of a metadb property entry
	 * @return value of the metadb property entry
	 * @throws DynaWebservicesException
	 */
	public GetPropertyValueResponseBean getPropertyValue(final GetPropertyValueRequestBean requestBean) throws DynaWebservicesException {
		return (GetPropertyValueResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * list items of a metadb property bundle
	 * @param requestBean to pass all values to list items of a metadb property bundle
	 * @return items of the metadb property bundle
	 * @throws DynaWebservicesException
	 */
	public ListPropertyBundleResponseBean listPropertyBundle(final ListPropertyBundleRequestBean requestBean) throws DynaWebservicesException {
		return (ListPropertyBundleResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * clear metadb cache
	 * @param requestBean to pass all values to clear metadb cache
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean clearCache(final ClearCacheRequestBean requestBean) throws DynaWebservicesException {
		return (DynaGenericResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}
	
	/**
	 * create a string with metadb structure as a tree
	 * @param requestBean to pass all values to create the tree structure string
	 * @return tree structure string
	 * @throws DynaWebservicesException
	 */
	public GetEADesignerDefResponseBean createEADesignerDef(final GetEADesignerDefRequestBean requestBean) throws DynaWebservicesException {
		return (GetEADesignerDefResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	/**
	 * implementation of the method {@link MetaDbService#createPropertyBundle(CreatePropertyBundleRequestBean)}. 
	 * @param requestBean to pass all values to create the metadb property bundle
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return properties of the new metadb property bundle
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyBundleResponseBean createPropertyBundleImpl(CreatePropertyBundleRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final CreatePropertyBundleResponseBean responseBean = new CreatePropertyBundleResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// create the metadb property bundle with all given parameters
			final MetaDbPropertyBundleObjectSessionFacade bundleSessionFacade = new MetaDbPropertyBundleObjectSessionFacade(
					sessionController);
			// The cast fails with ClassCastException if the lookup finds something that is not a
			// folder, which is reported as UNKNOWN_ERROR.
			final FolderObjectClientBean destinationFolder =
				(FolderObjectClientBean) lookupObject(sessionController, requestBean.getDestinationFolder());

			bundleSessionFacade.setWithTransaction(true);
			bundleSessionFacade.setDestinationFolder(destinationFolder);
			bundleSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			bundleSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getDescription());

			final GlobalObjectClientBean entryObject = (GlobalObjectClientBean) bundleSessionFacade.create();
			final MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
			entryLookupBean.setObjectId(entryObject.getId());
			entryLookupBean.setName(entryObject.getName());
			responseBean.setMetaDbObject(entryLookupBean);
			
			rth.end();
			// Clearing rth after end() tells the finally block that the transaction completed. Any
			// path that leaves it set, whether an exception or an early return, gets the
			// transaction aborted there.
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			// rth is non-null here only when end() was not reached. Errors from abort are
			// swallowed so they cannot replace the error already written to the response.
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#updatePropertyBundle(UpdatePropertyBundleRequestBean)}. 
	 * @param requestBean to pass all values to update the metadb property bundle
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyBundleImpl(final UpdatePropertyBundleRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
		final DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// update the metadb property bundle with all given parameters
			final MetaDbPropertyBundleObjectSessionFacade bundleSessionFacade = new MetaDbPropertyBundleObjectSessionFacade(
					sessionController);

			// check if the metadb property bundle can be found
			final GlobalObjectClientBean bundle = lookupObject(sessionController, requestBean.getMetaDbBundleObject());
			if (bundle == null) {
				responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
				responseBean.setErrorCode(100);
				responseBean.setLogError("Given metaDb bundle was not found: " + requestBean.getMetaDbBundleObject());
				// Returning here leaves rth set, so the finally block aborts the transaction begun
				// above. The caller gets the ObjectNotFound key with error code 100 and no
				// exception.
				return responseBean;
			}

			bundleSessionFacade.setGlobalObject(bundle);
			bundleSessionFacade.setWithTransaction(true);
			bundleSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			bundleSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getDescription());

			bundleSessionFacade.update();
			
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#createPropertyEntry(CreatePropertyEntryRequestBean)}. 
	 * @param requestBean to pass all values to create the metadb property entry
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return properties of the new metadb property entry
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyEntryResponseBean createPropertyEntryImpl(CreatePropertyEntryRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final CreatePropertyEntryResponseBean responseBean = new CreatePropertyEntryResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// create the metadb property entry with all given parameters
			final MetaDbPropertyEntryObjectSessionFacade entrySessionFacade = new MetaDbPropertyEntryObjectSessionFacade(
					sessionController);
			final FolderObjectClientBean destinationFolder =
				(FolderObjectClientBean) lookupObject(sessionController, requestBean.getDestinationFolder());

			entrySessionFacade.setWithTransaction(true);
			entrySessionFacade.setDestinationFolder(destinationFolder);
			entrySessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			entrySessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean
					.getDescription());

			// set the value depended on the data type
			// (1: string, 64: string array, 4096: content stream, 8192: encrypted)
			final String[] value = requestBean.getEntryValue();
			final long type = requestBean.getEntryDataType();
			// Type 0 sets no value, so the entry is created with only name and description.
			if (type != 0L) {
				// A null or empty array, or a null first element, also leaves the value unset for
				// every type. For type 64 only the first element is checked, yet the whole array
				// is stored.
				if ((value != null) && value.length > 0 && value[0] != null) {
					if (type == 1L) {
						entrySessionFacade.setAttribute("STRINGVALUE", value[0]);
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(1L));
					} else if (type == 64L) {
						entrySessionFacade.setAttribute("STRINGARRAYVALUE", value);
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(64L));
					} else if (type == 4096L) {
						StringUtils su = new StringUtils();
						entrySessionFacade.setContentStream(su.stringToStream(value[0]));
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(4096L));
					} else if (type == 8192L) {
						// Unlike the other branches, this one sets no ENTRYDATATYPE attribute. Any
						// type other than 1, 64, 4096 and 8192 sets no value at all.
						entrySessionFacade.setEncryptedValue(value[0]);
					}
				}
			}

			final GlobalObjectClientBean entryObject = (GlobalObjectClientBean) entrySessionFacade.create();
			final MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
			entryLookupBean.setObjectId(entryObject.getId());
			entryLookupBean.setName(entryObject.getName());
			responseBean.setMetaDbObject(entryLookupBean);
			
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#updatePropertyEntry(UpdatePropertyEntryRequestBean)}. 
	 * @param requestBean to pass all values to update the metadb property entry
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyEntryImpl(final UpdatePropertyEntryRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
		final DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// update the metadb property entry with all given parameters
			final MetaDbPropertyEntryObjectSessionFacade entrySessionFacade = new MetaDbPropertyEntryObjectSessionFacade(
					sessionController);

			// check if the metadb property entry can be found
			final GlobalObjectClientBean entry = lookupObject(sessionController, requestBean.getMetaDbEntryObject());
			if (entry == null) {
				responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
				responseBean.setErrorCode(100);
				responseBean.setLogError("Given metaDb entry was not found: " + requestBean.getMetaDbEntryObject());
				return responseBean;
			}

			entrySessionFacade.setGlobalObject(entry);
			entrySessionFacade.setWithTransaction(true);
			entrySessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			entrySessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getDescription());

			// set the value depended on the data type
			// (1: string, 64: string array, 4096: content stream, 8192: encrypted)
			final String[] value = requestBean.getEntryValue();
			final long type = requestBean.getEntryDataType();
			if (type != 0L) {
				// Same value rules as in createPropertyEntryImpl. Name and description above are
				// written even when no value is set here.
				if ((value != null) && value.length > 0 && value[0] != null) {
					if (type == 1L) {
						entrySessionFacade.setAttribute("STRINGVALUE", value[0]);
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(1L));
					} else if (type == 64L) {
						entrySessionFacade.setAttribute("STRINGARRAYVALUE", value);
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(64L));
					} else if (type == 4096L) {
						StringUtils su = new StringUtils();
						entrySessionFacade.setContentStream(su.stringToStream(value[0]));
						entrySessionFacade.setAttribute("ENTRYDATATYPE",
								new Long(4096L));
					} else if (type == 8192L) {
						entrySessionFacade.setEncryptedValue(value[0]);
					}
				}
			}

			entrySessionFacade.update();

			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#createPropertyGroup(CreatePropertyGroupRequestBean)}. 
	 * @param requestBean to pass all values to create the metadb property group
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return properties of the new metadb property group
	 * @throws DynaWebservicesException
	 */
	public CreatePropertyGroupResponseBean createPropertyGroupImpl(CreatePropertyGroupRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final CreatePropertyGroupResponseBean responseBean = new CreatePropertyGroupResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// create the metadb property group with all given parameters
			final MetaDbPropertyGroupObjectSessionFacade groupSessionFacade = new MetaDbPropertyGroupObjectSessionFacade(
					sessionController);
			final FolderObjectClientBean destinationFolder =
				(FolderObjectClientBean) lookupObject(sessionController, requestBean.getDestinationFolder());

			groupSessionFacade.setWithTransaction(true);
			groupSessionFacade.setDestinationFolder(destinationFolder);
			groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			groupSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getDescription());

			final GlobalObjectClientBean entryObject = (GlobalObjectClientBean) groupSessionFacade.create();
			final MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
			entryLookupBean.setObjectId(entryObject.getId());
			entryLookupBean.setName(entryObject.getName());
			responseBean.setMetaDbObject(entryLookupBean);
			
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#updatePropertyGroup(UpdatePropertyGroupRequestBean)}. 
	 * @param requestBean to pass all values to update the metadb property group
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean updatePropertyGroupImpl(final UpdatePropertyGroupRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, final SessionController sessionController) throws DynaWebservicesException {
		final DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();

			// update the metadb property group with all given parameters
			final MetaDbPropertyGroupObjectSessionFacade groupSessionFacade = new MetaDbPropertyGroupObjectSessionFacade(
					sessionController);

			// check if the metadb property group can be found
			final GlobalObjectClientBean group = lookupObject(sessionController, requestBean.getMetaDbGroupObject());
			if (group == null) {
				responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
				responseBean.setErrorCode(100);
				responseBean.setLogError("Given metaDb group was not found: " + requestBean.getMetaDbGroupObject());
				return responseBean;
			}
			
			groupSessionFacade.setGlobalObject(group);
			groupSessionFacade.setWithTransaction(true);
			groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
			groupSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getDescription());
			
			groupSessionFacade.update();

			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}
		
		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#getPropertyValue(GetPropertyValueRequestBean)}. 
	 * @param requestBean to pass all values to get value of a metadb property entry
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return value of the metadb property entry
	 * @throws DynaWebservicesException
	 */
	public GetPropertyValueResponseBean getPropertyValueImpl(GetPropertyValueRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final GetPropertyValueResponseBean responseBean = new GetPropertyValueResponseBean();
		
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// A null result is not an error: the response then carries neither value nor metaDb
			// object and has no error key set.
			final MetaDbPropertyBean item = lookupMetaDbObject(sessionController, requestBean.getMetaDbObject(), requestBean.getNotCached());
			if (item != null) {
				if (item instanceof MetaDbPropertyEntryBean) {
					final MetaDbPropertyEntryBean mdbObject = (MetaDbPropertyEntryBean) item;

					final MetaDbUtils mdbu = new MetaDbUtils(sessionController);
					// The value comes from replaceStringValue for the entry's own data type, not
					// from the raw stored attribute.
					responseBean.setEntryValue(mdbu.replaceStringValue(mdbObject, mdbObject.getEntryDataType()));
					responseBean.setEntryDataType(mdbObject.getEntryDataType());
				}

				// use the path, given in the lookup object.
				final MetaDbObjectLookupBean metaDbObject = new MetaDbObjectLookupBean();
				metaDbObject.setName(item.getName());
				// The property key is echoed from the request, not taken from the found item, so
				// it stays null when the lookup was by id.
				metaDbObject.setPropertyKey(requestBean.getMetaDbObject().getPropertyKey());
				metaDbObject.setObjectId(item.getId());
				responseBean.setMetaDbObject(metaDbObject);
			}
					
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}

		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#listPropertyBundle(ListPropertyBundleRequestBean)}. 
	 * @param requestBean to pass all values to list items of a metadb property bundle
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return items of the metadb property bundle
	 * @throws DynaWebservicesException
	 */
	public ListPropertyBundleResponseBean listPropertyBundleImpl(ListPropertyBundleRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final ListPropertyBundleResponseBean responseBean = new ListPropertyBundleResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// getMetaDbObject() must not be null. Otherwise the NullPointerException here is
			// reported as UNKNOWN_ERROR.
			final String propertyKey = requestBean.getMetaDbObject().getPropertyKey();
			final boolean notCached = requestBean.getNotCached();
			MetaDbObjectLookupBean[] metaDbObjects = null;
			
			final MetaDbPropertyBean path = lookupMetaDbObject(sessionController, requestBean.getMetaDbObject(), notCached);
			if (path != null) {
				if (path instanceof MetaDbPropertyBundleBean) {
					final MetaDbUtils mdbu = new MetaDbUtils(sessionController);
					final MetaDbPropertyBean[] items = mdbu.getItems(propertyKey, (MetaDbPropertyBundleBean) path, notCached);
					if (items != null) {
						int len = items.length;
						ArrayList metaDbObjectsTemp = new ArrayList();
						for (int i = 0; i < len; i++) {
							// filter: 0 = all items, 1 = bundles only, 2 = entries only
							final int filterForType = requestBean.getFilterForType();
							if ((filterForType == 0) ||
									(filterForType == 1 && items[i] instanceof MetaDbPropertyBundleBean) ||
									(filterForType == 2 && items[i] instanceof MetaDbPropertyEntryBean)) {
								final MetaDbObjectLookupBean mdbObject = new MetaDbObjectLookupBean();
								mdbObject.setName(items[i].getName());
								// Each child's key is the parent key plus "/" plus its name, e.g.
								// "a/b" and "c" give "a/b/c", so the key can be sent back to list
								// one level deeper. A lookup by id gives no key; the id then serves.
								mdbObject.setPropertyKey(propertyKey == null ? null : propertyKey + "/" + items[i].getName());
								mdbObject.setObjectId(items[i].getId());
								metaDbObjectsTemp.add(mdbObject);
							}
						}
						int retLen = metaDbObjectsTemp.size();
						// When nothing matches, or the path is not a bundle, the response holds
						// null rather than an empty array.
						if (retLen > 0) {
							metaDbObjects = new MetaDbObjectLookupBean[retLen];
							for (int i = 0; i < retLen; i++) {
								metaDbObjects[i] = (MetaDbObjectLookupBean) metaDbObjectsTemp.get(i);
							}
						}
					}
				}
			}
			responseBean.setMetaDbObjects(metaDbObjects);
			
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}

		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#clearCache(ClearCacheRequestBean)}. 
	 * @param requestBean to pass all values to clear metadb cache
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return operation status
	 * @throws DynaWebservicesException
	 */
	public DynaGenericResponseBean clearCacheImpl(ClearCacheRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final DynaGenericResponseBean responseBean = new DynaGenericResponseBean();

		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			
			final MetaDbGlobalCacheHandler cacheHandler = MetaDbGlobalCacheHandler.getInstance();
			// The whole cache, and the cache of the session's MetaDb client, is dropped before any
			// rebuild. Without getRebuildCache() it is left empty when this call returns.
			cacheHandler.invalidateCompleteCache();
			sessionController.getMetaDbInstance().invalidateCache();
			if (requestBean.getRebuildCache()) {
				// warm up the cache again
				MetaDbUtils metaDbUtils = new MetaDbUtils(sessionController);
				// The MetaDbUtils instance is passed to its own warm-up method.
				metaDbUtils.warmupMetaDbStructur(metaDbUtils);
			}
			
			rth.end();
			rth = null;
		} catch (final RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (final Exception abortExp) {
					// what else can we do?
				}
			}
		}

		return responseBean;
	}

	/**
	 * implementation of the method {@link MetaDbService#createEADesignerDef(GetEADesignerDefRequestBean)}. 
	 * @param requestBean to pass all values to create the tree structure string
	 * @param wsSessionBean contains session information of the remote caller
	 * @param sessionController controller to ressources of the server application
	 * @return tree structure string
	 * @throws DynaWebservicesException
	 */
	public GetEADesignerDefResponseBean createEADesignerDefImpl(GetEADesignerDefRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		final GetEADesignerDefResponseBean responseBean = new GetEADesignerDefResponseBean();
	
		String metaDbPath = requestBean.getMetaDBPath();
		String depth = "";
		StringBuffer sBuffer = new StringBuffer();
		
		// metaDb root folder
		StringTokenizer st = new StringTokenizer(metaDbPath, "/");
		while (st.hasMoreElements()) {
			String next = (String) st.nextElement();
			// Each path segment becomes a bundle line one "|" deeper than the last, e.g. "a/b"
			// gives "a (B)" and "|b (B)". depth then ends as "||", where the walk below starts.
			sBuffer.append(depth + next + " (B)\n");
			depth += "|";
		}
		sBuffer.append("--------------------\n");

		// metaDb
		FolderObjectClientBean mdbFolder = null;
		GlobalObjectClientBean globalObject;
		// This method begins no transaction. Any failure is printed and reported through the
		// error key, and the header built so far is still returned.
		try {
			// The path is taken relative to /valdator/ngos/MetaDb/. A target that is not a folder
			// fails the cast and ends the walk with just the header.
			globalObject = sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/" + metaDbPath);
			mdbFolder = (FolderObjectClientBean) globalObject;

			metaDbWalker(sessionController, mdbFolder, metaDbPath, depth, sBuffer);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
		}
		responseBean.setDefString(sBuffer.toString());

		return responseBean;
	}
	
	/**
	 * lookup of the defined object in NGOS and return the result
	 * 
	 * @param sessionController
	 *            controller to ressources of the server application
	 * @param olBean
	 *            contains the properties of the object to lookup
	 * @return the result of the lookup
	 * @throws Exception
	 */
	protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean) throws Exception {
		// Only a MetaDbObjectLookupBean with a non-empty property key is resolved by metadb path,
		// always with the cache allowed (false). Every other lookup falls through to the base
		// class.
		if (olBean instanceof MetaDbObjectLookupBean) {
			MetaDbObjectLookupBean mdlBean = (MetaDbObjectLookupBean) olBean;
			if (mdlBean.getPropertyKey() != null && mdlBean.getPropertyKey().length() > 0) {
				MetaDbUtils mdbu = new MetaDbUtils(sessionController);
				MetaDbPropertyBean propBean = mdbu.findByPath(mdlBean.getPropertyKey(), false);
				return (GlobalObjectClientBean) sessionController.getGlobalObjectById(propBean.getId());
			}
		}
		return super.lookupObject(sessionController, olBean);
	}

	private MetaDbPropertyBean lookupMetaDbObject(SessionController sessionController, MetaDbObjectLookupBean mdlBean, boolean notCached) throws Exception {
		// A non-empty property key takes precedence over any id in the lookup bean, and only this
		// path honours notCached.
		if (mdlBean.getPropertyKey() != null && mdlBean.getPropertyKey().length() > 0) {
			MetaDbUtils mdbu = new MetaDbUtils(sessionController);
			return mdbu.findByPath(mdlBean.getPropertyKey(), notCached);
		} 
		
		GlobalObjectClientBean go = lookupObject(sessionController, mdlBean);
		// An entry gives an entry bean with its data type, a bundle or group a bundle bean, as
		// MetaDbUtils builds them for a lookup by key.
		MetaDbPropertyBean metaDbProperty = new MetaDbPropertyBean();
		if (go instanceof MetaDbPropertyEntryObjectClientBean) {
			metaDbProperty = new MetaDbPropertyEntryBean();
			((MetaDbPropertyEntryBean) metaDbProperty).setEntryDataType(((MetaDbPropertyEntryObjectClientBean) go).getEntryDataType());
		} else if (go instanceof MetaDbPropertyBundleObjectClientBean || go instanceof MetaDbPropertyGroupObjectClientBean) {
			metaDbProperty = new MetaDbPropertyBundleBean();
		}
		metaDbProperty.setId(go.getId());
		metaDbProperty.setName(go.getName());
		metaDbProperty.setIsFolder(go.getIsFolder());
		
		return metaDbProperty;
	}

	/**
	 * Appends one line per item as depth, name, optional "=value", then the sign in parentheses: E
	 * for string and string-array entries, C for content entries, B for bundles, G for groups.
	 * Folders are descended into with one more "|" of depth.
	 */
	private void metaDbWalker(SessionController sessionController, FolderObjectClientBean mdbFolder, String metaDbPath, String depth, StringBuffer sBuffer) throws Exception {
		GlobalObjectClientBean[] subItems = mdbFolder.getItems();
		if (subItems == null) {
			return;
		}
		
		int len = subItems.length;
		for (int i = 0; i < len; i++) {
			String name = subItems[i].getName();
			String sign = "";
			String value = null;

			if (subItems[i] instanceof MetaDbPropertyEntryObjectClientBean) {
				MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) subItems[i];
				if (entry.getEntryDataType() == 1L) {
					sign = "E";
					value = entry.getStringValue();
					// Workaround for meta db entries with the name "Delimiter" and value "||"
					if (name.equalsIgnoreCase("Delimiter") && "||".equals(value)) {
						value = "\\|\\|";
					}
				} else if (entry.getEntryDataType() == 64L) {
					sign = "E";
					value = "";
					String sep = "";
					String[] sArr = entry.getStringArrayValue();
					int len1 = sArr.length;
					for (int j = 0; j < len1; j++) {
						// Array elements are joined with "||", e.g. {"a","b","c"} gives "a||b||c".
						// An empty array gives an empty value.
						value = value + sep + sArr[j];
						sep = "||";
					}
				} else if (entry.getEntryDataType() == 4096L) {
					sign = "C";
					StringUtils stringUtils = new StringUtils();
					value = stringUtils.streamToString(entry.getContentStream());
					// CRLF is folded to LF first; otherwise the next step would leave "\r" before
					// each escaped break. Then every line break gets a preceding backslash, so a
					// multi-line content value stays one logical line.
					value = stringUtils.strReplace(value, "\r\n", "\n");
					value = stringUtils.strReplace(value, "\n", "\\\n");
				}
			} else if (subItems[i] instanceof MetaDbPropertyBundleObjectClientBean) {
				MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) subItems[i];
				sign = "B";
			} else if (subItems[i] instanceof MetaDbPropertyGroupObjectClientBean) {
				MetaDbPropertyGroupObjectClientBean group = (MetaDbPropertyGroupObjectClientBean) subItems[i];
				sign = "G";
			}
			
			sBuffer.append(depth + name);
			// E and C lines always get "=", with an empty value when none was read. Bundles and
			// groups carry no value and get no "=".
			if ((sign.equals("E") || sign.equals("C")) && value == null) {
				value = "";
				sBuffer.append("=" + value);
			} else if (value != null) {
				sBuffer.append("=" + value);
			}
			// An entry with a data type other than 1, 64 or 4096, or an item of any other kind,
			// keeps an empty sign and is written as "name ()".
			sBuffer.append(" (" + sign + ")\n");
			
			// Only folder items are walked further, with the path extended by "/" plus the name
			// and the depth by one "|".
			if (subItems[i] instanceof FolderObjectClientBean) {
				FolderObjectClientBean folder = (FolderObjectClientBean) subItems[i];
				metaDbWalker(sessionController, folder, metaDbPath + "/" + name, depth + "|", sBuffer);
			}
		}
	}
}
