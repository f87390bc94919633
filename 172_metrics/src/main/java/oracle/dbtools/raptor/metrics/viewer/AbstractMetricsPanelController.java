package oracle.dbtools.raptor.metrics.viewer;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * The Class AbstractMetricsPanelController provides an abstract controller
 * implementation supporting common handling requirements for Metrics
 * controllers.
 */
public abstract class AbstractMetricsPanelController implements Controller {

	/** Whether the accelerators have been set up. */
	private boolean acceleratorsSetup;

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.ide.controller.Controller#handleEvent(oracle.ide.controller.
	 * IdeAction, oracle.ide.Context)
	 */
	@Override
	public boolean handleEvent(IdeAction aIdeAction, Context aContext) {

		// Only the current editor's display is acted on. With no MetricsDisplay in focus, the
		// action is reported as unhandled.
		final MetricsDisplay theDisplay = findDisplay();

		if (theDisplay != null) {
			// An unknown command id gives a null name and is not handled.
			String theCommand = Ide.findCmdName(aIdeAction.getCommandId());
			if (theCommand != null) {
				boolean isHandled = handleEvent(theDisplay, theCommand);
				if (isHandled) {
					// log the type handled
					DisplayModel theModel = theDisplay.getDisplayModel();
					if (theModel != null) {
						Logger.fine(getClass(),
								getClass().getSimpleName() + " handled toolbar action for " + theModel.getObjectType());
					}
				}
				return isHandled;
			}

		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.ide.controller.Controller#update(oracle.ide.controller.IdeAction,
	 * oracle.ide.Context)
	 */
	@Override
	public boolean update(IdeAction aIdeAction, Context aContext) {
		boolean isEnabled = false;
		MetricsDisplay theDisplay = findDisplay();
		if (theDisplay != null) {
			// Accelerators are installed lazily, on the first update call that finds a display.
			// Only one display per controller is ever configured, because the flag is never reset.
			setupAccelerators(theDisplay);
			String theCommand = Ide.findCmdName(aIdeAction.getCommandId());
			if (theCommand != null) {
				isEnabled = update(theCommand);
			}
		}
		return isEnabled;
	}

	/**
	 * Handle event.
	 *
	 * @param aDisplay
	 *            the display
	 * @param aCommand
	 *            the command
	 * @return true, if successful
	 */
	abstract protected boolean handleEvent(MetricsDisplay aDisplay, String aCommand);

	/**
	 * Update.
	 *
	 * @param aCommand
	 *            the command
	 * @return true, if successful
	 */
	abstract protected boolean update(String aCommand);

	/**
	 * Gets the local accelerators file.
	 * 
	 * @return the local accelerators file
	 */
	abstract protected String getLocalAcceleratorsFile();

	/**
	 * Find current display.
	 *
	 * @return the metrics display
	 */
	private MetricsDisplay findDisplay() {
		MetricsDisplay theDisplay = null;
		final Editor theEditor = EditorManager.getEditorManager().getCurrentEditor();
		if (theEditor instanceof XMLBasedEditor) {
			IDisplay theIDisplay = ((XMLBasedEditor) theEditor).getMainUI();
			if (theIDisplay instanceof MetricsDisplay) {
				theDisplay = (MetricsDisplay) theIDisplay;
			}
		}
		return theDisplay;
	}

	/**
	 * Setup any additional accelerators and keystroke actions.
	 *
	 * @param aDisplay
	 *            the a display
	 */
	private void setupAccelerators(final MetricsDisplay aDisplay) {
		if (!acceleratorsSetup) {
			// setup additional accelerators in the MetricsDisplayPanel
			try {
				final JComponent theContainer = aDisplay.getUI();
				Toolbar theToolbar = aDisplay.getToolbar();
				String theLocalAccelerators = getLocalAcceleratorsFile();
				// keep the existing ctrl-shift-p binding alongside the local accelerators
				InputMap theInputMap = theContainer.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				KeyStroke theKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P,
						KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, false);
				Object theAction = theInputMap.get(theKeyStroke);
				InputMap theFauxInputMap = new InputMap();
				theFauxInputMap.put(theKeyStroke, theAction);
				UIUtils.addIdeKeyBindings(theContainer, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, theLocalAccelerators,
						theFauxInputMap);
				UIUtils.setupAccelerators(theToolbar, theLocalAccelerators);
				// The flag is set only after success. After a failure, the setup is tried again on
				// the next update.
				acceleratorsSetup = true;
			} catch (Exception ex) {
				Logger.warn(getClass(), ex);
			}
		}
	}
}
