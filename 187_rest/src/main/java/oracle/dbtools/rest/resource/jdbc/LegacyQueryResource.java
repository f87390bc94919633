/*
 * Streams a page of rows as a JSON object holding an items array followed by first, next and prev
 * links. Field metadata comes from the overridable fieldMetadata hook and is used by
 * ResourceHyperlinks to link each row. PaginationState decides which rows are written and which
 * page links exist. The object and array must be opened before the loop and closed after it, with
 * the links written between the array's end and the object's end.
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
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

/**
 * A resource that represents a collection of row-based items.
 */
@Provides
public class LegacyQueryResource {
    
    private final ResourceIdentifiers ids;
    private final JSONStreams json ;
    private final Log log;
    private final LegacyResultSets resultSets;
    
    @Inject
    LegacyQueryResource(Log log, JSONStreams json, ResourceIdentifiers ids, LegacyResultSets resultSets) {
        this.log = log;
        this.json = json;
        this.ids = ids;
        this.resultSets = resultSets;
    }
    
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs, PaginationState state) throws IOException {
        try {
            //
            // Calculate the request locations and hyperlinks
            //
            UriRequest uri = UriRequest.uriRequest(request);
            // This goes through the protected hook so that a subclass such as LegacyFeedResource
            // can choose the key columns.
            FieldMetadata fields = fieldMetadata(rs);
            ResourceHyperlinks hyperlinks = new ResourceHyperlinks(uri, ids, fields);
           
            //
            // Start streaming the response
            //
            response.setContentType(ContentTypes.JSON.mediaType());
            Appendable out = response.getWriter();
            JSONWriter json = this.json.jsonWriter(out);
            json.startObject();
            json.propertyName("items");
            json.startArray();

            //
            // Write each row
            //
            LegacyJSONWriter writer = new LegacyJSONWriter(log, json, uri, resultSets);
            // Counts written rows starting from the page offset. With an offset of 25, the first
            // written row is checked as 25 and the next as 26.
            long position = state.offset();
            // rs.next() runs before state.finished(), so once the page is finished one further row
            // is still fetched but not written.
            while (rs.next() && !state.finished()) {
                if (state.showItem(position)) {
                    String item = hyperlinks.item(rs);
                    writer.writeItem(rs, fields.ignored(), item);
                    // The position advances only when a row is written, so rows rejected by
                    // showItem do not move it.
                    position = position + 1L;
                }
            }
            json.endArray();
            
            //
            // Write the page links
            //
            String next = state.next();
            String previous = state.previous();
            String first = state.first();
            // The links become further properties of the outer object, after the closed items
            // array.
            writer.writeLinks("first", first, "next", next, "prev", previous);
            json.endObject();
            
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }
    }
    
    /**
     * This is the default metadata with empty name sets, and subclasses override it to set key
     * columns.
     */
    protected FieldMetadata fieldMetadata(ResultSet rs) throws SQLException {
        return new FieldMetadata(Collections.<String>emptySet(), Collections.<String>emptySet(), false, rs);
    }
}
