/*
 * Swing dialog, modal when asked, that wraps a JColorChooser seeded with a starting colour and
 * reports the user's choice after it closes. OK stores the chooser's current colour and Cancel
 * stores the starting colour. Closing the window frame keeps any earlier choice or falls back to
 * the starting colour. Each of these paths ends with the dialog disposed. Callers show the dialog
 * and then read getSelectedColor or getSelectedTranslucentColor; until one of these paths has run,
 * the selection is still null.
 */
package oracle.dbtools.spatial.mapviewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;

/**
 * This class is used to display the color dialog box for selecting the
 * geometry color.
 */

public class MapViewerColorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// To hold the selected color by user
	Color newColorChoice;
	// To hold the existing color choice
	Color oldColorChoice;

	/**
	 * The third argument is the colour the dialog starts from, not a new choice: it seeds the
	 * chooser and is the fallback for Cancel and window close. initComponents must run before
	 * centering because it creates the components and calls pack, which fixes the size that
	 * centering uses.
	 */
	public MapViewerColorDialog(Frame owner, boolean modal,
			Color newcolorChoice) {
		super(owner, modal);
		oldColorChoice = newcolorChoice;
		initComponents();
		setTitle(SpatialArb.getString("MapViewerColorDialogTitle"));
		IdeUtil.centerWindow(Ide.getMainWindow(), this);
	}

	private void initComponents() {
		// Created with the starting colour so the chooser opens showing it.
		ColorChooser = new JColorChooser(oldColorChoice);
		okButton = new JButton();
		okButton.setName("OkButtonColorDialogMapViewer");
		cancelButton = new JButton();
		cancelButton.setName("CancelButtonColorDialogMapViewer");

		// ======== this ========
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Handles the frame's close request; DISPOSE_ON_CLOSE then disposes the dialog, so this
		// hook only settles the selection.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				formWindowClosed(e);
			}
		});

		// ---- okButton ----
		okButton.setText(StringUtils.stripMnemonic(SpatialArb
				.getString("MapViewerColorDialogOK")));
		// The resource string carries a mnemonic marker: setText gets it stripped out, and
		// setMnemonic gets the key code taken from it.
		okButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb
				.getString("MapViewerColorDialogOK")));

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});

		// ---- cancelButton ----
		cancelButton.setText(StringUtils.stripMnemonic(SpatialArb
				.getString("MapViewerColorDialogCancel")));
		cancelButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb
				.getString("MapViewerColorDialogCancel")));

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The chooser spans the width at its preferred size; the buttons sit below it with fixed
		// side gaps of 76 and 64 pixels and a stretchable gap between them, preferred 177.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING)
				.addComponent(ColorChooser, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(76, 76, 76)
								.addComponent(okButton)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										177, Short.MAX_VALUE)
								.addComponent(cancelButton).addGap(64, 64, 64)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(ColorChooser,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(okButton)
												.addComponent(cancelButton))
								.addContainerGap(13, Short.MAX_VALUE)));
		pack();
	}

	/**
	 * Closing the window by its frame without a choice keeps the colour the dialog was opened with.
	 */
	private void formWindowClosed(WindowEvent e) {
		if (newColorChoice == null) {
			newColorChoice = oldColorChoice;
		}
	}

	private void okButtonActionPerformed(ActionEvent e) {
		// Reads the chooser's colour at the moment OK is pressed.
		newColorChoice = ColorChooser.getColor();
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		newColorChoice = oldColorChoice;
		dispose();
	}

	// To get the user selected color
	public Color getSelectedColor() {
		return newColorChoice;
	}

	// To get the user selected color as a half-transparent color
	public Color getSelectedTranslucentColor() {
		newColorChoice.getRed();
		newColorChoice.getGreen();
		newColorChoice.getBlue();
		// Alpha 128 of 255 gives about half opacity; for example a choice of (0, 0, 255) becomes
		// (0, 0, 255, 128).
		return new Color(newColorChoice.getRed(), newColorChoice.getGreen(),
				newColorChoice.getBlue(), 128);
	}

	/**
	 * Shows the dialog on the event dispatch thread starting from blue and exits the JVM when its
	 * frame is closed.
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				MapViewerColorDialog dialog = new MapViewerColorDialog(
						new JFrame(), true, Color.blue);
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	private JColorChooser ColorChooser;
	private JButton okButton;
	private JButton cancelButton;
}
