/*
 * Abstract base for per-column converters that move one column's value between JDBC getters and
 * setters and a statement handle. Each typed get and set, other than the abstract string pair,
 * throws Invalid Assignment or Invalid Conversion by default, so a subclass overrides only the
 * conversions its column supports and reports its kind through getInstanceType. Shared helpers
 * stream long parameter values as a run of put calls closed by an end marker, read and write the
 * text form, check numeric ranges, and build Date, Time and Timestamp values with an optional zone
 * shift. In this class, each call that sends parameter data holds the connection's mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

abstract class SolidTA {
    /**
     * Kind codes that subclasses return from getInstanceType; the streaming setData methods use
     * them to choose the put call: 1 for 8-bit string puts, 2 for binary puts, 3 for UNICODE puts.
     */
    static final int TC = 1;
    static final int TB = 2;
    static final int TW = 3;
    /**
     * Private codes that tell createTimeVal which calendar fields to set and which java.sql class
     * to build.
     */
    private static final int _TIMEVAL_TYPE_TIME = 100;
    private static final int _TIMEVAL_TYPE_DATE = 200;
    private static final int _TIMEVAL_TYPE_TIMESTAMP = 300;
    SolidConnection s_connection;
    protected SSA_STMT stmtHandler_;
    /**
     * Index passed as the first argument of every handle call made for this column or parameter.
     */
    protected int s_columnnumber_;
    /**
     * Column length; subclasses set it, and SolidTB treats a length at or above BLOBSIZE as long
     * data.
     */
    protected int s_columnlen_;
    protected byte[] s_columndata_;
    protected boolean s_isBlob_;
    /**
     * When set, kind-3 byte streams are decoded as big-endian byte pairs, and getRawBytes writes
     * two bytes per char.
     */
    protected boolean isunicode;
    protected boolean as_blob = false;

    SolidTA(SolidConnection solidconnection, SSA_STMT ssa_stmt, int columnnumber) {
        s_connection = solidconnection;
        s_columnnumber_ = columnnumber;
        stmtHandler_ = ssa_stmt;
        isunicode = false;
    }

    /**
     * Subclasses return TC, TB or TW here; the base value -1 matches none of the switch cases in
     * the setData methods.
     */
    int getInstanceType() {
        return -1;
    }

    /**
     * Delegates to the connection's check; each data transfer method calls it first.
     */
    protected void s_Chk() throws SQLException {
        s_connection.s_Chk();
    }

    /**
     * Streams a parameter value in chunks of at most 8192 bytes, each sent with a separate put
     * call, then ends the long parameter. length bytes are sent, fewer when the stream ends first.
     * An IOException of the stream ends the long parameter and fails the call with S1000.
     */
    protected void setData(InputStream inputstream, int length) throws SQLException {
        s_Chk();
        SolidDriver.println("SolidTA.setData(InputSteam, int) begin ... ", 3);
        try {
            int remaining = length;
            // chunkSize is SolidConst.BLOBSIZE, the largest amount sent in one put call.
            int chunkSize = SolidConst.BLOBSIZE;
            byte bytebuf[] = null;
            char charbuf[] = null;
            for(boolean more = true; more;) {
                SolidDriver.println("SolidTA.setData(InputSteam, int) inside while", 4);
                // count is the number of bytes wanted in this pass; the last pass wants only what
                // remains.
                int count = chunkSize;
                if(remaining <= chunkSize) {
                    count = remaining;
                    // The last chunk gets a buffer of exactly count bytes, so a binary or 8-bit
                    // put sends nothing extra; e.g. length 10000 gives a chunk of 8192 and then
                    // one of 1808. With length 0, one empty chunk is sent before the end marker.
                    bytebuf = new byte[count];
                    charbuf = new char[chunkSize];
                    more = false;
                } else {
                    // Full chunks reuse the same two buffers from pass to pass.
                    if(bytebuf == null)
                        bytebuf = new byte[chunkSize];
                    if(charbuf == null)
                        charbuf = new char[chunkSize];
                }
                // A non-UNICODE stream for type 3 is widened one byte per char, so each byte
                // becomes one character.
                int n = 0;
                if(getInstanceType() == TW && !isunicode) {
                    for(int c; n < count && (c = inputstream.read()) != -1; n++)
                        charbuf[n] = (char)c;

                } else {
                    // A short read is followed by more reads until the chunk is full.
                    for(int r; n < count && (r = inputstream.read(bytebuf, n, count - n)) > 0; n += r);
                }
                // A stream that ends early sends what it held as the last chunk.
                if(n < count) {
                    count = n;
                    // Trimming to n keeps the binary and 8-bit puts from sending bytes past those
                    // actually read.
                    bytebuf = Arrays.copyOf(bytebuf, n);
                    more = false;
                }
                // remaining drops by the bytes actually taken, so it reaches zero only when the
                // whole length has been read.
                remaining -= count;
                int offset = 0;
                switch(getInstanceType()) {
                case TC:
                    synchronized(s_connection.s_mutex) {
                        stmtHandler_.PutLong8BitStringParam(s_columnnumber_, bytebuf);
                    }
                    break;

                case TB:
                    synchronized(s_connection.s_mutex) {
                        stmtHandler_.PutLongBinaryParam(s_columnnumber_, bytebuf);
                    }
                    break;

                case TW:
                    // A UNICODE byte stream is turned into chars two bytes at a time; for an odd
                    // count, unicodebytesToString drops the last byte.
                    if(isunicode) {
                        synchronized(s_connection.s_mutex) {
                            stmtHandler_.PutLongUNICODEParam(s_columnnumber_, unicodebytesToString(bytebuf));
                        }
                        break;
                    }
                    synchronized(s_connection.s_mutex) {
                        // charbuf is never trimmed, so count limits the string to the characters
                        // read in this pass.
                        stmtHandler_.PutLongUNICODEParam(s_columnnumber_, new String(charbuf, offset, count));
                    }
                    break;
                }
            }

            // The end marker follows the last chunk, so the handle receives the value as one long
            // parameter.
            synchronized(s_connection.s_mutex) {
                stmtHandler_.EndPutLongParamData(s_columnnumber_);
            }
        }
        catch(SsaException ssaexception) {
            // Handle errors go to the connection's error routine with their text, SQL state and
            // code.
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception) {
            s_EndLongParamOnError(ioexception);
        }
    }

    /**
     * Decodes big-endian byte pairs, high byte first, into chars; e.g. bytes 0x00 0x41 give 'A'.
     * An odd final byte is ignored because the loop needs two bytes left.
     */
    String unicodebytesToString(byte bytes[]) {
        StringBuffer stringbuffer = new StringBuffer("");
        for(int i = 0; i < bytes.length - 1;) {
            char c = (char)(bytes[i++] << 8 | bytes[i++] & 0xff);
            stringbuffer.append(c);
        }

        return stringbuffer.toString();
    }

    /**
     * An IOException of a streamed value ends the long parameter all the same, so the next value
     * does not add to the chunks already sent, and fails the call with S1000.
     */
    private void s_EndLongParamOnError(IOException ioexception) throws SQLException {
        SolidDriver.println(ioexception, "IOException", 2);
        try {
            synchronized(s_connection.s_mutex) {
                stmtHandler_.EndPutLongParamData(s_columnnumber_);
            }
        }
        catch(Exception exception) {
        }
        s_connection.s_AddAndThrowError("S1000");
    }

    /**
     * Sends at most length characters from the reader, in chunks of 8192 characters. A reader that
     * ends early stops the loop after that chunk, which holds only the characters read. An
     * IOException of the reader ends the long parameter and fails the call with S1000.
     */
    protected void setData(Reader reader, int length) throws SQLException {
        s_Chk();
        try {
            int remaining = length;
            int chunkSize = SolidConst.BLOBSIZE;
            char chars[] = new char[chunkSize];
            for(boolean more = true; more;) {
                // Full chunk case: at least BLOBSIZE characters are still owed.
                if(remaining >= chunkSize) {
                    // A short read is followed by more reads until the chunk is full or the
                    // reader ends.
                    int read = 0;
                    for(int n; read < chunkSize && (n = reader.read(chars, read, chunkSize - read)) > 0; read += n);
                    if(read < chunkSize) {
                        // A reader that ends early shrinks the chunk to the characters read and
                        // stops the loop after sending it.
                        chars = Arrays.copyOf(chars, read);
                        more = false;
                    }
                    // remaining drops by a whole chunk even when fewer were read; in that case the
                    // loop has already been stopped through more.
                    remaining -= chunkSize;
                    // An exact multiple, e.g. length 16384, ends after two full chunks with no
                    // empty chunk after them.
                    if(remaining == 0)
                        more = false;
                } else {
                    // Tail case: fewer than BLOBSIZE remain; e.g. length 10000 sends 8192
                    // characters and then 1808. With length 0 this branch sends one empty chunk.
                    char tail[] = new char[remaining];
                    int read = 0;
                    for(int n; read < remaining && (n = reader.read(tail, read, remaining - read)) > 0; read += n);
                    int count = 0;
                    if(read > 0) {
                        count = read;
                        chars = new char[read];
                        System.arraycopy(tail, 0, chars, 0, read);
                    } else {
                        count = 0;
                        chars = new char[count];
                    }
                    more = false;
                }
                switch(getInstanceType()) {
                case TC:
                    synchronized(s_connection.s_mutex) {
                        // For kinds 1 and 2 the chars go through getRawBytes, which throws on a
                        // char above 0xFF unless isunicode is set.
                        stmtHandler_.PutLong8BitStringParam(s_columnnumber_, getRawBytes(chars));
                    }
                    break;

                case TB:
                    synchronized(s_connection.s_mutex) {
                        stmtHandler_.PutLongBinaryParam(s_columnnumber_, getRawBytes(chars));
                    }
                    break;

                case TW:
                    synchronized(s_connection.s_mutex) {
                        stmtHandler_.PutLongUNICODEParam(s_columnnumber_, new String(chars));
                    }
                    break;
                }
            }

            // As in the stream variant, this end marker is sent holding the connection mutex.
            synchronized(s_connection.s_mutex) {
                stmtHandler_.EndPutLongParamData(s_columnnumber_);
            }
        }
        catch(SsaException ssaexception) {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception) {
            s_EndLongParamOnError(ioexception);
        }
    }

    /**
     * Encodes chars as one byte each, or as two big-endian bytes each when isunicode is set; e.g.
     * 'A' gives 0x41, or 0x00 0x41. Without isunicode, a char above 0xFF throws a SQLException and
     * no bytes are returned.
     */
    byte[] getRawBytes(char chars[]) throws SQLException {
        int pos = 0;
        StringBuffer stringbuffer = new StringBuffer(String.valueOf(chars));
        byte bytes[] = new byte[isunicode ? 2 * stringbuffer.length() : stringbuffer.length()];
        for(int j = 0; j < stringbuffer.length(); j++) {
            char c = stringbuffer.charAt(j);
            if(isunicode) {
                bytes[pos] = (byte)(c >> 8);
                pos++;
            } else
            if(c >> 8 != 0)
                throw new SQLException("[Solid JDBC 04.50.0068]  Attempt to set UNICODE character to ASCII character field");
            bytes[pos] = (byte)(c & 0xff);
            pos++;
        }

        return bytes;
    }

    /**
     * Reads the whole text form of the value: a call with len 0 gives its length, a second one
     * the bytes.
     */
    String getTextData() throws SQLException {
        s_Chk();
        String value = null;
        try {
            // A one-byte buffer is enough for the length probe.
            byte[] bb = new byte[1];
            int len = stmtHandler_.Get8BitStringData(s_columnnumber_, 0, bb, 0);
            bb = new byte[len];
            len = stmtHandler_.Get8BitStringData(s_columnnumber_, 0, bb, len);
            // Math.min keeps the String within the buffer if the second call reports more than it
            // holds; the bytes are decoded with the platform default charset and trimmed of
            // leading and trailing white space.
            value = new String(bb, 0, Math.min(len, bb.length)).trim();
        }
        catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (IOException e) {
            s_connection.s_AddAndThrowError("08S01");
        }
        return value;
    }

    /**
     * Sends a value in its text form.
     */
    void setTextParam(String value) throws SQLException {
        s_Chk();
        try {
            synchronized (s_connection.s_mutex) {
                // getBytes encodes with the platform default charset, and the whole value goes in
                // one call rather than in chunks.
                stmtHandler_.Set8BitStringParam(s_columnnumber_, value.getBytes());
            }
        }
        catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (IOException e) {
            // An IOException while sending is reported as HYT00, while getTextData reports a read
            // failure as 08S01.
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    /**
     * The value with the given scale; a scale that would lose digits is an invalid assignment.
     */
    BigDecimal setScale(BigDecimal value, int scale) throws SQLException {
        // e.g. 1.50 set to scale 1 gives 1.5, but 1.55 set to scale 1 needs rounding, so setScale
        // throws ArithmeticException and the call ends with Invalid Assignment.
        try {
            return value.setScale(scale);
        }
        catch (ArithmeticException e) {
            s_InvAss();
        }
        // s_InvAss always throws, so this return is never reached.
        return null;
    }

    void s_InvAss() throws SQLException {
        throw new SQLException("[Solid JDBC 04.50.0068]  Invalid Assignment");
    }

    void s_InvCnv() throws SQLException {
        throw new SQLException("[Solid JDBC 04.50.0068]  Invalid Conversion ");
    }

    void s_InvDt() throws SQLException {
        throw new SQLException("[Solid JDBC 04.50.0068]  Invalid Date");
    }

    /**
     * The value passes only when it lies in the signed range of the mask's width. For example, with
     * mask 0xFF, -128 and 127 pass and -129 and 128 fail with 22005.
     */
    void s_ChkInt(SolidResultSet solidresultset, long value, long mask) throws SQLException {
        // A negative value maps to its one's complement, so -128 becomes 127, and one upper-bound
        // test then covers both signs.
        if(value < 0L)
            value = -value - 1;
        // mask >> 1 is the largest positive value of the width, 0x7F for mask 0xFF; any bit set
        // above it fails the test.
        if(value != (value & (mask >> 1)))
            s_connection.s_AddAndThrowError("22005");
    }

    /**
     * The range is judged on the value cut toward zero, so 127.9 passes as 127 and gets a
     * truncation warning, while 128.0 throws. A fractional part adds a data truncation warning to
     * the result set.
     */
    void ChkDoubleToByte(SolidResultSet solidresultset, double d) throws SQLException {
        int i = (int)d;
        if(i > 127 || i < -128)
            throw new SQLException("[Solid JDBC 04.50.0068]  Invalid Conversion ");
        if(d != i)
            solidresultset.DataTruncWrn(s_columnnumber_, 16, 3);
    }

    /**
     * Values from -32768 to 32767 pass this test. Anything outside throws with 07006 as the
     * message text.
     */
    void ChkDoubleToShort(SolidResultSet solidresultset, double d) throws SQLException {
        int i = (int)d;
        if(i > 32767 || i < -32768)
            throw new SQLException("07006");
        if(d != i)
            solidresultset.DataTruncWrn(s_columnnumber_, 16, 5);
    }

    /**
     * Casting to long keeps values just past the int range visible; e.g. 2147483648.0 stays
     * 2147483648 and fails, where an int cast would clamp it to Integer.MAX_VALUE and pass.
     */
    void ChkDoubleToInt(SolidResultSet solidresultset, double d) throws SQLException {
        long l = (long)d;
        if(l > Integer.MAX_VALUE || l < Integer.MIN_VALUE)
            throw new SQLException("07006");
        if(d != l)
            solidresultset.DataTruncWrn(s_columnnumber_, 16, 10);
    }

    /**
     * There is no range check: only a fractional part, or a value the long cast cannot hold, makes
     * d differ from its cast and raises the warning. Nothing here throws.
     */
    void ChkDoubleToLong(SolidResultSet solidresultset, double d) throws SQLException {
        if(d != (long)d)
            solidresultset.DataTruncWrn(s_columnnumber_, 16, 10);
    }

    /**
     * Subclasses extend this to drop their own buffers, as SolidTB does with its pending value.
     */
    void s_clear() {
        s_connection = null;
        s_columndata_ = null;
        stmtHandler_ = null;
    }

    void setMaxFieldSize(int size){}

    abstract String getString(SolidResultSet solidresultset) throws SQLException;

    abstract void setString(String value) throws SQLException;

    /**
     * From here on, each typed getter raises Invalid Assignment and each setter Invalid Conversion
     * unless a subclass overrides it; the return values after the throw are never reached.
     */
    boolean getBoolean(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return false;
    }

    void setBoolean(boolean value) throws SQLException {
        s_InvCnv();
    }

    byte getByte(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0;
    }

    void setByte(byte value) throws SQLException {
        s_InvCnv();
    }

    short getShort(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0;
    }

    void setShort(short value) throws SQLException {
        s_InvCnv();
    }

    int getInt(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0;
    }

    void setInt(int value) throws SQLException {
        s_InvCnv();
    }

    long getLong(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0L;
    }

    void setLong(long l) throws SQLException {
        s_InvCnv();
    }

    float getFloat(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0.0F;
    }

    void setFloat(float f) throws SQLException {
        s_InvCnv();
    }

    double getDouble(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return 0.0D;
    }

    void setDouble(double d) throws SQLException {
        s_InvCnv();
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale) throws SQLException {
        s_InvAss();
        return null;
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setBigDecimal(BigDecimal bigdecimal) throws SQLException {
        s_InvCnv();
    }

    /**
     * Sends the stored value to the handle; subclasses choose between a single set and chunked
     * puts.
     */
    public abstract void setParameterData() throws SQLException;

    byte[] getBytes(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setBytes(byte bytes[]) throws SQLException {
        s_InvCnv();
    }

    Date getDate(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    Date getDate(SolidResultSet solidresultset, Calendar calendar) throws SQLException {
        s_InvAss();
        return null;
    }

    void setDate(Date date) throws SQLException {
        s_InvCnv();
    }

    void setDate(Date date, Calendar calendar) throws SQLException {
        s_InvCnv();
    }

    void setTime(Time time, Calendar calendar) throws SQLException {
        s_InvCnv();
    }

    void setTimestamp(Timestamp timestamp, Calendar calendar) throws SQLException {
        s_InvCnv();
    }

    Time getTime(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    Time getTime(SolidResultSet solidresultset, Calendar calendar) throws SQLException {
        s_InvAss();
        return null;
    }

    Timestamp getTimestamp(SolidResultSet solidresultset, Calendar calendar) throws SQLException {
        s_InvAss();
        return null;
    }

    void setTime(Time time) throws SQLException {
        s_InvCnv();
    }

    Timestamp getTimestamp(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setTimestamp(Timestamp timestamp) throws SQLException {
        s_InvCnv();
    }

    InputStream getAsciiStream(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setAsciiStream(InputStream inputstream, int length) throws SQLException {
        s_InvCnv();
    }

    InputStream getUnicodeStream(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setUnicodeStream(InputStream inputstream, int length) throws SQLException {
        s_InvCnv();
    }

    InputStream getBinaryStream(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setBinaryStream(InputStream inputstream, int length) throws SQLException {
        s_InvCnv();
    }

    public Reader getCharacterStream(SolidResultSet solidresultset) throws SQLException {
        s_InvAss();
        return null;
    }

    void setCharacterStream(Reader reader, int length) throws SQLException {
        s_InvCnv();
    }

    /**
     * Builds a Date, Time or Timestamp from its fields in the client zone, then adds the offset
     * difference between the client and user zones at that time. For example, client +2h and user
     * +0h shifts the result by +7200000 ms. The type codes 100, 200 and 300 select time, date and
     * timestamp. Any other code throws through s_InvDt.
     */
    private java.util.Date createTimeVal(int type, int year, int month, int day, int hour, int minute, 
            int second, int nanos, Calendar clientCalendar, Calendar userCalendar) throws Exception {
        java.util.Date date = null;
        // The temporary calendar is this call's own and starts cleared, so fields this type does
        // not set, including milliseconds, are zero.
        Calendar tmpCalendar = new java.util.GregorianCalendar(clientCalendar.getTimeZone());
        tmpCalendar.clear();
        if(type == _TIMEVAL_TYPE_DATE || type == _TIMEVAL_TYPE_TIMESTAMP) {
            tmpCalendar.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so month 3 is stored as 2.
            tmpCalendar.set(Calendar.MONTH, month - 1);
            tmpCalendar.set(Calendar.DAY_OF_MONTH, day);
        }
        if(type == _TIMEVAL_TYPE_TIME || type == _TIMEVAL_TYPE_TIMESTAMP) {
            tmpCalendar.set(Calendar.HOUR_OF_DAY, hour);
            tmpCalendar.set(Calendar.MINUTE, minute);
            tmpCalendar.set(Calendar.SECOND, second);
        }
        // zone offset plus daylight saving offset of each zone at the value's time
        long clientOffset = tmpCalendar.get(Calendar.ZONE_OFFSET) + tmpCalendar.get(Calendar.DST_OFFSET);
        long userOffset = userCalendar.getTimeZone().getOffset(tmpCalendar.getTimeInMillis());
        long shift = 0L;
        // e.g. client UTC+1 and user UTC-5 give a shift of 6 h, which is 21600000 ms added to the
        // instant.
        if(clientOffset != userOffset)
            shift = clientOffset - userOffset;
        switch(type) {
        case _TIMEVAL_TYPE_DATE:
            date = new Date(tmpCalendar.getTime().getTime() + shift);
            break;

        case _TIMEVAL_TYPE_TIME:
            date = new Time(tmpCalendar.getTime().getTime() + shift);
            break;

        case _TIMEVAL_TYPE_TIMESTAMP:
            date = new Timestamp(tmpCalendar.getTime().getTime() + shift);
            ((Timestamp)date).setNanos(nanos);
            break;

        default:
            s_InvDt();
            break;
        }
        return date;
    }

    protected Date createDate(int year, int month, int day, Calendar calendar) throws Exception {
        // Without a calendar, Date.valueOf parses the fields in the JVM default zone; with one,
        // the value is built by createTimeVal using the connection's client-zone calendar and the
        // given calendar as the user zone.
        if(calendar == null)
            return Date.valueOf(year + "-" + month + "-" + day);
        else
            return (Date)createTimeVal(_TIMEVAL_TYPE_DATE, year, month, day, 0, 0, 0, 0, s_connection.getClientTimeZoneCalendar(), calendar);
    }

    protected Time createTime(int hour, int minute, int second, Calendar calendar) throws Exception {
        if(calendar == null)
            return Time.valueOf(hour + ":" + minute + ":" + second);
        else
            return (Time)createTimeVal(_TIMEVAL_TYPE_TIME, 0, 0, 0, hour, minute, second, 0, s_connection.getClientTimeZoneCalendar(), calendar);
    }

    protected Timestamp createTimestamp(int year, int month, int day, int hour, int minute, int second, 
            int nanos, Calendar calendar) throws Exception {
        if(calendar == null) {
            String s;
            // left-pad the nanoseconds to nine digits
            for(s = String.valueOf(nanos); s.length() < 9; s = "0" + s);
            // e.g. nanos 5000 becomes 000005000, so the fraction reads as 5 microseconds rather
            // than half a second.
            return Timestamp.valueOf(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "." + s);
        } else {
            return (Timestamp)createTimeVal(_TIMEVAL_TYPE_TIMESTAMP, year, month, day, hour, minute, second, nanos, s_connection.getClientTimeZoneCalendar(), calendar);
        }
    }
}
