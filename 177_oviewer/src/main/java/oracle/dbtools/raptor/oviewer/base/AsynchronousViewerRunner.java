package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.dbtools.raptor.utils.IProcessMonitor;

/** Watches a data tool's run for the object viewer of the URL (opened when the run ends, if asked). */
public class AsynchronousViewerRunner implements IProcessMonitor {
	private final URL _url;
	private final boolean _openWhenDone;

	public AsynchronousViewerRunner(URL url, boolean openWhenDone) {
		_url = url;
		_openWhenDone = openWhenDone;
	}

	public URL getURL() {
		return _url;
	}

}
