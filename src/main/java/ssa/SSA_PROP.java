package ssa;

/**
 * A property list: a property id and an index (0 where the property has one value).
 */
public interface SSA_PROP {

	boolean GetBooleanProperty(int id, int index) throws SsaException;

	/**
	 * Every getter and setter addresses a property by id and index; each value type has its own
	 * pair.
	 */
	int GetIntegerProperty(int id, int index) throws SsaException;

	String GetStringProperty(int id, int index) throws SsaException;

	void SetBooleanProperty(int id, int index, boolean value) throws SsaException;

	void SetIntegerProperty(int id, int index, int value) throws SsaException;

	void SetStringProperty(int id, int index, String value) throws SsaException;
}
