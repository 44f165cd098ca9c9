package solid.jdbc;

import java.sql.Types;

import ssa.SSA_STMT;

/**
 * Accessor for a TIME column or parameter.
 */
final class SolidTT extends SolidTTs {

    SolidTT(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        // TIME makes getFields start at the hour and makes format write only "hh:mm:ss".
        super(connection, columnnumber, stmt, Types.TIME);
    }
}
