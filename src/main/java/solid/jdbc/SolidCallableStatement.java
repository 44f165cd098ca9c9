/*
 * Serves stored-procedure output parameters by mapping each 1-based output parameter index to a
 * column of the statement's result row. The constructor reads each column's output flag from the
 * statement handle and fills anomap with the columns of the output parameters in order.
 * registerOutParameter checks an index against that map before registering it, and may record a
 * scale in scalearr for getBigDecimal(int). Every index-based getter goes through
 * getParnoAndFetchif, which maps the index, moves s_resultset onto the output row on first use,
 * and then reads the value from s_resultset. Every name-based method, and several other parts of
 * CallableStatement, throw SQLFeatureNotSupportedException; a few index-based getters return null.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import ssa.SSA_PROP;
import ssa.SsaException;

public final class SolidCallableStatement extends SolidPreparedStatement implements CallableStatement
{

    // set once the output parameter row has been fetched
    private boolean fetchif = false;
    // # of cols
    private int colcount = 0;
    // mapper table for accessing corrext parameter indexes
    private int[] anomap;
    /**
     * Scale per parameter index set by the three-argument registerOutParameter; created on first
     * use with colcount slots, where -1 means no scale was given.
     */
    private int[] scalearr;

    public SolidCallableStatement(
        SolidConnection c,
        String sqlcmd,
        int rst,
        int rsc)
        throws SQLException
    {
        super(c, sqlcmd, rst, rsc);
        fetchif = false;
        // number of output parameters found so far, which is also the
        // next free slot in anomap
        int outparcount = 0;
        // The column count sizes anomap and bounds the paramIndex checks in registerOutParameter
        // and getParnoAndFetchif.
        colcount = s_stmtHandler.getColCount();
        // allocate column map table and init all to be INvalid
        for (int i = 0; i < colcount; i++)
        {
            // anomap is created only on the first pass of the loop, so with colcount 0 it stays
            // null.
            if (i == 0)
                anomap = new int[colcount];
            anomap[i] = -1;
        }

        // go through list of columns and set map from ordinal parameter
        // number to the _index_ (0-based) of the column in the actual possible
        // result set
        hasoutparams = false;
        // outparcount advances only for output parameters, so anomap[k] holds the 0-based column of the
        // (k+1)-th output parameter and unused slots stay -1.
        for (int i = 0; i < colcount; i++)
        {
            // property values for columns
            // PROP_IS_PARAMETER (bool)			395
            // PROP_IS_OUTPUT_PARAMETER (bool)	396
            boolean isoutpar = false;
            try
            {
                // Columns are addressed here by their 0-based index i.
                SSA_PROP colprop = s_stmtHandler.GetColPropertyList(i);
                colprop.GetBooleanProperty(395, 0);
                isoutpar =
                    colprop.GetBooleanProperty(396, 0);
            }
            catch (SsaException e)
            {
                // The SSA error text, SQLState and code are handed to the connection's error
                // routine.
                s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
            }
            // register parno only when a out parameter
            if (isoutpar)
            {
                // Example: with four columns where columns 1 and 3 are output parameters, anomap
                // becomes {1, 3, -1, -1}, so output parameter 2 reads column 3.
                anomap[outparcount++] = i;
                hasoutparams = true;
            }
        }
    }

    /**
     * Set the output parameter per placeholder
     */
    public void registerOutParameter(int paramIndex, int sqlType)
        throws SQLException
    {
        // Indexes above the column count are rejected with S1093 before anomap is read.
        if (paramIndex > colcount)
            s_connection.s_AddAndThrowError("S1093");

        // A slot of -1 means fewer output parameters exist than paramIndex; with anomap {1, 3, -1,
        // -1}, index 3 is rejected even though the statement has four columns.
        if (anomap[paramIndex - 1] < 0)
            s_connection.s_AddAndThrowError("S1093");
        registerOutPar(paramIndex);

        // A null of sqlType is bound only when no value was set for this index, so a value set
        // earlier through a setter is kept.
        if (!isParamSet(paramIndex))
        {
            setNull(paramIndex, sqlType);
        }
    }

    /**
     * Set the output parameter per placeholder
     */
    public void registerOutParameter(int paramIndex, int sqlType, int scale)
        throws SQLException
    {
        // Validation and registration run first, so an invalid index fails before scalearr is
        // created or written.
        registerOutParameter(paramIndex, sqlType);

        if (scalearr == null)
        {
            // Every slot starts at -1 so getBigDecimal(int) can tell a registered scale (0 or
            // more) from none.
            scalearr = new int[colcount];
            for (int i = 0; i < colcount; i++)
            {
                scalearr[i] = -1;
            }
        }

        // Stored under the parameter index, not the mapped column.
        scalearr[paramIndex - 1] = scale;
    }

    /**
     * parameter index is converted to 1-based column index of underlying SSA statement
     */
    private int getParnoAndFetchif(int paramIndex) throws SQLException
    {
        int parno;
        if (paramIndex > colcount)
            s_connection.s_AddAndThrowError("S1093");
        // With output parameters the index goes through anomap and 1 is added: parameter 2 with
        // anomap {1, 3, -1, -1} gives column 4; with none the index is used as the column number
        // unchanged.
        if (hasoutparams)
        {
            parno = anomap[paramIndex - 1] + 1;
            if (s_resultset != null)
            {
                // fetch the output parameter row unless it is already current
                if (!(fetchif && s_resultset.hasRow()))
                {
                    // The row is fetched on first access, and again whenever fetchif is set but
                    // the result set has no current row; once fetched, later getters read the same
                    // row without moving on.
                    s_resultset.next();
                    fetchif = true;
                }
            }
        }
        else
        {
            parno = paramIndex;
        }
        return parno;
    }

    // Returns true if the last data retrieved was sql null
    public boolean wasNull() throws SQLException
    {
        // Reports false when there is no result set; otherwise it reflects the last value read
        // from s_resultset.
        return s_resultset != null && s_resultset.wasNull();
    }

    // Parameter index is a 1 based one
    // General Getxxxx
    public String getString(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        // Type conversion for this and the following getters is done by the matching s_resultset
        // getter on the mapped column.
        return s_resultset.getString(parno);
    }

    public boolean getBoolean(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getBoolean(parno);
    }

    public byte getByte(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getByte(parno);
    }

    public short getShort(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getShort(parno);
    }

    public int getInt(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getInt(parno);
    }

    public long getLong(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getLong(parno);
    }

    public float getFloat(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getFloat(parno);
    }

    public double getDouble(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getDouble(parno);
    }

    public BigDecimal getBigDecimal(int paramIndex, int scale)
        throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        // The scale passed here is the caller's; any scale stored by registerOutParameter is not
        // used.
        return s_resultset.getBigDecimal(parno, scale);
    }

    public byte[] getBytes(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        // Returns whatever s_resultset.getBytes yields for the mapped column; no scale or type
        // registered for the parameter is applied.
        return s_resultset.getBytes(parno);
    }

    public Date getDate(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        // The same mapping and row fetch as getString apply, so the first getter called on any
        // parameter moves the result set onto the output row.
        return s_resultset.getDate(parno);
    }

    public Time getTime(int paramIndex) throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getTime(parno);
    }

    public Timestamp getTimestamp(int paramIndex) throws SQLException
    {
        // get column index
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getTimestamp(parno);
    }

    public Object getObject(int paramIndex) throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);
        // The Java type of the result is whatever s_resultset.getObject chooses for the column;
        // the sqlType given to registerOutParameter is not consulted here.
        return s_resultset.getObject(parno);
    }

    // Advanced features:

    // Get the parameter as a BigDecimal object.
    public java.math.BigDecimal getBigDecimal(int paramIndex)
        throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);

        // Example: after registerOutParameter(1, type, 2) this calls getBigDecimal(parno, 2); with
        // no registered scale, or scalearr never created, the plain getBigDecimal(parno) is used.
        if (scalearr != null && paramIndex > 0 && scalearr[paramIndex - 1] >=0)
           return s_resultset.getBigDecimal(parno, scalearr[paramIndex - 1]);
        else
           return s_resultset.getBigDecimal(parno);
    }

    // Get the parameter as a Object in the Java programming language.
    public Object getObject(int i, Map map) throws SQLException
    {
        // NYI
        return null;
    }

    // Get a REF(<structured-type>) parameter.
    public Ref getRef(int i) throws SQLException
    {
        // NYI
        return null;
    }

    /**
     * Returns null without mapping the index or fetching the output row, so wasNull() is not
     * updated by this call.
     */
    public Blob getBlob(int parameterIndex) throws SQLException
    {
        // NYI
        return null;
    }

    /**
     * Like getBlob(int), returns null without touching the result set.
     */
    public Clob getClob(int i) throws SQLException
    {
        // NYI
        return null;
    }

    /**
     * Like getBlob(int), returns null without touching the result set.
     */
    public Array getArray(int i) throws SQLException
    {
        // NYI
        return null;
    }

    // Get the SQL Date for the specified parameter
    // using the passed calendar to generate the date.
    public Date getDate(int paramIndex, Calendar cal) throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);
        // Calendar variants map the index and fetch the row the same way, then pass cal on to the
        // result set getter.
        return s_resultset.getDate(parno, cal);
    }

    // Get the SQL Time for the specified parameter
    // using the passed calendar to generate the time.
    public Time getTime(int paramIndex, Calendar cal) throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getTime(parno, cal);
    }

    // Get the SQL Timestamp for the specified parameter
    // using the passed calendar to generate the timestamp.
    public Timestamp getTimestamp(int paramIndex, Calendar cal)
        throws SQLException
    {
        int parno = getParnoAndFetchif(paramIndex);
        return s_resultset.getTimestamp(parno, cal);
    }

    // not supported
    public void registerOutParameter(int paramIndex, int sqlType, String tname)
        throws SQLException
    {
        // Refused through the connection's error routine with D1106 rather than with
        // SQLFeatureNotSupportedException as the name-based variants are.
        s_connection.s_AddAndThrowError("D1106");
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        // Name-based registration is not available; parameters can be registered only by 1-based
        // index.
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public URL getURL(int parameterIndex) throws SQLException
    {
        // Unlike most index-based getters, URL values cannot be read at all.
        throw new SQLFeatureNotSupportedException();
    }

    public void setURL(String parameterName, URL val) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNull(String parameterName, int sqlType) throws SQLException
    {
        // Every name-based setter from here on throws SQLFeatureNotSupportedException; input
        // values can be bound only through the index-based setters this class inherits.
        throw new SQLFeatureNotSupportedException();
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setByte(String parameterName, byte x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setShort(String parameterName, short x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setInt(String parameterName, int x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setLong(String parameterName, long x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setFloat(String parameterName, float x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDouble(String parameterName, double x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setString(String parameterName, String x) throws SQLException
    {
        // Named string binding is refused as well; use setString with an index.
        throw new SQLFeatureNotSupportedException();
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDate(String parameterName, Date x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String parameterName, Time x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        // Stream setters by name, with int lengths here and long or no lengths further down, are
        // all refused.
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        // The setObject overloads by name are refused whatever the target type or scale.
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String parameterName, Object x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public String getString(String parameterName) throws SQLException
    {
        // Every name-based getter from here on throws; output values are reachable only by index
        // through getParnoAndFetchif.
        throw new SQLFeatureNotSupportedException();
    }

    public boolean getBoolean(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public byte getByte(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public short getShort(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public int getInt(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public long getLong(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public float getFloat(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public double getDouble(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public byte[] getBytes(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Date getDate(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Time getTime(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Object getObject(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        // The typed-map lookup by name is refused, while the index form with a map returns null.
        throw new SQLFeatureNotSupportedException();
    }

    public Ref getRef(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Blob getBlob(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Clob getClob(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Array getArray(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public URL getURL(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public RowId getRowId(int parameterIndex) throws SQLException
    {
        // RowId values are unsupported both by index and by name.
        throw new SQLFeatureNotSupportedException();
    }

    public RowId getRowId(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNString(String parameterName, String value) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, NClob value) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public NClob getNClob(int parameterIndex) throws SQLException
    {
        // NClob values are unsupported by index and by name, in either direction.
        throw new SQLFeatureNotSupportedException();
    }

    public NClob getNClob(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        // SQLXML values are unsupported by index and by name.
        throw new SQLFeatureNotSupportedException();
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public String getNString(int parameterIndex) throws SQLException
    {
        // getNString(int) throws even though getString(int) reads the same kind of column by
        // index.
        throw new SQLFeatureNotSupportedException();
    }

    public String getNString(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        // Character streams are unsupported by index as well as by name, so long text must be read
        // with getString(int).
        throw new SQLFeatureNotSupportedException();
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        // The Blob and Clob setters by name are refused like the stream forms above.
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, Clob x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        // The typed getObject throws even for an index; the untyped getObject(int) is the
        // supported path.
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
