/*
 * Stores connection settings and opens a new SolidConnection from them on each getConnection call,
 * locking a per-instance object around every read and write of those settings. For JNDI it
 * publishes a Reference holding only the URL, which SolidDataSourceFactory turns back into a
 * SolidDataSource, so user, password, timeout and description are not restored that way.
 */
package solid.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

public final class SolidDataSource implements javax.sql.DataSource,
  javax.naming.Referenceable
{
  private int _login_timeout_sec = 0;
  private PrintWriter _logwriter = null;
  private String _url = null;
  private String _description = null;
  /**
   * Built with new String, so each instance has its own lock object and separate data sources do
   * not block one another.
   */
  private String _conn_mutex = new String("DS");
  private String _username = null;
  private String _password = null;

  // class must have default constructor
  public SolidDataSource()
  {
  }

  public SolidDataSource(String jdbc_url)
  {
    _url = jdbc_url;
  }

  public void setDescription(String dsdescription)
  {
    synchronized (_conn_mutex)
    {
      _description = dsdescription;
    }
  }

  public String getDescription()
  {
    synchronized (_conn_mutex)
    {
      return _description;
    }
  }

  public void setURL(String url)
  {
    synchronized (_conn_mutex)
    {
      _url = url;
    }
  }

  public String getURL()
  {
    synchronized (_conn_mutex)
    {
      return _url;
    }
  }

  /**
   * The stored timeout is passed to each new SolidConnection; it stays 0 until set.
   */
  public void setLoginTimeout(int seconds)
  {
    synchronized (_conn_mutex)
    {
      _login_timeout_sec = seconds;
    }
  }

  public int getLoginTimeout() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      return _login_timeout_sec;
    }
  }

  public void setLogWriter(PrintWriter output) throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      _logwriter = output;
    }
  }

  public PrintWriter getLogWriter() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      return _logwriter;
    }
  }

  public void setUser(String username)
  {
    synchronized (_conn_mutex)
    {
      _username = username;
    }
  }

  public String getUser()
  {
    synchronized (_conn_mutex)
    {
      return _username;
    }
  }

  public void setPassword(String password)
  {
    synchronized (_conn_mutex)
    {
      _password = password;
    }
  }

  public String getPassword()
  {
    synchronized (_conn_mutex)
    {
      return _password;
    }
  }

  /**
   * Shares the field with setURL, so the later call of the two decides the URL.
   */
  public void setConnectionURL(String connectionurl)
  {
    synchronized (_conn_mutex)
    {
      _url = connectionurl;
    }
  }

  public String getConnectionURL()
  {
    synchronized (_conn_mutex)
    {
      return _url;
    }
  }

  public Connection getConnection(String username, String password)
    throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      // The given user and password are used for this connection only; the stored values are left
      // as they are.
      return new SolidConnection(username, password, _url, null, null, _login_timeout_sec);
    }
  }

  public Connection getConnection() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      // Uses the stored user and password, which are null until set.
      return new SolidConnection(_username, _password, _url, null, null, _login_timeout_sec);
    }
  }

  public javax.naming.Reference getReference() throws javax.naming.NamingException
  {
    // Only the URL goes into the reference, under the address type "SolidDataSource" that
    // SolidDataSourceFactory looks up.
    return new javax.naming.Reference(SolidDataSource.class.getName(),
      new javax.naming.StringRefAddr("SolidDataSource", _url),
      SolidDataSourceFactory.class.getName(),
      null);
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> iface) throws java.sql.SQLException
  {
    // Both wrapper methods throw instead of answering, so callers cannot unwrap this data source.
    throw new SQLFeatureNotSupportedException();
  }

  public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
