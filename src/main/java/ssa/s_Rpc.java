package ssa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The RPC framing over TCP. A frame is service, function and payload length, then the payload;
 * s_write_begin ... s_write_end builds and sends one, s_read_begin ... s_read_end takes one.
 * Ints and "longs" are 32 bits, big-endian; a metastr is its UTF-8 length (-1 for null) and
 * bytes.
 */
public final class s_Rpc {

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private ByteArrayOutputStream wbuf;
	private DataOutputStream wout;
	private DataInputStream rin;
	private int wservice;
	private int wfunction;
	private int rservice;
	private int rfunction;
	private boolean unicodeData;
	private boolean unicodeSql;

	public s_Rpc() {
	}

	/**
	 * The server side of an accepted link.
	 */
	public s_Rpc(Socket socket) throws IOException {
		open(socket);
	}

	private void open(Socket s) throws IOException {
		socket = s;
		// Each frame goes out in one flush and then waits for its reply, so small frames are sent
		// at once rather than held back by Nagle's algorithm.
		socket.setTcpNoDelay(true);
		in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
		out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
	}

	public void s_connect(String host, int port, int timeoutms) throws IOException {
		Socket s = new Socket();
		// A timeout of 0 waits without limit.
		s.connect(new InetSocketAddress(host, port), timeoutms);
		open(s);
	}

	/**
	 * The read timeout in milliseconds, 0 for none.
	 */
	public void setTimeout(int ms) {
		try {
			if (socket != null)
				socket.setSoTimeout(ms);
		} catch (IOException e) {
			// the socket is closed; the next call reports it
		}
	}

	/**
	 * The UNICODE modes of data and SQL that the login agreed on; strings always travel as
	 * UTF-8 here, so the modes are only recorded.
	 */
	public void useUnicodeData(boolean b) {
		unicodeData = b;
	}

	public void useUnicodeSql(boolean b) {
		unicodeSql = b;
	}

	public String getMachineName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	public void s_write_begin(int service, int function) throws IOException {
		wservice = service;
		wfunction = function;
		// The payload is built in memory so its length can go ahead of it in the header. A new
		// begin drops any frame not yet ended.
		wbuf = new ByteArrayOutputStream();
		wout = new DataOutputStream(wbuf);
	}

	public void s_write_end() throws IOException {
		if (out == null)
			throw new IOException("Not connected");
		out.writeInt(wservice);
		out.writeInt(wfunction);
		out.writeInt(wbuf.size());
		wbuf.writeTo(out);
		out.flush();
		wbuf = null;
	}

	public void s_read_begin() throws IOException {
		if (in == null)
			throw new IOException("Not connected");
		rservice = in.readInt();
		rfunction = in.readInt();
		// The whole payload is read at once, so the s_read_* calls never wait on the socket.
		// Reading past the payload throws EOFException.
		byte b[] = new byte[in.readInt()];
		in.readFully(b);
		rin = new DataInputStream(new ByteArrayInputStream(b));
	}

	public void s_read_end() {
		rin = null;
	}

	/**
	 * Service and function of the frame last read.
	 */
	public int getService() {
		return rservice;
	}

	public int getFunction() {
		return rfunction;
	}

	public void s_write_int(int i) throws IOException {
		wout.writeInt(i);
	}

	public void s_write_long(int l) throws IOException {
		wout.writeInt(l);
	}

	public void s_write_buf(byte[] b, int len) throws IOException {
		wout.write(b, 0, len);
	}

	public void s_write_metastr(String s) throws IOException {
		if (s == null) {
			wout.writeInt(-1);
		} else {
			// The length is in bytes, not characters: "héllo" goes out as 6 and then its bytes.
			byte b[] = s.getBytes(StandardCharsets.UTF_8);
			wout.writeInt(b.length);
			wout.write(b);
		}
	}

	public int s_read_int() throws IOException {
		return rin.readInt();
	}

	public int s_read_long() throws IOException {
		return rin.readInt();
	}

	public void s_read_buf(byte[] b, int len) throws IOException {
		rin.readFully(b, 0, len);
	}

	public String s_read_metastr() throws IOException {
		int len = rin.readInt();
		if (len < 0)
			return null;
		byte b[] = new byte[len];
		rin.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	public void s_disconnect() throws IOException {
		Socket s = socket;
		in = null;
		out = null;
		if (s != null)
			s.close();
	}

	/**
	 * Closes the socket from another thread, so a call waiting on it ends with an IOException.
	 */
	public void s_break() throws IOException {
		// Leaves the streams in place, unlike s_disconnect.
		if (socket != null)
			socket.close();
	}
}
