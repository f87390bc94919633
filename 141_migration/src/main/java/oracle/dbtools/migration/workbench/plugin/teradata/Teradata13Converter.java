package oracle.dbtools.migration.workbench.plugin.teradata;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;

/**
 * The Teradata 13 plug-in's converter: the version 12 conversion, and a column the capture marked
 * as ST_GEOMETRY (TERADATA_ST_GEOMETRY_COLUMN) becomes an SDO_GEOMETRY column, the type the
 * Teradata 13 data move and external table loads build their geometry values for.
 */
public class Teradata13Converter extends Teradata12Converter {

    @Override
    public String[] getPropertyKeyList() {
        List<String> keys = new java.util.ArrayList<String>(Arrays.asList(super.getPropertyKeyList()));
        keys.add("TERADATA_ST_GEOMETRY_COLUMN"); //$NON-NLS-1$
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public ConvertResult convertObject(PersistableObject pObject, String pPropKey, PersistenceManager pPm) throws ConvertException {
        if ("TERADATA_ST_GEOMETRY_COLUMN".equals(pPropKey) && pObject instanceof MdColumn) { //$NON-NLS-1$
            MdColumn column = (MdColumn) pObject;
            column.setColumnType("SDO_GEOMETRY"); //$NON-NLS-1$
            column.setPrecision(null);
            column.setScale(null);
            return new TeraConvertResult(column);
        }
        return super.convertObject(pObject, pPropKey, pPm);
    }
}
