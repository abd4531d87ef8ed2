package valdator.ngos.dynawebservices.server.services;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;

/**
 * Base of the NgOS web services: a public call x(request) is dispatched to xImpl(request, WebServiceSessionBean,
 * SessionController) of the same service.
 */
public class DynaWebservicesNgOsHandlerImpl {

    /**
     * Calls the Impl method of the calling web-service method with the caller's web-service session and
     * SessionController and returns its response, or errorResponse with the error set when the call fails.
     */
    protected DynaGenericResponseBean invoke(DynaGenericRequestBean requestBean, DynaGenericResponseBean errorResponse)
            throws DynaWebservicesException {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
