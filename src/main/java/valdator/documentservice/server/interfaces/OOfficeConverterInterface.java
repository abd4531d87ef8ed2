package valdator.documentservice.server.interfaces;

/**
 * A conversion run by OOfficeUtils with the connected office.
 */
public interface OOfficeConverterInterface {

    /** Converts with the office service manager given. */
    public void runConversion(Object officeServiceManager) throws Exception;
}
