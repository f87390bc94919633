/*
 * Value object describing one viewer tab: its style, a URI string, and the DisplayOnsdIterator
 * subclass used to show it. The fields are set only in the constructors, and the two-argument form
 * uses DisplayOnsdIterator itself as the display class. TableTreeNode builds one of these per
 * table tab.
 */
package oracle.dbtools.raptor.onsd.navigator;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;

/*
 *  Class for viewer details
 */
public final class OnsdViewerDetail {
    private ViewerStyle _style;
    private String _uri;
    private Class<? extends DisplayOnsdIterator> _displayAdapterClass;

    public OnsdViewerDetail(ViewerStyle style, String uri) {
    	this(style, uri,DisplayOnsdIterator.class);
    }

    public OnsdViewerDetail(ViewerStyle style, String uri,Class<? extends DisplayOnsdIterator> displayAdapterClass) {
        _style = style;
        _uri = uri;
        _displayAdapterClass=displayAdapterClass;
    }

    public ViewerStyle getStyle() {
        return _style;
    }

    public String getUriString() {
        return _uri;
    }
    public Class<? extends DisplayOnsdIterator> getDisplayAdapterClass() {
        return _displayAdapterClass;
    }

}
