/*
 * Maps each named choice to the matching DbUnit DatabaseOperation constant, and getOperation hands
 * that constant over for applying datasets.
 */
package com.milemex.junited.dbunit;

import org.dbunit.operation.DatabaseOperation;

/**
 * The DbUnit operation a {@link com.milemex.junited.dbunit.annotation.DatabaseSetup} applies to its datasets.
 */
public enum Operation {

    NONE(DatabaseOperation.NONE),
    UPDATE(DatabaseOperation.UPDATE),
    INSERT(DatabaseOperation.INSERT),
    REFRESH(DatabaseOperation.REFRESH),
    DELETE(DatabaseOperation.DELETE),
    DELETE_ALL(DatabaseOperation.DELETE_ALL),
    TRUNCATE_TABLE(DatabaseOperation.TRUNCATE_TABLE),
    /**
     * DbUnit's CLEAN_INSERT deletes all rows of the dataset's tables and then inserts the dataset
     * rows.
     */
    CLEAN_INSERT(DatabaseOperation.CLEAN_INSERT);

    private final DatabaseOperation operation;

    Operation(DatabaseOperation operation) {
        this.operation = operation;
    }

    public DatabaseOperation getOperation() {
        return operation;
    }

}
