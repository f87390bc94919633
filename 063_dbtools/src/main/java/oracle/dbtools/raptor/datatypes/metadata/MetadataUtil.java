/*
 * Static helpers for data type metadata. getQuery reads the SQL with a given id from
 * DataTypeSql.xml on this class's class path, chosen for the given connection. getProgMetadata
 * loads PL/SQL argument metadata through a builder.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public abstract class MetadataUtil {
    public static String getQuery(final Connection conn, final String id) {
        QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(MetadataUtil.class.getClassLoader(), "oracle/dbtools/raptor/datatypes/metadata/DataTypeSql.xml"));
        Query q = xml.getQuery(id, conn);
        return q.getSql();
    }

    /**
     * A new builder is made on each call because the builder keeps its working state in fields.
     */
    public static Map<ProgMetadata.ProgIdentifier, ProgMetadata> getProgMetadata(Connection conn, String _objName, String _objOwner, String _objCall, Integer _objOverload) throws SQLException {
        return new PLSQMetadataBuilder().createArguments(conn, _objName, _objOwner, _objCall, _objOverload);
    }
}
