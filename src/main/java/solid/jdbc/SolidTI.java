/*
 * Holds an integer column's or parameter's value as decimal text. Every setter funnels into
 * setValue(long), which checks the value against the SQL type fixed at construction and stores its
 * String form for setParameterData to send with setTextParam. Reading goes the other way:
 * getTextData is parsed as a long and then narrowed with a range check for byte, short and int.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

import ssa.SSA_STMT;

/**
 * Accessor for a BIT, TINYINT, SMALLINT or INTEGER column or parameter (and, through
 * SolidTBigInt, BIGINT). Values move as their decimal text, BIT as "1" or "0".
 */
class SolidTI extends SolidTA {

    private String s_value;
    private final int s_colsqltype_;

    SolidTI(SolidConnection connection, int columnnumber, SSA_STMT stmt, SolidColProp prop) {
        this(connection, columnnumber, stmt, prop.s_ci_sqltype);
    }

    SolidTI(SolidConnection connection, int columnnumber, SSA_STMT stmt, int sqltype) {
        super(connection, stmt, columnnumber);
        s_colsqltype_ = sqltype;
    }

    int getInstanceType() {
        return TC;
    }

    public void setParameterData() throws SQLException {
        setTextParam(s_value);
    }

    /**
     * Checks x against the column type and keeps its text as the pending value. BIT takes any
     * value, nonzero meaning 1.
     */
    private void setValue(long x) throws SQLException {
        // TINYINT and SMALLINT go through s_ChkInt with their masks, and INTEGER must survive an
        // int cast. Every other type, BIGINT included, accepts any long.
        switch (s_colsqltype_) {
        case Types.BIT:
            // For example, 5 or -1 is stored as "1".
            x = (x != 0) ? 1 : 0;
            break;
        case Types.TINYINT:
            s_ChkInt(null, x, 0x00FF);
            break;
        case Types.SMALLINT:
            s_ChkInt(null, x, 0xFFFF);
            break;
        case Types.INTEGER:
            // For example, 3000000000 changes when cast to int, so it is rejected.
            if (x != (int) x)
                s_connection.s_AddAndThrowError("22005");
            break;
        default:
            break;
        }
        s_value = String.valueOf(x);
    }

    /**
     * A fraction or a value beyond the long range is an invalid conversion.
     */
    private void setValue(double x) throws SQLException {
        long l = (long) x;
        // Catches a cast that drops a fraction or saturates. 2.5 casts to 2, which differs, and
        // 1e20 casts to Long.MAX_VALUE; 3.0 passes as 3.
        if ((double) l != x || l == Long.MAX_VALUE || l == Long.MIN_VALUE)
            s_InvCnv();
        setValue(l);
    }

    String getString(SolidResultSet rs) throws SQLException {
        return getTextData();
    }

    void setString(String x) throws SQLException {
        long l = 0;
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, but "4.0" is an invalid
            // conversion.
            l = Long.parseLong(x.trim());
        }
        catch (NumberFormatException e) {
            s_InvCnv();
        }
        setValue(l);
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException {
        // Any nonzero value reads as true.
        return getLong(rs) != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        setValue(x ? 1L : 0L);
    }

    byte getByte(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0x00FF);
        return (byte) x;
    }

    void setByte(byte x) throws SQLException {
        setValue((long) x);
    }

    short getShort(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0xFFFF);
        return (short) x;
    }

    void setShort(short x) throws SQLException {
        setValue((long) x);
    }

    int getInt(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        if (x != (int) x)
            s_connection.s_AddAndThrowError("22005");
        return (int) x;
    }

    void setInt(int x) throws SQLException {
        setValue((long) x);
    }

    long getLong(SolidResultSet rs) throws SQLException {
        long x = 0;
        try {
            // Text that does not parse as a long is an invalid assignment rather than a conversion
            // error.
            x = Long.parseLong(getTextData());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return x;
    }

    void setLong(long x) throws SQLException {
        setValue(x);
    }

    float getFloat(SolidResultSet rs) throws SQLException {
        // The float cast rounds a long with more than 24 significant bits to the nearest float.
        return (float) getLong(rs);
    }

    void setFloat(float x) throws SQLException {
        setValue((double) x);
    }

    double getDouble(SolidResultSet rs) throws SQLException {
        return (double) getLong(rs);
    }

    void setDouble(double x) throws SQLException {
        setValue(x);
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException {
        return setScale(BigDecimal.valueOf(getLong(rs)), scale);
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException {
        return BigDecimal.valueOf(getLong(rs));
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        long l = 0;
        try {
            // longValueExact rejects any nonzero fraction or out-of-range value: 3.00 gives 3,
            // while 2.50 fails.
            l = x.longValueExact();
        }
        catch (ArithmeticException e) {
            s_InvCnv();
        }
        setValue(l);
    }
}
