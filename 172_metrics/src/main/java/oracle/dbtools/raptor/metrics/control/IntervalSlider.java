/*
 * Draws a horizontal interval selector: a rectangle covering a lower-to-upper percent range of a
 * track, with an optional bracket below it that widens to the full inner width, and lets the user
 * drag either end or the whole rectangle. Changes to the percent properties, region size or
 * padding go through recalcSliderPos, which turns them into pixel fields that layoutChildren draws
 * from. The mouse handlers keep two modes, mouseMode while the pointer is over the slider and
 * dragMode while a drag is under way, and switch the scene cursor between them. A drag edits the
 * pixel fields directly and writes the percents back only on release.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class IntervalSlider extends Region {

	public IntervalSlider() {

		getStyleClass().setAll("interval");

		slider = new Path();
		slider.getStyleClass().setAll("slider");
		bracket = new Path();
		bracket.getStyleClass().setAll("bracket");
		leftEdge = new Line();
		leftEdge.getStyleClass().setAll("edge");
		rightEdge = new Line();
		rightEdge.getStyleClass().setAll("edge");

		getChildren().setAll(slider, bracket, leftEdge, rightEdge);

		// Each listener recomputes the pixel bounds, but not during a drag; bracketHeightPercent
		// has no listener and is only read in layoutChildren.
		sliderMinimumPercentProperty.addListener(observable -> onSliderPosDependencyChanged());
		sliderMaximumPercentProperty.addListener(observable -> onSliderPosDependencyChanged());
		intervalLowerPercentProperty.addListener(observable -> onSliderPosDependencyChanged());
		intervalUpperPercentProperty.addListener(observable -> onSliderPosDependencyChanged());

		widthProperty().addListener(observable -> onSliderPosDependencyChanged());
		heightProperty().addListener(observable -> onSliderPosDependencyChanged());
		paddingProperty().addListener(observable -> onSliderPosDependencyChanged());

		// Pointer positions are converted from scene to this region's coordinates so they compare
		// directly with sliderLeft and sliderRight; only the slider path receives these events.
		slider.setOnMouseDragged(event -> 
			onMouseDragged(sceneToLocal(event.getSceneX(), event.getSceneY()).getX()));
		slider.setOnMouseReleased(event -> 
			onMouseReleased(sceneToLocal(event.getSceneX(), event.getSceneY()).getX()));
		slider.setOnMouseEntered(event -> 
			onMouseEntered(sceneToLocal(event.getSceneX(), event.getSceneY()).getX()));
		slider.setOnMouseMoved(event -> 
			onMouseMoved(sceneToLocal(event.getSceneX(), event.getSceneY()).getX()));
		slider.setOnMouseExited(event -> 
			onMouseExited());

	}

	public double getBracketHeightPercent() {
		return bracketHeightPercentProperty.get();
	}

	public void setBracketHeightPercent(double bracketHeightPercent) {
		bracketHeightPercentProperty.set(bracketHeightPercent);
	}

	public DoubleProperty bracketHeightPercentProperty() {
		return bracketHeightPercentProperty;
	}

	public double getSliderMinimumPercent() {
		return sliderMinimumPercentProperty.get();
	}

	public void setSliderMinimumPercent(double sliderMinimumPercent) {
		sliderMinimumPercentProperty.set(sliderMinimumPercent);
	}

	public DoubleProperty sliderMinimumPercentProperty() {
		return sliderMinimumPercentProperty;
	}

	public double getSliderMaximumPercent() {
		return sliderMaximumPercentProperty.get();
	}

	public void setSliderMaximumPercent(double sliderMaximumPercent) {
		sliderMaximumPercentProperty.set(sliderMaximumPercent);
	}

	public DoubleProperty sliderMaximumPercentProperty() {
		return sliderMaximumPercentProperty;
	}

	public double getIntervalLowerPercent() {
		return intervalLowerPercentProperty.get();
	}

	public void setIntervalLowerPercent(double intervalLowerPercent) {
		intervalLowerPercentProperty.set(intervalLowerPercent);
	}

	public DoubleProperty intervalLowerPercentProperty() {
		return intervalLowerPercentProperty;
	}

	public double getIntervalUpperPercent() {
		return intervalUpperPercentProperty.get();
	}

	public void setIntervalUpperPercent(double intervalUpperPercent) {
		intervalUpperPercentProperty.set(intervalUpperPercent);
	}

	public DoubleProperty intervalUpperPercentProperty() {
		return intervalUpperPercentProperty;
	}

	@Override
	protected double computeMinWidth(double height) {
		Insets padding = getPadding();
		// Leaves room for the three grab zones that make up MIN_WIDTH, plus the horizontal
		// padding.
		return SLIDER_GRAB_ZONE_WIDTH * 3 + padding.getRight() + padding.getLeft();
	}

	@Override
	protected void layoutChildren() {

		double top = snappedTopInset();
		double left = snappedLeftInset();
		double right = snappedRightInset();
		double bottom = snappedBottomInset();
		double width = getWidth();
		double height = getHeight();
		double innerHeight = height - top - bottom;

		double percent = getBracketHeightPercent();
		// Only a percent strictly between 0 and 100 draws the bracket; otherwise the slider fills
		// the whole inner height and the bracket path is cleared.
		boolean bracketEnabled = (percent > 0.0 && percent < 100.0);
		// bracketTop is the bottom inner edge: the bracket's wide side rests there and its narrow
		// side meets the slider's bottom.
		double bracketTop = height - bottom;
		double bracketRight = width - right;
		double sliderBottomHeight;
		if (bracketEnabled) {
			// For example, an inner height of 40 with percent 25 gives a slider body 30 high and a
			// bracket 10 high below it.
			sliderBottomHeight = innerHeight * (1.0 - percent / 100.0);
		} else {
			sliderBottomHeight = innerHeight;
		}
		double sliderBottom = top + sliderBottomHeight;

		// Horizontal bounds come from the pixel fields set by recalcSliderPos or drag, not from
		// the insets.
		slider.getElements().setAll(
			new MoveTo(sliderLeft, sliderBottom),
			new LineTo(sliderLeft, top),
			new LineTo(sliderRight, top),
			new LineTo(sliderRight, sliderBottom),
			new LineTo(sliderLeft, sliderBottom),
			new ClosePath());

		if (bracketEnabled) {
			double sliderBottomToBracketTopHeight = bracketTop - sliderBottom;
			// Control points sit half-way down the gap, so each side leaves the slider vertically
			// and reaches the base vertically, forming an S curve.
			double radius = sliderBottomToBracketTopHeight / 2.0;
			double sliderBottomY = sliderBottom + radius;
			double bracketTopY = bracketTop - radius;
			bracket.getElements().setAll(
				new MoveTo(sliderRight, sliderBottom),
				new CubicCurveTo(
					sliderRight, sliderBottomY,
					bracketRight, bracketTopY,
					bracketRight, bracketTop),
				new LineTo(left, bracketTop),
				new CubicCurveTo(
					left, bracketTopY,
					sliderLeft, sliderBottomY,
					sliderLeft, sliderBottom),
				new LineTo(sliderLeft, sliderBottom),
				new ClosePath());
		} else {
			bracket.getElements().clear();
		}

		// The edge lines trace only the slider's sides, from its top to its bottom, not the
		// bracket.
		leftEdge.setStartX(sliderLeft);
		leftEdge.setStartY(top);
		leftEdge.setEndX(sliderLeft);
		leftEdge.setEndY(sliderBottom);

		rightEdge.setStartX(sliderRight);
		rightEdge.setStartY(top);
		rightEdge.setEndX(sliderRight);
		rightEdge.setEndY(sliderBottom);

	}

	private void onSliderPosDependencyChanged() {
		// During a drag, drag owns sliderLeft and sliderRight, so recomputing from the percents
		// would pull the slider away from the pointer.
		if (dragMode == null) {
			recalcSliderPos();
		}
	}

	private void recalcSliderPos() {
		Insets padding = getPadding();
		double left = padding.getLeft();
		double right = padding.getRight();
		double width = getWidth();
		double innerWidth = width - left - right;
		// A track limit outside the open range 0 to 100 falls back to the padded edge; e.g. width
		// 200, padding 10 and maximum 80 give sliderRightMax 190 - 180 * 20 / 100 = 154.
		double percent = getSliderMinimumPercent();
		if (percent > 0.0 && percent < 100.0) {
			sliderLeftMin = left + innerWidth * percent / 100.0;
		} else {
			sliderLeftMin = left;
		}
		percent = getSliderMaximumPercent();
		if (percent > 0.0 && percent < 100.0) {
			sliderRightMax = width - right - innerWidth * (100.0 - percent) / 100.0;
		} else {
			sliderRightMax = width - right;
		}
		double sliderWidth = sliderRightMax - sliderLeftMin;
		// A track narrower than MIN_WIDTH is widened equally on both sides, even past the padding;
		// a width of 9 gives adj 3.
		if (sliderWidth < MIN_WIDTH) {
			double adj = (MIN_WIDTH - sliderWidth) / 2.0;
			sliderWidth = MIN_WIDTH;
			sliderLeftMin -= adj;
			sliderRightMax += adj;
		}
		percent = getIntervalLowerPercent();
		if (percent >= 0.0 && percent < 100.0) {
			// Interval percents are relative to the track, not the region: width 200, padding 10
			// and the defaults give a track of 10 to 190 and a slider from 69.94 to 130.06.
			sliderLeft = sliderLeftMin + sliderWidth * percent / 100.0;
		} else {
			sliderLeft = sliderLeftMin;
		}
		percent = getIntervalUpperPercent();
		// An upper percent not above the lower one, or above 100, puts the right end at the
		// track's end.
		if (percent > getIntervalLowerPercent() && percent <= 100.0) {
			sliderRight = sliderLeftMin + sliderWidth * percent / 100.0;
		} else {
			sliderRight = sliderRightMax;
		}
		requestLayout();
	}

	private void onMouseEntered(double mouseX) {
		// On entry, the scene cursor is saved so exit can restore it; if a drag is still under
		// way, the drag's mode and cursor are kept.
		if (mouseMode == null) {
			if (dragMode == null) {
				mouseMode = mouseXToCursorMode(mouseX);
				originalCursor = getScene().getCursor();
				setCursorFromCursorMode(mouseMode);
			} else {
				mouseMode = dragMode;
			}
		} else {
			getLogger().log(Level.WARNING, "invalid cursor state on mouse enter: {0}/{1}", new Object[]{mouseMode, dragMode});
		}
	}

	private void onMouseMoved(double mouseX) {
		if (mouseMode != null) {
			// The cursor follows the pointer only when not dragging; during a drag it stays on the
			// drag's mode.
			if (dragMode == null) {
				mouseMode = mouseXToCursorMode(mouseX);
				setCursorFromCursorMode(mouseMode);
			}
		} else {
			getLogger().log(Level.WARNING, "invalid cursor state on mouse move: {0}/{1}", new Object[]{mouseMode, dragMode});
		}
	}

	private void onMouseExited() {
		if (mouseMode != null) {
			// Leaving during a drag keeps the drag cursor and the saved cursor, so onMouseReleased
			// can restore it.
			if (dragMode == null) {
				getScene().setCursor(originalCursor);
				originalCursor = null;
			}
			mouseMode = null;
		} else {
			getLogger().log(Level.WARNING, "invalid cursor state on mouse exit: {0}/{1}", new Object[]{mouseMode, dragMode});
		}
	}

	private void onMouseDragged(double mouseX) {
		// The first drag event only picks the mode from that event's pointer position and records
		// the start; later events move the slider by the distance from that start.
		if (dragMode == null) {
			dragMode = mouseXToCursorMode(mouseX);
			if (mouseMode != null) {
				mouseMode = dragMode;
			}
			setCursorFromCursorMode(dragMode);
			beginDrag(mouseX);
		} else {
			drag(mouseX, dragMode);
			requestLayout();
		}
	}

	private void onMouseReleased(double mouseX) {
		if (dragMode != null) {
			// On release over the slider the cursor is picked again for the new position;
			// otherwise, with mouseMode cleared by exit, the saved scene cursor is restored.
			if (mouseMode != null) {
				if (mouseMode != null) {
					mouseMode = mouseXToCursorMode(mouseX);
				}
				setCursorFromCursorMode(mouseMode);
			} else {
				getScene().setCursor(originalCursor);
				originalCursor = null;
			}
			// endDrag runs while dragMode is still set, so its percent writes don't trigger
			// recalcSliderPos.
			endDrag();
			dragMode = null;
		} else {
			getLogger().log(Level.WARNING, "invalid cursor state on mouse release: {0}/{1}", new Object[]{mouseMode, dragMode});
		}
	}

	private void beginDrag(double dragStartMouseX) {
		// Each drag step is measured from these start values, not from the previous step.
		dragStartSliderLeft = sliderLeft;
		dragStartSliderRight = sliderRight;
		this.dragStartMouseX = dragStartMouseX;
		dragDeltaMouseX = 0.0;
	}

	private void drag(double mouseX, CursorMode mode) {
		dragDeltaMouseX = mouseX - dragStartMouseX;
		switch (mode) {
		case RESIZE_LEFT:
			// The left end is held between the track start and MIN_WIDTH before the current right
			// end.
			double newSliderLeft = dragStartSliderLeft + dragDeltaMouseX;
			if (newSliderLeft < sliderLeftMin) {
				sliderLeft = sliderLeftMin;
			} else if (newSliderLeft > sliderRight - MIN_WIDTH) {
				sliderLeft = sliderRight - MIN_WIDTH;
			} else {
				sliderLeft = newSliderLeft;
			}
			break;
		case RESIZE_RIGHT:
			// The right end is held between MIN_WIDTH past the current left end and the track end.
			double newSliderRight = dragStartSliderRight + dragDeltaMouseX;
			if (newSliderRight > sliderRightMax) {
				sliderRight = sliderRightMax;
			} else if (newSliderRight < sliderLeft + MIN_WIDTH) {
				sliderRight = sliderLeft + MIN_WIDTH;
			} else {
				sliderRight = newSliderRight;
			}
			break;
		case MOVE:
			// The width stays at its drag-start size and the slider stops at either track end; a
			// start of 70 to 130 on a 10 to 190 track with a delta of -80 gives 10 to 70.
			if (dragStartSliderLeft + dragDeltaMouseX < sliderLeftMin) {
				sliderLeft = sliderLeftMin;
				sliderRight = sliderLeft + dragStartSliderRight - dragStartSliderLeft;
			} else if (dragStartSliderRight + dragDeltaMouseX > sliderRightMax) {
				sliderLeft = sliderRightMax - dragStartSliderRight + dragStartSliderLeft;
				sliderRight = sliderRightMax;
			} else {
				sliderLeft = dragStartSliderLeft + dragDeltaMouseX;
				sliderRight = dragStartSliderRight + dragDeltaMouseX;
			}
			break;
		}
	}

	private void endDrag() {
		// Converts pixels back to track percents, the inverse of recalcSliderPos's interval
		// mapping; a slider from 46 to 100 on a 10 to 190 track gives 20 and 50.
		double width = sliderRightMax - sliderLeftMin;
		double lowerPercent = 100.0 * (sliderLeft - sliderLeftMin) / width;
		double upperPercent = 100.0 * (sliderRight - sliderLeftMin) / width;
		setIntervalLowerPercent(lowerPercent);
		setIntervalUpperPercent(upperPercent);
	}

	private CursorMode mouseXToCursorMode(double mouseX) {
		CursorMode mode;
		// With the slider from 70 to 130, a pointer at 72 (offset 2) resizes left, one at 127
		// (offset 57, above 55) resizes right, and anything between moves; negative offsets also
		// resize left.
		double offset = mouseX - sliderLeft;
		if (offset < SLIDER_GRAB_ZONE_WIDTH) {
			mode = CursorMode.RESIZE_LEFT;
		} else if (offset > sliderRight - sliderLeft - SLIDER_GRAB_ZONE_WIDTH) {
			mode = CursorMode.RESIZE_RIGHT;
		} else {
			mode = CursorMode.MOVE;
		}
		return mode;
	}

	private Cursor cursorModeToCursor(CursorMode mode) {
		Cursor cursor;
		switch (mode) {
		case RESIZE_LEFT:
			cursor = Cursor.W_RESIZE;
			break;
		case RESIZE_RIGHT:
			cursor = Cursor.E_RESIZE;
			break;
		default:
			cursor = Cursor.OPEN_HAND;
			break;
		}
		return cursor;
	}

	private void setCursorFromCursorMode(CursorMode mode) {
		Cursor cursor = cursorModeToCursor(mode);
		Scene scene = getScene();
		if (cursor != scene.getCursor()) {
			scene.setCursor(cursor);
		}
	}

	private Logger getLogger() {
		return Logger.getLogger(IntervalSlider.class.getName());
	}

	/**
	 * Which part of the slider the pointer is over, or which part a drag acts on.
	 */
	private enum CursorMode {
		RESIZE_LEFT,
		RESIZE_RIGHT,
		MOVE
	}

	/**
	 * All on a 0 to 100 scale; the defaults put the interval in the middle third of the full track
	 * with no bracket.
	 */
	private final DoubleProperty bracketHeightPercentProperty = new SimpleDoubleProperty(0.0);
	private final DoubleProperty sliderMinimumPercentProperty = new SimpleDoubleProperty(0.0);
	private final DoubleProperty sliderMaximumPercentProperty = new SimpleDoubleProperty(100.0);
	private final DoubleProperty intervalLowerPercentProperty = new SimpleDoubleProperty(33.3);
	private final DoubleProperty intervalUpperPercentProperty = new SimpleDoubleProperty(66.7);

	private final Path slider;
	private final Path bracket;
	private final Line leftEdge;
	private final Line rightEdge;
	/**
	 * Pixel bounds in region coordinates: the track limits and the slider's current ends, set by
	 * recalcSliderPos and drag.
	 */
	private double sliderLeftMin;
	private double sliderRightMax;
	private double sliderLeft;
	private double sliderRight;

	/**
	 * mouseMode is non-null while the pointer is over the slider and dragMode from the first drag
	 * event until release; originalCursor is the scene cursor to restore once both end.
	 */
	private Cursor originalCursor;
	private CursorMode mouseMode;
	private CursorMode dragMode;
	private double dragStartMouseX;
	private double dragDeltaMouseX;
	private double dragStartSliderLeft;
	private double dragStartSliderRight;

	private static final double SLIDER_GRAB_ZONE_WIDTH = 5.0;
	// smallest slider width: a grab zone at each end plus one in the middle
	private static final double MIN_WIDTH = SLIDER_GRAB_ZONE_WIDTH * 3;

}
