/*
 * Re-targets requests whose path carries a numeric "page" parameter to the same path without it.
 * The page offset found by Pagination.paginate is passed on to the new target in an
 * X-APEX-PAGE-OFFSET header.
 */
package oracle.dbtools.rt.paging;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.web.QueryString;
import oracle.dbtools.rt.web.ReTargetingDispatcher;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;

@Service(provides=RequestDispatcher.class)
public class PagingDispatcher extends ReTargetingDispatcher<PagingDispatcher.PageTarget> {
	class PageTarget extends Target
	{
		private final long pageOffset;
		
		PageTarget(String target,long pageOffset)
		{
			super(target);
			
			this.pageOffset = pageOffset;
		}
	}

	@Override
	protected PageTarget target(RequestEntity request) {
		Pair<QueryString,Long> page = Pagination.paginate(request.path());
		
		if (page != null)
		{
			String target = page.first().toString();
			
			// Only a path that stripping actually changes is re-targeted; otherwise null is
			// returned.
			if (!request.path().equals(target))
			{
				return new PageTarget(page.first().toString(),page.second());
			}
		}
		
		return null;
	}
	
	@Override
	protected EntityHeaders forwardedHeaders(PageTarget target,RequestEntity request)
	{
		// The offset goes out as a header because the forwarded path no longer carries it.
		return Entities.headers("X-APEX-PAGE-OFFSET",Long.toString(target.pageOffset));
	}
}
