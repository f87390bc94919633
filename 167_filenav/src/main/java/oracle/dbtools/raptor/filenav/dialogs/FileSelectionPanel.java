/*
 * Builds the options panel for a directory or file action chosen from the file navigator. The
 * panel has an optional prefix field, shown only for the STAMP_SQL_ID type, and a group of file
 * extension check boxes whose starting choices come from SerializedData. showDialog wraps the
 * panel in a one-page dialog. Its OK action saves the choices when the target is a directory,
 * closes the dialog, picks the Rewrite module for the type and hands it to walkDirWithProgress.
 * That method walks the target depth first under a progress bar, rewriting each file, and then
 * shows the module's log.
 */
package oracle.dbtools.raptor.filenav.dialogs;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.app.Obfuscator;
import oracle.dbtools.app.Rewrite;
import oracle.dbtools.app.SqlId;
import oracle.dbtools.app.SqlPatroller;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.filenav.FileNavigatorContextMenuListener;
import oracle.dbtools.raptor.filenav.Messages;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.ProgressBar;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.Log;

public class FileSelectionPanel extends JPanel implements ActionListener {
	JLabel prefixLabel = new JLabel(Messages.getString("Prefix"));
	JTextField prefixField = new JTextField("SQL", 12);
	
	/**
	 * The "*.*" box and the specific extensions exclude each other; actionPerformed keeps that
	 * rule.
	 */
	JCheckBox star = new JCheckBox("*.*", false);
	JCheckBox[] extensions = {
			new JCheckBox("*.plb", false),
			new JCheckBox("*.pkb", false),
			new JCheckBox("*.pls", false),
			new JCheckBox("*.sql", false)
	};
	
	JPanel upper = new JPanel();
	JPanel lower = new JPanel();
	private File dir;
	private int type;
	
	public FileSelectionPanel(File dir, int type) {
		// The saved prefix replaces the "SQL" default before anything is shown.
		prefixField.setText(SerializedData.getInstance().prefix);
		this.dir = dir;
		this.type = type;
		
		// For a single file every box is locked and only "*.*" is left selected, so the whole file
		// is taken.
		if (!dir.isDirectory()) {
			lower.setEnabled(false);
			star.setEnabled(false);
			for (JCheckBox extension : extensions) {
				extension.setEnabled(false);
			}
			star.setSelected(true);
			for (JCheckBox extension : extensions) {
				extension.setSelected(false);
			}
		}
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (type == FileNavigatorContextMenuListener.STAMP_SQL_ID) {
			upper.setBorder(BorderFactory.createTitledBorder(""));
			upper.add(prefixLabel);
			upper.add(prefixField);
			add(upper);
		}
		
		lower.setBorder(BorderFactory.createTitledBorder(Messages.getString("File.Extensions")));
		lower.setLayout(new GridLayout(0, 2, 0, 0));
		star.addActionListener(this);
		for (JCheckBox extension : extensions) {
			extension.addActionListener(this);
			// Boxes whose label is in the saved set start selected; the saved set holds box labels
			// such as "*.pkb".
			if (SerializedData.getInstance().checkboxes.contains(extension.getText())) {
				extension.setSelected(true);
			}
		}
		// The grid has two columns: row one holds "*.*" and "*.plb", and each later extension gets
		// an empty label on its left, so all four extensions line up in the right column.
		lower.add(star);
		lower.add(extensions[0]);
		for (int i = 1; i < extensions.length; i++) {
			JCheckBox ext = extensions[i];
			lower.add(new JLabel());
			lower.add(ext);

		}			
		add(lower);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Choosing "*.*" clears every extension; clicking any extension, whether on or off, clears
		// "*.*".
		if (src == star) {
			for (JCheckBox extension : extensions) {
				extension.setSelected(false);
			}
		} else {
			for (JCheckBox ext : extensions) {
				if (src == ext) {
					star.setSelected(false);
				}
			}
		}
	}
	
	public void showDialog() {
		// register for help
		HelpSystem.getHelpSystem().registerTopic(this, "f1_sqlidinfo_html");

		// button flags: 4 | 8 | 2, with 8 as the default button
		final JEWTDialog dlg= OnePageWizardDialogFactory.createJEWTDialog(this, null, Messages.getString("File.Filter.Dialog"), 4 | 8 | 2);
		dlg.setDefaultButton(JEWTDialog.BUTTON_DEFAULT);
		dlg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a directory run is saved, so the forced "*.*" of a single file does not
				// replace the stored choices.
				if (dir.isDirectory()) {
					SerializedData data = SerializedData.getInstance();
					data.prefix = prefixField.getText();
					data.checkboxes = getFileExtensions();
					SerializedData.write();
				}
				
				// Close this dialog before the progress dialog is shown
				dlg.setVisible(false);
				dlg.dispose();
				
				Rewrite module = null;
				// Each type builds its Rewrite module with the chosen extensions; an unmatched
				// type leaves module null.
				if (type == FileNavigatorContextMenuListener.STAMP_SQL_ID) {
					module = new SqlId(prefixField.getText(), getFileExtensions());
				} else if (type == FileNavigatorContextMenuListener.OBFUSCATE_ID) {
					module = new Obfuscator(getFileExtensions());
				} else if (type == FileNavigatorContextMenuListener.SQL_PATROLLER_ID) {		
					module = new SqlPatroller(getFileExtensions());
				}
				walkDirWithProgress(module, dir);
			}
		});
		// Width is 150% of the prefix panel's preferred width and height is 250% of the extensions
		// panel's; for example, a 220-pixel upper panel gives 330, which the check below raises to
		// 400.
		dlg.setSize(upper.getPreferredSize().width * 150 / 100, lower.getPreferredSize().height * 250 / 100);
		if (dlg.getSize().width < 400) {
			dlg.setSize(400, dlg.getSize().height);
		}
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}

	/**
	 * Returns the labels of the selected boxes, for example {"*.pkb", "*.sql"} or just {"*.*"};
	 * the set is empty when nothing is ticked.
	 */
	public Set<String> getFileExtensions() {
		Set<String> set = new HashSet<String>();
		
		if (star.isSelected()) {
			set.add(star.getText());
		}
		for (JCheckBox ex: extensions) {
			if (ex.isSelected()) {
				set.add(ex.getText());
			}
		}
		
		return set;
	}
	
	/**
	 * Gives the verb used in the progress titles, or "???" when the type matches none.
	 */
	private String dlgAction() {
		if (type == FileNavigatorContextMenuListener.STAMP_SQL_ID) {
			return Messages.getString("Tagging");
		}
		if (type == FileNavigatorContextMenuListener.OBFUSCATE_ID) {
			return Messages.getString("Obfuscating");
		}
		if (type == FileNavigatorContextMenuListener.SQL_PATROLLER_ID) {
			return Messages.getString("Patrolling");
		}
		return "???";
	}

	public void walkDirWithProgress(final Rewrite instance, final File file) {
		class MyRunnable implements Runnable {
		    ProgressBar _progressBar;

		    public MyRunnable() {
				// The progress bar is built with this Runnable, so start leaves the call to run to
				// it.
				_progressBar = new ProgressBar(Ide.getMainWindow(), dlgAction() + " files...", this, false);
		    }

		    public void start() {
				_progressBar.start(dlgAction() + " SQL in " + file.getName(), file.getPath());
		    }

		    public void run() {
				walkDir(file);

				_progressBar.setDoneStatus();
				MessageDialog.information(
						Ide.getMainWindow(), 
						instance.log(), 
						"Task finished",
						null
				);
		    }

		    private void walkDir(File file) {
				// Progress shows the module's fileCnt and the current entry's name, for
				// directories as well as files.
				_progressBar.updateProgress(instance.fileCnt, "Processing ", file.getName());
				
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					// listFiles yields null when a directory cannot be read; such a directory is
					// passed over.
					if (files != null) {
					    for (File f: files) {
							walkDir(f);
					    }
					}
				} else {
					// A failing rewrite is logged and the walk continues with the next file.
					try {
						instance.rewrite(file);
					} catch (Exception e) {
						Log.error(e.getMessage());
					} finally {
						try {
							// After each file, whatever the outcome, skipRanges is set on both
							// parser instances.
							SqlEarley.getInstance().skipRanges = true;
							SqlEarley.partialRecognizer().skipRanges = true;
						} catch (RuntimeException e) { // a parser without its grammar: nothing to set back
						}
					}
				}
		    }
		}
		
		new MyRunnable().start();
	}
}
