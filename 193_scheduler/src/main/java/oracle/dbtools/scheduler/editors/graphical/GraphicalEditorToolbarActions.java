/*
 * Builds the graphical editor's toolbar. initToolBar creates one view-local IdeAction per command
 * ID, then adds a control only for each controller passed in non-null, attaching that controller
 * to its action. Controls come in three groups: refresh, action, read-only toggle and layout; a
 * filler and the pointer-mode radio buttons sharing one ButtonGroup; and a filler and the zoom
 * controls. The zoom combo follows the graph view's scale through listeners, and the
 * ignoreZoomChange flag keeps those updates from firing the zoom action again.
 */
package oracle.dbtools.scheduler.editors.graphical;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraphView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.icons.OracleIcons;

public class GraphicalEditorToolbarActions  {

	  	//GUI Toolbar actions

	  static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_Editor");
        /**
         * Command IDs are looked up by name once, when the class loads; the public ones can be
         * compared against the command of an incoming action.
         */
        public static final int DEFAULT_CMD_ID = Ide.findOrCreateCmdID("DEFAULT_GE_ACTION_ID");
        static final int  LAYOUT_CMD_ID = Ide.findOrCreateCmdID("LAYOUT_GE_ACTION_ID");
        static final int READ_ONLY_MODE_CMD_ID = Ide.findOrCreateCmdID("READ_ONLY_MODE_CMD_ID");

        static final int SELECT_MODE_CMD_ID = Ide.findOrCreateCmdID("SELECT_MODE_GE_ACTION_ID");
        static final int PAN_MODE_CMD_ID = Ide.findOrCreateCmdID("PAN_MODE_GE_ACTION_ID");
        static final int ZOOM_TO_SELECTION_MODE_CMD_ID = Ide.findOrCreateCmdID("ZOOM_TO_SELECTION_MODE_GE_ACTION_ID");

        public static final int ZOOM_CMD_ID = Ide.findOrCreateCmdID("ZOOM_GE_ACTION_ID");
        public static final int ZOOM_IN_CMD_ID = Ide.findOrCreateCmdID("ZOOM_IN_GE_ACTION_ID");
        public static final int ZOOM_OUT_CMD_ID = Ide.findOrCreateCmdID("ZOOM__OUT_GE_ACTION_ID");

	  
    /**
     * True only while the scale tracker is writing the view's scale into the combo, so the combo
     * listener skips zoom changes that came from the view itself.
     */
    private boolean ignoreZoomChange = false;
    /**
     * Held in a field because the anonymous listener reads the toggle's selection state; a second
     * initToolBar call on the same instance replaces it.
     */
    private ToggleToolButton roToggle;

	/**
	 * view scopes the local actions and view1 supplies the scale for the zoom combo. A null
	 * controller leaves its control off the toolbar.
	 */
	public void initToolBar(final View view, final Toolbar toolbar, final mxGraphView view1,  Controller refreshController,
    		    		Controller defaultActionController,
    		    		Controller readOnlyController,
    		    		Controller layoutController,
    		    		Controller selectModeController,
    		    		Controller panController,
    		    		Controller zoomToSelectionController,
    		    		Controller zoomController,
    		    		Controller zoomInController,
    		    		Controller zoomOutController
    		    ) {
        // One group for the select, pan and zoom-to-selection radio buttons, so selecting one mode
        // deselects the others.
        final ButtonGroup bg = new ButtonGroup();
        // Every action is built even when its controller is null. Each label is read twice: once
        // with the mnemonic marker stripped for display, once to derive the mnemonic key code.
        final IdeAction rfaction = IdeAction.get(REFRESH_EDITOR_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_REFRESH_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_REFRESH_BUTTON_NAME"))), OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(view);
        final IdeAction dafaction = IdeAction.get(DEFAULT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_NAME"))), OracleIcons.getIcon("extras/dropdown.png"), null, true).newLocalAction(view);

        final IdeAction layout = IdeAction.get(LAYOUT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_LAYOUT_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_LAYOUT_BUTTON_NAME"))), OracleIcons.getIcon("layout.png"), null, true).newLocalAction(view);

        final IdeAction readOnlyMode = IdeAction.get(READ_ONLY_MODE_CMD_ID, null,
                StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"))), RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"), null, true).newLocalAction(view);

       
        final IdeAction selectModeAction = IdeAction.get(SELECT_MODE_CMD_ID, null,
                StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME"))), OracleIcons.getIcon("palArrow.png"), null, true)
                .newLocalAction(view);

        final IdeAction panModeAction = IdeAction.get(PAN_MODE_CMD_ID, null,
                StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME"))), OracleIcons.getIcon("pan.png"), null, true)
                .newLocalAction(view);
        final IdeAction zoomToSelectionMode = IdeAction.get(ZOOM_TO_SELECTION_MODE_CMD_ID, null,
                StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME"))),
                OracleIcons.getIcon("zoom_to_selection.png"), null, true).newLocalAction(view);

        // No icon is given, since this action is driven by the zoom combo box rather than a
        // button.
        final IdeAction zoom = IdeAction.get(ZOOM_CMD_ID, null,
                StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_BUTTON_NAME")),
                null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_BUTTON_NAME"))),
                null,
                null,
                true)
           .newLocalAction(view);
        
        
        final IdeAction zoomIn = IdeAction.get(ZOOM_IN_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME"))), OracleIcons.getIcon("zoomin.png"),  null, true)
                .newLocalAction(view);
        final IdeAction zoomOut = IdeAction.get(ZOOM_OUT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME")), null,
                Integer.valueOf(StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME"))), OracleIcons.getIcon("zoomout.png"), null, true)
                .newLocalAction(view);

        // Each added control gets a component name, so it can be found by name later.
        if (refreshController != null) {
        	rfaction.addController(refreshController);
            ToolButton button = toolbar.add(rfaction);
            button.setName("Refresh");
        }

    if (defaultActionController != null) {
    	dafaction.addController(defaultActionController);
        // Text, icon and tooltip are set on the button after toolbar.add, replacing what the
        // action supplied. The button is then stored in the action under "BUTTON" so code holding
        // the action can reach it.
        ToolButton button = toolbar.add(dafaction);
        button.setName("Action");
        button.setText(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_LABEL"));
        button.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
        button.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_TOOLTIP"));
        
        dafaction.putValue("BUTTON", button);
    }
     
    if (readOnlyController != null) {
    	
       readOnlyMode.addController(readOnlyController);
       // The action's initial label is the switch-to-write text. The selected icon is
       // EDIT_CODE_BROKEN and the unselected icon is EDIT_CODE_WRITE.
       roToggle  = new ToggleToolButton(readOnlyMode);
       roToggle.setSelectedIcon(RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"));
       roToggle.setIcon(RaptorImagesArb.getIcon("EDIT_CODE_WRITE"));
       roToggle.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// After each click the tooltip names the opposite mode: a selected toggle offers
				// switching to write, an unselected one offers switching to read only.
				if (roToggle.isSelected()) {
					roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
				}
				else {
					roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
				}
			}
      });
       // Inserted at index 1 instead of appended, so it lands directly after the first toolbar
       // component.
       ToolButton b =  toolbar.add(roToggle, 1);
       b.setName("Edit");
    }
    if (layoutController != null) {
        layout.addController(layoutController);
        ToolButton b = toolbar.add(layout);
        b.setName("Layout");
    }
    
    // A filler is added only when at least one mode button follows, so the toolbar never shows an
    // empty gap.
    if (selectModeController != null || 
    		panController != null || 
    		zoomToSelectionController != null		) {
        toolbar.addFiller();
    	
    }
    		
    if (selectModeController != null) {
        selectModeAction.addController(selectModeController);

        ToolButton b =  toolbar.addRadioButton(selectModeAction, bg);
        b.setName("PointerSelectMode");
        
    }
    
    if (panController != null) {
        panModeAction.addController(panController);

        ToolButton b =  toolbar.addRadioButton(panModeAction, bg);
        b.setName("PointerPanMode");
        
    }

    
    if (zoomToSelectionController != null) {
       zoomToSelectionMode.addController(zoomToSelectionController);

        ToolButton b =  toolbar.addRadioButton(zoomToSelectionMode, bg);
        b.setName("ZoomToSelectionMode");
        
    }
    
    if (zoomController != null  ||  zoomInController != null  ||  zoomOutController != null) {
        toolbar.addFiller();
    }
    
    if (zoomController != null) {
       // Six fixed percentages plus a localized page-fit label; the combo is editable, so typed
       // values also reach the zoom action.
       final JComboBox zoomCombo = new JComboBox(new Object[] { "400%", "200%", "150%", "100%", "75%", "50%", GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL") });

       zoomCombo.setEditable(true);
       // Minimum, preferred and maximum widths are all 75 pixels, so the combo keeps the same
       // width in the toolbar.
       zoomCombo.setMinimumSize(new Dimension(75, 0));
       zoomCombo.setPreferredSize(new Dimension(75, 0));
       zoomCombo.setMaximumSize(new Dimension(75, 100));
       zoomCombo.setMaximumRowCount(9);
       
       // setAction also registers the action as a listener. Removing it and adding the wrapper
       // routes every combo event through the ignoreZoomChange check; otherwise programmatic
       // selections from the scale tracker would re-run the zoom.
       zoomCombo.setAction(zoom);
       zoomCombo.removeActionListener(zoom);
       zoomCombo.addActionListener(new ActionListener() {

           @Override
           public void actionPerformed(ActionEvent e) {
               if (!ignoreZoomChange) {
                   zoom.actionPerformed(e);
               }
           }
       });
       zoomCombo.setName("ZoomCombo");
      zoom.addController(zoomController);

        toolbar.add(zoomCombo);

        // Updates the text field if the display scale changes
        final mxEventSource.mxIEventListener scaleTracker = new mxEventSource.mxIEventListener() {

            public void invoke(Object sender, mxEventObject evt) {
                // The flag is reset in finally, so an exception while selecting cannot leave it
                // true and silence the combo.
                ignoreZoomChange = true;

                try {
                    // Scale 0.75 gives Math.round(75.0), shown as "75%". Scale 1.333 gives "133%",
                    // which is not in the list, but an editable combo still shows it in its text
                    // field.
                    zoomCombo.setSelectedItem((int) Math.round(100 * view1.getScale()) + "%");
                } finally {
                    ignoreZoomChange = false;
                }
            }
        };

        // Installs the scale tracker to update the value in the combo box
        // if the zoom is changed from outside the combo box
        view1.getGraph().getView().addListener("scale", scaleTracker);
        // Both the "scale" and "scaleAndTranslate" events change the scale, so the tracker listens
        // to both on the graph's view, while the value itself is read from view1.
        view1.getGraph().getView().addListener("scaleAndTranslate", scaleTracker);
        // Called once with null arguments to show the starting scale; the tracker ignores the
        // sender and event, so the nulls are not read.
        scaleTracker.invoke(null, null);
    }
    
    // The zoom in and zoom out buttons are appended after the combo, completing the zoom group.
    if (zoomInController  != null){
    	zoomIn.addController(zoomInController);
    	ToolButton  b = toolbar.add(zoomIn);
       b.setName("ZoomIn");
    }
    
    if (zoomOutController  != null){
    	zoomOut.addController(zoomOutController);
    	ToolButton  b = toolbar.add(zoomOut);
       b.setName("ZoomOut");
    }
	}
}
