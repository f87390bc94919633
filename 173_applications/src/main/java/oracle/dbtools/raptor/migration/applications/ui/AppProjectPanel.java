/*
 * Lets the user put the migrated application into a new project or an existing one in the
 * migration repository, and records the choice in the wizard context for later pages. onEntry
 * skips the page when the context already holds "project"; otherwise it builds the UI once through
 * initGUI and forces new-project mode when the repository has no projects or the repository page
 * asked for truncation. The two radio buttons share ProjectActionListener, which swaps the lower
 * panel between the embedded project page and a combo box it refills from MD_PROJECTS. On forward
 * exit either validateNewProject or getProjectId writes the NEW_PROJ_* or EXISTING_PROJ_* keys,
 * and both branches set the two mode flags to opposite values.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.ProjectPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class AppProjectPanel extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a helper handler inner class that listens for actions.
	 */
	private class ProjectActionListener implements ActionListener {
		/**
		 * Handles action events.
		 */
		public void actionPerformed(final ActionEvent evt) {
			// Any source other than the new-project button is treated as the existing-project
			// button.
			if (evt.getSource() == m_rbtnNewProject) {
				m_lowerPanel.removeAll();
				m_lowerPanel.add(m_newPanel);
			} 
			else {
				m_lowerPanel.removeAll();
				m_lowerPanel.add(m_existingPanel, BorderLayout.NORTH);
				// The combo is emptied before each refill, so clicking the button again does not
				// duplicate names; ORDER BY 1 sorts them by project name.
				m_cbProjects.removeAllItems();
				PreparedStatement pst = null;
				ResultSet rs = null;
				String connName = "";
				final String query = "SELECT PROJECT_NAME FROM MD_PROJECTS ORDER BY 1";
				try {
					connName = MigrationAddin.getRepositoryConnectionName();
					final Connection conn = Connections.getInstance().getConnection(connName);
					// With no connection the combo stays empty and no message is shown.
					if (conn != null) {
						pst = conn.prepareStatement(query);
						rs = pst.executeQuery();
						while (rs.next()) {
							m_cbProjects.addItem(rs.getString(1));
						}
					}
				} catch (final Exception e) {
					// A failure shows the message in a dialog; names added before the failure stay
					// in the combo.
					JOptionPane.showMessageDialog(m_lowerPanel, e.getMessage(),
							AppScanArb.getString("APPSCAN_PROJECT"), JOptionPane.ERROR_MESSAGE);
				} finally {
					try {
						// If an exception comes before the result set or statement is created,
						// it is null here, so each is closed only when it was set.
						if (rs != null) rs.close();
						if (pst != null) pst.close();
					} catch (final Exception ex) {
					}
				}
			}
		
			// The panel is revalidated and repainted after the children are swapped.
			m_lowerPanel.revalidate();
			m_lowerPanel.repaint();		
		}
	}

	/**
	 * Inner class for customizing rendering of the project selection
	 * drop-down list.
	 */
	private class IconComboRenderer extends DefaultListCellRenderer {
		/**
		 * Provide an icon.
		 */
		@Override
		public Component getListCellRendererComponent(final JList list,
				final Object value,

				final int index, final boolean isSelected, final boolean cellHasFocus) {
			// The default renderer supplies the text, colours and selection look, and only the
			// icon is added.
			final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			label.setIcon(MigrationAddinArb.getIcon("MIGRATION_PROJECTS_ICON"));
			return label;
		}
	}

	/**
	 * Default constructor for the class.
	 */
	public AppProjectPanel() {
		// Only button and label texts and mnemonics are set here; the layout is built on the first
		// entry by initGUI.
		super();

		ResourceUtils.resButton(m_rbtnNewProject, AppScanArb.getString("APPSCAN_PRJNEW"));
		ResourceUtils.resButton(m_rbtnExistingProject, AppScanArb.getString("APPSCAN_PRJEXISTING"));		
		ResourceUtils.resLabel(m_lblProjectName, m_txtProjName, QMWizardArb.getString("ProjectNameLabel"));
		ResourceUtils.resLabel(m_lblProjDesc, m_txtProjDesc, QMWizardArb.getString("ProjectDescriptionLabel"));		
	}
	
	/**
	 * Called to prepare to enter the panel.
	 * 
	 * @param context
	 *        The traversable context.
	 */
	public void onEntry(final TraversableContext context) {
		// "project" is present when the wizard starts from a project's row, so the project is
		// already known; AppRepoPanel skips its page on the same key.
		if (context.get("project") != null) {
			context.getWizardCallbacks().wizardSkipCurrentStep();
			return;
		}
		initGUI();

		// The TRUNCATE_REPOSITORY flag must be in the context as a Boolean; AppRepoPanel.onExit
		// stores it. doClick fires the listener, so the new-project panel is shown before the
		// existing-project choice is disabled.
		if (!hasProjects() || (Boolean) context.get(AppRepoPanel.TRUNCATE_REPOSITORY)) {
			m_rbtnNewProject.doClick();
			m_rbtnExistingProject.setEnabled(false);
		} else {
			m_rbtnExistingProject.setEnabled(true);
		}
		// Both buttons are enabled without checks, because the fields are validated only in
		// onExit.
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);
	}

	/**
	 * Called to validate before exiting the panel.
	 * 
	 * @param context
	 *        The traversable context.
	 * 
	 * @throws TraversalException
	 *         If validation fails.
	 */
	public void onExit(final TraversableContext context)
			throws TraversalException {
		// direction 1 is forward traversal
		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL && m_newPanel != null && m_existingPanel != null) {
			// Non-null sub-panels mean initGUI has run, so the radio state is meaningful; on
			// backward traversal nothing is stored.
			if (m_rbtnNewProject.isSelected()) {
				// do data validation on fields
				validateNewProject(context);
			} else {
				context.put(AppProjectPanel.EXISTING_PROJ_NAME, (String)m_cbProjects.getSelectedItem());
				// The ID is stored as decimal text, which AppDescriptionPanel parses with
				// Long.parseLong; a failed lookup stores "-1".
				context.put(AppProjectPanel.EXISTING_PROJ_ID, String.valueOf(getProjectId((String)m_cbProjects.getSelectedItem())));
				// Both mode flags are always written, so a value left by an earlier visit in the
				// other mode is overwritten.
				context.put(AppProjectPanel.EXISTING_PROJ_MODE, true);
				context.put(AppProjectPanel.NEW_PROJ_MODE, false);
			}
		}
	}

	/**
	 * Initializes UI components.
	 */
	private void initGUI() {
		// The guard builds the components only once, so returning to the page keeps the earlier
		// radio choice and panels.
		if (m_newPanel == null && m_existingPanel == null) {
			m_newPanel = new JPanel();
			m_existingPanel = new JPanel();			
			final JPanel p = new JPanel();			

			final ProjectActionListener projectBtnListener = new ProjectActionListener();

			p.setLayout(new FlowLayout(FlowLayout.LEFT));			
			final ButtonGroup btnGroup = new ButtonGroup();
			btnGroup.add(m_rbtnNewProject);
			btnGroup.add(m_rbtnExistingProject);
			m_rbtnNewProject.addActionListener(projectBtnListener);
			m_rbtnExistingProject.addActionListener(projectBtnListener);
			p.add(m_rbtnNewProject);
			p.add(m_rbtnExistingProject);
			p.setBorder(BorderFactory.createTitledBorder(AppScanArb.getString("APPSCAN_PROJECT")));
			
			// The radio row goes north and the swappable lower panel fills the centre.
			setLayout(new BorderLayout());
			m_newPanel.setLayout(new BorderLayout());
		
			// hide the go-to-summary option
			m_projectPage.getGoToSummary().setVisible(false);
			m_newPanel.add(m_projectPage);			

			m_existingPanel.setLayout(new GridBagLayout());
			m_existingPanel.add(m_lblProjectOView, new GridBagConstraints(
					0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10,  0, 10, 0), 0, 0));
			m_lblSelProjectName.setText(StringUtils.stripMnemonic(AppScanArb.getString("APPSCAN_LBLPROJECT"))); 
			m_lblSelProjectName.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(AppScanArb.getString("APPSCAN_LBLPROJECT")));
			m_existingPanel.add(m_lblSelProjectName, new GridBagConstraints(
					0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,  0, 10, 0), 0, 0));
			m_existingPanel.add(m_cbProjects, new GridBagConstraints(
					1, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,  10, 10, 0), 0, 0));
			m_cbProjects.setRenderer(new IconComboRenderer());			
			
			m_lowerPanel.setLayout(new BorderLayout());
			// The new-project panel is shown first, to match m_rbtnNewProject, which is created
			// selected.
			m_lowerPanel.add(m_newPanel);
			this.add(p, BorderLayout.NORTH);
			this.add(m_lowerPanel, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Created selected, so new-project mode is the default before any click.
	 */
	private final JRadioButton m_rbtnNewProject = new JRadioButton("", true);
	private final JRadioButton m_rbtnExistingProject = new JRadioButton();
	private final JPanel       m_lowerPanel          = new JPanel();
	private final CardLayout   m_cl                  = new CardLayout();
	static final String        NEWPROJECT            = "New Project";
	static final String        EXISTINGPROJECT       = "Existing Project";


	private final JLabel       m_lblProjectName      = new JLabel();
	private final JTextField   m_txtProjName         = new JTextField();
	private final JLabel       m_lblProjDesc         = new JLabel();
	private final JTextPane    m_txtProjDesc         = new JTextPane();
	private final JLabel       m_lblProjectOView     = new JLabel(AppScanArb.getString("APPSCAN_PRJOVIEW"));
	private final JLabel       m_lblSelProjectName   = new JLabel();

	/**
	 * Both stay null until initGUI; onExit uses non-null values as the sign that the UI exists.
	 */
	private JPanel m_newPanel      = null;
	private JPanel m_existingPanel = null;
	
	private final JComboBox m_cbProjects    = new JComboBox();
	private final ProjectPageMigration m_projectPage = new ProjectPageMigration();

	/**
	 * Context keys shared with later pages; AppDescriptionPanel reads EXISTING_PROJ_MODE and
	 * EXISTING_PROJ_ID to find the chosen project.
	 */
	public static final String NEW_PROJ_NAME = "PROJ_NAME";
	public static final String NEW_PROJ_DESC = "PROJ_DESC";
	public static final String NEW_PROJ_OUTDIR = "PROJ_OUTDIR";
	public static final String NEW_PROJ_MODE = "NEW_PROJ_MODE";
	public static final String EXISTING_PROJ_NAME = "EXISTING_PROJ_NAME";
	public static final String EXISTING_PROJ_MODE = "EXISTING_PROJ_MODE";
	public static final String EXISTING_PROJ_ID = "EXISTING_PROJ_ID";

	/**
	 * Determines if projects exist in repository (and query worked)
	 * @return a boolean that is true if any projects exist
	 */
	private final boolean hasProjects() {
		// Any exception, including a missing connection, leaves the count at 0, so a failed query
		// is treated as an empty repository and only new-project mode is offered.
		int nProjects = 0;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String connName = "";
		final String query = "SELECT COUNT(ID) FROM MD_PROJECTS";
		try {
			connName = MigrationAddin.getRepositoryConnectionName();
			final Connection conn = Connections.getInstance().getConnection(connName);
			pst = conn.prepareStatement(query);
			rs = pst.executeQuery();
			while (rs.next()) {
				// COUNT returns exactly one row, so the loop assigns once.
				nProjects = rs.getInt(1);
			}
		} catch (final Exception e) {
		} finally {
			try {
				if (rs != null) rs.close();
				if (pst != null) pst.close();
			} catch (final Exception ex) {
			}
		}
		return nProjects > 0;
	}
	
	/**
	 * Gets the project ID we have read from the repository.
	 * @param projectName the name of the project
	 * @return the project ID, or -1 if it could not be read
	 */
	private final long getProjectId(final String projectName) {
		// Stays -1 when the query fails or no project has that name; if several rows match, the
		// last one read wins.
		long nProjId = -1;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String connName = "";
		final String query = "SELECT ID FROM MD_PROJECTS WHERE PROJECT_NAME = ?";
		try {
			connName = MigrationAddin.getRepositoryConnectionName();
			final Connection conn = Connections.getInstance().getConnection(connName);
			pst = conn.prepareStatement(query);
			pst.setString(1,projectName);
			rs = pst.executeQuery();
			while (rs.next()) {
				nProjId = rs.getLong(1);
			}
		} catch (final Exception e) {
		} finally {
			try {
				if (rs != null) rs.close();
				if (pst != null) pst.close();
			} catch (final Exception ex) {
			}
		}
		return nProjId;
	}
	
	// Validate that a project name and project output directory are defined.
	/**
	 * Validates a new project about to be added
	 * @param ctx the TraversableContext of the process
	 * @throws TraversalException
	 */
	private void validateNewProject(final TraversableContext ctx)
			throws TraversalException {

		m_projectPage.getProjectName();
		final String strOutputDir = m_projectPage.getOutputDir();
		final String strProjDesc = m_projectPage.getProjectDesc();

		validateProjectName(ctx);
		File dir = new File(strOutputDir.trim());
		// The output directory must be a non-blank path to an existing, writable directory.
		if (strOutputDir == null || strOutputDir.trim().length() <= 0 
				|| (!dir.exists() || !dir.isDirectory() || !dir.canWrite())) {
			throw new TraversalException(QMWizardArb
					.getString("InvalidOutputDir"));
		}
		String str = strOutputDir.trim();
		// Only one trailing separator is removed: "/tmp/out/" becomes "/tmp/out", and "/tmp/out//"
		// becomes "/tmp/out/".
		if (str != null && str.trim().length() > 0 && (str.charAt(str.length()-1) == '/' || str.charAt(str.length()-1) == '\\')) {
			// severing trailing slash if there is one
			str = str.substring(0, str.length() - 1);  
		}
		// NEW_PROJ_NAME has already been stored by validateProjectName, so all new-project keys
		// are set once this method returns.
		ctx.put(AppProjectPanel.NEW_PROJ_OUTDIR, str);
		ctx.put(AppProjectPanel.NEW_PROJ_DESC, strProjDesc);
		ctx.put(AppProjectPanel.NEW_PROJ_MODE, true);
		ctx.put(AppProjectPanel.EXISTING_PROJ_MODE, false);
	}

	private void validateProjectName(final TraversableContext ctx)
	throws TraversalException {

	String projectName = m_projectPage.getProjectName();
	// The TRUNCATE_REPOSITORY flag must be in the context as a Boolean, as AppRepoPanel.onExit
	// stores it.
	final boolean repoEmpty = (Boolean) ctx.get(AppRepoPanel.TRUNCATE_REPOSITORY);

	// After trimming, the name must be 1 to 29 characters long; a 30-character name is rejected.
	if (projectName == null || projectName.trim().length() <= 0 || projectName.trim().length() >= 30) {
		throw new TraversalException(QMWizardArb
				.getString("InvalidProjectName"));
	}
	// Each whitespace character becomes one underscore: "My App 1" gives "My_App_1", and "a  b"
	// with two spaces gives "a__b".
	projectName = projectName.trim().replaceAll("\\s", "_");
	// When truncation is requested, existing project names are not checked; otherwise the embedded
	// project page checks the cleaned name against the context.
	if (!repoEmpty) {
		m_projectPage.checkIfProjectExists(projectName, ctx);
	}
	ctx.put(AppProjectPanel.NEW_PROJ_NAME, projectName);
}

}
