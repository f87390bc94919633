/*
 * Shows an application-modal, fixed-size progress window with a message line, a progress bar and a
 * Cancel button; callers drive it through the setters and poll its flags. The bar starts
 * indeterminate. Pressing Cancel either sets isCancelled and hides the window, or, when custom
 * cancel is on, only disables the button and leaves the caller to react. Closing the window from
 * its frame sets a separate closed flag and leaves isCancelled unchanged.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import oracle.dbtools.rdfgraph.sparql.SPARQLArb;

public class ProgressDialog extends JDialog {

	private boolean isCancelled = false;
	private boolean isCustomCancel = false;
	private boolean isClosedAction = false;

	private JButton cancelButton = new JButton();
	private JProgressBar progressBar = new JProgressBar();
	private JLabel taskMessage = new JLabel();

	/**
	 * The dialog is offset by a quarter of the parent's size from its corner. For example, a
	 * parent at (100,100) sized 800x600 puts it at (300,250). Any exception during setup is
	 * swallowed.
	 */
	public ProgressDialog(Window parent) {
		super(parent, "", Dialog.ModalityType.APPLICATION_MODAL);
		try {
			jbInit();
			// Places the dialog over the parent window
			if (parent != null) {
				Dimension parentSize = parent.getSize();
				Point parentLocation = parent.getLocation();
				setLocation(parentLocation.x + parentSize.width / 4,
						parentLocation.y + parentSize.height / 4);
			} else {
				setLocationRelativeTo(null);
			}

			progressBar.setIndeterminate(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * A null layout is used, so every widget sits at fixed pixel bounds inside the 350x140 window,
	 * and resizing is turned off to keep them in place.
	 */
	private void jbInit() throws Exception {

		getContentPane().setLayout(null);
		setSize(new Dimension(350, 140));
		setResizable(false);
		setTitle(SPARQLArb.getString("ProgressDialog.TITLE"));
		setModal(true);
		cancelButton.setText(SPARQLArb.getString("ProgressDialog.CANCEL"));
		cancelButton.setBounds(new Rectangle(135, 85, 105, 25));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});

		progressBar.setBounds(new Rectangle(60, 45, 265, 25));
		progressBar.setForeground(new Color(52, 113, 211));
		taskMessage.setText("");
		taskMessage.setBounds(new Rectangle(60, 20, 265, 20));

		getContentPane().add(taskMessage, null);
		getContentPane().add(progressBar, null);
		getContentPane().add(cancelButton, null);

		// Only records that the frame was closed; callers check isClosedAction separately from
		// isCancelled.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				isClosedAction = true;
			}
		});
	}

	/**
	 * Sets the range that later setProgressValue calls are measured against; it matters once the
	 * bar is made determinate.
	 */
	public void setMinMaxValues(int min, int max) {
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
	}

	public void setIndeterminate(boolean b) {
		progressBar.setIndeterminate(b);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		Cancel();
	}

	public void setTaskMessage(String message) {
		taskMessage.setText(message);
	}
	
	public void setProgressValue(int progress) {
		progressBar.setValue(progress);
	}
	
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Neither flag is ever reset, so a cancelled dialog stays cancelled. With custom cancel on,
	 * further presses are blocked by disabling the button until enableCancelButton is called.
	 */
	public void Cancel() {
		if (isCustomCancel == false) {
			isCancelled = true;
			setVisible(false);
		} else {
			disableCancelButton();
		}
	}

	public void enableCancelButton() {
		cancelButton.setEnabled(true);
	}

	public void disableCancelButton() {
		cancelButton.setEnabled(false);
	}

	public boolean isClosedAction() {
		return isClosedAction;
	}

	public boolean isCustomCancel() {
		return isCustomCancel;
	}

	public void setCustomCancel(boolean isCustomCancel) {
		this.isCustomCancel = isCustomCancel;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

}
