package ssa;

/**
 * An error of the ssa layer: the message text, its SQLSTATE and the server's native code.
 */
public class SsaException extends Exception {

	/**
	 * Each row holds the SQLSTATE, the server's native code and the message text; code 0 means
	 * none.
	 */
	private static final Object err_table[][] = {
		{ "01002", 0, "Disconnect error" },
		{ "08001", 21306, "Unable to connect to data source" },
		{ "08002", 0, "Connection name in use" },
		{ "08003", 25214, "Connection not open" },
		{ "08004", 14506, "Data source rejected establishment of connection" },
		{ "08004", 14509, "Server does not support relaxed cursor sync" },
		{ "08S01", 14518, "Communication link failure" },
		{ "08S01", 14519, "Connection thrown out by the server" },
		{ "22003", 13072, "Numeric value out of range" },
		{ "22005", 13039, "Error in assignment" },
		{ "22012", 13009, "Division by zero" },
		{ "23000", 13058, "Integrity constraint violation" },
		{ "28000", 14505, "Invalid authorization specification" },
		{ "HY008", 0, "Operation canceled" },
		{ "HY010", 0, "Function sequence error" },
		{ "HY012", 0, "Invalid transaction operation code" },
		{ "HY092", 0, "Invalid attribute identifier" },
		{ "HYT00", 0, "Timeout expired" },
		{ "S0001", 13013, "Base table or view already exists" },
		{ "S0002", 13011, "Base table not found" },
		{ "S0011", 13057, "Index already exists" },
		{ "S0012", 13014, "Index not found" },
		{ "S0021", 13078, "Column already exists" },
		{ "D0022", 13015, "Column not found" },
		{ "S1000", 14501, "General error" },
		{ "S1009", 0, "Invalid argument value" },
	};

	public String errstr;
	public String sqlstate;
	public int errcode;

	/**
	 * A SQLSTATE of the table gives its text and code; any other string is the message of a
	 * general error.
	 */
	public SsaException(String s) {
		super(s);
		Object[] row = find(s, 0);
		if (row != null) {
			set((String) row[0], (Integer) row[1], (String) row[2]);
		} else {
			set("S1000", 14501, s);
		}
	}

	public SsaException(int rc) {
		this(rc, null);
	}

	/**
	 * The text is msg, else the table text for rc, else "Error " and rc. For example, 13009 with
	 * no msg gives 22012 and "Division by zero".
	 */
	public SsaException(int rc, String msg) {
		super(msg);
		// An unknown code keeps its value but gets state S1000: 99 gives S1000, 99 and "Error 99".
		Object[] row = find(null, rc);
		set(row != null ? (String) row[0] : "S1000", rc,
				msg != null ? msg : row != null ? (String) row[2] : "Error " + rc);
	}

	/**
	 * An error the server answered: its code and message text.
	 */
	public static SsaException s_Create(int rc, String token) {
		return new SsaException(rc, token);
	}

	private void set(String state, int code, String text) {
		sqlstate = state;
		errcode = code;
		errstr = text;
	}

	private static Object[] find(String state, int code) {
		for (int i = 0; i < err_table.length; i++) {
			// A state matches its first row, so "08004" gives code 14506, never 14509. A code of 0
			// never matches, since 0 marks the rows without a code.
			if (state != null ? state.equals(err_table[i][0]) : code != 0 && code == (Integer) err_table[i][1])
				return err_table[i];
		}
		return null;
	}

	/**
	 * Returns the table text, not the string given to the constructor: new
	 * SsaException("08003").getMessage() is "Connection not open".
	 */
	public String getMessage() {
		return errstr;
	}
}
