package ssa;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Cursor closes waiting to reach the server. A closed cursor's statement id is kept here and
 * carried by the next request (write); the reply lists the ids the server closed (read).
 */
final class s_CursorSyncBuf {

	private final s_Dbc dbc;
	private final ArrayList<Integer> pending = new ArrayList<Integer>();
	private int written = 0;

	s_CursorSyncBuf(s_Dbc dbc) {
		this.dbc = dbc;
	}

	synchronized void close(int stmtid) {
		pending.add(stmtid);
	}

	synchronized void write(s_Rpc rpc) throws IOException {
		written = pending.size();
		rpc.s_write_int(written);
		for (int i = 0; i < written; i++)
			rpc.s_write_int(pending.get(i));
	}

	/**
	 * With false, the ids just written have gone out and are dropped. With true, the ids still
	 * waiting are sent now in a request of their own.
	 */
	void sync(boolean flush) throws SsaException {
		if (!flush) {
			synchronized (this) {
				// Drops only the ids counted by the last write; ids closed since then wait for the
				// next request.
				pending.subList(0, written).clear();
				written = 0;
			}
			return;
		}
		if (pending.isEmpty() || !dbc.s_isOpen())
			return;
		// Sent with statement id 0; the ids travel in the request's own close list.
		s_Stmt.s_request(dbc, s_Stmt.FN_CLOSECURSORS, 0, null, null);
	}

	/**
	 * The ids of the cursors the server closed for the request.
	 */
	void read(s_Rpc rpc) throws IOException {
		// The ids are read only to move past them.
		for (int n = rpc.s_read_int(); n > 0; n--)
			rpc.s_read_int();
	}
}
