/*
 * Exercises connecting through DriverManager and the behaviour of the resulting Connection against
 * the test server. It covers URL matching and property info, transaction control seen from a
 * second session, and connect properties as recorded by the server at login. It also checks trace
 * output to the log writer, host and port read from a solid.ini file, and the SQL states of failed
 * connects and of calls on a closed connection. Global DriverManager settings are changed only
 * around the call that needs them and then reset.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

public class ConnectionTest extends StandInTestBase {

	@Test
	public void driverManagerFindsTheDriver() throws Exception {
		Connection con = connect();
		assertFalse(con.isClosed());
		con.close();
		assertTrue(con.isClosed());
		Properties p = new Properties();
		p.setProperty("user", "dba");
		p.setProperty("password", "dba");
		// Credentials passed as properties instead of in the URL path must lead to the same
		// successful login.
		con = DriverManager.getConnection("jdbc:solid://localhost:" + server.getPort(), p);
		assertFalse(con.isClosed());
		con.close();
		// The prefix is matched without regard to case, but a different subprotocol is rejected.
		assertTrue(DriverManager.getDriver(url()).acceptsURL("JDBC:SOLID://x:1"));
		assertFalse(DriverManager.getDriver(url()).acceptsURL("jdbc:solidx://x:1"));
		DriverPropertyInfo info[] = DriverManager.getDriver(url()).getPropertyInfo(url(), new Properties());
		assertEquals("DBA", info[0].value);
		assertFalse(info[1].required);
	}

	@Test
	public void transactionsThroughTheConnection() throws Exception {
		Connection con = connect();
		Connection other = connect();
		Statement st = con.createStatement();
		st.execute("CREATE TABLE CT_TRX (ID INTEGER)");
		assertTrue(con.getAutoCommit());
		con.setAutoCommit(false);
		assertFalse(con.getAutoCommit());
		st.executeUpdate("INSERT INTO CT_TRX VALUES (1)");
		// The rollback discards row 1, so the other connection must see only row 2, which is
		// committed next.
		con.rollback();
		st.executeUpdate("INSERT INTO CT_TRX VALUES (2)");
		con.commit();
		ResultSet rs = other.createStatement().executeQuery("SELECT ID FROM CT_TRX");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertFalse(rs.next());
		con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
		con.setReadOnly(true);
		// setReadOnly is accepted, but the connection still reports that it is not read-only.
		assertFalse(con.isReadOnly());
		// Digits are stripped before the comparison, so a numbered catalog name such as STANDIN2
		// still matches.
		assertEquals("STANDIN", con.getCatalog().replaceAll("[0-9]", ""));
		con.close();
		other.close();
	}

	@Test
	public void connectPropertiesReachTheServer() throws Exception {
		Properties p = new Properties();
		p.setProperty("solid_appinfo", "my app");
		p.setProperty("ADMIN_USER", "true");
		p.setProperty("solid_connection_timeout_ms", "30000");
		// The login timeout is global to DriverManager, so it is set only around this connect and
		// reset to 0 straight after. The 5 set here is expected to show up as 5000 in connect
		// property 6.
		DriverManager.setLoginTimeout(5);
		Connection con = DriverManager.getConnection(url(), p);
		DriverManager.setLoginTimeout(0);
		assertEquals("my app", server.getLastLogin().s_getString(2005));
		assertTrue(server.getLastLogin().s_getBoolean(4008));
		assertEquals(30000, ((SolidConnection) con).getConnectionTimeout());
		assertEquals(5000, ((SolidConnection) con).s_getDbc().GetConnectPropertyList().GetIntegerProperty(6, 0));
		con.close();
		p = new Properties();
		// Index 4 of the property info names a property. Setting only that property to true must
		// give true at login key 4008, just as ADMIN_USER did above.
		p.setProperty(DriverManager.getDriver(url()).getPropertyInfo(url(), p)[4].name, "true");
		DriverManager.getConnection(url(), p).close();
		assertTrue(server.getLastLogin().s_getBoolean(4008));
	}

	@Test
	public void traceGoesToTheLogWriter() throws Exception {
		StringWriter log = new StringWriter();
		Connection con = connect();
		// The writer is installed only after connecting and is cleared in finally. This way only
		// the commit's trace is captured, and later tests run without a log writer.
		DriverManager.setLogWriter(new PrintWriter(log));
		try {
			con.commit();
		} finally {
			DriverManager.setLogWriter(null);
		}
		assertTrue(log.toString(), log.toString().contains("Commit done"));
		con.close();
	}

	@Test
	public void solidIniGivesHostAndPort() throws Exception {
		File dir = new File("target/soliddir");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "solid.ini"));
		// The URL below has no host, only the user and password. The address must therefore come
		// from the [Com] Connect line of this file in the soliddir directory.
		w.write("; test\n[Data]\nConnect = none\n[Com]\nConnect = tcp localhost " + server.getPort() + "\n");
		w.close();
		Properties p = new Properties();
		p.setProperty("soliddir", dir.getPath());
		Connection con = DriverManager.getConnection("jdbc:solid:/dba/dba", p);
		assertFalse(con.isClosed());
		con.close();
	}

	private static int sessions(Connection con) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void connectErrors() throws Exception {
		try {
			DriverManager.getConnection("jdbc:solid://localhost:" + server.getPort() + "/dba/wrong");
			fail();
		} catch (SQLException e) {
			assertState("28000", e);
		}
		try {
			DriverManager.getConnection("jdbc:solid://localhost:" + server.getPort() + "/dba");
			fail();
		} catch (SQLException e) {
			assertState("08004", e);
		}
		try {
			// With neither a host nor soliddir given, the connect is expected to fail with 08001.
			DriverManager.getConnection("jdbc:solid:/dba/dba");
			fail();
		} catch (SQLException e) {
			assertState("08001", e);
		}
		Connection con = connect();
		int sessions = sessions(con);
		Properties p = new Properties();
		// This server refuses failover level 1 at login with 08004.
		p.setProperty("solid_tf_level", "1");
		try {
			DriverManager.getConnection(url(), p);
			fail();
		} catch (SQLException e) {
			assertState("08004", e);
		}
		// the refused login closes its link, so the server ends its session
		for (long end = System.currentTimeMillis() + 2000; sessions(con) > sessions && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The polling loop gives the server up to 2 s to end the session. After that the count
		// must be back at or below the earlier value.
		assertTrue(sessions(con) <= sessions);
		con.close();
		// Binding port 0 obtains a free port, which is closed at once, so nothing is listening
		// when the connect below fails with 08001.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		try {
			DriverManager.getConnection("jdbc:solid://localhost:" + port + "/dba/dba");
			fail();
		} catch (SQLException e) {
			assertState("08001", e);
		}
		con = connect();
		con.close();
		try {
			// Any call on a closed connection must fail with 08003.
			con.createStatement();
			fail();
		} catch (SQLException e) {
			assertState("08003", e);
		}
	}
}
