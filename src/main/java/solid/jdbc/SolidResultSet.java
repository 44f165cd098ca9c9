/*
 * Wraps an executed SSA_STMT handle as a JDBC ResultSet. Every cursor move goes through fetch,
 * which calls the server statement under the connection mutex and records whether a row is
 * current. Every getter goes through ta, which checks the open state, the column and the row
 * before handing the column's SolidTA accessor this result set. Row changes are not sent when set:
 * update calls collect values per column in s_updvals and s_updset. updateRow, insertRow and
 * deleteRow turn those values into positioned UPDATE, INSERT or DELETE text run through a new
 * prepared statement. Errors are reported through the connection's s_AddAndThrowError.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * The rows of an executed statement. The server keeps the cursor position; column values are
 * read through one accessor per column (col_tas, 1-based).
 */
public class SolidResultSet implements ResultSet {

	/**
	 * Number of result columns. Valid column indexes run from 1 to this value, and col_tas,
	 * s_props and the pending-update arrays are one longer so that slot 0 stays unused.
	 */
	int s_rs_colcount;
	private SolidStatement s_statement;
	private SolidConnection s_connection;
	private SSA_STMT s_stmtHandler;
	private SolidTA[] col_tas;
	private SolidColProp[] s_props;
	/**
	 * Set by close and cleared by reset. While it is true, chkOpen rejects cursor moves, getters
	 * and update calls.
	 */
	boolean s_isclosed = false;
	/**
	 * True only while the latest fetch reported a row. Getters, updateRow, deleteRow and
	 * refreshRow require it.
	 */
	private boolean s_onrow = false;
	/**
	 * Null flag of the column read by the latest getter, which is what wasNull returns.
	 */
	private boolean s_wasnull = false;
	/**
	 * True between moveToInsertRow and the next moveToCurrentRow or fetch. insertRow requires it,
	 * and updateRow, deleteRow and refreshRow refuse it.
	 */
	private boolean s_oninsert = false;
	private SQLWarning s_warnings = null;
	/**
	 * Fetch direction and size are copied from the statement at construction and are only stored
	 * and returned afterwards, so later changes on the statement do not reach this result set.
	 */
	private int s_fetchdir;
	private int s_fetchsize;
	/** Pending update values, 1-based; s_updset marks the columns given. */
	private Object[] s_updvals;
	private boolean[] s_updset;

	/**
	 * Takes the connection and the server statement handle from stmt, so this result set shares
	 * them with its statement. When col_tas is null, one accessor per column is built with
	 * stmt.dTypeMap(i, true) into an array whose slot 0 stays empty.
	 */
	public SolidResultSet(SolidStatement stmt, int colcount, SolidTA[] col_tas) throws SQLException {
		s_statement = stmt;
		s_connection = stmt.s_connection;
		s_stmtHandler = stmt.s_stmtHandler;
		s_rs_colcount = colcount;
		if (col_tas == null) {
			col_tas = new SolidTA[colcount + 1];
			for (int i = 1; i <= colcount; i++)
				col_tas[i] = stmt.dTypeMap(i, true);
		}
		this.col_tas = col_tas;
		s_fetchdir = stmt.getFetchDirection();
		s_fetchsize = stmt.getFetchSize();
	}

	/**
	 * A re-executed prepared statement: back to a fresh cursor.
	 */
	void reset() {
		// Only cursor, null, insert-row, warning and pending-update state return to their starting
		// values. col_tas, s_props and the fetch direction and size are left as they are.
		s_isclosed = false;
		s_onrow = false;
		s_wasnull = false;
		s_oninsert = false;
		s_warnings = null;
		s_updvals = null;
		s_updset = null;
	}

	/**
	 * Package-level check: true only when a fetch landed on a row and close has not run since.
	 */
	boolean hasRow() {
		return s_onrow && !s_isclosed;
	}

	/**
	 * Passes a server-side SsaException on as a connection error carrying its message, SQL state
	 * and code.
	 */
	private void s_Err(SsaException e) throws SQLException {
		s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
	}

	private void chkOpen() throws SQLException {
		if (s_isclosed)
			s_connection.s_AddAndThrowError("D24000");
	}

	private void chkCol(int col) throws SQLException {
		if (col < 1 || col > s_rs_colcount)
			s_connection.s_AddAndThrowError("D1002");
	}

	/**
	 * The accessor of a column on the current row, or null (and wasNull set) for SQL NULL.
	 */
	private SolidTA ta(int col) throws SQLException {
		// The checks run in the order open, column range, current row, so a closed result set
		// reports the closed error even for a bad column index.
		chkOpen();
		chkCol(col);
		if (!s_onrow)
			s_connection.s_AddAndThrowError("D24000");
		// The null flag is asked of the server handle on every call, so wasNull follows the latest
		// getter. For NULL the caller gets no accessor and maps the result to null, false or 0.
		s_wasnull = s_stmtHandler.isNullData(col);
		return s_wasnull ? null : col_tas[col];
	}

	/**
	 * Column metadata is built lazily from the statement, at most once per column, and is cached
	 * for this object's life, reset included. col is not range-checked here, so callers pass
	 * indexes that are already validated.
	 */
	private SolidColProp prop(int col) throws SQLException {
		if (s_props == null)
			s_props = new SolidColProp[s_rs_colcount + 1];
		if (s_props[col] == null)
			s_props[col] = s_statement.s_createColProp(col);
		return s_props[col];
	}

	private boolean fetch(int orientation, int offset) throws SQLException {
		chkOpen();
		// The connection is checked as well before a server round trip. Any cursor move also
		// leaves the insert row.
		s_connection.s_Chk();
		s_oninsert = false;
		try {
			// The connection mutex serialises calls on the shared server connection. s_onrow keeps
			// the server's answer, which is false when the cursor is off the rows.
			synchronized (s_connection.s_mutex) {
				s_onrow = s_stmtHandler.Fetch(orientation, offset);
			}
		} catch (SsaException e) {
			// If Fetch throws, the assignment never happens and s_onrow keeps its previous value.
			s_Err(e);
		}
		return s_onrow;
	}

	private void chkScroll() throws SQLException {
		chkOpen();
		// A forward-only statement rejects every scrolling call, getRow and the row-state queries.
		if (s_statement.getResultSetType() == TYPE_FORWARD_ONLY)
			s_connection.s_AddAndThrowError("D1100");
	}

	private boolean rowState(int flag) throws SQLException {
		chkScroll();
		// The server row state is a bit set, and each query tests one flag; for example, isLast
		// tests ROW_LAST.
		return (s_stmtHandler.getRowState() & flag) != 0;
	}

	public boolean next() throws SQLException {
		return fetch(SSA_STMT.FETCH_NEXT, 0);
	}

	public void close() throws SQLException {
		// close can be called again: a second call returns at once without touching the server.
		// The flags are set before FreeStmt, so a failed free still leaves the result set closed.
		if (s_isclosed)
			return;
		s_isclosed = true;
		s_onrow = false;
		try {
			synchronized (s_connection.s_mutex) {
				s_stmtHandler.FreeStmt(0);
			}
		} catch (SsaException e) {
			s_Err(e);
		}
	}

	public boolean isClosed() throws SQLException {
		return s_isclosed;
	}

	public boolean wasNull() throws SQLException {
		return s_wasnull;
	}

	/**
	 * Adds a read truncation warning to this result set's warning chain.
	 */
	void DataTruncWrn(int col, int rlength, int clength) {
		// Records a read truncation, not a parameter truncation, of column col, with rlength as
		// the data size and clength as the transferred size. setNextWarning on the head appends at
		// the end of the chain, so warnings stay in the order they were added.
		DataTruncation w = new DataTruncation(col, false, true, rlength, clength);
		if (s_warnings == null)
			s_warnings = w;
		else
			s_warnings.setNextWarning(w);
	}

	public SQLWarning getWarnings() throws SQLException {
		return s_warnings;
	}

	public void clearWarnings() throws SQLException {
		s_warnings = null;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		chkOpen();
		// A new metadata object is built on each call, and it reads through this result set and
		// its statement.
		return new SolidResultSetMetaData(this, s_statement);
	}

	public int findColumn(String name) throws SQLException {
		chkOpen();
		// Names are compared without regard to case and the first match wins, so with duplicate
		// names the lower index is returned. A null name matches nothing and ends in the error.
		for (int i = 1; i <= s_rs_colcount; i++)
			if (name != null && name.equalsIgnoreCase(prop(i).s_ci_name))
				return i;
		s_connection.s_AddAndThrowError("D0022");
		// Reached only if the error call returns; the compiler needs a value here.
		return 0;
	}

	public Statement getStatement() throws SQLException {
		return s_statement;
	}

	public int getType() throws SQLException {
		return s_statement.getResultSetType();
	}

	public int getConcurrency() throws SQLException {
		return s_statement.getResultSetConcurrency();
	}

	public String getCursorName() throws SQLException {
		try {
			// The cursor name is read as a string property of the server statement. updateRow and
			// deleteRow put it into WHERE CURRENT OF.
			return s_stmtHandler.GetStmtPropertyList().GetStringProperty(360, 0);
		} catch (SsaException e) {
			s_Err(e);
		}
		return null;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Only the three JDBC direction constants are accepted. The value is stored and returned
		// here, not sent to the server.
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			s_connection.s_AddAndThrowError("D1104");
		s_fetchdir = direction;
	}

	public int getFetchDirection() throws SQLException {
		return s_fetchdir;
	}

	public void setFetchSize(int rows) throws SQLException {
		// Zero is allowed; only negative sizes are rejected.
		if (rows < 0)
			s_connection.s_AddAndThrowError("D1009");
		s_fetchsize = rows;
	}

	public int getFetchSize() throws SQLException {
		return s_fetchsize;
	}

	// Getters

	public String getString(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getString(this); }
	/**
	 * NULL gives false through the short-circuit, and the other primitive getters give 0, so
	 * wasNull is the only way to tell NULL from a zero or false value.
	 */
	public boolean getBoolean(int c) throws SQLException { SolidTA t = ta(c); return t != null && t.getBoolean(this); }
	public byte getByte(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getByte(this); }
	public short getShort(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getShort(this); }
	public int getInt(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getInt(this); }
	public long getLong(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getLong(this); }
	public float getFloat(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getFloat(this); }
	public double getDouble(int c) throws SQLException { SolidTA t = ta(c); return t == null ? 0 : t.getDouble(this); }
	public BigDecimal getBigDecimal(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getBigDecimal(this); }
	public BigDecimal getBigDecimal(int c, int scale) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getBigDecimal(this, scale); }
	public byte[] getBytes(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getBytes(this); }
	public Date getDate(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getDate(this); }
	public Date getDate(int c, Calendar cal) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getDate(this, cal); }
	public Time getTime(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getTime(this); }
	public Time getTime(int c, Calendar cal) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getTime(this, cal); }
	public Timestamp getTimestamp(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getTimestamp(this); }
	public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getTimestamp(this, cal); }
	public InputStream getAsciiStream(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getAsciiStream(this); }
	public InputStream getUnicodeStream(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getUnicodeStream(this); }
	public InputStream getBinaryStream(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getBinaryStream(this); }
	public Reader getCharacterStream(int c) throws SQLException { SolidTA t = ta(c); return t == null ? null : t.getCharacterStream(this); }

	/**
	 * The Java object for the column's server type code.
	 */
	public Object getObject(int c) throws SQLException {
		// ta runs first, so the closed, range and row checks and the wasNull flag all apply before
		// the type switch.
		SolidTA t = ta(c);
		if (t == null)
			return null;
		// The type code comes from the cached column metadata, and several codes share a getter.
		// -6, 4 and 5 all come back as Integer, 6 and 8 as Double, and -2, -3 and -4 as byte[].
		// Any code not listed falls back to getString.
		switch (prop(c).s_ci_sqltype) {
		case -7: return t.getBoolean(this);
		case -6: case 4: case 5: return t.getInt(this);
		case -5: return t.getLong(this);
		case 7: return t.getFloat(this);
		case 6: case 8: return t.getDouble(this);
		case 2: case 3: return t.getBigDecimal(this);
		case 9: return t.getDate(this);
		case 10: return t.getTime(this);
		case 11: return t.getTimestamp(this);
		case -2: case -3: case -4: return t.getBytes(this);
		default: return t.getString(this);
		}
	}

	/**
	 * Name forms resolve the index through findColumn on every call, a linear scan without regard
	 * to case, and then call the index form.
	 */
	public String getString(String n) throws SQLException { return getString(findColumn(n)); }
	public boolean getBoolean(String n) throws SQLException { return getBoolean(findColumn(n)); }
	public byte getByte(String n) throws SQLException { return getByte(findColumn(n)); }
	public short getShort(String n) throws SQLException { return getShort(findColumn(n)); }
	public int getInt(String n) throws SQLException { return getInt(findColumn(n)); }
	public long getLong(String n) throws SQLException { return getLong(findColumn(n)); }
	public float getFloat(String n) throws SQLException { return getFloat(findColumn(n)); }
	public double getDouble(String n) throws SQLException { return getDouble(findColumn(n)); }
	public BigDecimal getBigDecimal(String n) throws SQLException { return getBigDecimal(findColumn(n)); }
	public BigDecimal getBigDecimal(String n, int scale) throws SQLException { return getBigDecimal(findColumn(n), scale); }
	public byte[] getBytes(String n) throws SQLException { return getBytes(findColumn(n)); }
	public Date getDate(String n) throws SQLException { return getDate(findColumn(n)); }
	public Date getDate(String n, Calendar cal) throws SQLException { return getDate(findColumn(n), cal); }
	public Time getTime(String n) throws SQLException { return getTime(findColumn(n)); }
	public Time getTime(String n, Calendar cal) throws SQLException { return getTime(findColumn(n), cal); }
	public Timestamp getTimestamp(String n) throws SQLException { return getTimestamp(findColumn(n)); }
	public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { return getTimestamp(findColumn(n), cal); }
	public InputStream getAsciiStream(String n) throws SQLException { return getAsciiStream(findColumn(n)); }
	public InputStream getUnicodeStream(String n) throws SQLException { return getUnicodeStream(findColumn(n)); }
	public InputStream getBinaryStream(String n) throws SQLException { return getBinaryStream(findColumn(n)); }
	public Reader getCharacterStream(String n) throws SQLException { return getCharacterStream(findColumn(n)); }
	public Object getObject(String n) throws SQLException { return getObject(findColumn(n)); }

	// Scrolling

	public boolean previous() throws SQLException { chkScroll(); return fetch(SSA_STMT.FETCH_PRIOR, 0); }
	/**
	 * Each scroll move first checks that the result set is scrollable. It then goes through fetch
	 * and returns whether a row is now current.
	 */
	public boolean first() throws SQLException { chkScroll(); return fetch(SSA_STMT.FETCH_FIRST, 0); }
	public boolean last() throws SQLException { chkScroll(); return fetch(SSA_STMT.FETCH_LAST, 0); }
	/**
	 * absolute and relative pass their argument unchanged as the fetch offset; no range check is
	 * made here.
	 */
	public boolean absolute(int row) throws SQLException { chkScroll(); return fetch(SSA_STMT.FETCH_ABSOLUTE, row); }
	public boolean relative(int rows) throws SQLException { chkScroll(); return fetch(SSA_STMT.FETCH_RELATIVE, rows); }
	/**
	 * beforeFirst is an absolute fetch to position 0. Its boolean result is discarded, and s_onrow
	 * takes whatever fetch reports.
	 */
	public void beforeFirst() throws SQLException { chkScroll(); fetch(SSA_STMT.FETCH_ABSOLUTE, 0); }
	/**
	 * afterLast takes two server fetches: one to the last row, then one step past it.
	 */
	public void afterLast() throws SQLException { chkScroll(); fetch(SSA_STMT.FETCH_LAST, 0); fetch(SSA_STMT.FETCH_NEXT, 0); }
	public boolean isBeforeFirst() throws SQLException { return rowState(SSA_STMT.ROW_BEFORE_FIRST); }
	public boolean isAfterLast() throws SQLException { return rowState(SSA_STMT.ROW_AFTER_LAST); }
	public boolean isFirst() throws SQLException { return rowState(SSA_STMT.ROW_FIRST); }
	public boolean isLast() throws SQLException { return rowState(SSA_STMT.ROW_LAST); }
	/**
	 * The row number comes from the server handle, and only scrollable result sets may ask for it.
	 */
	public int getRow() throws SQLException { chkScroll(); return s_stmtHandler.getRowNumber(); }

	// Updating

	private void chkUpd() throws SQLException {
		chkOpen();
		// Every update path requires an open result set and CONCUR_UPDATABLE on the statement.
		if (s_statement.getResultSetConcurrency() != CONCUR_UPDATABLE)
			s_connection.s_AddAndThrowError("D1099");
	}

	/**
	 * The pending arrays are created on first use with the column count plus one. Setting a column
	 * again overwrites its value. A null value is kept with its flag set, so runUpd binds SQL NULL
	 * for it.
	 */
	private void upd(int col, Object value) throws SQLException {
		chkUpd();
		chkCol(col);
		if (s_updvals == null) {
			s_updvals = new Object[s_rs_colcount + 1];
			s_updset = new boolean[s_rs_colcount + 1];
		}
		s_updvals[col] = value;
		s_updset[col] = true;
	}

	private byte[] readBytes(InputStream in, long len) throws SQLException {
		try {
			// A negative len reads to the end of the stream. Otherwise up to len bytes are read,
			// fewer if the stream ends first, with len narrowed to int.
			return len < 0 ? in.readAllBytes() : in.readNBytes((int) len);
		} catch (IOException e) {
			// An I/O failure is reported as a connection error, and null is returned only if that
			// call returns.
			s_connection.s_AddAndThrowError("S1000");
		}
		return null;
	}

	private String readChars(Reader r, long len) throws SQLException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[SolidConst.BLOBSIZE];
		try {
			int n = 0;
			// Reads until the Reader reports end of stream (-1) or len chars are held; a negative
			// len means no limit. Each request is capped at what is still wanted: with len 10 and
			// 6 chars already read, the next read asks for at most 4. A read of zero chars keeps
			// the loop going.
			while (n >= 0 && (len < 0 || sb.length() < len)) {
				n = r.read(buf, 0, len < 0 ? buf.length : (int) Math.min(buf.length, len - sb.length()));
				if (n > 0)
					sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			s_connection.s_AddAndThrowError("S1000");
		}
		return sb.toString();
	}

	private String table(int col) throws SQLException {
		try {
			// Column indexes on the server handle are 0-based, hence col - 1. The table name is
			// read as a string property of that column.
			return s_stmtHandler.GetColPropertyList(col - 1).GetStringProperty(370, 0);
		} catch (SsaException e) {
			s_Err(e);
		}
		return null;
	}

	/**
	 * Runs sql with the pending values as parameters, then drops them.
	 */
	private void runUpd(String sql) throws SQLException {
		// A fresh prepared statement on the same connection runs the generated SQL. The finally
		// block closes it even when binding or execution fails.
		PreparedStatement ps = s_connection.prepareStatement(sql);
		try {
			int n = 1;
			// Parameters are bound in ascending column order, the same order in which updCols
			// writes names and placeholders, so the n-th ? matches the n-th pending column. With
			// columns 2 and 4 pending, parameter 1 gets column 2's value and parameter 2 gets
			// column 4's.
			for (int c = 1; s_updset != null && c <= s_rs_colcount; c++)
				if (s_updset[c]) {
					if (s_updvals[c] == null)
						ps.setNull(n++, Types.NULL);
					else
						ps.setObject(n++, s_updvals[c]);
				}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Pending values are dropped only after a successful run; if execution throws, they stay
		// pending.
		s_updvals = null;
		s_updset = null;
	}

	/**
	 * fmt applied to the name of each pending column, joined by ", ".
	 */
	private String updCols(String fmt) throws SQLException {
		StringBuilder sb = new StringBuilder();
		// Walks the columns in the same ascending order as runUpd. With columns 2 and 4 pending
		// and named a and b, fmt "%s = ?" gives "a = ?, b = ?" and fmt "?" gives "?, ?".
		for (int c = 1; s_updset != null && c <= s_rs_colcount; c++)
			if (s_updset[c])
				sb.append(sb.length() > 0 ? ", " : "").append(String.format(fmt, prop(c).s_ci_name));
		return sb.toString();
	}

	private void chkCurrentRow() throws SQLException {
		chkUpd();
		// Positioned changes need a row reached by fetch, not the insert row.
		if (s_oninsert || !s_onrow)
			s_connection.s_AddAndThrowError("D24000");
	}

	public void updateRow() throws SQLException {
		chkCurrentRow();
		// Each pending column becomes name = ?, and with no column pending the update is refused.
		String sets = updCols("%s = ?");
		if (sets.length() == 0)
			s_connection.s_AddAndThrowError("D1098");
		// The table name comes from column 1's metadata and the row is named by the cursor, giving
		// for example UPDATE t SET a = ?, b = ? WHERE CURRENT OF followed by the cursor name.
		runUpd("UPDATE " + table(1) + " SET " + sets + " WHERE CURRENT OF " + getCursorName());
		// Fetches at relative offset 0, the same call refreshRow uses, to re-read the current row
		// after the change.
		fetch(SSA_STMT.FETCH_RELATIVE, 0);
	}

	public void deleteRow() throws SQLException {
		chkCurrentRow();
		// Pending values are dropped first, so runUpd binds no parameters to the DELETE.
		s_updvals = null;
		s_updset = null;
		runUpd("DELETE FROM " + table(1) + " WHERE CURRENT OF " + getCursorName());
	}

	public void insertRow() throws SQLException {
		chkUpd();
		// insertRow works only after moveToInsertRow, and it does not move the cursor.
		if (!s_oninsert)
			s_connection.s_AddAndThrowError("D1096");
		String cols = updCols("%s");
		if (cols.length() == 0)
			s_connection.s_AddAndThrowError("D1107");
		// The column list and the placeholder list come from the same pending set, so their counts
		// match, as in INSERT INTO t (a, b) VALUES (?, ?).
		runUpd("INSERT INTO " + table(1) + " (" + cols + ") VALUES (" + updCols("?") + ")");
	}

	public void moveToInsertRow() throws SQLException {
		chkUpd();
		// Entering the insert row discards any values pending for the current row.
		s_oninsert = true;
		s_updvals = null;
		s_updset = null;
	}

	public void moveToCurrentRow() throws SQLException {
		chkUpd();
		// Leaving the insert row discards the values gathered for it.
		s_oninsert = false;
		s_updvals = null;
		s_updset = null;
	}

	public void cancelRowUpdates() throws SQLException {
		chkUpd();
		// Only the pending values are dropped; the row on the server is untouched.
		s_updvals = null;
		s_updset = null;
	}

	public void refreshRow() throws SQLException {
		// Unlike the update calls, this needs only an open result set on a fetched row, not
		// updatable concurrency.
		chkOpen();
		if (s_oninsert || !s_onrow)
			s_connection.s_AddAndThrowError("D24000");
		fetch(SSA_STMT.FETCH_RELATIVE, 0);
	}

	/**
	 * These three report false in every case.
	 */
	public boolean rowUpdated() throws SQLException { return false; }
	public boolean rowInserted() throws SQLException { return false; }
	public boolean rowDeleted() throws SQLException { return false; }

	public void updateNull(int c) throws SQLException { upd(c, null); }
	public void updateBoolean(int c, boolean x) throws SQLException { upd(c, x); }
	public void updateByte(int c, byte x) throws SQLException { upd(c, x); }
	public void updateShort(int c, short x) throws SQLException { upd(c, x); }
	public void updateInt(int c, int x) throws SQLException { upd(c, x); }
	public void updateLong(int c, long x) throws SQLException { upd(c, x); }
	public void updateFloat(int c, float x) throws SQLException { upd(c, x); }
	public void updateDouble(int c, double x) throws SQLException { upd(c, x); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { upd(c, x); }
	public void updateString(int c, String x) throws SQLException { upd(c, x); }
	public void updateBytes(int c, byte[] x) throws SQLException { upd(c, x); }
	public void updateDate(int c, Date x) throws SQLException { upd(c, x); }
	public void updateTime(int c, Time x) throws SQLException { upd(c, x); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { upd(c, x); }
	public void updateObject(int c, Object x) throws SQLException { upd(c, x); }
	/**
	 * scaleOrLength is not kept, and the value is stored as given.
	 */
	public void updateObject(int c, Object x, int scaleOrLength) throws SQLException { upd(c, x); }
	/**
	 * The int-length forms widen to long and the no-length forms pass -1, so each kind of stream
	 * has one reading path.
	 */
	public void updateAsciiStream(int c, InputStream x, int len) throws SQLException { updateAsciiStream(c, x, (long) len); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { updateAsciiStream(c, x, -1L); }
	/**
	 * The stream is read in full at once and its bytes are decoded as ISO-8859-1, one char per
	 * byte. A null stream stores SQL NULL.
	 */
	public void updateAsciiStream(int c, InputStream x, long len) throws SQLException { upd(c, x == null ? null : new String(readBytes(x, len), StandardCharsets.ISO_8859_1)); }
	public void updateBinaryStream(int c, InputStream x, int len) throws SQLException { updateBinaryStream(c, x, (long) len); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { updateBinaryStream(c, x, -1L); }
	/**
	 * A binary stream is stored as its byte array, and a null stream stores SQL NULL.
	 */
	public void updateBinaryStream(int c, InputStream x, long len) throws SQLException { upd(c, x == null ? null : readBytes(x, len)); }
	public void updateCharacterStream(int c, Reader x, int len) throws SQLException { updateCharacterStream(c, x, (long) len); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { updateCharacterStream(c, x, -1L); }
	/**
	 * A character stream is stored as the String that readChars returns.
	 */
	public void updateCharacterStream(int c, Reader x, long len) throws SQLException { upd(c, x == null ? null : readChars(x, len)); }

	/**
	 * Name forms look the column up with findColumn and then call the index form.
	 */
	public void updateNull(String n) throws SQLException { updateNull(findColumn(n)); }
	public void updateBoolean(String n, boolean x) throws SQLException { updateBoolean(findColumn(n), x); }
	public void updateByte(String n, byte x) throws SQLException { updateByte(findColumn(n), x); }
	public void updateShort(String n, short x) throws SQLException { updateShort(findColumn(n), x); }
	public void updateInt(String n, int x) throws SQLException { updateInt(findColumn(n), x); }
	public void updateLong(String n, long x) throws SQLException { updateLong(findColumn(n), x); }
	public void updateFloat(String n, float x) throws SQLException { updateFloat(findColumn(n), x); }
	public void updateDouble(String n, double x) throws SQLException { updateDouble(findColumn(n), x); }
	public void updateBigDecimal(String n, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(n), x); }
	public void updateString(String n, String x) throws SQLException { updateString(findColumn(n), x); }
	public void updateBytes(String n, byte[] x) throws SQLException { updateBytes(findColumn(n), x); }
	public void updateDate(String n, Date x) throws SQLException { updateDate(findColumn(n), x); }
	public void updateTime(String n, Time x) throws SQLException { updateTime(findColumn(n), x); }
	public void updateTimestamp(String n, Timestamp x) throws SQLException { updateTimestamp(findColumn(n), x); }
	public void updateObject(String n, Object x) throws SQLException { updateObject(findColumn(n), x); }
	public void updateObject(String n, Object x, int scaleOrLength) throws SQLException { updateObject(findColumn(n), x, scaleOrLength); }
	public void updateAsciiStream(String n, InputStream x, int len) throws SQLException { updateAsciiStream(findColumn(n), x, len); }
	public void updateAsciiStream(String n, InputStream x) throws SQLException { updateAsciiStream(findColumn(n), x); }
	public void updateAsciiStream(String n, InputStream x, long len) throws SQLException { updateAsciiStream(findColumn(n), x, len); }
	public void updateBinaryStream(String n, InputStream x, int len) throws SQLException { updateBinaryStream(findColumn(n), x, len); }
	public void updateBinaryStream(String n, InputStream x) throws SQLException { updateBinaryStream(findColumn(n), x); }
	public void updateBinaryStream(String n, InputStream x, long len) throws SQLException { updateBinaryStream(findColumn(n), x, len); }
	public void updateCharacterStream(String n, Reader x, int len) throws SQLException { updateCharacterStream(findColumn(n), x, len); }
	public void updateCharacterStream(String n, Reader x) throws SQLException { updateCharacterStream(findColumn(n), x); }
	public void updateCharacterStream(String n, Reader x, long len) throws SQLException { updateCharacterStream(findColumn(n), x, len); }

	// Not supported

	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Every form here throws SQLFeatureNotSupportedException without checking the column or
	 * whether the result set is open.
	 */
	public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String n, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(int c, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(String n, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob getBlob(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob getBlob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(int c, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(String n, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int c, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String n, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String n, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int c, InputStream x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String n, InputStream x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int c, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String n, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int c, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String n, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int c, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String n, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(int c, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(String n, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(int c, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(String n, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(int c, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(String n, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int c, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String n, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int c, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String n, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int c, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String n, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(String n, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String n, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int c, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String n, Reader x, long len) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * unwrap and isWrapperFor throw as well, so this class cannot be unwrapped through JDBC.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
