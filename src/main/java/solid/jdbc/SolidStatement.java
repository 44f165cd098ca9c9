/*
 * Runs SQL on a native statement handle allocated per instance on a SolidConnection. The
 * constructor allocates the handle under the connection's s_mutex, checks the requested result set
 * type and concurrency, and registers the statement with the connection; close frees the handle
 * and deregisters it. executeQuery, executeUpdate, execute and executeBatch all go through s_exec.
 * s_exec runs the text directly, reads the row and column counts, rebuilds the 1-based column and
 * parameter property arrays, and creates a SolidResultSet when the row count is -1. dTypeMap
 * chooses a typed SolidTA accessor for a column or parameter from its native SQL type code.
 */
package solid.jdbc;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Provides the fundamental methods to create the Statements into DB server and
 * this class also provides methods to execute the SQL & DDL instructions
 * specified as String arguments to the these functions on the DB server.
 */
public class SolidStatement implements Statement {

	int fetchsize = 0;
	boolean empty = false;
	/**
	 * next_stmt and prev_stmt are unused by the code shown here.
	 */
	boolean sst_syncthis = false;
	SolidStatement next_stmt = null;
	SolidStatement prev_stmt = null;
	SolidConnection s_connection;
	SolidResultSet s_resultset;
	public SSA_STMT s_stmtHandler = null;
	SolidTA s_paramarker;
	int s_query_timeout_;
	int FETCH_DIRECTION_ = ResultSet.FETCH_FORWARD;
	/**
	 * A value of -1 marks that the last run produced a result set. getUpdateCount also resets this
	 * to -1 after reading it.
	 */
	int stmt_rowcount = 0; 
	protected int col_count_ = 0;           //number of result set columns;
        protected int param_count_ = 0;         //number of parameters (?) in SQL;
        protected Vector sql_array = new Vector();      //batch update vector;
        protected boolean is_batch_update = false; //batch update mode;
        /**
         * col_props and param_props have size count + 1, so index i is column or parameter i and
         * index 0 stays null.
         */
        protected SolidColProp[] col_props; //result set column properties;
        protected SolidColProp[] param_props;
        /**
         * These are allocated lazily in dTypeMap with param_count_ entries and indexed by
         * parameter number - 1.
         */
        protected SolidTA[] s_parameter_objects = null;
        protected SolidColProp s_colProp_;   
	int restype;
	int rescon;
	
	/**
	 * A value of 0 is the default; it is passed to ExecDirect on each s_exec.
	 */
	protected int s_maxfieldsize_ = 0;

	private SSA_PROP stmtProp_;
	private int s_max_rows_;
	private boolean s_isclosed;
	private String s_sqlstr;   
	
	private static int s_stmtid = 0;
	
	/**
     * Allocates a statement handle on the database server for the given
     * connection, with the requested result set type and concurrency.
     */
	public SolidStatement(SolidConnection s_connection, int restype, int rescon)
			throws SQLException {
		this.s_connection = s_connection;
		this.restype = restype;
		this.rescon = rescon;
		try {
			s_getStmtHandler();
		} catch (SsaException e) {
			this.s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,
					e.errcode);
		}
		s_isclosed = false;
		// Registration happens only if allocation and the type checks did not throw, so a rejected
		// statement is never tracked by the connection.
		this.s_connection.add_allocated_statement(this);
	}

	private void s_Chk() throws SQLException {
		s_connection.s_Chk();
	}

	// SSA call, made while holding SolidConnection.s_mutex
	final void s_getStmtHandler() throws SQLException, SsaException {
		// A value of 0 for either setting is replaced by a default: concurrency 0 becomes
		// CONCUR_UPDATABLE and type 0 becomes TYPE_SCROLL_INSENSITIVE. TYPE_SCROLL_SENSITIVE also
		// sets boolean statement property 393. For example, (0, 0) passes as
		// scroll-insensitive/updatable, while concurrency 5 frees the handle and raises the
		// invalid-argument error. connection_change calls this again, and by then the stored
		// values are already resolved.
		synchronized (s_connection.s_mutex) {
			s_stmtHandler = s_connection.s_getDbc().AllocStmt();
			stmtProp_ = s_stmtHandler.GetStmtPropertyList();
			if (rescon == 0)
				rescon = ResultSet.CONCUR_UPDATABLE;
			if (restype == 0) {
				restype = ResultSet.TYPE_SCROLL_INSENSITIVE;
			} else if (restype == ResultSet.TYPE_SCROLL_SENSITIVE) {
				stmtProp_.SetBooleanProperty(393, 0, true);
			}
			if (((restype != ResultSet.TYPE_FORWARD_ONLY)
					&& (restype != ResultSet.TYPE_SCROLL_INSENSITIVE)
					&& (restype != ResultSet.TYPE_SCROLL_SENSITIVE) && (restype != 15731618))
					|| ((rescon != ResultSet.CONCUR_UPDATABLE) && (rescon != ResultSet.CONCUR_READ_ONLY))) {
				// This is reached only after the handle is allocated, so a rejected type or
				// concurrency frees it first.
				s_stmtHandler.FreeStmt(2);
				s_connection.s_InvArg();
			}
		}
	}

	/*
	 * convenience method
	 */
	final SolidTA dTypeMap(int column, boolean result_colonly)
			throws SQLException {
		// With result_colonly true the type comes from the result column properties; otherwise it
		// comes from the parameter properties. The column number is 1-based in both cases.
		if (result_colonly)
			s_colProp_ = s_createColProp(column);
		else
			s_colProp_ = s_createParamProp(column);

		switch (s_colProp_.s_ci_sqltype) {
	        case -8: // WCHAR
	        case -10: // WLONGVARCHAR
	        case -9: // WVARCHAR
			{
				s_paramarker = new SolidTW(s_connection, column, this,
						s_colProp_);
			}
			break;
		case java.sql.Types.BIT:	
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			// BIT, SMALLINT, TINYINT and INTEGER all share SolidTI. The character, wide and binary
			// accessors get this statement, while the numeric and date/time ones get only the
			// handle.
			s_paramarker = new SolidTI(s_connection, column, s_stmtHandler,
					s_colProp_);
			break;
		case java.sql.Types.BIGINT:	
			s_paramarker = new SolidTBigInt(s_connection, column, s_stmtHandler);
			break;
		case java.sql.Types.INTEGER:
			s_paramarker = new SolidTI(s_connection, column, s_stmtHandler,
					s_colProp_);
			break;
		case java.sql.Types.BINARY:	
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			s_paramarker = new SolidTB(s_connection, column, this, s_colProp_);
			break;
		case java.sql.Types.CHAR:   
		case java.sql.Types.LONGVARCHAR:    
		case java.sql.Types.VARCHAR:  
			s_paramarker = new SolidTC(s_connection, column, this, s_colProp_);
			break;

		case java.sql.Types.REAL:  // REAL
			s_paramarker = new SolidTR(s_connection, column, s_stmtHandler);
			break;
		case java.sql.Types.FLOAT: // FLOAT
			s_paramarker = new SolidTR(s_connection, column, s_stmtHandler);
			break;
		case java.sql.Types.DOUBLE:	// DOUBLE
			s_paramarker = new SolidTR(s_connection, column, s_stmtHandler);
			break;
		case java.sql.Types.DECIMAL: // DECIMAL
		case java.sql.Types.NUMERIC: // NUMERIC
			s_paramarker = new SolidTN(s_connection, column, s_stmtHandler);
			break;
		case 9: // DATE
			s_paramarker = new SolidTDt(s_connection, column, s_stmtHandler);			 
			break;
		case 10: // TIME
			s_paramarker = new SolidTT(s_connection, column, s_stmtHandler);			
			break;
		case 11: // TIMESTAMP
			s_paramarker = new SolidTTs(s_connection, column, s_stmtHandler);	
			break;		
		default: // any other type is read and sent as text
			s_paramarker = new SolidTC(s_connection, column, this, s_colProp_);
			break;
		}
		// Only parameter accessors are remembered, and only when the statement declares
		// parameters; result column accessors are returned without being stored.
		if (this.param_count_ > 0 && (!result_colonly) ) {
		    if (s_parameter_objects == null) {
			s_parameter_objects = new SolidTA[this.param_count_];
		    }
		    s_parameter_objects[column-1] = s_paramarker;
		}
		return s_paramarker;
	}

	final int s_getColCount() throws SQLException {
		// This is the count from the last s_exec, not a live query of the handle.
		return col_count_;
	}
	
	final SolidColProp s_createColProp(int col) throws SQLException{   
        // The statement must be open on a live connection. The native column is col - 1, and
        // s_ci_type is always left 0.
        s_Chk();
        SolidColProp solidcolprop = null;
        try {
            SSA_PROP ssaprop;
	        ssaprop = s_stmtHandler.GetColPropertyList(col-1);
	        solidcolprop = new SolidColProp();
	        solidcolprop.s_ci_type = 0;
	        solidcolprop.s_ci_sqltype=ssaprop.GetIntegerProperty(363, 0);
	        solidcolprop.s_ci_len=ssaprop.GetIntegerProperty(364, 0);
	        solidcolprop.s_ci_scale=ssaprop.GetIntegerProperty(366, 0);
	        solidcolprop.s_ci_nullable=ssaprop.GetBooleanProperty(375, 0);
	        solidcolprop.s_ci_precision=ssaprop.GetIntegerProperty(365, 0);
	        solidcolprop.s_ci_name=ssaprop.GetStringProperty(368, 0);
        }catch(SsaException e) {
    	    s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
	    return solidcolprop;
	}
	
	final SolidColProp s_createParamProp(int col) throws SQLException{   
        // Unlike s_createColProp this skips s_Chk and leaves the name null, because parameters
        // carry no name here.
        SolidColProp solidcolprop = null;
        SSA_PROP ssaprop;
        try {
	        ssaprop = s_stmtHandler.GetParamPropertyList(col-1);
	        solidcolprop = new SolidColProp();
	        solidcolprop.s_ci_type = 0;
	        solidcolprop.s_ci_sqltype=ssaprop.GetIntegerProperty(384, 0);
	        solidcolprop.s_ci_len=ssaprop.GetIntegerProperty(385, 0);
	        solidcolprop.s_ci_scale=ssaprop.GetIntegerProperty(387, 0);
	        solidcolprop.s_ci_nullable=ssaprop.GetBooleanProperty(388, 0);
	        solidcolprop.s_ci_precision=ssaprop.GetIntegerProperty(386, 0);
	        solidcolprop.s_ci_name = null;
        }catch(SsaException e) {
    	    s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
	    return solidcolprop;
	}

	final void s_exec(String s_sqlstr) throws SQLException{
		s_Chk();
		// Running again closes the result set of the last run; its cursor is the server's to replace.
		if (s_resultset != null)
			s_resultset.s_isclosed = true;
		try {
			synchronized (s_connection.s_mutex) {
				// Execution is serialized on the connection mutex; the property reads that follow
				// run outside it.
				s_stmtHandler.ExecDirect(s_sqlstr, s_maxfieldsize_);
			}
			// The result set reference is cleared only after ExecDirect succeeds, so a failed run
			// leaves the old, already flagged result set in place.
			s_resultset = null;
			this.s_sqlstr = s_sqlstr;
			stmtProp_ = s_stmtHandler.GetStmtPropertyList();
			stmt_rowcount = stmtProp_.GetIntegerProperty(358, 0);
			col_count_ = stmtProp_
					.GetIntegerProperty(356, 0);

			// For example, a three-column SELECT gives col_count_ 3, an array of length 4 and a
			// row count of -1, so a new SolidResultSet is made. An update of 5 rows leaves the
			// count at 5 and no result set.
			col_props = new SolidColProp[col_count_+1];
		        
			for (int i = 1; i <= col_count_; ++i) {
			    col_props[i] = s_createColProp(i);
			}
		    
			param_props = new SolidColProp[param_count_+1];
			for (int i = 1; i <= param_count_; ++i) {
			    param_props[i] = s_createParamProp(i);
			}
                        // a row count of -1 means the statement produced a result set
                        if (stmt_rowcount == -1 )
			    s_resultset = new SolidResultSet(this,col_count_,null);
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}
	
	public ResultSet executeQuery(String s) throws SQLException{
		// A null SQL string is rejected with D1095 and a closed statement with D1101. The D1102
		// check runs only after s_exec, so a non-query has already executed when it fails.
		if (s == null)
			s_connection.s_AddAndThrowError("D1095");
		if (s_isclosed)
			s_connection.s_AddAndThrowError("D1101");
		s_exec(s);
		if (stmt_rowcount != -1)
			s_connection.s_AddAndThrowError("D1102");
		if (s_resultset != null)
			return s_resultset;
		// This fallback returns an empty result set with no columns when no result set exists.
		return new SolidResultSet(this,0,null);
	}
	
	public int executeUpdate(String s) throws SQLException {
		// There is no closed-statement check here. The D1103 rejection comes after execution, when
		// the handle reports result set type 1.
		if (s == null)
			s_connection.s_AddAndThrowError("D1095");
		s_exec(s);
		if (s_stmtHandler.getRsetType() == 1) 
            s_connection.s_AddAndThrowError("D1103");
		// Statements that produced a result set report 0 rows affected.
		if (s_resultset != null) 
			return 0;
		return stmt_rowcount;
	}
	
	public void close() throws SQLException {
		try {
			// The order is fixed: the native handle is freed with FreeStmt(2), then the statement
			// is marked closed, its result set closed, and it is removed from the connection's
			// list.
			s_Chk();
			synchronized (s_connection.s_mutex) {
				try {
					s_stmtHandler.FreeStmt(2);
					s_isclosed = true;
					if (s_resultset != null)
						s_resultset.close();
					s_resultset = null;
					s_connection.del_allocated_statement(this);
				} catch (SsaException e) {
					s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,
							e.errcode);
				}
			}
		} catch (SQLException e) {
			// An SQLException carrying TF1_ROLLBACK_EXPECTED is absorbed, and the connection is
			// told via hide_rollback_seen. Every other error is rethrown.
			if (e.getErrorCode() != SolidConnection.TF1_ROLLBACK_EXPECTED)
				throw e;
			s_connection.hide_rollback_seen();
		}
	}
	
	public void connection_change() throws SQLException {
		try {
			// The old result set reference is dropped, and a new handle is allocated from the
			// connection's current s_getDbc with the same type and concurrency.
			s_resultset = null;
			s_getStmtHandler();
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}


	public int getMaxFieldSize() throws SQLException{
		return s_maxfieldsize_;
	}

	public void setMaxFieldSize(int s_maxfieldsize) throws SQLException {
		 // Negative sizes are rejected before storing; the new size applies from the next
		 // execution.
		 if(s_maxfieldsize<0)
	            s_connection.s_InvArg();
	     s_maxfieldsize_=s_maxfieldsize;
	}

    public int getMaxRows() throws SQLException {
    	return s_max_rows_;
    }

    public void setMaxRows(int s_max_rows) throws SQLException {
    	// Negative values are rejected. The value is stored and returned by getMaxRows.
    	if(s_max_rows<0)
            s_connection.s_InvArg();
    	s_max_rows_=s_max_rows;
    }

    public void setEscapeProcessing(boolean b) throws SQLException {
    	//Escape processing is not supported; the call is ignored.
    }

    public int getQueryTimeout() throws SQLException {
    	s_Chk();
	    try {
            // Property 359 is re-read from the handle on every call, and the result is also cached
            // in s_query_timeout_. For example, 30000 stored on an RPC connection returns 30.
            stmtProp_=s_stmtHandler.GetStmtPropertyList();
            s_query_timeout_=stmtProp_.GetIntegerProperty(359,0);
    	} catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
    	// RPC connections keep the timeout in milliseconds.
    	if (s_connection.s_getDbc().isRPCConnection())
    		return s_query_timeout_ / 1000;
    	else
    		return s_query_timeout_;
    }

    public void setQueryTimeout(int timeout) throws SQLException {
    	s_Chk();
    	// The accepted range is 0 to 180000 seconds. On RPC connections the maximum becomes 180000
    	// * 1000 = 180000000 milliseconds, which still fits in an int.
    	if(timeout < 0 || timeout > 180000)
            s_connection.s_InvArg();
        try{
            stmtProp_ = s_stmtHandler.GetStmtPropertyList();
            // RPC connections keep the timeout in milliseconds.
            if (s_connection.s_getDbc().isRPCConnection())
            	stmtProp_.SetIntegerProperty(359, 0, timeout*1000);
            else
            	stmtProp_.SetIntegerProperty(359, 0, timeout);
	    } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
    }

    public void cancel() throws SQLException {
    	s_Chk();
        try{
	        // Cancel acts on the native handle; it does not close the result set or the statement.
	        s_stmtHandler.Cancel();
        }catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
    	// No warnings are collected, so this always returns null.
    	return null;
    }

    public void clearWarnings() throws SQLException {
    	//No warnings are kept.
    }

    public void setCursorName(String s) throws SQLException {
    	s_Chk();                                            
        // A null name is rejected; otherwise it is written as string property 360 of the
        // statement.
        if(s==null)
            s_connection.s_InvArg();
        try
        {
            stmtProp_=s_stmtHandler.GetStmtPropertyList();
            stmtProp_.SetStringProperty(360, 0, s);
        }catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
    }

    public boolean execute(String s) throws SQLException {
     	if (s == null)
    		s_connection.s_AddAndThrowError("D1095");    		
    	s_exec(s);
    	// The result is true exactly when s_exec created a result set, that is when the row count
    	// was -1.
    	return s_resultset != null;
    }

    public ResultSet getResultSet() throws SQLException {
    	// A non-negative last row count means an update ran, so null is returned. After
    	// getUpdateCount resets the count to -1, this returns whatever s_resultset holds, which
    	// can be null.
    	if(stmt_rowcount >= 0)
    		    return null;
    		else
    			return s_resultset;
    }

    public int getUpdateCount() throws SQLException {
    	// The count is handed out once: after an update of 5 rows the first call gives 5 and later
    	// calls give -1.
    	int count = stmt_rowcount;
        stmt_rowcount = -1;
       return count;
    }

    public boolean getMoreResults() throws SQLException {
    	// Each execution yields at most one result, so this closes any current result set and
    	// always returns false.
    	if(s_resultset != null)
        {
            stmt_rowcount=-1;
            s_resultset.close();
            s_resultset = null;
        }
    	return false;
    }

    public void setFetchDirection(int direction) throws SQLException {
    	// Only FETCH_FORWARD, FETCH_REVERSE and FETCH_UNKNOWN are accepted; others raise D1104.
    	// The value is stored and returned by getFetchDirection.
    	if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN )
            s_connection.s_AddAndThrowError("D1104");
        else
           FETCH_DIRECTION_=direction;
    }

    public int getFetchDirection() throws SQLException {
    	   return FETCH_DIRECTION_;
    }

    public void setFetchSize(int rows) throws SQLException {
    	// A negative size raises D1009; 0 is allowed and is the initial value.
    	if (rows < 0)
            s_connection.s_AddAndThrowError("D1009");
       fetchsize = rows;
    }

    public int getFetchSize() throws SQLException {
    	return fetchsize;
    }

    public int getResultSetConcurrency() throws SQLException {
    	return rescon;
    }

    public int getResultSetType() throws SQLException {
    	return restype;
    }

    public void addBatch(String sql) throws SQLException {
    	// Null entries are accepted here. When executeBatch reaches one, executeUpdate fails with
    	// D1095, which becomes a BatchUpdateException.
    	sql_array.add(sql);
    }

    public void clearBatch() throws SQLException {
        sql_array.clear();
        // This resets is_batch_update as well as emptying the queue.
        is_batch_update = false;
    }

    public int[] executeBatch() throws SQLException {                                                                            
        // Entries are removed from the front as they run. After a failure, the rest are dropped
        // too, so the batch is empty whichever way it ends.
        int num = sql_array.size();   

        int [] results = new int[num];
        int i = 0;
        try {
            while(i < num) {
                // Each entry runs through executeUpdate, so an entry that yields a result set of
                // type 1 fails with D1103. For example, with three entries where the second fails,
                // i is 1 and the reported counts are just results[0].
                results[i] = executeUpdate((String)sql_array.remove(0));
                ++i;
            }
        }
        catch (SQLException e) {                        
            // report the counts of the statements that succeeded before the failure
            int []tempResult = new int[i];                                         
            // This copies the counts for entries 0 to i - 1, the ones that completed before the
            // failure.
            while(i > 0) {
                tempResult[i - 1] = results[i - 1];
                i--;                           
            }                               
	    sql_array.clear();
	    throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), tempResult);
        }                                      
        return results;
    }

    public Connection getConnection() throws SQLException {
		// This returns the connection given at construction.
		return s_connection;
	}

	public boolean isClosed() throws SQLException {
		return s_isclosed;
	}

	public boolean getMoreResults(int current) throws SQLException {
		// Every method from here to the end of the class throws SQLFeatureNotSupportedException:
		// multiple open results, generated keys, holdability, pooling, closeOnCompletion and
		// unwrapping are all unavailable.
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getResultSetHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setPoolable(boolean poolable) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void closeOnCompletion() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
