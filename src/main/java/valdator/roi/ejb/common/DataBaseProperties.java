/*
 * Reads content-transfer settings from the Roi property bundle, held statically and reloaded by a
 * constructor call at most once per interval. Each getter parses its integer key and falls back to
 * a built-in default when the key is missing or not a number; the size getters convert kilobytes
 * to bytes.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

public class DataBaseProperties
{
	private static ReloadablePropertyResourceBundle property = null;

	private static long lastLoadTime = 0;
	/**
	 * Reload interval in milliseconds.
	 */
	private static long timerOffset = 20000;
	
	public DataBaseProperties()
	{
		init();
	}
	
	// reloads the property bundle at most once per timerOffset milliseconds
	private static synchronized void init()
	{
		long currentTime = System.currentTimeMillis();
		// lastLoadTime holds the next allowed reload time: a load at t sets it to t+20000, so
		// constructors within the next 20 seconds reuse the loaded bundle.
		if (lastLoadTime < currentTime)
		{
			lastLoadTime = currentTime + timerOffset;
			property = (ReloadablePropertyResourceBundle)ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi");
		}
	}


	public int getContentTransferBufferSize()
	{
		int size = 32;
		try
		{
			size = new Integer(property.getString("valdator.roi.database.content.transfer.buffer.Size")).intValue();
		}
		catch (Exception ex)
		{
		}
		// Example: a configured 64 gives 65536 bytes; the default gives 32768.
		return size*1024;
	}

	public int getContentTransferMaxInMemory()
	{
		int maxInMemory = 20;
		try
		{
			maxInMemory = new Integer(property.getString("valdator.roi.database.content.transfer.buffer.MaxInMemory")).intValue();
		}
		catch (Exception ex)
		{
		}
		return maxInMemory;
	}
	
	public int getContentTransferTimeToLiveInMemory()
	{
		int timeToLive = 5;
		try
		{
			timeToLive = new Integer(property.getString("valdator.roi.database.content.transfer.buffer.TimeToLiveInMemory")).intValue();
		}
		catch (Exception ex)
		{
		}
		return timeToLive;
	}

	public int getContentTransferBufferSizeMin()
	{
		int size = 1;
		try
		{
			size = new Integer(property.getString("valdator.roi.database.content.transfer.buffer.size.Min")).intValue();
		}
		catch (Exception ex)
		{
		}
		// The default gives 1024 bytes.
		return size*1024;
	}

	public int getContentTransferBufferSizeMax()
	{
		int size = 960;
		try
		{
			size = new Integer(property.getString("valdator.roi.database.content.transfer.buffer.size.Max")).intValue();
		}
		catch (Exception ex)
		{
		}
		// The default gives 983040 bytes.
		return size*1024;
	}

	public String getDatabaseInterface()
	{
		return property.getString("valdator.roi.database.Interface");
	}
	
}
