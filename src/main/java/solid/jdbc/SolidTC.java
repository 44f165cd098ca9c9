/*
 * Binds and reads one character column or parameter as 8-bit text. Reads go through isBlob(),
 * which measures the current value and caps it at the statement's max field size, then either pull
 * the whole value into s_columndata_ through getColumnData and getData, or hand back a streaming
 * reader for long values. Typed getters parse that text and map parse failures to s_InvAss or
 * s_InvDt, while typed setters render the value as a string and check its length against the
 * column. Each setter leaves at most one pending source (s_value, s_inStream or s_Reader) for
 * setParameterData to send, and CHAR results can be right-padded with spaces.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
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
import java.sql.Types;

/**
 * SolidTC is a class representing SQL char, varchar and longvarchar
 * type in Solid JDBC-driver.
 *
 */


 final class SolidTC extends SolidTA {

    /**
     * Cap kept only if getMaxFieldSize() fails; in the length checks below zero means no cap.
     */
    private int     maxfieldsize = 256;
    /**
     * Pending string parameter, and also the last text decoded by getData().
     */
    private String  s_value;
    /**
     * Pending stream parameter; with s_Reader below, at most one of these and s_value is non-null
     * after any setter, and s_length holds the caller's declared length for either.
     */
    private InputStream s_inStream = null;
    private int     s_length = 0;
    private Reader  s_Reader = null;
    /**
     * Declared column length, kept apart because isBlob() overwrites s_columnlen_ with each row's
     * measured length.
     */
    private int     s_colmaxlen_ = 0;
    /**
     * SQL type from the column properties; only Types.CHAR is eligible for space padding.
     */
    private int     s_colsqltype_;

    SolidTC(SolidConnection connection,
            int             columnnumber,
            SolidStatement  statement,
            SolidColProp    prop)
    {
        super(connection, statement.s_stmtHandler, columnnumber);
        s_columnlen_ = prop.s_ci_len;
        s_colmaxlen_ = s_columnlen_;
        s_colsqltype_ = prop.s_ci_sqltype;

        // First guess from the declared length; isBlob() recomputes it for each value read.
        s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
        try {
          maxfieldsize = statement.getMaxFieldSize();
        }
        catch (SQLException e1) {
           // A failure is logged rather than thrown, so the 256 default stays in force.
           SolidDriver.println(e1, "Exception",2);
        }
    }


    /**
     * Uses the return of a zero-length read into a one-byte buffer as the value's length, caps it
     * at a positive maxfieldsize, and classes the value as long when the capped length reaches
     * BLOBSIZE. Example: a 100000-byte value with a cap of 256 becomes 256 and, if BLOBSIZE is
     * larger, takes the in-memory path.
     */
    boolean isBlob() throws SQLException {
        s_Chk();

        byte[] bb = new byte[1];
        try {
            s_columnlen_ = stmtHandler_.Get8BitStringData(s_columnnumber_, 0, bb, 0);
            s_columnlen_ = (maxfieldsize>0 && maxfieldsize < s_columnlen_) ? maxfieldsize : s_columnlen_;
        }
        catch (ssa.SsaException e) {
            // Driver errors are raised through the connection; an I/O failure maps to SQLState
            // 08S01, communication link failure.
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (java.io.IOException e) {
            s_connection.s_AddAndThrowError("08S01");
        }
        s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
        return s_isBlob_;
    }

    /**
     * Decodes each byte as one char (ISO-8859-1), so the string length equals the byte count from
     * getColumnData().
     */
    private String getData(int offset) throws SQLException
    {
       int len = getColumnData(offset);
       s_value = new String(s_columndata_, 0, len, StandardCharsets.ISO_8859_1);
       return s_value;
    }

    private int getColumnData(int offset) throws SQLException {
        // isBlob() measures the current row's value, so the buffer below holds it whole.
        isBlob();
        int len = -1;
        
        // The value is fetched whole in one call, long or short. A positive maxfieldsize caps it,
        // e.g. a 100-byte limit on a 500-char value gives a 100-byte buffer.
        int blocksize = s_columnlen_;
        blocksize = (maxfieldsize>0 && maxfieldsize < blocksize) ? maxfieldsize : blocksize;
        s_columndata_ = new byte[blocksize];

        try {
            len = stmtHandler_.Get8BitStringData(s_columnnumber_, offset, s_columndata_, blocksize);
            // Clipped so the returned length never exceeds the buffer the call filled.
            len = (len > blocksize) ? blocksize : len;
        }
        catch (ssa.SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        catch (java.io.IOException e) {
            s_connection.s_AddAndThrowError("08S01");
        }
        return len;
    }

  /**
   * Sets the corresponding value.
   */
    private void setData() throws SQLException
    {
        // Sends s_value either in one call or, when it reaches BLOBSIZE chars, as a sequence of
        // chunked puts closed by EndPutLongParamData.
        s_Chk();

        int len = s_value.length();
        // Each char goes as one byte (ISO-8859-1); a character above 0xFF is rejected here, before
        // anything is sent.
        getRawBytes(s_value.toCharArray());
        /* long values are sent in 8K chunks */
        if (len >= SolidConst.BLOBSIZE) {
        	int blocksize = SolidConst.BLOBSIZE;
        	int count = 0;
        	boolean hasMore = true;
        	char[] bb = new char[blocksize];

    		 try {
    	        // With a block size of B, a value of 2.5B chars sends two full blocks and then a
    	        // final block of 0.5B; a value of exactly 2B sends one block in the first branch
    	        // and the last one in the else branch.
    	        while (hasMore) {
    	          if (len > blocksize) {
   	                 s_value.getChars(count ,count+blocksize,bb, 0);
    	             len = len - blocksize;
    	             count = count + blocksize;
    	             if (len == 0) {
    	            	 hasMore = false;
    	             }
    	          }
    	          else {
      	              bb = new char[len];
    	          	  s_value.getChars(count ,count+len,bb, 0);
    	          	  hasMore = false;
    	          }
    	          // Each char is narrowed to its low byte (ISO-8859-1), as on the short path below.
    	          byte[] bytes = new byte[bb.length];
    	          for (int i=0; i<bytes.length; i++)
    	        	bytes[i] = (byte) bb[i];
    	          stmtHandler_.PutLong8BitStringParam(s_columnnumber_, bytes);
    	        }
    	        // Runs once after the last chunk to close the sequence of PutLong8BitStringParam
    	        // calls for this parameter.
    	        stmtHandler_.EndPutLongParamData(s_columnnumber_);
    	      }
    	      catch (ssa.SsaException e) {
    	         s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    	      }
    	      catch (java.io.IOException e) {
    	         // I/O failures while sending map to SQLState HYT00, timeout expired.
    	         s_connection.s_AddAndThrowError("HYT00");
    	      }
        }
        else {
            byte[] bb = s_value.getBytes(StandardCharsets.ISO_8859_1);
        	try {
        		// The single put runs under the connection's mutex.
        		synchronized (s_connection.s_mutex) {
        			stmtHandler_.Set8BitStringParam(s_columnnumber_, bb);
        		}
        	}
        	catch(ssa.SsaException e) {
        		 s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        	}
        	catch(java.io.IOException e) {
        		 s_connection.s_AddAndThrowError("HYT00");
        	}
        }
    }


    int getInstanceType()
    {
        return TC;
    }

    private void s_ChkParValue()
        throws SQLException
    {
        // Counts chars, which match the bytes sent since each char goes as one byte. Example: a
        // 12-char string for a column of length 10 throws DataTruncation with 12 and 10 as data
        // and transfer sizes, at index s_columnnumber_ plus one.
        if(s_value.length() > s_columnlen_)   {
            throw new DataTruncation(1+s_columnnumber_, true, false,
                                 s_value.length(), s_columnlen_);
        }
    }

    /**
     * Same check for stream and reader parameters, using the caller's declared length rather than
     * the content.
     */
    private void s_ChkParValue(int len)
        throws SQLException
    {
        if(len > s_columnlen_)   {
            throw new DataTruncation(1+s_columnnumber_, true, false,
                                len, s_columnlen_);
        }
    }


    /**
     * Pads only CHAR columns when the connection enables it; the target is the declared length, or
     * maxfieldsize if nonzero and smaller. Example: CHAR(10), 3 bytes read, no cap: a 10-byte
     * array holding the 3 bytes followed by 7 spaces. Otherwise the fetch buffer itself is
     * returned.
     */
    private byte[] getPaddedColumnData(int len) {
        if (s_connection.useCharPadding && s_colsqltype_ == Types.CHAR) {
            int maxlen;
            maxlen = (maxfieldsize == 0 || maxfieldsize >= s_colmaxlen_ ) ? s_colmaxlen_ : maxfieldsize;
            int pad = maxlen - len;
            if (pad > 0) {
                byte[] b = new byte[ maxlen ];
                System.arraycopy(s_columndata_, 0, b, 0, len);
                // Padding starts at s_columnlen_, the value length measured by isBlob() for the read.
                for (int i=s_columnlen_; i < maxlen; i++)
                    b[i] = ' ';
                return b;
            }
        }
        return s_columndata_;
    }

    
    /**
     * Example: CHAR(10) holding "abc" gives "abc" plus 7 spaces with no cap, or "abc" plus 2
     * spaces with a max field size of 5.
     */
    private String getPaddedColumnString(String s) {
        if (s_connection.useCharPadding && s_colsqltype_ == Types.CHAR) {
            int maxlen;
            maxlen = (maxfieldsize == 0 || maxfieldsize >= s_colmaxlen_ ) ? s_colmaxlen_ : maxfieldsize;
            int pad = maxlen - s.length();
            if (pad > 0) {
                char[] ch = new char[pad];
                for (int i=0; i < pad; i++)
                    ch[i] = ' ';
                s = s + new String(ch);
            }
        }
        return s;
    }

    
   
    
    /**
     * Long values are read byte by byte from the stream for the s_columnlen_ measured by isBlob(),
     * each byte becoming one char, and get no padding on that path.
     */
    String getString(SolidResultSet rs) throws SQLException {
        if (isBlob()) {
            InputStream is = getLongStream(rs);
            char[] ch = new char[s_columnlen_];
            try {
                for (int i = 0; i < s_columnlen_; i++) {
                    ch[i] = (char) is.read();
                }
            } catch (java.io.IOException e) {
                SolidDriver.println(e, "Exception", 2);
                // S1000 is the general-error SQLState.
                s_connection.s_AddAndThrowError("S1000");
            }
            return new String(ch);
        } else {
            return getPaddedColumnString(getData(0));   
        }
    }

    void setString(String x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = x;
        s_ChkParValue();
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException {
        // Any nonzero integer text is true; non-numeric text fails inside getLong().
        return getLong(rs) != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        // Stored as "1" or "0"; unlike the other setters no length check is made.
        if (x)
            s_value = String.valueOf(1);
        else
            s_value = String.valueOf(0);
    }

    byte getByte(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        // The range check sees the full long before the cast keeps only the low 8 bits.
        s_ChkInt(rs, x, 0x00FF);
        return (byte) x;
    }

    void setByte(byte x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

  /*
   * Here should if the character is not a number maybe we should
   * try to convert it ?
   */

    short getShort(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0xFFFF);
        return (short) x;
    }

    void setShort(short x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

  /*
   * Here should if the character is not a number maybe we should
   * try to convert it ?
   */

    int getInt(SolidResultSet rs) throws SQLException {
        long x = getLong(rs);
        s_ChkInt(rs, x, 0xFFFFFFFFL);
        return (int) x;
    }

    void setInt(int x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    long getLong(SolidResultSet rs) throws SQLException {
        long lv = 0;
        try {
            // Parses the unpadded text as fetched; a NumberFormatException becomes s_InvAss().
            lv = Long.parseLong(getData(0));
        } catch (NumberFormatException e) {
            s_InvAss();
        }
        return lv;
    }

    void setLong(long x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    float getFloat(SolidResultSet rs) throws SQLException {
        float f = 0.0F;
        try {
            // Any exception from parsing, not only NumberFormatException, maps to s_InvAss().
            f = Float.parseFloat(getData(0));
        } catch (Exception e) {
            s_InvAss();
        }
        return f;
    }

    void setFloat(float x)
            throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    double getDouble(SolidResultSet rs)
            throws SQLException {
        double f = 0;
        try {
            f = Double.parseDouble(getData(0));
        } catch (Exception e) {
            s_InvAss();
        }
        return f;
    }

    void setDouble(double x)
            throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = String.valueOf(x);
        s_ChkParValue();
    }

    BigDecimal getBigDecimal(
        SolidResultSet rs,
        int scale)
        throws SQLException {
        try {
            // A scale that would lose digits is an invalid assignment, as in the other accessors.
            return setScale(new BigDecimal(getData(0)), scale);
        } catch (NumberFormatException e) {
            s_InvAss();
        }
        return null;
    }

    /**
     * BigDecimal getBigDecimal(SolidResultSet)[int]
     *
     * returns the column value as a big decimal
     *
     */
    BigDecimal getBigDecimal(
        SolidResultSet rs)
        throws SQLException {
        try {
            // The scale is whatever the text carries, e.g. "1.50" gives scale 2.
            return new BigDecimal(getData(0));
        } catch (NumberFormatException e) {
            s_InvAss();
        }
        return null;
    }

    /**
     * void setBigDecimal(BigDecimal)[int]
     *
     * sets the column value as a big decimal
     *
     */
    void setBigDecimal(BigDecimal x) throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = x.toString();
        s_ChkParValue();
    }

    byte[] getBytes(SolidResultSet rs)
            throws SQLException {
        // Unlike getData(), this encodes with the platform default charset, after CHAR padding.
        return getPaddedColumnString(getData(0)).getBytes();
    }
    /**
     * Date getDate(SolidResultSet)[int]
     *
     * returns the column value as Date
     */
    Date getDate(SolidResultSet rs)
            throws SQLException {
        Date date = null;
        try {
            // Date.valueOf needs yyyy-[m]m-[d]d text, and the Time and Timestamp getters below
            // likewise need JDBC escape forms; any failure becomes s_InvDt().
            date = Date.valueOf(getData(0));
        } catch (Exception e) {
            s_InvDt();
        }
        return date;
    }

    /**
     * Sets the date value as a SQL DATE
     */
    void setDate(Date x)
            throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = x.toString();
        s_ChkParValue();
    }

    Time getTime(SolidResultSet rs)
            throws SQLException {
        Time time = null;
        try {
            time = Time.valueOf(getData(0));
        } catch (Exception e) {
            s_InvDt();
        }
        return time;
    }

    void setTime(Time x)
            throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = x.toString();
        s_ChkParValue();
    }

    Timestamp getTimestamp(SolidResultSet rs)
            throws SQLException {
        Timestamp ts = null;
        try {
            ts = Timestamp.valueOf(getData(0));
        } catch (Exception e) {
            s_InvDt();
        }
        return ts;
    }

    void setTimestamp(Timestamp x)
            throws SQLException {
        s_Reader = null;
        s_inStream = null;
        s_value = x.toString();
        s_ChkParValue();
    }

    /**
     * ASCII, Unicode and binary streams all return the same raw bytes through getLongStream().
     */
    InputStream getAsciiStream(SolidResultSet rs)
            throws SQLException {
        return getLongStream(rs);
    }

    void setAsciiStream(InputStream x, int length)
            throws SQLException {
        s_Reader = null;
        s_value = null;
        // The length is checked before the stream is stored; if it throws, the string and reader
        // sources are already cleared.
        s_ChkParValue(length);
        s_inStream = x;
        s_length = length;
    }

    void setBinaryStream(InputStream x, int length)
            throws SQLException {
        s_Reader = null;
        s_value = null;
        s_ChkParValue(length);
        s_inStream = x;
        s_length = length;
    }

    InputStream getUnicodeStream(SolidResultSet rs)
            throws SQLException {
        return getLongStream(rs);
    }

    void setUnicodeStream(InputStream x, int length)
            throws SQLException {
        s_Reader = null;
        s_value = null;
        s_ChkParValue(length);

        s_inStream = x;
        s_length = length;
    }


    InputStream getBinaryStream(SolidResultSet rs)
            throws SQLException {
        return getLongStream(rs);
    }

  public Reader getCharacterStream(SolidResultSet rs)
         throws SQLException

    { s_Chk();
      // Long values get a reader that fetches on demand with the measured length and cap; short
      // ones are read whole and padded like getString().
      if ( isBlob() )
          return new SolidBlobReader(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
      else {
          return new StringReader(getPaddedColumnString(getData(0)));
      }
    }


  /**
   * The caller's length is what setParameterData later passes on with the reader.
   */
  public void setCharacterStream(Reader x, int length)
         throws SQLException

    { s_inStream = null;
      s_value = null;
      s_ChkParValue(length);
      s_Reader = x;
      s_length = length;
    }

    InputStream getLongStream(SolidResultSet rs)
            throws SQLException {
        // Long values stream from the server; short ones come from the fetched, possibly padded,
        // byte buffer.
        if ( isBlob() )
           return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
        else {
          return new ByteArrayInputStream(getPaddedColumnData(getColumnData(0)));
        }
    }  


    /**
     * Sends whichever source the last setter left: with no stream and no reader the string path of
     * setData() runs, a stream goes through setData(InputStream, int) and a reader through
     * setData(Reader, int), both with s_length.
     */
    public void setParameterData()
        throws SQLException
        {
            if (s_inStream == null && s_Reader == null) {
                this.setData();
            }
            else if (s_Reader==null) {
                this.setData(s_inStream, s_length);    
            }
            else {
                this.setData(s_Reader, s_length);                	
            }
                
        }

}
