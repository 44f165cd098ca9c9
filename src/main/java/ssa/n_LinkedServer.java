package ssa;

/**
 * The entry of a server linked into the program's own process, found by java.util.ServiceLoader
 * (META-INF/services/ssa.n_LinkedServer).
 */
public interface n_LinkedServer {

	/**
	 * A new, not yet connected handle for this user and password.
	 */
	SSA_DBC connect(String uid, String pwd) throws SsaException;
}
