/*
 * Streams a column value as characters by fetching it from the statement handle in chunks of at
 * most SolidConst.BLOBSIZE and handing them out one at a time. read() counts the characters
 * returned in byte_count_ and calls getData with that count as the offset whenever a chunk
 * boundary is reached or the current chunk is used up. getData chooses the fetch call from the
 * kind of blob_sta_: unicode data for instance type TW, otherwise binary or 8-bit data decoded
 * byte by byte. read(char[], int, int) is built on the single-character read, and close() makes
 * every later read return -1.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.Reader;

import ssa.SSA_STMT;
import ssa.SsaException;

/*
 * BLOBReader
 */
final class SolidBlobReader extends Reader {

    /**
     * Current chunk; getData sets it, and read() clears it before each refill so that a fetch
     * giving no chunk shows as null.
     */
    private String s_value_;
    private int col_no_;
    private int col_len_;
    /**
     * Characters returned so far; it is also the offset passed to getData for the next chunk and
     * is compared with col_len_ to detect the end.
     */
    private int byte_count_ = 0;
    private SSA_STMT stmtHandler_;
    private SolidTA blob_sta_;
    private final int max_ = SolidConst.BLOBSIZE;
    /**
     * Position of the next character in s_value_; set back to 0 after each refill.
     */
    private int index_;
    private boolean s_isclosed_;
    /**
     * Length of the current chunk on the unicode and char paths; -1 until such a chunk is fetched,
     * and 0 marks an empty chunk, which ends reading in read().
     */
    private int sw_available = -1;
    /**
     * Read once from blob_sta_ here; read() compares it with SolidTA.TW to apply the field-size
     * limit.
     */
    private int instancetype = -1;
    /**
     * A value of 0 turns the field-size checks in read() off.
     */
    private int maxfieldsize;

    public SolidBlobReader(
        int col_no, 
        SSA_STMT stmtHandler, 
        int col_len, 
        int maxfieldsize,
        SolidTA blob_sta) {
        this.col_no_ = col_no;
        this.stmtHandler_ = stmtHandler;
        this.col_len_ = col_len;
        this.maxfieldsize = maxfieldsize;
        this.blob_sta_ = blob_sta;
        this.s_value_ = null;
        this.s_isclosed_ = false;
        sw_available = -1;

        //check instance type
        instancetype = blob_sta_.getInstanceType();
    }

    /**
     * Fills s_value_ with the chunk starting at offset; an SsaException or IOException is thrown
     * on as an IOException, which read() passes to its caller.
     */
    private void getData(int offset) throws IOException {
        // instance type 3: unicode data
        if (SolidTA.TW == blob_sta_.getInstanceType()) {
            try {
                s_value_ = stmtHandler_.GetUNICODEData(col_no_, offset, max_);
                sw_available = s_value_.length();
            } catch (SsaException ssa_e) {
                throw new IOException(ssa_e.errstr, ssa_e);
            } catch (IOException io_ex) {
                throw io_ex;
            }
        } else {
            // Fetch length is what remains of the column, capped at max_: with col_len_ 10000 and
            // offset 8192 it is 1808.
            int len;
            if ((col_len_ - offset) > max_)
                len = max_;
            else
                len = (col_len_ - offset);
            byte[] outbuff = new byte[len];
            try {
                if (blob_sta_ instanceof SolidTB) {	//BINARY method
                    stmtHandler_.GetBinaryData(
                        col_no_,
                        offset,
                        outbuff,
                        len);
                    s_value_ = unicodebytesToString(outbuff);
                } else if (blob_sta_ instanceof SolidTC) {	//CHAR method
                    stmtHandler_.Get8BitStringData(
                        col_no_,
                        offset,
                        outbuff,
                        len);
                    s_value_ = unicodebytesToString(outbuff);
                    sw_available = s_value_.length();
                }
            } catch (SsaException ssa_e) {
                throw new IOException(ssa_e.errstr, ssa_e);
            } catch (IOException I_ex) {
                throw I_ex;
            }
        }
    }

    /**
     * Turns each byte into the char with the same unsigned value, so (byte)-23 becomes 233 and 65
     * stays 'A'; no multi-byte decoding is done.
     */
    String unicodebytesToString(byte[] in) {
        StringBuffer sb_ret = new StringBuffer("");
        for (int i = 0, len = in.length; i < len; ) {
            if (in[i] < 0) {
                sb_ret.append((char) (256 + in[i++]));
            } else {
                sb_ret.append((char) in[i++]);
            }
        }
        return sb_ret.toString();
    }

    /**
     * Returns the next character as an int from 0 to 65535, or -1 when closed, at col_len_
     * characters, at the field-size limit, or when no more data comes back.
     */
    public int read() throws java.io.IOException {
        if (s_isclosed_
            || (sw_available == 0)
            || (byte_count_ == col_len_)) {
            return -1;
        }

        // With a nonzero limit the stream ends once twice the count equals it, so a limit of 100
        // stops after 50 characters; for TW data the count itself is also compared with the limit.
        if (maxfieldsize != 0) {
            if (2 * byte_count_ == maxfieldsize) {
                return -1;
            }
            if (instancetype == SolidTA.TW && (byte_count_ == maxfieldsize)) {
                return -1;
            }

        }

        // Refills at every multiple of max_ and whenever the current chunk is exhausted; s_value_
        // is cleared first so a fetch that gives no chunk is seen as null.
        if ((byte_count_ % max_ == 0)
            || (sw_available == index_)) {
            s_value_ = null;
            getData(byte_count_);
            if (s_value_ == null)
                return -1;
            index_ = 0;
        }

        // After a refill index_ is 0, so this returns -1 only when the new chunk is empty.
        if (index_ == sw_available) {
            return -1;
        }
        char value = s_value_.charAt(index_++);
        byte_count_++;
        return value;
    }

    /**
     * Fills cbuf from off with up to len characters through read() and returns how many were
     * stored, or -1 if none was available; an IOException after the first character ends the loop
     * and the characters already stored are returned.
     */
    public int read(char[] cbuf, int off, int len) throws java.io.IOException {
        if (cbuf == null) {
            throw new NullPointerException();
        }
        if ((off < 0) || (off > cbuf.length) || (len < 0) ||
            ((off + len) > cbuf.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        int c = read();
        if (c == -1) {
            return -1;
        }
        cbuf[off] = (char) c;

        int i = 1;
        try {
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (cbuf != null) {
                    cbuf[off + i] = (char) c;
                }
            }
        } catch (IOException ee) {
        }
        return i;
    }

    /**
     * A later read() returns -1.
     */
    public void close() throws java.io.IOException {
        s_isclosed_ = true;
        s_value_ = null;
        stmtHandler_ = null;
    }

}
