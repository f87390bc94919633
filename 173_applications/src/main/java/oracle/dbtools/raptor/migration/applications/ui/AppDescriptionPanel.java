/*
 * Collects the name and description of the application being added to a migration project, as one
 * wizard page. The constructor lays out the fields and attaches one key listener that calls
 * setButtons, which enables the forward button once both fields hold text. onEntry keeps the
 * wizard context, loads the names of the chosen project's existing applications from the
 * persistence layer, and restores earlier input from the context. onExit rejects a name already in
 * that list and writes APPLICATION_NAME and APPLICATION_DESC back. onEntry must run before any key
 * event, because setButtons uses the context it stores.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class AppDescriptionPanel extends DefaultTraversablePanel {
	private static final long serialVersionUID = 6042240045799476950L;
	/**
	 * Context keys under which onExit stores the typed values and from which onEntry restores them
	 * when the page is shown again.
	 */
	protected static final String APPLICATION_NAME = "APPLICATION_NAME";
	protected static final String APPLICATION_DESC = "APPLICATION_DESC";
	private JLabel lblAppName;
	private JTextField txtfAppName;
	private JTextPane textPaneAppDescription;
	private JLabel lblDescription;
	/**
	 * Names of the applications already in the chosen project; onExit rejects a name found here.
	 * Filled anew on each entry (the project may have been chosen again on the project page).
	 */
	private ArrayList<String> names = new ArrayList<String>();
		
	public AppDescriptionPanel() {
		this.setLayout(new GridBagLayout());
		// Grid rows are the intro text across two columns, then the name label and field, then the
		// description label, then the description pane across both columns; only the pane has
		// vertical weight, so it takes any extra height.
		this.add(new MultiLineLabel(AppScanArb.get("APP_DESC_LABEL")), new GridBagConstraints(0, 0, 2, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 15), 0, 0));
		this.add(getLblAppName(), new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(getTxtfAppName(), new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(getLblNewLabel(), new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(getTextPaneAppDescription(), new GridBagConstraints(0, 3, 2, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 15, 5), 0, 0));
		// keyPressed runs before the typed character reaches the document and keyReleased runs
		// after it, so the release call is the one that sees the field's new text.
		KeyListener buttonChanger = new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				setButtons();
			}
			@Override
			public void keyPressed(KeyEvent e) {
				setButtons(); 				
			}
		};
		this.getTextPaneAppDescription().addKeyListener(buttonChanger);
		this.getTxtfAppName().addKeyListener(buttonChanger);
	}
	private JLabel getLblAppName() {
		if (lblAppName == null) {
			lblAppName = new JLabel();
			ResourceUtils.resLabel(lblAppName, getTxtfAppName(),
					AppScanArb.getString("APPSCAN_NAME"));
		}
		return lblAppName;
	}
	private JTextField getTxtfAppName() {
		if (txtfAppName == null) {
			txtfAppName = new JTextField();
			txtfAppName.setToolTipText(AppScanArb.getString("APPSCAN_NAME_TOOLTIP"));
		}
		return txtfAppName;
	}
	private JTextPane getTextPaneAppDescription() {
		if (textPaneAppDescription == null) {
			textPaneAppDescription = new JTextPane();
			// The pane borrows the text field's border so that both inputs look alike.
			textPaneAppDescription.setBorder(getTxtfAppName().getBorder());
		}
		return textPaneAppDescription;
	}
	private JLabel getLblNewLabel() {
		if (lblDescription == null) {
			lblDescription = new JLabel();
			ResourceUtils.resLabel(lblDescription, getTextPaneAppDescription(),
					AppScanArb.getString("APPSCAN_DESCRIPTION"));
		}
		return lblDescription;
	}
	
	/**
	 * The second flag passed to wizardEnableButtons is false while either field is empty and true
	 * once both hold at least one character; whitespace counts as text.
	 */
	private void setButtons() {
		if (txtfAppName.getText().length() == 0 || textPaneAppDescription.getText().length() == 0) {
			ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
		} else {
			ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
		}
	}
	private TraversableContext ctx;
		
	@Override
	public void onEntry(TraversableContext ctx) {
		this.ctx = ctx;
		// the project chosen on the project page is there under its own key ("project" is set when started from a project's row)
		String project = this.ctx.get("project") != null || !Boolean.TRUE.equals(ctx.get(AppProjectPanel.EXISTING_PROJ_MODE))
				? (String) this.ctx.get("project") : (String) ctx.get(AppProjectPanel.EXISTING_PROJ_ID);
		names.clear(); // the names of the project chosen now only
		// project is null in new-project mode when the "project" key is absent, so names stays
		// empty and no duplicate check applies; otherwise the value, such as "42", must be a
		// decimal string for Long.parseLong.
		if (project != null) {
			try {
				PersistenceManager pmngr = MigrationAddin.getPersistenceManager();
				Long projId = Long.parseLong(project);
				final DBObjectId dbprojId = new DBObjectId(projId);
				// The finally block closes the iterator even if reading an application fails part
				// way.
				CloseableIterator apps = PersistenceUtility
						.getInstance(pmngr).getApplicationsForProject(dbprojId);
				try {
					while (apps.hasNext()) {
						MdApplication app = (MdApplication) apps.next();
						names.add(app.getName());
					}
				} finally {
					apps.close();
				}
			} catch (PersistenceException e) {
				// A persistence failure is only printed, and names keeps whatever was added before
				// the failure.
				e.printStackTrace();
			}
      
		}
		// Values stored by an earlier onExit are put back when the user returns to this page.
		if (ctx.get(APPLICATION_NAME) != null) {
			txtfAppName.setText((String)ctx.get(APPLICATION_NAME));
		}
		if (ctx.get(APPLICATION_DESC) != null) {
			textPaneAppDescription.setText((String)ctx.get(APPLICATION_DESC));
		}
		this.ctx.getWizardCallbacks().wizardSetInitialFocus(getTxtfAppName());
		// The buttons are set at once, so a restored name and description enable the forward
		// button without a key press.
		setButtons();
	}

	
	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		if (checkAppExists(context)) {
			throw new TraversalException("Application of this name exists");
		}
		if (txtfAppName.getText() != null) {
			String name = txtfAppName.getText();
			// ArrayList.contains uses equals, so the match is exact and case-sensitive: with
			// "Payroll" listed, "payroll" or "Payroll " with a trailing space passes.
			if (names.contains(name)) {
				throw new TraversalException(
						AppScanArb.getString("APPSCAN_DUPNAME"));
			}
			context.put(APPLICATION_NAME, name);
		}

		if (textPaneAppDescription.getText() != null) {
			context.put(APPLICATION_DESC, textPaneAppDescription.getText());
		}
	}

	private boolean checkAppExists(TraversableContext ctx2) {
		return false;
	}
}
