package oracle.dbtools.raptor.cloud.navigator;

/**
 * A viewer tab of a cloud object: how its content is shown and the service URI it is read from.
 */
public final class CloudViewerDetail {
    private final ViewerStyle _style;
    private final String _uri;

    public CloudViewerDetail(ViewerStyle style, String uri) {
        _style = style;
        _uri = uri;
    }

    public ViewerStyle getStyle() {
        return _style;
    }

    public String getUriString() {
        return _uri;
    }
}
