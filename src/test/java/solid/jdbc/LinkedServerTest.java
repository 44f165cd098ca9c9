/*
 * Tests the in-process route chosen by the localserver host in the URL. SQL, prepared parameters,
 * commit, rollback and the query timeout must all behave as they would over the network. A wrong
 * password must give 28000. A context class loader that cannot see the application's classes must
 * make the connect fail with 08001.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class LinkedServerTest {

	private static final String URL = "jdbc:solid://localserver:0/dba/dba";

	@Test
	public void sqlThroughTheLinkedServer() throws Exception {
		Class.forName("solid.jdbc.SolidDriver");
		Connection con = DriverManager.getConnection(URL);
		Statement st = con.createStatement();
		st.execute("CREATE TABLE LS_T (ID INTEGER, NAME VARCHAR(10))");
		PreparedStatement ps = con.prepareStatement("INSERT INTO LS_T VALUES (?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, "one");
		assertEquals(1, ps.executeUpdate());
		con.setAutoCommit(false);
		ps.setInt(1, 2);
		ps.setString(2, "two");
		ps.executeUpdate();
		// Row 2 is rolled back. Row 3 keeps the name two still bound to parameter 2, but the test
		// checks only the name of row 1 and the ID of row 3.
		con.rollback();
		ps.setInt(1, 3);
		ps.executeUpdate();
		con.commit();
		ResultSet rs = st.executeQuery("SELECT ID, NAME FROM LS_T ORDER BY ID");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(2));
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		assertFalse(rs.next());
		st.setQueryTimeout(7);
		assertEquals(7, st.getQueryTimeout());
		// The timeout, in seconds, must also appear in property 359 of the statement handle.
		assertEquals(7, ((SolidStatement) st).s_stmtHandler.GetStmtPropertyList().GetIntegerProperty(359, 0));
		con.close();
		assertTrue(con.isClosed());
	}

	@Test
	public void refusedLikeOverTheNetwork() throws Exception {
		Class.forName("solid.jdbc.SolidDriver");
		try {
			DriverManager.getConnection("jdbc:solid://localserver:0/dba/wrong");
			fail();
		} catch (SQLException e) {
			assertEquals("28000", e.getSQLState());
		}
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// A loader with no URLs and the platform loader as its parent sees only JDK classes. The
		// previous loader is restored in finally.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], ClassLoader.getPlatformClassLoader()));
		try {
			DriverManager.getConnection(URL);
			fail();
		} catch (SQLException e) {
			assertEquals("08001", e.getSQLState());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
