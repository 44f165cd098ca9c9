package solid.jdbc;

import java.sql.Types;

import ssa.SSA_STMT;

/**
 * Accessor for a BIGINT column or parameter: SolidTI without a range check below the long.
 */
final class SolidTBigInt extends SolidTI {

    SolidTBigInt(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        // BIGINT falls to the default branch of setValue, so only the long range limits values.
        super(connection, columnnumber, stmt, Types.BIGINT);
    }
}
