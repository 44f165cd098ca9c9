package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

import ssa.SsaException;

/**
 * Represents a precompiled SQL statement. A SQL statement is pre-compiled and 
 * stored in a PreparedStatement object.  This object can then 
 * efficiently execute this statement multiple times. 
 */
public class SolidPreparedStatement extends SolidStatement
    implements PreparedStatement {
	
	/** True if there are OUT parameters.
	*/
	protected boolean hasoutparams=false;

	/** Is parameter index set?
	*/
	boolean []is_set;

	/** Is parameter index set to null?
	*/
	boolean []is_set_null;

	/** Is parameter is OUT parameter?
	 */
	boolean []is_outpar;

	/** The index of the parameters to be processed.
	*/
	int paramIndex;

	/** The logical data type when the parameter is passed to the server.
	 */
	protected SolidTA param_tas[];

	/** The logical data type when the column is received from the server.
	 */
	SolidTA col_tas[];

	/**
	 * Prepares the query, then builds 1-based per-parameter state. Index 0 of every parameter
	 * array is unused, so a statement with 3 markers gets arrays of length 4.
	 */
	public SolidPreparedStatement(SolidConnection con, String query,
		       int resultSetType, int resultSetConcurrency)
	    throws SQLException
	{
	    super(con, resultSetType, resultSetConcurrency);

	    s_prepareStmt(query);
	    param_count_ = s_stmtHandler.getParameterCount();
	    is_outpar= null;
	    hasoutparams=false;

	    is_set = new boolean[param_count_ + 1];
	    is_set_null = new boolean[param_count_ + 1];
	    param_tas = new SolidTA[param_count_ + 1];
	    is_outpar = new boolean[param_count_ + 1];

	    paramIndex = 1;
	    while(paramIndex <= param_count_) {
		is_set[paramIndex]=false;
		// Each parameter starts with the logical type from dTypeMap. The set* methods write their
		// value into this object, not into the flags alone.
		param_tas[paramIndex]=dTypeMap(paramIndex, false);
		is_outpar[paramIndex]=false;
		paramIndex++;
	    }
	}

	final void s_prepareStmt(String query)
	    throws SQLException
	{
	    if( query == null)
		    s_connection.s_AddAndThrowError("D1095");

	    try {
		    synchronized(s_connection.s_mutex) {
			s_stmtHandler.Prepare(query,s_maxfieldsize_);
		    }
		// property 356 holds the number of result columns
		col_count_ = s_stmtHandler.GetStmtPropertyList().GetIntegerProperty(356,0);
		// Column types are 1-based like parameters. Element 0 stays null, so loops over col_tas
		// must start at 1.
		col_tas = new SolidTA[col_count_ + 1];
		for(int column=1; column <= col_count_; column++) {
		    col_tas[column] = dTypeMap(column, true);
		}
	    } catch (SsaException e) {
		s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    }
	}

	public void setMaxFieldSize(int max)
	    throws SQLException
	{
	    // The new limit is pushed into every column type as well as the statement, so already
	    // prepared columns honour it.
	    super.setMaxFieldSize(max);
	    for(int column=1; column <= col_count_; column++)
	    	col_tas[column].setMaxFieldSize(max);
	}

	/**
	 * Marks a parameter as OUT. s_exec then sends SQL NULL for it when no value was set, instead
	 * of failing with D1105.
	 */
	protected void registerOutPar(int pnum) {
		is_outpar[pnum] = true;
	}

	private boolean isOutPar(int pnum) {
		return is_outpar[pnum];
	}


	/**
	 * Runs the prepared statement once. Every IN parameter must be set before the call, and only
	 * OUT parameters may be left unset.
	 */
	final void s_exec()
	    throws SQLException
	{
	    // Check that all parameter values are set
	    for (int i = 0; i < param_count_; i++) {
		// An unset OUT parameter gets SQL NULL and counts as set. An unset IN parameter aborts
		// before anything is sent to the server.
		if (!is_set[i + 1]) {
			if (isOutPar(i + 1))
				setNull(i+1, Types.NULL);
			else
	                	s_connection.s_AddAndThrowError("D1105");
	        }
	    }

	    // Running again closes the result set of the last run; its cursor is the server's to replace.
	    if (s_resultset != null)
		s_resultset.s_isclosed = true;
	    try {
		    synchronized(s_connection.s_mutex) {

			/*
			* Set input parameters and send over rpc	
			*/
		
			// Parameter data is sent and Execute is called under the connection mutex, so another
			// statement on the same connection cannot interleave its parameter data with this
			// execution.
			for (int i = 0; i < param_count_; i++) {
		    		// Parameters flagged as null go through setNull again instead of sending the
		    		// stale value still held in s_parameter_objects.
		    		if (!is_set_null[i + 1])
		        		this.s_parameter_objects[i].setParameterData();
				else
					setNull(i+1, Types.NULL);
		    	}

			stmt_rowcount=s_stmtHandler.Execute();
		    }

		    s_resultset = null;

		    //Check if any columns in the select result set.
		    if(stmt_rowcount == -1) {
			if (s_resultset == null) {
			    s_resultset = new SolidResultSet(this, col_count_,col_tas);
			} else
			    s_resultset.reset();
		    } else
			s_resultset = null;

                 } catch (SsaException e) {
                    	s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
            	}

	}

	/**
	 * Executes the SQL query in this PreparedStatement 
	 * object and returns the result set generated by
     * the query.
	 *
     * @return a ResultSet object that contains the data produced
     * by the query; never null
     *
	 * @exception SQLException if a database access error occurs
	 */
	public ResultSet executeQuery() 
        throws SQLException
	{
	    s_exec();

	    //if stmt_rowcount != -1 the statement produced no result set. Never return null.
	    if( stmt_rowcount != -1 ) {
		s_connection.s_AddAndThrowError("D1102");
	    }
	    
	    if (s_resultset != null) return s_resultset;
		return new SolidResultSet(this, 0,col_tas);
	}

	/**
	 * Executes the SQL insert, update or delete statement in this 
	 * PreparedStatement object and returns the row count.
	 *
	 * @return the row count for insert, update or delete statements or 0 for SQL 
	 * statements that return nothing
	 *
	 * @exception SQLException if a database access error occurs 
	 */
	public int executeUpdate() 
        throws SQLException
	{
	    s_exec();

	    // A result set type of 1 from the handler rejects the call with D1103.
	    if (s_stmtHandler.getRsetType() == 1) {
	        s_connection.s_AddAndThrowError("D1103");
    	    }

	    //if s_resultset != null => return 0, not the count of updated rows.
	    if( s_resultset != null ) 
		return 0;

	    return stmt_rowcount;
	}

	/**
	 * Sets the designated parameter to SQL NULL.
	 */
	public void setNull(int parameterIndex, int sqlType)
	    throws SQLException
	{
	    // The handler is told first. The set and null flags are updated only after that call
	    // returns normally.
	    try {
		s_stmtHandler.SetNullParam(parameterIndex);
	    } catch (IOException e) {
		s_connection.s_AddAndThrowError("HYT00");
	    } catch (SsaException e) {
		s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    }
	    // A null parameter counts as set, so s_exec and addBatch accept it.
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = true;
	}
           
	/**
	 * Sets the designated parameter to the Java primitive data type boolean value. 
	 */
	public void setBoolean(int parameterIndex, boolean x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setBoolean(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type byte value. 
	 */
	public void setByte(int parameterIndex, byte x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setByte(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type short value. 
	 */
	public void setShort(int parameterIndex, short x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setShort(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type int value. 
	 */
	public void setInt(int parameterIndex, int x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setInt(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type long value. 
	 */
	public void setLong(int parameterIndex, long x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setLong(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type float value.
	 */
	public void setFloat(int parameterIndex, float x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setFloat(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to the Java primitive data type double 
	 * value. 
	 * 
     * @exception SQLException
	 * 
	 */

	public void setDouble(int parameterIndex, double x) 
	    throws SQLException
	{
	    param_tas[parameterIndex].setDouble(x);
	    is_set[parameterIndex] = true;
	    is_set_null[parameterIndex] = false;
	}

	/**
	 * Sets the designated parameter to java.math.BigDecimal object.
	 *
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) 
		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setBigDecimal(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a Java String object.
	 *
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL. 
	 */
	public void setString(int parameterIndex, String x) 
	    throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setString(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a Java array of bytes.
	 *
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL. 
	 */
	public void setBytes(int parameterIndex, byte x[]) 
		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setBytes(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a java.sql.Date value.  
	 *
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL. 
	 */
	public void setDate(int parameterIndex, java.sql.Date x) 
	    throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setDate(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a java.sql.Time value 
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL.
	 */
	public void setTime(int parameterIndex, java.sql.Time x) 
	    throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setTime(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a java.sql.Timestamp value 
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) 
	    throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
                param_tas[parameterIndex].setTimestamp(x);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a java.io.InputStream value. The
	 * data will be read from the stream as required.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL
	 * @param length - The number of bytes in the stream
	 * @exception SQLException if a database access error occurs or
	 * this method is called on a closed PreparedStatement
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
    		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        // A negative length is rejected before the limit is applied.
	        if (length < 0)
		    s_connection.s_InvArg();

		// The stream length is only ever reduced to the field-size limit, and 0 means no limit.
		// For example, a limit of 100 with length 500 sends 100, and a length of 50 stays 50.
		if(s_maxfieldsize_ > 0) { // Only limit - never increase
			if(s_maxfieldsize_ < length)
			   length=s_maxfieldsize_;
		}	

		 param_tas[parameterIndex].setAsciiStream(x,length);
		 is_set[parameterIndex] = true;
	         is_set_null[parameterIndex] = false;
	    }
	}

	/**
      * @deprecated
      */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
    		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	      	if (length < 0)
                    s_connection.s_InvArg();

            if(s_maxfieldsize_ > 0) { // Only limit - never increase
		    if(s_maxfieldsize_ < length)
		       length=s_maxfieldsize_;
            }

		 param_tas[parameterIndex].setUnicodeStream(x,length);
	        is_set[parameterIndex] = true;
	         is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Sets the designated parameter to a java.io.InputStream value. The
	 * data will be read from the stream as required.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the parameter value. If x is null, the value is SQL NULL
	 * @param length the number of bytes to be sent to the database from the stream.
	 * @exception SQLException if a database access error occurs or
	 * this method is called on a closed PreparedStatement
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
    		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
                if (length < 0)
                    s_connection.s_InvArg();

	        if(s_maxfieldsize_ > 0) { // Only limit - never increase
		    if(s_maxfieldsize_ < length)
		       length=s_maxfieldsize_;
	        }

		param_tas[parameterIndex].setBinaryStream(x,length);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * In general, parameter values remain in force for repeated use of a 
	 * statement. Setting a parameter value automatically clears it previous
	 * value.  However, in some cases it is useful to immediately release
	 * the resources used by the current parameter values; this can be done by
	 * calling clearParameters
	 */
	public void clearParameters() 
	    throws SQLException
	{
	    // FreeStmt(1) releases the server-side parameter values. Only is_set is reset, so every
	    // parameter must be set again before the next execute.
	    try {
		s_stmtHandler.FreeStmt(1);
		for (int i = 1; i <= s_stmtHandler.getParameterCount(); i++)
		   is_set[i] = false;
	    } catch (SsaException e) {
		    s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    }
	}

	protected boolean isParamSet(int i)
	{ return is_set[i]; }

	/**
	 * Sets the value of a parameter using an object. 
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) 
	    throws SQLException
	{
	    // targetSqlType and scale are not used. Dispatch goes by the runtime class of x, and an
	    // unknown class is sent as its toString() text.
	    if (x==null)
	        setNull(parameterIndex,Types.NULL);

	    else if (x instanceof String)
	        setString(parameterIndex,(String)x);

	    else if (x instanceof BigDecimal)
	        setBigDecimal(parameterIndex,(BigDecimal)x);
    
	    else if (x instanceof Boolean)
	        setBoolean(parameterIndex,((Boolean)x).booleanValue());

	    else if (x instanceof Integer)
	        setInt(parameterIndex,((Integer)x).intValue());

	    else if (x instanceof Long)
	        setLong(parameterIndex,((Long)x).longValue());

	    else if (x instanceof Float)
	        setFloat(parameterIndex,((Float)x).floatValue());

	    else if (x instanceof Double)
	        setDouble(parameterIndex,((Double)x).doubleValue());

	    else if (x instanceof byte[])
	        setBytes(parameterIndex,(byte[])x);

	    else if (x instanceof java.sql.Date)
	        setDate(parameterIndex,(java.sql.Date)x);

	    else if (x instanceof java.sql.Time)
	        setTime(parameterIndex,(java.sql.Time)x);

	    else if (x instanceof java.sql.Timestamp)
	        setTimestamp(parameterIndex,(java.sql.Timestamp)x);

	    else {
	        // Can't infer a type.
	        setString(parameterIndex,x.toString());
	    }
	}

	/**
	 * This method is like setObject above, but assumes a scale of zero.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) 
	    throws SQLException
	{
	    // Delegates with a scale of 0.
	    setObject(parameterIndex,x,targetSqlType,0);
	}

	/**
	 * Sets a parameter to an object representing the given Java type.
	 */
	public void setObject(int parameterIndex, Object x) 
	    throws SQLException
	{
	    // No target type is given, so the value's own class decides how it is sent.
	    setObject(parameterIndex,x,Types.NULL);
	}

	/**
	 * Some prepared statements return multiple results; the execute method
	 * handles these complex statements as well as the simpler form of 
	 * statements handled by executeQuery and executeUpdate
	 *
	 * @return true if the next result is a ResultSet; false if it is an
     * update count or there are no more results
	 * @exception SQLException if a database access error occurs
	 */
	public boolean execute() 
        throws SQLException
	{
	    // Returns true exactly when s_exec left a result set, that is, when the row count was -1.
	    s_exec();

	    return s_resultset != null;
	}

	/**
	 * A prepared statement batch is similar to a regular Java Statement batch except that
	 * the SQL statements contain parameter markers for host variables.
	 * Instead of each SQL statement being executed immediately, it
	 * is only stored in the batch and the whole batch is executed in its entirety.
	 * 
	 * @exception SQLException if a database access error occurs
	 */
	public void addBatch() 
	    throws SQLException
	{
		// Batches cannot carry OUT parameters. This check runs before anything is queued.
		if( hasoutparams ) 
			throw new BatchUpdateException("OUT parameters not allowed","S1010", null);
	
	        // Set before the parameter check, so the flag is on even if the check below throws.
	        is_batch_update = true;
	    		
		// Check that all parameter values are set
		for (paramIndex = 1; paramIndex <= param_count_; paramIndex++) {
		    if (!is_set[paramIndex]) 
		        s_connection.s_AddAndThrowError("D1105");
		}

		// Without server-side batch support, each parameter set is queued locally and executed row
		// by row later.
		if( !(s_stmtHandler.supp_exec_batch()) ) {	
		    for (paramIndex = 1; paramIndex <= s_parameter_objects.length; paramIndex++) {
		        // A null parameter is stored as a null slot. executeBatch rebuilds is_set_null
		        // from these slots, because the flag arrays are not saved.
		        if (is_set_null[paramIndex])
			   	s_parameter_objects[paramIndex-1] = null;
		    }

	    	    sql_array.add(s_parameter_objects);

		    // Fresh type objects are needed, because the queued array still references the old
		    // ones. Reusing them would overwrite values already in the batch.
		    param_tas = new SolidTA[s_parameter_objects.length+1];
		    s_parameter_objects = null;

		    for (paramIndex = 1; paramIndex < param_tas.length; paramIndex++)
			param_tas[paramIndex]=dTypeMap(paramIndex,false);

		} else {
		    // With server support, the values go to the handler right away, under the connection
		    // mutex as in s_exec, and addParameterSet closes one row of the batch.
		    synchronized(s_connection.s_mutex) {
			for (paramIndex = 1; paramIndex <= param_count_; paramIndex++) {
			    if (is_set_null[paramIndex]) 
				setNull(paramIndex,Types.NULL);
			    else 
				s_parameter_objects[paramIndex-1].setParameterData();	
			}
			try {
			    s_stmtHandler.addParameterSet();
			} catch (SsaException e) {
			    s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
			}
		    }
		}
	}


	//Executes the whole batch with a single server call and
	//returns the update counts it reports.

	private int[] executeBatch_newRPC()
		throws SQLException
	{
		int []res_updateCounts = null;
	
		try {
			synchronized(s_connection.s_mutex) {
			
				
				res_updateCounts = s_stmtHandler.Execute_batch();
				
				// A batch that produced a result set is reported as a BatchUpdateException
				// carrying the counts [-3].
				if (s_stmtHandler.getRsetType() == 1) {
					try {
			        	s_connection.s_AddAndThrowError("D1103");
					}
					catch(SQLException ex) {
						res_updateCounts = new int[1];
						res_updateCounts[0] = Statement.EXECUTE_FAILED;
						throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode() ,res_updateCounts);
					}
				}
			}

		}
		catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
		}

		if(res_updateCounts == null) {
			res_updateCounts = new int[1];	
			res_updateCounts[0] = Statement.EXECUTE_FAILED;
		}	
		return res_updateCounts;
	}

	/**
	 * This method is sent when it is time to execute a batch call on prepared statements
	 * See addBatch
	 * 
	 * @return an integer array where each returned value is the update count for that prepared statement
	 * in that batch.
	 * Note that if the batch fails on the server, the returned array contains [0] = -3; 
	 * 
	 * @exception SQLException if a database access error occurs
	 */
	public int[] executeBatch() 
	    throws SQLException
	{
	    int res_updateCounts[] = null;
	    int updateCounts[] = null;

	    // OUT parameters and an empty batch are both rejected before any work is done.
	    if(hasoutparams)  
		throw new BatchUpdateException("OUT parameters not allowed","S1010", null);

    
	    if(!is_batch_update) 
		throw new BatchUpdateException("Empty batch","S1010", null);
	
	    if( s_stmtHandler.supp_exec_batch() ) {
		// The flag is cleared before the server call, so a failing batch is not re-run by the next
		// executeBatch.
		is_batch_update = false;
		return executeBatch_newRPC();
	    }

	    int size = sql_array.size();
	    updateCounts = new int[size];

		int i = 0;	
		while(i < size) {
			// Entries are removed from the front, so they run in the order addBatch queued them,
			// and sql_array ends up empty.
			s_parameter_objects = (SolidTA[])sql_array.remove(0);
			//mark parameters to set
			for (int j=0; j<param_count_; j++) {
				// Restores the flags executeUpdate checks. A null slot means the parameter was set
				// to SQL NULL.
				is_set[j + 1] = true;
				is_set_null[j + 1] = (s_parameter_objects[j]==null);
			}

			try {
				updateCounts[i] = executeUpdate();
				i++;
			} 
			catch (SQLException ex) {
				// The batch is reset as after a successful run: the rows after the failed one are
				// dropped and the parameters get fresh types.
				sql_array.clear();
				is_batch_update = false;
				s_parameter_objects = null;
				for (paramIndex = 1; paramIndex < param_tas.length; paramIndex++)
					param_tas[paramIndex]=dTypeMap(paramIndex,false);
				// Need to transfer contents of array   
				res_updateCounts = new int[i];
				while(i > 0)  {
					i--;
					res_updateCounts[i] = updateCounts[i];
				}
				throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode() ,res_updateCounts);
			} 
		}
		// After a successful run, parameter types are recreated so later set* calls do not write
		// into objects used by the batch.
		s_parameter_objects = null;
		for (paramIndex = 1; paramIndex < param_tas.length; paramIndex++)
			param_tas[paramIndex]=dTypeMap(paramIndex,false);
	
	    is_batch_update = false;
	    return updateCounts;    
	}

	/**
	 * When a very large Unicode values is input to a LONGVARCHAR parameter, it may be more 
	 * practical to send it via a java.io.Reader. Data will be read from the stream 
	 * as needed until end-of-file is reached. 
	 */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) 
		throws SQLException
	{
	    if (reader == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
                if (length < 0)
                    s_connection.s_InvArg();

	        // The same field-size clamp as for byte streams, applied to the character count.
	        if(s_maxfieldsize_ > 0) { // Only limit - never increase
		    if(s_maxfieldsize_ < length)
		       length=s_maxfieldsize_;
	        }
		param_tas[parameterIndex].setCharacterStream(reader,length);
	        is_set[parameterIndex] = true;
	         is_set_null[parameterIndex] = false;
	    }
	}
	
	/**
	 * Not yet implemented.
	 */
	public void setRef(int parameterIndex, Ref x) 
	    throws SQLException
	{
		//not supported
	}
	
	/**
	* Not yet implemented.
	 */
	public void setBlob(int parameterIndex, Blob x) 
	    throws SQLException
	{
		//not supported
	}
	
	/**
	 * Not yet implemented.
	 */
	public void setClob(int parameterIndex, Clob x) 
		throws SQLException
	{	
		//not supported
	}

	/**
	 * Not yet implemented.
	 */
	public void setArray(int parameterIndex, Array x) 
		throws SQLException
	{	
		//not supported
	}

	/**
	 * The number, types and properties of a ResultSet's columns
	 * are provided by the getMetaData method 
	 *
	 * @return the description of a ResultSet's columns
	 * @exception SQLException if a database access error occurs
	 */
	public ResultSetMetaData getMetaData() 
        throws SQLException
	{
	    // Without an executed result set, metadata is built from the statement itself, which is
	    // available right after prepare.
	    if (s_resultset != null) return s_resultset.getMetaData();
	    		return new SolidResultSetMetaData(null,this);
	}

	/**
	 * Sets the designated parameter to a java.sql.Date value. Using the
	 * given Calendar object, the driver can calculate the date 
	 * taking into account a custom timezone.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the date
	 * @param cal a Calendar object to use in constructing the date
	 */
	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) 
		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setDate(x,cal);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * Set the designated parameter to a java.sql.Time value.  Using the
	 * given Calendar object, the driver can calculate the time 
	 * taking into account a custom timezone.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the time
	 * @param cal a Calendar object to use in constructing the time
	 */
	public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) 
		throws SQLException
	{
	    if (x == null)
	        setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setTime(x,cal);
	        is_set[parameterIndex] = true;
	        is_set_null[parameterIndex] = false;
        }
	}

	/**
	 * Sets the designated parameter to a java.sql.Timestamp value.  Using the
	 * given Calendar object, the driver can calculate the timestamp 
	 * taking into account a custom timezone.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x the timestamp
	 * @param cal a Calendar object to use in constructing the timestamp
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) 
		throws SQLException
   	{
	    if (x == null)
                setNull(parameterIndex,Types.NULL);
	    else {
	        param_tas[parameterIndex].setTimestamp(x,cal);
	        is_set[parameterIndex] = true;
                is_set_null[parameterIndex] = false;
	    }
	}

	/**
	 * For those cases where user does not want to define JDBC data type
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) 
	    throws SQLException
	{
	    // typeName and sqlType are ignored, and the parameter is simply set to SQL NULL.
	    setNull(parameterIndex,Types.NULL);
	}

	public void setURL(int parameterIndex, URL x)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public ParameterMetaData getParameterMetaData()
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int parameterIndex, RowId x)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNString(int parameterIndex, String value)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int parameterIndex, NClob value)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int parameterIndex, Reader reader, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int parameterIndex, Reader reader, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(int parameterIndex, InputStream x)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(int parameterIndex, Reader reader)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(int parameterIndex, Reader value)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setClob(int parameterIndex, Reader reader)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(int parameterIndex, InputStream inputStream)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(int parameterIndex, Reader reader)
	    throws SQLException
	{
	    throw new SQLFeatureNotSupportedException();
	}
}
