/*
 * Collects optional settings for an APEX application import and turns them into a string of PL/SQL
 * blocks. Callers fill a Builder and call build(); getOverrideMap then keeps only the settings
 * that were given, each under a fixed snake_case key. generateOverridePLSQL looks up one stored
 * query per key through QueryUtils and joins their SQL text, each block ended by a slash line.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.extension.apex.utility.QueryUtils;

public class APEXApplicationInstallOverrides {

    private final BigDecimal workspaceId;
    private final BigDecimal applicationId;
    private final BigDecimal offset;
    private final String schema;
    private final String name;
    private final String alias;
    private final String imagePrefix;
    private final String proxy;
    /**
     * Built lazily on the first getOverrideMap call and then reused, so later calls return the
     * same mutable HashMap.
     */
    private Map<String, Object> overrideMap;

    /**
     * Null settings are left out, so a build with only workspaceId and alias set yields exactly
     * the two keys workspace_id and alias; a build with nothing set yields an empty map.
     */
    public Map<String, Object> getOverrideMap() {
        if (overrideMap != null) {
            return overrideMap;
        }

        overrideMap = new HashMap<>();

        if (workspaceId != null) {
            overrideMap.put("workspace_id", workspaceId);
        }
        if (applicationId != null) {
            overrideMap.put("application_id", applicationId);
        }
        if (offset != null) {
            overrideMap.put("offset", offset);
        }
        if (schema != null) {
            overrideMap.put("schema", schema);
        }
        if (name != null) {
            overrideMap.put("name", name);
        }
        if (alias != null) {
            overrideMap.put("alias", alias);
        }
        if (imagePrefix != null) {
            overrideMap.put("image_prefix", imagePrefix);
        }
        if (proxy != null) {
            overrideMap.put("proxy", proxy);
        }

        return overrideMap;
    }

    public String generateOverridePLSQL(Connection conn) {
        String plsql = "";
        // Blocks follow HashMap iteration order, not field order, so the order of the emitted
        // blocks is not fixed by this code; an empty map gives an empty string.
        for (Map.Entry entry : getOverrideMap().entrySet()) {
            // The map key picks the query name, for example alias maps to
            // apex.command.set_import_alias; only the looked-up query's SQL text is appended, and
            // the map value itself is not written into the string here.
            String key = "apex.command.set_import_" + entry.getKey();
            if (entry.getValue() != null) {
                // Each block is followed by a newline, a slash line and a newline, so two keys
                // give two slash-terminated blocks.
                plsql = plsql + QueryUtils.getXMLQueries().getQuery(key, conn).getSql() + "\n/\n";
            }
        }
        return plsql;
    }

    private APEXApplicationInstallOverrides(Builder builder) {
        workspaceId = builder.workspaceId;
        applicationId = builder.applicationId;
        offset = builder.offset;
        schema = builder.schema;
        name = builder.name;
        alias = builder.alias;
        imagePrefix = builder.imagePrefix;
        proxy = builder.proxy;
    }


    public static Builder builder() {
        return new Builder();
    }


    /**
     * Every setter stores its argument and returns the same builder, so calls can be chained; a
     * value left unset stays null and is omitted from the override map.
     */
    public static class Builder {
        private BigDecimal workspaceId;
        private BigDecimal applicationId;
        private BigDecimal offset;
        private String schema;
        private String name;
        private String alias;
        private String imagePrefix;
        private String proxy;

        public APEXApplicationInstallOverrides build() {
            return new APEXApplicationInstallOverrides(this);
        }

        public Builder workspaceId(BigDecimal workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        public Builder applicationId(BigDecimal applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder offset(BigDecimal offset) {
            this.offset = offset;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder imagePrefix(String imagePrefix) {
            this.imagePrefix = imagePrefix;
            return this;
        }

        public Builder proxy(String proxy) {
            this.proxy = proxy;
            return this;
        }
    }
}
