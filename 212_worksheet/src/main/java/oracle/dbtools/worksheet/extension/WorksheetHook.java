/*
 * Gathers ActionProvider classes that extensions declare as provider elements under the
 * sqldev-worksheet-hook element. getProviders attaches a Listener to that hook on its first call.
 * The hook passes the listener the combined structure when it attaches and each newly visited
 * element afterwards. processProviders turns every provider entry into a MetaClass and appends it
 * to the shared static list. Callers get an iterator over that list, so providers that arrive
 * later show up only in later calls.
 */
package oracle.dbtools.worksheet.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.dbtools.worksheet.ActionProvider;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;

public class WorksheetHook {
	private static Logger LOGGER = Logger.getLogger(WorksheetHook.class.getName());
	private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-worksheet";
	public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-worksheet-hook");
	// descriptor TEXT string
	private static final String DESCRIPTOR_TEXT = "#text";
	// provider element name
	private static final String PROVIDER_ELEMENT = "provider";
	// list to hold resolved definitions
	private static List<MetaClass<? extends ActionProvider<?>>> s_providers = new CopyOnWriteArrayList<MetaClass<? extends ActionProvider<?>>>();
	// hook listener
	private static HashStructureHookListener s_listener;

	private static final class Listener implements HashStructureHookListener {
		@Override
		public void elementVisited(HashStructureHookEvent hse) {
			processProviders(hse.getNewElementHashStructure());
		}

		@Override
		public void listenerAttached(HashStructureHookEvent hse) {
			processProviders(hse.getCombinedHashStructure());
		}

		/**
		 * Add the ActionProviders to providers list
		 * 
		 * @param hs
		 */
		@SuppressWarnings("unchecked")
		private void processProviders(HashStructure hs) {
			List<MetaClass<? extends ActionProvider<?>>> classes = new ArrayList<MetaClass<? extends ActionProvider<?>>>();
			// A structure with no provider elements yields null here, which leaves the list
			// unchanged.
			List<HashStructure> providersList = hs.getAsList(PROVIDER_ELEMENT);
			if (providersList != null) {
				for (HashStructure providerHStructure : providersList) {
					// The element's text, read under the #text key, names the provider class; it
					// is kept as a MetaClass rather than a loaded class.
					LazyClassAdapter lca = LazyClassAdapter.getInstance(providerHStructure);
					classes
							.add((MetaClass<? extends ActionProvider<?>>) lca.getMetaClass(DESCRIPTOR_TEXT));
				}

			}

			// Entries collect in a local list first, so addAll adds them to the copy-on-write list
			// in one step.
			s_providers.addAll(classes);
		}
	}

	private static void initListener() {
		// Only the first call looks up the hook and attaches a listener; later calls reuse
		// s_listener.
		if (s_listener == null) {
			ExtensionRegistry extReg = ExtensionRegistry.getExtensionRegistry();
			HashStructureHook hook = (HashStructureHook) extReg.getHook(ELEMENT_NAME);
			s_listener = new Listener();
			hook.addHashStructureHookListener(s_listener);
		}
	}


	/**
	 * Returns the action providers registered through the worksheet hook,
	 * attaching the hook listener on first use.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Iterator<MetaClass> getProviders() {
		initListener();
		// The raw cast drops the generic type. The copy-on-write iterator is a snapshot, so it
		// does not see later additions and does not support remove.
		return (Iterator) s_providers.iterator();
	}
}
