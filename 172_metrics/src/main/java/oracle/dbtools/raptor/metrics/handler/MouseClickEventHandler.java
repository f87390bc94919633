package oracle.dbtools.raptor.metrics.handler;

import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import oracle.dbtools.raptor.metrics.panel.MapValues;

/**
 * Handler capable of handling certain types of mouse click based on configured
 * properties.
 *
 */
public class MouseClickEventHandler extends AbstractEventHandler<MouseEvent> {

	/**
	 * Button which may be configured to match.
	 *
	 */
	public enum Button {
		PRIMARY,
		SECONDARY,
		MIDDLE,
		ANY
	}

	/**
	 * Click counts which may be configured to match.
	 *
	 */
	public enum Clicks {
		ONE,
		TWO,
		ANY
	}

	/**
	 * Property indicating which button to test for.
	 */
	private final ObjectProperty<Button> buttonProperty = new SimpleObjectProperty<>(this, "button", Button.PRIMARY);

	/**
	 * Gets the value of button property.
	 *
	 * @return button property
	 */
	public Button getButton() {
		return this.buttonProperty.get();
	}

	/**
	 * Sets the value of button property.
	 *
	 * @param button
	 *            the button to match
	 */
	public void setButton(Button button) {
		this.buttonProperty.set(button);
	}

	/**
	 * Button property.
	 *
	 * @return button property
	 */
	public ObjectProperty<Button> buttonProperty() {
		return this.buttonProperty;
	}

	/**
	 * Property indicating how many times the button should be clicked.
	 */
	private final ObjectProperty<Clicks> clicksProperty = new SimpleObjectProperty<>(this, "clicks", Clicks.ONE);

	/**
	 * Gets the value of clicks property.
	 *
	 * @return clicks property
	 */
	public Clicks getClicks() {
		return this.clicksProperty.get();
	}

	/**
	 * Sets the value of clicks property.
	 *
	 * @param clicks
	 *            the click count to match
	 */
	public void setClicks(Clicks clicks) {
		this.clicksProperty.set(clicks);
	}

	/**
	 * Clicks property.
	 *
	 * @return clicks property
	 */
	public ObjectProperty<Clicks> clicksProperty() {
		return this.clicksProperty;
	}

	/**
	 * Alt key down property.
	 */
	private final BooleanProperty altDownProperty = new SimpleBooleanProperty(this, "altDown", false);

	/**
	 * Checks if is alt down.
	 *
	 * @return the {@code true}, if alt down
	 */
	public boolean isAltDown() {
		return this.altDownProperty.get();
	}

	/**
	 * Sets the alt down.
	 *
	 * @param altDown
	 *            the alt down
	 */
	public void setAltDown(boolean altDown) {
		this.altDownProperty.set(altDown);
	}

	/**
	 * Alt key down property.
	 *
	 * @return altDown property
	 */
	public BooleanProperty altDownProperty() {
		return this.altDownProperty;
	}

	/**
	 * Control key down property.
	 */
	private final BooleanProperty controlDownProperty = new SimpleBooleanProperty(this, "controlDown", false);

	/**
	 * Checks if is control down.
	 *
	 * @return the {@code true}, if control down
	 */
	public boolean isControlDown() {
		return this.controlDownProperty.get();
	}

	/**
	 * Sets the control down.
	 *
	 * @param controlDown
	 *            the control down
	 */
	public void setControlDown(boolean controlDown) {
		this.controlDownProperty.set(controlDown);
	}

	/**
	 * Control key down property.
	 *
	 * @return controlDown property
	 */
	public BooleanProperty controlDownProperty() {
		return this.controlDownProperty;
	}

	/**
	 * Shift key down property.
	 */
	private final BooleanProperty shiftDownProperty = new SimpleBooleanProperty(this, "shiftDown", false);

	/**
	 * Checks if is shift down.
	 *
	 * @return the {@code true}, if shift down
	 */
	public boolean isShiftDown() {
		return this.shiftDownProperty.get();
	}

	/**
	 * Sets the shift down.
	 *
	 * @param shiftDown
	 *            the shift down
	 */
	public void setShiftDown(boolean shiftDown) {
		this.shiftDownProperty.set(shiftDown);
	}

	/**
	 * Shift key down property.
	 *
	 * @return shiftDown property
	 */
	public BooleanProperty shiftDownProperty() {
		return this.shiftDownProperty;
	}

	/**
	 * Middle button down property.
	 */
	private final BooleanProperty middleButtonDownProperty = new SimpleBooleanProperty(this, "middleButtonDown", false);

	/**
	 * Checks if is middle button down.
	 *
	 * @return the {@code true}, if middle button down
	 */
	public boolean isMiddleButtonDown() {
		return this.middleButtonDownProperty.get();
	}

	/**
	 * Sets the middle button down.
	 *
	 * @param middleButtonDown
	 *            the middle button down
	 */
	public void setMiddleButtonDown(boolean middleButtonDown) {
		this.middleButtonDownProperty.set(middleButtonDown);
	}

	/**
	 * Middle button down property.
	 *
	 * @return middleButtonDown property
	 */
	public BooleanProperty middleButtonDownProperty() {
		return this.middleButtonDownProperty;
	}

	/**
	 * Primary button down property.
	 */
	private final BooleanProperty primaryButtonDownProperty = new SimpleBooleanProperty(this, "primaryButtonDown", false);

	/**
	 * Checks if is primary button down.
	 *
	 * @return the {@code true}, if primary button down
	 */
	public boolean isPrimaryButtonDown() {
		return this.primaryButtonDownProperty.get();
	}

	/**
	 * Sets the primary button down.
	 *
	 * @param primaryButtonDown
	 *            the primary button down
	 */
	public void setPrimaryButtonDown(boolean primaryButtonDown) {
		this.primaryButtonDownProperty.set(primaryButtonDown);
	}

	/**
	 * Primary button down property.
	 *
	 * @return primaryButtonDown property
	 */
	public BooleanProperty primaryButtonDownProperty() {
		return this.primaryButtonDownProperty;
	}

	/**
	 * Secondary button down property.
	 */
	private final BooleanProperty secondaryButtonDownProperty = new SimpleBooleanProperty(this, "secondaryButtonDown", false);

	/**
	 * Checks if is secondary button down.
	 *
	 * @return the {@code true}, if secondary button down
	 */
	public boolean isSecondaryButtonDown() {
		return this.secondaryButtonDownProperty.get();
	}

	/**
	 * Sets the secondary button down.
	 *
	 * @param secondaryButtonDown
	 *            the secondary button down
	 */
	public void setSecondaryButtonDown(boolean secondaryButtonDown) {
		this.secondaryButtonDownProperty.set(secondaryButtonDown);
	}

	/**
	 * Secondary button down property.
	 *
	 * @return secondaryButtonDown property
	 */
	public BooleanProperty secondaryButtonDownProperty() {
		return this.secondaryButtonDownProperty;
	}

	/**
	 * Instantiates a new mouse click event handler.
	 */
	public MouseClickEventHandler() {
		super();
	}

	/**
	 * {@inheritDoc}.
	 *
	 * @param event
	 *            {@inheritDoc}
	 * @param namedValues
	 *            {@inheritDoc}
	 */
	@Override
	protected boolean handle(MouseEvent event, Map<String, Object> namedValues) {
		// Only click events can match; presses, releases and drags always return false and are
		// never consumed.
		boolean matches = event.getEventType() == MouseEvent.MOUSE_CLICKED;

		if (matches) {
			switch (getButton()) {
			case PRIMARY:
				matches = event.getButton() == MouseButton.PRIMARY;
				break;
			case SECONDARY:
				matches = event.getButton() == MouseButton.SECONDARY;
				break;
			case MIDDLE:
				matches = event.getButton() == MouseButton.MIDDLE;
				break;
			default:
				// ANY accepts every real button but rejects events that carry no button.
				matches = event.getButton() != MouseButton.NONE;
			}
		}

		if (matches) {
			switch (getClicks()) {
			case ONE:
				matches = event.getClickCount() == 1;
				break;
			case TWO:
				matches = event.getClickCount() == 2;
				break;
			default:
				// Clicks ANY accepts every click count, including counts above two.
				matches = true;
			}
		}

		if (matches) {
			// The modifier flags must match exactly in both directions: leaving a flag false
			// requires that key or button to be up. For example, with the defaults a CTRL click
			// does not match.
			matches = isAltDown() == event.isAltDown();
		}

		if (matches) {
			matches = isControlDown() == event.isControlDown();
		}

		if (matches) {
			matches = isShiftDown() == event.isShiftDown();
		}

		if (matches) {
			// Button down states are compared as well, so a click made while another button is
			// held fails unless that flag is set.
			matches = isMiddleButtonDown() == event.isMiddleButtonDown();
		}

		if (matches) {
			matches = isPrimaryButtonDown() == event.isPrimaryButtonDown();
		}

		if (matches) {
			matches = isSecondaryButtonDown() == event.isSecondaryButtonDown();
		}

		if (matches) {

			//push x,y into callback namedValues
			namedValues.put("x", event.getX());
			namedValues.put("y", event.getY());

			// As with ActionEventHandler, a matching click with no callback, or one returning
			// null, throws here.
			return callCallback(new MapValues(namedValues)).booleanValue();
		}

		return false;
	}
}
