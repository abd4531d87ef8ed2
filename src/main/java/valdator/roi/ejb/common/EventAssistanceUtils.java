/*
 * Keeps per-event sets of user ids in a database table as bitmasks, each user mapped to a row
 * number and a bit inside a 63-bit row. A caller builds the set in memory with initBitHash and
 * repeated setBitHash calls, then writes it with insertBitHashToDB, which replaces any rows
 * already stored for that event id. Other methods read the events whose mask has a user's bit set,
 * clear a user's bit, delete an event, or purge entries older than the configured lifetime. All
 * SQL comes from the database-specific DatabaseInterface, and every method uses the connection
 * given to the constructor.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class EventAssistanceUtils {

	private Connection connection = null;
	/**
	 * Users per stored row, so bits 0 to 62 of a long are used.
	 */
	private int BITINROW = 63;
	/**
	 * Maps a row number (Long) to the BitValue holding the OR of that row's user bits; initBitHash
	 * must be called before setBitHash or insertBitHashToDB.
	 */
	private Hashtable bitHash = null;

	private DatabaseInterface dbi = null;

	public EventAssistanceUtils(Connection connection) throws Exception {
		super();
		this.connection = connection;
		dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
	}

	/**
	 * Example: userId 130 has bit 130 % 63 = 4 and row (130 - 4) / 63 = 2.
	 */
	public int getRowNumber(int userId) {
		return (userId - getBitNumber(userId)) / BITINROW;
	}

	public int getBitNumber(int userId) {
		return userId % BITINROW;
	}

	public void initBitHash() {
		bitHash = new Hashtable();
	}

	public void deleteExpirationObjects() throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(dbi.getEAStatement1());
			int holdTimeInDays = new RoiProperties().getEventAssistanceLifeTime();
			// The cutoff is the current time minus the configured lifetime in days.
			long expirationdate = getDateToDB(holdTimeInDays);
			System.err.println("expirationdate = " + expirationdate);
			stmt.setLong(1, expirationdate);
			stmt.execute();
		}
		catch (Exception e) {
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}

		}
	}

	public ArrayList getUserIds(int userId, int amount) throws Exception {
		return getUserIds(userId, amount, null, null); //no filtering
	}

	/**
	 * The user's row and single-bit mask are bound as parameters; at most amount rows are
	 * collected, and on a query error the ids gathered so far are still returned.
	 */
	public ArrayList getUserIds(int userId, int amount, String[] classNames, String eventType) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		String stmtStr = dbi.getEAStatement2(classNames, eventType);
		int rowNumber = 0;
		long bitMask = 0;
		try {
			stmt = connection.prepareStatement(stmtStr);
			rowNumber = getRowNumber(userId);
			bitMask = getBitNumber(userId);

			stmt.setInt(1, rowNumber);
			// For userId 130 the mask is 1 << 4 = 16.
			bitMask = 0x01l << ((int) bitMask);
			stmt.setLong(2, bitMask);
			rs = stmt.executeQuery();
			int counter = 0;
			while (rs.next() && counter < amount) {
				EventAssistanceBean eab = new EventAssistanceBean();
				eab.setId(new Long(rs.getLong(1)));
				eab.setType(rs.getString(2));
				eab.setClassName(rs.getString(3));
				al.add(eab);
				counter++;
			}
		}
		catch (Exception e) {
			System.err.println("STMT: " + stmtStr + ", " + rowNumber + ", " + bitMask);
			e.printStackTrace(System.err);
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}
		}
		return al;
	}

	/**
	 * Binds the user's bit mask, row number and the event id to the fourth statement, so only that
	 * user's bit in that event is affected.
	 */
	public void deleteUserFromId(int userId, long Id) throws Exception {
		PreparedStatement stmt = null;
		PreparedStatement stmtRow = null;
		try {
			stmtRow = connection.prepareStatement(dbi.getEAStatement3());
			stmtRow.setLong(1, Id);
			stmtRow.setInt(2, getRowNumber(userId));
			stmt = connection.prepareStatement(dbi.getEAStatement4());
			long bitMask = getBitNumber(userId);
			bitMask = 0x01l << ((int) bitMask);
			stmt.setLong(1, bitMask);
			stmt.setInt(2, getRowNumber(userId));
			stmt.setLong(3, Id);
			stmt.execute();
		}
		catch (Exception e) {
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}
			try {
				stmtRow.close();
				stmtRow = null;
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the fifth statement for the user's row, then the sixth with the user's bit mask and
	 * row, across all event ids.
	 */
	public void deleteUserFromAllIds(int userId) throws Exception {
		PreparedStatement stmt = null;
		PreparedStatement stmtRow = null;
		try {
			stmtRow = connection.prepareStatement(dbi.getEAStatement5());
			stmtRow.setInt(1, getRowNumber(userId));
			stmtRow.execute();
			stmt = connection.prepareStatement(dbi.getEAStatement6());
			long bitMask = getBitNumber(userId);
			bitMask = 0x01l << ((int) bitMask);
			stmt.setLong(1, bitMask);
			stmt.setInt(2, getRowNumber(userId));
			stmt.execute();
		}
		catch (Exception e) {
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}
			try {
				stmtRow.close();
				stmtRow = null;
			}
			catch (Exception e) {
			}
		}

	}

	/**
	 * Users 4 and 67 both have bit 4 but fall in rows 0 and 1, so they go to different entries;
	 * users 4 and 5 share row 0, whose value becomes 48.
	 */
	public void setBitHash(int userId) {
		Long row = new Long(getRowNumber(userId));
		BitValue bv = null;
		if (bitHash.containsKey(row)) {
			bv = (BitValue) bitHash.get(row);
		}
		else {
			bv = new BitValue();
			bitHash.put(row, bv);
		}
		bv.addBit(getBitNumber(userId));
	}

	public void deleteId(long id) throws Exception {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(dbi.getEAStatement7());
			stmt.setLong(1, id);
			stmt.execute();
		}
		catch (Exception e) {
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Existing rows for the event id are deleted first, then one batched row is written per row
	 * number in bitHash, each stamped with the current time as its date.
	 */
	public void insertBitHashToDB(EventAssistanceBean eab) throws Exception {
		PreparedStatement stmt = null;
		try {
			deleteId(eab.getId());
			stmt = connection.prepareStatement(dbi.getEAStatement8());
			long expirationdate = getDateToDB(0);
			Enumeration keyEnum = bitHash.keys();
			while (keyEnum.hasMoreElements()) {
				Long key = (Long) keyEnum.nextElement();
				BitValue bv = (BitValue) bitHash.get(key);
				stmt.setLong(1, eab.getId());
				stmt.setLong(2, key);
				stmt.setLong(3, bv.getBitValue());
				stmt.setLong(4, expirationdate);
				stmt.setString(5, eab.getType());
				stmt.setString(6, eab.getClassName());
				stmt.addBatch();
			}
			stmt.executeBatch();
			stmt.clearBatch();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		finally {
			try {
				stmt.close();
				stmt = null;
			}
			catch (Exception e) {
			}
		}
	}

	public int getHashCount() {
		return bitHash.size();
	}

	/**
	 * Returns the current time minus the given number of days in epoch milliseconds;
	 * getDateToDB(0) is now with milliseconds dropped.
	 */
	public long getDateToDB(int day) {
		Date d = new Date();
		return getDateToDB(d, day);
	}

	private long getDateToDB(Date d, int day) {
		// GregorianCalendar is lenient by default, so a day value below 1 rolls back into earlier
		// months instead of failing.
		GregorianCalendar gc = new GregorianCalendar(d.getYear() + 1900, d.getMonth(), d.getDate() - day, d.getHours(), d.getMinutes(), d.getSeconds());
		long dbdate = gc.getTime().getTime();
		return dbdate;
	}

	public void printBitHash() {
		Enumeration keyEnum = bitHash.keys();
		while (keyEnum.hasMoreElements()) {
			Long key = (Long) keyEnum.nextElement();
			BitValue bv = (BitValue) bitHash.get(key);
		}
	}

	private class BitValue {
		private long bitValue = 0;

		public BitValue() {
			super();
		}

		public long getBitValue() {
			return bitValue;
		}

		public void setBitValue(long bitValue) {
			this.bitValue = bitValue;
		}

		/*
		 *  add a bit position to BitValue
		 */
		public void addBit(int bit) {
			// OR-ing makes repeated adds of the same bit harmless.
			bitValue = bitValue | (0x01l << bit);
		}
	}
}
