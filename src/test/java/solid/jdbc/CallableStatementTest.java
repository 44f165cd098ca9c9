/*
 * Tests CallableStatement in the driver against the test server, where a Java method registered as
 * an H2 alias serves as the procedure. The single row that method returns supplies the output
 * parameters, which are read back by index. One test sets all four inputs, registers all four
 * outputs and checks each value together with wasNull. The other checks the SQL states raised for
 * an index past the last marker, for the type-name form of registerOutParameter and for adding a
 * call to a batch.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.Test;

public class CallableStatementTest extends StandInTestBase {

	/**
	 * A procedure of the stand-in: its outputs are the columns of the row it returns.
	 */
	public static ResultSet echo(Integer i, BigDecimal n, Date d, String s) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("I", Types.INTEGER, 10, 0);
		rs.addColumn("N", Types.NUMERIC, 10, 3);
		rs.addColumn("D", Types.DATE, 10, 0);
		rs.addColumn("S", Types.VARCHAR, 20, 0);
		// A null first input gives an empty result, so the call returns no row. An input of 21
		// puts 42 in column I, which is what outputParameters expects from getInt(1).
		if (i != null)
			rs.addRow(i * 2, n, d, s);
		return rs;
	}

	private static CallableStatement call(Connection con) throws SQLException {
		// IF NOT EXISTS lets every test run this registration again without an error. The quoted
		// string names the static echo method of this class.
		con.createStatement().execute("CREATE ALIAS IF NOT EXISTS ECHO FOR \"solid.jdbc.CallableStatementTest.echo\"");
		return con.prepareCall("{call ECHO(?, ?, ?, ?)}");
	}

	@Test
	public void outputParameters() throws Exception {
		Connection con = connect();
		CallableStatement cs = call(con);
		cs.setInt(1, 21);
		cs.setBigDecimal(2, new BigDecimal("2.5"));
		cs.setDate(3, Date.valueOf("2024-05-06"));
		cs.setNull(4, Types.VARCHAR);
		cs.registerOutParameter(1, Types.INTEGER);
		// The test expects scale 1, as registered here, even though echo declares column N with
		// scale 3. BigDecimal.equals compares scale, so a value of 2.500 would not pass.
		cs.registerOutParameter(2, Types.NUMERIC, 1);
		cs.registerOutParameter(3, Types.DATE);
		cs.registerOutParameter(4, Types.VARCHAR);
		cs.execute();
		assertEquals(42, cs.getInt(1));
		assertEquals(new BigDecimal("2.5"), cs.getBigDecimal(2));
		assertEquals(Date.valueOf("2024-05-06"), cs.getDate(3));
		assertNull(cs.getString(4));
		assertTrue(cs.wasNull());
		con.close();
	}

	@Test
	public void callErrors() throws Exception {
		Connection con = connect();
		CallableStatement cs = call(con);
		try {
			// The call text has four markers, so index 5 is out of range and must give S1093.
			cs.registerOutParameter(5, Types.INTEGER);
			fail();
		} catch (SQLException e) {
			assertState("S1093", e);
		}
		try {
			// The form that takes a type name is expected to be refused with D1106.
			cs.registerOutParameter(1, Types.INTEGER, "INTEGER");
			fail();
		} catch (SQLException e) {
			assertState("D1106", e);
		}
		cs.setInt(1, 1);
		cs.setInt(2, 1);
		try {
			// Only two of the four parameters are set. Adding this call to a batch must fail with
			// a BatchUpdateException that carries S1010.
			cs.addBatch();
			fail();
		} catch (BatchUpdateException e) {
			assertState("S1010", e);
		}
		con.close();
	}
}
