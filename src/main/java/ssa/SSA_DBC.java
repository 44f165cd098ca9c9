package ssa;

/**
 * A connection handle: s_Dbc over the network, n_Dbc for a server linked into the process.
 */
public interface SSA_DBC {

	void Connect(int tf_level) throws SsaException;

	void Disconnect() throws SsaException;

	/**
	 * Breaks the link from another thread, ending a call that waits on it.
	 */
	void BreakConnect();

	/**
	 * op 0 commits, op 1 rolls back.
	 */
	void EndTran(int op) throws SsaException;

	SSA_STMT AllocStmt() throws SsaException;

	/**
	 * Read single-valued properties with index 0, as SSA_PROP describes.
	 */
	SSA_PROP GetConnectPropertyList() throws SsaException;

	boolean isRPCConnection();

	/**
	 * The server's hot-standby role (property 8), -1 when the server told none.
	 */
	int getRole();

	/**
	 * The callback gets a new role in the same terms as getRole.
	 */
	void set_role_change_callback(SSA_ROLECHANGE call_back) throws SsaException;
}
