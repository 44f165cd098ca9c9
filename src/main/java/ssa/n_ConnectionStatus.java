package ssa;

/**
 * The connection's mutex object: SolidConnection and its statements lock it around their calls
 * to the handle, and n_Dbc locks it around its calls into the linked server.
 */
public final class n_ConnectionStatus {
}
