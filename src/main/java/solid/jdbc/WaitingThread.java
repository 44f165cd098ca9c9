package solid.jdbc;

import ssa.SSA_DBC;
import ssa.SsaException;
import ssa.s_TfEv;

/**
 * Watches the standby server of a transparent-failover connection. When the standby's role
 * changes, the primary is no longer primary: the watcher marks the switch and breaks the primary's
 * link (without waiting for its lock), so the next call raises the expected-rollback error and
 * rollback() reconnects.
 * BreakConnect of the standby handle ends the wait.
 */
final class WaitingThread extends Thread {

	private final SSA_DBC standby;
	private final SSA_DBC primary;
	private final SolidConnection con;

	WaitingThread(SSA_DBC standby, SSA_DBC primary, SolidConnection con) {
		this.standby = standby;
		this.primary = primary;
		this.con = con;
	}

	public void run() {
		s_TfEv ev = new s_TfEv(standby, 1);
		try {
			ev.WaitForEvent();
		} catch (SsaException e) {
			// the wait was broken: the connection ends its watch
			return;
		} finally {
			// done runs on both paths, including a broken wait.
			ev.done();
		}
		// The flags are set before the break, so a call that fails because of the break already
		// sees wait_rollback.
		synchronized (this) {
			con.wait_rollback = true;
			con.wait_rollback_seen = 0;
			primary.BreakConnect();
		}
	}
}
