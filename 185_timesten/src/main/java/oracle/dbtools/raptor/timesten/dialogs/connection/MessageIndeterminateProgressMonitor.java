/*
 * Shows a modal, cancellable progress dialog with an indeterminate bar that pops up at once and
 * stays open after finishing, plus a details area backed by a scrollable text pane. Callers add
 * text to the details area with updateTextArea and change the headline with updateMessage, which
 * switches to the Swing event thread when called from elsewhere. The pane and its scroll pane are
 * created by setDetailsTextAreaActivated(true), which the constructor calls. Passing false drops
 * them, after which updateTextArea does nothing.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;

public class MessageIndeterminateProgressMonitor extends IndeterminateProgressMonitor {

	protected static Logger LOGGER = Logger.getLogger(MessageIndeterminateProgressMonitor.class.getPackage().getName());
	/**
	 * Read from the panel when field initialisers run, which is after the superclass constructor
	 * has returned.
	 */
	private ProgressPanel _progressPanel = getPanel();
	protected JTextPane _textPane;
    private JScrollPane _scrollPane;
	
	public MessageIndeterminateProgressMonitor(Component parent, String title, String message, String detailsText) {
		super(parent, title, message, detailsText);
		setCancellable(true);
		setMillisToPopup(0);
		setCloseOnFinish(false);
		setModal(true);
		setBarVisible(true);
		setDetailsTextAreaActivated(true);
	}
	
	public void updateTextArea(String msg) {
		if (_textPane != null) {
			StyledDocument doc = _textPane.getStyledDocument();
			try {
				// Inserts at the current end of the document with no style, so successive messages
				// pile up in call order.
				doc.insertString(doc.getLength(), msg, null);
				_textPane.invalidate();
			} catch (BadLocationException e) {
			    LOGGER.log(Level.SEVERE, "Error on updating detail text area", e);
			}
		}
	}
	
    public void setDetailsTextAreaActivated(boolean newState) {
    	if (newState) {
            // Builds the pane only when no detail content is set, so activating again keeps
            // whatever content and text are already there.
            if (getDetailContent() == null) {
            	_textPane = new JTextPane();
    			_scrollPane = new JScrollPane(_textPane);
                _scrollPane.setPreferredSize(new Dimension(300, 100));
                // _textPane is assigned right away, so updateTextArea can write to it before the
                // deferred setDetailContent has attached the scroll pane on the event thread.
                if (SwingUtilities.isEventDispatchThread()) {
                	setDetailContent(_scrollPane);
                } else {
                	SwingUtilities.invokeLater(new Runnable() {
                		public void run() {
                			setDetailContent(_scrollPane);
                		}
                	});
                }
            }
    	} else {
            setDetailContent(null);
            _textPane = null;
            _scrollPane = null;
    	}
    }
    
    public void updateMessage(final String newMessage) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		_progressPanel.setMessage(newMessage);
    	} else {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				_progressPanel.setMessage(newMessage);
    			}
    		});
    	}
    }

    /**
     * Needs an active details area, because deactivation sets _textPane to null.
     */
    public void setEditableTextArea(boolean newEditable) {
    	_textPane.setEditable(newEditable);
    }
    	
	/**
	 * Needs an active details area; the default size set on activation is 300 by 100.
	 */
	protected void setTextAreaPreferredSize(int width, int height) {
		_scrollPane.setPreferredSize(new Dimension(width, height));
	}
	
}
