/*
 * Checks a target column's data type, in any letter case, against a fixed list of numerical or
 * categorical type names.
 */
package oracle.dmt.dataminer.core.utils.db;

import java.util.Arrays;
import java.util.List;

import oracle.javatools.util.Version;

/**
 * Which column data types a mining target may have.
 */
public final class DbMetadataUtils {
    private static final List<String> NUMERICAL = Arrays.asList("NUMBER", "FLOAT", "INTEGER", "BINARY_DOUBLE", "BINARY_FLOAT");
    private static final List<String> CATEGORICAL = Arrays.asList("VARCHAR2", "CHAR", "NVARCHAR2", "NCHAR", "VARCHAR");

    private DbMetadataUtils() {
    }

    /**
     * A null type is unsupported; otherwise the name is upper-cased first, so "number" matches
     * NUMBER.
     */
    public static boolean isTargetNumericalDataTypeSupported(Version dbVersion, String dataType) {
        return dataType != null && NUMERICAL.contains(dataType.toUpperCase());
    }

    public static boolean isTargetCategoricalDataTypeSupported(Version dbVersion, String dataType) {
        return dataType != null && CATEGORICAL.contains(dataType.toUpperCase());
    }
}
