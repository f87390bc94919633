package oracle.dbtools.migration.workbench.sybase12;

import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * The queries of a Sybase 12 catalog that list the objects of a kind (the online capture's), narrowed
 * by a filter on the objects' names: the schemas (users owning objects), the tables, views and
 * stored programs of the schema ${schema}. Other kinds have no list query (null).
 */
public class Sybase12CaptureQueries implements CaptureQueries {
    public String getQueryForType(String type, MigrationObjectFilter filter) {
        String query;
        String name;
        String id = "a.id"; //$NON-NLS-1$
        if ("MD_SCHEMAS".equals(type)) { //$NON-NLS-1$
            query = "select name SCHEMA_NAME from sysusers where suid>0 and uid in (select distinct uid from sysobjects)"; //$NON-NLS-1$
            name = "name"; //$NON-NLS-1$
            id = "uid"; //$NON-NLS-1$
        } else if ("MD_TABLES".equals(type)) { //$NON-NLS-1$
            query = "select a.name TABLE_NAME from sysobjects a, sysusers b where a.type='U' and a.uid=b.uid and b.name='${schema}'"; //$NON-NLS-1$
            name = "a.name"; //$NON-NLS-1$
        } else if ("MD_VIEWS".equals(type)) { //$NON-NLS-1$
            query = "select a.name, a.id from sysobjects a, sysusers b where a.type='V' and a.uid=b.uid and b.name='${schema}'"; //$NON-NLS-1$
            name = "a.name"; //$NON-NLS-1$
        } else if ("MD_STORED_PROGRAMS".equals(type)) { //$NON-NLS-1$
            query = "select a.name, a.type, a.id from sysobjects a, sysusers b where a.type in ('P','FN','TF','IF','SF') and a.uid=b.uid and b.name='${schema}'"; //$NON-NLS-1$
            name = "a.name"; //$NON-NLS-1$
        } else {
            return null;
        }
        if (filter != null && filter.getFilterType() != MigrationObjectFilter.FILTERTYPE_ALL) {
            query += " and " + filter.toConditionClause(name, id); //$NON-NLS-1$
        }
        return query;
    }
}
