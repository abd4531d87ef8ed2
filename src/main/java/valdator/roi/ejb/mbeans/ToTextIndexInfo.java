/*
 * Stores text index queue counts, the current object ID and two timestamps for other code to set
 * and read, shared through one lazily created static instance.
 */
package valdator.roi.ejb.mbeans;

import java.util.Date;

public class ToTextIndexInfo {
	
	/**
	 * Public and settable, so setToTextIndexInfo can replace the instance that getInstance
	 * returns; getToTextIndexInfo returns null until an instance is created or set.
	 */
	public static ToTextIndexInfo toTextIndexInfo = null;
	/**
	 * All counters start at 0 and change only through their setters.
	 */
	private long textIndexQueue = 0;
	private long textIndexQueue1 = 0;
	private long textIndexQueue2 = 0;
	
	private long actIndexQueuePre= 0;
	public long getActIndexQueuePre() {
		return actIndexQueuePre;
	}

	public void setActIndexQueuePre(long actIndexQueuePre) {
		this.actIndexQueuePre = actIndexQueuePre;
	}

	private long actIndexQueue = 0;
	/**
	 * This field and both dates are public as well as having accessors; the dates stay null until
	 * set.
	 */
	public long actIndexedObjectId = 0;
	public Date lastObjectIndexTime = null;
	public Date lastIndexLoopTime = null;

	public long getTextIndexQueue1() {
		return textIndexQueue1;
	}

	public void setTextIndexQueue1(long textIndexQueue1) {
		this.textIndexQueue1 = textIndexQueue1;
	}

	public long getTextIndexQueue2() {
		return textIndexQueue2;
	}

	public void setTextIndexQueue2(long textIndexQueue2) {
		this.textIndexQueue2 = textIndexQueue2;
	}

	public static ToTextIndexInfo getToTextIndexInfo() {
		return toTextIndexInfo;
	}

	public static void setToTextIndexInfo(ToTextIndexInfo toTextIndexInfo) {
		ToTextIndexInfo.toTextIndexInfo = toTextIndexInfo;
	}

	public long getTextIndexQueue() {
		return textIndexQueue;
	}

	public void setTextIndexQueue(long textIndexQueue) {
		this.textIndexQueue = textIndexQueue;
	}

	public long getActIndexQueue() {
		return actIndexQueue;
	}

	public void setActIndexQueue(long actIndexQueue) {
		this.actIndexQueue = actIndexQueue;
	}

	public long getActIndexedObjectId() {
		return actIndexedObjectId;
	}

	public void setActIndexedObjectId(long actIndexedObjectId) {
		this.actIndexedObjectId = actIndexedObjectId;
	}

	public Date getLastObjectIndexTime() {
		return lastObjectIndexTime;
	}

	public void setLastObjectIndexTime(Date lastObjectIndexTime) {
		this.lastObjectIndexTime = lastObjectIndexTime;
	}

	public Date getLastIndexLoopTime() {
		return lastIndexLoopTime;
	}

	public void setLastIndexLoopTime(Date lastIndexLoopTime) {
		this.lastIndexLoopTime = lastIndexLoopTime;
	}

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized ToTextIndexInfo getInstance() {
		if (toTextIndexInfo == null)
			toTextIndexInfo = new ToTextIndexInfo();
		return toTextIndexInfo;
	}
}
