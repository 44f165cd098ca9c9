/*
 * Tests hot-standby handling with two StandInServer instances set to given roles, each on a free
 * port. A URL that lists two servers separated by | must connect to the one reporting a primary
 * role, and must fail with 08001 when neither does. With failover level 1, a URL listing servers
 * separated by commas waits for a primary and follows a role switch to the other server. Work can
 * continue only after the application rolls back.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

import standin.StandInServer;

public class HotStandbyTest {

	private static String role(Connection con) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("SELECT HOTSTANDBY_ROLE()");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void twoUrlsLandOnThePrimary() throws Exception {
		Class.forName("solid.jdbc.SolidDriver");
		StandInServer secondary = new StandInServer(0, "dba", "dba", SolidConnection.TF_HSB_STATE_SECONDARY_ALONE, null);
		StandInServer primary = new StandInServer(0, "dba", "dba", SolidConnection.TF_HSB_STATE_PRIMARY_ALONE, secondary);
		String url = "jdbc:solid://localhost:" + secondary.getPort() + "/dba/dba|localhost:" + primary.getPort() + "/dba/dba";
		Connection con = DriverManager.getConnection(url);
		assertEquals("PRIMARY ALONE", role(con));
		con.close();
		// With the primary turned into a secondary, neither address holds a primary, so a new
		// connect must fail.
		primary.getEngine().setRole(SolidConnection.TF_HSB_STATE_SECONDARY_ACTIVE);
		try {
			DriverManager.getConnection(url);
			fail();
		} catch (SQLException e) {
			assertEquals("08001", e.getSQLState());
		}
		primary.close();
		secondary.close();
	}

	@Test
	public void transparentFailoverFollowsTheSwitch() throws Exception {
		Class.forName("solid.jdbc.SolidDriver");
		final StandInServer one = new StandInServer(0, "dba", "dba", SolidConnection.TF_HSB_STATE_WAIT, null);
		StandInServer two = new StandInServer(0, "dba", "dba", SolidConnection.TF_HSB_STATE_SECONDARY_ACTIVE, one);
		// This thread promotes server one after 300 ms. Meanwhile the connect below, allowed 5000
		// ms to reconnect, waits for a primary to appear.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				one.getEngine().setRole(SolidConnection.TF_HSB_STATE_PRIMARY_ACTIVE);
			}
		}.start();
		Properties p = new Properties();
		p.setProperty("solid_tf_level", "1");
		p.setProperty("solid_tf1_reconnect_timeout", "5000");
		Connection con = DriverManager.getConnection(
				"jdbc:solid://localhost:" + one.getPort() + ",localhost:" + two.getPort() + "/dba/dba", p);
		con.createStatement().execute("CREATE TABLE HSB_T (ID INTEGER)");
		assertEquals("PRIMARY ACTIVE", role(con));
		// Swapping the roles moves the primary to server two. The loop polls for up to 5 s until
		// the connection sets wait_rollback.
		one.getEngine().setRole(SolidConnection.TF_HSB_STATE_SECONDARY_ACTIVE);
		two.getEngine().setRole(SolidConnection.TF_HSB_STATE_PRIMARY_ACTIVE);
		long end = System.currentTimeMillis() + 5000;
		while (!((SolidConnection) con).wait_rollback && System.currentTimeMillis() < end)
			Thread.sleep(20);
		try {
			con.createStatement().execute("INSERT INTO HSB_T VALUES (1)");
			fail();
		} catch (SQLException e) {
			// Until the transaction is rolled back, statements fail with TF1_ROLLBACK_EXPECTED.
			// After the rollback, the insert runs on the new primary, whose port the primary URL
			// must contain.
			assertEquals(SolidConnection.TF1_ROLLBACK_EXPECTED, e.getErrorCode());
		}
		con.rollback();
		assertEquals(1, con.createStatement().executeUpdate("INSERT INTO HSB_T VALUES (2)"));
		assertEquals("PRIMARY ACTIVE", role(con));
		assertTrue(((SolidConnection) con).getPrimaryURL().contains(":" + two.getPort()));
		con.close();
		one.close();
		two.close();
	}
}
