/*
 * Carries a Unicode parameter in one of three forms (a String, an InputStream or a Reader), and
 * each setter clears the other two so setParameterData picks exactly one path. A String under 8192
 * characters goes in a single SetUNICODEParam call; a longer one goes as 8192-character pieces
 * followed by EndPutLongParamData, and the stream forms go to the inherited setData overloads.
 * Reads pull the value in chunks through GetUNICODEData, and every typed getter parses the trimmed
 * whole string. The stream getters read one chunk first and switch to the blob streams when that
 * chunk comes back full.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import ssa.SsaException;

/**
 * Accessor for a WCHAR, WVARCHAR or LONG WVARCHAR column or parameter. Values move as UNICODE
 * strings; values of 8192 characters or more are read through the blob streams and sent in
 * chunks.
 */
final class SolidTW extends SolidTA {

    /**
     * Serves as the read size, the size of each long-parameter piece, and the declared length from
     * which a column starts out as a blob.
     */
    private static final int CHUNK = 8192;
    /**
     * Taken from the statement at construction; 0 means no cap, and it stays 0 when
     * getMaxFieldSize fails.
     */
    private int maxfieldsize = 0;
    private String s_value;
    private InputStream s_inStream = null;
    private Reader s_Reader = null;
    /**
     * Length given with a stream or reader, passed on to the setData overloads.
     */
    private int s_length = 0;

    SolidTW(SolidConnection connection, int columnnumber, SolidStatement statement, SolidColProp prop) {
        super(connection, statement.s_stmtHandler, columnnumber);
        s_columnlen_ = prop.s_ci_len;
        // This is only a first guess from the declared length; getFirstChunk resets it from the
        // data actually read.
        s_isBlob_ = s_columnlen_ >= CHUNK;
        try {
            maxfieldsize = statement.getMaxFieldSize();
        }
        catch (SQLException e) {
            SolidDriver.println(e, "Exception", 2);
        }
    }

    int getInstanceType() {
        return TW;
    }

    /**
     * Reads at most limit characters of the value, capped by a positive max field size, in chunks
     * of 8192; a short chunk ends the value.
     */
    private String getData(int limit) throws SQLException {
        s_Chk();
        // Example: with a max field size of 100 and a limit of Integer.MAX_VALUE, the limit
        // becomes 100 and one 100-character call is made.
        if (maxfieldsize > 0 && maxfieldsize < limit)
            limit = maxfieldsize;
        StringBuilder sb = new StringBuilder();
        try {
            // n is the smaller of a chunk and the characters still wanted, and the loop stops at
            // 0. Example: with a limit of 20000, the reads are 8192 at offset 0, 8192 at 8192,
            // then 3616 at 16384.
            for (int n; (n = Math.min(CHUNK, limit - sb.length())) > 0; ) {
                String s = stmtHandler_.GetUNICODEData(s_columnnumber_, sb.length(), n);
                if (s == null)
                    break;
                sb.append(s);
                // A chunk shorter than requested means the value has ended, so no further call is
                // made past its end.
                if (s.length() < n)
                    break;
            }
        }
        catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (IOException e) {
            s_connection.s_AddAndThrowError("08S01");
        }
        return sb.toString();
    }

    /**
     * The first chunk of the value. A full chunk marks a long value, which the streams read through
     * SolidBlobReader or SolidBlobInputStream.
     */
    private String getFirstChunk() throws SQLException {
        String s = getData(CHUNK);
        // A 100-character value gives false and the caller wraps the text itself; a value of
        // exactly 8192 characters also counts as long.
        s_isBlob_ = s.length() >= CHUNK;
        return s;
    }

    /**
     * The most characters a long value can hold here: the declared length, capped by a positive
     * max field size.
     */
    private int getLongLength() {
        // A declared length of 0 or less counts as unbounded.
        int len = (s_columnlen_ > 0) ? s_columnlen_ : Integer.MAX_VALUE;
        return (maxfieldsize > 0 && maxfieldsize < len) ? maxfieldsize : len;
    }

    /**
     * Each character gives its low byte, as SolidBlobInputStream does for long values.
     */
    private static byte[] lowBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) s.charAt(i);
        return b;
    }

    private void setData() throws SQLException {
        s_Chk();
        try {
            // Holding the connection mutex keeps all pieces of a long value and the closing
            // EndPutLongParamData together.
            synchronized (s_connection.s_mutex) {
                int len = s_value.length();
                if (len < CHUNK) {
                    stmtHandler_.SetUNICODEParam(s_columnnumber_, s_value);
                } else {
                    // Example: 20000 characters go as [0,8192), [8192,16384) and [16384,20000).
                    for (int i = 0; i < len; i += CHUNK)
                        stmtHandler_.PutLongUNICODEParam(s_columnnumber_, s_value.substring(i, Math.min(i + CHUNK, len)));
                    stmtHandler_.EndPutLongParamData(s_columnnumber_);
                }
            }
        }
        catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (IOException e) {
            // A send I/O failure is reported as HYT00, while a read failure in getData is reported
            // as 08S01.
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    /**
     * Rejects a value of more characters than the declared column length.
     */
    private void s_ChkParValue(int len) throws SQLException {
        // A column length of 0 or less skips the check. Example: a length of 10 and an
        // 11-character value throws DataTruncation marked as a parameter write.
        if (s_columnlen_ > 0 && len > s_columnlen_)
            throw new DataTruncation(s_columnnumber_, true, false, len, s_columnlen_);
    }

    private void setValue(String x) throws SQLException {
        s_ChkParValue(x.length());
        // Clearing both stream fields makes setParameterData take the string path.
        s_inStream = null;
        s_Reader = null;
        s_value = x;
    }

    private void setStream(InputStream x, int chars, int length, boolean unicode) throws SQLException {
        s_ChkParValue(chars);
        s_Reader = null;
        s_value = null;
        s_inStream = x;
        s_length = length;
        // Records whether the stream's bytes are two-byte characters (true only from
        // setUnicodeStream).
        isunicode = unicode;
    }

    String getString(SolidResultSet rs) throws SQLException {
        return getData(Integer.MAX_VALUE);
    }

    void setString(String x) throws SQLException {
        setValue(x);
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException {
        // Only integer text works here: "1" gives true and "0" false, while "true" fails the
        // parse.
        return getLong(rs) != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        setValue(x ? "1" : "0");
    }

    byte getByte(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0x00FF);
        return (byte) x;
    }

    void setByte(byte x) throws SQLException {
        setValue(String.valueOf(x));
    }

    short getShort(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0xFFFF);
        return (short) x;
    }

    void setShort(short x) throws SQLException {
        setValue(String.valueOf(x));
    }

    int getInt(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        // The round-trip cast catches values outside the int range: 3000000000 casts to
        // -1294967296, which differs, so 22005 is raised.
        if (x != (int) x)
            s_connection.s_AddAndThrowError("22005");
        return (int) x;
    }

    void setInt(int x) throws SQLException {
        setValue(String.valueOf(x));
    }

    long getLong(SolidResultSet rs) throws SQLException {
        long x = 0;
        try {
            // The whole value is read before parsing, and "12.0" fails Long.parseLong.
            x = Long.parseLong(getString(rs).trim());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return x;
    }

    void setLong(long x) throws SQLException {
        setValue(String.valueOf(x));
    }

    float getFloat(SolidResultSet rs) throws SQLException {
        float f = 0.0F;
        try {
            f = Float.parseFloat(getString(rs).trim());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return f;
    }

    void setFloat(float x) throws SQLException {
        setValue(String.valueOf(x));
    }

    double getDouble(SolidResultSet rs) throws SQLException {
        double d = 0.0;
        try {
            d = Double.parseDouble(getString(rs).trim());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return d;
    }

    void setDouble(double x) throws SQLException {
        setValue(String.valueOf(x));
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException {
        return setScale(getBigDecimal(rs), scale);
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException {
        try {
            return new BigDecimal(getString(rs).trim());
        }
        catch (NumberFormatException e) {
            s_InvAss();
        }
        return null;
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        setValue(x.toString());
    }

    byte[] getBytes(SolidResultSet rs) throws SQLException {
        // Encodes with the platform default charset, unlike the stream getters.
        return getString(rs).getBytes();
    }

    Date getDate(SolidResultSet rs) throws SQLException {
        try {
            // Date.valueOf needs the form yyyy-[m]m-[d]d after trimming.
            return Date.valueOf(getString(rs).trim());
        }
        catch (IllegalArgumentException e) {
            s_InvDt();
        }
        return null;
    }

    void setDate(Date x) throws SQLException {
        setValue(x.toString());
    }

    Time getTime(SolidResultSet rs) throws SQLException {
        try {
            return Time.valueOf(getString(rs).trim());
        }
        catch (IllegalArgumentException e) {
            s_InvDt();
        }
        return null;
    }

    void setTime(Time x) throws SQLException {
        setValue(x.toString());
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException {
        try {
            // The text must be in the form yyyy-mm-dd hh:mm:ss[.f...] for Timestamp.valueOf.
            return Timestamp.valueOf(getString(rs).trim());
        }
        catch (IllegalArgumentException e) {
            s_InvDt();
        }
        return null;
    }

    void setTimestamp(Timestamp x) throws SQLException {
        setValue(x.toString());
    }

    InputStream getAsciiStream(SolidResultSet rs) throws SQLException {
        String s = getFirstChunk();
        if (s_isBlob_)
            return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, getLongLength(), maxfieldsize, this);
        return new ByteArrayInputStream(lowBytes(s));
    }

    void setAsciiStream(InputStream x, int length) throws SQLException {
        setStream(x, length, length, false);
    }

    /**
     * The value as big-endian two-byte units, read whole.
     */
    InputStream getUnicodeStream(SolidResultSet rs) throws SQLException {
        // Example: "Ab" gives the bytes 00 41 00 62.
        return new ByteArrayInputStream(getString(rs).getBytes(StandardCharsets.UTF_16BE));
    }

    /**
     * length counts bytes, two for each character.
     */
    void setUnicodeStream(InputStream x, int length) throws SQLException {
        // Example: 10 bytes are 5 characters, and those 5 are checked against the column length.
        setStream(x, length / 2, length, true);
    }

    InputStream getBinaryStream(SolidResultSet rs) throws SQLException {
        // Gives the same bytes as the ASCII stream: the low byte of each character.
        return getAsciiStream(rs);
    }

    void setBinaryStream(InputStream x, int length) throws SQLException {
        setStream(x, length, length, false);
    }

    /**
     * SolidBlobReader gets no max field size: getLongLength already holds the cap in characters.
     */
    public Reader getCharacterStream(SolidResultSet rs) throws SQLException {
        String s = getFirstChunk();
        if (s_isBlob_)
            return new SolidBlobReader(s_columnnumber_, stmtHandler_, getLongLength(), 0, this);
        return new StringReader(s);
    }

    public void setCharacterStream(Reader x, int length) throws SQLException {
        // Here length counts characters, checked against the declared column length.
        s_ChkParValue(length);
        s_inStream = null;
        s_value = null;
        s_Reader = x;
        s_length = length;
    }

    public void setParameterData() throws SQLException {
        // With neither a stream nor a reader set, the String in s_value is sent.
        if (s_inStream == null && s_Reader == null)
            setData();
        else if (s_Reader == null)
            setData(s_inStream, s_length);
        else
            setData(s_Reader, s_length);
    }
}
