/*
 * Holds a floating-point parameter as decimal text and reads the column's text back by parsing it
 * with Double, Float or BigDecimal. Integral getters parse to double, check the range with a
 * ChkDoubleTo* call, then cast, so any fraction is truncated toward zero. Primitive setters store
 * String.valueOf, while setString only validates with Double.parseDouble and keeps the trimmed
 * text exactly as given.
 */
package solid.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;

/**
 * Accessor for a REAL, FLOAT or DOUBLE column or parameter. Values move as their decimal text,
 * for example "1.5" or "1.0E10".
 */
final class SolidTR extends SolidTA {

    /**
     * Text handed to setTextParam.
     */
    private String s_value;

    SolidTR(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        super(connection, stmt, columnnumber);
    }

    int getInstanceType() {
        return TC;
    }

    public void setParameterData() throws SQLException {
        setTextParam(s_value);
    }

    String getString(SolidResultSet rs) throws SQLException {
        return getTextData();
    }

    void setString(String x) throws SQLException {
        try {
            // The parsed value is discarded; this only checks the text, and Double.parseDouble
            // accepts forms such as "NaN", "Infinity", "1e3" and a suffix as in "1.5f".
            Double.parseDouble(x.trim());
        }
        catch (NumberFormatException e) {
            s_InvCnv();
        }
        s_value = x.trim();
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException {
        // NaN compares unequal to 0.0, so a NaN value reads as true.
        return getDouble(rs) != 0.0;
    }

    void setBoolean(boolean x) throws SQLException {
        s_value = x ? "1" : "0";
    }

    byte getByte(SolidResultSet rs) throws SQLException {
        double d = getDouble(rs);
        ChkDoubleToByte(rs, d);
        // The cast drops the fraction toward zero: -3.7 gives -3.
        return (byte) d;
    }

    void setByte(byte x) throws SQLException {
        s_value = String.valueOf(x);
    }

    short getShort(SolidResultSet rs) throws SQLException {
        double d = getDouble(rs);
        ChkDoubleToShort(rs, d);
        return (short) d;
    }

    void setShort(short x) throws SQLException {
        s_value = String.valueOf(x);
    }

    int getInt(SolidResultSet rs) throws SQLException {
        double d = getDouble(rs);
        ChkDoubleToInt(rs, d);
        return (int) d;
    }

    void setInt(int x) throws SQLException {
        s_value = String.valueOf(x);
    }

    long getLong(SolidResultSet rs) throws SQLException {
        double d = getDouble(rs);
        ChkDoubleToLong(rs, d);
        return (long) d;
    }

    void setLong(long x) throws SQLException {
        s_value = String.valueOf(x);
    }

    float getFloat(SolidResultSet rs) throws SQLException {
        float f = 0.0F;
        try {
            // Parsing the text straight to float rounds once from the decimal digits instead of
            // rounding through a double first.
            f = Float.parseFloat(getTextData());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return f;
    }

    void setFloat(float x) throws SQLException {
        s_value = String.valueOf(x);
    }

    double getDouble(SolidResultSet rs) throws SQLException {
        double d = 0.0;
        try {
            d = Double.parseDouble(getTextData());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return d;
    }

    void setDouble(double x) throws SQLException {
        s_value = String.valueOf(x);
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException {
        return setScale(getBigDecimal(rs), scale);
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException {
        try {
            // BigDecimal rejects "NaN" and "Infinity", which the double and float getters accept,
            // so such values go to s_InvAss here.
            return new BigDecimal(getTextData());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return null;
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        // toString may keep an exponent, for example "1E+3", which a REAL text still parses.
        s_value = x.toString();
    }
}
