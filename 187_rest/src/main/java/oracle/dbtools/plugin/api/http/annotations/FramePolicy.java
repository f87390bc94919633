package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether a resource's pages may be shown in frames (the X-Frame-Options header).
 */
public enum FramePolicy {
	/**
	 * Only in frames of pages of the same origin.
	 */
	SAME_ORIGIN;
}
