/*
 * Serves one column as a byte stream fetched from the statement handle in chunks. fill loads the
 * range at offset_ into buf_, and the read methods drain buf_ through index_, calling fill only
 * when it is used up. close drops the handle, so a later read throws from fill.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Reads a long column value in chunks of SolidConst.BLOBSIZE, up to col_len bytes (the caller has
 * already capped col_len by the max field size). Wide values give the low byte of each char.
 */
final class SolidBlobInputStream extends InputStream {

    private final int col_no_;
    private final int col_len_;
    private final SolidTA blob_sta_;
    private SSA_STMT stmtHandler_;
    private byte[] buf_ = new byte[0];
    private int index_ = 0;
    private int offset_ = 0;

    SolidBlobInputStream(int col_no, SSA_STMT stmtHandler, int col_len, int maxfieldsize, SolidTA blob_sta) {
        this.col_no_ = col_no;
        this.stmtHandler_ = stmtHandler;
        this.col_len_ = col_len;
        this.blob_sta_ = blob_sta;
    }

    /**
     * Fetches the chunk at offset_; false at the end of the value.
     */
    private boolean fill() throws IOException {
        if (stmtHandler_ == null)
            throw new IOException("Stream closed");
        // Once offset_ reaches col_len_, no request is made and the stream ends; the last request
        // covers only what remains.
        int len = Math.min(SolidConst.BLOBSIZE, col_len_ - offset_);
        if (len <= 0)
            return false;
        try {
            if (blob_sta_.getInstanceType() == SolidTA.TW) {
                String s = stmtHandler_.GetUNICODEData(col_no_, offset_, len);
                buf_ = new byte[s.length()];
                for (int i = 0; i < buf_.length; i++)
                    buf_[i] = (byte) s.charAt(i);
            } else {
                byte[] b = new byte[len];
                int total = (blob_sta_ instanceof SolidTB)
                    ? stmtHandler_.GetBinaryData(col_no_, offset_, b, len)
                    : stmtHandler_.Get8BitStringData(col_no_, offset_, b, len);
                // With offset_ 0, len 100 and total 60, buf_ is cut to 60 bytes; a negative
                // difference gives an empty buffer.
                buf_ = (total - offset_ < len) ? Arrays.copyOf(b, Math.max(0, total - offset_)) : b;
            }
        } catch (SsaException e) {
            throw new IOException(e.errstr, e);
        }
        index_ = 0;
        offset_ += buf_.length;
        // An empty chunk ends the stream even before col_len_ is reached.
        return buf_.length > 0;
    }

    public int read() throws IOException {
        if (index_ == buf_.length && !fill())
            return -1;
        // Masking makes a byte of -1 read as 255, which leaves -1 free to mark the end of data.
        return buf_[index_++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        Objects.checkFromIndexSize(off, len, b.length);
        if (len == 0)
            return 0;
        if (index_ == buf_.length && !fill())
            return -1;
        int n = Math.min(len, buf_.length - index_);
        System.arraycopy(buf_, index_, b, off, n);
        index_ += n;
        return n;
    }

    public int available() {
        // Counts the buffered rest plus the declared bytes not yet fetched: buf_ of 100 with
        // index_ 40, col_len_ 300 and offset_ 200 gives 60 + 100 = 160.
        return (stmtHandler_ == null) ? 0 : buf_.length - index_ + Math.max(0, col_len_ - offset_);
    }

    public void close() {
        stmtHandler_ = null;
        buf_ = new byte[0];
        index_ = 0;
    }
}
