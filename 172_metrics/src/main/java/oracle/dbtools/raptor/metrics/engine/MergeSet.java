/*
 * Loads a metrics definition from an FXML URL into a SourceType and reference-counts it,
 * separately by users and by runnables. The constructor counts one use, and each release runs the
 * supplied callback once both counts are zero.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;

class MergeSet {

	private final URL url;
	private SourceType sourceType;
	private int usageCount;
	private int runnableCount;

	MergeSet(ClassLoader classLoader, URL url) {
		this.url = url;
		try (InputStream inputStream = url.openStream()) {
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setClassLoader(classLoader);
			AbstractSource abstractSource = fxmlLoader.load(inputStream);
			sourceType = abstractSource.createTypeObject(classLoader);
			if (sourceType == null) {
				Logger.getLogger(MergeSet.class.getPackage().getName()).log(Level.WARNING,
						"no loadable metrics definitions were found in ''{0}''", url.toString());
			}
		} catch (IOException | RuntimeException ex) {
			// Any read or parse failure is logged and surfaces as IllegalArgumentException, so no
			// half-built set is returned.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "fxml load error: {0}: {1}",
					new Object[] { url.toString(), ex });
			throw new IllegalArgumentException("metrics definition load failure");
		}
		// Also fails when the file loaded but yielded no source type, after the warning above.
		if (sourceType == null) {
			throw new IllegalArgumentException("metrics definition load failure");
		}
		usageCount = 1;
		runnableCount = 0;
	}

	URL getURL() {
		return url;
	}

	SourceType getSourceType() {
		return sourceType;
	}

	void addUse() {
		usageCount++;
	}

	void releaseUse(Runnable runnable) {
		usageCount--;
		check(runnable);
	}

	void addRunnable() {
		runnableCount++;
	}

	void releaseRunnable(Runnable runnable) {
		runnableCount--;
		check(runnable);
	}

	/**
	 * E.g. with usage 1 and runnables 0, one releaseUse brings both to zero and runs the callback.
	 */
	private void check(Runnable runnable) {
		if (usageCount == 0 && runnableCount == 0) {
			runnable.run();
		}
	}

}
