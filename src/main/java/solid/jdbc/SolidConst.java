/*
 * Holds the driver's name and version strings, numeric limits, the chunk size used for large
 * column reads, the message header, connection property names, and two functions that convert type
 * codes between java.sql.Types and the database's own codes. The forward mapping throws for any
 * JDBC type it does not list, while the reverse mapping returns Types.OTHER for unknown codes.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.Types;

public final class SolidConst {
    // Current driver version
    static final String DRIVER_NAME =
        "Solid JDBC 2.0 driver version 04.50.0068 ";

    // DRIVER_VERSION string should:
    // 1 be in "MM.mm.BBBB" format 
    // 2 MM, mm, BBBB should be zero padded even if < 10,
    static final String DRIVER_VERSION =
        "04.50.0068";
    /**
     * Major and minor numbers match the first two fields of DRIVER_VERSION, 04 and 50.
     */
    static final int DRIVER_MAJOR_VERSION = 4;
    static final int DRIVER_MINOR_VERSION = 50;

    static final String PRODUCT_NAME = "Solid JDBC 2.0 driver";
    static final String PRODUCT_VERSION = " ";
    static final int MIN_BYTE = -127;
    static final int MAX_BYTE = 0xff;
    static final int MIN_SHORT = -32768;
    static final int MAX_SHORT = 32768;
    static final long MIN_INT = -2147483648;
    static final long MAX_INT = 2147483647;
    static final int CLI_ID_LENGTH= 254;
    static final String SLASH = "/";

    static final String colon = ":";

    static final int MAX_DOUBLEVALUE = 16;

    // 8K blocks in default
    static final int BLOBSIZE = 8192;

    // message header with driver version
    static final String msghdr = "[Solid JDBC 04.50.0068] ";
    
    /**
     * Property name strings, public so code outside the package can refer to them.
     */
    public static final String ADMIN_USER_PROP_STR = "ADMIN_USER";
    public static final String STATEMENT_CACHE_PROP_STR = "StatementCache";
    public static final String EXEC_TIMEOUT_PROP_STR = "solid_connection_timeout_ms";
    public static final String SOLAPPINFO_PROP_STR = "solid_appinfo";
    public static final String TF_LEVEL = "solid_tf_level";
    public static final String TF_RECONNECT_TIMEOUT = "solid_tf1_reconnect_timeout";

    
    /*** utility functions ***/

    static int jdbcType2SolidType(int type) throws SQLException {
        // Every listed case overwrites this and the default throws, so -1 is never returned.
        int solidtype = -1;
        switch (type) {
        case Types.BIT :
            solidtype = -7;
            break;
        case Types.TINYINT :
            solidtype = -6;
            break;
        // BIGINT gets 2, the same code as NUMERIC, so solidType2JdbcType turns it back into
        // NUMERIC rather than BIGINT.
        case Types.BIGINT :
            solidtype = 2;
            break;
        case Types.LONGVARBINARY :
            solidtype = -4;
            break;
        case Types.VARBINARY :
            solidtype = -3;
            break;
        case Types.BINARY :
            solidtype = -2;
            break;
        case Types.LONGVARCHAR :
            solidtype = -1;
            break;
        case Types.CHAR :
            solidtype = 1;
            break;
        case Types.NUMERIC :
            solidtype = 2;
            break;
        case Types.DECIMAL :
            solidtype = 3;
            break;
        case Types.INTEGER :
            solidtype = 4;
            break;
        case Types.SMALLINT :
            solidtype = 5;
            break;
        case Types.FLOAT :
            solidtype = 6;
            break;
        case Types.REAL :
            solidtype = 7;
            break;
        case Types.DOUBLE :
            solidtype = 8;
            break;
        case Types.VARCHAR :
            solidtype = 12;
            break;
        // DATE, TIME and TIMESTAMP become 9, 10 and 11, and the reverse mapping sends those codes
        // back to the same JDBC types.
        case Types.DATE :
            solidtype = 9;
            break;
        case Types.TIME :
            solidtype = 10;
            break;
        case Types.TIMESTAMP :
            solidtype = 11;
            break;
        default :
            // Any unlisted type, for example Types.BLOB, raises SQLException with SQLState S1004.
            throw new SQLException("Invalid type " + type, "S1004");
        }
        return solidtype;
    }

    static int solidType2JdbcType(int type) throws SQLException {
        // Codes with no case keep this value, so the reverse mapping never throws.
        int jdbctype = Types.OTHER;

        switch (type) {
        // Two codes lead to each character type: -10 and -1 to LONGVARCHAR, -9 and 12 to VARCHAR,
        // -8 and 1 to CHAR; the forward mapping produces only -1, 12 and 1 of these.
        case -10 :
        case -1 :
            jdbctype = Types.LONGVARCHAR;
            break;

        case -9 :
        case 12 :
            jdbctype = Types.VARCHAR;
            break;

        case -8 :
        case 1 :
            jdbctype = Types.CHAR;
            break;

        case -7 :
            jdbctype = Types.BIT;
            break;

        case -6 :
            jdbctype = Types.TINYINT;
            break;

        // -5 is read as BIGINT here, although jdbcType2SolidType never produces it.
        case -5 :
            jdbctype = Types.BIGINT;
            break;

        case -4 :
            jdbctype = Types.LONGVARBINARY;
            break;

        case -3 :
            jdbctype = Types.VARBINARY;
            break;

        case -2 :
            jdbctype = Types.BINARY;
            break;

        case 2 :
            jdbctype = Types.NUMERIC;
            break;

        case 3 :
            jdbctype = Types.DECIMAL;
            break;

        case 4 :
            jdbctype = Types.INTEGER;
            break;

        case 5 :
            jdbctype = Types.SMALLINT;
            break;

        case 6 :
            jdbctype = Types.FLOAT;
            break;

        case 7 :
            jdbctype = Types.REAL;
            break;

        case 8 :
            jdbctype = Types.DOUBLE;
            break;

        case 9 :
            jdbctype = Types.DATE;
            break;

        case 10 :
            jdbctype = Types.TIME;
            break;

        case 11 :
            jdbctype = Types.TIMESTAMP;
            break;
        }

        return jdbctype;
    }
}
