/*
 * Captures a region's snapped insets and inner size at construction, then maps offsets in the
 * content area to region coordinates; e.g. a left inset of 4 gives x(10) = 14. Values do not
 * follow later resizes.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.scene.layout.Region;

public class LayoutHelper {

	public LayoutHelper(Region region) {
		topInset = region.snappedTopInset();
		leftInset = region.snappedLeftInset();
		effectiveWidth = region.getWidth() - leftInset - region.snappedRightInset();
		effectiveHeight = region.getHeight() - topInset - region.snappedBottomInset();
	}

	public double width() {
		return effectiveWidth;
	}

	public double height() {
		return effectiveHeight;
	}

	public double x(double offset) {
		return leftInset + offset;
	}

	public double y(double offset) {
		return topInset + offset;
	}


// Private Area ---------------------------------------------------------------

	private final double topInset;
	private final double leftInset;
	private final double effectiveWidth;
	private final double effectiveHeight;

}
