/*
 * Stand-in for the real database server, which can't be had here: this TCP front end reads the
 * frames the driver's s_Dbc and s_Stmt send, drives the Engine (which hands the SQL to H2) and
 * answers. Start it with: port user password [role].
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.s_Crypt;
import ssa.s_PropCol;
import ssa.s_PropContainer;
import ssa.s_Rpc;

public final class StandInServer implements Runnable {

	private static final AtomicInteger connectids = new AtomicInteger();
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	private final Engine engine;
	private final String user;
	private final String password;
	private final ServerSocket listener;
	private final AtomicInteger ddlgen = new AtomicInteger();
	private final AtomicInteger cursorcloses = new AtomicInteger();
	private final AtomicInteger prepares = new AtomicInteger();
	private volatile boolean batchexecution = true;
	private volatile s_PropContainer lastlogin;

	public StandInServer(int port, String user, String password, int role, StandInServer pair) throws IOException {
		this.user = user.toUpperCase();
		this.password = password.toUpperCase();
		this.engine = pair == null ? new Engine(user, password, role) : new Engine(user, password, role, pair.engine);
		this.listener = new ServerSocket(port);
		Thread t = new Thread(this, "stand-in server " + getPort());
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: StandInServer port user password [role]");
			System.exit(2);
		}
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), args[1], args[2],
				args.length > 3 ? Integer.parseInt(args[3]) : 0, null);
		System.out.println("stand-in server listening on port " + s.getPort());
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public Engine getEngine() {
		return engine;
	}

	/**
	 * The properties the last login sent (appinfo 2005, admin only 4008, tf level 7 ...).
	 */
	public s_PropContainer getLastLogin() {
		return lastlogin;
	}

	/**
	 * How many cursor closes the clients' requests carried.
	 */
	public int getCursorCloses() {
		return cursorcloses.get();
	}

	/**
	 * How many statements the clients prepared.
	 */
	public int getPrepares() {
		return prepares.get();
	}

	/**
	 * Whether later logins are told that the server runs batches (property 4009).
	 */
	public void setBatchExecution(boolean on) {
		batchexecution = on;
	}

	public void close() throws IOException {
		listener.close();
	}

	public void run() {
		while (!listener.isClosed()) {
			try {
				final Socket s = listener.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		Session session = null;
		try {
			s_Rpc rpc = new s_Rpc(s);
			rpc.s_read_begin();
			if (rpc.getService() == 2 && rpc.getFunction() == 7) {
				cancel(rpc);
			} else if (rpc.getService() == 1 && rpc.getFunction() == 13) {
				session = login(rpc);
				while (session != null && session.serve())
					;
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (session != null) {
				sessions.remove(session.connectid);
				try {
					session.dbc.Disconnect();
				} catch (SsaException e) {
				}
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void cancel(s_Rpc rpc) throws IOException {
		rpc.s_read_int();
		Session session = sessions.get(rpc.s_read_long());
		SSA_STMT st = session == null ? null : session.stmts.get(rpc.s_read_int());
		rpc.s_read_end();
		rpc.s_write_begin(2, 7);
		try {
			if (st == null)
				throw new SsaException("S1009");
			st.Cancel();
			rpc.s_write_int(0);
		} catch (SsaException e) {
			rpc.s_write_int(e.errcode != 0 ? e.errcode : 14501);
			rpc.s_write_metastr(e.errstr);
		}
		rpc.s_write_end();
	}

	private Session login(s_Rpc rpc) throws IOException {
		rpc.s_read_long();
		rpc.s_read_int();
		rpc.s_read_int();
		String uid = rpc.s_read_metastr();
		byte enc[] = new byte[rpc.s_read_int()];
		rpc.s_read_buf(enc, enc.length);
		s_PropContainer in = new s_PropContainer(rpc);
		rpc.s_read_end();
		lastlogin = in;
		byte pwd[] = password.getBytes();
		s_Crypt c = new s_Crypt(pwd);
		byte expect[] = new byte[c.outLength(pwd.length)];
		c.s_encrypt(pwd, expect);
		Session session = null;
		int rc = 14505;
		if (user.equals(uid) && Arrays.equals(expect, enc)) {
			try {
				session = new Session(rpc, engine.connect(user, password));
				session.dbc.Connect(in.s_getLong(7));
				session.dbc.GetConnectPropertyList().SetBooleanProperty(9, 0, in.s_getBoolean(4002));
				rc = 0;
			} catch (SsaException e) {
				rc = e.errcode;
				session = null;
			}
		}
		rpc.s_write_begin(1, 13);
		rpc.s_write_int(session == null ? 0 : session.uid);
		rpc.s_write_long(session == null ? 0 : session.connectid);
		rpc.s_write_int(rc);
		if (session != null) {
			s_PropContainer out = new s_PropContainer();
			try {
				SSA_PROP p = session.dbc.GetConnectPropertyList();
				out.s_putLong(2, 1 << p.GetIntegerProperty(5, 0));
				out.s_putLong(4, 268);
				out.s_putLong(5, 0x002dc6c1);
				out.s_putLong(7, engine.getRole() != 0 ? 1 : 0);
				out.s_putString(2003, "H2 stand-in server");
				out.s_putString(2004, org.h2.engine.Constants.FULL_VERSION);
				out.s_putBoolean(4002, p.GetBooleanProperty(9, 0));
				out.s_putBoolean(4003, false);
				out.s_putBoolean(4004, true);
				out.s_putBoolean(4005, true);
				out.s_putBoolean(4007, true);
				out.s_putBoolean(4008, in.s_getBoolean(4008));
				out.s_putBoolean(4009, batchexecution);
				out.s_putBoolean(4010, false);
				out.s_putBoolean(4011, false);
				out.s_putBoolean(4013, true);
				session.changes(out);
			} catch (SsaException e) {
				throw new IOException(e);
			}
			out.write(rpc);
			sessions.put(session.connectid, session);
		}
		rpc.s_write_end();
		return session;
	}

	/**
	 * One client connection.
	 */
	private final class Session {
		final s_Rpc rpc;
		final SSA_DBC dbc;
		final int uid;
		final int connectid = connectids.incrementAndGet();
		final Map<Integer, SSA_STMT> stmts = new ConcurrentHashMap<Integer, SSA_STMT>();
		String catalog;
		String schema;
		int role = -1;
		int seenddl = ddlgen.get();
		int isolation = -1;

		Session(s_Rpc rpc, SSA_DBC dbc) {
			this.rpc = rpc;
			this.dbc = dbc;
			this.uid = connectid + 1000;
		}

		/**
		 * Puts into the properties what the client has not been told yet: catalog 2006, schema
		 * 2007, role 8, isolation 2.
		 */
		void changes(s_PropContainer out) throws SsaException {
			SSA_PROP p = dbc.GetConnectPropertyList();
			String c = p.GetStringProperty(134, 0);
			String s = p.GetStringProperty(2007, 0);
			if (c != null && !c.equals(catalog))
				out.s_putString(2006, catalog = c);
			if (s != null && !s.equals(schema))
				out.s_putString(2007, schema = s);
			if (engine.getRole() != 0 && engine.getRole() != role)
				out.s_putLong(8, role = engine.getRole());
			if (isolation >= 0)
				out.s_putLong(2, 1 << isolation);
			isolation = -1;
		}

		/**
		 * Serves one request; false once the client disconnected.
		 */
		boolean serve() throws IOException {
			rpc.s_read_begin();
			int service = rpc.getService();
			int fn = rpc.getFunction();
			if (service == 1 && fn == 1) {
				rpc.s_read_end();
				rpc.s_write_begin(1, 1);
				rpc.s_write_int(uid);
				try {
					dbc.Disconnect();
					rpc.s_write_int(0);
				} catch (SsaException e) {
					rpc.s_write_int(e.errcode);
				}
				rpc.s_write_end();
				return false;
			}
			rpc.s_read_int();
			rpc.s_read_long();
			int seqno = rpc.s_read_long() + 1;
			int closed[] = new int[0];
			int op = 0;
			if (service == 1 && fn == 22)
				op = rpc.s_read_int();
			if (!(service == 1 && fn == 14))
				closed = closeCursors();
			SsaException error = null;
			Reply reply = null;
			try {
				if (service == 1 && fn == 14)
					reply = convertInfo(new s_PropContainer(rpc).s_getLongArray(6002)[0]);
				else if (service == 1 && fn == 22)
					transact(op, new s_PropContainer(rpc));
				else if (service == 2)
					reply = statement(fn, rpc.s_read_int());
				else
					throw new SsaException("S1000");
			} catch (SsaException e) {
				error = e;
			}
			rpc.s_read_end();
			rpc.s_write_begin(service, fn);
			rpc.s_write_int(uid);
			rpc.s_write_long(seqno);
			if (!(service == 1 && fn == 14)) {
				rpc.s_write_int(closed.length);
				for (int id : closed)
					rpc.s_write_int(id);
			}
			if (ddlgen.get() != seenddl) {
				seenddl = ddlgen.get();
				rpc.s_write_int(14005);
				rpc.s_write_int(14006);
			}
			s_PropContainer out = new s_PropContainer();
			if (error != null) {
				int code = error.errcode != 0 ? error.errcode : 14501;
				rpc.s_write_int(code);
				rpc.s_write_int(code);
				rpc.s_write_metastr(error.errstr);
			} else {
				rpc.s_write_int(0);
				if (reply != null)
					reply.write(out);
			}
			try {
				changes(out);
			} catch (SsaException e) {
				// the engine connection is gone; the next request tells
			}
			out.write(rpc);
			rpc.s_write_end();
			return true;
		}

		private int[] closeCursors() throws IOException {
			int closed[] = new int[rpc.s_read_int()];
			for (int i = 0; i < closed.length; i++) {
				closed[i] = rpc.s_read_int();
				cursorcloses.incrementAndGet();
				SSA_STMT st = stmts.get(closed[i]);
				try {
					if (st != null)
						st.FreeStmt(0);
				} catch (SsaException e) {
				}
			}
			return closed;
		}

		private void transact(int op, s_PropContainer in) throws SsaException {
			SSA_PROP p = dbc.GetConnectPropertyList();
			switch (op) {
				case 6:
					dbc.EndTran(0);
					break;
				case 7:
					dbc.EndTran(1);
					break;
				case 2:
				case 3:
					p.SetBooleanProperty(9, 0, op == 2);
					break;
				case 9:
				case 1:
				case 0:
					isolation = op == 9 ? 1 : op == 1 ? 2 : 3;
					p.SetIntegerProperty(5, 0, isolation);
					break;
				default:
					throw new SsaException("HY012");
			}
		}

		/**
		 * The types H2 converts the type to: a target counts when some sample value cast to the
		 * type then casts to the target.
		 */
		private Reply convertInfo(int type) throws SsaException {
			int from = Arrays.binarySearch(TYPE_CODES, type);
			int found[] = new int[TYPE_CODES.length + 1];
			int n = 0;
			found[n++] = type;
			SSA_STMT st = dbc.AllocStmt();
			for (int to = 0; from >= 0 && to < TYPE_CODES.length; to++) {
				st.Prepare("SELECT CAST(CAST(? AS " + TYPE_NAMES[from] + ") AS " + TYPE_NAMES[to] + ")", 0);
				for (String sample : SAMPLES) {
					try {
						st.SetUNICODEParam(1, sample);
						st.Execute();
						st.FreeStmt(0);
						found[n++] = TYPE_CODES[to];
						break;
					} catch (SsaException | IOException e) {
						// not this sample
					}
				}
			}
			st.FreeStmt(2);
			final int list[] = Arrays.copyOf(found, n);
			return new Reply() {
				public void write(s_PropContainer out) {
					out.s_putLongArray(6002, list);
				}
			};
		}

		private SSA_STMT stmt(int id) throws SsaException {
			SSA_STMT st = stmts.get(id);
			if (st == null) {
				st = dbc.AllocStmt();
				stmts.put(id, st);
			}
			return st;
		}

		private Reply statement(int fn, int id) throws IOException, SsaException {
			switch (fn) {
				case 2: {
					String sql = rpc.s_read_metastr();
					prepares.incrementAndGet();
					stmt(id).Prepare(sql, rpc.s_read_int());
					return describe(stmt(id), false);
				}
				case 3: {
					String sql = rpc.s_read_metastr();
					int mfs = rpc.s_read_int();
					SSA_STMT st = stmt(id);
					stmtProps(st, new s_PropContainer(rpc));
					st.ExecDirect(sql, mfs);
					ddl(sql);
					return describe(st, true);
				}
				case 4: {
					SSA_STMT st = stmt(id);
					stmtProps(st, new s_PropContainer(rpc));
					params(st);
					st.Execute();
					return describe(st, true);
				}
				case 5:
					return fetch(stmt(id), rpc.s_read_int(), rpc.s_read_int());
				case 6: {
					int option = rpc.s_read_int();
					SSA_STMT st = stmts.get(id);
					if (st != null)
						st.FreeStmt(option);
					if (option == 2)
						stmts.remove(id);
					return null;
				}
				case 8: {
					SSA_STMT st = stmt(id);
					stmtProps(st, new s_PropContainer(rpc));
					for (int n = rpc.s_read_int(); n > 0; n--) {
						params(st);
						st.addParameterSet();
					}
					final int counts[] = st.Execute_batch();
					return new Reply() {
						public void write(s_PropContainer out) throws IOException {
							rpc.s_write_int(counts.length);
							for (int c : counts)
								rpc.s_write_int(c);
						}
					};
				}
				case 9:
					return null;
				case 10:
					waitRole(rpc.s_read_int());
					return null;
				default:
					throw new SsaException("S1000");
			}
		}

		private void ddl(String sql) {
			String s = sql.trim().toUpperCase();
			if (s.startsWith("CREATE") || s.startsWith("DROP") || s.startsWith("ALTER"))
				ddlgen.incrementAndGet();
		}

		private void waitRole(int from) {
			synchronized (engine) {
				while (engine.getRole() == from && !closed()) {
					try {
						engine.wait(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

		private boolean closed() {
			try {
				return !dbc.GetConnectPropertyList().GetBooleanProperty(355, 0);
			} catch (SsaException e) {
				return true;
			}
		}

		private void stmtProps(SSA_STMT st, s_PropContainer in) throws SsaException {
			SSA_PROP p = st.GetStmtPropertyList();
			p.SetIntegerProperty(359, 0, (in.s_getLong(359) + 999) / 1000);
			p.SetStringProperty(360, 0, in.s_getString(360));
			p.SetBooleanProperty(393, 0, in.s_getBoolean(393));
		}

		private void params(SSA_STMT st) throws IOException, SsaException {
			int n = rpc.s_read_int();
			for (int i = 1; i <= n; i++) {
				int kind = rpc.s_read_int();
				if (kind == 0) {
					st.SetNullParam(i);
				} else if (kind == 3) {
					st.SetUNICODEParam(i, rpc.s_read_metastr());
				} else {
					byte b[] = new byte[rpc.s_read_int()];
					rpc.s_read_buf(b, b.length);
					if (kind == 1)
						st.Set8BitStringParam(i, b);
					else
						st.SetBinaryParam(i, b);
				}
			}
		}

		/**
		 * The statement's columns and parameters, after the row count, result type and row state
		 * when it ran.
		 */
		private Reply describe(final SSA_STMT st, final boolean ran) throws SsaException {
			final int rowcount = ran ? st.GetStmtPropertyList().GetIntegerProperty(358, 0) : 0;
			final s_PropContainer cols[] = new s_PropContainer[st.getColCount()];
			for (int i = 0; i < cols.length; i++)
				cols[i] = ((s_PropCol) st.GetColPropertyList(i)).getProps();
			final s_PropContainer pars[] = new s_PropContainer[st.getParameterCount()];
			for (int i = 0; i < pars.length; i++)
				pars[i] = ((s_PropCol) st.GetParamPropertyList(i)).getProps();
			return new Reply() {
				public void write(s_PropContainer out) throws IOException {
					if (ran) {
						rpc.s_write_int(rowcount);
						rpc.s_write_int(st.getRsetType());
						rpc.s_write_int(st.getRowState());
					}
					rpc.s_write_int(cols.length);
					for (s_PropContainer c : cols)
						c.write(rpc);
					rpc.s_write_int(pars.length);
					for (s_PropContainer p : pars)
						p.write(rpc);
				}
			};
		}

		private Reply fetch(SSA_STMT st, int orientation, int offset) throws SsaException, IOException {
			final boolean onrow = st.Fetch(orientation, offset);
			final int rownumber = st.getRowNumber();
			final int rowstate = st.getRowState();
			final Object values[] = new Object[onrow ? st.getColCount() : 0];
			final int kinds[] = new int[values.length];
			for (int i = 1; i <= values.length; i++) {
				if (st.isNullData(i))
					continue;
				int type = st.GetColPropertyList(i - 1).GetIntegerProperty(363, 0);
				if (type <= -8) {
					kinds[i - 1] = 3;
					values[i - 1] = st.GetUNICODEData(i, 0, Integer.MAX_VALUE);
				} else {
					boolean binary = type >= -4 && type <= -2;
					byte probe[] = new byte[0];
					byte b[] = new byte[binary ? st.GetBinaryData(i, 0, probe, 0) : st.Get8BitStringData(i, 0, probe, 0)];
					if (binary)
						st.GetBinaryData(i, 0, b, b.length);
					else
						st.Get8BitStringData(i, 0, b, b.length);
					kinds[i - 1] = binary ? 2 : 1;
					values[i - 1] = b;
				}
			}
			return new Reply() {
				public void write(s_PropContainer out) throws IOException {
					rpc.s_write_int(onrow ? 1 : 0);
					rpc.s_write_int(rownumber);
					rpc.s_write_int(rowstate);
					for (int i = 0; i < values.length; i++) {
						rpc.s_write_int(values[i] == null ? 0 : kinds[i]);
						if (values[i] instanceof String) {
							rpc.s_write_metastr((String) values[i]);
						} else if (values[i] != null) {
							byte b[] = (byte[]) values[i];
							rpc.s_write_int(b.length);
							rpc.s_write_buf(b, b.length);
						}
					}
				}
			};
		}
	}

	// The type codes in order, the H2 types they stand for, and values to try conversions with
	private static final int TYPE_CODES[] = { -7, -6, -5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	private static final String TYPE_NAMES[] = { "BOOLEAN", "TINYINT", "BIGINT", "BLOB", "VARBINARY(40)",
			"BINARY(40)", "CLOB", "CHAR(40)", "NUMERIC(20,2)", "DECIMAL(20,2)", "INTEGER", "SMALLINT", "FLOAT",
			"REAL", "DOUBLE", "DATE", "TIME", "TIMESTAMP", "VARCHAR(40)" };
	private static final String SAMPLES[] = { "1", "2000-01-01", "2000-01-01 12:00:00", "12:00:00", "TRUE", "0A" };

	/**
	 * The data of a successful reply, written after the return code.
	 */
	private interface Reply {
		void write(s_PropContainer out) throws IOException;
	}
}
