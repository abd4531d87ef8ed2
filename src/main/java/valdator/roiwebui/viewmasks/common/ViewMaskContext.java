/*
 * Name-to-value store shared by the tab loaders of one view-mask request.
 */
package valdator.roiwebui.viewmasks.common;

import java.util.Hashtable;

/**
 * Values the tabs of one view-mask request share.
 */
public class ViewMaskContext
{
  private Hashtable attributes = new Hashtable();

  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(String name, Object value)
  {
    // Hashtable rejects null values, so null means removal here; a null name throws
    // NullPointerException.
    if (value == null)
    {
      attributes.remove(name);
    }
    else
    {
      attributes.put(name, value);
    }
  }
}
