package ssa;

import java.io.IOException;

/**
 * A wait for a transparent-failover event of the server (event 1: its hot-standby role
 * changes). The wait is a request that the server answers when the event comes, with the new
 * role in property 8; BreakConnect of the handle ends it.
 */
public final class s_TfEv {

	static final int FN_EVENTWAIT = 10;

	private SSA_DBC dbc;
	private final int event;

	public s_TfEv(SSA_DBC dbc, int event) {
		this.dbc = dbc;
		this.event = event;
	}

	public void WaitForEvent() throws SsaException {
		// The wait needs the s_Dbc connection class; any other handle fails with S1009.
		if (!(dbc instanceof s_Dbc))
			throw new SsaException("S1009");
		// The role known now is read once and written into the request body.
		final int role = dbc.getRole();
		s_Stmt.s_request((s_Dbc) dbc, FN_EVENTWAIT, event, new s_Stmt.Request() {
			public void run(s_Rpc rpc, boolean ok) throws IOException {
				rpc.s_write_int(role);
			}
		}, null);
	}

	/**
	 * Releases the event's handle.
	 */
	public void done() {
		dbc = null;
	}
}
