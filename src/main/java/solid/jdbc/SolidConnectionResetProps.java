package solid.jdbc;

/**
 * Session settings a pooled connection is returned to when it is freed.
 */
final class SolidConnectionResetProps {
	/**
	 * Plain fields with Java defaults until set: null strings, isolation 0 and both flags false.
	 */
	String catalog;
	int isolation;
	boolean isReadOnly;
	boolean autoCommit;
	String schema;
}
