// Part of a stand-in for the real database server: it hands the SQL it gets to an H2 database.
package standin;

import ssa.SSA_DBC;
import ssa.n_LinkedServer;

/**
 * The stand-in as the server linked into the program's own process, which n_Dbc finds through
 * java.util.ServiceLoader: one engine for the process, user DBA with password DBA.
 */
public final class LinkedServer implements n_LinkedServer {

	private static final Engine engine = new Engine("DBA", "DBA", 0);

	public SSA_DBC connect(String uid, String pwd) {
		return engine.connect(uid, pwd);
	}
}
