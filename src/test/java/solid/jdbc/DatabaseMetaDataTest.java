/*
 * Checks DatabaseMetaData in three areas: the identity strings and capabilities of driver and
 * server, the error raised when conversion info cannot be read after the database shuts down, and
 * catalog queries. The catalog queries cover catalogs, schemas, tables, columns, keys, indexes and
 * procedures. The helper scans a whole metadata result set, keeps the requested column from the
 * last row that matches a filter, and closes the set. Column sizes and scales from getColumns are
 * checked against the types that the query's ResultSetMetaData reports.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

import standin.StandInServer;

public class DatabaseMetaDataTest extends StandInTestBase {

	@Test
	public void describesDriverAndServer() throws Exception {
		Connection con = connect();
		DatabaseMetaData md = con.getMetaData();
		assertEquals(url(), md.getURL());
		assertEquals("DBA", md.getUserName());
		assertEquals("H2 stand-in server", md.getDatabaseProductName());
		// The product version must equal H2's own FULL_VERSION, the version of the engine behind
		// the server.
		assertEquals(org.h2.engine.Constants.FULL_VERSION, md.getDatabaseProductVersion());
		assertEquals(SolidDv.DRIVER_NAME, md.getDriverName());
		assertEquals(4, md.getDriverMajorVersion());
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, md.getDefaultTransactionIsolation());
		assertSame(con, md.getConnection());
		assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
		assertTrue(md.supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE));
		// Conversion support is directional: INTEGER to VARCHAR and VARCHAR to DATE are supported,
		// but DATE to INTEGER is not.
		assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
		assertTrue(md.supportsConvert(Types.VARCHAR, Types.DATE));
		assertFalse(md.supportsConvert(Types.DATE, Types.INTEGER));
		con.close();
	}

	@Test
	public void convertInfoErrorIsReported() throws Exception {
		// A separate server is created so that SHUTDOWN does not touch the one that
		// StandInTestBase provides to the other tests.
		StandInServer own = new StandInServer(0, "dba", "dba", 0, null);
		Connection con = DriverManager.getConnection("jdbc:solid://localhost:" + own.getPort() + "/dba/dba");
		try {
			con.createStatement().execute("SHUTDOWN");
		} catch (SQLException e) {
			// the database closes under the running statement
		}
		try {
			// Once the database is gone, the conversion query fails and must surface as S1000
			// instead of returning false.
			con.getMetaData().supportsConvert(Types.INTEGER, Types.VARCHAR);
			fail();
		} catch (SQLException e) {
			assertState("S1000", e);
		}
		own.close();
	}

	private static String first(ResultSet rs, String column, String where, String value) throws Exception {
		// Every row is read, so the last matching row wins. A null where matches every row, and
		// the result is null when the set is empty or nothing matches.
		String found = null;
		while (rs.next()) {
			if (where == null || value.equals(rs.getString(where)))
				found = rs.getString(column);
		}
		rs.close();
		return found;
	}

	@Test
	public void catalogQueries() throws Exception {
		Connection con = connect();
		con.createStatement().execute("CREATE TABLE MD_T (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(12,2), BORN DATE, SEEN TIMESTAMP(6))");
		con.createStatement().execute("CREATE INDEX MD_T_NAME ON MD_T (NAME)");
		con.createStatement().execute("CREATE ALIAS IF NOT EXISTS MD_ABS FOR \"java.lang.Math.abs(int)\"");
		DatabaseMetaData md = con.getMetaData();
		String catalog = con.getCatalog();
		assertEquals(catalog, first(md.getCatalogs(), "TABLE_CAT", null, null));
		assertEquals("PUBLIC", first(md.getSchemas(), "TABLE_SCHEM", "TABLE_SCHEM", "PUBLIC"));
		// The escaped underscore matches a literal underscore and % matches the rest, so only
		// names starting with MD_ qualify.
		assertEquals("TABLE", first(md.getTables(null, "PUBLIC", "MD\\_%", new String[] { "TABLE" }), "TABLE_TYPE", null, null));
		assertEquals("TABLE", first(md.getTableTypes(), "TABLE_TYPE", "TABLE_TYPE", "TABLE"));
		ResultSet rs = md.getColumns(null, null, "MD_T", "NAME");
		assertTrue(rs.next());
		assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
		assertEquals(20, rs.getInt("COLUMN_SIZE"));
		assertFalse(rs.next());
		ResultSetMetaData rsmd = con.createStatement().executeQuery("SELECT PRICE, BORN, SEEN FROM MD_T").getMetaData();
		// These are the expected size and scale per column: DECIMAL(12,2) gives 12 and 2, DATE
		// gives 10 and 0, and TIMESTAMP(6) gives 26 and 6.
		int sizes[][] = { { 12, 2 }, { 10, 0 }, { 26, 6 } };
		for (int i = 1; i <= 3; i++) {
			rs = md.getColumns(null, null, "MD_T", rsmd.getColumnName(i));
			assertTrue(rs.next());
			assertEquals(rsmd.getColumnType(i), rs.getInt("DATA_TYPE"));
			assertEquals(sizes[i - 1][0], rs.getInt("COLUMN_SIZE"));
			assertEquals(sizes[i - 1][1], rs.getInt("DECIMAL_DIGITS"));
		}
		assertEquals("ID", first(md.getPrimaryKeys(null, "PUBLIC", "MD_T"), "COLUMN_NAME", null, null));
		// Filtering on INDEX_NAME picks the column of the index created above rather than that of
		// the primary key index.
		assertEquals("NAME", first(md.getIndexInfo(null, "PUBLIC", "MD_T", false, false), "COLUMN_NAME", "INDEX_NAME", "MD_T_NAME"));
		assertEquals("MD_ABS", first(md.getProcedures(null, null, "MD%"), "PROCEDURE_NAME", null, null));
		con.close();
	}
}
