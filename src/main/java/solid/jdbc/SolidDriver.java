/*
 * Registers an instance with DriverManager when the class loads and then acts as the JDBC entry
 * point for "jdbc:solid" URLs. connect checks the URL through acceptsURL and reads user, password
 * and trace level from the properties. It then builds a SolidConnection with DriverManager's login
 * timeout. getPropertyInfo reports five properties and prefers values that SolidUrl parses from
 * the URL over those in the properties. The static tracelevel is shared by all instances, is set
 * by connect and controls what printlog writes.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class SolidDriver implements Driver {

	/**
	 * Keys looked up in the Properties given to connect and getPropertyInfo; PACKAGE is the prefix
	 * that acceptsURL compares with, ignoring case.
	 */
	public final String USER_NAME = "user";
	public final String PASSWORD = "password";
	public final String TRACE_LEVEL = "tracelevel";
	public final String SOLID_DIRECTORY = "soliddir";
	public final String ADMIN_ONLY = "admin_user";
	public final String PACKAGE = "jdbc:solid";

	/**
	 * These two constants control only the exception overload of println; tracelevel keeps
	 * whatever value the most recent connect with a tracelevel property gave it.
	 */
	static final boolean DTRACE_ENABLED = true;
	static final int DTRACE_LEVEL = 0;
	static int tracelevel = 0;

	static {
		try {
			// A failed registration is swallowed, so class loading still finishes and the load
			// message is still printed.
			DriverManager.registerDriver(new SolidDriver());
		} catch (Exception e) {
		}
		DriverManager.println("'" + SolidDv.DRIVER_NAME + "'" + " loaded.");
	}

	/**
	 * Constructs a new SolidDriver.
	 * 
	 */
	public SolidDriver() throws SQLException {
	}

	/**
	 * Returns null for a URL this driver does not accept, which lets DriverManager go on to other
	 * drivers.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		String streng;
		String user = null;
		String password = null;
		Connection con = null;

		// check that the url belongs to this driver
		if (!acceptsURL(url))
			return con;
		// get the user ID and password if it exists
		if (info != null) {
			user = info.getProperty(USER_NAME);
			password = info.getProperty(PASSWORD);
			streng = info.getProperty(TRACE_LEVEL);
			if (streng != null)
				try {
					// A value that is not a number falls back to DTRACE_LEVEL, so "abc" gives 0; a
					// missing property leaves the previous tracelevel unchanged.
					tracelevel = Integer.parseInt(streng);
				} catch (NumberFormatException e) {
					tracelevel = DTRACE_LEVEL;
				}
		}
		// Locking on the driver instance makes connections built through it one at a time.
		synchronized (this) {
			con = new SolidConnection(user, password, url, this, info,
					DriverManager.getLoginTimeout());
		}

		return con;
	}

	/**
	 * Indicates whether this driver is responsible for the driver name
	 * specified in the URL param
	 * 
	 * @param url
	 *            Gives the String to be checked
	 * @return <code>true</code> if the driver accepts the native protocol else
	 *         <code>false</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */

	public boolean acceptsURL(String url) throws SQLException {

		boolean ret = false;
		// PACKAGE has 10 characters, so any URL shorter than 11 is rejected, and so is
		// "jdbc:solid" on its own.
		if (url.length() < PACKAGE.length() + 1)
			return ret;
		// The search for SolidConst.colon starts at offset 8, and the text before the match must
		// equal PACKAGE, ignoring case.
		int index = url.indexOf(SolidConst.colon, 8);
		if (index == -1)
			return ret;
		String subprot = url.substring(0, index);
		return subprot.equalsIgnoreCase(PACKAGE);
	}

	public int getMajorVersion() {
		return SolidDv.DRIVER_MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return SolidDv.DRIVER_MINOR_VERSION;
	}

	/*
	 * Get the properties for the Solid dbms database
	 */

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		DriverPropertyInfo dpi;
		DriverPropertyInfo[] dpiArray = null;

		String uid = null;
		String pwd = null;
		String soliddir = null;
		String host = null;
		String port = null;
		String admin_only = null;
		// If info is null, getProperty throws and the catch leaves uid, pwd and admin_only null.
		try {
			uid = info.getProperty(USER_NAME);
			pwd = info.getProperty(PASSWORD);
			admin_only = info.getProperty(ADMIN_ONLY);
		} catch (Exception ex) {
		}
		if (!acceptsURL(url)) {
			throw new SQLException("Exception :Invalid URL");
		} else {
			try {
				// Non-null values parsed from the URL override the property values; any parsing
				// exception is swallowed and the property values are kept.
				SolidUrl surl = new SolidUrl(url, uid, pwd, info);
				if (surl.uid != null)
					uid = surl.uid;
				if (surl.pwd != null)
					pwd = surl.pwd;
				if (surl.host != null)
					host = surl.host;
				if (surl.port != 0)
					port = String.valueOf(surl.port);
			} catch (Exception e) {
			}
		}

		// The order is fixed as user, password, tracelevel, soliddir, admin_user; user and
		// password are marked required only when no value was found for them.
		dpiArray = new DriverPropertyInfo[5];
		dpi = new DriverPropertyInfo(USER_NAME, uid);
		dpi.required = uid == null;
		dpi.description = "user name";
		dpiArray[0] = dpi;
		dpi = new DriverPropertyInfo(PASSWORD, pwd);
		dpi.required = pwd == null;
		dpi.description = "password";
		dpiArray[1] = dpi;
		dpi = new DriverPropertyInfo(TRACE_LEVEL,
				String.valueOf(DTRACE_LEVEL));
		dpi.required = false;
		dpi.description = "trace level";
		dpiArray[2] = dpi;

		dpi = new DriverPropertyInfo(SOLID_DIRECTORY, soliddir);
		dpi.required = false;
		dpi.description = "solid.ini path";
		dpiArray[3] = dpi;

		dpi = new DriverPropertyInfo(ADMIN_ONLY, admin_only);
		dpi.required = false;
		dpi.description = "Admin Connection";
		dpiArray[4] = dpi;

		return dpiArray;
	}

	public boolean jdbcCompliant() {
		return true;
	}

	// java.util.logging is not used by this driver
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.lang.String toString() {
		return SolidDv.DRIVER_NAME;
	}

	synchronized static void println(String str, int tlevel) {
	}

	synchronized static void println(Exception ex, String str, int tlevel) {
		// Since DTRACE_LEVEL is 0, only calls with tlevel of 0 or less are written; the exception
		// argument itself is not printed.
		if (DTRACE_ENABLED && tlevel <= DTRACE_LEVEL) {
			DriverManager.println(str);
		}
	}

	static void printlog(int level, String msg) {
		// For example, after connect is given tracelevel "2", messages at levels 0 to 2 are
		// written and level 3 is not.
		if (tracelevel >= level)
			DriverManager.println(msg);
	}
}
