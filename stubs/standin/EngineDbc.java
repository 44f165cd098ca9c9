// Part of a stand-in for the real database server: it hands the SQL it gets to an H2 database.
package standin;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_ROLECHANGE;
import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * One client connection of the stand-in: one H2 connection. It is its own property list.
 */
public class EngineDbc implements SSA_DBC, SSA_PROP {

	final Engine s_engine;
	private final String s_uid;
	private final String s_pwd;
	private final List<EngineStmt> s_stmts = new ArrayList<EngineStmt>();
	private volatile Connection s_conn;
	private SSA_ROLECHANGE s_callback;
	private int s_connectTimeout;
	private int s_execTimeout;
	private boolean s_adminOnly;

	EngineDbc(Engine engine, String uid, String pwd) {
		s_engine = engine;
		s_uid = uid;
		s_pwd = pwd;
	}

	/**
	 * Maps an H2 error to the server's code, keeping H2's text.
	 */
	static SsaException error(SQLException e) {
		if (e instanceof BatchUpdateException && e.getNextException() != null)
			e = e.getNextException();
		int code;
		switch (e.getErrorCode()) {
			case 42102: case 42103: case 42104: code = 13011; break;
			case 42101: code = 13013; break;
			case 23502: case 23503: case 23505: case 23506: case 23513: code = 13058; break;
			case 22012: code = 13009; break;
			case 42122: code = 13015; break;
			case 42111: code = 13057; break;
			case 42112: code = 13014; break;
			case 42121: code = 13078; break;
			case 22001: case 22003: code = 13072; break;
			default: code = 14501;
		}
		return new SsaException(code, e.getMessage());
	}

	Connection conn() throws SsaException {
		Connection c = s_conn;
		if (c == null)
			throw new SsaException("08003");
		return c;
	}

	public void Connect(int tf_level) throws SsaException {
		if (s_uid == null || s_pwd == null || !s_uid.toUpperCase().equals(s_engine.s_user.toUpperCase())
				|| !s_pwd.toUpperCase().equals(s_engine.s_password.toUpperCase()))
			throw new SsaException(14505);
		try {
			s_conn = s_engine.open();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public void Disconnect() throws SsaException {
		for (EngineStmt s : statements())
			s.FreeStmt(2);
		try {
			conn().close();
		} catch (SQLException e) {
			throw error(e);
		} finally {
			s_conn = null;
		}
	}

	public void BreakConnect() {
		Connection c = s_conn;
		s_conn = null;
		try {
			if (c != null)
				c.close();
		} catch (SQLException e) {
		}
	}

	public void EndTran(int op) throws SsaException {
		if (op != 0 && op != 1)
			throw new SsaException("HY012");
		try {
			Connection c = conn();
			if (c.getAutoCommit())
				return;
			if (op == 0)
				c.commit();
			else
				c.rollback();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public SSA_STMT AllocStmt() throws SsaException {
		conn();
		EngineStmt s = new EngineStmt(this);
		synchronized (s_stmts) {
			s_stmts.add(s);
		}
		return s;
	}

	void remove(EngineStmt s) {
		synchronized (s_stmts) {
			s_stmts.remove(s);
		}
	}

	private List<EngineStmt> statements() {
		synchronized (s_stmts) {
			return new ArrayList<EngineStmt>(s_stmts);
		}
	}

	/**
	 * The statement with an open result set whose cursor name is name.
	 */
	EngineStmt cursor(String name) throws SsaException {
		for (EngineStmt s : statements())
			if (name.equalsIgnoreCase(s.s_cursor) && s.hasResult())
				return s;
		throw new SsaException(14501, "Cursor " + name + " not found");
	}

	public SSA_PROP GetConnectPropertyList() throws SsaException {
		return this;
	}

	public boolean isRPCConnection() {
		return false;
	}

	public int getRole() {
		return s_engine.getRole();
	}

	public void set_role_change_callback(SSA_ROLECHANGE call_back) throws SsaException {
		s_callback = call_back;
	}

	public boolean GetBooleanProperty(int id, int index) throws SsaException {
		try {
			switch (id) {
				case 9: return conn().getAutoCommit();
				case 10: case 392: return false;
				case 351: return true;
				case 354: return s_adminOnly;
				case 355: return s_conn != null;
			}
		} catch (SQLException e) {
			throw error(e);
		}
		throw new SsaException("HY092");
	}

	public int GetIntegerProperty(int id, int index) throws SsaException {
		try {
			switch (id) {
				case 5: return Integer.numberOfTrailingZeros(conn().getTransactionIsolation());
				case 6: return s_connectTimeout;
				case 7: return s_execTimeout;
				case 157: return 1;
			}
		} catch (SQLException e) {
			throw error(e);
		}
		throw new SsaException("HY092");
	}

	public String GetStringProperty(int id, int index) throws SsaException {
		try {
			switch (id) {
				case 134: return conn().getCatalog();
				case 2007: return conn().getSchema();
			}
		} catch (SQLException e) {
			throw error(e);
		}
		throw new SsaException("HY092");
	}

	public void SetBooleanProperty(int id, int index, boolean value) throws SsaException {
		if (id == 10)
			throw new SsaException(-11);
		if (id == 354) {
			s_adminOnly = value;
			return;
		}
		if (id != 9)
			throw new SsaException("HY092");
		try {
			conn().setAutoCommit(value);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public void SetIntegerProperty(int id, int index, int value) throws SsaException {
		if (id == 6) {
			s_connectTimeout = value;
		} else if (id == 7) {
			s_execTimeout = value;
		} else if (id != 5) {
			throw new SsaException("HY092");
		} else if (value < 0 || value > 3) {
			throw new SsaException("S1009");
		} else {
			try {
				conn().setTransactionIsolation(1 << value);
			} catch (SQLException e) {
				throw error(e);
			}
		}
	}

	public void SetStringProperty(int id, int index, String value) throws SsaException {
		throw new SsaException("HY092");
	}
}
