/*
 * Base for search objects that produce a query string through getQuery. The session, parameters
 * and attributes given to the setters are kept in protected fields for subclasses to read.
 */
package valdator.roi.interfaces.search;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public abstract class AbstractSearch
{
  /**
   * Stays null until setSessionController is called.
   */
  protected SessionController sessionController = null;
  protected Hashtable         parameters        = null;
  protected Hashtable         attributes        = null;

  public AbstractSearch()
  {
    parameters = new Hashtable();
    attributes = new Hashtable();
  }

  public abstract String getQuery() throws Exception;

  public void setSessionController(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  public void setParameter(String name, Object value)
  {
    // Hashtable rejects a null name or value with a NullPointerException, and a repeated name
    // replaces the earlier value.
    parameters.put(name, value);
  }

  public void setAttribute(String name, Object value)
  {
    attributes.put(name, value);
  }

  public void setAttributes(Hashtable attributes)
  {
    // Merges rather than replaces: a name already present is overwritten and other names are kept.
    this.attributes.putAll(attributes);
  }

}
