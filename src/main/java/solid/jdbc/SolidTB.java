/*
 * Binary column converter: getters read the column through the statement handle, and setters only
 * store the value until setParameterData sends it. A data length at or above BLOBSIZE, after any
 * max field size cap, makes reads go through the blob stream and reader classes instead of one
 * buffer. Each setter keeps one pending source (byte array, long string, input stream or reader)
 * and clears the others. setParameterData picks the transfer by which source is set and by the
 * stored length.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.DataTruncation;
import java.sql.SQLException;

import ssa.SsaException;

public final class SolidTB extends SolidTA
{
    /**
     * Short value waiting to be sent, or the bytes last read by getData.
     */
    private byte[] s_value;
    /**
     * Statement max field size; zero or less means no cap on the length read.
     */
    private int maxfieldsize;
    /**
     * Length of the pending value: a byte count, a character count or the length passed with a
     * stream.
     */
    private int s_length = 0;
    private InputStream s_inStream = null;
    private Reader s_Reader = null;
    /**
     * A string longer than BLOBSIZE, kept as text until it is sent in chunks.
     */
    private String s_stringValue = null;

    SolidTB(SolidConnection solidconnection, int columnnumber, SolidStatement solidstatement, SolidColProp solidcolprop)
    {
        super(solidconnection, solidstatement.s_stmtHandler, columnnumber);
        SolidDriver.println("SolidTB's Constructor begin ... ", 3);
        s_columnnumber_ = columnnumber;
        s_columnlen_ = solidcolprop.s_ci_len;
        // Initial long-data flag from the declared length; isBlob recomputes it from the row's
        // actual data.
        s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
        try
        {
            // A failure is only logged and leaves maxfieldsize at zero, which means no cap.
            maxfieldsize = solidstatement.getMaxFieldSize();
        }
        catch (SQLException sqlexception)
        {
            SolidDriver.println(sqlexception, "Exception", 2);
        }
    }

    /**
     * Probes the data length with a zero-length read, caps it by maxfieldsize, and stores the
     * length and flag for the next read; e.g. 10000 bytes with max field size 5000 give 5000,
     * below BLOBSIZE, so the value is not long data.
     */
    boolean isBlob() throws SQLException
    {
        s_Chk();
        byte probe[] = new byte[1];
        try
        {
            s_columnlen_ = stmtHandler_.GetBinaryData(s_columnnumber_, 0, probe, 0);
        }
        catch (SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch (IOException ioexception)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        s_columnlen_ = maxfieldsize <= 0 || maxfieldsize >= s_columnlen_ ? s_columnlen_ : maxfieldsize;
        s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
        return s_isBlob_;
    }

    private void getData() throws SQLException
    {
        s_Chk();
      SolidDriver.println("SolidTB.getData() begin ... ", 4);
        int offset = 0;
        // getData relies on s_columnlen_ from a preceding isBlob call; the cap is applied again
        // here.
        int length = maxfieldsize <= 0 || maxfieldsize >= s_columnlen_ ? s_columnlen_ : maxfieldsize;
        s_value = new byte[length];
        try
        {
            // The whole value is read in one call starting at offset 0.
            stmtHandler_.GetBinaryData(s_columnnumber_, offset, s_value, length);
        }
        catch (SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch (IOException ioexception)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
    }

    private void setData() throws SQLException
    {
        s_Chk();
        try {
            synchronized(s_connection.s_mutex) {
                stmtHandler_.SetBinaryParam(s_columnnumber_, s_value);
            }
        }
        catch(SsaException ssaexception){
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception){
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    /**
     * Sends a long string as binary in chunks of 8192 characters. Each character is narrowed to
     * its low byte; a character above 0xFF is rejected before anything is sent. length must not
     * exceed value.length().
     */
    private void setData(String value, int length) throws SQLException
    {
        s_Chk();
        // Called only for its check: it throws on a char above 0xFF before any chunk is sent, and
        // the bytes it returns are not used.
        getRawBytes(value.toCharArray());
        int offset = 0;
        boolean more = true;
        char chars[] = new char[SolidConst.BLOBSIZE];
        try
        {
            while(more)
            {
                if(length >= SolidConst.BLOBSIZE)
                {
                    // Full chunks reuse the chars buffer; only the tail gets a buffer of its own
                    // length.
                    value.getChars(offset, offset + SolidConst.BLOBSIZE, chars, 0);
                    length -= SolidConst.BLOBSIZE;
                    offset += SolidConst.BLOBSIZE;
                    if(length == 0)
                        more = false;
                } else
                {
                    chars = new char[length];
                    value.getChars(offset, offset + length, chars, 0);
                    more = false;
                }
                byte bytes[] = new byte[chars.length];
                for(int k = 0; k < bytes.length; k++)
                    bytes[k] = (byte)chars[k];

                stmtHandler_.PutLongBinaryParam(s_columnnumber_, bytes);
            }

            stmtHandler_.EndPutLongParamData(s_columnnumber_);
        }
        catch(SsaException ssaexception) {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception){
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    int getInstanceType() {
        return TB;
    }

    private void s_ChkParValue() throws SQLException
    {
        // A value longer than the column is rejected with DataTruncation before it is sent.
        if(s_value.length > s_columnlen_)
            throw new DataTruncation(s_columnnumber_, true, false, s_value.length, s_columnlen_);
    }

    private void s_ChkParValue(int length) throws SQLException
    {
        if(length > s_columnlen_)
            throw new DataTruncation(s_columnnumber_ + 1, true, false, length, s_columnlen_);
    }

    void s_clear()
    {
        super.s_clear();
        s_value = null;
    }

    String getString(SolidResultSet solidresultset) throws SQLException
    {
        // Long data is read one byte at a time from the blob stream and each byte widened to a
        // char; shorter data is read whole and decoded with the platform default charset.
        if(isBlob())
        {
            InputStream inputstream = getLongStream(solidresultset);
            char chars[] = new char[s_columnlen_];
            try
            {
                for(int i = 0; i < s_columnlen_; i++)
                    chars[i] = (char)inputstream.read();

            }
            catch(IOException ioexception)
            {
                SolidDriver.println(ioexception, "Exception", 2);
                s_connection.s_AddAndThrowError("S1000");
            }
            return new String(chars);
        } else
        {
            getData();
            return new String(s_value);
        }
    }

    /**
     * Same pairing as the base method: high byte first, and an odd last byte is dropped.
     */
    String unicodebytesToString(byte bytes[])
    {
        StringBuffer stringbuffer = new StringBuffer("");
        for(int i = 0; i < bytes.length - 1;){
            char c = (char)(bytes[i++] << 8 | bytes[i++] & 0xff);
            stringbuffer.append(c);
        }
        return stringbuffer.toString();
    }

    void setString(String value) throws SQLException
    {
        s_Reader = null;
        s_inStream = null;
        // s_length holds the character count on both paths, and setParameterData compares it with
        // BLOBSIZE; e.g. 8192 characters take the short path and 8193 the chunked one. A short
        // string is encoded now with the default charset and checked against the column length.
        int length = value.length();
        if(length > SolidConst.BLOBSIZE){
            s_value = null;
            s_stringValue = value;
        }else
        {
            s_stringValue = null;
            s_value = value.getBytes();
            s_ChkParValue();
        }
        s_length = length;
    }

    byte[] getBytes(SolidResultSet solidresultset) throws SQLException
    {
        // isBlob first refreshes the length that getData reads, so long data is also read whole
        // here into one array.
        isBlob();
        getData();
        return s_value;
    }

    void setBytes(byte bytes[]) throws SQLException
    {
        // Arrays of BLOBSIZE bytes or more are streamed; smaller ones are copied, so later changes
        // to the caller's array do not alter the pending value.
        if(bytes.length >= SolidConst.BLOBSIZE){
            setBinaryStream(new ByteArrayInputStream(bytes), bytes.length);
        }else{
            s_Reader = null;
            s_stringValue = null;
            s_inStream = null;
            s_length = bytes.length;
            s_value = new byte[s_length];
            System.arraycopy(bytes, 0, s_value, 0, s_length);
            s_ChkParValue();
        }
    }

    InputStream getAsciiStream(SolidResultSet solidresultset) throws SQLException
    {
        return getLongStream(solidresultset);
    }

    void setAsciiStream(InputStream inputstream, int length) throws SQLException
    {
        // Only checks the length and records the stream; the stream is read when setParameterData
        // runs.
        s_ChkParValue(length);
        s_Reader = null;
        s_stringValue = null;
        s_value = null;
        s_inStream = inputstream;
        s_length = length;
    }

    InputStream getUnicodeStream(SolidResultSet solidresultset) throws SQLException
    {
        return getLongStream(solidresultset);
    }

    void setUnicodeStream(InputStream inputstream, int length) throws SQLException
    {
        s_ChkParValue(length);
        s_Reader = null;
        s_stringValue = null;
        s_value = null;
        s_inStream = inputstream;
        s_length = length;
    }

    InputStream getBinaryStream(SolidResultSet solidresultset) throws SQLException
    {
        SolidDriver.println("SolidTB.getBinaryStream begin ... ", 4);
        return getLongStream(solidresultset);
    }

    void setBinaryStream(InputStream inputstream, int length) throws SQLException
    {
        s_ChkParValue(length);
        s_Reader = null;
        s_stringValue = null;
        s_value = null;
        s_inStream = inputstream;
        s_length = length;
    }

    public Reader getCharacterStream(SolidResultSet solidresultset) throws SQLException
    {
        // Every value is read through the blob reader, whatever its length.
        isBlob();
        return new SolidBlobReader(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
    }

    public void setCharacterStream(Reader reader, int length) throws SQLException
    {
        s_ChkParValue(length);
        s_inStream = null;
        s_stringValue = null;
        s_value = null;
        s_Reader = reader;
        s_length = length;
    }

    InputStream getLongStream(SolidResultSet solidresultset) throws SQLException
    {
        SolidDriver.println("SolidTB.getLongStream(SolidResultSet) begin ...", 4);
        // Long data is read on demand through the blob stream; short data is read now and wrapped
        // in memory.
        if(isBlob())
        {
            return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
        } else
        {
            SolidDriver.println("Inside the SolidTB.getLongStream before getData() ", 5);
            getData();
            return new ByteArrayInputStream(s_value);
        }
    }

    public void setParameterData() throws SQLException
    {
        // With neither stream nor reader set, s_length above BLOBSIZE means setString kept a long
        // string; otherwise the short byte value goes in one call. A stream goes to the base byte
        // setData, which sends binary puts for kind 2, and a reader goes to the character setData.
        if(s_inStream == null && s_Reader == null)
        {
            if(s_length > SolidConst.BLOBSIZE){
                setData(s_stringValue, s_length);
            }else{
                setData();
            }
        }else if(s_Reader == null)
            setData(s_inStream, s_length);
        else
            setData(s_Reader, s_length);
    }
}
