/*
 * Builds SQLException and SQLWarning objects from an SQLSTATE by looking it up in a fixed table of
 * state, native code and message text. s_Create puts the header in front of the message and uses
 * the table's native code. s_CreateWarning uses the same message lookup but always reports native
 * code 0. Both lookups scan the table in order and compare case-insensitively; an unknown state
 * gets a generic message and native code 0.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

public final class SolidError
{
    
    /**
     * Put in front of every message text that the factories return.
     */
    private static final String msghdr = "[Solid JDBC 04.50.0068] ";

    /**
     * Each row holds the SQLSTATE, the native code as a decimal string (0 when there is none) and
     * the message; the first matching row wins.
     */
    private static final String cli_err_table[][] = 
	{
	    { "01002",	"0",		"Disconnect Error (warning)" },
	    { "07006",	"0",		"Restricted data type attribute violation" },
	    { "07008",	"0",		"Wrong number of descriptors, i.e., bound columns or parameters" },
	    { "08001",	"21306",	"Unable to connect to data source" },
	    { "08003",	"25214",	"Connection not open" },
	    { "D8002",	"25213",	"Statement not open" },
	    { "08004",	"14506",	"Data source rejected establishment of connection" },
	    { "08005",	"14506",	"Connection switch, some session context may be lost" },
	    { "08S01",	"14518",	"Communication link failure" }, 
	    { "22003",	"13072",	"Numeric value out of range" },
	    { "22005",	"13039",	"Error in assignment" },
	    { "22008",	"0",		"Datetime field overflow" },
	    { "22012",	"13009",	"Division by zero" },
	    { "23000",	"13058",	"Integrity Constraint Violation" },
	    { "D24000",	"0",		"Invalid cursor state" },
	    { "28000",	"14505",	"Invalid authorization specification" },
	    { "IM001",	"0",		"Driver does not support this function" },
	    { "S0001",	"13013",	"Base table or view already exists" },
	    { "S0002",	"13011",	"Base table not found" },
	    { "S0011",	"13057",	"Index already exists" },
	    { "S0012",	"13014",	"Index not found" },
	    { "S0021",	"13078",	"Column already exists" },
	    { "D0022",	"13015",	"Column not found" },
	    { "S1000",	"14501",	"General error" },
	    { "D1002",	"23502",	"Invalid column number" },
	    { "D1009",	"14526",	"Invalid argument value" },
	    { "S1010",	"0",		"SQL CLI function sequence error" },
	    { "S1093",	"0",		"Invalid parameter number" },
	    { "S1094",	"0",		"Invalid scale value" },
	    { "D1095",	"0",		"Null value" },
	    { "D1096",	"0",		"Not on Insert Row" },
	    { "D1097",	"0",		"Not Supported" },
	    { "D1098",	"0",		"No Update Values set" },
	    { "D1099",	"0",		"ResultSet is ReadOnly" },
	    { "D1100",	"0",		"ResultSet type is TYPE_FORWARD_ONLY" },
	    { "D1101",	"0",		"Statement is closed" },
	    { "D1102",	"0",		"Generated row count instead of ResultSet" },
	    { "D1103",	"0",		"Generated ResultSet instead of row count" },
	    { "D1104",	"0",		"Invalid FetchDirection value" },
	    { "D1105",	"0",		"Parameters are not set" },
	    { "D1106",	"0",		"DBMS does not support this function" },
	    { "D1107",	"0",		"No insert values set" },
	};

    
    private static String GetMsg(String ANSIstate) {
        for (int i = 0; i < cli_err_table.length; i++) {
            // The match ignores case, so "s1000" finds the "S1000" row and returns "General
            // error".
            if (ANSIstate.equalsIgnoreCase(cli_err_table[i][0])) {
		return  cli_err_table[i][2];
            }
        }
	return "Sorry, cannot find explanation for this error";
    }
		

    private static int GetNativeError(String ANSIstate) {
	for (int i = 0; i < cli_err_table.length; i++) {
	    if (ANSIstate.equalsIgnoreCase(cli_err_table[i][0])) {
		// The second column is parsed here, so "14501" becomes 14501.
		return  Integer.parseInt(cli_err_table[i][1]);
	    }
	}
	return 0;
    }
		
    
    /**
     * For example, "08003" gives the message "[Solid JDBC 04.50.0068] Connection not open",
     * SQLState "08003" and vendor code 25214.
     */
    static SQLException s_Create(String ANSIstate) {
	String msg = GetMsg(ANSIstate);
	int nativecode = GetNativeError(ANSIstate);
	msg = msghdr + msg;
	return new SQLException(msg, ANSIstate, nativecode);
    }


    static SQLWarning s_CreateWarning(String ANSIstate) {
	String msg = GetMsg(ANSIstate);
	msg = msghdr + msg;
	// The vendor code is 0 even when the table holds a nonzero code for the state.
	return new SQLWarning(msg, ANSIstate, 0);
    }

}
