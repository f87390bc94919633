/*
 * Loads an FXML document described by the fxml property and returns what the load produced as a
 * LoadResult. Entries in the parameters map are first resolved against the supplied markers, and
 * the results are placed in the loader's namespace before loading. The FXML path and optional
 * bundle name are resolved through the PathResolver. During the load, the given class loader
 * becomes the thread's context class loader and a static construction listener is installed, so
 * each AbstractContextObject constructed meanwhile is collected into the result. Both are reset in
 * a finally block, whether or not the load succeeds.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.fxml.FXMLLoader;

import javax.ide.util.MetaResource;

public abstract class AbstractFXMLConsumer<T> extends AbstractContextObject {

	private final StringProperty fxmlProperty = new SimpleStringProperty(this, "fxml");

	public String getFxml() {
		return fxmlProperty.get();
	}

	public void setFxml(final String v) {
		fxmlProperty.set(v);
	}

	public StringProperty fxmlProperty() {
		return fxmlProperty;
	}

	private final ObservableMap<String, Object> parameters = FXCollections.observableHashMap();

	public ObservableMap<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * The Class LoadResult.
	 */
	abstract protected class LoadResult {

		public abstract URL getFxmlLocation();

		public abstract Object getController();

		public abstract Map<String, Object> getNamespace();

		public abstract List<AbstractContextObject> getContextObjects();

		public abstract T getFxmlRoot();

	}

	/**
	 * Resolves the fxml, given a set of named Markers and parameter values.
	 * 
	 * <p><strong>NOTE</strong></p>
	 * <p>Calling this method causes every {@link AbstractContextObject} instantiated via the constructor to be added to the load result.</p>
	 *
	 * @param aMarkers the markers
	 * @param aPathResolver the path resolver
	 * @param aClassLoader the class loader
	 * @param theResourceBundle the resource bundle
	 * @return the load result
	 */
	protected LoadResult loadFXML(final NamedValues aMarkers, final PathResolver aPathResolver, final ClassLoader aClassLoader, final String theResourceBundle) {
		final Map<String,Object> theResolvedParameters = getResolvedParameters(aMarkers);
		String theFXMLURI = aPathResolver.process(getFxml());
		final MetaResource theMetaResource = new MetaResource(aClassLoader, theFXMLURI);
		String theBundleURI = null;
		if (theResourceBundle != null) {
			theBundleURI = aPathResolver.process(theResourceBundle);
		}

		LoadResult theLoadResult = null;
		// The caller's context class loader is saved here so the finally block can restore it
		// after classes named in the FXML have been resolved through aClassLoader.
		ClassLoader theCurrentClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(aClassLoader);
		final List<AbstractContextObject> theContextObjects = new ArrayList<>();
		// The listener is static, so any AbstractContextObject constructed while it is set, on any
		// thread, is added to this list until the finally block clears it.
		AbstractContextObject.setNewListener(theAbstractContextObject -> theContextObjects.add(theAbstractContextObject));
		try {
			final FXMLLoader theFXMLLoader = new FXMLLoader(theMetaResource.toURL());
			final Map<String, Object> theNamespace = theFXMLLoader.getNamespace();
			// Parameters go into the namespace before load() so the FXML can refer to them by
			// name; a parameter that resolved to null is absent here, not bound to null.
			for (String key : theResolvedParameters.keySet()) {
				theNamespace.put(key, theResolvedParameters.get(key));
			}
			theFXMLLoader.setClassLoader(aClassLoader);
			if (theResourceBundle != null) {
				try {
					// If the bundle is missing, the error is logged and loading continues without
					// resources.
					theFXMLLoader.setResources(ResourceBundle.getBundle(theBundleURI, Locale.getDefault(), aClassLoader));
				} catch (MissingResourceException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "resource bundle not found: {0} \n {1}", new Object[] { theResourceBundle, e });
				}
			}

			try {
				final Object theFXMLRoot = theFXMLLoader.load();
				final URL theFXMLLocation = theFXMLLoader.getLocation();
				final Object theController = theFXMLLoader.getController();
				// The anonymous LoadResult keeps the values captured above, and its namespace is
				// the loader's live map.
				theLoadResult = new LoadResult() {

					@Override
					public Object getController() {
						return theController;
					}

					@SuppressWarnings("unchecked")
					@Override
					public T getFxmlRoot() {
						return (T) theFXMLRoot;
					}

					@Override
					public Map<String, Object> getNamespace() {
						return theNamespace;
					}

					@Override
					public URL getFxmlLocation() {
						return theFXMLLocation;
					}

					@Override
					public List<AbstractContextObject> getContextObjects() {
						return theContextObjects;
					}

				};
			} catch (Exception e) {
				// On a load failure theLoadResult stays null, and the collected context objects
				// are not returned.
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, "fxml load error: " + theFXMLURI, e);
			}
		} finally {
			AbstractContextObject.setNewListener(null);
			Thread.currentThread().setContextClassLoader(theCurrentClassLoader);
		}

		// Null here means the FXML failed to load.
		return theLoadResult;
	}
	
	/**
	 * Only non-null resolved values are kept, so a marker that yields null leaves its parameter
	 * out entirely.
	 */
	private Map<String, Object> getResolvedParameters(final NamedValues aMarkers) {
		final Map<String, Object> theParameters = new HashMap<>();
		for (String theName: parameters.keySet()) {
			final Object theValue = resolveParameter(theName, aMarkers);
			if (theValue != null) {
				theParameters.put(theName, theValue);
			}
		}
		return theParameters;
	}
	
	private Object resolveParameter(final String aName, final NamedValues aMarkers) {
		Object theValue = parameters.get(aName);
		// Values that are not strings are passed through unchanged.
		if (theValue instanceof String) {
			String theStringValue = (String) theValue;
			// A leading backslash escapes a literal prefix, so "\?name" becomes the plain string
			// "?name" and is not treated as a marker.
			if (theStringValue.startsWith("\\\\") || theStringValue.startsWith("\\?")) {
				theValue = theStringValue.substring(1);
			} else if (theStringValue.startsWith("?")) {
				if (aMarkers != null) {
					// For "?width", the value becomes aMarkers.get("width").
					theValue = aMarkers.get(theStringValue.substring(1));
				} else {
					// With no markers, the raw string, such as "?width", is kept as the value.
					Logger.getLogger(AbstractFXMLConsumer.class.getName()).log(Level.WARNING, "marker ''{0}'' not found because no markers were provided", aName);
				}
			}
		}
		
		return theValue;
	}

}
