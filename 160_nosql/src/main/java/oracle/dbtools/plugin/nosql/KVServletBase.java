/*
 * Shared base for the KV servlets: it picks an authorization privilege per request and supplies
 * item-offset paging with a configured limit. getConstraint gets a privilege name from
 * getPrivilegeName. A request whose "name" path parameter is the internal polling table needs a
 * table privilege. Otherwise a store privilege named after the configuration is used when required
 * roles are configured, and with none configured the parent's default constraint applies. paging
 * reads oracle.dbtools.kv.store.pagelimit, defaulting to 500.
 */
package oracle.dbtools.plugin.nosql;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;

/**
 * functionality common to all servlet base classes.
 */
public class KVServletBase extends HttpServletBase {
	
	protected KVServletBase(KVStoreConfiguration conf, PrivilegeConstraints privileges, PathTemplates pathTemplates) {
		this.conf = conf;
		this.privileges = privileges;
		this.pathTemplates = pathTemplates;
	}
	
	protected static final PaginationMetadata NOT_PAGINATED = PaginationMetadata.NOT_PAGINATED;
	
	private final PrivilegeConstraints privileges;
	private final KVStoreConfiguration conf;
	private final PathTemplates pathTemplates;
	
	private static final long serialVersionUID = -6373056035541986409L;

	@Override
	public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {
		String privilegeName = getPrivilegeName(request);
		// Null means neither a table nor a store privilege applies, so the parent's default
		// constraint is used.
		if (privilegeName == null)
		    return super.getConstraint(request);
	    return privileges.constraint(privilegeName);
	}


	
	protected final PaginationMetadata paging(HttpServletRequest request){
			return new PageMetadata(getpageLimit(request));
	}
	

	private final long getpageLimit(HttpServletRequest request)
	{
		try {
			// A missing property uses "500"; a value that does not convert, such as "abc", throws
			// IllegalArgumentException and also ends up as 500.
			Long pageLimit = PrimitiveTypes.valueOf(conf.get("oracle.dbtools.kv.store.pagelimit", "500"),Long.class);
			return pageLimit;
		}
		catch (java.lang.IllegalArgumentException e)
		{
			return PrimitiveTypes.valueOf("500",Long.class);
		}
	}
	
	private String getPrivilegeName(HttpServletRequest request) {
		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		MultiMap<String, String> parameters = matched.parameters();
		String tableName = parameters.get("name");
		// E.g. name "system_rest_polling_ids___" gives the KVTable prefix followed by that table
		// name.
		if (tableName != null && tableName.equals("system_rest_polling_ids___"))
			return KVStorePrivilegesProvider.KV_TABLE_PRIVILEGE_PREFIX+tableName;

		// Only the presence of the roles property is checked here; the role list itself is read
		// when the privilege is resolved.
		String roleproperty = conf.get(KVStorePrivilegesProvider.KV_STORE_ROLES_PROP);
		if (roleproperty == null)
			return null;
		else
			return KVStorePrivilegesProvider.KV_STORE_PRIVILEGE_PREFIX + conf.name();
    }

	/**
	 * Fixed page size with item-offset paging; it carries no other paging state.
	 */
	private static final class PageMetadata implements PaginationMetadata {

		private final long limit;

		PageMetadata(long limit) {
			this.limit = limit;
		}

		@Override
		public long limit() {
			return limit;
		}

		@Override
		public PaginationStrategy type() {
			return PaginationStrategy.ITEM_OFFSET;
		}
	}

}
