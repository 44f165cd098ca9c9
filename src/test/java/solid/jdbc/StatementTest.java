package solid.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

public class StatementTest extends StandInTestBase {

	@Test
	public void executeUpdateQueryAndBatch() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		// execute returns false for a statement that gives no result set.
		assertFalse(st.execute("CREATE TABLE ST_RUN (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))"));
		assertEquals(1, st.executeUpdate("INSERT INTO ST_RUN VALUES (1, 'one')"));
		assertFalse(st.execute("INSERT INTO ST_RUN VALUES (2, 'two')"));
		assertEquals(1, st.getUpdateCount());
		// No getMoreResults call comes between, so a second read of the update count must already
		// give -1.
		assertEquals(-1, st.getUpdateCount());
		assertTrue(st.execute("SELECT NAME FROM ST_RUN ORDER BY ID"));
		ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		// Only one result exists, so this reports false.
		assertFalse(st.getMoreResults());
		// Rows 1 and 2 exist at this point, so 2 rows change.
		assertEquals(2, st.executeUpdate("UPDATE ST_RUN SET NAME = 'x'"));
		st.addBatch("INSERT INTO ST_RUN VALUES (3, 'three')");
		st.addBatch("DELETE FROM ST_RUN WHERE ID = 1");
		// Each command of the batch changes one row: the insert of 3 and the delete of 1.
		assertArrayEquals(new int[] { 1, 1 }, st.executeBatch());
		st.addBatch("INSERT INTO ST_RUN VALUES (4, 'four')");
		// This duplicate of ID 4 breaks the primary key. The update counts hold only the count of
		// the command before it, and the state is 23000.
		st.addBatch("INSERT INTO ST_RUN VALUES (4, 'again')");
		st.addBatch("INSERT INTO ST_RUN VALUES (5, 'five')");
		try {
			st.executeBatch();
			fail();
		} catch (BatchUpdateException e) {
			assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
			assertState("23000", e);
		}
		// The failed batch was cleared, so running again gives an empty array.
		assertEquals(0, st.executeBatch().length);
		// A limit of 3 cuts 'abcdef' to 'abc'. Row 4 exists because the first insert of the failed
		// batch stayed in the table, which next() proves.
		st.setMaxFieldSize(3);
		rs = st.executeQuery("SELECT 'abcdef' FROM ST_RUN WHERE ID = 4");
		assertTrue(rs.next());
		assertEquals("abc", rs.getString(1));
		st.close();
		con.close();
	}

	@Test
	public void statementErrors() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_ERR (ID INTEGER)");
		try {
			// The four cases and their states are: null SQL gives D1095, a non-query given to
			// executeQuery gives D1102, a query given to executeUpdate gives D1103, and a closed
			// statement gives D1101.
			st.executeQuery(null);
			fail();
		} catch (SQLException e) {
			assertState("D1095", e);
		}
		try {
			st.executeQuery("INSERT INTO ST_ERR VALUES (1)");
			fail();
		} catch (SQLException e) {
			assertState("D1102", e);
		}
		try {
			st.executeUpdate("SELECT ID FROM ST_ERR");
			fail();
		} catch (SQLException e) {
			assertState("D1103", e);
		}
		st.close();
		try {
			st.executeQuery("SELECT ID FROM ST_ERR");
			fail();
		} catch (SQLException e) {
			assertState("D1101", e);
		}
		con.close();
	}

	@Test
	public void readingAResultSet() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_READ (ID INTEGER, C CHAR(4), V VARCHAR(10), L LONG VARCHAR, B VARBINARY(4), LB LONG VARBINARY, D DOUBLE)");
		// Builds 9000 characters cycling a to z; the same text is stored as LONG VARCHAR and, as
		// bytes, as LONG VARBINARY.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 9000; i++)
			big.append((char) ('a' + i % 26));
		PreparedStatement ins = con.prepareStatement("INSERT INTO ST_READ VALUES (?, ?, ?, ?, ?, ?, ?)");
		ins.setInt(1, 1);
		ins.setString(2, "ab");
		ins.setNull(3, Types.VARCHAR);
		ins.setString(4, big.toString());
		ins.setBytes(5, new byte[] { 1, 2 });
		ins.setBytes(6, big.toString().getBytes());
		ins.setDouble(7, 3.7);
		ins.executeUpdate();
		ResultSet rs = st.executeQuery("SELECT * FROM ST_READ");
		assertSame(st, rs.getStatement());
		assertTrue(rs.next());
		// CHAR(4) pads 'ab' to 'ab  '. The column is looked up as lower-case "c", so name lookup
		// must ignore case.
		assertEquals("ab  ", rs.getString("c"));
		assertNull(rs.getString(3));
		// wasNull reports on the last column read: true after the NULL of column 3, false after
		// getObject(1).
		assertTrue(rs.wasNull());
		assertEquals(Integer.valueOf(1), rs.getObject(1));
		assertFalse(rs.wasNull());
		assertEquals(big.toString(), rs.getString("L"));
		// Column 4 is read several times on the same row, as a string, as bytes and as character
		// and ASCII streams, and each read must return the whole value.
		assertArrayEquals(big.toString().getBytes(), rs.getBytes(4));
		assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(5));
		assertEquals(big.toString(), read(rs.getCharacterStream(4)));
		assertEquals(big.toString(), new String(rs.getBinaryStream(6).readAllBytes()));
		assertEquals(big.toString(), new String(rs.getAsciiStream(4).readAllBytes()));
		// 3.7 read as int gives 3, and this is the one lossy read here. The test then expects a
		// DataTruncation among the result set's warnings.
		assertEquals(3, rs.getInt(7));
		assertTrue(rs.getWarnings() instanceof java.sql.DataTruncation);
		assertFalse(rs.next());
		rs.close();
		assertTrue(rs.isClosed());
		con.close();
	}

	@Test
	public void textIsReadWholeOnEachRow() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_TEXT (ID INTEGER, V VARCHAR(30000), L LONG VARCHAR)");
		// One row gets its non-ASCII text from an SQL literal and the other from a parameter; both
		// must read back unchanged.
		st.execute("INSERT INTO ST_TEXT VALUES (1, '42', 'Jyväskylä')");
		PreparedStatement ins = con.prepareStatement("INSERT INTO ST_TEXT VALUES (2, ?, ?)");
		ins.setString(1, "-17");
		ins.setString(2, "Mäkelä");
		ins.executeUpdate();
		ResultSet rs = st.executeQuery("SELECT V, L, CHAR_LENGTH(L) FROM ST_TEXT ORDER BY ID");
		assertTrue(rs.next());
		assertEquals("42", rs.getString(1));
		assertEquals("Jyväskylä", read(rs.getCharacterStream(2)));
		assertTrue(rs.next());
		// The VARCHAR text '-17' is converted by getInt.
		assertEquals(-17, rs.getInt(1));
		assertEquals("Mäkelä", rs.getString(2));
		// 'Mäkelä' counts 6 characters, so the length is taken in characters and not in UTF-8
		// bytes, which would give 8.
		assertEquals(6, rs.getInt(3));
		con.close();
	}

	@Test
	public void longReadersOfAPassedRowFail() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_PASSED (L LONG VARCHAR, W LONG WVARCHAR)");
		String big = new String(new char[9000]).replace('\0', 'p');
		PreparedStatement ins = con.prepareStatement("INSERT INTO ST_PASSED VALUES (?, ?)");
		ins.setString(1, big);
		ins.setString(2, big);
		ins.executeUpdate();
		ResultSet rs = st.executeQuery("SELECT L, W FROM ST_PASSED");
		assertTrue(rs.next());
		Reader readers[] = { rs.getCharacterStream(1), rs.getCharacterStream(2) };
		// The only row is passed, so both readers taken on it must throw IOException. fail()
		// throws an AssertionError, which the catch does not take, so a reader that returns data
		// ends the test.
		assertFalse(rs.next());
		for (Reader r : readers) {
			try {
				read(r);
				fail();
			} catch (IOException e) {
			}
		}
		con.close();
	}

	@Test
	public void runningAgainClosesTheResultSet() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		ResultSet rs1 = st.executeQuery("SELECT 1");
		ResultSet rs2 = st.executeQuery("SELECT 2");
		// Running the statement again closes the earlier set: next() on it then gives D24000,
		// while another close() does not throw.
		assertTrue(rs1.isClosed());
		try {
			rs1.next();
			fail();
		} catch (SQLException e) {
			assertState("D24000", e);
		}
		rs1.close();
		assertTrue(rs2.next());
		assertEquals(2, rs2.getInt(1));
		PreparedStatement ps = con.prepareStatement("SELECT X FROM SYSTEM_RANGE(1, 3) WHERE X > ?");
		ps.setInt(1, 1);
		rs1 = ps.executeQuery();
		ps.setInt(1, 2);
		rs2 = ps.executeQuery();
		// Closing the older set of the prepared statement must leave the newer one readable: X > 2
		// over 1 to 3 gives only 3.
		rs1.close();
		assertTrue(rs2.next());
		assertEquals(3, rs2.getInt(1));
		con.close();
	}

	/**
	 * Reads one char at a time until -1. An IOException passes to the caller, which the passed-row
	 * test relies on.
	 */
	private static String read(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = r.read(); c >= 0; c = r.read())
			sb.append((char) c);
		return sb.toString();
	}

	@Test
	public void columnMetadata() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_META (ID INTEGER NOT NULL, NAME VARCHAR(30), PRICE NUMERIC(8,2))");
		ResultSetMetaData md = st.executeQuery("SELECT ID, NAME, PRICE FROM ST_META").getMetaData();
		assertEquals(3, md.getColumnCount());
		assertEquals("NAME", md.getColumnName(2));
		assertEquals(Types.VARCHAR, md.getColumnType(2));
		assertEquals(30, md.getColumnDisplaySize(2));
		assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
		assertEquals(2, md.getScale(3));
		assertEquals("ST_META", md.getTableName(1));
		// The driver's own type for the INTEGER column ID is compared with 4, which is the value
		// of Types.INTEGER.
		assertEquals(4, ((SolidResultSetMetaData) md).getAtype(1).getSqlType());
		// The metadata is taken from a prepared statement before it runs, with its parameter
		// unset.
		md = con.prepareStatement("SELECT PRICE FROM ST_META WHERE ID = ?").getMetaData();
		assertEquals(1, md.getColumnCount());
		assertEquals(Types.NUMERIC, md.getColumnType(1));
		assertTrue(md.isCurrency(1));
		con.close();
	}

	@Test
	public void serverErrorsCarryTheirSqlState() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ST_SQLERR (ID INTEGER PRIMARY KEY)");
		// sqls and states are read in pairs: a missing table, a table that already exists, a
		// duplicate key (row 1 is inserted first), and a syntax error.
		String sqls[] = { "SELECT * FROM ST_NO_SUCH", "CREATE TABLE ST_SQLERR (ID INTEGER)", "INSERT INTO ST_SQLERR VALUES (1)", "SELEKT 1" };
		String states[] = { "S0002", "S0001", "23000", "S1000" };
		st.execute("INSERT INTO ST_SQLERR VALUES (1)");
		for (int i = 0; i < sqls.length; i++) {
			try {
				st.execute(sqls[i]);
				fail(sqls[i]);
			} catch (SQLException e) {
				assertState(states[i], e);
			}
		}
		con.close();
	}

	@Test
	public void cursorsCloseOnTheServer() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		// The count is taken relative to its value here because the server's counter is shared
		// with other tests.
		int before = server.getCursorCloses();
		ResultSet rs = st.executeQuery("SELECT 1");
		rs.close();
		st.executeQuery("SELECT 2");
		st.executeQuery("SELECT 3");
		// Two closes are expected: the explicit close of SELECT 1, and the close of SELECT 2 when
		// SELECT 3 runs on the same statement.
		assertEquals(before + 2, server.getCursorCloses());
		st.close();
		con.setAutoCommit(false);
		st = con.createStatement();
		st.executeQuery("SELECT 4").close();
		con.commit();
		// Two more closes are expected by the end of the commit: SELECT 3, still open when st is
		// closed, and SELECT 4, closed explicitly.
		assertEquals(before + 4, server.getCursorCloses());
		con.close();
	}
}
