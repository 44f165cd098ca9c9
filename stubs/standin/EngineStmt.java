// Part of a stand-in for the real database server: it hands the SQL it gets to an H2 database.
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.s_PropCol;
import ssa.s_PropContainer;

/**
 * A statement of the stand-in over an H2 PreparedStatement; it is its own property list.
 * Positioned UPDATE / DELETE run in H2 on the row that the named cursor's row identifies (a last,
 * hidden parameter takes its _ROWID_); the role query binds the role text the same way.
 */
public class EngineStmt implements SSA_STMT, SSA_PROP {

	private static final int PLAIN = 0, ROLE = 1, POSITIONED = 2, NOOP = 3;
	private static final Object NULL = new Object();
	private static final Pattern NOOPS = Pattern.compile(
			"(?i)set\\s+(idle\\s+timeout|lock\\s+timeout|optimistic\\s+lock\\s+timeout|statement\\s+maxtime)\\s+default");
	private static final Pattern ROLEQ = Pattern.compile("(?i)select\\s+hotstandby_role\\s*\\(\\s*\\)");
	private static final Pattern UPD = Pattern.compile("(?is)(update\\s+(\\S+)\\s+set\\s+.+?)\\s+where\\s+current\\s+of\\s+(\\S+)");
	private static final Pattern DEL = Pattern.compile("(?is)(delete\\s+from\\s+(\\S+))\\s+where\\s+current\\s+of\\s+(\\S+)");
	private static final Pattern ESCAPE = Pattern.compile("(?is)\\{\\s*(call\\b.*?)\\s*\\}");
	private static final Pattern WIDE = Pattern.compile(
			"(?i)\\b(LONG\\s+WVARCHAR|WVARCHAR|WCHAR)\\b(\\s*\\(\\s*(\\d+)\\s*\\))?");
	private static final Pattern INSERT = Pattern.compile("(?is)insert\\s+into\\s+([\\w.\"]+)\\s*(\\(([^)]*)\\))?\\s*values\\s*\\((.*)\\)");
	private static final Pattern WIDE_DOMAIN = Pattern.compile("(LONG_WVARCHAR|WVARCHAR|WCHAR)(_\\d+)?");
	private static final Pattern TABLE = Pattern.compile("(?is)\\b(?:update|from)\\s+([\\w.\"]+)");
	private static final Pattern COMPARED = Pattern.compile("(?:([\\w\"]+)\\s*(?:=|<>|!=|<=|>=|<|>)\\s*)?\\?");

	private final EngineDbc s_dbc;
	private volatile PreparedStatement s_ps;
	private ResultSet s_rs;
	private ResultSetMetaData s_md;
	private int[] s_types = new int[0];
	private Object[] s_row = new Object[0];
	private final Map<Integer, Object> s_long = new HashMap<Integer, Object>();
	/** Row ids found for positioned SQL, by table and row number: later changes leave the row stale. */
	private final Map<String, Long> s_rowids = new HashMap<String, Long>();
	/** Rows of the cursor that its positioned updates changed, by row number. */
	private final Map<Integer, Object[]> s_changed = new HashMap<Integer, Object[]>();
	private int s_kind;
	private String s_table;
	private String s_posCursor;
	private boolean s_posUpdate;
	private String s_schema;
	private String[] s_targets;
	private boolean s_call;
	private int s_npar;
	/** The parameters as described when prepared: H2 describes a bound parameter by its value. */
	private s_PropCol[] s_pars;
	private int s_rowcount;
	private int s_maxfield;
	private int s_timeout;
	private boolean s_sensitive;
	String s_cursor;

	EngineStmt(EngineDbc dbc) {
		s_dbc = dbc;
	}

	boolean hasResult() {
		return s_rs != null;
	}

	private ResultSet rs() throws SsaException {
		if (s_rs == null)
			throw new SsaException(14501, "No result set");
		return s_rs;
	}

	private PreparedStatement ps() throws SsaException {
		if (s_ps == null)
			throw new SsaException("HY010");
		return s_ps;
	}

	private static boolean isCharOrBinary(int t) {
		return t == 1 || t == 12 || (t <= -1 && t >= -4) || t <= -8;
	}

	private static int typeCode(int t) {
		switch (t) {
			case Types.CLOB: return -1;
			case Types.BLOB: return -4;
			case Types.BOOLEAN: return -7;
			case Types.DATE: return 9;
			case Types.TIME: return 10;
			case Types.TIMESTAMP: return 11;
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.BINARY: case Types.VARBINARY:
			case Types.LONGVARBINARY: case Types.BIT: case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
			case Types.BIGINT: case Types.NUMERIC: case Types.DECIMAL: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				return t;
			default: return 12;
		}
	}

	/**
	 * Rewrites the product's type names outside string literals: LONG VARCHAR / LONG VARBINARY
	 * become CLOB / BLOB, the wide types domains named after them (with the length, if any).
	 */
	private String rewrite(String sql) throws SQLException, SsaException {
		String[] parts = sql.split("'", -1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			if (i % 2 == 0) {
				p = p.replaceAll("(?i)\\bLONG\\s+VARCHAR\\b", "CLOB").replaceAll("(?i)\\bLONG\\s+VARBINARY\\b", "BLOB");
				Matcher m = WIDE.matcher(p);
				StringBuffer b = new StringBuffer();
				while (m.find()) {
					String type = m.group(1).toUpperCase().replaceAll("\\s+", "_");
					String name = m.group(3) != null ? type + "_" + m.group(3) : type;
					String base = type.startsWith("LONG") ? "CLOB" : type.substring(1);
					try (PreparedStatement d = s_dbc.conn().prepareStatement("CREATE DOMAIN IF NOT EXISTS PUBLIC." + name
							+ " AS " + base + (m.group(3) != null ? "(" + m.group(3) + ")" : ""))) {
						d.execute();
					}
					s_dbc.s_engine.s_base.s_wide = true;
					m.appendReplacement(b, "PUBLIC." + name);
				}
				m.appendTail(b);
				p = b.toString();
			}
			out.append(i > 0 ? "'" : "").append(p);
		}
		return out.toString();
	}

	/**
	 * The SQL to hand to H2; sets s_kind and the positioned statement's table and cursor.
	 */
	private String translate(String sql) throws SQLException, SsaException {
		String s = sql.trim();
		s_kind = PLAIN;
		if (NOOPS.matcher(s).matches()) {
			s_kind = NOOP;
			return null;
		}
		if (ROLEQ.matcher(s).matches()) {
			s_kind = ROLE;
			return "SELECT CAST(? AS VARCHAR(254)) HOTSTANDBY_ROLE";
		}
		Matcher m = UPD.matcher(s);
		if (m.matches() || (m = DEL.matcher(s)).matches()) {
			s_kind = POSITIONED;
			s_posUpdate = m.pattern() == UPD;
			s_table = m.group(2);
			s_posCursor = m.group(3);
			return m.group(1) + " WHERE _ROWID_ = ?";
		}
		m = ESCAPE.matcher(s);
		if (m.matches())
			s = m.group(1);
		s_call = s.regionMatches(true, 0, "CALL", 0, 4);
		s = rewrite(s);
		targets(s);
		return s;
	}

	private void describe(ResultSetMetaData md) throws SQLException, SsaException {
		s_md = md;
		int n = md == null ? 0 : md.getColumnCount();
		s_types = new int[n];
		s_row = new Object[n];
		for (int i = 0; i < n; i++) {
			s_types[i] = typeCode(md.getColumnType(i + 1));
			if (!md.getTableName(i + 1).isEmpty())
				s_types[i] = wide(s_types[i], md.getSchemaName(i + 1), md.getTableName(i + 1), md.getColumnName(i + 1));
		}
	}

	/**
	 * The wide type code of a character column declared with a wide type, else t.
	 */
	private int wide(int t, String schema, String table, String column) throws SQLException, SsaException {
		if (!s_dbc.s_engine.s_base.s_wide || !(t == 1 || t == 12 || t == -1))
			return t;
		try (PreparedStatement p = s_dbc.conn().prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = COALESCE(?, CURRENT_SCHEMA) AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
			p.setString(1, schema);
			p.setString(2, table);
			p.setString(3, column);
			ResultSet r = p.executeQuery();
			String d = r.next() ? r.getString(1) : null;
			if (d != null && WIDE_DOMAIN.matcher(d).matches())
				return d.startsWith("L") ? -10 : d.startsWith("WV") ? -9 : -8;
		}
		return t;
	}

	/**
	 * The columns the parameters go to: the values of an INSERT ... VALUES, or the columns of the
	 * updated or first queried table that they are assigned to or compared with, so that a
	 * parameter bound for a wide column is described as wide (H2 describes it by its base type).
	 */
	private void targets(String sql) throws SQLException, SsaException {
		s_targets = null;
		Matcher m = INSERT.matcher(sql);
		boolean insert = m.matches();
		if (!s_dbc.s_engine.s_base.s_wide || !(insert || (m = TABLE.matcher(sql)).find()))
			return;
		String t[] = m.group(1).replace("\"", "").toUpperCase().split("\\.");
		s_table = t[t.length - 1];
		s_schema = t.length > 1 ? t[0] : null;
		ArrayList<String> l = new ArrayList<String>();
		if (!insert) {
			for (Matcher c = COMPARED.matcher(sql); c.find();)
				l.add(c.group(1) == null ? null : c.group(1).replace("\"", "").toUpperCase());
			s_targets = l.toArray(new String[0]);
			return;
		}
		String cols[] = m.group(3) == null ? null : m.group(3).split(",");
		if (cols == null) {
			try (PreparedStatement p = s_dbc.conn().prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE TABLE_SCHEMA = COALESCE(?, CURRENT_SCHEMA) AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
				p.setString(1, s_schema);
				p.setString(2, s_table);
				for (ResultSet r = p.executeQuery(); r.next();)
					l.add(r.getString(1));
				cols = l.toArray(new String[0]);
				l.clear();
			}
		}
		String vals[] = m.group(4).split(",");
		for (int i = 0; i < vals.length && i < cols.length; i++) {
			if (vals[i].trim().equals("?"))
				l.add(cols[i].trim().replace("\"", "").toUpperCase());
		}
		s_targets = l.toArray(new String[0]);
	}

	/**
	 * The _ROWID_ of the table row under this cursor, found through the row's values of the
	 * table's columns.
	 */
	private long rowid(String table) throws SQLException, SsaException {
		ResultSet rs = rs();
		if (rs.getRow() == 0)
			throw new SsaException(14501, "Cursor is not on a row");
		String key = table.toUpperCase() + "/" + rs.getRow();
		if (s_rowids.containsKey(key))
			return s_rowids.get(key);
		String name = table.replaceAll(".*\\.", "").replace("\"", "");
		StringBuilder q = new StringBuilder("SELECT _ROWID_ FROM ").append(table);
		List<Object> vals = new ArrayList<Object>();
		for (int i = 1; i <= s_types.length; i++) {
			int t = s_types[i - 1];
			if (name.equalsIgnoreCase(s_md.getTableName(i)) && t != -1 && t != -4 && t != -10) {
				q.append(vals.isEmpty() ? " WHERE \"" : " AND \"").append(s_md.getColumnName(i)).append("\" IS NOT DISTINCT FROM ?");
				vals.add(rs.getObject(i));
			}
		}
		if (vals.isEmpty())
			throw new SsaException(14501, "Cursor does not select from " + table);
		try (PreparedStatement p = s_dbc.conn().prepareStatement(q.append(" FETCH FIRST ROW ONLY").toString())) {
			for (int i = 0; i < vals.size(); i++)
				p.setObject(i + 1, vals.get(i));
			ResultSet r = p.executeQuery();
			if (!r.next())
				throw new SsaException(14501, "Current row not found");
			s_rowids.put(key, r.getLong(1));
			return r.getLong(1);
		}
	}

	public void Prepare(String sql, int maxfieldsize) throws SsaException {
		FreeStmt(0);
		close();
		s_maxfield = maxfieldsize;
		s_rowcount = 0;
		s_call = false;
		try {
			String h2 = translate(sql);
			if (s_kind == NOOP) {
				s_npar = 0;
				describe(null);
				return;
			}
			s_ps = s_dbc.conn().prepareStatement(h2, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			s_npar = s_ps.getParameterMetaData().getParameterCount() - (s_kind == PLAIN ? 0 : 1);
			s_pars = new s_PropCol[s_npar];
			for (int i = 0; i < s_npar; i++)
				s_pars[i] = param(i);
			describe(s_ps.getMetaData());
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void ExecDirect(String sql, int maxfieldsize) throws SsaException {
		Prepare(sql, maxfieldsize);
		Execute();
	}

	public int Execute() throws SsaException {
		FreeStmt(0);
		if (s_kind == NOOP)
			return s_rowcount = 0;
		PreparedStatement ps = ps();
		try {
			ps.setQueryTimeout(s_timeout);
			if (s_kind == ROLE)
				ps.setString(1, s_dbc.s_engine.roleText());
			EngineStmt cursor = s_kind == POSITIONED ? s_dbc.cursor(s_posCursor) : null;
			long rowid = cursor != null ? cursor.rowid(s_table) : 0;
			if (cursor != null)
				ps.setLong(s_npar + 1, rowid);
			if (ps.execute()) {
				s_rs = ps.getResultSet();
				describe(s_rs.getMetaData());
				s_rowcount = -1;
			} else {
				s_rowcount = ps.getUpdateCount();
				if (cursor != null && s_rowcount > 0 && s_posUpdate)
					cursor.changed(s_table, rowid);
			}
			return s_rowcount;
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public int[] Execute_batch() throws SsaException {
		FreeStmt(0);
		try {
			ps().setQueryTimeout(s_timeout);
			s_rowcount = 0;
			return ps().executeBatch();
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void addParameterSet() throws SsaException {
		try {
			ps().addBatch();
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public boolean supp_exec_batch() {
		return true;
	}

	public int getColCount() {
		return s_types.length;
	}

	public int getParameterCount() {
		return s_npar;
	}

	public int getRsetType() {
		return s_rowcount == -1 ? 1 : 0;
	}

	public boolean Fetch(int orientation, int offset) throws SsaException {
		ResultSet rs = rs();
		Arrays.fill(s_row, null);
		try {
			switch (orientation) {
				case FETCH_NEXT: return rs.next();
				case FETCH_FIRST: return rs.first();
				case FETCH_LAST: return rs.last();
				case FETCH_PRIOR: return rs.previous();
				case FETCH_ABSOLUTE: return rs.absolute(offset);
				case FETCH_RELATIVE: return rs.relative(offset);
				default: throw new SsaException("S1009");
			}
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public int getRowNumber() {
		try {
			return s_rs == null ? 0 : s_rs.getRow();
		} catch (SQLException e) {
			return 0;
		}
	}

	public int getRowState() {
		try {
			ResultSet rs = s_rs;
			return rs == null ? 0 : (rs.isBeforeFirst() ? ROW_BEFORE_FIRST : 0) | (rs.isAfterLast() ? ROW_AFTER_LAST : 0)
					| (rs.isFirst() ? ROW_FIRST : 0) | (rs.isLast() ? ROW_LAST : 0);
		} catch (SQLException e) {
			return 0;
		}
	}

	/**
	 * The value of the current row's column as bytes (ISO-8859-1 for text) or as a string,
	 * null for SQL NULL.
	 */
	private Object value(int col, boolean bytes) throws SsaException {
		if (col < 1 || col > s_types.length)
			throw new SsaException("Invalid column number");
		ResultSet rs = rs();
		Object v = s_row[col - 1];
		try {
			if (v == null) {
				Object changed[] = s_changed.get(rs.getRow());
				v = changed != null && changed[col - 1] != null ? changed[col - 1] : text(rs, col, s_types[col - 1]);
			}
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
		if (bytes && v instanceof String)
			v = ((String) v).getBytes(StandardCharsets.ISO_8859_1);
		else if (!bytes && v instanceof byte[])
			v = new String((byte[]) v, StandardCharsets.ISO_8859_1);
		s_row[col - 1] = v;
		return v == NULL ? null : v;
	}

	/**
	 * A column's value as the client reads it: bytes for binary, text for the rest; NULL for
	 * SQL NULL.
	 */
	private static Object text(ResultSet rs, int col, int type) throws SQLException {
		Object v;
		switch (type) {
			case -2: case -3: case -4:
				v = rs.getBytes(col);
				break;
			case -7: case 2: case 3: case 6: case 7: case 8: case 9: case 10: case 11:
				v = rs.getObject(col);
				v = v instanceof Boolean ? ((Boolean) v ? "1" : "0")
						: v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v != null ? v.toString() : null;
				break;
			default:
				v = rs.getString(col);
		}
		return v == null ? NULL : v;
	}

	/**
	 * Rereads the table's columns of the current row after a positioned UPDATE changed it, so
	 * the cursor shows its own update.
	 */
	void changed(String table, long rowid) throws SQLException, SsaException {
		String name = table.replaceAll(".*\\.", "").replace("\"", "");
		StringBuilder q = new StringBuilder();
		List<Integer> cols = new ArrayList<Integer>();
		for (int i = 1; i <= s_types.length; i++) {
			if (name.equalsIgnoreCase(s_md.getTableName(i))) {
				q.append(cols.isEmpty() ? "SELECT \"" : ", \"").append(s_md.getColumnName(i)).append('"');
				cols.add(i);
			}
		}
		if (cols.isEmpty())
			return;
		try (PreparedStatement p = s_dbc.conn().prepareStatement(q + " FROM " + table + " WHERE _ROWID_ = ?")) {
			p.setLong(1, rowid);
			ResultSet r = p.executeQuery();
			if (r.next()) {
				Object row[] = new Object[s_types.length];
				for (int j = 0; j < cols.size(); j++)
					row[cols.get(j) - 1] = text(r, j + 1, s_types[cols.get(j) - 1]);
				s_changed.put(rs().getRow(), row);
				Arrays.fill(s_row, null);
			}
		}
	}

	private int capped(int col, int length) {
		return s_maxfield > 0 && isCharOrBinary(s_types[col - 1]) ? Math.min(length, s_maxfield) : length;
	}

	public boolean isNullData(int col) {
		try {
			return value(col, col >= 1 && col <= s_types.length && s_types[col - 1] <= -2 && s_types[col - 1] >= -4) == null;
		} catch (SsaException e) {
			return true;
		}
	}

	private int copy(int col, int offset, byte[] buf, int len) throws SsaException {
		byte[] b = (byte[]) value(col, true);
		if (b == null)
			return 0;
		int total = capped(col, b.length);
		int n = Math.min(Math.min(len, buf.length), total - offset);
		if (n > 0)
			System.arraycopy(b, offset, buf, 0, n);
		return total;
	}

	public int Get8BitStringData(int col, int offset, byte[] buf, int len) throws SsaException {
		return copy(col, offset, buf, len);
	}

	public int GetBinaryData(int col, int offset, byte[] buf, int len) throws SsaException {
		return copy(col, offset, buf, len);
	}

	public String GetUNICODEData(int col, int offset, int max) throws SsaException {
		String s = (String) value(col, false);
		if (s == null)
			return null;
		int end = capped(col, s.length());
		int from = Math.min(offset, end);
		return s.substring(from, (int) Math.min(end, (long) from + max));
	}

	public void SetNullParam(int par) throws SsaException {
		try {
			ps().setNull(par, Types.NULL);
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void Set8BitStringParam(int par, byte[] value) throws SsaException {
		SetUNICODEParam(par, new String(value, StandardCharsets.ISO_8859_1));
	}

	public void SetBinaryParam(int par, byte[] value) throws SsaException {
		try {
			ps().setBytes(par, value);
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void SetUNICODEParam(int par, String value) throws SsaException {
		try {
			ps().setString(par, value);
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void PutLong8BitStringParam(int par, byte[] chunk) throws SsaException {
		PutLongUNICODEParam(par, new String(chunk, StandardCharsets.ISO_8859_1));
	}

	public void PutLongBinaryParam(int par, byte[] chunk) throws SsaException {
		Object o = s_long.get(par);
		if (!(o instanceof ByteArrayOutputStream))
			s_long.put(par, o = new ByteArrayOutputStream());
		((ByteArrayOutputStream) o).write(chunk, 0, chunk.length);
	}

	public void PutLongUNICODEParam(int par, String chunk) throws SsaException {
		Object o = s_long.get(par);
		if (!(o instanceof StringBuilder))
			s_long.put(par, o = new StringBuilder());
		((StringBuilder) o).append(chunk);
	}

	public void EndPutLongParamData(int par) throws SsaException {
		Object o = s_long.remove(par);
		if (o instanceof ByteArrayOutputStream)
			SetBinaryParam(par, ((ByteArrayOutputStream) o).toByteArray());
		else
			SetUNICODEParam(par, o == null ? "" : o.toString());
	}

	private void close() {
		PreparedStatement ps = s_ps;
		s_ps = null;
		s_long.clear();
		try {
			if (ps != null)
				ps.close();
		} catch (SQLException e) {
		}
	}

	public void FreeStmt(int option) throws SsaException {
		try {
			if (option == 1) {
				s_long.clear();
				if (s_ps != null)
					s_ps.clearParameters();
				return;
			}
			ResultSet rs = s_rs;
			s_rs = null;
			s_rowids.clear();
			s_changed.clear();
			if (rs != null)
				rs.close();
			if (option == 2) {
				close();
				s_dbc.remove(this);
			}
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public void Cancel() throws SsaException {
		PreparedStatement ps = s_ps;
		try {
			if (ps != null)
				ps.cancel();
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
	}

	public SSA_PROP GetStmtPropertyList() throws SsaException {
		return this;
	}

	public SSA_PROP GetColPropertyList(int col) throws SsaException {
		if (col < 0 || col >= s_types.length)
			throw new SsaException("Invalid column number");
		s_PropContainer p = new s_PropContainer();
		int c = col + 1;
		try {
			int t = s_types[col];
			p.s_putLong(363, t);
			p.s_putLong(364, isCharOrBinary(t) ? s_md.getPrecision(c) : s_md.getColumnDisplaySize(c));
			p.s_putLong(365, s_md.getPrecision(c));
			p.s_putLong(366, s_md.getScale(c));
			p.s_putString(368, s_md.getColumnLabel(c));
			p.s_putString(370, s_md.getTableName(c));
			p.s_putString(372, s_md.getSchemaName(c));
			p.s_putString(374, s_md.getCatalogName(c));
			p.s_putBoolean(375, s_md.isNullable(c) != ResultSetMetaData.columnNoNulls);
			p.s_putBoolean(376, s_md.isAutoIncrement(c));
			p.s_putBoolean(378, s_md.isReadOnly(c));
			p.s_putBoolean(379, s_md.isDefinitelyWritable(c));
			p.s_putBoolean(380, false);
			p.s_putBoolean(381, false);
			p.s_putBoolean(395, s_call);
			p.s_putBoolean(396, s_call);
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
		return new s_PropCol(p);
	}

	public SSA_PROP GetParamPropertyList(int par) throws SsaException {
		if (par < 0 || par >= s_npar)
			throw new SsaException("S1093");
		return s_pars[par];
	}

	private s_PropCol param(int par) throws SsaException {
		s_PropContainer p = new s_PropContainer();
		try {
			ParameterMetaData pm = ps().getParameterMetaData();
			int t = typeCode(pm.getParameterType(par + 1));
			if (s_targets != null && par < s_targets.length)
				t = wide(t, s_schema, s_table, s_targets[par]);
			int prec = pm.getPrecision(par + 1);
			if (prec == 0) {
				t = 12;
				prec = 1073741823;
			}
			p.s_putLong(384, t);
			p.s_putLong(385, prec);
			p.s_putLong(386, prec);
			p.s_putLong(387, pm.getScale(par + 1));
			p.s_putBoolean(388, pm.isNullable(par + 1) != ParameterMetaData.parameterNoNulls);
		} catch (SQLException e) {
			throw EngineDbc.error(e);
		}
		return new s_PropCol(p);
	}

	public boolean GetBooleanProperty(int id, int index) throws SsaException {
		if (id != 393)
			throw new SsaException("HY092");
		return s_sensitive;
	}

	public int GetIntegerProperty(int id, int index) throws SsaException {
		switch (id) {
			case 356: return s_types.length;
			case 358: return s_rowcount;
			case 359: return s_timeout;
			default: throw new SsaException("HY092");
		}
	}

	public String GetStringProperty(int id, int index) throws SsaException {
		if (id != 360)
			throw new SsaException("HY092");
		return s_cursor;
	}

	public void SetBooleanProperty(int id, int index, boolean value) throws SsaException {
		if (id != 393)
			throw new SsaException("HY092");
		s_sensitive = value;
	}

	public void SetIntegerProperty(int id, int index, int value) throws SsaException {
		if (id != 359)
			throw new SsaException("HY092");
		if (value < 0)
			throw new SsaException("S1009");
		s_timeout = value;
	}

	public void SetStringProperty(int id, int index, String value) throws SsaException {
		if (id != 360)
			throw new SsaException("HY092");
		s_cursor = value;
	}
}
