/*
 * Answers JDBC column-metadata questions for one result set or statement by reading per-column
 * property lists from the statement's native SSA_STMT handle. There are two lookup paths. Some
 * methods call sPropList, which builds a SolidColProp through the statement's s_createColProp and
 * keeps it in s_colprops_. Others read the raw SSA_PROP list directly by numeric property id, and
 * SsaException is routed to the connection's s_AddAndThrowError. Callers pass 1-based column
 * numbers, and these are shifted to 0-based before reaching the handle.
 */
package solid.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.s_AttrType;
import ssa.s_PropCol;

public final class SolidResultSetMetaData implements ResultSetMetaData
{
   /**
    * These mirror the ResultSetMetaData nullability codes; isNullable returns only the first two,
    * never columnNullableUnknown.
    */
   int columnNoNulls = 0;
   int columnNullable = 1;
   int columnNullableUnknown = 2;

   /**
    * Each call overwrites s_colproplist_, s_column_ and s_colprops_ with its own column's data, so
    * they hold only the last column asked about.
    */
   private SolidConnection s_connection_;
   private SolidResultSet s_resultset;
   private SSA_STMT stmtHandler_;
   private SSA_PROP s_colproplist_;
   private SolidStatement s_statement_;
   private int s_column_ = -1;
   private SolidColProp s_colprops_ = null;
   
   /**
    * s_resultset may be null when metadata comes straight from a statement; s_Chk and
    * getColumnCount branch on that. The connection and handle references are copied once here, so
    * a handle later reassigned on the statement is not seen by this object.
    */
   public SolidResultSetMetaData(SolidResultSet s_resultset, SolidStatement s_statement) {
      this.s_resultset = s_resultset;	
      this.s_statement_ = s_statement;	
      this.s_connection_ = this.s_statement_.s_connection;
      this.stmtHandler_ = this.s_statement_.s_stmtHandler;
   }
   
   /**
    * A fresh SolidColProp is built on every call; s_column_ is recorded but never used to skip the
    * lookup.
    */
   private void sPropList(int column) throws SQLException {
	   s_colprops_ = s_statement_.s_createColProp(column);
	   this.s_column_ = column;
   }
   /**
    * The connection check runs first. Then, with a result set, either it or the connection being
    * closed fails; without one, only the connection is checked. Both paths give the same message.
    */
   void s_Chk() throws SQLException {              
        s_connection_.s_Chk();
        if (s_resultset != null) {
        
           if ((s_resultset.isClosed()) || (s_connection_.isClosed())) 
              throw new SQLException("ResultSet is  Closed");
        }
        else {
           if (s_connection_.isClosed()) 
              throw new SQLException("ResultSet is  Closed");
        }
   }
   
   /**
    * A result set's own column count wins; otherwise col_count_ from the statement's last s_exec
    * is used, which is 0 before any execution.
    */
   public int getColumnCount() throws SQLException {                       
        s_Chk();
        if (s_resultset != null)
           return s_resultset.s_rs_colcount;
        else 
           return s_statement_.s_getColCount();
   }

   /**
    * Unlike the other column methods, this runs no s_Chk before asking the handle for column - 1.
    */
   public s_AttrType getAtype(int column) throws SQLException
   {
	   s_PropCol colproplist_ = null;
	   try {
		   colproplist_ = (s_PropCol) stmtHandler_.GetColPropertyList(column-1);
	   } catch (SsaException e) {
			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
	   }
	   return colproplist_.getAtype();	   
   }
   
   public boolean isAutoIncrement(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           // Property 376 is returned as-is; the trailing return false is reached only if the
           // error call returns instead of throwing.
           return s_colproplist_.GetBooleanProperty(376, 0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
        return false;
   }

   public boolean isCaseSensitive(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        // Numeric and date/time codes are case-insensitive; character, binary and every unlisted
        // code, such as the wide character types, fall through to true.
        switch (s_colprops_.s_ci_sqltype)
        {
        case Types.BIGINT:
        case 9: // DATE
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.SMALLINT:
        case 10: // TIME
        case 11: // TIMESTAMP
        case Types.TINYINT:
           return false;
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        default:
           return true;
        }
   }

   public boolean isSearchable(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           // A column counts as searchable unless both property 380 and property 381 are set. For
           // example, true/true gives false, and true/false gives true.
           return !s_colproplist_.GetBooleanProperty(380, 0)
                 || !s_colproplist_.GetBooleanProperty(381, 0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        return false;
   }

   public boolean isCurrency(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        switch (s_colprops_.s_ci_sqltype)
        {
        // Only the exact numerics NUMERIC and DECIMAL are treated as currency.
        case Types.NUMERIC:
        case Types.DECIMAL:
           return true;
        default:
           return false;
        }
   }

   public int isNullable(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        // The native nullable flag maps true to 1 and false to 0.
        return s_colprops_.s_ci_nullable ? columnNullable : columnNoNulls;
   }

   public boolean isSigned(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        // BIT is not listed, so it reports unsigned along with character, binary and date/time
        // columns.
        switch (s_colprops_.s_ci_sqltype)
        {
        case Types.BIGINT:
        case Types.TINYINT:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.INTEGER:
        case Types.SMALLINT:
           return true;
        default:
           return false;
        }
   }

   /**
    * Date/time and floating types get fixed widths. Integer, decimal and unlisted types report the
    * native length s_ci_len. Binary lengths at or above 1073741823 are widened to
    * Integer.MAX_VALUE: a length of 2000000000 reports Integer.MAX_VALUE, while 16 reports 16.
    */
   public int getColumnDisplaySize(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        switch (s_colprops_.s_ci_sqltype)
        {
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.VARBINARY: 
           int len = s_colprops_.s_ci_len;
           if (len >= 1073741823)
              len = Integer.MAX_VALUE;
           return len;
        case 9: // DATE
           return 10;
        case 10: // TIME
           return 8;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.BIGINT:
        case Types.INTEGER:
           return s_colprops_.s_ci_len;
        case Types.REAL:
           return 13;
        case Types.FLOAT:
        case Types.DOUBLE:
           return 22;
        case Types.DECIMAL:
        case Types.NUMERIC:
           return s_colprops_.s_ci_len;
        case 11: // TIMESTAMP
           return 29;
        default:
           return s_colprops_.s_ci_len;
        }
   }

   /**
    * Label and name both come from the same native name property, so no alias is reported
    * separately.
    */
   public String getColumnLabel(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        return s_colprops_.s_ci_name;
   }

   public String getColumnName(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        return s_colprops_.s_ci_name;
   }

   public String getSchemaName(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           // Schema, table and catalog names come from string properties 372, 370 and 374 of the
           // raw list.
           return s_colproplist_.GetStringProperty(372,0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        return null;
   }

   public int getPrecision(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        return s_colprops_.s_ci_precision;
   }

   public int getScale(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        return s_colprops_.s_ci_scale;
   }

   public String getTableName(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           return s_colproplist_.GetStringProperty(370, 0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        return null;
   }

   public String getCatalogName(int column) throws SQLException
   {
        s_Chk();
        try
        {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           return s_colproplist_.GetStringProperty(374, 0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        return null;
   }

   public int getColumnType(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        // Only this method converts the native code through SolidConst.solidType2JdbcType; the
        // other switches here compare the raw s_ci_sqltype.
        return SolidConst.solidType2JdbcType(s_colprops_.s_ci_sqltype);
   }

   public String getColumnTypeName(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
        // Any code not listed, including a converted JDBC code with no case here, yields
        // "UNKNOWN".
        switch (s_colprops_.s_ci_sqltype)
        {
        case Types.BIGINT:
           return "BIGINT";
        case Types.BINARY:
           return "BINARY";
        case Types.BIT:
           return "BIT";
        case Types.CHAR:
           return "CHAR";
        case 9: // DATE
           return "DATE";
        case Types.DECIMAL:
           return "DECIMAL"; 
        case Types.DOUBLE:
           return "DOUBLE";
        case Types.FLOAT:
           return "FLOAT";
        case Types.INTEGER:
           return "INTEGER";
        case Types.LONGVARBINARY:
           return "LONG VARBINARY";
        case Types.LONGVARCHAR:
           return "LONG VARCHAR";
        case Types.NUMERIC:
           return "NUMERIC";
        case Types.REAL:
           return "REAL";
        case Types.SMALLINT:
           return "SMALLINT";
        case 10: // TIME
           return "TIME";
        case 11: // TIMESTAMP
           return "TIMESTAMP";
        case Types.TINYINT:
           return "TINYINT";
        case Types.VARBINARY:
           return "VARBINARY";
        case Types.VARCHAR:
           return "VARCHAR";
        case -8: // WCHAR
           return "WCHAR";
        case -10: // WLONGVARCHAR
           return "LONG WVARCHAR";
        case -9: // WVARCHAR
           return "WVARCHAR";
      }
      return "UNKNOWN";
   }

   public boolean isReadOnly(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           // Read-only comes from property 378 alone.
           return s_colproplist_.GetBooleanProperty(378, 0);
        } catch (SsaException e) {
                s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate,e.errcode);
        }
        return false;
   }

   public boolean isWritable(int column) throws SQLException
   {
        s_Chk();
        // s_Chk runs twice on this path, here and again inside isReadOnly.
        return !isReadOnly(column);
   }

   public boolean isDefinitelyWritable(int column) throws SQLException
   {
        s_Chk();
        try {
           s_colproplist_ = stmtHandler_.GetColPropertyList(column-1);
           // Property 379 is read independently of 378, so this can be true even when isReadOnly
           // is true.
           return s_colproplist_.GetBooleanProperty(379, 0);
        } catch (SsaException e) {
                 s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        }
        return false;
   }

   public String getColumnClassName(int column) throws SQLException
   {
        s_Chk();
        sPropList(column);
         // TINYINT and SMALLINT widen to Integer and BIGINT to Long, matching the accessor classes
         // the statement picks in dTypeMap only by type group.
         switch (s_colprops_.s_ci_sqltype)
         {
         case Types.NUMERIC:
         case Types.DECIMAL:
            return "java.math.BigDecimal";
 
         case Types.TINYINT:
         case Types.SMALLINT:
         case Types.INTEGER:
            return "java.lang.Integer";
 
         case Types.REAL:
            return "java.lang.Float";
 
         case Types.FLOAT:
         case Types.DOUBLE:
            return "java.lang.Double";
 
         case Types.BINARY:
         case Types.VARBINARY:
         case Types.LONGVARBINARY:
            // Binary columns report byte[]. Any type not listed, including the wide character
            // types, reports String.
            return "[B";

         case Types.BIGINT:
            return "java.lang.Long";

         case Types.BIT:
            return "java.lang.Boolean";
 
         case 9: // DATE
            return "java.sql.Date";
 
         case 10: // TIME
            return "java.sql.Time";
 
         case 11: // TIMESTAMP
            return "java.sql.Timestamp"; 
 
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.LONGVARCHAR:
            return "java.lang.String"; 
         }
		return "java.lang.String";
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
        // Both wrapper methods always throw, so this class cannot be unwrapped to a driver type.
        throw new SQLFeatureNotSupportedException();
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
   }
}
