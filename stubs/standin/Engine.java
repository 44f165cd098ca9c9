// Part of a stand-in for the real database server: it hands the SQL it gets to an H2 database.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import ssa.SSA_DBC;

/**
 * One stand-in server: an in-memory H2 database shared by all its connections, the user and
 * password it accepts, and its hot-standby role.
 */
public class Engine {

	private static final AtomicInteger s_count = new AtomicInteger();
	private static final String[] s_roleNames = { "PRIMARY ALONE", "PRIMARY ACTIVE", "SECONDARY ALONE",
			"SECONDARY ACTIVE", "STANDALONE", "SWITCHING" };

	final String s_user;
	final String s_password;
	/** The engine that created the database; it holds whether wide-type domains exist. */
	final Engine s_base;
	private final String s_url;
	private int s_role;
	volatile boolean s_wide;

	public Engine(String user, String password, int role) {
		this(user, password, role, null);
	}

	/**
	 * With shared not null, uses the database of shared (the other server of a pair).
	 */
	public Engine(String user, String password, int role, Engine shared) {
		s_user = user;
		s_password = password;
		s_role = role;
		s_base = shared != null ? shared.s_base : this;
		s_url = shared != null ? shared.s_url : "jdbc:h2:mem:standin" + s_count.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
	}

	public synchronized int getRole() {
		return s_role;
	}

	public synchronized void setRole(int role) {
		s_role = role;
		notifyAll();
	}

	public SSA_DBC connect(String uid, String pwd) {
		return new EngineDbc(this, uid, pwd);
	}

	String roleText() {
		int r = getRole();
		return r >= 1 && r <= 6 ? s_roleNames[r - 1] : "STANDALONE";
	}

	Connection open() throws SQLException {
		return DriverManager.getConnection(s_url, "SA", "");
	}
}
