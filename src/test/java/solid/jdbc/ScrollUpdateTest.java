package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class ScrollUpdateTest extends StandInTestBase {

	/**
	 * Opens a new connection and fills name with rows (1,'n1') to (4,'n4'), then returns the
	 * connection still open for the caller to close. Each test passes its own table name because
	 * every test connects to the same server.
	 */
	private static Connection table(String name) throws SQLException {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE " + name + " (ID INTEGER PRIMARY KEY, NAME VARCHAR(10))");
		for (int i = 1; i <= 4; i++)
			st.execute("INSERT INTO " + name + " VALUES (" + i + ", 'n" + i + "')");
		return con;
	}

	@Test
	public void scrolling() throws Exception {
		Connection con = table("SU_SCROLL");
		// The statement comes from a plain createStatement(), yet the test expects last, previous
		// and absolute to work, so the driver's default result set must scroll.
		ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM SU_SCROLL ORDER BY ID");
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.last());
		assertEquals(4, rs.getInt(1));
		assertTrue(rs.isLast());
		assertEquals(4, rs.getRow());
		assertTrue(rs.previous());
		assertEquals(3, rs.getInt(1));
		assertTrue(rs.first());
		assertTrue(rs.isFirst());
		// With ORDER BY ID and IDs 1 to 4, the row number equals the ID, so absolute(3) reads 3
		// and relative(-1) then reads 2.
		assertTrue(rs.absolute(3));
		assertEquals(3, rs.getInt(1));
		assertTrue(rs.relative(-1));
		assertEquals(2, rs.getInt(1));
		rs.afterLast();
		assertTrue(rs.isAfterLast());
		assertTrue(rs.previous());
		assertEquals(4, rs.getInt(1));
		rs.beforeFirst();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		rs = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT ID FROM SU_SCROLL ORDER BY ID");
		// A negative position counts from the end, so -1 is row 4, the last row.
		assertTrue(rs.absolute(-1));
		assertEquals(4, rs.getInt(1));
		// A query with no rows reports false for isBeforeFirst, as JDBC requires.
		assertFalse(con.createStatement().executeQuery("SELECT ID FROM SU_SCROLL WHERE ID > 4").isBeforeFirst());
		con.close();
	}

	@Test
	public void updatingThroughTheResultSet() throws Exception {
		Connection con = table("SU_UPD");
		ResultSet rs = con.createStatement().executeQuery("SELECT ID, NAME FROM SU_UPD ORDER BY ID");
		assertTrue(rs.next());
		// The new name is written by updateRow and then read back from the current row.
		rs.updateString("NAME", "one");
		rs.updateRow();
		assertEquals("one", rs.getString(2));
		assertTrue(rs.next());
		// Deleting ID 2 makes the next() below land on ID 3.
		rs.deleteRow();
		assertTrue(rs.next());
		rs.updateNull(2);
		// The pending null is discarded here, so row 3 keeps 'n3' in the final check.
		rs.cancelRowUpdates();
		rs.moveToInsertRow();
		rs.updateInt(1, 9);
		rs.updateString(2, "nine");
		rs.insertRow();
		// This returns to the row held before moveToInsertRow, ID 3, which the next line checks.
		rs.moveToCurrentRow();
		assertEquals(3, rs.getInt(1));
		// A separate query reads what was stored: row 1 renamed, row 2 deleted, row 3 unchanged
		// and row 9 added.
		ResultSet check = con.createStatement().executeQuery("SELECT ID, NAME FROM SU_UPD ORDER BY ID");
		String all = "";
		while (check.next())
			all += check.getInt(1) + check.getString(2) + " ";
		assertEquals("1one 3n3 4n4 9nine ", all);
		con.close();
	}

	@Test
	public void scrollAndUpdateErrors() throws Exception {
		Connection con = table("SU_ERR");
		ResultSet fwd = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				.executeQuery("SELECT ID, NAME FROM SU_ERR");
		String codes = "";
		// Rounds 0 to 2 call previous, absolute and updateString on the forward-only, read-only
		// set. fail() throws an AssertionError, which the catch below does not take, so any call
		// that does not throw ends the test.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0)
					fwd.previous();
				else if (i == 1)
					fwd.absolute(1);
				else
					fwd.updateString(2, "x");
				fail();
			} catch (SQLException e) {
				codes += e.getSQLState() + " ";
			}
		}
		ResultSet rs = con.createStatement().executeQuery("SELECT ID, NAME FROM SU_ERR");
		rs.next();
		// On the default set positioned at the first row: updateRow with nothing changed,
		// insertRow off the insert row, then insertRow on an insert row with no values set.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0) {
					rs.updateRow();
				} else if (i == 1) {
					rs.insertRow();
				} else {
					rs.moveToInsertRow();
					rs.insertRow();
				}
				fail();
			} catch (SQLException e) {
				codes += e.getSQLState() + " ";
			}
		}
		// The six codes appear in call order. The first two come from previous and absolute, the
		// third from updateString, and the last three from the three calls of the second loop.
		assertEquals("D1100 D1100 D1099 D1098 D1096 D1107 ", codes);
		con.close();
	}

	@Test
	public void cursorNames() throws Exception {
		Connection con = table("SU_CUR");
		con.setAutoCommit(false);
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("SELECT ID, NAME FROM SU_CUR ORDER BY ID");
		// A statement given no name gets a cursor name made by the driver, which begins with
		// SQL_CUR.
		assertTrue(rs.getCursorName().startsWith("SQL_CUR"));
		Statement named = con.createStatement();
		named.setCursorName("MYCUR");
		rs = named.executeQuery("SELECT ID, NAME FROM SU_CUR ORDER BY ID");
		assertEquals("MYCUR", rs.getCursorName());
		rs.next();
		// The two moves leave MYCUR on ID 2, the row that the positioned update on another
		// statement changes and the check below reads.
		rs.next();
		assertEquals(1, con.createStatement().executeUpdate("UPDATE SU_CUR SET NAME = 'cur' WHERE CURRENT OF MYCUR"));
		ResultSet check = con.createStatement().executeQuery("SELECT NAME FROM SU_CUR WHERE ID = 2");
		assertTrue(check.next());
		assertEquals("cur", check.getString(1));
		con.close();
	}

	/**
	 * The query runs over two billion rows, so in practice only the timeout or the cancel stops
	 * it.
	 */
	private static final String SLOW = "SELECT MAX(RAND()) FROM SYSTEM_RANGE(1, 2000000000)";

	@Test
	public void cancelAndQueryTimeout() throws Exception {
		Connection con = connect();
		final Statement st = con.createStatement();
		st.setQueryTimeout(1);
		assertEquals(1, st.getQueryTimeout());
		long start = System.currentTimeMillis();
		try {
			st.executeQuery(SLOW);
			fail();
		} catch (SQLException e) {
			assertState("S1000", e);
		}
		// The 20-second bound shows that the timeout stopped the query, not that the query ran to
		// its end.
		assertTrue(System.currentTimeMillis() - start < 20000);
		// A timeout of 0 turns the limit off, so the second run can only end by cancel.
		st.setQueryTimeout(0);
		// The thread waits 500 ms so the main thread is already inside executeQuery, then cancels
		// from outside. An exception ends only this thread, and join below waits for it.
		Thread canceller = new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					st.cancel();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		canceller.start();
		start = System.currentTimeMillis();
		try {
			st.executeQuery(SLOW);
			fail();
		} catch (SQLException e) {
			// Only the message is checked for "cancel"; no SQLSTATE is asserted for a cancelled
			// query.
			assertTrue(e.getMessage(), e.getMessage().contains("cancel"));
		}
		canceller.join();
		assertTrue(System.currentTimeMillis() - start < 20000);
		assertFalse(con.isClosed());
		con.close();
	}
}
