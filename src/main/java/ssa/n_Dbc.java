package ssa;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * A connection to a server linked into the same process: no network, the calls go straight to
 * the linked server's own handle. With no linked server on the class path, connecting fails
 * with 08001.
 */
public final class n_Dbc implements SSA_DBC {

	private final n_ConnectionStatus status;
	private SSA_DBC dbc = null;

	public n_Dbc(String uid, String pwd, n_ConnectionStatus status) {
		this.status = status;
		// Only the first provider found is used, and it gets the user and password in upper case.
		// A failed connect leaves dbc null, so every later call fails through handle() with 08001.
		Iterator<n_LinkedServer> it = ServiceLoader.load(n_LinkedServer.class).iterator();
		try {
			if (it.hasNext())
				dbc = it.next().connect(uid.toUpperCase(), pwd.toUpperCase());
		} catch (SsaException e) {
			dbc = null;
		}
	}

	private SSA_DBC handle() throws SsaException {
		if (dbc == null)
			throw new SsaException("08001");
		return dbc;
	}

	public void Connect(int tf_level) throws SsaException {
		synchronized (status) {
			handle().Connect(tf_level);
		}
	}

	public void Disconnect() throws SsaException {
		synchronized (status) {
			handle().Disconnect();
		}
	}

	/**
	 * Not under the status lock, so it can run while another thread's call holds it.
	 */
	public void BreakConnect() {
		if (dbc != null)
			dbc.BreakConnect();
	}

	public void EndTran(int op) throws SsaException {
		synchronized (status) {
			handle().EndTran(op);
		}
	}

	public SSA_STMT AllocStmt() throws SsaException {
		return handle().AllocStmt();
	}

	public SSA_PROP GetConnectPropertyList() throws SsaException {
		return handle().GetConnectPropertyList();
	}

	public boolean isRPCConnection() {
		return false;
	}

	public int getRole() {
		// -1 when there is no linked handle; no exception is raised here.
		return dbc == null ? -1 : dbc.getRole();
	}

	public void set_role_change_callback(SSA_ROLECHANGE call_back) throws SsaException {
		handle().set_role_change_callback(call_back);
	}
}
