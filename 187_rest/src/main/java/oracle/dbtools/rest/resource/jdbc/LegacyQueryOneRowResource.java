/*
 * Streams a single result-set row as one JSON item. generate moves the cursor once and treats an
 * empty result as a missing item. It then derives the row's link through ResourceHyperlinks and
 * hands the row to LegacyJSONWriter. Any SQLException is passed to JDBCServletResponseExceptions,
 * and the exception it returns is thrown instead.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

/**
 * A resource that represents a single row-based item.
 */
@Provides
public class LegacyQueryOneRowResource {
    
    private final ResourceIdentifiers ids;
    private final JSONStreams json ;
    private final Log log;
    private final LegacyResultSets resultSets;
    
    @Inject
    LegacyQueryOneRowResource(Log log, JSONStreams json, ResourceIdentifiers ids, LegacyResultSets resultSets) {
        this.log = log;
        this.json = json;
        this.ids = ids;
        this.resultSets = resultSets;
    }
    
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs) throws IOException {
        try {
            //
            // Validate parameters
            //
            boolean hasNext = rs.next();
            // An empty result is reported before the content type is set or any output is written.
            if (!hasNext) {
                throw new JDBCItemDoesNotExistException();
            }
            
            //
            // Calculate the request locations and hyperlinks
            //
            UriRequest uri = UriRequest.uriRequest(request);
            FieldMetadata fields = fieldMetadata(rs);
            ResourceHyperlinks hyperlinks = new ResourceHyperlinks(uri, ids, fields);
            // The link is computed while the cursor sits on the first row. Later rows are never
            // read.
            String self = hyperlinks.item(rs);
            
            //
            // Start streaming the response
            //
            response.setContentType(ContentTypes.JSON.mediaType());
            // The content type is set before getWriter because the servlet API applies the
            // response charset only until the writer is obtained.
            Appendable out = response.getWriter();
            JSONWriter json = this.json.jsonWriter(out);
            
            //
            // Write the row contents
            //
            LegacyJSONWriter writer = new LegacyJSONWriter(log, json, uri, resultSets);
            // Only the item object is written, with no items array or page links around it.
            writer.writeItem(rs, fields.ignored(), self);
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }
    }
    
    /**
     * This is private, unlike the collection resource's protected hook, so subclasses cannot
     * change how the row is keyed.
     */
    private FieldMetadata fieldMetadata(ResultSet rs) throws SQLException {
    	return new FieldMetadata(Collections.<String>emptySet(), Collections.<String>emptySet(), false, rs);
    }
}
