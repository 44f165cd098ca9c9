package ssa;

import java.util.LinkedList;

/**
 * Prepared statements kept on the server after the program freed them, so that preparing the
 * same SQL again on the connection reuses them. Holds at most size statements; the oldest goes
 * first. A reply prefixed with 14006 asks for the whole cache to be dropped.
 */
final class s_StmtCache {

	private final s_Dbc dbc;
	private final int size;
	private final LinkedList<s_Stmt> cached = new LinkedList<s_Stmt>();
	private boolean needflush = false;

	s_StmtCache(s_Dbc dbc, int size) {
		this.dbc = dbc;
		this.size = size;
	}

	void s_needflush(boolean flush) {
		needflush = flush;
	}

	/**
	 * Takes the cached statement prepared with this SQL out of the cache; null when there is
	 * none.
	 */
	synchronized s_Stmt s_get(String sql) throws SsaException {
		// A requested flush runs before the lookup, so no statement cached before the flush is
		// handed out.
		s_flush();
		for (s_Stmt st : cached) {
			if (st.getSql().equals(sql)) {
				// Removed from the cache, so the same statement is not handed to a second caller.
				cached.remove(st);
				return st;
			}
		}
		return null;
	}

	/**
	 * Keeps a freed prepared statement; false when the cache takes none.
	 */
	synchronized boolean s_put(s_Stmt stmt) throws SsaException {
		s_flush();
		// With a size of zero or less nothing is kept, and false tells the caller the statement
		// was not taken.
		if (size <= 0)
			return false;
		cached.add(stmt);
		// Over capacity, the oldest entry at the head is freed on the server with the same mode
		// that s_flush uses.
		if (cached.size() > size)
			s_Stmt.s_free(dbc, cached.removeFirst().getStmtId(), 2);
		return true;
	}

	private void s_flush() throws SsaException {
		if (needflush) {
			needflush = false;
			while (!cached.isEmpty())
				s_Stmt.s_free(dbc, cached.removeFirst().getStmtId(), 2);
		}
	}

	/**
	 * Drops the statement on the server, or only closes its cursor there, and forgets it here.
	 */
	synchronized void s_DropOrCloseByStmtId(int stmtid, boolean drop) throws SsaException {
		s_Stmt found = null;
		for (s_Stmt st : cached) {
			if (st.getStmtId() == stmtid)
				found = st;
		}
		// Closing only the cursor leaves the statement cached for reuse; dropping also removes it
		// here.
		if (found != null && drop)
			cached.remove(found);
		s_Stmt.s_free(dbc, stmtid, drop ? 2 : 0);
	}
}
