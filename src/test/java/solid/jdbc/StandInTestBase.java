package solid.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.BeforeClass;

import standin.StandInServer;

/**
 * Starts one stand-in server for the test run; tests connect to it through DriverManager.
 */
public abstract class StandInTestBase {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Every subclass runs this method; the lock and the null check keep a single server for
		// the whole run.
		synchronized (StandInTestBase.class) {
			if (server == null)
				server = new StandInServer(0, "dba", "dba", 0, null);
		}
		Class.forName("solid.jdbc.SolidDriver");
	}

	protected static String url() {
		return "jdbc:solid://localhost:" + server.getPort() + "/dba/dba";
	}

	protected static Connection connect() throws SQLException {
		return DriverManager.getConnection(url());
	}

	protected static void assertState(String state, SQLException e) {
		// The exception text serves as the assertion message, so a failure shows the server's own
		// words.
		org.junit.Assert.assertEquals(e.getMessage(), state, e.getSQLState());
	}
}
