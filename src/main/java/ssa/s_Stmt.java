/*
 * Runs one SQL statement of a network connection: each operation builds its arguments and reply
 * reader as Request objects for s_request, which sends one frame and reads the answer while
 * holding the connection's link. Prepare, or a hit in the statement cache, fills the column and
 * parameter descriptions and must come before Execute and Execute_batch; ExecDirect and Execute
 * open a cursor when the reply says so, and Fetch needs it to fill the row the data getters read.
 * Bound values stay in parvals and parkinds until the next execution sends them.
 */
package ssa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A statement over the network (service 2). A request is connect info, the cursor closes that
 * wait (s_CursorSyncBuf), the statement id and the function's arguments; a reply is connect
 * info, the closed cursors, the return code, the error when it is not 0, the function's data
 * when it is 0, and properties for s_Dbc.doProps. Values travel as a kind (0 null, 1 8-bit
 * bytes, 2 binary bytes, 3 UNICODE string) and the data. The statement is also its own
 * property list: 356 column count, 358 row count, 359 query timeout ms, 360 cursor name,
 * 393 scroll-sensitive.
 */
final class s_Stmt implements SSA_STMT, SSA_PROP {

	static final int FN_PREPARE = 2;
	static final int FN_EXECDIRECT = 3;
	static final int FN_EXECUTE = 4;
	static final int FN_FETCH = 5;
	static final int FN_FREE = 6;
	static final int FN_CANCEL = 7;
	static final int FN_EXECBATCH = 8;
	static final int FN_CLOSECURSORS = 9;

	static final int V_NULL = 0;
	static final int V_8BIT = 1;
	static final int V_BINARY = 2;
	static final int V_UNICODE = 3;

	/**
	 * Ids come from one counter shared by every statement in the process, starting at 1.
	 */
	private static final AtomicInteger s_stmtids = new AtomicInteger();

	private final s_Dbc dbc;
	private int stmtid;
	private String sql = null;
	private boolean prepared = false;
	private boolean cursoropen = false;
	private int rowcount = 0;
	private int rsettype = 0;
	private int timeoutms = 0;
	private String cursorname;
	private boolean sensitive = false;
	private s_PropCol cols[] = new s_PropCol[0];
	private s_PropCol pars[] = new s_PropCol[0];
	private Object row[] = null;
	private int rownumber = 0;
	private int rowstate = 0;
	private Object parvals[] = new Object[0];
	private int parkinds[] = new int[0];
	private final ArrayList<Object[]> batch = new ArrayList<Object[]>();
	private final ArrayList<int[]> batchkinds = new ArrayList<int[]>();

	s_Stmt(s_Dbc dbc) {
		this.dbc = dbc;
		// Prepare may replace this id with a cached statement's id.
		this.stmtid = s_stmtids.incrementAndGet();
		this.cursorname = dbc.s_getNewCursorName();
	}

	int getStmtId() {
		return stmtid;
	}

	String getSql() {
		return sql;
	}

	/**
	 * ok is true on the argument side and, on the reply side, only when the return code was 0.
	 */
	interface Request {
		void run(s_Rpc rpc, boolean ok) throws IOException, SsaException;
	}

	/**
	 * One request of service 2: args writes the function's arguments, reply reads the reply's
	 * data (ok tells whether the return code was 0).
	 */
	static void s_request(s_Dbc dbc, int fn, int stmtid, Request args, Request reply) throws SsaException {
		dbc.s_Chk();
		s_Rpc rpc = dbc.getRpc();
		// The link comes from the connection, so every statement of that connection waits here;
		// one request and its reply at a time.
		synchronized (rpc) {
			try {
				rpc.s_write_begin(2, fn);
				dbc.s_write_connectinfo(rpc);
				dbc.getSyncCursors().write(rpc);
				rpc.s_write_int(stmtid);
				if (args != null)
					args.run(rpc, true);
				rpc.s_write_end();
				// The closes just written are dropped only after the frame has gone out; if
				// writing fails they stay queued for the next request.
				dbc.getSyncCursors().sync(false);
				rpc.s_read_begin();
				dbc.s_read_connectinfo();
				dbc.getSyncCursors().read(rpc);
				int rc = dbc.s_read_rc();
				// On an error the reply reader gets ok false and reads no data, so the properties
				// that follow are still found in order.
				if (rc != 0)
					dbc.s_read_error(rpc);
				if (reply != null)
					reply.run(rpc, rc == 0);
				s_PropContainer pc = new s_PropContainer(rpc);
				rpc.s_read_end();
				dbc.doProps(pc);
			} catch (IOException e) {
				dbc.TraceOut("s_Stmt:IOException:" + e);
				dbc.s_Broken();
			}
		}
		dbc.s_ChkErrors();
	}

	private void call(int fn, Request args, Request reply) throws SsaException {
		s_request(dbc, fn, stmtid, args, reply);
	}

	/**
	 * Sends the current query timeout, cursor name and sensitivity with each execution, so changes
	 * made by the property setters take effect at the next ExecDirect, Execute or Execute_batch.
	 */
	private void writeProps(s_Rpc rpc) throws IOException {
		s_PropContainer pc = new s_PropContainer();
		pc.s_putLong(359, timeoutms);
		pc.s_putString(360, cursorname);
		pc.s_putBoolean(393, sensitive);
		pc.write(rpc);
	}

	private void readResult(s_Rpc rpc, boolean ok) throws IOException {
		if (!ok)
			return;
		rowcount = rpc.s_read_int();
		rsettype = rpc.s_read_int();
		rowstate = rpc.s_read_int();
		// A result set type of 1 means the server opened a cursor for this statement.
		cursoropen = rsettype == 1;
		readDescribe(rpc, true);
	}

	private void readDescribe(s_Rpc rpc, boolean ok) throws IOException {
		if (!ok)
			return;
		cols = new s_PropCol[rpc.s_read_int()];
		for (int i = 0; i < cols.length; i++)
			cols[i] = new s_PropCol(new s_PropContainer(rpc));
		pars = new s_PropCol[rpc.s_read_int()];
		for (int i = 0; i < pars.length; i++)
			pars[i] = new s_PropCol(new s_PropContainer(rpc));
		// Bound values survive a describe that keeps the parameter count and are reset only when
		// it changes.
		if (parvals.length != pars.length) {
			parvals = new Object[pars.length];
			parkinds = new int[pars.length];
		}
	}

	static void s_write_value(s_Rpc rpc, int kind, Object v) throws IOException {
		// A null value is sent as V_NULL whatever kind was set; a String goes as a metastr and any
		// other value must be a byte array, so a long value needs EndPutLongParamData first.
		rpc.s_write_int(v == null ? V_NULL : kind);
		if (v instanceof String) {
			rpc.s_write_metastr((String) v);
		} else if (v != null) {
			byte b[] = (byte[]) v;
			rpc.s_write_int(b.length);
			rpc.s_write_buf(b, b.length);
		}
	}

	static Object s_read_value(s_Rpc rpc) throws IOException {
		int kind = rpc.s_read_int();
		if (kind == V_NULL)
			return null;
		if (kind == V_UNICODE)
			return rpc.s_read_metastr();
		// V_8BIT, V_BINARY and any other kind are read back as a byte array.
		byte b[] = new byte[rpc.s_read_int()];
		rpc.s_read_buf(b, b.length);
		return b;
	}

	private static void writeParams(s_Rpc rpc, int kinds[], Object vals[]) throws IOException {
		rpc.s_write_int(vals.length);
		for (int i = 0; i < vals.length; i++)
			s_write_value(rpc, kinds[i], vals[i]);
	}

	/**
	 * Closes an open cursor: the close goes to the server with the next request.
	 */
	private void closeCursor() throws SsaException {
		// Row state is cleared even when no cursor is open; the close itself is only queued and
		// reaches the server with the next request.
		row = null;
		rownumber = 0;
		rowstate = 0;
		if (cursoropen) {
			cursoropen = false;
			dbc.getSyncCursors().close(stmtid);
			dbc.add_cursorcount(false, true);
		}
	}

	private void opened() throws SsaException {
		row = null;
		rownumber = 0;
		// The connection's cursor count grows only when the reply opened a cursor.
		if (cursoropen)
			dbc.add_cursorcount(true, true);
	}

	public void Prepare(final String sql, final int maxfieldsize) throws SsaException {
		closeCursor();
		// A statement cached under the same SQL text is reused with no request: its server id and
		// descriptions are taken and every parameter starts unbound.
		s_Stmt cached = dbc.getStmtCache().s_get(sql);
		if (cached != null) {
			stmtid = cached.stmtid;
			cols = cached.cols;
			pars = cached.pars;
			parvals = new Object[pars.length];
			parkinds = new int[pars.length];
		} else {
			call(FN_PREPARE, new Request() {
				public void run(s_Rpc rpc, boolean ok) throws IOException {
					rpc.s_write_metastr(sql);
					rpc.s_write_int(maxfieldsize);
				}
			}, new Request() {
				public void run(s_Rpc rpc, boolean ok) throws IOException {
					readDescribe(rpc, ok);
				}
			});
		}
		this.sql = sql;
		prepared = true;
		// Prepare alone leaves no result, so row count and result set type start at 0.
		rowcount = 0;
		rsettype = 0;
	}

	public void ExecDirect(final String sql, final int maxfieldsize) throws SsaException {
		closeCursor();
		// Cleared before the request, so after any ExecDirect, even a failed one, Execute needs a
		// new Prepare.
		prepared = false;
		this.sql = sql;
		call(FN_EXECDIRECT, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				rpc.s_write_metastr(sql);
				rpc.s_write_int(maxfieldsize);
				writeProps(rpc);
			}
		}, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				readResult(rpc, ok);
			}
		});
		opened();
	}

	public int Execute() throws SsaException {
		if (!prepared)
			throw new SsaException("HY010");
		closeCursor();
		call(FN_EXECUTE, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				writeProps(rpc);
				writeParams(rpc, parkinds, parvals);
			}
		}, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				readResult(rpc, ok);
			}
		});
		opened();
		// readResult leaves rowcount unchanged when the return code was not 0.
		return rowcount;
	}

	public void addParameterSet() throws SsaException {
		// Copies of the arrays, so later Set calls don't change this set.
		batch.add(parvals.clone());
		batchkinds.add(parkinds.clone());
	}

	public int[] Execute_batch() throws SsaException {
		if (!prepared)
			throw new SsaException("HY010");
		closeCursor();
		// A one-element holder lets the reply reader hand the counts out; it stays null when the
		// return code was not 0.
		final int counts[][] = new int[1][];
		try {
			call(FN_EXECBATCH, new Request() {
				public void run(s_Rpc rpc, boolean ok) throws IOException {
					writeProps(rpc);
					rpc.s_write_int(batch.size());
					for (int i = 0; i < batch.size(); i++)
						writeParams(rpc, batchkinds.get(i), batch.get(i));
				}
			}, new Request() {
				public void run(s_Rpc rpc, boolean ok) throws IOException {
					if (ok) {
						counts[0] = new int[rpc.s_read_int()];
						for (int i = 0; i < counts[0].length; i++)
							counts[0][i] = rpc.s_read_int();
					}
				}
			});
		} finally {
			// The gathered sets are dropped whether or not the batch succeeded.
			batch.clear();
			batchkinds.clear();
		}
		rsettype = 0;
		return counts[0];
	}

	public boolean supp_exec_batch() {
		return dbc.supp_exec_batch();
	}

	public boolean Fetch(final int orientation, final int offset) throws SsaException {
		if (!cursoropen)
			throw new SsaException("HY010");
		call(FN_FETCH, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				rpc.s_write_int(orientation);
				rpc.s_write_int(offset);
			}
		}, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				if (!ok)
					return;
				boolean onrow = rpc.s_read_int() != 0;
				rownumber = rpc.s_read_int();
				rowstate = rpc.s_read_int();
				row = null;
				if (onrow) {
					// One value per described column, read in column order.
					row = new Object[cols.length];
					for (int i = 0; i < row.length; i++)
						row[i] = s_read_value(rpc);
				}
			}
		});
		// False when the server reports the fetch did not land on a row.
		return row != null;
	}

	public int getRowNumber() {
		return rownumber;
	}

	public int getRowState() {
		return rowstate;
	}

	public boolean isNullData(int col) {
		return row != null && row[col - 1] == null;
	}

	private Object value(int col) throws SsaException {
		if (row == null)
			throw new SsaException("HY010");
		// Columns are numbered from 1: HY010 before a fetch found a row, S1009 outside 1..column
		// count.
		if (col < 1 || col > row.length)
			throw new SsaException("S1009");
		return row[col - 1];
	}

	/**
	 * Copies up to len bytes from offset and returns the whole value's length, or -1 for NULL. For
	 * a 10-byte value, offset 4 and len 4 copy bytes 4..7 and return 10; offset 12 copies nothing
	 * and still returns 10.
	 */
	private int copy(byte v[], int offset, byte buf[], int len) {
		if (v == null)
			return -1;
		int n = Math.min(len, v.length - offset);
		if (n > 0)
			System.arraycopy(v, offset, buf, 0, n);
		return v.length;
	}

	public int Get8BitStringData(int col, int offset, byte[] buf, int len) throws SsaException {
		Object v = value(col);
		// A string value is encoded as ISO-8859-1, one byte per char, with '?' for chars it can't
		// hold.
		return copy(v instanceof String ? ((String) v).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) v, offset,
				buf, len);
	}

	public int GetBinaryData(int col, int offset, byte[] buf, int len) throws SsaException {
		return Get8BitStringData(col, offset, buf, len);
	}

	public String GetUNICODEData(int col, int offset, int max) throws SsaException {
		Object v = value(col);
		// Bytes decode one char each; offset and max count chars, so "abcdef" with offset 2 and
		// max 3 gives "cde", and an offset past the end gives "".
		String s = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.ISO_8859_1) : (String) v;
		if (s == null || offset >= s.length())
			return s == null ? null : "";
		return s.substring(offset, Math.min(s.length(), offset + max));
	}

	private void setParam(int par, int kind, Object v) throws SsaException {
		// Parameters are numbered from 1 and bound up to the count of the last describe.
		if (par < 1 || par > parvals.length)
			throw new SsaException("S1009");
		parkinds[par - 1] = kind;
		parvals[par - 1] = v;
	}

	public void SetNullParam(int par) throws SsaException {
		setParam(par, V_NULL, null);
	}

	public void Set8BitStringParam(int par, byte[] value) throws SsaException {
		// The caller's array is copied, so changing it after the call doesn't change what is sent.
		setParam(par, V_8BIT, value.clone());
	}

	public void SetBinaryParam(int par, byte[] value) throws SsaException {
		setParam(par, V_BINARY, value.clone());
	}

	public void SetUNICODEParam(int par, String value) throws SsaException {
		// A null string is sent as V_NULL.
		setParam(par, V_UNICODE, value);
	}

	/**
	 * A long value is gathered chunk by chunk in the parameter's slot until EndPutLongParamData.
	 */
	private void putLong(int par, int kind, byte chunk[], String text) throws SsaException {
		if (par < 1 || par > parvals.length)
			throw new SsaException("S1009");
		Object v = parvals[par - 1];
		// A new buffer starts when the slot holds another kind or a value that is not a buffer,
		// such as one set directly or one already ended.
		if (parkinds[par - 1] != kind || !(v instanceof ByteArrayOutputStream || v instanceof StringBuilder)) {
			v = kind == V_UNICODE ? new StringBuilder() : new ByteArrayOutputStream();
			setParam(par, kind, v);
		}
		if (text != null)
			((StringBuilder) v).append(text);
		else
			((ByteArrayOutputStream) v).write(chunk, 0, chunk.length);
	}

	public void PutLong8BitStringParam(int par, byte[] chunk) throws SsaException {
		putLong(par, V_8BIT, chunk, null);
	}

	public void PutLongBinaryParam(int par, byte[] chunk) throws SsaException {
		putLong(par, V_BINARY, chunk, null);
	}

	public void PutLongUNICODEParam(int par, String chunk) throws SsaException {
		putLong(par, V_UNICODE, null, chunk);
	}

	public void EndPutLongParamData(int par) throws SsaException {
		if (par < 1 || par > parvals.length)
			throw new SsaException("S1009");
		Object v = parvals[par - 1];
		// Chunks "ab" and "cd" become "abcd"; a slot holding no buffer is left as it is.
		if (v instanceof StringBuilder)
			parvals[par - 1] = v.toString();
		else if (v instanceof ByteArrayOutputStream)
			parvals[par - 1] = ((ByteArrayOutputStream) v).toByteArray();
	}

	public void FreeStmt(int option) throws SsaException {
		// 0 closes the cursor, 1 unbinds every parameter, 2 also frees the statement; any other
		// option is S1009.
		switch (option) {
			case 0:
				closeCursor();
				break;
			case 1:
				parvals = new Object[pars.length];
				parkinds = new int[pars.length];
				break;
			case 2:
				closeCursor();
				// A prepared statement the cache accepts keeps its server id for a later Prepare
				// of the same SQL; otherwise its id goes to dbc.dropstmt.
				if (!(prepared && dbc.getStmtCache().s_put(this)))
					dbc.dropstmt(stmtid);
				prepared = false;
				break;
			default:
				throw new SsaException("S1009");
		}
	}

	/**
	 * Sent over a link of its own, since the statement's link waits for the running call.
	 */
	public void Cancel() throws SsaException {
		dbc.s_Chk();
		s_Rpc rpc = new s_Rpc();
		try {
			rpc.s_connect(dbc.getHost(), dbc.getPort(), dbc.getConnectTimeoutMs());
			rpc.s_write_begin(2, FN_CANCEL);
			// Only the user, connection id and statement id go out, with no connect info or cursor
			// closes; the reply is a return code and, when nonzero, the message.
			rpc.s_write_int(dbc.getUid());
			rpc.s_write_long(dbc.getConnectid());
			rpc.s_write_int(stmtid);
			rpc.s_write_end();
			rpc.s_read_begin();
			int rc = rpc.s_read_int();
			if (rc != 0)
				throw SsaException.s_Create(rc, rpc.s_read_metastr());
			rpc.s_disconnect();
		} catch (IOException e) {
			// Any failure of this extra link is reported as a communication link failure.
			throw new SsaException("08S01");
		}
	}

	/**
	 * Drops a statement on the server (option 2), or closes its cursor there (option 0).
	 */
	static void s_free(s_Dbc dbc, int stmtid, final int option) throws SsaException {
		// Nothing is sent once the connection is closed.
		if (!dbc.s_isOpen())
			return;
		s_request(dbc, FN_FREE, stmtid, new Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				rpc.s_write_int(option);
			}
		}, null);
	}

	public int getColCount() {
		return cols.length;
	}

	public int getParameterCount() {
		return pars.length;
	}

	public int getRsetType() {
		return rsettype;
	}

	public SSA_PROP GetStmtPropertyList() {
		return this;
	}

	public SSA_PROP GetColPropertyList(int col) throws SsaException {
		// Unlike the data getters, column and parameter lists are numbered from 0.
		if (col < 0 || col >= cols.length)
			throw new SsaException("S1009");
		return cols[col];
	}

	public SSA_PROP GetParamPropertyList(int par) throws SsaException {
		if (par < 0 || par >= pars.length)
			throw new SsaException("S1009");
		return pars[par];
	}

	public boolean GetBooleanProperty(int id, int index) throws SsaException {
		if (id != 393)
			throw new SsaException("HY092");
		return sensitive;
	}

	public int GetIntegerProperty(int id, int index) throws SsaException {
		switch (id) {
			case 356:
				return cols.length;
			case 358:
				return rowcount;
			case 359:
				return timeoutms;
			default:
				throw new SsaException("HY092");
		}
	}

	public String GetStringProperty(int id, int index) throws SsaException {
		if (id != 360)
			throw new SsaException("HY092");
		return cursorname;
	}

	public void SetBooleanProperty(int id, int index, boolean value) throws SsaException {
		if (id != 393)
			throw new SsaException("HY092");
		sensitive = value;
	}

	public void SetIntegerProperty(int id, int index, int value) throws SsaException {
		if (id != 359)
			throw new SsaException("HY092");
		timeoutms = value;
	}

	public void SetStringProperty(int id, int index, String value) throws SsaException {
		if (id != 360)
			throw new SsaException("HY092");
		cursorname = value;
	}
}
