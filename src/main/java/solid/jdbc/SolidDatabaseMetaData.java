/*
 * Answers JDBC metadata for one SolidConnection. Server facts such as the product name, version,
 * default isolation and type conversions come from the connection's property list via s_prop, and
 * an SsaException raised there is handed to the connection's s_AddAndThrowError. Catalog methods
 * pick one of the SQL constants, sometimes append a filter and a sort order, and run it through
 * s_query, which binds the arguments in marker order. Arguments meant as exact names go through
 * s_name first so wildcard characters in them match literally, while pattern arguments are bound
 * as given. Other answers are fixed values, a few of them tied to the connection's isCatalogSupp_
 * flag.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import ssa.SSA_PROP;
import ssa.SsaException;

/**
 * Describes the driver and the server of a connection. The catalog queries read the standard
 * INFORMATION_SCHEMA views through the driver's own statements; a null pattern matches all.
 */
public class SolidDatabaseMetaData implements DatabaseMetaData {

	/**
	 * Every LIKE in these queries is followed by this clause, which makes backslash the escape
	 * character. The Java literal holds one backslash, so the SQL reads ESCAPE '\', the same
	 * character getSearchStringEscape reports and s_name inserts.
	 */
	private static final String ESC = " ESCAPE '\\'";

	/**
	 * DISTINCT is needed because SCHEMATA has one row per schema, so a catalog holding several
	 * schemas would otherwise repeat.
	 */
	private static final String CATALOGS_SQL =
		"SELECT DISTINCT CATALOG_NAME AS TABLE_CAT FROM INFORMATION_SCHEMA.SCHEMATA ORDER BY TABLE_CAT";

	/**
	 * Binds two parameters in order, catalog then schema; getSchemas escapes the catalog so it
	 * matches exactly, while the schema stays a pattern.
	 */
	private static final String SCHEMAS_SQL =
		"SELECT SCHEMA_NAME AS TABLE_SCHEM, CATALOG_NAME AS TABLE_CATALOG"
		+ " FROM INFORMATION_SCHEMA.SCHEMATA"
		+ " WHERE CATALOG_NAME LIKE ?" + ESC + " AND SCHEMA_NAME LIKE ?" + ESC
		+ " ORDER BY TABLE_CATALOG, TABLE_SCHEM";

	/**
	 * Renames 'BASE TABLE' to 'TABLE' and passes other values through, so 'VIEW' stays 'VIEW'. The
	 * same expression appears in the select list, in getTableTypes and in the type filter of
	 * getTables, so callers filter by the names they were shown.
	 */
	private static final String TABLE_TYPE_EXPR =
		"CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END";

	private static final String TABLE_TYPES_SQL =
		"SELECT DISTINCT " + TABLE_TYPE_EXPR + " AS TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES"
		+ " ORDER BY TABLE_TYPE";

	/**
	 * The typed NULL columns fill out the column set and order that JDBC defines for getTables,
	 * with no data behind them. The text ends after the third LIKE and has no ORDER BY, because
	 * getTables may append an IN filter before adding TABLES_ORDER.
	 */
	private static final String TABLES_SQL =
		"SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME, "
		+ TABLE_TYPE_EXPR + " AS TABLE_TYPE, CAST(NULL AS VARCHAR(128)) AS REMARKS,"
		+ " CAST(NULL AS VARCHAR(128)) AS TYPE_CAT, CAST(NULL AS VARCHAR(128)) AS TYPE_SCHEM,"
		+ " CAST(NULL AS VARCHAR(128)) AS TYPE_NAME, CAST(NULL AS VARCHAR(128)) AS SELF_REFERENCING_COL_NAME,"
		+ " CAST(NULL AS VARCHAR(128)) AS REF_GENERATION"
		+ " FROM INFORMATION_SCHEMA.TABLES"
		+ " WHERE TABLE_CATALOG LIKE ?" + ESC + " AND TABLE_SCHEMA LIKE ?" + ESC
		+ " AND TABLE_NAME LIKE ?" + ESC;

	private static final String TABLES_ORDER = " ORDER BY TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME";

	/**
	 * Maps the declared type name, or DATA_TYPE when none is declared, to a java.sql.Types number
	 * spliced in as a literal; unlisted names give Types.OTHER. COLUMN_SIZE takes the character
	 * length capped at Integer.MAX_VALUE so the INTEGER cast fits, else the numeric precision,
	 * else 10, 8 or 19 for DATE, TIME or TIMESTAMP plus one for the point and the fraction digits,
	 * so TIMESTAMP with precision 3 gives 19 + 3 + 1 = 23; other types give NULL. NULLABLE treats
	 * everything but 'NO' as nullable. Binds catalog, schema, table and column.
	 */
	private static final String COLUMNS_SQL =
		"SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME, COLUMN_NAME,"
		+ " CASE COALESCE(DECLARED_DATA_TYPE, DATA_TYPE) WHEN 'CHARACTER' THEN " + Types.CHAR
		+ " WHEN 'CHARACTER VARYING' THEN " + Types.VARCHAR
		+ " WHEN 'CHARACTER LARGE OBJECT' THEN " + Types.LONGVARCHAR
		+ " WHEN 'BINARY' THEN " + Types.BINARY
		+ " WHEN 'BINARY VARYING' THEN " + Types.VARBINARY
		+ " WHEN 'BINARY LARGE OBJECT' THEN " + Types.LONGVARBINARY
		+ " WHEN 'BOOLEAN' THEN " + Types.BIT
		+ " WHEN 'TINYINT' THEN " + Types.TINYINT
		+ " WHEN 'SMALLINT' THEN " + Types.SMALLINT
		+ " WHEN 'INTEGER' THEN " + Types.INTEGER
		+ " WHEN 'BIGINT' THEN " + Types.BIGINT
		+ " WHEN 'NUMERIC' THEN " + Types.NUMERIC
		+ " WHEN 'DECIMAL' THEN " + Types.DECIMAL
		+ " WHEN 'REAL' THEN " + Types.REAL
		+ " WHEN 'FLOAT' THEN " + Types.FLOAT
		+ " WHEN 'DOUBLE PRECISION' THEN " + Types.DOUBLE
		+ " WHEN 'DATE' THEN " + Types.DATE
		+ " WHEN 'TIME' THEN " + Types.TIME
		+ " WHEN 'TIMESTAMP' THEN " + Types.TIMESTAMP
		+ " ELSE " + Types.OTHER + " END AS DATA_TYPE,"
		+ " COALESCE(DECLARED_DATA_TYPE, DATA_TYPE) AS TYPE_NAME,"
		+ " CAST(CASE WHEN CHARACTER_MAXIMUM_LENGTH > 2147483647 THEN 2147483647"
		+ " ELSE COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
		+ " CASE DATA_TYPE WHEN 'DATE' THEN 10 WHEN 'TIME' THEN 8 WHEN 'TIMESTAMP' THEN 19 END"
		+ " + CASE WHEN DATETIME_PRECISION > 0 THEN DATETIME_PRECISION + 1 ELSE 0 END) END AS INTEGER)"
		+ " AS COLUMN_SIZE,"
		+ " CAST(NULL AS INTEGER) AS BUFFER_LENGTH, COALESCE(NUMERIC_SCALE, DATETIME_PRECISION) AS DECIMAL_DIGITS,"
		+ " NUMERIC_PRECISION_RADIX AS NUM_PREC_RADIX,"
		+ " CASE IS_NULLABLE WHEN 'NO' THEN " + columnNoNulls + " ELSE " + columnNullable + " END AS NULLABLE,"
		+ " CAST(NULL AS VARCHAR(128)) AS REMARKS, COLUMN_DEFAULT AS COLUMN_DEF,"
		+ " CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB,"
		+ " CAST(CASE WHEN CHARACTER_OCTET_LENGTH > 2147483647 THEN 2147483647"
		+ " ELSE CHARACTER_OCTET_LENGTH END AS INTEGER) AS CHAR_OCTET_LENGTH,"
		+ " ORDINAL_POSITION, IS_NULLABLE,"
		+ " CAST(NULL AS VARCHAR(128)) AS SCOPE_CATALOG, CAST(NULL AS VARCHAR(128)) AS SCOPE_SCHEMA,"
		+ " CAST(NULL AS VARCHAR(128)) AS SCOPE_TABLE, CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE,"
		+ " CASE IS_IDENTITY WHEN 'YES' THEN 'YES' ELSE 'NO' END AS IS_AUTOINCREMENT,"
		+ " CASE IS_GENERATED WHEN 'ALWAYS' THEN 'YES' ELSE 'NO' END AS IS_GENERATEDCOLUMN"
		+ " FROM INFORMATION_SCHEMA.COLUMNS"
		+ " WHERE TABLE_CATALOG LIKE ?" + ESC + " AND TABLE_SCHEMA LIKE ?" + ESC
		+ " AND TABLE_NAME LIKE ?" + ESC + " AND COLUMN_NAME LIKE ?" + ESC
		+ " ORDER BY TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION";

	/**
	 * Joins each key column to its constraint on catalog, schema and name, and keeps only primary
	 * keys; KEY_SEQ is the column's position in the key. Rows come sorted by COLUMN_NAME.
	 * getPrimaryKeys escapes all three arguments, so they match names exactly.
	 */
	private static final String PRIMARY_KEYS_SQL =
		"SELECT K.TABLE_CATALOG AS TABLE_CAT, K.TABLE_SCHEMA AS TABLE_SCHEM, K.TABLE_NAME, K.COLUMN_NAME,"
		+ " CAST(K.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME"
		+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
		+ " ON K.CONSTRAINT_CATALOG = C.CONSTRAINT_CATALOG AND K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA"
		+ " AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
		+ " WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY'"
		+ " AND K.TABLE_CATALOG LIKE ?" + ESC + " AND K.TABLE_SCHEMA LIKE ?" + ESC
		+ " AND K.TABLE_NAME LIKE ?" + ESC
		+ " ORDER BY COLUMN_NAME";

	/**
	 * NON_UNIQUE is the negation of the column's IS_UNIQUE flag, TYPE is always tableIndexOther,
	 * and CARDINALITY and PAGES are always 0. ASC_OR_DESC is 'D' only for 'DESC', so any other
	 * ordering reports 'A'. The text stops after the last LIKE so that getIndexInfo can add its
	 * uniqueness condition before INDEX_INFO_ORDER.
	 */
	private static final String INDEX_INFO_SQL =
		"SELECT I.TABLE_CATALOG AS TABLE_CAT, I.TABLE_SCHEMA AS TABLE_SCHEM, I.TABLE_NAME,"
		+ " NOT C.IS_UNIQUE AS NON_UNIQUE, CAST(NULL AS VARCHAR(128)) AS INDEX_QUALIFIER, I.INDEX_NAME,"
		+ " CAST(" + tableIndexOther + " AS SMALLINT) AS TYPE,"
		+ " CAST(C.ORDINAL_POSITION AS SMALLINT) AS ORDINAL_POSITION, C.COLUMN_NAME,"
		+ " CASE C.ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END AS ASC_OR_DESC,"
		+ " CAST(0 AS BIGINT) AS CARDINALITY, CAST(0 AS BIGINT) AS PAGES,"
		+ " CAST(NULL AS VARCHAR(128)) AS FILTER_CONDITION"
		+ " FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C"
		+ " ON C.INDEX_CATALOG = I.INDEX_CATALOG AND C.INDEX_SCHEMA = I.INDEX_SCHEMA"
		+ " AND C.INDEX_NAME = I.INDEX_NAME"
		+ " WHERE I.TABLE_CATALOG LIKE ?" + ESC + " AND I.TABLE_SCHEMA LIKE ?" + ESC
		+ " AND I.TABLE_NAME LIKE ?" + ESC;

	private static final String INDEX_INFO_ORDER = " ORDER BY NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION";

	/**
	 * PROCEDURE_TYPE comes from ROUTINE_TYPE: 'FUNCTION' reports procedureReturnsResult,
	 * 'PROCEDURE' reports procedureNoResult, and any other value reports procedureResultUnknown.
	 * Rows that share a name are ordered by SPECIFIC_NAME.
	 */
	private static final String PROCEDURES_SQL =
		"SELECT ROUTINE_CATALOG AS PROCEDURE_CAT, ROUTINE_SCHEMA AS PROCEDURE_SCHEM,"
		+ " ROUTINE_NAME AS PROCEDURE_NAME, CAST(NULL AS VARCHAR(128)) AS RESERVED1,"
		+ " CAST(NULL AS VARCHAR(128)) AS RESERVED2, CAST(NULL AS VARCHAR(128)) AS RESERVED3,"
		+ " CAST(NULL AS VARCHAR(128)) AS REMARKS,"
		+ " CAST(CASE ROUTINE_TYPE WHEN 'FUNCTION' THEN " + procedureReturnsResult
		+ " WHEN 'PROCEDURE' THEN " + procedureNoResult + " ELSE " + procedureResultUnknown
		+ " END AS SMALLINT) AS PROCEDURE_TYPE, SPECIFIC_NAME"
		+ " FROM INFORMATION_SCHEMA.ROUTINES"
		+ " WHERE ROUTINE_CATALOG LIKE ?" + ESC + " AND ROUTINE_SCHEMA LIKE ?" + ESC
		+ " AND ROUTINE_NAME LIKE ?" + ESC
		+ " ORDER BY PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME";

	/**
	 * Every server query and every connection-dependent answer goes through this connection, which
	 * is fixed at construction.
	 */
	private final SolidConnection s_connection;

	public SolidDatabaseMetaData(SolidConnection con) {
		s_connection = con;
	}

	/**
	 * Calls s_Chk on the connection before every read of the connect property list; an
	 * SsaException is left for the caller to convert.
	 */
	private SSA_PROP s_prop() throws SQLException, SsaException {
		s_connection.s_Chk();
		return s_connection.s_getDbc().GetConnectPropertyList();
	}

	/**
	 * Reads the string property with the given id at index 0. An SsaException is passed with its
	 * text, SQLSTATE and code to s_AddAndThrowError; if that call returns instead of throwing, the
	 * caller receives null.
	 */
	private String s_serverString(int id) throws SQLException {
		try {
			return s_prop().GetStringProperty(id, 0);
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
			return null;
		}
	}

	/** Part i of the server version "MM.mm.BBBB", 0 when it has none. */
	private int s_versionPart(int i) throws SQLException {
		// Drops leading non-digits, splits on each run of non-digits and parses part i, so
		// "Version 06.30.0040" becomes [06, 30, 0040], giving 6 for part 0 and 30 for part 1. A
		// null version, a missing part, or an unparsable or oversized number raises a
		// RuntimeException and gives 0; a failing server read still throws SQLException.
		String v = getDatabaseProductVersion();
		try {
			return Integer.parseInt(v.replaceAll("^\\D+", "").split("\\D+")[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A name that must match as stored, escaped for LIKE; null stays null. */
	private static String s_name(String name) {
		// Backslashes are doubled first so that the ones added before % and _ are not doubled
		// again: MY_TAB% becomes MY\_TAB\% and matches only that literal name. A null result
		// reaches s_query, which binds '%', so an omitted name still matches everything.
		return name == null ? null : name.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/** Runs a catalog query, binding the arguments in order and a null one as '%'. */
	private ResultSet s_query(String sql, String... args) throws SQLException {
		// Arguments bind to parameters 1..n in the order given, so callers must pass them in the
		// order of the LIKE markers. If binding or execution throws, the statement is closed
		// before the exception is rethrown; on success it stays open behind the returned
		// ResultSet.
		PreparedStatement ps = s_connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i] == null ? "%" : args[i]);
			return ps.executeQuery();
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}

	public ResultSet getCatalogs() throws SQLException {
		return s_query(CATALOGS_SQL);
	}

	public ResultSet getSchemas() throws SQLException {
		// Both nulls bind as '%', so every schema of every catalog is listed.
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return s_query(SCHEMAS_SQL, s_name(catalog), schemaPattern);
	}

	public ResultSet getTableTypes() throws SQLException {
		return s_query(TABLE_TYPES_SQL);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		StringBuilder sql = new StringBuilder(TABLES_SQL);
		// args holds the three name arguments followed by one entry per requested type, matching
		// the order of the markers built below. With types null, no type filter is added and every
		// type is returned.
		String[] args = new String[3 + (types == null ? 0 : types.length)];
		args[0] = s_name(catalog);
		args[1] = schemaPattern;
		args[2] = tableNamePattern;
		if (types != null) {
			// The list opens with NULL so it stays valid SQL when types is empty; NULL equals
			// nothing, so an empty array matches no rows. For {"TABLE", "VIEW"} the text becomes
			// IN (NULL, ?, ?), and args ends with those two names, which are compared against the
			// renamed type values.
			sql.append(" AND ").append(TABLE_TYPE_EXPR).append(" IN (NULL");
			for (int i = 0; i < types.length; i++) {
				sql.append(", ?");
				args[3 + i] = types[i];
			}
			sql.append(')');
		}
		// The sort order is appended last so that it follows the optional type filter.
		return s_query(sql.append(TABLES_ORDER).toString(), args);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// Only the catalog is escaped; the schema, table and column arguments act as LIKE patterns
		// with backslash as the escape.
		return s_query(COLUMNS_SQL, s_name(catalog), schemaPattern, tableNamePattern, columnNamePattern);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return s_query(PRIMARY_KEYS_SQL, s_name(catalog), s_name(schema), s_name(table));
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException {
		// With unique true, only columns of unique indexes are kept; the condition goes in before
		// the ORDER BY text. The names are escaped and match exactly, and null still matches all.
		return s_query(INDEX_INFO_SQL + (unique ? " AND C.IS_UNIQUE" : "") + INDEX_INFO_ORDER,
				s_name(catalog), s_name(schema), s_name(table));
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		// The catalog must match exactly; the schema and procedure arguments are patterns.
		return s_query(PROCEDURES_SQL, s_name(catalog), schemaPattern, procedureNamePattern);
	}

	public String getURL() throws SQLException { return s_connection.getSolidURL(); }
	public String getUserName() throws SQLException { return s_connection.getSolidUserName(); }
	/**
	 * The product name and version are server string properties read under the ids passed, and
	 * each call goes back to the connection's property list.
	 */
	public String getDatabaseProductName() throws SQLException { return s_serverString(2003); }
	public String getDatabaseProductVersion() throws SQLException { return s_serverString(2004); }
	/**
	 * Parts 0 and 1 of the product version; a version lacking either part reports 0.
	 */
	public int getDatabaseMajorVersion() throws SQLException { return s_versionPart(0); }
	public int getDatabaseMinorVersion() throws SQLException { return s_versionPart(1); }
	public String getDriverName() throws SQLException { return SolidDv.DRIVER_NAME; }
	public String getDriverVersion() throws SQLException { return SolidDv.DRIVER_VERSION; }
	public int getDriverMajorVersion() { return SolidDv.DRIVER_MAJOR_VERSION; }
	public int getDriverMinorVersion() { return SolidDv.DRIVER_MINOR_VERSION; }
	/**
	 * Reports JDBC 4.0 regardless of the server.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 0; }
	public Connection getConnection() throws SQLException { return s_connection; }
	public boolean isReadOnly() throws SQLException { return s_connection.isReadOnly(); }

	public int getDefaultTransactionIsolation() throws SQLException {
		// The server's own default level is translated to a java.sql.Connection constant by the
		// connection's dbIsoLevelToJava.
		return s_connection.dbIsoLevelToJava(s_connection.getSolidDefaultTransactionIsolation());
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// Accepts the four standard levels; TRANSACTION_NONE and any other value give false.
		return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
				|| level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE
				|| type == ResultSet.TYPE_SCROLL_SENSITIVE;
	}

	/**
	 * Accepts any of the three types with read-only or updatable concurrency; an unknown type
	 * fails whatever the concurrency.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return supportsResultSetType(type)
				&& (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
	}

	public boolean supportsConvert() throws SQLException { return true; }

	/** Asks the server's conversion list of the source type (entry 0 is the type itself). */
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		int from, to;
		// A type that jdbcType2SolidType rejects gives false without asking the server.
		try {
			from = SolidConst.jdbcType2SolidType(fromType);
			to = SolidConst.jdbcType2SolidType(toType);
		} catch (SQLException e) {
			return false;
		}
		try {
			SSA_PROP prop = s_prop();
			// Property 6001 at the source type gives the list size n. Entries 1..n-1 are read with
			// the entry index in the high 16 bits and the source type in the low 16, so entry 2 of
			// type 5 is (2 << 16) | 5 = 131077. Entry 0 is skipped, so converting a type to itself
			// is true only when it is listed again later; an n of 0 or 1 gives false.
			int n = prop.GetIntegerProperty(6001, from);
			for (int i = 1; i < n; i++)
				if (prop.GetIntegerProperty(6002, (i << 16) | (from & 0xffff)) == to)
					return true;
		} catch (SsaException e) {
			// If s_AddAndThrowError returns instead of throwing, the method falls through to
			// false.
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		return false;
	}

	/**
	 * From here on, answers are fixed values that never consult the server; only the catalog
	 * vocabulary and qualifier answers depend on the connection's isCatalogSupp_ flag, and the
	 * catalog methods at the end throw.
	 */
	public boolean supportsTransactions() throws SQLException { return true; }
	public boolean supportsMultipleTransactions() throws SQLException { return true; }
	/**
	 * Both transaction-scope answers are false, and DDL inside a transaction is reported as
	 * neither committing it nor being ignored.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean supportsPositionedDelete() throws SQLException { return true; }
	public boolean supportsPositionedUpdate() throws SQLException { return true; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	/**
	 * Holdability is close-at-commit only, consistent with cursors not surviving commit or
	 * rollback below, while statements are reported to stay open across both.
	 */
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
	/**
	 * SQLSTATE values are reported in X/Open form.
	 */
	public int getSQLStateType() throws SQLException { return sqlStateXOpen; }

	/**
	 * The type argument is ignored: no changes, own or others', are visible or detected for any
	 * result set type.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }

	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	/**
	 * Unquoted names are reported as stored in upper case; quoted names are reported as
	 * case-sensitive, with none of the quoted stores flags set.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/**
	 * Backslash is the escape for catalog patterns, the same character ESC declares and s_name
	 * inserts.
	 */
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	/**
	 * Empty strings report no extra name characters, keywords or function names.
	 */
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public String getSQLKeywords() throws SQLException { return ""; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }

	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	/**
	 * When isCatalogSupp_ is set, the term is "catalog", it comes first, and "." separates it, as
	 * in CAT.SCHEMA.TABLE; when it is clear, the term and separator are empty strings.
	 */
	public String getCatalogTerm() throws SQLException { return s_connection.isCatalogSupp_ ? "catalog" : ""; }
	public boolean isCatalogAtStart() throws SQLException { return s_connection.isCatalogSupp_; }
	public String getCatalogSeparator() throws SQLException { return s_connection.isCatalogSupp_ ? "." : ""; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return true; }
	/**
	 * Catalog qualifiers are claimed in every statement kind exactly when isCatalogSupp_ is set.
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return s_connection.isCatalogSupp_; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return s_connection.isCatalogSupp_; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return s_connection.isCatalogSupp_; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return s_connection.isCatalogSupp_; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return s_connection.isCatalogSupp_; }

	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
	public boolean supportsUnion() throws SQLException { return true; }
	public boolean supportsUnionAll() throws SQLException { return true; }

	/**
	 * In JDBC a zero here means no limit or an unknown limit, which is what each 0 in this group
	 * reports.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	/**
	 * All identifier length limits share SolidConst.CLI_ID_LENGTH.
	 */
	public int getMaxColumnNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxProcedureNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxCatalogNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return SolidConst.CLI_ID_LENGTH; }

	/**
	 * This and the catalog methods after it throw SQLFeatureNotSupportedException rather than
	 * return an empty ResultSet, so callers must catch it to fall back.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Type information is not offered either, so tools that list types through this method must
	 * handle the exception.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Both wrapper methods throw for every interface, including DatabaseMetaData itself, so this
	 * object cannot be unwrapped through them.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
