/*
 * Implements a JDBC connection over an SSA_DBC handle, opened in one of three ways: a single
 * server, two servers split by a bar in the URL until one reports a primary role, or, when
 * solid_tf_level is given, a primary handle plus a standby handle chosen from a comma list of
 * URLs. Most methods call s_Chk first, then read or write numbered entries of the handle's
 * property list, fetching it again from dbc_ before use. Failures go through s_AddAndThrowError,
 * which appends to an exception chain and always throws. Losing the primary role arrives through
 * role_change, which sets wait_rollback so that later errors report a connection switch until
 * rollback rebuilds both handles and calls connection_change on tracked statements. s_mutex guards
 * close, rollback and the waiting-thread lifecycle, and is shared with connections built by the
 * copying constructor.
 */
package solid.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_ROLECHANGE;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.n_ConnectionStatus;
import ssa.n_Dbc;
import ssa.s_Dbc;
import ssa.s_TfEv;

/**
 * Also receives server role notifications through role_change once restore_primary_connection
 * registers this object as the callback.
 */
public final class SolidConnection
   implements Connection
   , SSA_ROLECHANGE
{
   /**
    * Current server handle; serverConnect replaces it on each connect, and it is null before
    * connecting, after close, or after a pooled connection is invalidated.
    */
   private SSA_DBC dbc_;
   protected boolean isCatalogSupp_ = false;
   /**
    * Property list of dbc_; most getters and setters fetch it again from dbc_ before use, while
    * isClosed reads this cached reference directly.
    */
   private SSA_PROP conProp_;
   private boolean autoCommit_;
   private int default_transaction_isolation_;
   /**
    * Server-side isolation value (0 to 3) as last read or set; -1 until then, which
    * dbIsoLevelToJava maps to -1, so the first setTransactionIsolation call is never skipped as
    * unchanged.
    */
   private int transaction_isolation_ = -1;
   private boolean isReadOnly_;

   protected boolean useCharPadding = false;
   private static final int EXEC_TIMEOUT_PROP_UNSET = -1;
   /**
    * Execution timeout in milliseconds from solid_connection_timeout_ms; while it stays -1,
    * serverConnect leaves property 7 untouched at connect time.
    */
   private int exec_timeout_ms = EXEC_TIMEOUT_PROP_UNSET;
   private int login_timeout_sec = 0;

   // if connection is obtained from pooled connection, solidPC references
   // pooled connection object. Normally it is null
   private SolidPooledConnection solidPC = null;

   private String productname = "Solid JDBC 2.0 driver";
   private String productversion = " ";
   private String appinfo = null;
   /**
    * Created lazily by getClientTimeZoneCalendar and getTmpCalendar; the copying constructor
    * passes the same instances on, so copies share them.
    */
   private java.util.Calendar timeZoneCalendar = null;
   private java.util.Calendar tmpCalendar = null;

   private String username = null;
   private String conurl = null;
   private String passwd = null;

   /**
    * Vendor code carried by every error that reports a connection switch, both from
    * s_AddAndThrowError's rewrite and from s_AddAndThrowExpectRollback.
    */
   static final int TF1_ROLLBACK_EXPECTED = 25216;

   /**
    * Starts true and becomes false only when a connect succeeds; isClosed() overwrites it from the
    * server property each time it is called.
    */
   private boolean isClosed = true;

   /**
    * Role codes compared with dbc_.getRole() and with the value passed to role_change: 1, 2 and 5
    * count as primary, 3 and 4 as secondary, and 6 makes wait_switch block.
    */
   static final int TF_HSB_STATE_PRIMARY_ALONE = 1;
   static final int TF_HSB_STATE_STANDALONE = 5; // Same as primary
   static final int TF_HSB_STATE_PRIMARY_ACTIVE = 2;
   static final int TF_HSB_STATE_SECONDARY_ALONE = 3;
   static final int TF_HSB_STATE_SECONDARY_ACTIVE = 4;
   static final int TF_HSB_STATE_WAIT = 6;

   /**
    * Lock for close, rollback and kill_waiting_thread; it is an n_ConnectionStatus so
    * serverConnect can also hand it to an n_Dbc, and copies made by the copying constructor share
    * it.
    */
   protected Object s_mutex;

   // Failover parameters.
   protected int tf_level = 0;
   /**
    * Milliseconds that rollback keeps retrying restore_tf_connection after a switch; replaced by
    * solid_tf1_reconnect_timeout when that property is given.
    */
   protected int tf_reconnect_timeout = 10000;
   protected int tf_count = 0;
   /**
    * Up to 20 URLs parsed from a comma list; only the first tf_count entries are valid.
    */
   protected SolidUrl tf_urls[];

   protected SolidUrl tf_primary_url;
   protected SolidUrl tf_secondary_url;

   // Rollback delayed due to connection switch pending
   protected boolean wait_rollback = false;
   /**
    * Counts errors already reported as a connection switch since wait_rollback was set; rollback
    * throws the switch error itself only when this is still zero.
    */
   protected int wait_rollback_seen = 0;

   /**
    * Handle to the server found in a secondary role; kill_waiting_thread breaks it to release the
    * waiting thread.
    */
   protected SSA_DBC standby_dbc = null;
   protected WaitingThread waiting_thread = null;

   //Hold statements allocated from this connection
   protected SolidStatement allocated_stmts[] = null;
   /**
    * Slot count of allocated_stmts, always a multiple of 10; freed slots become null and are
    * reused, and the array never shrinks.
    */
   protected int allocated_stmts_size = 0;

   /**
    * Set from ADMIN_USER or admin_user equal to true, ignoring case, and written into property 354
    * before each connect.
    */
   private boolean adminonly;
   /**
    * Statement cache size passed to s_Dbc; negative or non-numeric StatementCache values leave it
    * at 0.
    */
   private int cachesize = 0;

   /**
    * Reports an unsupported feature through the error chain; like every s_AddAndThrowError call it
    * always throws.
    */
   void nosupp() throws SQLException
   {
      s_AddAndThrowError("IM001");
   }

   protected final String getSolidURL ()
     {
       return conurl;
     }
   
   protected final String getSolidUserName ()
     {
       return username;
     }
   
   protected final String getSolidPassWord ()
     {
       return passwd;
     }
   
   protected final int getSolidLoginTimeOutInSeconds ()
     {
       return login_timeout_sec;
     }

   protected final String getSolidProductName ()
     {
       return productname;
     }
   
   protected final String getSolidProductVersion ()
     {
       return productversion;
     }

   protected final int getSolidDefaultTransactionIsolation() throws SQLException
   {
       return default_transaction_isolation_;
   }

   /**
    * Stops the standby waiting thread if the object is collected without close.
    */
   public void finalize()
   {
      kill_waiting_thread();
   }

   /**
    * Any exception while parsing the URL and properties, including a bad number in solid_tf_level,
    * becomes a 08004 error, and so does an empty user or password.
    */
   public SolidConnection(String uid, String pwd, String dsn,
                          Driver driver, 
			  java.util.Properties info, int timeout
                          ) throws SQLException                           
    {
	username = uid;
	conurl = dsn;
	int port2 = 0;
	String host2 = null;
	String uid2 = null;
	String pwd2 = null;
	SolidUrl surl2 = null;
	int port1 = 0;
	String host1 = null;
	isClosed = true;
	login_timeout_sec = timeout;
	
	s_mutex = new n_ConnectionStatus();
	
	cachesize = 0;
	adminonly = false;
	
	SQLException ex = null;		
	try{					
	    //Check if there are two URLs; that is, if dsn has a | character
	    //separating the URLs
	    String url1 = null;
	    String user1 = null;
	    String pass1 = null;
                        
	    int barindex;
	    barindex = dsn.indexOf("|");
	    if (barindex >= 0) { // yes, there are two
		url1 = dsn.substring(0,13)+dsn.substring(barindex+1);
		dsn=dsn.substring(0,barindex);
		surl2 = new SolidUrl(url1, user1, pass1, info);
		port2 = surl2.port;
		host2 = surl2.host;
		uid2 = surl2.uid;
		pwd2 = surl2.pwd;
	    }
	    
	    if (info != null) {
		if (info.getProperty("solid_tf_level") != null) {
		    // Parsed here only to pull the user and password out of the URL, so each per-host
		    // entry built below reuses them.
		    SolidUrl surl = new SolidUrl(dsn, 
						username,
						pwd,
						info);
		    username = surl.uid;
		    pwd = surl.pwd;		    
		    tf_level = Integer.parseInt(info.getProperty("solid_tf_level"));
		    String value = info.getProperty("solid_tf1_reconnect_timeout");
		    if (value != null) {
			tf_reconnect_timeout = Integer.parseInt(value);
		    }
		    else {
			tf_reconnect_timeout = 10000;
		    }

		    
		    int comma = dsn.indexOf(",");
		    if (comma >= 0) {
			tf_count = 0;
			String local_url = dsn;
			tf_urls = new SolidUrl [20];
			while (comma >= 0) {						
			    tf_urls[tf_count] = new SolidUrl(local_url.substring(0,comma),
							     username,
							     pwd,
							     info);
			    tf_count++;
			    if (tf_count == 20) {
				s_AddAndThrowError("08004");
			    }
			    local_url = "jdbc:solid://" + local_url.substring(comma+1);
			    comma = local_url.indexOf(",");
			}
			// Last one without comma.
			tf_urls[tf_count] = new SolidUrl(local_url,
							 username,
							 pwd,
							 info);
			tf_count++;
			dsn = local_url;
		    }
		}
	    }
	    
	    // Parsed last, so that the single-server path, the two-server path and the final entry of
	    // a failover list all take host, port and credentials from dsn as reduced above.
	    SolidUrl surl = new SolidUrl(dsn, 
					 username, 
					 pwd,
					 info);
	    port1 = surl.port;
	    host1 = surl.host;
	    username = surl.uid;
	    pwd = surl.pwd;
	    // These settings are read only when info is not null, so the system property fallbacks
	    // below are never consulted without it.
	    if (info != null) {
		//check if adminonly property is assigned
		String temp = info.getProperty("ADMIN_USER", info.getProperty("admin_user"));
		if (temp != null) {
		    if (temp.equalsIgnoreCase("true")) {
			adminonly = true;
		    }
		} 
		
		temp = info.getProperty("StatementCache");
		if (temp == null) {
		    temp = System.getProperty("StatementCache");
		}
		if (temp != null) {
		    try {
			int tempint = Integer.parseInt(temp);
			if (tempint >= 0) {
			    cachesize = tempint;
			}
		    }
		    catch (NumberFormatException e) {
		    }
		}		
		
		temp = info.getProperty("solid_connection_timeout_ms");
		if (temp == null) {
		    temp = System.getProperty("solid_connection_timeout_ms");
		}
		if (temp != null) {
		    try {
			int tempint = Integer.parseInt(temp);
			if (tempint >= 0) {
			    exec_timeout_ms = tempint;
			}
		    }
		    catch (NumberFormatException e) {
		    }
		}

		// solid_appinfo can be given as connection property or system property
		{
		    String tmpS = info.getProperty("solid_appinfo",null);
		    if (tmpS == null) {
			appinfo = System.getProperty("solid_appinfo",null);
		    } else {
			appinfo = tmpS;
		    }
		}
	    }
	}catch (Exception e){	    
	    // convert invalid url exceptions to connect exceptions
	    s_AddAndThrowError("08004");        	    	   	    
	}
	
	// Check details for being valid
	if (username == null || username.length() < 1 ||
	    pwd == null || pwd.length() < 1) {
	   s_AddAndThrowError("08004");        	    	   
	}
	
	// The failover path sets isClosed inside restore_primary_connection; the single-server path
	// gets a result from serverConnect or an exception.
	if (tf_urls != null) {
	    restore_tf_connection();
	} else if (surl2 == null) {
	    isClosed = !serverConnect(host1, port1, username,
				       pwd, timeout, cachesize);
	}
	else {
	    // Two-server path: tries the first host, then the second, keeping a connection only if
	    // checkRole reports primary, and repeats until one succeeds or timeout seconds pass; with
	    // timeout 0 each host is tried once, and timeout 5 retries for up to 5000 ms. The last
	    // caught SQLException is rethrown, or 08001 when no attempt threw.
	    long msecs1 = System.currentTimeMillis();
	    do {
		try {
		    isClosed = !getPrimaryConnection(host1, port1,
						    username, pwd, 0);
		}
		catch (SQLException e) {
		    isClosed = true;
		    ex = e;
		}
		if (isClosed) {
		    try {	    
			isClosed = !getPrimaryConnection(host2, port2,
							uid2, pwd2, 0);	    		    
		    }
		    catch (SQLException e) {
			isClosed = true;
			ex = e;
		    }
		}
	    } while (timeout > 0 && System.currentTimeMillis() - msecs1 < 1000*timeout && isClosed);
	    if (isClosed) {
		if (ex != null) {
		    throw ex;
		} else {
		    s_AddAndThrowError("08001");
		}
	    }
	}
    }

   /**
    * Rebuilds the primary handle first, which becomes dbc_, then the standby and its waiting
    * thread. Clearing wait_rollback ends the switch state, so s_AddAndThrowError stops rewriting
    * errors; conProp_ is fetched from the new primary at the end, and a failure there is ignored.
    */
   protected void restore_tf_connection() throws SQLException
   {
       restore_primary_connection();
       wait_rollback=false;
       wait_rollback_seen = 0;
       restore_secondary_connection();
       wait_rollback=false;

	try {
	    conProp_ = dbc_.GetConnectPropertyList();
	} catch (SsaException e) {
	 }
   }

   /**
    * Breaking standby_dbc is what lets the waiting thread return so that join can finish. Holding
    * s_mutex keeps two callers from joining and clearing the field at once; callers such as
    * rollback already hold it, which Java monitors allow.
    */
   protected void kill_waiting_thread()
   {
       synchronized(s_mutex) {
       if (waiting_thread != null) {
	   if (standby_dbc != null)
	       standby_dbc.BreakConnect();
	   try {
	       waiting_thread.join();
	   } catch (InterruptedException e) {
	   }
	   waiting_thread = null;
       }
       }
   }

   /**
    * True for roles 1, 2 and 5.
    */
   private boolean is_primary()
   {
       boolean result = false;
       int role = dbc_.getRole();
       if (role == TF_HSB_STATE_PRIMARY_ALONE ||
	   role == TF_HSB_STATE_PRIMARY_ACTIVE ||
	   role == TF_HSB_STATE_STANDALONE) result = true;
       return result;
   }

    private boolean is_secondary()
    {
	boolean result = false;
       int role = dbc_.getRole();
       if (role == TF_HSB_STATE_SECONDARY_ALONE ||
	   role == TF_HSB_STATE_SECONDARY_ACTIVE) result = true;
       return result;
    }

    /**
     * When the role is 6, blocks until the server reports a role event, so the role checks that
     * follow see a settled role; errors while waiting are ignored.
     */
    private void wait_switch()
    {
	int role = dbc_.getRole();
	if (role == TF_HSB_STATE_WAIT) {
	    s_TfEv ev = new s_TfEv(dbc_, 1);
	    try {
		ev.WaitForEvent();
	    } catch (SsaException e) {
	    }	    
	    ev.done();
	}
    }

   /**
    * Leaves dbc_ as the primary handle with this object registered for role changes, or throws the
    * last connect error, or 08001 when none occurred. A registration failure clears dbc_ before
    * throwing.
    */
   protected void restore_primary_connection() throws SQLException
   {
       SQLException saved_ex = null;
		
       if (dbc_ != null) {
	   try {
	       dbc_.Disconnect();
	   } catch (SsaException e) {
	   }
	   dbc_ = null;
       }
       isClosed = true;

       // URLs are tried in list order and the first one whose server reports a primary role wins.
       // Handles that connect but are not primary are disconnected and dropped.
       for (int i=0;i < tf_count; i++) {
	   SolidUrl surl = tf_urls[i];
	   int port = surl.port;
	   String host = surl.host;
	   String uid = surl.uid;
	   String pwd = surl.pwd;		
	   try {
	       // serverConnect overwrites dbc_ and conProp_ on each attempt; a failed attempt keeps
	       // its exception and moves on to the next URL.
	       isClosed = !serverConnect(host, port, uid, pwd, login_timeout_sec, cachesize);
	       wait_switch();
	       if (is_primary()) {
		   tf_primary_url = surl;
		   break;
	       }
	       try {
		   dbc_.Disconnect();
	       } catch (SsaException e) {
	       }
	       dbc_ = null;
	       isClosed = true;
	   } catch (SQLException ex) {
	       saved_ex = ex;
	   }
       }
       if (isClosed) {
	   if (saved_ex != null) {
	       throw saved_ex;
	   } else {
	       s_AddAndThrowError("08001");
	   }
       }
       try {
	   dbc_.set_role_change_callback(this);
       } catch (SsaException e) {
	   dbc_ = null;
	   s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);	   
       }
   }

   /**
    * Searches the URLs other than the primary for one in a secondary role, reusing serverConnect,
    * which overwrites dbc_ and conProp_; their previous values are saved first and put back at the
    * end, so dbc_ stays the primary. Connect failures are ignored and leave no standby.
    */
   protected void restore_secondary_connection() throws SQLException
   {
       SSA_DBC old_dbc = dbc_;
       SSA_PROP old_prop = conProp_;
       if (standby_dbc != null) {
	   try {
	       standby_dbc.Disconnect();
	   } catch (SsaException e) {
	   }
	   standby_dbc = null;
       }
       tf_secondary_url = null;

       for (int i=0;i < tf_count; i++) {
	   SolidUrl surl = tf_urls[i];
	   if (!surl.equals(tf_primary_url)) {
	       int port = surl.port;
	       String host = surl.host;
	       String uid = surl.uid;
	       String pwd = surl.pwd;		
	       try {
		   if (serverConnect(host, port, uid, pwd, login_timeout_sec, cachesize)) {
		       wait_switch();
		       if (is_secondary()) {
			   standby_dbc = dbc_;
			   tf_secondary_url = surl;
			   break;
		       }
		       dbc_.Disconnect();
		       dbc_ = null;
		   }
	       } catch (SsaException ex) {
	       } catch (SQLException ex) {
	       }
	   }
       }
       if (standby_dbc != null) {
	   // Started only when a secondary was found; at this point dbc_ still holds the standby
	   // handle and old_dbc the primary.
	   waiting_thread = new WaitingThread(dbc_, old_dbc, this);
	   waiting_thread.setDaemon(true);
	   waiting_thread.start();
       }
       // If no secondary was found, standby_dbc ends up null.
       standby_dbc = tf_secondary_url != null ? dbc_ : null;
       dbc_ = old_dbc;
       conProp_ = old_prop;
   }

   // creates a connection over the given handle, copying the settings of con
   protected SolidConnection(SSA_DBC alternativeDbc, SolidConnection con) throws SQLException
   {	
	// The new object shares s_mutex, conProp_ and the calendars with con but not its failover
	// state, so tf_level stays 0 and statement tracking is off; solidPC is null, so close
	// disconnects alternativeDbc. isClosed is taken from the shared property list.
	dbc_ = alternativeDbc;
	this.cachesize = con.cachesize;
	this.adminonly = con.adminonly;

    	username =  con.username;
    	conurl = con.conurl;
    	passwd = con.passwd;

	productname = con.productname;
	productversion = con.productversion;
	conProp_ = con.conProp_;
	autoCommit_ = con.autoCommit_;
	transaction_isolation_ = con.transaction_isolation_;
	isReadOnly_ = con.isReadOnly_;
	exec_timeout_ms = con.exec_timeout_ms;
	login_timeout_sec = con.login_timeout_sec;
	isCatalogSupp_ = con.isCatalogSupp_;
	useCharPadding = con.useCharPadding;
	appinfo = con.appinfo;
	timeZoneCalendar = con.timeZoneCalendar;
	tmpCalendar = con.tmpCalendar;
	
	default_transaction_isolation_ = con.default_transaction_isolation_;
	
	s_mutex = con.s_mutex;
	
	isClosed = isClosed();
	
	solidPC = null;
};
    
    
   /**
    * Builds an n_Dbc for host localserver with port 0, else an s_Dbc. Sets admin-only, property 6
    * to timeout seconds times 1000 (5 gives 5000) and, if set, the execution timeout before
    * Connect, then caches the defaults. Returns true or throws, never false.
    */
   private final boolean serverConnect(
                                       String host,
                                       int port,
                                       String uid,
                                       String pwd,
                                       int timeout,
                                       int cachesize
                                       ) throws SQLException 
   {
       if ("localserver".equalsIgnoreCase(host) && port == 0) {
	   dbc_ = new n_Dbc(uid, pwd, (n_ConnectionStatus)s_mutex);
       } else {
	   dbc_ = new s_Dbc(host, port, uid,
			    pwd, cachesize);
	   ((s_Dbc) dbc_).setAppInfoString(appinfo);
       }
       
       try{
	   conProp_ = dbc_.GetConnectPropertyList();
	   //set adminonly and timeout properties before connecting
	    conProp_.SetBooleanProperty(354, 0, adminonly);		      
	    conProp_.SetIntegerProperty(6, 0, timeout * 1000);
	    if (exec_timeout_ms != EXEC_TIMEOUT_PROP_UNSET)
	       conProp_.SetIntegerProperty(7, 0, exec_timeout_ms);
	    dbc_.Connect(tf_level);
	    defaultProp();
	} catch (SsaException e) {
	   s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);	   
       }   	   
       return true;
   }
    
   /**
    * Caches autocommit, the default isolation and the flags from properties 351 and 392 after a
    * connect; s_Chk runs first, so a closed handle throws instead.
    */
   void defaultProp() throws SQLException
   {	   
	s_Chk ();	
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    autoCommit_ = conProp_.GetBooleanProperty(9, 0);
	    default_transaction_isolation_ = conProp_.GetIntegerProperty(157, 0);
	    isCatalogSupp_ = conProp_.GetBooleanProperty(351, 0);
	    useCharPadding = conProp_.GetBooleanProperty(392, 0);
	}catch (SsaException e){   	   
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);	   
        }
    }

    /**
     * Runs HOTSTANDBY_ROLE() and returns true when the value starts with PRIMARY or STANDALONE;
     * the rollback ends the transaction opened by the query. Example: a value starting with
     * SECONDARY returns false.
     */
    boolean checkRole() throws SQLException
    {
	//if we are dealing with primary HotStandBy server role must be primary
	PreparedStatement ps = prepareStatement("SELECT HOTSTANDBY_ROLE()");
	String roleStr;
	try {
	    ResultSet rs = ps.executeQuery();
	    rs.next();
	    roleStr = rs.getString(1);
	    rollback();
	    ps.close();
	} catch (SQLException e) {
	    // a server whose role cannot be read is closed, with the statement
	    close();
	    throw e;
	}
	return roleStr.startsWith("PRIMARY") ||
	    roleStr.startsWith("STANDALONE");
    }

   /**
    * Used by the two-server path; a server that connects but fails the role check is closed and
    * false is returned, so the caller tries the other host.
    */
   boolean getPrimaryConnection( String host, int port,
                                 String uid, String pwd, int timeout) throws SQLException
   {
       boolean b = serverConnect(host, port, uid, pwd, timeout, cachesize);
       if (b)
       {
	   if (checkRole())
	       return true;
	   else {
	       close();
	       return false;
	   }
       } else 
       return false;
   }
    
   /**
    * Returns integer property 154; the 0 after an error is never reached because
    * s_AddAndThrowError always throws.
    */
   public int getServerCodeBaseInt() throws SQLException
   {
	s_Chk ();
	try{
	    conProp_ = dbc_.GetConnectPropertyList();	 
	    return conProp_.GetIntegerProperty(154, 0);	    
	} catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);	   
            return 0;
        } 
    }

       protected String getPrimaryURL()
       {
	   if (tf_primary_url == null)
	       return null;
	   else
	       return tf_primary_url.url;
       }

       protected String getSecondaryURL()
       {
	   if (tf_secondary_url == null)
	       return null;
	   else
	       return tf_secondary_url.url;
       }

   	/**
   	 * Set when this connection is handed out by a pooled connection; close and 08S01 errors then
   	 * go to the pool.
   	 */
   	protected void setPC (SolidPooledConnection pc)
	{
	    solidPC = pc;
	}

	/**
	 * Only a pooled connection drops its handle and marks itself closed here, without
	 * disconnecting; a non-pooled one only loses its waiting thread.
	 */
	protected void invalidatePhysicalConnection()
	{
	    kill_waiting_thread();
	    if (solidPC != null) {
		dbc_ = null ;
		isClosed = true;
	    }
	}

    private SQLWarning s_firstwarning = null;
    private SQLWarning s_lastwarning = null;
    /**
     * Same values as the java.sql.Connection constants; used by setTransactionIsolation and
     * dbIsoLevelToJava.
     */
    final int TRANSACTION_NONE                      = 0x0000;
    final int TRANSACTION_READ_UNCOMMITTED          = 0x0001;
    final int TRANSACTION_READ_COMMITTED            = 0x0002;
    final int TRANSACTION_REPEATABLE_READ           = 0x0004;
    final int TRANSACTION_SERIALIZABLE              = 0x0008;

    /**
     * Pending exception chain: s_AddAndThrowError appends at lasterror, and s_ChkErrors throws and
     * removes the head.
     */
    private SQLException firsterror = null;
    private SQLException lasterror = null;

    // adds a data truncation warning to the warning chain
    public void DataTruncWrn (int curparam, int rlength, int clength)
    {
	AddWarning(new DataTruncation(curparam, false, true, rlength, clength));
    }

    /**
     * Appends to the warning chain; s_lastwarning must be non-null whenever s_firstwarning is,
     * which clearWarnings keeps by nulling both.
     */
    void AddWarning(DataTruncation w)
    {
	if (s_firstwarning == null)
	    {
		s_firstwarning = w;
	    }
	else
	    {
		s_lastwarning.setNextWarning(w);
	    }
	s_lastwarning = w;	
    }

    /**
     * Guard used by most methods: a missing or closed handle throws the switch error when a role
     * change is pending, else 08003. Calling isClosed() also refreshes the isClosed field.
     */
    void s_Chk () throws SQLException
    {
	if ((dbc_ == null)||isClosed()) {   
            if (wait_rollback) {
		s_AddAndThrowExpectRollback();
	    }
	    else s_AddAndThrowError("08003");   
        }
 }

   final SSA_DBC s_getDbc()
   {
      return  dbc_;
   }
    /**
     * Leaves both ends of the chain null; the loop runs at most once.
     */
    public void clearWarnings ()
    {
	s_lastwarning= null;

	while( s_firstwarning!=null ){
	    s_firstwarning=s_firstwarning.getNextWarning();
	    s_firstwarning=null;
        }
    }

    /**
     * A pooled connection goes back to the pool and keeps its handle. Otherwise a null handle
     * throws 08003, the waiting thread is stopped before Disconnect, and a Disconnect failure
     * still ends with the connection marked closed and dbc_ null.
     */
    public void close ()
        throws SQLException
    {
	synchronized(s_mutex) {
	    if (solidPC != null) {
		solidPC.freeConnection();
		return;
	    }
	    
	SolidDriver.println("SolidConnection.close begin ... ", 1);
	try{	   		
	    if (dbc_ == null) s_AddAndThrowError("08003");
	    kill_waiting_thread();
	    dbc_.Disconnect ();
	    isClosed = true;
	}catch(SsaException e){
	    isClosed = true;
	    dbc_ = null;
        }
	dbc_ = null;
	}
    }

    /**
     * Passes 0 to EndTran, where rollback passes 1.
     */
    void commit_int ()
        throws SQLException
    {
	s_Chk ();
	try{
	    dbc_.EndTran (0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
    }

    /**
     * Reads waiting_thread once, so a concurrent kill_waiting_thread clearing the field cannot
     * change which object is locked; while a watcher exists, the commit runs holding that thread
     * object's monitor.
     */
    public void commit ()
        throws SQLException
    {
	WaitingThread watcher = waiting_thread;
	if(watcher!=null)
	{
	    synchronized (watcher)
	    {
		commit_int();
	    }
	}
	else
	    commit_int();

    }

    public Statement createStatement ()
        throws SQLException
    {
	return createStatement(0, 0);
    }

    /**
     * Type and concurrency 0 are the values the shorter overloads pass.
     */
    public Statement createStatement (int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
	s_Chk ();
	return new SolidStatement (this, resultSetType, resultSetConcurrency); 
    }

    /**
     * Refreshes the cached autoCommit_ from property 9 on each call.
     */
    public boolean getAutoCommit ()
        throws SQLException
    {
	s_Chk ();
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    autoCommit_ = conProp_.GetBooleanProperty(9, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
	return autoCommit_;
    }

    /**
     * Returns null without asking the server when defaultProp found catalogs unsupported.
     */
    public String getCatalog ()
        throws SQLException
    {
	s_Chk ();
	if (!isCatalogSupp_)
	    return null;
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    return conProp_.GetStringProperty(134, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    return null; 
        }

    }

    public DatabaseMetaData getMetaData ()
        throws SQLException
    {
	s_Chk ();
	return new SolidDatabaseMetaData(this);
    }

    /**
     * Reads the server value (0 to 3) and maps it; an unknown value yields -1.
     */
    public int getTransactionIsolation ()
        throws SQLException
    {
	s_Chk ();
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    transaction_isolation_ = conProp_.GetIntegerProperty(5, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
	return dbIsoLevelToJava(transaction_isolation_);
    }

    /**
     * Example: 2 maps to TRANSACTION_REPEATABLE_READ (4); values outside 0 to 3 give -1.
     */
    public int dbIsoLevelToJava(int dbvalue)
    {
	int result = -1;
	switch (dbvalue)
	    {
	    case 0:
		result = TRANSACTION_READ_UNCOMMITTED;
		break;
	    case 1:
		result = TRANSACTION_READ_COMMITTED;
		break;
	    case 2:
		result = TRANSACTION_REPEATABLE_READ;
		break;
	    case 3:
		result = TRANSACTION_SERIALIZABLE;
		break;
	    default:
		break;
	     }
	return result;
    }

    /**
     * Always returns null; setTypeMap only checks that the connection is open.
     */
    public Map getTypeMap ()
        throws SQLException
    {
	return null;
    }

    public SQLWarning getWarnings ()
    {
	return s_firstwarning;
    }

    /**
     * Skips s_Chk and updates the isClosed field from property 355 of the cached conProp_, without
     * touching dbc_.
     */
    public boolean isClosed ()
        throws SQLException
    {
	try{
	    isClosed = !conProp_.GetBooleanProperty(355, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
	return isClosed;
    }

    public boolean isReadOnly ()
        throws SQLException
    {
	s_Chk ();
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    isReadOnly_ = conProp_.GetBooleanProperty(10, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
	return isReadOnly_;
    }

    /**
     * Returns the text unchanged; no escape translation is done here.
     */
    public String nativeSQL (String sql)
    {
	return sql;
    }

    public CallableStatement prepareCall (String sql)
        throws SQLException
    {
	return prepareCall(sql, 0, 0);
    }

    public CallableStatement prepareCall (String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
	s_Chk ();
	return new SolidCallableStatement (this, sql, resultSetType, resultSetConcurrency); 
    }

    public PreparedStatement prepareStatement (String sql)
        throws SQLException
    {
	return prepareStatement (sql, 0, 0);
    }

    public PreparedStatement prepareStatement (String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
	s_Chk ();
	return new SolidPreparedStatement (this, sql, resultSetType, resultSetConcurrency);
    }

   /**
    * With a role change pending, stops the watcher and retries restore_tf_connection at once after
    * each failure until it succeeds or tf_reconnect_timeout ms pass. After reconnecting it
    * notifies tracked statements and throws the switch error only if none was reported before.
    * Example: with wait_rollback_seen 0 the caller gets HY000 with vendor code 25216; with 1 the
    * call returns normally.
    */
   public void rollback() throws SQLException {
       synchronized (s_mutex) {
           if (wait_rollback) {
	       int expect_rollback = 0;
	       if (wait_rollback_seen > 0) {
		   expect_rollback = 1;
	       }
	       
	       kill_waiting_thread();
	       
	       long now = System.currentTimeMillis();
	       
	       do {
		   try {
		       restore_tf_connection();
		   } catch (SQLException ex) {
		       if (now + tf_reconnect_timeout > System.currentTimeMillis()) {
			   continue;
		       }
		   }
		   // restore_primary_connection clears dbc_ first, so a restore that still failed after
		   // the window leaves it null.
		   if (dbc_ == null) {
		       s_AddAndThrowError("Cannot reconnect after " + (System.currentTimeMillis()-now) + "ms" ,"08003",0);	
		   }
		   notify_allocated_statement();
		   if (expect_rollback == 0)
		       s_AddAndThrowExpectRollback();
		   return;
	       } while (true);
           }
	   
	   // Normal path: EndTran(1), run while holding s_mutex.
	   s_Chk ();
	   try {
	       dbc_.EndTran (1);
	   } catch (SsaException e) {
	       s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
	   }
       }
    }


    /**
     * Skips the server write when the current value already matches; after an error autoCommit_ is
     * not updated, because s_AddAndThrowError throws first.
     */
    public void setAutoCommit (boolean set)
        throws SQLException
    {
	s_Chk ();
	try{
	    conProp_ = dbc_.GetConnectPropertyList();
	    autoCommit_ = conProp_.GetBooleanProperty(9, 0);

	    if (autoCommit_ == set) return;
	    conProp_.SetBooleanProperty (9, 0, set);	
	}
	catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        } 
        autoCommit_ = set;	
    }

    /**
     * Throws through nosupp when catalogs are unsupported; the name is appended to the statement
     * text as given, and the statement is freed on both success and failure.
     */
    public void setCatalog (String catalog)
        throws SQLException
    {
	s_Chk ();
	if (!isCatalogSupp_)
	    nosupp();
	SSA_STMT sql = null;
	try{
	    sql = dbc_.AllocStmt ();
	    sql.ExecDirect ("set catalog " + catalog, 0);
	    sql.FreeStmt(2);
	}catch(SsaException e){
	    try{
	    if (sql != null) sql.FreeStmt(2);
	    }catch(SsaException e1){
	    }
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
    }

    /**
     * An SsaException is dropped, so the call returns normally even if the property was not set;
     * isReadOnly reads the server value back.
     */
    public void setReadOnly (boolean readOnly)
        throws SQLException
    {
	s_Chk ();
	try {
	    conProp_ = dbc_.GetConnectPropertyList();
	    conProp_.SetBooleanProperty (10, 0, readOnly);
	}catch(SsaException e){
        }
    }

    /**
     * Writes the same property 7 that exec_timeout_ms sets at connect time; negative values are
     * stored as 0, so -5 stores 0.
     */
    public void setConnectionTimeout(int timeoutMs) throws SQLException
    {
	s_Chk ();
	try {
	    conProp_ = dbc_.GetConnectPropertyList();
	    conProp_.SetIntegerProperty (7, 0, (timeoutMs >= 0 ? timeoutMs : 0));
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
    }

    public int getConnectionTimeout() throws SQLException
    {
	s_Chk ();
	try {
	    conProp_ = dbc_.GetConnectPropertyList();
	    return conProp_.GetIntegerProperty (7, 0);
	}catch(SsaException e){
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    return 0;
        }
    }

    /**
     * Maps the JDBC constant to the server value 0 to 3 before writing property 5; for example,
     * TRANSACTION_SERIALIZABLE (8) writes 3. The early return compares with the cached value,
     * which only getTransactionIsolation and this method update, and an unlisted level throws
     * through s_InvArg.
     */
    public void setTransactionIsolation (int isolationLevel)
        throws SQLException
    {
	s_Chk ();
        if (isolationLevel == dbIsoLevelToJava(transaction_isolation_)) return;
        switch (isolationLevel) {
            case TRANSACTION_NONE:
                throw new SQLException ("TRANSACTION_NONE not supported");
            case TRANSACTION_READ_UNCOMMITTED:
                isolationLevel = 0;
                break;
            case TRANSACTION_READ_COMMITTED:
                isolationLevel = 1;
                break;
            case TRANSACTION_REPEATABLE_READ:
                isolationLevel = 2;
                break;
            case TRANSACTION_SERIALIZABLE:
                isolationLevel = 3;
                break;
            default:
                s_InvArg();
                break;
        }
        try {
            conProp_ = dbc_.GetConnectPropertyList();
            conProp_.SetIntegerProperty (5, 0, isolationLevel);
            transaction_isolation_ = isolationLevel;
        }catch(SsaException e){
            s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
    }

    public void setTypeMap (Map _map)
        throws SQLException
    {
	s_Chk ();
    }

    /**
     * Puts the session back to the values in rp in this order: rollback, then isolation,
     * read-only, autocommit and catalog, then the server defaults and schema, and finally commit.
     * The statement allocated for current_catalog() is reused for the later SET commands, and its
     * result is not read.
     */
    protected void resetConnection(SolidConnectionResetProps rp) throws SQLException 
    {	
	s_Chk ();
	rollback();
	SSA_STMT stmtGetCat = null;
	try{
	    stmtGetCat = dbc_.AllocStmt();
	    stmtGetCat.ExecDirect("select current_catalog()", 256);
	}catch(SsaException e){
	    try{
	    if (stmtGetCat != null) stmtGetCat.FreeStmt(2);
	    }catch(SsaException e1){
	    }
	    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }	
	setTransactionIsolation(rp.isolation);
	setReadOnly(rp.isReadOnly);
	setAutoCommit(rp.autoCommit);	
	setCatalog(rp.catalog);

	// errors while restoring session defaults are ignored
	try{
	try{
	    stmtGetCat.ExecDirect("set idle timeout default", 0);
	    stmtGetCat.ExecDirect("set lock timeout default", 0);
	    stmtGetCat.ExecDirect("set optimistic lock timeout default", 0);
	    stmtGetCat.ExecDirect("set statement maxtime default", 0);
	    stmtGetCat.ExecDirect("set schema "+rp.schema, 0);
	    stmtGetCat.FreeStmt(2);
	}catch(SsaException e){
	    try{
		stmtGetCat.FreeStmt(2);
	    }catch(SsaException e1){
	    }
            s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
	}catch(SQLException e){
	}
	commit();
    }

    /**
     * One lazily created calendar per connection, shared with copies made by the copying
     * constructor.
     */
    protected java.util.Calendar getClientTimeZoneCalendar()
    {
	    if(timeZoneCalendar==null)
		    timeZoneCalendar = new java.util.GregorianCalendar();
	    return timeZoneCalendar;
    }

    /**
     * Returns the same cleared instance on every call, so a caller must finish with it before the
     * next call on this connection or its copies.
     */
    protected java.util.Calendar getTmpCalendar()
    {
	    if(tmpCalendar==null)
		    tmpCalendar = new java.util.GregorianCalendar();
	    tmpCalendar.clear();
	    return tmpCalendar;
    }

    /**
     * Always throws. While a role change is pending and a handle exists, the error is replaced by
     * the switch error and counted in wait_rollback_seen. State 08S01 or vendor code
     * SRV_ERR_THROWOUT stops the waiting thread and marks the connection closed, and 08S01 also
     * tells the pool. The exception is appended to the chain, and s_ChkErrors throws its head.
     */
    void s_AddAndThrowError(String error, String sqlState, int vendorCode) throws SQLException
    {
	SQLException throw_ex = null;
	if (dbc_ != null && wait_rollback) {
	    error = "Connection switch, some session context may be lost";
	    sqlState = "HY000";
	    vendorCode = TF1_ROLLBACK_EXPECTED; // vendor specific
	    wait_rollback_seen++;
	}
	if (sqlState.equals("08S01")) {
	    kill_waiting_thread();
	    if (solidPC != null)
		solidPC.fatalConnectionErrorOccurred(); 
	    isClosed = true;
	   }
	if (vendorCode == SRV_ERR_THROWOUT) {
	    kill_waiting_thread();
	    isClosed = true;
	}
	throw_ex = new SQLException("[Solid JDBC 04.50.0068] " + error, sqlState, vendorCode);
	DriverManager.println(
	"Error Message: [Solid JDBC 04.50.0068] " +
	"\nSQLState: " + sqlState +
	"\n" + "VendorCode: " +
	vendorCode);
	if (firsterror == null)
	    firsterror = throw_ex;
	else lasterror.setNextException(throw_ex);
	
	lasterror = throw_ex;			
	s_ChkErrors();
    }

    /**
     * Undoes one count, so a following rollback throws the switch error again if the count returns
     * to 0.
     */
    void hide_rollback_seen()
       {
	   wait_rollback_seen--;
       }

    /**
     * Builds the exception from SolidError for the given code; unlike the three-argument form, it
     * applies no switch rewrite and marks nothing closed.
     */
    void s_AddAndThrowError(String sMsg) throws SQLException
    {
	SQLException throw_ex = SolidError.s_Create(sMsg);
	DriverManager.println("Error Message: " + throw_ex);      
         if (firsterror == null)
	     firsterror = throw_ex;
	else lasterror.setNextException(throw_ex);
	lasterror = throw_ex;
	s_ChkErrors();
    }

    /**
     * Vendor code that makes s_AddAndThrowError stop the waiting thread and mark the connection
     * closed.
     */
    static final int SRV_ERR_THROWOUT = 14519;

    void s_AddAndThrowExpectRollback() throws SQLException
    {	
	s_AddAndThrowError("Connection switch, some session context may be lost","HY000",TF1_ROLLBACK_EXPECTED);	
    }

    /**
     * Leaves both ends of the error chain null; the loop runs at most once.
     */
    public void ClearErrors()
    {
	lasterror = null;
	while( firsterror!=null ){
	    firsterror=firsterror.getNextException();
	    firsterror=null;
        }
    }
    
    /**
     * Throws the head of the chain and advances to its next exception; lasterror is left
     * unchanged.
     */
    final void s_ChkErrors()
        throws SQLException
    {
	final SQLException throw_ex;
	if (firsterror != null)
        {		
            throw_ex = firsterror;
	    firsterror = throw_ex.getNextException();
	    throw throw_ex;				
	}
    }

    /**
     * Same appending as AddWarning, for a warning built by SolidError from a code.
     */
    void s_AddWarning (String sMsg)
        throws SQLException
    {
	SQLWarning w = SolidError.s_CreateWarning(sMsg);
	if (s_firstwarning == null)
	    {
		s_firstwarning = w;
	    }
	else
	    {
		s_lastwarning.setNextWarning(w);
	    }
	s_lastwarning = w;
    }

    /**
     * Raised for an unrecognized argument value; always throws.
     */
    final void s_InvArg ()
        throws SQLException
    {
	s_AddAndThrowError("D1009");
    }

   /**
    * Roles 1 and 5 only stop the watcher. Role 2 stops it and searches for a standby again. Roles
    * 3, 4 and 6 disconnect the handle and set wait_rollback, so s_Chk and later errors report the
    * switch until rollback reconnects.
    */
   public void role_change(int newrole)
   {
       switch (newrole) {
       case TF_HSB_STATE_PRIMARY_ALONE:
       case TF_HSB_STATE_STANDALONE:
	   kill_waiting_thread();
	   break;
       case TF_HSB_STATE_PRIMARY_ACTIVE:
	   kill_waiting_thread();
	   try {
	       restore_secondary_connection();
	   } catch (SQLException ex) {
	   } 
	   break;
       case TF_HSB_STATE_SECONDARY_ALONE:
       case TF_HSB_STATE_SECONDARY_ACTIVE:
       case TF_HSB_STATE_WAIT:
	   kill_waiting_thread();
	   try {
	       dbc_.Disconnect();
	   } catch (SsaException e) {
	   }

	   wait_rollback = true;
	   wait_rollback_seen = 0;
	   break;
       }
   }

   /**
    * Tracks statements only when tf_level is 1 or more, reusing the first null slot or else
    * growing the array by 10. Example: with size 0 the array becomes 10 slots, with stmt in slot
    * 0.
    */
   protected void add_allocated_statement(SolidStatement stmt) {
       if (tf_level < 1) return;

       for (int i = 0; i < allocated_stmts_size; i++)
	   if (allocated_stmts[i] == null) {
	       allocated_stmts[i] = stmt;
	       return;
	   }	   
       SolidStatement new_stmts[] = new SolidStatement [allocated_stmts_size + 10];
       for (int i = 0; i < allocated_stmts_size; i++) 
	   new_stmts[i] = allocated_stmts[i];
       new_stmts[allocated_stmts_size] = stmt;
       for (int i = 1; i < 10; i++)
	   new_stmts[allocated_stmts_size+i] = null;
       allocated_stmts = new_stmts;
       allocated_stmts_size += 10;
   }
    
   /**
    * Clears only the first slot holding this exact object; an untracked statement is ignored.
    */
   protected void del_allocated_statement(SolidStatement stmt) {
       for (int i = 0; i < allocated_stmts_size; i++)
	   if (allocated_stmts[i] == stmt) {
	       allocated_stmts[i] = null;
	       break;
	   }
   }

   /**
    * Called by rollback after reconnecting; a statement whose connection_change throws sets
    * wait_rollback again, so the next call reports the switch.
    */
   protected void notify_allocated_statement() {
       for (int i = 0; i < allocated_stmts_size; i++) 
	   if (allocated_stmts[i] != null) {
	       try {
		   allocated_stmts[i].connection_change();		 
	       } catch (SQLException ex) {
		   wait_rollback=true;
	       }
	   }
   }

    /**
     * Every method from here to the end throws SQLFeatureNotSupportedException, except the two
     * setClientInfo methods, which throw SQLClientInfoException.
     */
    public Statement createStatement (int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement (String sql, int autoGeneratedKeys)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement (String sql, int[] columnIndexes)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement (String sql, String[] columnNames)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement (String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public CallableStatement prepareCall (String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void setHoldability (int holdability)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public int getHoldability ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Savepoint setSavepoint ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Savepoint setSavepoint (String name)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void rollback (Savepoint savepoint)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void releaseSavepoint (Savepoint savepoint)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Clob createClob ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Blob createBlob ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public NClob createNClob ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public SQLXML createSQLXML ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Array createArrayOf (String typeName, Object[] elements)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Struct createStruct (String typeName, Object[] attributes)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    /**
     * Throws rather than probing the server.
     */
    public boolean isValid (int timeout)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void setClientInfo (String name, String value)
        throws SQLClientInfoException
    {
	throw new SQLClientInfoException();
    }

    public void setClientInfo (Properties properties)
        throws SQLClientInfoException
    {
	throw new SQLClientInfoException();
    }

    public String getClientInfo (String name)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public Properties getClientInfo ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void setSchema (String schema)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public String getSchema ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void abort (Executor executor)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public void setNetworkTimeout (Executor executor, int milliseconds)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public int getNetworkTimeout ()
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap (Class<T> iface)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor (Class<?> iface)
        throws SQLException
    {
	throw new SQLFeatureNotSupportedException();
    }
}
