/*
 * Disconnects the cached IMAP session when the cache removes its entry and returns the disconnect
 * result; the key and the removal reason are ignored.
 */
package valdator.roiprotocols.imap.server.common;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.roiprotocols.imap.server.ImapSession;

public class ImapSessionCacheRemoveCallback implements CacheRemoveCallback
{
	public boolean removeFromCacheCallback(Object key, Object object,
			boolean byTimer, boolean bySize) throws Exception
	{
		boolean disconnect = true;
		// A null entry has no session to disconnect, so the default true is returned.
		if (object != null)
		{
			disconnect = ((ImapSession) object).disconectSession();
		}
		return disconnect;
	}
}
