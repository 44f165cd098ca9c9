/*
 * Tests the DataSource and pooled-connection classes against the test server. A plain data source
 * connects with either stored or passed credentials and can be rebuilt from its JNDI Reference by
 * the factory. A PooledConnection keeps one live handle at a time and resets autocommit and schema
 * for each new handle. It reports close and error events to every registered listener, and a
 * connection timeout that cuts off a long query counts as an error.
 */
package solid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

public class DataSourceTest extends StandInTestBase {

	private static String hostUrl() {
		return "jdbc:solid://localhost:" + server.getPort();
	}

	@Test
	public void dataSourceConnectsAndRebuildsFromItsReference() throws Exception {
		SolidDataSource ds = new SolidDataSource();
		ds.setURL(hostUrl());
		ds.setUser("dba");
		ds.setPassword("dba");
		Connection con = ds.getConnection();
		assertTrue(con.createStatement().executeQuery("SELECT 1").next());
		con.close();
		con = ds.getConnection("dba", "dba");
		assertFalse(con.isClosed());
		con.close();
		Reference ref = ds.getReference();
		// Only the Reference is passed to getObjectInstance, so the URL must survive the round
		// trip through it alone.
		SolidDataSource copy = (SolidDataSource) new SolidDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(hostUrl(), copy.getURL());
	}

	private static String schema(Connection con) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("SELECT CURRENT_SCHEMA()");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void pooledConnectionHandsOutAndResetsHandles() throws Exception {
		SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource(hostUrl());
		ds.setUser("dba");
		ds.setPassword("dba");
		PooledConnection pc = ds.getPooledConnection();
		final List<String> events = new ArrayList<String>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) {
				events.add("closed");
			}

			public void connectionErrorOccurred(ConnectionEvent e) {
				events.add("error");
			}
		});
		Connection con = pc.getConnection();
		con.createStatement().execute("CREATE SCHEMA DS_OTHER");
		con.setAutoCommit(false);
		// Autocommit and schema are changed on the first handle so that the next handle shows
		// whether they were reset.
		con.createStatement().execute("SET SCHEMA DS_OTHER");
		assertEquals("DS_OTHER", schema(con));
		con.close();
		// Closing the handle fires connectionClosed while the physical connection stays open for
		// the next getConnection.
		assertEquals("[closed]", events.toString());
		Connection con2 = pc.getConnection();
		assertTrue(con2.getAutoCommit());
		assertEquals("PUBLIC", schema(con2));
		// Taking a new handle makes con2 unusable, so it fails with 08003, while con3 stays open.
		Connection con3 = pc.getConnection();
		try {
			con2.createStatement();
			fail();
		} catch (SQLException e) {
			assertState("08003", e);
		}
		assertFalse(con3.isClosed());
		pc.close();
		try {
			pc.getConnection();
			fail();
		} catch (SQLException e) {
			assertState("08003", e);
		}
		// After pc.close and the failed getConnection, the listener must have seen exactly one
		// error event.
		assertEquals("[closed, error]", events.toString());
		pc = ds.getPooledConnection("dba", "dba");
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) {
			}

			public void connectionErrorOccurred(ConnectionEvent e) {
				events.add("broken");
			}
		});
		// A 300 ms connection timeout must end the long query with 08S01. It must also notify the
		// second listener, which adds broken to the shared list.
		con = pc.getConnection();
		((SolidConnection) con).setConnectionTimeout(300);
		try {
			con.createStatement().executeQuery("SELECT MAX(RAND()) FROM SYSTEM_RANGE(1, 20000000)");
			fail();
		} catch (SQLException e) {
			assertState("08S01", e);
		}
		assertEquals("[closed, error, broken]", events.toString());
	}
}
