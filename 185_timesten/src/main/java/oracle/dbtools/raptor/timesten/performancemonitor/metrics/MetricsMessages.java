/*
 * Looks up display text for metric and group names in the metrics resource bundle, and returns the
 * key itself when the bundle has no entry for it.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MetricsMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.timesten.performancemonitor.metrics.metrics"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private MetricsMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
