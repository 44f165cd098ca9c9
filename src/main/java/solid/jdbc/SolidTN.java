/*
 * Stores a NUMERIC parameter as the plain decimal text of a BigDecimal and sends it as text in
 * setParameterData, while reads parse the column's text into a BigDecimal and convert from there.
 * Each integral getter range-checks the double value with a ChkDoubleTo* call, then narrows with
 * BigDecimal's own conversion. String and floating setters pass through setValue for validation;
 * the other primitive setters store String.valueOf directly.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Accessor for a NUMERIC or DECIMAL column or parameter. Values move as their plain decimal
 * text, for example "123.45".
 */
final class SolidTN extends SolidTA {

    /**
     * Text handed to setTextParam; null until a setter runs.
     */
    private String s_value;

    SolidTN(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        super(connection, stmt, columnnumber);
    }

    int getInstanceType() {
        return TC;
    }

    public void setParameterData() throws SQLException {
        setTextParam(s_value);
    }

    /**
     * Keeps the plain text of x; a text that is no number (NaN, Infinity) is an invalid
     * conversion.
     */
    private void setValue(String x) throws SQLException {
        try {
            // trim lets " 12.5 " pass, and toPlainString drops any exponent, so "1E+3" is stored
            // as "1000".
            s_value = new BigDecimal(x.trim()).toPlainString();
        }
        catch (NumberFormatException e) {
            s_InvCnv();
        }
    }

    String getString(SolidResultSet rs) throws SQLException {
        return getTextData();
    }

    void setString(String x) throws SQLException {
        setValue(x);
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException {
        // signum ignores scale, so "0.00" gives false and "-0.5" gives true.
        return getBigDecimal(rs).signum() != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        s_value = x ? "1" : "0";
    }

    byte getByte(SolidResultSet rs) throws SQLException {
        BigDecimal x = getBigDecimal(rs);
        // The range check uses the double, but the result comes from byteValue, which drops the
        // fraction: 12.9 gives 12.
        ChkDoubleToByte(rs, x.doubleValue());
        return x.byteValue();
    }

    void setByte(byte x) throws SQLException {
        s_value = String.valueOf(x);
    }

    short getShort(SolidResultSet rs) throws SQLException {
        BigDecimal x = getBigDecimal(rs);
        ChkDoubleToShort(rs, x.doubleValue());
        return x.shortValue();
    }

    void setShort(short x) throws SQLException {
        s_value = String.valueOf(x);
    }

    int getInt(SolidResultSet rs) throws SQLException {
        BigDecimal x = getBigDecimal(rs);
        ChkDoubleToInt(rs, x.doubleValue());
        return x.intValue();
    }

    void setInt(int x) throws SQLException {
        s_value = String.valueOf(x);
    }

    long getLong(SolidResultSet rs) throws SQLException {
        BigDecimal x = getBigDecimal(rs);
        ChkDoubleToLong(rs, x.doubleValue());
        return x.longValue();
    }

    void setLong(long x) throws SQLException {
        s_value = String.valueOf(x);
    }

    float getFloat(SolidResultSet rs) throws SQLException {
        return getBigDecimal(rs).floatValue();
    }

    void setFloat(float x) throws SQLException {
        // String.valueOf gives the shortest text that round-trips the float, so 0.1f is stored as
        // 0.1 rather than its binary expansion; NaN or Infinity fails the BigDecimal parse in
        // setValue.
        setValue(String.valueOf(x));
    }

    double getDouble(SolidResultSet rs) throws SQLException {
        return getBigDecimal(rs).doubleValue();
    }

    void setDouble(double x) throws SQLException {
        setValue(String.valueOf(x));
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException {
        return setScale(getBigDecimal(rs), scale);
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException {
        try {
            return new BigDecimal(getTextData());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return null;
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        // toPlainString keeps the text free of exponents: new BigDecimal("1E+3") is sent as
        // "1000".
        s_value = x.toPlainString();
    }
}
