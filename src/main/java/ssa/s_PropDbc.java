package ssa;

/**
 * The property list of a network connection (s_Dbc.GetConnectPropertyList).
 * 5 isolation 0..3, 6 connect timeout ms, 7 exec timeout ms, 9 autocommit, 10 read-only,
 * 134 current catalog, 154 server code base, 157 default isolation, 351 catalog supported,
 * 354 admin only, 355 connection open, 392 CHAR padding, 2003/2004 server product name and
 * version, 6001 (index: type) the length of the type's conversion list, 6002 (index: entry
 * number << 16 | type) an entry of it.
 */
final class s_PropDbc implements SSA_PROP {

	private final s_Dbc dbc;

	s_PropDbc(s_Dbc dbc) {
		this.dbc = dbc;
	}

	/**
	 * index matters only for 6001 and 6002; unknown ids raise HY092 in every getter and setter.
	 */
	public boolean GetBooleanProperty(int id, int index) throws SsaException {
		switch (id) {
			case 9:
				return dbc.getAutoCommit();
			case 10:
				return dbc.getReadOnly();
			case 351:
				return dbc.supp_catalog();
			case 355:
				return dbc.s_isOpen();
			case 392:
				return dbc.getCharPadding();
			default:
				throw new SsaException("HY092");
		}
	}

	public int GetIntegerProperty(int id, int index) throws SsaException {
		switch (id) {
			case 5:
				return dbc.getTransactionIsolation();
			case 6:
				return dbc.getConnectTimeoutMs();
			case 7:
				return dbc.getExecTimeoutMs();
			case 154:
				return dbc.getDBMSCodeBaseInt();
			case 157:
				return dbc.getDefaultTransactionIsolation();
			case 6001:
				return dbc.getConvertInfoCount(index);
			case 6002:
				// The low 16 bits are the type and the rest is the entry number. Index (3 << 16) |
				// 12, which is 196620, asks for entry 3 of type 12's list.
				return dbc.getConvertInfoElement((short) index, index >>> 16);
			default:
				throw new SsaException("HY092");
		}
	}

	public String GetStringProperty(int id, int index) throws SsaException {
		switch (id) {
			case 134:
				return dbc.get_current_catalog();
			case 2003:
				return dbc.getProductname();
			case 2004:
				return dbc.getProductversion();
			default:
				throw new SsaException("HY092");
		}
	}

	public void SetBooleanProperty(int id, int index, boolean value) throws SsaException {
		switch (id) {
			case 9:
				dbc.setAutoCommit(value);
				break;
			case 10:
				dbc.setReadOnly(value);
				break;
			// 354 can be set but not read back through this list.
			case 354:
				dbc.set_admin_only(value);
				break;
			default:
				throw new SsaException("HY092");
		}
	}

	public void SetIntegerProperty(int id, int index, int value) throws SsaException {
		switch (id) {
			case 5:
				dbc.setTransactionIsolation(value);
				break;
			case 6:
				dbc.setConnectTimeoutMs(value);
				break;
			case 7:
				dbc.setExecTimeoutMs(value);
				break;
			default:
				throw new SsaException("HY092");
		}
	}

	/**
	 * No string property can be set here; 134, 2003 and 2004 are read-only.
	 */
	public void SetStringProperty(int id, int index, String value) throws SsaException {
		throw new SsaException("HY092");
	}
}
