/*
 * Keeps properties in a map that remembers insertion order, filled either by the s_put calls or by
 * read from a frame, and sends them with write in that same order. The Java class of a stored
 * value decides its wire type, and the typed getters answer 0, false or null when an id is missing
 * or holds another type.
 */
package ssa;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Properties sent with a request or a reply: an id and a value that is an int ("long"), a
 * boolean, a string or an int array. On the wire: the count, then id, type and value of each.
 */
public final class s_PropContainer {

	private static final int T_LONG = 1;
	private static final int T_BOOLEAN = 2;
	private static final int T_STRING = 3;
	private static final int T_LONGARRAY = 4;

	private final LinkedHashMap<Integer, Object> props = new LinkedHashMap<Integer, Object>();

	public s_PropContainer() {
	}

	public s_PropContainer(s_Rpc rpc) throws IOException {
		read(rpc);
	}

	public void read(s_Rpc rpc) throws IOException {
		// read adds to what the container already holds; a repeated id overwrites the earlier
		// value and keeps its first position.
		for (int n = rpc.s_read_int(); n > 0; n--) {
			int key = rpc.s_read_int();
			switch (rpc.s_read_int()) {
				case T_LONG:
					s_putLong(key, rpc.s_read_long());
					break;
				case T_BOOLEAN:
					s_putBoolean(key, rpc.s_read_int() != 0);
					break;
				case T_STRING:
					s_putString(key, rpc.s_read_metastr());
					break;
				case T_LONGARRAY: {
					int a[] = new int[rpc.s_read_int()];
					for (int i = 0; i < a.length; i++)
						a[i] = rpc.s_read_long();
					s_putLongArray(key, a);
					break;
				}
				default:
					// An unknown type code stops the read at once and leaves the rest of the frame
					// unread.
					throw new IOException("Invalid property type");
			}
		}
	}

	public void write(s_Rpc rpc) throws IOException {
		rpc.s_write_int(props.size());
		for (java.util.Map.Entry<Integer, Object> e : props.entrySet()) {
			Object v = e.getValue();
			rpc.s_write_int(e.getKey());
			if (v instanceof Integer) {
				rpc.s_write_int(T_LONG);
				rpc.s_write_long((Integer) v);
			} else if (v instanceof Boolean) {
				rpc.s_write_int(T_BOOLEAN);
				rpc.s_write_int((Boolean) v ? 1 : 0);
			} else if (v instanceof int[]) {
				int a[] = (int[]) v;
				rpc.s_write_int(T_LONGARRAY);
				rpc.s_write_int(a.length);
				for (int i = 0; i < a.length; i++)
					rpc.s_write_long(a[i]);
			} else {
				rpc.s_write_int(T_STRING);
				rpc.s_write_metastr((String) v);
			}
		}
	}

	public void s_putLong(int key, int value) {
		props.put(key, value);
	}

	public void s_putBoolean(int key, boolean value) {
		props.put(key, value);
	}

	public void s_putString(int key, String value) {
		props.put(key, value);
	}

	public void s_putLongArray(int key, int[] value) {
		props.put(key, value);
	}

	public boolean has(int key) {
		return props.containsKey(key);
	}

	public int s_getLong(int key) {
		Object v = props.get(key);
		return v instanceof Integer ? (Integer) v : 0;
	}

	public boolean s_getBoolean(int key) {
		return Boolean.TRUE.equals(props.get(key));
	}

	public String s_getString(int key) {
		Object v = props.get(key);
		return v instanceof String ? (String) v : null;
	}

	public int[] s_getLongArray(int key) {
		// Returns null when the id is absent.
		return (int[]) props.get(key);
	}

	public Enumeration<Integer> getKeyEnumeration() {
		return Collections.enumeration(props.keySet());
	}

	/**
	 * The next key of the enumeration, 0 when there is none.
	 */
	public int getKey(Enumeration<Integer> e) {
		// A stored key 0 reads the same as the end here.
		return e.hasMoreElements() ? e.nextElement() : 0;
	}
}
