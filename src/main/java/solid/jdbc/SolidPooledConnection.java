/*
 * Holds one physical database link for a connection pool. The constructor opens a SolidConnection,
 * keeps its SSA_DBC handle and records catalog, isolation, read-only, auto-commit and current
 * schema as reset values. getConnection hands out a logical SolidConnection; from the second call
 * on it wraps the same handle in a new one and invalidates the previous one. freeConnection
 * restores the recorded settings and sends connectionClosed, while close disconnects the handle.
 * Failures go to listeners as connectionErrorOccurred.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import ssa.SSA_DBC;
import ssa.SsaException;

public final class SolidPooledConnection implements PooledConnection {
	private SolidConnectionResetProps _reset_props = null;
	private SolidConnection _connection = null;
	private Vector _listeners = null;
	private SSA_DBC _db_connection = null;
	/**
	 * new String gives a distinct object, so this lock is never shared with an interned "PCCM"
	 * literal.
	 */
	private String _mutex = new String("PCCM");
	/**
	 * Stays false until the first getConnection; after that, each call replaces the connection it
	 * handed out.
	 */
	private boolean _need_new_connection = false;

	protected SolidPooledConnection(String username, String password,
			String url, int timeout) throws SQLException {
		_listeners = new Vector<ConnectionEventListener>();
		_connection = new SolidConnection(username, password, url, null, null,
				timeout);
		_db_connection = _connection.s_getDbc();
		_connection.setPC(this);
		initializeConnectionResetProperties();
	}

	/**
	 * The constructor runs this after _connection is set; freeConnection later passes these values
	 * to resetConnection.
	 */
	private void initializeConnectionResetProperties() throws SQLException {
		this._reset_props = new SolidConnectionResetProps();
		this._reset_props.catalog = _connection.getCatalog();
		this._reset_props.isolation = _connection.getTransactionIsolation();
		this._reset_props.isReadOnly = _connection.isReadOnly();
		this._reset_props.autoCommit = _connection.getAutoCommit();
		Statement stmt = _connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT CURRENT_SCHEMA()");
		// The schema comes from the first column of the first row; closing the statement also
		// closes its result set.
		rs.next();
		this._reset_props.schema = rs.getString(1);
		stmt.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (this._mutex) {
			if (listener != null)
				_listeners.add(listener);
		}
	}

	public Connection getConnection() throws SQLException {
		synchronized (this._mutex) {
			// After close has cleared the handle, listeners get an error event and "08003" is
			// thrown.
			if (this._db_connection == null) {
				notifyListeners(true);
				throw SolidError.s_Create("08003");
			}
			// The first call returns the constructor's connection; a second call wraps the same
			// handle in a new SolidConnection and calls invalidatePhysicalConnection on the
			// earlier one.
			if (this._need_new_connection) {
				SolidConnection sc = new SolidConnection(this._db_connection,
						this._connection);
				sc.setPC(this);
				_connection.invalidatePhysicalConnection();
				_connection = sc;
			}
			_need_new_connection = true;
			return _connection;
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (this._mutex) {
			if (listener != null)
				_listeners.remove(listener);
		}
	}

	// statement events are not supported
	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}

	public void close() throws SQLException {
		synchronized (_mutex) {
			if (_db_connection == null || _connection == null)
				throw SolidError.s_Create("08003");
			// The logical connection is detached first; if Disconnect fails, listeners get an
			// error event, the SsaException errstr is used as the SQLSTATE, and both fields stay
			// set.
			_connection.setPC(null);
			try {
				_db_connection.Disconnect();
			} catch (SsaException ssae) {
				notifyListeners(true);
				throw SolidError.s_Create(ssae.errstr);
			}
			_connection = null;
			_db_connection = null;
		}
	}

	protected void freeConnection() throws SQLException {
		synchronized (_mutex) {
			// Settings are reset while the connection is still usable, and only then is it
			// invalidated, detached and reported as closed.
			_connection.resetConnection(_reset_props);
			_connection.invalidatePhysicalConnection();
			_connection.setPC(null);
			notifyListeners(false);
		}
	}

	/**
	 * Does not take the mutex; it only sends listeners an error event.
	 */
	protected void fatalConnectionErrorOccurred() {
		notifyListeners(true);
	}

	private void notifyListeners(boolean isError) {
		if (!_listeners.isEmpty()) {
			Enumeration e = null;
			ConnectionEvent ce = null;
			ConnectionEventListener ce_lst = null;
			// All listeners share one event object; elements that are not listeners are skipped
			// through the ClassCastException catch.
			ce = new ConnectionEvent(this);
			e = _listeners.elements();
			while (e.hasMoreElements()) {
				try {
					ce_lst = (ConnectionEventListener) e.nextElement();
					if (isError)
						ce_lst.connectionErrorOccurred(ce);
					else
						ce_lst.connectionClosed(ce);
				} catch (ClassCastException cce) {
				}
			}
			ce = null;
			ce_lst = null;
		}
	}
}
