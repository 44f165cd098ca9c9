package ssa;

import java.io.IOException;

/**
 * A statement handle. Property lists take 0-based column and parameter numbers; data and
 * parameter calls take 1-based ones.
 */
public interface SSA_STMT {

	// Fetch orientations
	int FETCH_NEXT = 1;
	/**
	 * These are Fetch's orientation values.
	 */
	int FETCH_FIRST = 2;
	int FETCH_LAST = 3;
	int FETCH_PRIOR = 4;
	int FETCH_ABSOLUTE = 5;
	int FETCH_RELATIVE = 6;

	// Cursor position flags of getRowState
	int ROW_BEFORE_FIRST = 1;
	/**
	 * The flags are powers of two, so they combine: 4|8 = 12 marks a row that is both first and
	 * last.
	 */
	int ROW_AFTER_LAST = 2;
	int ROW_FIRST = 4;
	int ROW_LAST = 8;

	SSA_PROP GetStmtPropertyList() throws SsaException;

	/**
	 * col is 0-based here: data column 1 is property column 0.
	 */
	SSA_PROP GetColPropertyList(int col) throws SsaException;

	SSA_PROP GetParamPropertyList(int par) throws SsaException;

	void Prepare(String sql, int maxfieldsize) throws SsaException;

	void ExecDirect(String sql, int maxfieldsize) throws SsaException;

	/**
	 * Runs the prepared statement; returns the row count, -1 when it made a result set.
	 */
	int Execute() throws SsaException;

	/**
	 * Runs the statement once for every parameter set closed by addParameterSet.
	 */
	int[] Execute_batch() throws SsaException;

	/**
	 * Each call closes one set of parameter values that Execute_batch will run.
	 */
	void addParameterSet() throws SsaException;

	boolean supp_exec_batch();

	int getColCount();

	int getParameterCount();

	/**
	 * 1 when the last execution made a result set, else 0.
	 */
	int getRsetType();

	/**
	 * Moves the cursor; true when it stands on a row.
	 */
	boolean Fetch(int orientation, int offset) throws SsaException;

	/**
	 * The 1-based number of the current row, 0 when on none.
	 */
	int getRowNumber();

	/**
	 * ROW_* flags of the current position.
	 */
	int getRowState();

	/**
	 * col is 1-based, like the other data calls.
	 */
	boolean isNullData(int col);

	/**
	 * Copies at most len bytes of the value from offset into buf; returns the value's whole
	 * length.
	 */
	int Get8BitStringData(int col, int offset, byte[] buf, int len) throws SsaException, IOException;

	int GetBinaryData(int col, int offset, byte[] buf, int len) throws SsaException, IOException;

	/**
	 * At most max characters of the value from offset.
	 */
	String GetUNICODEData(int col, int offset, int max) throws SsaException, IOException;

	/**
	 * par is 1-based.
	 */
	void SetNullParam(int par) throws SsaException, IOException;

	void Set8BitStringParam(int par, byte[] value) throws SsaException, IOException;

	void SetBinaryParam(int par, byte[] value) throws SsaException, IOException;

	void SetUNICODEParam(int par, String value) throws SsaException, IOException;

	/**
	 * Each PutLong call sends one chunk, and a series ends with EndPutLongParamData. SolidTW sends
	 * UNICODE values of 8192 characters or more this way.
	 */
	void PutLong8BitStringParam(int par, byte[] chunk) throws SsaException, IOException;

	void PutLongBinaryParam(int par, byte[] chunk) throws SsaException, IOException;

	void PutLongUNICODEParam(int par, String chunk) throws SsaException, IOException;

	void EndPutLongParamData(int par) throws SsaException, IOException;

	/**
	 * 0 closes the cursor, 1 drops the parameter values, 2 frees the statement.
	 */
	void FreeStmt(int option) throws SsaException;

	void Cancel() throws SsaException;
}
