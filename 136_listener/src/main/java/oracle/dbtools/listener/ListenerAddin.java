/*
 * Registers an editor listener with the IDE when the addin is initialized, and holds one static,
 * lazily created ListenerWindow that both the docking factory and the view controller use. Each
 * addin instance also keeps its own list of ChangeListeners, and fireChangeEvent notifies them in
 * the order they were added.
 */
package oracle.dbtools.listener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ide.Addin;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;

@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class ListenerAddin implements Addin {
	static final String VIEW_TYPE = "LISTENER_VIEW_TYPE";
	private static ListenerWindow _listenerWindow = null;
	// Duplicates are allowed, so a listener added twice is notified twice per event.
	private final List<ChangeListener> _changeListeners = new ArrayList<ChangeListener>();
	public static final String encoding = "UTF-8";

	@Override
	public void initialize() {
		try {
			EditorManager.getEditorManager().addEditorListener( new EditorL());
						
		} catch (Exception e) {
		}

	}

	// Creates the window on the first call and returns that same instance afterwards, so every
	// caller docks and shows one view.
	public static ListenerWindow getListenerWindow() {
		if (_listenerWindow == null) _listenerWindow = new ListenerWindow();
		return _listenerWindow;
	}

	/**
	 * Adds a change listener to the internal list
	 */
	public void addChangeListener(ChangeListener listener)
	{
		_changeListeners.add(listener);
	}
	

	/**
	 * Removes a change listener from the internal list
	 */
	public void removeChangeListener(ChangeListener listener)
	{
		// List.remove drops only the first equal entry, so one call undoes one add.
		_changeListeners.remove(listener);
	}
	
	/**
	 * Fire the change event to all the change listeners
	 */
	public void fireChangeEvent() 
	{
		// Notification runs over an array copy, so a listener that adds or removes listeners
		// during the callback does not disturb the loop or cause a
		// ConcurrentModificationException.
		ChangeListener[] eventListeners = _changeListeners.toArray(new ChangeListener[_changeListeners.size()]);
		ChangeEvent changeEvent = new ChangeEvent(this);
		for (int i = 0; i < eventListeners.length; i++) {
			ChangeListener listener = eventListeners[i];
			// A failing listener's exception is printed and swallowed so the remaining listeners
			// are still notified.
			try {
				listener.stateChanged(changeEvent);
			} catch (Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}
		
	private class EditorL implements EditorListener{

		@Override
		public void editorOpened(Editor editor) {
			
		}

		@Override
		public void editorActivated(Editor editor) {
			
		}

		@Override
		public void editorDeactivated(Editor editor) {
			
		}

		@Override
		public void editorClosed(Editor editor) {
			
		}
		
	}

}
