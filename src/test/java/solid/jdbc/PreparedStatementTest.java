/*
 * Tests PreparedStatement binding and ResultSet conversion in the driver against the test server.
 * It covers a round trip of each setter and getter over 21 column types, calendar offsets taken
 * from the value's own date, and conversion and range errors with their SQL states. It sends long
 * values from strings, streams and readers, including short and failing reads. It also covers
 * batches run by the server or by the client and the reuse of statements through the
 * StatementCache connect property. Server batch execution is switched off only around a connect
 * and restored in finally, and the connection made then keeps the client-side behaviour.
 */
package solid.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;

public class PreparedStatementTest extends StandInTestBase {

	@Test
	public void everyAccessorRoundTrips() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_TYPES (I INTEGER, S SMALLINT, T TINYINT, BT BIT, BI BIGINT, R REAL, F FLOAT, "
				+ "DB DOUBLE, N NUMERIC(10,2), DC DECIMAL(8,3), D DATE, TM TIME, TS TIMESTAMP, C CHAR(5), V VARCHAR(20), "
				+ "LV LONG VARCHAR, B BINARY(2), VB VARBINARY(8), WC WCHAR(4), WV WVARCHAR(10), LW LONG WVARCHAR)");
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_TYPES VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// The same UTC calendar is used for both set and get, so Time(0) must come back equal
		// whatever the JVM's default zone is.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		ps.setInt(1, -7);
		ps.setShort(2, (short) 300);
		ps.setByte(3, (byte) 5);
		ps.setBoolean(4, true);
		// 1L << 40 is 1099511627776, which is beyond int range, so BIGINT must carry the full 64
		// bits.
		ps.setLong(5, 1L << 40);
		ps.setFloat(6, 1.5f);
		ps.setDouble(7, 2.25);
		ps.setObject(8, Double.valueOf(-3.5));
		ps.setBigDecimal(9, new BigDecimal("12.34"));
		// DECIMAL(8,3) takes the string 1.5 and returns a BigDecimal with the column's scale,
		// 1.500.
		ps.setString(10, "1.5");
		ps.setDate(11, Date.valueOf("2024-02-29"));
		ps.setTime(12, new Time(0), utc);
		ps.setTimestamp(13, Timestamp.valueOf("2024-01-02 03:04:05.5"));
		ps.setString(14, "ab");
		ps.setObject(15, "text");
		ps.setNull(16, Types.LONGVARCHAR);
		ps.setBytes(17, new byte[] { 1, 2 });
		ps.setBytes(18, new byte[] { 3 });
		// WCHAR(4) pads two characters to four with spaces and reports CHAR in metadata. WVARCHAR
		// keeps its own type name.
		ps.setString(19, "äö");
		ps.setString(20, "\u20ac1");
		ps.setString(21, "wide");
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = con.prepareStatement("SELECT * FROM PS_TYPES").executeQuery();
		assertTrue(rs.next());
		assertEquals(-7, rs.getInt(1));
		assertEquals(300, rs.getShort(2));
		assertEquals(5, rs.getByte(3));
		assertTrue(rs.getBoolean(4));
		assertEquals(1L << 40, rs.getLong(5));
		assertEquals(1.5f, rs.getFloat(6), 0);
		assertEquals(2.25, rs.getDouble(7), 0);
		assertEquals(Double.valueOf(-3.5), rs.getObject(8));
		assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(9));
		assertEquals(new BigDecimal("1.500"), rs.getObject(10));
		assertEquals(Date.valueOf("2024-02-29"), rs.getDate(11));
		assertEquals(new Time(0), rs.getTime(12, utc));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.5"), rs.getTimestamp(13));
		assertEquals("ab   ", rs.getString(14));
		assertEquals("text", rs.getObject(15));
		assertNull(rs.getString(16));
		assertTrue(rs.wasNull());
		assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(17));
		assertArrayEquals(new byte[] { 3 }, (byte[]) rs.getObject(18));
		assertEquals("äö  ", rs.getString(19));
		assertEquals("\u20ac1", rs.getString(20));
		assertEquals("wide", rs.getString(21));
		assertEquals(Types.CHAR, rs.getMetaData().getColumnType(19));
		assertEquals("WVARCHAR", rs.getMetaData().getColumnTypeName(20));
		// For every column that is not null, getColumnClassName must name the exact class that
		// getObject returns.
		for (int i = 1; i <= 21; i++)
			if (rs.getObject(i) != null)
				assertEquals(rs.getObject(i).getClass().getName(), rs.getMetaData().getColumnClassName(i));
		con.close();
	}

	@Test
	public void calendarsTakeTheOffsetOfTheValuesDate() throws Exception {
		Connection con = connect();
		java.time.ZoneId zone = java.time.ZoneId.of("Europe/Helsinki");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
		cal.setTimeInMillis(0); // winter, the values below are in summer
		ResultSet rs = con.createStatement().executeQuery("SELECT DATE '2024-07-15', TIMESTAMP '2024-07-15 10:00:00'");
		assertTrue(rs.next());
		// The calendar's time zone decides the result, not the time the calendar is set to. The
		// expected millis use the offset in force on the value's summer date.
		assertEquals(java.time.ZonedDateTime.of(2024, 7, 15, 0, 0, 0, 0, zone).toInstant().toEpochMilli(), rs.getDate(1, cal).getTime());
		assertEquals(java.time.ZonedDateTime.of(2024, 7, 15, 10, 0, 0, 0, zone).toInstant().toEpochMilli(), rs.getTimestamp(2, cal).getTime());
		con.close();
	}

	@Test
	public void conversionRules() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_CONV (I INTEGER, R DOUBLE, V VARCHAR(3))");
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_CONV VALUES (?, ?, ?)");
		try {
			// Bytes cannot go into an INTEGER parameter, and this is rejected when the value is
			// set.
			ps.setBytes(1, new byte[1]);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("Invalid Conversion"));
		}
		try {
			// Four characters in VARCHAR(3) are caught when set, and the DataTruncation reports a
			// data size of 4.
			ps.setString(3, "abcd");
			fail();
		} catch (DataTruncation e) {
			assertEquals(4, e.getDataSize());
		}
		ps.setInt(1, 300);
		ps.setDouble(2, 1e12);
		try {
			// The execute fails with D1105 because parameter 3 is still unset; it succeeds once
			// parameter 3 is set below.
			ps.executeUpdate();
			fail();
		} catch (SQLException e) {
			assertState("D1105", e);
		}
		ps.setString(3, "abc");
		ps.executeUpdate();
		ResultSet rs = con.createStatement().executeQuery("SELECT I, R, V FROM PS_CONV");
		assertTrue(rs.next());
		try {
			// 300 does not fit in a byte and gives 22005. The double 1e12 read as an int fails
			// with message 07006, yet read as a long it gives 1000000000000.
			rs.getByte(1);
			fail();
		} catch (SQLException e) {
			assertState("22005", e);
		}
		try {
			rs.getInt(2);
			fail();
		} catch (SQLException e) {
			assertEquals("07006", e.getMessage());
		}
		assertEquals(1000000000000L, rs.getLong(2));
		try {
			rs.getDate(1);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("Invalid Assignment"));
		}
		con.close();
	}

	@Test
	public void integersOutOfRangeFail() throws Exception {
		Connection con = connect();
		// 200 is above the byte maximum of 127, -129 is below the byte minimum of -128, and
		// 3000000000 is above the int maximum of 2147483647. Each read must fail with 22005
		// instead of wrapping.
		ResultSet rs = con.createStatement().executeQuery("SELECT 200, '-129', '3000000000'");
		assertTrue(rs.next());
		for (int col = 1; col <= 3; col++) {
			try {
				if (col < 3)
					rs.getByte(col);
				else
					rs.getInt(col);
				fail();
			} catch (SQLException e) {
				assertState("22005", e);
			}
		}
		con.close();
	}

	@Test
	public void longDataGoesInChunks() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_LONG (ID INTEGER, L LONG VARCHAR, B LONG VARBINARY, W LONG WVARCHAR)");
		StringBuilder sb = new StringBuilder();
		// Builds 20000 characters cycling through A to Z, sent as long data to the three long
		// columns.
		for (int i = 0; i < 20000; i++)
			sb.append((char) ('A' + i % 26));
		String big = sb.toString();
		byte bytes[] = big.getBytes();
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_LONG VALUES (?, ?, ?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, big);
		ps.setBytes(3, bytes);
		ps.setString(4, big);
		ps.executeUpdate();
		ps.setInt(1, 2);
		// Row 2 sends the same values from two streams and a reader with exact lengths. Row 3
		// sends L from a reader and W as UTF-16BE bytes through setUnicodeStream, leaving B null.
		ps.setAsciiStream(2, new ByteArrayInputStream(bytes), bytes.length);
		ps.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
		ps.setCharacterStream(4, new StringReader(big), big.length());
		ps.executeUpdate();
		ps.setInt(1, 3);
		ps.setCharacterStream(2, new StringReader(big), big.length());
		ps.setNull(3, Types.LONGVARBINARY);
		byte wide[] = big.getBytes("UTF-16BE");
		ps.setUnicodeStream(4, new ByteArrayInputStream(wide), wide.length);
		ps.executeUpdate();
		// Each pass puts a euro sign into a column that is not wide: L alone, then L at the end of
		// the long text, then the binary column B set by string. Every execute must fail with a
		// message containing UNICODE and insert nothing, so only three rows exist afterwards.
		for (int i = 0; i < 3; i++) {
			ps.setString(2, i == 0 ? "\u20ac" : big + (i == 1 ? "\u20ac" : ""));
			ps.setString(3, i == 2 ? big + "\u20ac" : big);
			try {
				ps.executeUpdate();
				fail();
			} catch (SQLException e) {
				assertTrue(e.getMessage().contains("UNICODE"));
			}
		}
		ResultSet rs = con.createStatement().executeQuery("SELECT L, B, W FROM PS_LONG ORDER BY ID");
		for (int row = 1; row <= 3; row++) {
			assertTrue(rs.next());
			assertEquals(big, rs.getString(1));
			// Row 3 stored null in B, so bytes are compared only for rows 1 and 2.
			if (row < 3)
				assertArrayEquals(bytes, rs.getBytes(2));
			assertEquals(big, rs.getString(3));
		}
		con.close();
	}

	/** Reads at most 1000 bytes per call and reports none available. */
	private static InputStream trickle(byte b[]) {
		return new FilterInputStream(new ByteArrayInputStream(b)) {
			public int available() {
				// Reporting no available bytes means the driver must keep reading until it reaches
				// the declared length.
				return 0;
			}

			public int read(byte buf[], int off, int len) throws IOException {
				return super.read(buf, off, Math.min(len, 1000));
			}
		};
	}

	@Test
	public void shortReadsSendTheWholeValue() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_SHORT (L LONG VARCHAR, B LONG VARBINARY, W LONG WVARCHAR)");
		char chars[] = new char[20000];
		java.util.Arrays.fill(chars, 'q');
		String big = new String(chars);
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_SHORT VALUES (?, ?, ?)");
		// Each source yields at most 1000 units per read, so each 20000-unit value takes at least
		// 20 short reads, and all of them must be sent.
		ps.setAsciiStream(1, trickle(big.getBytes()), big.length());
		ps.setBinaryStream(2, trickle(big.getBytes()), big.length());
		ps.setCharacterStream(3, new FilterReader(new StringReader(big)) {
			public int read(char buf[], int off, int len) throws IOException {
				return super.read(buf, off, Math.min(len, 1000));
			}
		}, big.length());
		ps.executeUpdate();
		ResultSet rs = con.createStatement().executeQuery("SELECT L, B, W FROM PS_SHORT");
		assertTrue(rs.next());
		assertEquals(big, rs.getString(1));
		assertArrayEquals(big.getBytes(), rs.getBytes(2));
		assertEquals(big, rs.getString(3));
		con.close();
	}

	@Test
	public void failingStreamsFailTheExecution() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_BROKEN (L LONG VARCHAR)");
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_BROKEN VALUES (?)");
		// The text has 9000 characters against a declared length of 10000, so a read past the last
		// character reaches the end and the wrapper throws.
		String text = new String(new char[9000]).replace('\0', 'x');
		// each fails where it should end, after its first chunk went out
		ps.setAsciiStream(1, new FilterInputStream(new ByteArrayInputStream(text.getBytes())) {
			public int read(byte buf[], int off, int len) throws IOException {
				int n = super.read(buf, off, len);
				if (n < 0)
					throw new IOException("gone");
				return n;
			}
		}, 10000);
		// On each pass the failing source gives S1000, and a good stream of the same text then
		// succeeds on the same statement. A failing reader is then set for the second pass, so
		// exactly two rows are stored.
		for (int i = 0; i < 2; i++) {
			try {
				ps.executeUpdate();
				fail();
			} catch (SQLException e) {
				assertState("S1000", e);
			}
			ps.setAsciiStream(1, new ByteArrayInputStream(text.getBytes()), text.length());
			ps.executeUpdate();
			ps.setCharacterStream(1, new FilterReader(new StringReader(text)) {
				public int read(char buf[], int off, int len) throws IOException {
					int n = super.read(buf, off, len);
					if (n < 0)
						throw new IOException("gone");
					return n;
				}
			}, 10000);
		}
		ResultSet rs = con.createStatement().executeQuery("SELECT L FROM PS_BROKEN");
		for (int i = 0; i < 2; i++) {
			assertTrue(rs.next());
			assertEquals(text, rs.getString(1));
		}
		assertFalse(rs.next());
		con.close();
	}

	/**
	 * Inserts three rows as a batch, the second with a null V, and checks 3 rows and 2 non-null
	 * values. It then expects addBatch after clearParameters to fail with D1105 and returns the
	 * batch's update counts.
	 */
	private int[] batch(Connection con, String table) throws Exception {
		con.createStatement().execute("CREATE TABLE " + table + " (ID INTEGER PRIMARY KEY, V VARCHAR(10))");
		PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?)");
		for (int i = 1; i <= 3; i++) {
			ps.setInt(1, i);
			if (i == 2)
				ps.setNull(2, Types.VARCHAR);
			else
				ps.setString(2, "v" + i);
			ps.addBatch();
		}
		int counts[] = ps.executeBatch();
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*), COUNT(V) FROM " + table);
		rs.next();
		assertEquals(3, rs.getInt(1));
		assertEquals(2, rs.getInt(2));
		ps.clearParameters();
		try {
			ps.addBatch();
			fail();
		} catch (SQLException e) {
			assertState("D1105", e);
		}
		return counts;
	}

	@Test
	public void batchesBothWays() throws Exception {
		Connection con = connect();
		assertArrayEquals(new int[] { 1, 1, 1 }, batch(con, "PS_SRVBATCH"));
		con.close();
		// When batch execution is off at login, the driver runs batches itself. The finally block
		// restores the setting so that later connects get server batches again.
		server.setBatchExecution(false);
		try {
			con = connect();
		} finally {
			server.setBatchExecution(true);
		}
		assertArrayEquals(new int[] { 1, 1, 1 }, batch(con, "PS_CLIBATCH"));
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_CLIBATCH VALUES (?, 'x')");
		// ID 1 already exists, so the client batch fails at the duplicate. The exception carries
		// counts only for the rows before it, here one for ID 4.
		for (int id : new int[] { 4, 1, 5 }) {
			ps.setInt(1, id);
			ps.addBatch();
		}
		try {
			ps.executeBatch();
			fail();
		} catch (BatchUpdateException e) {
			assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
		}
		// A repeated executeBatch after the failure gives S1010, yet a plain executeUpdate with a
		// new ID still works.
		try {
			ps.executeBatch();
			fail();
		} catch (BatchUpdateException e) {
			assertState("S1010", e);
		}
		ps.setInt(1, 6);
		assertEquals(1, ps.executeUpdate());
		con.close();
	}

	@Test
	public void parametersKeepTheirPreparedDescription() throws Exception {
		server.setBatchExecution(false);
		Properties p = new Properties();
		p.setProperty("StatementCache", "10");
		Connection con;
		try {
			con = DriverManager.getConnection(url(), p);
		} finally {
			server.setBatchExecution(true);
		}
		con.createStatement().execute("CREATE TABLE PS_DESC (ID INTEGER)");
		PreparedStatement ps = con.prepareStatement("INSERT INTO PS_DESC VALUES (?)");
		// Each single-row client batch must report one updated row, for a one-digit ID and for a
		// two-digit ID.
		for (int id : new int[] { 1, 11 }) {
			ps.setInt(1, id);
			ps.addBatch();
			assertArrayEquals(new int[] { 1 }, ps.executeBatch());
		}
		// The same SQL is prepared and closed twice. With StatementCache at 10, the second prepare
		// can take the statement from the cache, and binding ID 11 must still find its row.
		for (int id : new int[] { 1, 11 }) {
			ps = con.prepareStatement("SELECT COUNT(*) FROM PS_DESC WHERE ID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			ps.close();
		}
		con.close();
	}

	@Test
	public void wideParametersOutsideInsert() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE PS_WIDE (ID INTEGER, WV WVARCHAR(10))");
		con.createStatement().execute("INSERT INTO PS_WIDE VALUES (1, 'x')");
		PreparedStatement ps = con.prepareStatement("UPDATE PS_WIDE SET WV = ? WHERE ID = ?");
		// Non-ASCII text bound in an UPDATE and in a WHERE comparison, not only in an INSERT, must
		// reach the wide column unchanged.
		ps.setString(1, "Αθήνα");
		ps.setInt(2, 1);
		assertEquals(1, ps.executeUpdate());
		ps = con.prepareStatement("SELECT WV FROM PS_WIDE WHERE WV = ?");
		ps.setString(1, "Αθήνα");
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("Αθήνα", rs.getString(1));
		con.close();
	}

	@Test
	public void statementCacheReusesServerStatements() throws Exception {
		Properties p = new Properties();
		p.setProperty("StatementCache", "4");
		Connection con = DriverManager.getConnection(url(), p);
		con.createStatement().execute("CREATE TABLE PS_CACHE (ID INTEGER)");
		// getPrepares counts prepares on the server. Three prepares of the same SQL, each closed
		// in between, must cost only one, because close hands the statement to the cache and the
		// next prepare takes it back.
		int before = server.getPrepares();
		for (int i = 0; i < 3; i++) {
			PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM PS_CACHE");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			ps.close();
		}
		assertEquals(before + 1, server.getPrepares());
		// Running DDL on the connection is expected to empty the cache, so the next prepare of the
		// same SQL goes to the server again and the count reaches before + 2.
		con.createStatement().execute("CREATE TABLE PS_CACHE2 (ID INTEGER)");
		con.prepareStatement("SELECT COUNT(*) FROM PS_CACHE").close();
		assertEquals(before + 2, server.getPrepares());
		assertFalse(con.isClosed());
		con.close();
	}
}
