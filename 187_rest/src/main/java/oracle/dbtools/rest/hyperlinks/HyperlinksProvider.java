/*
 * Injectable factory for hyperlinks and link sets, holding no state and returning a new builder on
 * each call. linkBuilder seeds a HyperlinkImpl builder with rel and href, which satisfies its
 * required-key check. setBuilder returns an empty HyperlinkSetImpl builder.
 */
package oracle.dbtools.rest.hyperlinks;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.Hyperlink;
import oracle.dbtools.rest.resource.HyperlinkSet;
import oracle.dbtools.rest.resource.Hyperlinks;

@Provides
public class HyperlinksProvider implements Hyperlinks {

	@Override
	public Hyperlink.Builder linkBuilder(String rel, String href) {
		KeyedLookup<String,String> parms = 
				Immutables.<String,String>maps().map("rel", rel, "href", href);
		return HyperlinkImpl.builder(parms);
	}

	@Override
	public HyperlinkSet.Builder setBuilder() {
		return new HyperlinkSetImpl.Builder();
	}
	
	@Inject
	HyperlinksProvider() {
		// Do nothing
	}

}
