package ssa;

import java.sql.DriverManager;

/**
 * Tracing of the ssa layer: written to DriverManager's log writer when one is set.
 */
public final class SSA_ENV {

	private SSA_ENV() {
	}

	public static boolean traceif() {
		// Tracing is on only while a DriverManager log writer is set.
		return DriverManager.getLogWriter() != null;
	}

	public static void println(int sev, int uid, int stmtid, String m1, String m2) {
		// A negative stmtid or a null m2 is left out: println(1, 7, -1, "a", null) writes "SSA[1]
		// uid=7 a".
		DriverManager.println("SSA[" + sev + "] uid=" + uid + (stmtid >= 0 ? " stmt=" + stmtid : "") + " "
				+ m1 + (m2 != null ? " " + m2 : ""));
	}
}
