/*
 * Base Swing editor for unit test objects, built around one panel, an edit lock and a data
 * connection name. open registers a shutdown hook and picks a default connection if none is set.
 * It then installs the key map and keeps it in step with key stroke option changes, and only then
 * calls the subclass init. The dirty flag lives on the context's editor node, and connection
 * changes are broadcast as DB_QUAL_NAME property events. Commit, rollback and refresh each release
 * the lock, change content, clear dirty, take the lock again and reshow the editor. close settles
 * pending edits before it drops the lock and unhooks listeners.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.UtDataTypeConnectionReference;
import oracle.dbtools.unit_test.locking.LockManager;
import oracle.dbtools.unit_test.navigator.nodes.UtDefaultElement;
import oracle.dbtools.unit_test.navigator.nodes.UtEditorNode;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.utils.UiUtils;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpInfo;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.keyboard.MultiMapAdapter;
import oracle.ide.model.Dirtyable;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * An abstract base class for Unit Test editor windows.
 * 
 */
public abstract class UtEditor extends Editor implements Dirtyable {
	

    /**
     * Single panel returned by getGUI; setupAcceleratorToolTip registers actions in its action map
     * and updateKeyMap installs the key map on it.
     */
    private JPanel _panel = new JPanel();
    
    protected JPanel getEditorPanel() {
    	return _panel;
    }
    
    /**
     * Lets IDE exit be vetoed: canShutdown runs canUpdateContent, which may prompt to save or
     * discard dirty content and returns false on cancel or a failed save; shutdown does nothing.
     * Added in open, removed in close.
     */
    private ShutdownHook myShutdownHook = new ShutdownHook() {
    	public boolean canShutdown() {
    		return canUpdateContent();
    	}
    	public void shutdown() {
    	}
    };    

    /**
     * Held in a field so close removes the same listener instance that open added.
     */
    private ChangeListener myKeystrokeChangeListener;

	private IdeAction _pinAction;
	
	private Icon _pinIcon;
	
	private Icon _pinnedIcon;
	
	/**
	 * Constructs a UtEditor.
	 */
	public UtEditor() {
		initializeUtEditorAttributes();
	}

	/**
	 * Called as the last step of open, after the connection and key map are set up.
	 */
	protected abstract void init();

	@Override
    public final void open() {
		
        ExitCommand.addShutdownHook(myShutdownHook);
		
        // Only defaults when no connection was set before open, so an earlier choice is kept; the
        // default is whatever the shared connection reference holds and may still be null.
        if (null == _dataConnectionQualName) {
        	setDataConnectionQualName(UtAddin.getDataTypeConnectionReference().peekConnectionQualName());
        }
        KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
        myKeystrokeChangeListener = new ChangeListener() {
  		  public void stateChanged(ChangeEvent event) {  			    
  		    // Reacts only to events raised by the key stroke options object itself.
  		    if(event.getSource() == kso) {
  		        updateKeyMap(kso);  		        
  		    }
  		  }
  		};
        kso.addChangeListener(myKeystrokeChangeListener);
        // Applies the current map at once; the listener only covers later changes.
        updateKeyMap(kso);
        
        // call subclasses init so they can safely call methods like markDirty. 
        init();
    }
   
	@Override
    public void close() {
    	// Dirty content is settled first, and doCommit or doRollback take the lock again, so
    	// releasing afterwards drops that lock; a failed unlock leaves the flag set.
    	handlePendingEdits();
    	releaseEditLock();
        Ide.getSettings().getKeyStrokeOptions().removeChangeListener(myKeystrokeChangeListener);
    	ExitCommand.removeShutdownHook(myShutdownHook);  		    	
    	super.close();
    }

    @Override
    public final Component getGUI() {
        return getEditorPanel();
    }
    
    @Override
    public void update(Object source, UpdateMessage message) { 
    	// noop
    }
    
    @Override
	public boolean isDirty() {
    	// getEditorNode casts the context node, so a context without a UtEditorNode throws
    	// ClassCastException here and in markDirty.
    	return getEditorNode().isDirty();
	}
    
    @Override
	public void markDirty(boolean dirty) {
    	getEditorNode().markDirty(dirty);
	}
    
    /**
     * Command ids are looked up once, when the class loads, and shared by every editor instance.
     */
    private static final int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Pin");
    
    private boolean _pinned;

    private IdeAction _refreshAction;

	/**
	 * Built on first call and cached; later calls return the same action, so the icons and
	 * controller are set up only once.
	 */
	protected IdeAction getPinToggleAction() {
		if (null == _pinAction) {
			_pinIcon = OracleIcons.getIcon("pin.png");
			_pinnedIcon = RaptorImagesArb.getIcon("PINNED");
			_pinAction = IdeAction.get(PIN_EDITOR_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_pinAction);
			_pinAction.addController(new Controller() {

				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (PIN_EDITOR_CMD_ID == commandId) {
						// Flips the flag, syncs the action's toggle state, then calls update so
						// the icon matches the new state.
						setPinned(!isPinned());
						action.setState(isPinned());
						update(action, context);
						return true;
					}
					return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (PIN_EDITOR_CMD_ID == commandId) {
						if (isPinned()) {
							action.putValue(Action.SMALL_ICON, _pinnedIcon);
						} else {
							action.putValue(Action.SMALL_ICON, _pinIcon);
						}
						return true;
					}
					return false;
				}

			});
			// Sets the initial toggle state and icon before the action is first shown.
			_pinAction.setState(isPinned());
			_pinAction.updateAction();
		}
		return _pinAction;

	}

	private void setPinned(boolean pinned) {
		_pinned = pinned;
	}

	public boolean isPinned() {
		return _pinned;
    }

	private static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Refresh");

	/**
	 * Refresh calls refresh, which stops early if the user cancels the unsaved-changes prompt;
	 * update never changes the enabled state.
	 */
	protected IdeAction getRefreshAction() {
		if (null == _refreshAction) {
			_refreshAction = IdeAction.get(REFRESH_EDITOR_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_refreshAction);
			_refreshAction.addController(new Controller() {

				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (REFRESH_EDITOR_CMD_ID == commandId) {
						refresh();
						return true;
					}
					return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (REFRESH_EDITOR_CMD_ID == commandId) {
						return true;
					}
					return false;
				}
			});
		}
		return _refreshAction;
	}
	
	static final int RUN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Run");

	private IdeAction _runAction;
	
	private IdeAction _debugAction;

	/**
	 * Run the test (implemented by subclasses). 
	 * @param connectionQualName
	 */
	protected void run(String connectionQualName) {
	}
		
	/**
	 * Returns null until getRunAction(String) has created the action.
	 */
	public IdeAction getRunAction() {
		return _runAction;
	}

	/**
	 * The label is applied only when the action is first created; later calls return the existing
	 * action under its first name.
	 */
	protected IdeAction getRunAction(String label) {
		if (null == _runAction) {
			_runAction = IdeAction.get(RUN_EDITOR_CMD_ID).newLocalAction(this);
			_runAction.setName(label);
			setupAcceleratorToolTip(_runAction);
			_runAction.addController(new Controller() {

				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (RUN_EDITOR_CMD_ID == commandId) {
						// canUpdateContent runs first, so dirty content is saved or discarded
						// before the run and a cancel stops it; a null connection name is still
						// passed to run.
						if (canUpdateContent()) {
							String dbId = getDataConnectionQualName();
							run(dbId);
						}
						return true;
					}
					return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (RUN_EDITOR_CMD_ID == commandId) {
						return true;
					}
					return false;
				}
			});
		}
		return _runAction;
	}

	private static final int DEBUG_EDITOR_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Debug");

	/**
	 * Debug the test (implemented by subclasses). 
	 * @param connectionQualName
	 */
	protected void debug(String connectionQualName) {
	}
	
	protected IdeAction getDebugAction() {
		if (null == _debugAction) {
			_debugAction = IdeAction.get(DEBUG_EDITOR_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_debugAction);
			_debugAction.addController(new Controller() {

				@Override
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (DEBUG_EDITOR_CMD_ID == commandId) {
						if (canUpdateContent()) { 
							String dbId = getDataConnectionQualName();
							// Unlike run, debug is skipped when no connection is set.
							if (null != dbId) {
								debug(dbId);
							}
						}
						return true;
					}
					return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (DEBUG_EDITOR_CMD_ID == commandId) {
						return true;
					}
					return false;
				}
			});
		}
		return _debugAction;
	}

    protected void obtainEditLock() {
    	// Locks by element id on the repository connection; on failure the flag stays unchanged
    	// and only an information dialog is shown.
    	if (LockManager.getInstance().lock(UtAddin.getRepositoryManager().getConnection(), getElementId())) {
    		setHaveEditLock(true);
    	} else {
    		MessageDialog.information(Ide.getMainWindow(), UiArb.getString("CANT_GET_LOCK"), UiArb.getString("CANT_GET_LOCT_TITLE"), "f1_unabletogetlock_html");
    	}
    }
    
    protected void releaseEditLock() {
    	if (haveEditLock() ) {
    		// The flag is cleared only if unlock reports success.
    		if (LockManager.getInstance().unlock(UtAddin.getRepositoryManager().getConnection(), getElementId())) {
    			setHaveEditLock(false);
    		}
    	}
    }
    
	private boolean _haveEditLock = false;

	protected boolean haveEditLock() {
		return _haveEditLock;
	}
	
	protected void setHaveEditLock(boolean haveLock) {
		_haveEditLock = haveLock;
	}
	
	/**
	 * Editability is exactly holding the edit lock.
	 */
	boolean isEditable() {
		return haveEditLock();
	}

	private IdeAction _editAction;

	private static final int EDIT_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Edit");

	/**
	 * Edit reuses refresh, which drops and takes the lock again; update enables it only while the
	 * editor lacks the lock.
	 */
	protected IdeAction getEditAction() {
		if (null == _editAction) {
			_editAction = IdeAction.get(EDIT_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_editAction);
			_editAction.addController(new Controller() {
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (EDIT_CMD_ID == commandId) {
						refresh();
						return true;
					}
					return false;
				}

				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (EDIT_CMD_ID == commandId) {
						action.setEnabled(!isEditable());
						return true;
					}
					return false;
				}
			});
		}
		return _editAction;
	}

	/** Commit changes */
	private static final int COMMIT_CHANGES_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Commit");

	private static final int ROLLBACK_CHANGES_CMD_ID = Ide.findOrCreateCmdID("UnitTestEditor.Rollback");

	private IdeAction _commitAction;

	private IdeAction _rollbackAction;
	/**
	 * data connection that the editor should use
	 */
	private String _dataConnectionQualName;
	
	protected static final String DB_QUAL_NAME = "DB_QUAL_NAME";

	protected IdeAction getCommitAction() {
		if (null == _commitAction) {
			_commitAction = IdeAction.get(COMMIT_CHANGES_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_commitAction);
			_commitAction.addController(new Controller() {
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (COMMIT_CHANGES_CMD_ID == commandId) {
						doCommit();
						return true;
					}
					return false;
				}

				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (COMMIT_CHANGES_CMD_ID == commandId) {
						// Commit is enabled only while the lock is held and the node is dirty.
						action.setEnabled(isEditable() && isDirty());
						return true;
					}
					return false;
				}
			});
		}
		return _commitAction;
	}

	protected IdeAction getRollbackAction() {
		if (null == _rollbackAction) {
			_rollbackAction = IdeAction.get(ROLLBACK_CHANGES_CMD_ID).newLocalAction(this);
			setupAcceleratorToolTip(_rollbackAction);
			_rollbackAction.addController(new Controller() {
				public boolean handleEvent(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (ROLLBACK_CHANGES_CMD_ID == commandId) {
						// With nothing dirty there is no content to revert, so this branch only
						// cycles the lock and reshows the editor.
						if (isDirty()) {
							doRollback();
						} else {
							releaseEditLock();
							obtainEditLock();
							editorShown();
						}
						return true;
					}
					return false;
				}

				public boolean update(IdeAction action, Context context) {
					int commandId = action.getCommandId();
					if (ROLLBACK_CHANGES_CMD_ID == commandId) {
						action.setEnabled(isEditable() && isDirty());
						return true;
					}
					return false;
				}
			});
		}
		return _rollbackAction;
	}


	protected String getDataConnectionQualName() {
		return _dataConnectionQualName;
	}

	/**
	 * Sets data connection to use for editing.
	 * @param connectionQualName
	 */
	public void setDataConnectionQualName(String connectionQualName) {
		// Null-safe no-op for an unchanged value, so no event fires: null to "A" fires with old
		// value null, while "A" to "A" does nothing.
		if (!areEqual(connectionQualName, _dataConnectionQualName)) {
			String oldQualName = _dataConnectionQualName;
			_dataConnectionQualName = connectionQualName;
			UtDataTypeConnectionReference dataTypeConnectionReference = UtAddin.getDataTypeConnectionReference();
			// The shared connection reference is only seeded when it is empty; a value already
			// there is never overwritten.
			if (null == dataTypeConnectionReference.peekConnectionQualName()) {
				dataTypeConnectionReference.setConnectionQualName(_dataConnectionQualName);
			}
			// DataTypeConnectionListener instances added by addConnectionCombo receive this and
			// move their combo box.
			firePropertyChange(DB_QUAL_NAME, oldQualName, _dataConnectionQualName);
		}
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
	 */
	private boolean areEqual(Object first, Object second) {
		if (null == first) {
			if (null == second) {
				return true;
			} else {
				return false;
			}
		} else {
			return first.equals(second);
		}
	}

	/**
	 * Switch data connection.
	 * @param qualName the qual name of the connection to use
	 */
	protected void switchDataConnection(String qualName) {
		// Subclasses can override this to react to a switch; the base just stores the name and
		// fires the event.
		setDataConnectionQualName(qualName);
	}

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this); 

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);		
	}

	private class ConnComboListener implements ItemListener {
		
		private DBConnectionComboBox _combo;

		public ConnComboListener(DBConnectionComboBox box) {
			_combo = box;
		}

		@Override
		public void itemStateChanged(ItemEvent event) {
			// Only SELECTED is handled; the DESELECTED event from the same change is ignored.
			switch(event.getStateChange()) {
				case ItemEvent.SELECTED: {
					// Assumes the combo items are connection name strings.
					String item = (String) event.getItem();
					switchDataConnection(item);
					// Calls setCurrentConnection only when the combo's current connection differs,
					// so an already matching combo is left alone.
					if (!item.equals(_combo.getCurrentConnectionName())) {
						_combo.setCurrentConnection(item);
					}
				}
				break;
			}
		}
		
	}
	
	private class DataTypeConnectionListener implements PropertyChangeListener {
		
		private DBConnectionComboBox _combo;
		
		public DataTypeConnectionListener(DBConnectionComboBox box) {
			_combo = box;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Pushes the editor's new connection name into the combo, including changes that came
			// from the combo itself.
			String newValue = (String) event.getNewValue();
			_combo.setCurrentConnection(newValue);
		}
	}

	/**
	 * Resource path that getKeyStrokeContext uses to find this editor's key stroke context.
	 */
	public static final String ACCEL_FILE = "/oracle/dbtools/unit_test/editor/accelerators.xml";
	
	static {
		// Runs once per class load, so the context is registered before any editor is opened.
		registerKeyStrokeContext(Ide.getSettings()
				.getKeyStrokeOptions());
	}

	/**
	 * Add a combo box to toolbar to show and allow changing the connection for
	 * the editor.
	 * 
	 * @param toolbar
	 *            the toolbar to add the combo box to
	 */
	protected void addConnectionCombo(Toolbar toolbar) {
		// Glue pushes what follows to the right end; the empty panel is added hidden, then a 10
		// pixel strut sits before the combo.
		toolbar.addSeparator();
		toolbar.add(Box.createHorizontalGlue());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		toolbar.add(panel);
		panel.setVisible(false);
		toolbar.add(Box.createHorizontalStrut(10));
		DBConnectionComboBox box = new DBConnectionComboBox();
        // The combo starts on the current connection; the two listeners keep combo and editor in
        // step both ways.
        box.setCurrentConnection(_dataConnectionQualName);
        addPropertyChangeListener(DB_QUAL_NAME, new DataTypeConnectionListener(box));
        JComboBox jComboBox = box.getJComboBox();
        jComboBox.addItemListener(new ConnComboListener(box));
        UiUtils.nameForQA(jComboBox, "DataConnection");
		toolbar.add(jComboBox);
	}
	
    /**
     * Sets the accelerator key and tooltip suffix of the action from the
     * editor's key map and registers the action in the editor panel's action map.
     * 
     * @param action
     *            the action to add the accelerator to.
     */
	private void setupAcceleratorToolTip(IdeAction action) {
        // Only the first binding for the command is used. A binding of Ctrl+Shift+R gives the
        // suffix " (Ctrl+Shift+R)"; for a multi-stroke binding the strokes are joined with no
        // separator and the accelerator ends up as the last non-null stroke.
        List keyStrokesFor = Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(getKeyStrokeContext()).getKeyStrokesFor(action
        		.getCommandId());
        if (keyStrokesFor != null && keyStrokesFor.size() > 0) {
            KeyStrokes strokes = (KeyStrokes) keyStrokesFor.get(0);
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(" (");
            for (int i = 0; i < strokes.getLength(); i++) {
                KeyStroke keyStroke = strokes.getKeyStroke(i);
                if (keyStroke != null) {
                	String keyModifiersText = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
                	if (keyModifiersText != null && keyModifiersText.length() > 0) {
                	    buffer.append(keyModifiersText);
                	    buffer.append("+");
                	}
                    buffer.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
                    // Sync the accelerator key for the action
                    action.putValueDirectly(Action.ACCELERATOR_KEY, keyStroke);
                }
            }
            buffer.append(")");
            action.putValueDirectly(
                    "last-tooltip-suffix",
                    buffer.toString());
            // The action is added to the panel's action map only when a binding exists.
            getEditorPanel().getActionMap().put(action.getCommandId(), action);
        }
	}

    private void updateKeyMap(KeyStrokeOptions options) {
    	updateKeyMap(getEditorPanel(), options);
    }
    
    /**
     * Reentrancy guard so that setting the input map cannot recurse through a change event back
     * into updateKeyMap.
     */
    private boolean updatingKeyMap = false;
    
    private void updateKeyMap(JComponent component, KeyStrokeOptions options) {
        if(!updatingKeyMap) {
            updatingKeyMap = true;
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire while focus is anywhere
            // inside the panel.
            component.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, MultiMapAdapter.getLocalMap(options, getKeyStrokeContext()));
            updatingKeyMap = false;
        }
    }

	private static KeyStrokeContext getKeyStrokeContext() {
        return Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);
    }
    
    private static void registerKeyStrokeContext(KeyStrokeOptions options) {
        KeyStrokeContext keyStrokeContext = getKeyStrokeContext();
        // Removing the context before adding it keeps a repeat registration from adding it twice.
        options.removeContext(keyStrokeContext);
        options.addContext(keyStrokeContext);
        options.solvePostponedMaps();
    }
    
    /* 
     * Sets the default values of custom editor attributes
     */
    private void initializeUtEditorAttributes(){ 
    	//turn scrollable off 
    	setEditorAttribute("scrollable", Boolean.FALSE);
    }
	
	public UtEditorNode getEditorNode() {
		// Throws ClassCastException if the context node is not a UtEditorNode.
		return (UtEditorNode) getContext().getNode();
	}
	
	public UtDefaultElement getElementNode() {
		return getEditorNode().getElement();
	}
	
	public String getElementId() {
		return getElementNode().getId();
	}
	
	public String getElementName() {
		return getElementNode().getName();
	}

	/**
	 * Exceptions from here are caught in doCommit, logged and shown in an error dialog.
	 */
	protected abstract void commit() throws ObjectUpdateException;

	/**
	 * The order matters: save, drop the lock, clear dirty, relock and reshow. A failure in any
	 * step is logged and reported to the user, so the editor may be left dirty or without its lock.
	 */
	private void doCommit() {
		try {
			commit();
			releaseEditLock();
			markDirty(false);
			obtainEditLock();
			editorShown();
		} catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
            		UtUtils.asString(e));
            MessageDialog.error(Ide.getMainWindow(), UtUtils.asString(e), UtAddinArb.getString("UNSAVED_TITLE"), null);
		}
	}

	protected abstract void rollback();
	
	/**
	 * Unlike doCommit, the lock is dropped before the content is reverted, and failures are only
	 * logged with no dialog shown.
	 */
	private void doRollback() {
		try {
			releaseEditLock();
			rollback();
			markDirty(false);
			obtainEditLock();
			editorShown();
		} catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
            		UtUtils.asString(e));
		}
	}

	/**
	 * Returns early without reloading when the user cancels or the save fails; otherwise reloads
	 * with reload false and takes the lock again.
	 */
	public void refresh()  {
		if (!canUpdateContent()) {
			return;
		}
		try {
			releaseEditLock();
			updateContent(false);
			markDirty(false);
			obtainEditLock();
			editorShown();
		} catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
            		UtUtils.asString(e));
		}
	}

	protected abstract void updateContent(boolean reload);
	
	/**
	 * Returns false if stopEditing throws, yet still prompts when dirty. Choice 0 rolls back and
	 * keeps the result; choice 1 commits and counts as success only if the node is no longer
	 * dirty, so a failed commit gives false; -1 cancels.
	 */
	public boolean canUpdateContent() {
		boolean result = true;
    	try {
    		stopEditing();
    	} catch (Exception e) {
    		result = false;
    	}
    	if (isDirty()) {
    		switch (MessageDialog.confirmOrCancel(Ide.getMainWindow(), UtAddinArb.format("UNSAVED_INFO", getElementName()), UtAddinArb.getString("UNSAVED_TITLE"), null, true)) {
    		case -1:
    			result = false;
    			break;
    		case 0:
    			doRollback();
    			break;	
    		case 1:
    			doCommit();
    			result = result && !isDirty();
    			break;	
    		}
    	}
		return result;
	}

	/**
	 * Hook for subclasses; the base does nothing and so never makes canUpdateContent fail.
	 */
	protected void stopEditing() {
		//stop in line editing on a tree table etc.
	}

	
	private void handlePendingEdits() {
    	// If the repository cannot be reached, dirty edits are neither committed nor rolled back,
    	// and no prompt is shown.
    	if (UtAddin.isReposPingable()) {
        	if (isDirty()) {
        		// No cancel is offered: yes commits and any other answer rolls back.
        		if (MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.format("UNSAVED_INFO", getElementName()), UtAddinArb.getString("UNSAVED_TITLE"), null)) {
        			doCommit();
        		} else {
        			doRollback();
        		}
        	}    		
    	}
	}
	
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_unittesting_html");
	}
    
    
}
