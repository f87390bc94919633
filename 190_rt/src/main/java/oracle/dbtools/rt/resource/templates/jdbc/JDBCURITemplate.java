/*
 * Builds a URI template entry from one result row. Its columns are, in order, URI prefix, pattern,
 * priority, template id, tenant id and an optional scope id. The tenant id keys both the template
 * id and the scope id, and the scope stays null when its column is null.
 */
package oracle.dbtools.rt.resource.templates.jdbc;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.uri.HasURITemplate;
import oracle.dbtools.rt.uri.URITemplate;

class JDBCURITemplate implements HasURITemplate {
    private final MultiTenantEntityPK scopeId;
    private final MultiTenantEntityPK templateId;
    private final URITemplate uriTemplate;
    public JDBCURITemplate(ResultRow row){
        String prefix = row.get(1,String.class);
        String pattern = row.get(2, String.class);
        Integer priority = row.get(3, Integer.class);
        // A null or blank prefix is skipped; otherwise it is prepended untrimmed, e.g. "hr/" plus
        // "emp/:id" gives "hr/emp/:id".
        if (prefix != null && prefix.trim().length() > 0) {
            pattern = prefix + pattern;
        }
        // A missing priority defaults to 0.
        int p = 0;
        if(priority!=null){
            p = priority;
        }
        uriTemplate = new URITemplate(pattern, p);
        long templateId=row.get(4, Long.class);
        long tenantId=row.get(5, Long.class);
        this.templateId = MultiTenantEntityPK.key(tenantId, templateId);
        Long scopeId = row.get(6,Long.class);
        MultiTenantEntityPK scope = null;
        if(scopeId!=null){
            scope = MultiTenantEntityPK.key(tenantId,scopeId);
        }
        this.scopeId=scope;
    }
    
    public MultiTenantEntityPK scopeId() {
        return scopeId;
    };
    
    public MultiTenantEntityPK templateId() {
        return templateId;
    };
    
    @Override
    public URITemplate uriTemplate() {
        return uriTemplate;
    };
}
