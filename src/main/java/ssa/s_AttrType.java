package ssa;

/**
 * The data type of a column or parameter: the server's type code, length and scale.
 */
public final class s_AttrType {

	private final int sqltype;
	private final int length;
	private final int scale;

	/**
	 * Built only within package ssa, by s_PropCol.getAtype; the fields never change.
	 */
	s_AttrType(int sqltype, int length, int scale) {
		this.sqltype = sqltype;
		this.length = length;
		this.scale = scale;
	}

	public int getSqlType() {
		return sqltype;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}
}
