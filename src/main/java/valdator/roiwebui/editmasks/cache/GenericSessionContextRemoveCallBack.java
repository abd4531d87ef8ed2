/*
 * Consulted by GenericEditMaskUtils before a cached SessionContext is dropped. Returning false
 * keeps the context, except when the cache removes it for size.
 */
package valdator.roiwebui.editmasks.cache;

/**
 * Run when a SessionContext is removed from the edit-mask cache; the result tells whether the
 * removal may proceed.
 */
public interface GenericSessionContextRemoveCallBack
{
    public boolean removeCallback(Object key, Object object, boolean removedByTimer, boolean removedBySize) throws Exception;
}
