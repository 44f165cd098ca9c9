package ssa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes the password for the login: the SHA-256 digest of the key and the text, so the
 * password itself never crosses the network. The server encodes its own copy the same way and
 * compares.
 */
public final class s_Crypt {

	private static final int DIGEST_LENGTH = 32;

	private final byte key[];

	public s_Crypt(byte key[]) {
		// A copy, so later changes to the caller's array leave the key as it was.
		this.key = key.clone();
	}

	/**
	 * Always 32, whatever the input length; out must hold at least that many bytes.
	 */
	public int outLength(int inLength) {
		return DIGEST_LENGTH;
	}

	public void s_encrypt(byte in[], byte out[]) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(key);
			md.update(in);
			System.arraycopy(md.digest(), 0, out, 0, DIGEST_LENGTH);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-256
			throw new IllegalStateException(e);
		}
	}
}
