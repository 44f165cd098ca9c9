/*
 * Holds one client connection to a database server over an s_Rpc link. Connect opens the socket
 * and sends the user name, the encrypted password and a property container. It reads back the
 * session uid, the connect id and the server's properties. Later requests go out under a lock on
 * the rpc object, including transactions, conversion lookups and disconnect. Each one writes a
 * header through s_write_connectinfo and checks the reply header through s_read_connectinfo.
 * Server replies are applied by doProps. Errors read from a reply are kept in firsterror and
 * thrown afterwards by s_ChkErrors.
 */
package ssa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public final class s_Dbc implements SSA_DBC {

	private boolean traceif_resolved = false;
	private boolean traceif = false;
	private PrintWriter outwriter = null;
	
	/**
	 * Maps the caller's isolation levels 0..3 to single-bit RPC codes, for example 0 to 0x0001 and
	 * 3 to 0x0008; any other value throws S1009 through s_InvArg, so the trailing return only
	 * satisfies the compiler.
	 */
	private final int dbc_trxiso_ssa2rpc(int iso) throws SsaException {
		switch (iso) {
			case 0:
				return 0x0001;
			case 1:
				return 0x0002;
			case 2:
				return 0x0004;
			case 3:
				return 0x0008;
			default:
				s_InvArg();
		}
		return 0;
	}
	
	/**
	 * Inverse of dbc_trxiso_ssa2rpc; a server value with more than one bit set, such as 0x0003,
	 * matches no case and throws S1009.
	 */
	private final int dbc_trxiso_rpc2ssa(int iso) throws SsaException {
		switch (iso) {
			case 0x0001:
				return 0;
			case 0x0002:
				return 1;
			case 0x0004:
				return 2;
			case 0x0008:
				return 3;
			default:
				s_InvArg();
		}
		return 0;
	}
	
	/**
	 * Maps a type code to the int array last received for it under key 6002; it is created lazily,
	 * so null means nothing has been stored yet.
	 */
	private Hashtable convertinfo=null; 
	
	/**
	 * Called from doProps with cts[0] as the type, so a later reply for the same type replaces the
	 * earlier array.
	 */
	private final void setConvertInfo(int type, int[] cts)
	{
		Integer ti=Integer.valueOf(type);
		if (convertinfo==null) { convertinfo=new Hashtable(10); } else { convertinfo.remove(ti); }
		convertinfo.put(ti,cts);
	}
	/**
	 * Returns the cached array for a type; otherwise it sends command (1,14) with key 6002 holding
	 * only the type, lets doProps store the reply's array, and re-reads the cache, so it yields
	 * null if the server sent none.
	 */
	private final int[] getConvertInfo(int type)
	throws SsaException
	{
	
		Integer ti=Integer.valueOf(type);
		int[] res=null;
		s_Rpc rpc=this.rpc;
		// When the connection is closed the local copy is null; s_Chk throws 08003 first, so the
		// synchronized block never receives null.
		s_Chk();
		// Holding the rpc lock for the whole write and read stops another thread's exchange from
		// interleaving on the same link.
		synchronized(rpc) {
		if (convertinfo!=null) {
			res=(int[])convertinfo.get(ti);
		}
		if (res!=null) {
			// already known, no need to ask the server
			return res;
		}
		try {
			// ask the server for the conversions of this type
			res=new int[1];
			res[0]=type;
		
			s_PropContainer pco;
			pco=new s_PropContainer();
			pco.s_putLongArray(6002,res);
			
	    rpc.s_write_begin(1, 14);
	    s_write_connectinfo(rpc);  
			pco.write(rpc);
	    rpc.s_write_end(); 
	    rpc.s_read_begin();
	    s_read_connectinfo();
	    // A non-zero rc makes s_read_error record the server error without throwing, so the
	    // reply's property container is still read to the end before s_ChkErrors throws.
	    int rc=s_read_rc();
	    if (rc!=0)
	    {
	    	s_read_error(rpc);
	    }
	    pco=new s_PropContainer(rpc);
	    rpc.s_read_end();
			doProps(pco);
			
		} catch (java.io.IOException e) {
			// s_Broken disconnects and always throws 08S01, so the cache is not consulted after a
			// lost link.
			TraceOut("getConvertInfo:IOException:"+e);s_Broken();			
		}
		
		s_ChkErrors();
		if (convertinfo!=null) {
			res=(int[])convertinfo.get(ti);
		} else { res=null; }
		}
		return res;
	} 
	
	int getConvertInfoCount(int type) throws SsaException {
		
		int[] res=getConvertInfo(type);
		if (res==null) return 0;
		return res.length;

	}
	/**
	 * An unknown type yields 0, the same as a stored 0; an index outside the array raises
	 * ArrayIndexOutOfBoundsException from the access.
	 */
	int getConvertInfoElement(int type,int index) throws SsaException {
		int[] res=getConvertInfo(type);
		if (res==null) return 0;
		return res[index];

	}

	/**
	 * Set only by Connect when the handshake rc is 0 or 14004; null before that.
	 */
	s_PropContainer getProps() {
		return dbc_propsin;
	}
	
	String getProductname() {
	return dbc_productname;
	}
	String getProductversion() {
		return dbc_productversion;
	}

	/**
	 * Return user name
	 */
	String getUsername() {
		return uid;
	}
	
	/**
	 * TraceOut writes to this writer; passing null turns tracing off.
	 */
	public void setLogWriter(PrintWriter out) {
		outwriter=out;
		TraceOut("setLogWriter:"+outwriter);
	}

	/**
	 * Replaced by the server's key 5 whenever a reply carries it.
	 */
	private int s_dbmscodebaseint = 0x002dc6c1;
	private int dbc_rpcmode;
	private s_CursorSyncBuf dbc_cursorsyncbuf;
	private s_StmtCache dbc_stmtcache;
	private String dbc_productname = null;
	private String dbc_productversion = null;
	private boolean dbc_cursorcloseatendtran = false;
	private boolean dbc_isautocommit = true;
	private boolean dbc_isreadonly = false;
	private boolean dbc_relaxedcursorsync = false;
	private boolean dbc_explicit_transactionisolation = false;
	/**
	 * Kept in the caller's numbering 0..3; doProps overwrites it from key 2, and
	 * setTransactionIsolation sets it directly.
	 */
	private int dbc_transactionisolation = 2;
	private int dbc_default_transactionisolation = 2;
	private int default_exectimeoutms;
	private int default_connecttimeoutms;
	private s_Rpc rpc;
	private String host;
	private int port;
	private String uid;
	private int dbc_Uid;
	private int dbc_connectid;
	/**
	 * Reset to 0 by Connect and incremented after each header is written, so the reply must echo
	 * the incremented value: the first request sends 0 and its reply must carry 1.
	 */
	private int dbc_rpcseqno;
	/**
	 * Produced once by the constructor and resent unchanged by every Connect.
	 */
	byte encPwd[];
	private int s_cursornum;
	private String s_current_catalog;
	private String s_current_schema;
	private boolean s_supp_cancel;
	private boolean s_supp_exec_batch;
	private boolean s_char_padding;
	private boolean s_supp_catalog;
	private boolean s_admin_only;
	private s_PropContainer dbc_propsin=null;
	/**
	 * Open cursors counted by add_cursorcount; a drop to zero can trigger an autocommit.
	 */
	private int cursorcount;
	private int s_cachesize = 0;
	private int dbc_srv_tf_level = 0;
	private int server_role = -1;
	private String dbc_appinfo=null;

	/**
	 * Leaves host, encPwd, the statement cache and the cursor sync buffer null, so Connect on this
	 * instance throws 08001.
	 */
	public s_Dbc() {
		this.host = null;
		this.port = 0;
		this.uid = null;
		this.dbc_rpcseqno = 0;
		this.default_exectimeoutms = 0;
		this.default_connecttimeoutms = 0;

		this.s_current_catalog = "";
		this.s_current_schema = null;
		this.s_supp_cancel = false;
		this.s_supp_exec_batch = false;
		this.s_supp_catalog = false;
		this.s_admin_only = false;

		s_cachesize = 0;
	}

	/**
	 * Uppercases uid and pwd before use, so a null argument raises NullPointerException; no
	 * network traffic happens until Connect.
	 */
	public s_Dbc(String host, int port, String uid, String pwd, int cachesize) {
		this.s_cursornum = 0;
		this.rpc = null;
		this.host = null;
		this.port = 0;
		this.uid = null;
		this.cursorcount = 0;
		this.dbc_rpcseqno = 0;
		this.default_exectimeoutms = 0;
		this.default_connecttimeoutms = 0;

		this.s_current_catalog = "";
		this.s_current_schema = null;
		this.s_supp_cancel = false;
		this.s_supp_exec_batch = false;
		this.s_supp_catalog = false;
		this.s_admin_only = false;

		s_cachesize = cachesize;

		uid = uid.toUpperCase();
		pwd = pwd.toUpperCase();

		this.host = host;
		this.port = port;
		this.uid = uid;

		// String.getBytes uses the platform default charset, so the encrypted bytes for non-ASCII
		// passwords depend on the platform.
		byte unencPwd[] = pwd.getBytes();

		s_Crypt c = new s_Crypt(unencPwd);

		encPwd = new byte[c.outLength(unencPwd.length)];

		c.s_encrypt(unencPwd, encPwd);

		dbc_stmtcache = new s_StmtCache(this, s_cachesize);
		dbc_cursorsyncbuf = new s_CursorSyncBuf(this);
		default_exectimeoutms = 0;
		default_connecttimeoutms = 0;
	}

	int getDBMSCodeBaseInt()
	{
		return s_dbmscodebaseint;
	}
	
	boolean supp_catalog()
	{
		return s_supp_catalog;
	}

	/**
	 * Admin mode is only sent in the connect request, so changing it once rpc exists throws HY010.
	 */
	void set_admin_only(boolean admin_only) throws SsaException {
		if(this.rpc != null)
			s_AddAndThrowError("HY010");
		else
			s_admin_only = admin_only;
	}
	
	boolean supp_cancel()
	{
		return s_supp_cancel;
	}
	
	public boolean supp_exec_batch()
	{
		return s_supp_exec_batch;
	}

	String get_current_catalog()
	{
		return s_current_catalog;
	}

	String get_current_schema()
	{
		return s_current_schema;
	}

	/**
	 *
	 * Throws a SsaException
	 */
	void s_AddAndThrowError(String sqlstate) throws SsaException {
		throw new SsaException(sqlstate);
	}

	/**
	 *
	 * Throws a SsaException
	 */
	void s_AddAndThrowError(int rc) throws SsaException {
		throw new SsaException(rc);
	}

	/**
	 * Start increments the count. End decrements it and commits through SQLTransact(6) when the
	 * count reaches zero, autocommit is on and the caller allows it. A negative count is only
	 * traced.
	 */
	void add_cursorcount(boolean start, boolean autoCommitAllowed) throws SsaException {
		if(start)
			cursorcount++;
		else {
			cursorcount--;
			
			if (cursorcount == 0 && dbc_isautocommit && autoCommitAllowed) {
				SQLTransact(6); //SQL_COMMIT;
			}
		}
		if(cursorcount < 0) {
		  TraceOut("FATAL:cursorcount="+cursorcount);
		}
	}

	/**
	 * Any failure from the cache is swallowed, so callers get no sign that the drop failed.
	 */
	void dropstmt(int stmtid) {
		try {
			dbc_stmtcache.s_DropOrCloseByStmtId(stmtid, true);
		} catch (Exception ex) {
			// ignore
		}
	}

	String getHost() {
		return host;
	}

	int getPort() {
		return port;
	}

	int getUid() {
		return dbc_Uid;
	}

	int getConnectid() {
		return dbc_connectid;
	}

	void println(int sev, String m1, String m2) {
		// SSA_ENV.traceif is consulted once and cached for the life of the object.
		if (!traceif_resolved) {
			traceif=SSA_ENV.traceif();
			traceif_resolved=true;
		}
		if (traceif)
			SSA_ENV.println(sev, dbc_Uid, -1, m1, m2);
	}

	/**
	 *
	 * Throws a SsaException
	 */
	public void Connect(int tf_level) throws SsaException {
		if (host == null)
			s_AddAndThrowError("08001");
		
		if (rpc != null)
			s_AddAndThrowError("08002");

		rpc = new s_Rpc();

		// Half the connect timeout in seconds bounds the attempts, one second apart. For 10000 ms,
		// retry_seconds is 5 and the fifth failure sees 1 and throws HYT00. With timeout 0 the
		// first IOException throws 08001, and a timeout under 4000 ms allows only one attempt.
		int retry_seconds = default_connecttimeoutms / 2000;
		
		do {
			boolean again = false;			
			try {
				rpc.s_connect(host, port, default_connecttimeoutms);
			} catch (java.io.InterruptedIOException ex) {
				TraceOut("Connect:InterruptedIOException:"+ex);				
				rpc = null;
				s_AddAndThrowError("HYT00");	// Timeout expired
			} catch (java.io.IOException ex) {
				again = true;				
				if (default_connecttimeoutms == 0) {
					TraceOut("Connect:IOException:"+ex);					
					rpc = null;
					s_AddAndThrowError("08001");
				} 
				else if(retry_seconds < 2) {
					TraceOut("Connect:IOException:"+ex);					
					rpc = null;
					s_AddAndThrowError("HYT00");	// Timeout expired														
				}
			}			
			retry_seconds--;		
			if(again) {
				try { Thread.sleep(1000); } catch (java.lang.InterruptedException e) {} // Sleep and try again
			}
			else {
				break;
			}
		} while (retry_seconds > 0);

		// The execution timeout is applied to the link before the handshake, so the handshake read
		// is also bounded by it.
		rpc.setTimeout(default_exectimeoutms);

		// Use unicode in RPC-command
		rpc.useUnicodeData(true);
		rpc.useUnicodeSql(true);

		// Sent as key 4; doProps rejects a reply whose key 4 lacks any of these bits.
		dbc_rpcmode = 268;

		s_PropContainer pci = new s_PropContainer();
		s_PropContainer pco = null;
		
		pci.s_putLong(4, dbc_rpcmode);

		// These keys are the ones doProps reads back from replies, so a value the server returns
		// overrides the requested one.
		pci.s_putBoolean(4002, dbc_isautocommit);
		
		pci.s_putBoolean(4003, dbc_isreadonly);
		pci.s_putBoolean(4004, true);
		pci.s_putBoolean(4005, true);
		
		pci.s_putString(2002, rpc.getMachineName());
		
		pci.s_putBoolean(4007, true);
		pci.s_putBoolean(4008, s_admin_only);

		pci.s_putBoolean(4009, true);

		pci.s_putBoolean(4013, true);

		// Key 7 is sent only when positive; the reply's key 7 must be at least tf_level or the
		// connect fails with 08004.
		if (tf_level > 0) {
			pci.s_putLong(7, tf_level);
		}
		
		if (this.dbc_appinfo!=null) {
			pci.s_putString(2005,this.dbc_appinfo);
		}

		try {
			// Handshake request: command (1,13), a byte-order marker, two fixed ints, the user
			// name, the password length and bytes, then the properties. The reply starts with uid,
			// connect id and rc.
			dbc_rpcseqno = 0;
			rpc.s_write_begin(1, 13);
			rpc.s_write_long(0x01020304); // byte-order marker
			rpc.s_write_int(6);
			rpc.s_write_int(1);
			rpc.s_write_metastr(uid);
			rpc.s_write_int(encPwd.length);
			rpc.s_write_buf(encPwd, encPwd.length);

			pci.write(rpc);

			rpc.s_write_end();

			rpc.s_read_begin();

			dbc_Uid = rpc.s_read_int();
			dbc_connectid = rpc.s_read_long();
			int rc = rpc.s_read_int();
			
			// Only rc 0 and 14004 carry a property container; any other rc is read to the end, the
			// link is dropped, and rc is thrown.
			switch (rc) {
				case 14004:
				case 0: {

					// Props are only received if rc=0 or rc=14004
					dbc_propsin=pco = new s_PropContainer(rpc);

					rpc.s_read_end();

					// All properties have been received and parsed, so
					// turn off useUnicodeData so no more data is converted.
					// The flag is then only used by the user and to send
					// unicode to the server when used.
					rpc.useUnicodeData(false);
					rpc.useUnicodeSql(false);

					doProps(pco);

					// A server that does not report key 4013 as true fails the connect with 14509,
					// since the flag starts false.
					if(!dbc_relaxedcursorsync) s_AddAndThrowError(14509);
					
					if(dbc_srv_tf_level < tf_level) s_AddAndThrowError("08004");
					
					break;
				}
				default: {
					rpc.s_read_end();
					rpc.s_disconnect();

					s_AddAndThrowError(rc);
				}
			}

		} catch (SsaException ex) {
			// The refused attempt closes its own link, so the handle can connect again.
			s_FatalError(0);
			// Clearing rpc makes s_Chk fail with 08003 and lets a later Connect pass its 08002
			// check.
			rpc = null;
			throw ex;
		} catch (Exception ee) {
			try {
				dbc_connectid = rpc.s_read_long();
			} catch (java.io.InterruptedIOException ex) {
			} catch (java.io.IOException ex) {
			}

			s_FatalError(0);
			rpc = null;
			s_AddAndThrowError("08004");

		}

	}

	/**
	 *
	 * Throws a SsaException
	 */
	public void Disconnect() throws SsaException
	{
		
		// Sends command (1,1) with uid and connect id but no sequence number. Once s_Chk has
		// passed, a non-zero rc or a failed exchange does not throw, and rpc is cleared in every
		// case.
		s_Rpc rpc=this.rpc;
		s_Chk();
		synchronized(rpc) {
		try {
			rpc.s_write_begin(1, 1);
			rpc.s_write_int(dbc_Uid);
			rpc.s_write_long(dbc_connectid);
			rpc.s_write_end();
			rpc.s_read_begin();

			dbc_Uid = rpc.s_read_int();

			int rc = rpc.s_read_int();

			rpc.s_read_end();

			if (rc != 0)
				AddWarning("01002"); // Disconnect error
			
			rpc.s_disconnect();
			
		} catch (Exception ex) {
			AddWarning("01002"); // Disconnect error
			s_FatalError(0);
		}

			this.rpc=null;
		}
	}

	/**
	 * Replaces the statement cache and cursor sync buffer only if s_break returns normally; with
	 * no rpc the NullPointerException is swallowed and nothing changes.
	 */
	public void BreakConnect() {
		try {
			rpc.s_break();
			dbc_stmtcache = new s_StmtCache(this, s_cachesize);
			dbc_cursorsyncbuf = new s_CursorSyncBuf(this);
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 *
	 * Throws a SsaException
	 */
	public void EndTran(int op) throws SsaException {
		// Pending cursor state is synced before the op is checked, so an invalid op still performs
		// the sync before throwing HY012.
		dbc_cursorsyncbuf.sync(true);

		switch (op) {
			case 0:
				println(0, "Commit", null);
				SQLTransact(6);
				println(0, "Commit done", null);
				break;				
			case 1:
				println(0, "Rollback", null);
				SQLTransact(7);
				println(0, "Rollback done", null);
				break;				
			default:
				throw new SsaException("HY012");
		}
	}

	/**
	 *
	 * Throws a SsaException
	 */
	public SSA_STMT AllocStmt() throws SsaException {
		// A statement can only be created on an open connection.
		s_Chk();
		return new s_Stmt(this);
	}

	/**
	 * Get list of props
	 * @return s_PropDbc
	 * @throws SsaException
	 */
	public SSA_PROP GetConnectPropertyList() throws SsaException {
		return new s_PropDbc(this);
	}

	/**
	 *
	 * Throws a SsaException
	 */
	final void s_InvArg() throws SsaException {
		s_AddAndThrowError("S1009");
	} // SQL Chk Argument

	/**
	 *
	 * Throws a SsaException
	 */
	final void s_Chk() throws SsaException {
		if (rpc == null)
			s_AddAndThrowError("08003");
	}

	/**
	 * Check if a connection have been opened
	 * @return isOpen
	 * @throws SsaException
	 */
	final boolean s_isOpen() throws SsaException {
		return rpc != null;
	}

	
	/**
	 *
	 * Throws a SsaException
	 */
	private void SQLTransact(int op) throws SsaException {
		// Sends command (1,22) with the header, the op, the cursor sync buffer and an empty
		// property container. The reply carries the header echo, the sync buffer, rc, any error
		// and properties, which doProps applies. Errors are thrown after the lock is released.
		s_Rpc rpc=this.rpc;
		s_Chk();
		s_PropContainer pc = new s_PropContainer();
		
		synchronized(rpc) {
		
		try {
			rpc.s_write_begin(1, 22);
			s_write_connectinfo(rpc);						
			rpc.s_write_int(op);
			dbc_cursorsyncbuf.write(rpc);
			pc.write(rpc);
			rpc.s_write_end();

			dbc_cursorsyncbuf.sync(false);

			rpc.s_read_begin();

			s_read_connectinfo();										
			
			dbc_cursorsyncbuf.read(rpc);
			if (s_read_rc()!=0) {
				s_read_error(rpc);
			}

			s_PropContainer pc2 = new s_PropContainer();
			pc2.read(rpc);

			rpc.s_read_end();

			doProps(pc2);

		} catch (IOException ex) {
			TraceOut("SQLTransact:IOException:"+ex);
			s_Broken();
		}
		}
		s_ChkErrors();
	}

	/**
	 * Returns the rpc.
	 * @return s_Rpc
	 */
	public s_Rpc getRpc() {
		return rpc;
	}

	/**
	 * Returns the dbc_stmtcache.
	 * @return s_StmtCache
	 */
	s_StmtCache getStmtCache() {
		return dbc_stmtcache;
	}

	/**
	 * Returns the dbc_cursorsyncbuf.
	 * @return s_CursorSyncBuf
	 */
	s_CursorSyncBuf getSyncCursors() {
		return dbc_cursorsyncbuf;
	}

	/**
	 * The first call gives SQL_CUR1; when the counter overflows to a negative value it restarts at
	 * 0, giving SQL_CUR0.
	 */
	final String s_getNewCursorName() {
		s_cursornum++;
		if (s_cursornum < 0)
			s_cursornum = 0;
		return "SQL_CUR" + s_cursornum;
	}

	/**
	 * Method doProps. Applies the properties received from the server.
	 * 
	 * @param pc_in
	 * @throws SsaException
	 */
	final void doProps(s_PropContainer pc_in) throws SsaException {
		// Keys are applied in enumeration order until getKey returns 0; unknown keys are ignored.
		for (Enumeration enump = pc_in.getKeyEnumeration(); true;) {
			int key = pc_in.getKey(enump);
			if (key == 0)
				break;
			switch (key) {
				case 4002: {
					dbc_isautocommit = pc_in.s_getBoolean(key);
					break;
				}
				case 4003:
					dbc_isreadonly = pc_in.s_getBoolean(key);
					break;
				case 4008:
					s_admin_only = pc_in.s_getBoolean(key);
					break;
				case 4: {
					/*
					 * Chk if the server supports the user mode
					 */
					int l=pc_in.s_getLong(key);
					// Every bit of the requested mode must be present in the server's: 268 is
					// 0x10C, so a server value of 12 gives 268 & 12 = 12 and throws.
					if((dbc_rpcmode & l) != dbc_rpcmode) {
						throw new SsaException("Received an illegal RPC-mode" + l + ", expected " + dbc_rpcmode);					
					}
					break;
				}
				case 5: {
					s_dbmscodebaseint = pc_in.s_getLong (key);
					break;
				}
				case 2:
					// Until setTransactionIsolation is called, the default level follows each
					// level the server reports.
					dbc_transactionisolation= dbc_trxiso_rpc2ssa(pc_in.s_getLong(key));
					if (!dbc_explicit_transactionisolation)
						dbc_default_transactionisolation=dbc_transactionisolation;
					break;				
				case 2006: {
					/* Catalog prop seen from the server, so catalog supported */
					s_current_catalog = pc_in.s_getString(key);
					s_supp_catalog = true;
					break;
				}
				case 2007: {
					s_current_schema = pc_in.s_getString(key);
					break;
				}
				case 2004: {
					dbc_productversion=pc_in.s_getString(key);
					break;
				}
				case 2003: {
					dbc_productname=pc_in.s_getString(key);
					break;
				}
				case 4005:{
					// These two keys switch the link's unicode handling for all later traffic,
					// from any reply that carries them.
					rpc.useUnicodeData(pc_in.s_getBoolean(key));
					break;
				}
				case 4004:{
					rpc.useUnicodeSql(pc_in.s_getBoolean(key));
					break;
				}
				case 4009:{
					s_supp_exec_batch = pc_in.s_getBoolean(key);
					break;
				}
				case 4007:{
					s_supp_cancel = pc_in.s_getBoolean(key);
					break;
				}
				case 6002:{
					int cts[]=pc_in.s_getLongArray(key);
					// The array's first element is the type code, and it is stored whole under
					// that code.
					setConvertInfo(cts[0],cts);
					break;
				}
				case 4010: {
					s_char_padding = pc_in.s_getBoolean(key);
					break;
				}
				case 7: {
					dbc_srv_tf_level = pc_in.s_getLong(key);
					break;
				}
				case 4013: {
					dbc_relaxedcursorsync = pc_in.s_getBoolean(key);
					break;
				}
				case 8: {
					server_role = pc_in.s_getLong(key);
					// The callback runs on the thread reading the reply, possibly while the rpc
					// lock is held.
					if(role_change_callback != null)
					role_change_callback.role_change(server_role);
					break;
				}
				case 4011:{
					dbc_cursorcloseatendtran = pc_in.s_getBoolean(key);
					break;
				}
				default:
					break;
			}
		}
		
		
	}

	/**
	 *
	 * Throws a SsaException
	 */
	final int s_write_connectinfo (s_Rpc rpc) throws java.io.IOException, SsaException {
		// Returns the incremented sequence number, which is the value s_read_connectinfo expects
		// in the reply.
		rpc.s_write_int(dbc_Uid);
		rpc.s_write_long(dbc_connectid);
		rpc.s_write_long(dbc_rpcseqno);
		dbc_rpcseqno++;
		return dbc_rpcseqno;
	}

	/**
	 *
	 * Throws a SsaException
	 */
	final void s_read_connectinfo () throws java.io.IOException, SsaException {

		// A uid mismatch throws with code -1; a sequence mismatch throws a message-only exception.
		int uid = rpc.s_read_int();

		if (uid != dbc_Uid) {
			throw new SsaException(
				-1,
				"FATAL:read invalid uid:"
					+ uid
					+ " expected:"
					+ dbc_Uid);
		}
		
		long seqno = rpc.s_read_long();
		
		if (seqno != dbc_rpcseqno) {
			throw new SsaException("Received an illegal sequence number " + seqno + ", expected " + dbc_rpcseqno);
		}
	}

	int s_read_rc () throws java.io.IOException {
		int rc=rpc.s_read_int();
		// skip prefixed warnings, flushing the statement cache when asked to
		while (rc==14005) {
			int prefix = rpc.s_read_int();
			if (prefix == 14006) {
				dbc_stmtcache.s_needflush(true);
			}			
			rc=rpc.s_read_int();
		}
		return rc;
	}

	/**
	 *
	 * Throws a SsaException
	 */
	void s_read_error (s_Rpc rpc) throws SsaException, java.io.IOException {		
		// Records the error without throwing, so the caller can keep reading the reply before
		// s_ChkErrors reports it.
		int error_code = rpc.s_read_int();
		String msg_args = rpc.s_read_metastr();
		AddError(error_code, msg_args);
	}

	void AddWarning(String sqlstate) {
		return;
	}

	/**
	 *
	 * Throws a SsaException
	 */
	void AddError(int rc, String token) throws SsaException {
		// Only the first error is kept for s_ChkErrors until it is cleared; codes 14518 and 14519
		// also disconnect the link while the reply is being read.
		SsaException ex = SsaException.s_Create(rc, token);
		
		if(firsterror == null)
			firsterror = ex;

		lasterror = ex;

		if (rc == 14518 || rc == 14519)
			s_FatalError(0);
	}

	/**
	 * Method s_ChkErrors.
	 * 
	 * Throws the first recorded error, if any, and clears it.
	 *
	 * @throws SsaException
	 */
	final void s_ChkErrors() throws SsaException {
		if (firsterror != null) {
			SsaException ex = firsterror;
			firsterror = null;
			throw ex;
		}
	}

	/**
	 *
	 * Throws a SsaException
	 */
	void s_Broken() throws SsaException {
		// Always throws 08S01 after disconnecting; rpc itself stays set.
		TraceOut("Connection is broken");
		s_FatalError(0);
		s_AddAndThrowError("08S01");
	}
	
	/**
	 *
	 * Throws a SsaException
	 */
	void s_FatalError(int code) throws SsaException {
		// Code 0 only disconnects and returns; a non-zero code also traces and throws.
		try {
			if(rpc != null)
				rpc.s_disconnect();
		} catch (Exception ex) {
			// ignore
		}		
		if (code != 0) {
		TraceOut("Internal error "+code);
		throw new SsaException("Internal error "+code);
		}
	}
	
	/**
	 * Exceptions from the writer are swallowed so tracing can never interrupt a request.
	 */
	void TraceOut(String mess) {
		
		  try {
		    if(outwriter!=null) {
          outwriter.println("TraceOut:"+mess);
          outwriter.flush();		      
		    }
		  } catch(Exception ex) {
		  } 
	}			 

	private SsaException firsterror;

	private SsaException lasterror;
	
	private SSA_ROLECHANGE role_change_callback=null;
	
	/**
	 * Always throws SsaException(-11), whatever the argument; read-only state changes only through
	 * key 4003 in server replies.
	 */
	public void setReadOnly(boolean readonly) throws SsaException {
		throw new SsaException(-11);
	}


	boolean getReadOnly() throws SsaException {		
		return dbc_isreadonly;
	}


	
	/**
	 * When connected, it syncs cursor state and sends op 2 or 3. The local flag is updated only if
	 * SQLTransact did not throw. When not connected, only the flag changes, and it is sent as key
	 * 4002 at the next Connect.
	 */
	void setAutoCommit(boolean autocommit) throws SsaException {
		if(dbc_isautocommit == autocommit)
			return;
		else {
			if (rpc != null) {
				if(autocommit) {
					println(0, "Autocommit ON", null);
					dbc_cursorsyncbuf.sync(true);
					SQLTransact(2);	//SQL_SETAUTOCOMMITON);
				}					
				else {
					println(0, "Autocommit OFF", null);
					dbc_cursorsyncbuf.sync(true);
					SQLTransact(3);	//SQL_SETAUTOCOMMITOFF);
				}
			}
			dbc_isautocommit = autocommit;
		}
	}


	boolean getAutoCommit() throws SsaException {
		return dbc_isautocommit;
	}
	
	/**
	 * When connected, levels 0 and 1 send op 9, level 2 sends op 1, level 3 sends op 0, and others
	 * throw S1009. Without a connection the level is only stored, because Connect does not send
	 * it.
	 */
	void setTransactionIsolation(int level) throws SsaException {
		if (dbc_transactionisolation != level) {
			if (rpc != null) {
				switch(level) {
					case 0:
					case 1:
						SQLTransact(9); //SQL_ISOLATION_LEVEL_SERIALIZABLE
						break;
					case 2:
						SQLTransact(1); //SQL_ISOLATION_LEVEL_1);
						break;
					case 3:
						SQLTransact(0); //SQL_ISOLATION_LEVEL_0);
						break;
					default:
					  s_InvArg();
				}
			}
			s_ChkErrors();
			dbc_transactionisolation = level;
			dbc_explicit_transactionisolation = true;
		}
	}


	int getTransactionIsolation() throws SsaException {
		return dbc_transactionisolation;
	}

	int getDefaultTransactionIsolation() throws SsaException {
		return dbc_default_transactionisolation;
	}
	
  int getConnectTimeoutMs() throws SsaException {
		return default_connecttimeoutms;
	}
	
	/**
	 * Read by the next Connect for both the per-attempt timeout and the retry count.
	 */
	void setConnectTimeoutMs(int timeout) throws SsaException {
		default_connecttimeoutms = timeout;
	}

	int getExecTimeoutMs() throws SsaException {
		return default_exectimeoutms;
	}

	/**
	 * Applied to the live link at once; otherwise it is used at the next Connect.
	 */
	void setExecTimeoutMs(int timeout) throws SsaException {
		default_exectimeoutms = timeout;
		if (rpc != null)
			rpc.setTimeout(timeout);	
	}
	
	boolean getCharPadding() {
		return s_char_padding;
	}

	boolean getCursorCloseAtEndTran() {
		return dbc_cursorcloseatendtran;
	}

	/**
	 * Returns true if the connection is using RPC, false otherwise.
	 * 
	 * @see ssa.SSA_DBC#isRPCConnection()
	 */
	public boolean isRPCConnection() {
		return true;
	}
	
	public void setAppInfoString(String appinfo)
	{
		dbc_appinfo=appinfo;
	}
	
	public void set_role_change_callback(SSA_ROLECHANGE call_back) {
		role_change_callback=call_back;
	}
	
	public int getRole() {
		return server_role;
	}
	
}
