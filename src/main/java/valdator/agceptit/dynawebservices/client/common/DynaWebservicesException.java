package valdator.agceptit.dynawebservices.client.common;

/**
 * Error of a web-service call.
 */
public class DynaWebservicesException extends Exception {
}
