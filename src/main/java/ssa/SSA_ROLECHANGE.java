package ssa;

/**
 * Told of the server's new hot-standby role (property 8).
 */
public interface SSA_ROLECHANGE {

	/**
	 * newrole is in the terms that getRole uses for property 8.
	 */
	void role_change(int newrole);
}
