/*
 * Stores connection settings (URL, user, password, login timeout, description and log writer) and
 * creates a new SolidPooledConnection from them on each request. Every accessor and both factory
 * methods lock the same per-instance object, so settings read during creation are not changed
 * halfway through.
 */
package solid.jdbc;

import java.io.PrintWriter;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.sql.PooledConnection;

public final class SolidConnectionPoolDataSource implements
  javax.sql.ConnectionPoolDataSource
{
  private int _login_timeout_sec = 0;
  private PrintWriter _logwriter = null;
  private String _url = null;
  private String _description = null;
  /**
   * Built with new String, so each instance locks its own object rather than an interned literal
   * shared with other code.
   */
  private String _conn_mutex = new String("CPDS");
  private String _username = null;
  private String _password = null;

  // class must have default constructor
  public SolidConnectionPoolDataSource()
  {
  }

  public SolidConnectionPoolDataSource(String jdbc_url)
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
   * Stays 0 until setLoginTimeout is called.
   */
  public int getLoginTimeout() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      return _login_timeout_sec;
    }
  }

  public void setLoginTimeout(int seconds)
  {
    synchronized (_conn_mutex)
    {
      _login_timeout_sec = seconds;
    }
  }

  public PrintWriter getLogWriter() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      return _logwriter;
    }
  }

  public void setLogWriter(PrintWriter output) throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      _logwriter = output;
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
   * Writes the same field as setURL, so whichever of the two is called last sets the URL.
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

  /**
   * The arguments take the place of the stored user and password for this connection only; the URL
   * and login timeout still come from this instance.
   */
  public PooledConnection getPooledConnection(String username, String password)
    throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      // A new pooled connection is built on every call; nothing is cached or reused here.
      return new SolidPooledConnection(username, password, _url, _login_timeout_sec);
    }
  }

  public PooledConnection getPooledConnection() throws java.sql.SQLException
  {
    synchronized (_conn_mutex)
    {
      // Uses the user and password stored through setUser and setPassword, which are null until
      // set.
      return new SolidPooledConnection(_username, _password, _url, _login_timeout_sec);
    }
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
