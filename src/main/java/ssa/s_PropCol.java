/*
 * Presents the properties one reply gave for a result column or parameter through the SSA_PROP
 * calls: every read goes to the wrapped container and ignores index, and every write fails with
 * HY092.
 */
package ssa;

/**
 * The properties of one result column or parameter, as the server describes it (363 sql type,
 * 364 length, 368 name, 384 parameter type ...). The list is read-only.
 */
public final class s_PropCol implements SSA_PROP {

	private final s_PropContainer props;

	public s_PropCol(s_PropContainer props) {
		this.props = props;
	}

	public s_PropContainer getProps() {
		return props;
	}

	public s_AttrType getAtype() {
		// A parameter's list carries 384, so its presence selects the parameter ids over the
		// column ids; an id that is absent reads as 0.
		boolean param = props.has(384);
		return new s_AttrType(props.s_getLong(param ? 384 : 363), props.s_getLong(param ? 385 : 364),
				props.s_getLong(param ? 387 : 366));
	}

	public boolean GetBooleanProperty(int id, int index) throws SsaException {
		return props.s_getBoolean(id);
	}

	public int GetIntegerProperty(int id, int index) throws SsaException {
		return props.s_getLong(id);
	}

	public String GetStringProperty(int id, int index) throws SsaException {
		return props.s_getString(id);
	}

	public void SetBooleanProperty(int id, int index, boolean value) throws SsaException {
		throw new SsaException("HY092");
	}

	public void SetIntegerProperty(int id, int index, int value) throws SsaException {
		throw new SsaException("HY092");
	}

	public void SetStringProperty(int id, int index, String value) throws SsaException {
		throw new SsaException("HY092");
	}
}
