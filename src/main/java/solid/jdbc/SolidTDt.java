package solid.jdbc;

import java.sql.Types;

import ssa.SSA_STMT;

/**
 * Accessor for a DATE column or parameter: gives a Date, or a Timestamp at midnight.
 */
final class SolidTDt extends SolidTTs {

    SolidTDt(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        // Adds no code; it differs from its parent only by passing Types.DATE.
        super(connection, columnnumber, stmt, Types.DATE);
    }
}
