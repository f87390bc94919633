package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/** The queries of a source's catalog that an online capture runs, by kind of object. */
public interface CaptureQueries {
    /** The query listing the objects of this kind (an MD_ table name), narrowed by the filter. */
    String getQueryForType(String type, MigrationObjectFilter filter);
}
