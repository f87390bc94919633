/*
 * Provides the translation preferences page: a date format, variable and IN-parameter prefixes, a
 * query assignment style, a show-AST option, compound trigger use and five 12c feature switches.
 * Components are built lazily: onEntry calls jbInit, which assembles them only on the first entry,
 * then load copies the current ConfigurationData values into them. onExit runs commit, which
 * writes each widget's state back into the ConfigurationData taken from the same context's
 * property storage. Values therefore move between the widgets and the settings only on page entry
 * and exit, never while the user is editing.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

public final class TranslationPanelData extends DefaultTraversablePanel {
	private static final long serialVersionUID = 0;

	
	
	/**
	 * Both titles are resolved from the message bundle once, when the class loads. PAGE_TITLE
	 * becomes the page's default title in the constructor.
	 */
	public static final String TITLE = Messages.getString("ConfigurationPanelData.0");		//$NON-NLS-1$

	public static final String PAGE_TITLE = Messages.getString("ConfigurationPanelData.1");	//$NON-NLS-1$

	public static final String[] DATEFORMATS = {"dd/mm/yyyy", "day/mon/yyyy"}; //$NON-NLS-1$

	private JFormattedTextField m_varPrefixTextField;
	private JFormattedTextField m_inParamTextField;
	private JComboBox m_dataFormatComboBox;
	private JComboBox m_queryAssignmentCombobox;
	private JPanel jPanelLevel = null;
	private JPanel jPanel1 = null;
	private JTextField m_dataFormatTextField;
	/**
	 * Guards jbInit so the layout is built only once. Later entries just reload values into the
	 * existing widgets instead of adding a second set of rows.
	 */
	private boolean _inited = false;
	private JCheckBox m_showASTCheckBox=null;
	private JCheckBox m_useCompoundTrigger=null;
	
	/**
	 * Sets only the title and help id; no widgets exist yet. load and commit depend on jbInit
	 * having run, which onEntry ensures.
	 */
	public TranslationPanelData() 
	{
		setDefaultTitle(PAGE_TITLE);
		setHelpID("f1_configurationpaneldata_html"); //$NON-NLS-1$
	}

	public void jbInit() throws Exception 
	{
	  if (!_inited) {
		  _inited = true;
	  JPanel jPanel = new JPanel();
	  JPanel jPanel0 = new JPanel();
	  FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
	  jPanel0.setLayout(fl);
 
      // A vertical BoxLayout stacks the rows in the order added, with 5-pixel-high rigid areas
      // between them. The 12c group follows the compound trigger row with no spacer in between.
      jPanel.setLayout(new javax.swing.BoxLayout(jPanel, javax.swing.BoxLayout.PAGE_AXIS));	  
	  jPanel.add(getDateFormatComboBoxPanel());
	  jPanel.add(Box.createRigidArea(new Dimension(10,5)));
	  jPanel.add(getVarPrefixPanel());
	  jPanel.add(Box.createRigidArea(new Dimension(10,5)));
	  jPanel.add(getInParamPrefixPanel());
	  jPanel.add(Box.createRigidArea(new Dimension(10,5)));
	  jPanel.add(getQueryAssignmentComboBoxPanel());
	  jPanel.add(Box.createRigidArea(new Dimension(10,5)));
	  jPanel.add(getShowASTPanel());
	  jPanel.add(Box.createRigidArea(new Dimension(10,5)));
	  jPanel.add(getCompoundTriggerPanel());
	  jPanel.add(get12cFeaturesPanel());

	  JPanel jPanelOptions = new JPanel();
	  jPanelOptions.setLayout(new BorderLayout());

	  // Placing the column in the NORTH slot of two nested BorderLayouts keeps it at its preferred
	  // height at the top of the page rather than stretched over the spare vertical space.
	  jPanelOptions.add(jPanel, BorderLayout.NORTH);

	  setLayout(new BorderLayout());
	  add(jPanelOptions, BorderLayout.NORTH);
	  }
	}

	private Component getShowASTPanel() {
			m_showASTCheckBox = new JCheckBox();
			JLabel temp = new JLabel();
			ResourceUtils.resLabel(temp, m_showASTCheckBox, Messages.getString("ShowAST")); //$NON-NLS-1$
			temp.setHorizontalAlignment(SwingConstants.LEFT);
			return getPanelWithLabelAndComponent(temp, m_showASTCheckBox);
	}
	
	private Component getCompoundTriggerPanel() {
			m_useCompoundTrigger = new JCheckBox();
			JLabel temp = new JLabel();
			ResourceUtils.resLabel(temp, m_useCompoundTrigger, Messages.getString("CompoundTrigger")); //$NON-NLS-1$
			temp.setHorizontalAlignment(SwingConstants.LEFT);
			return getPanelWithLabelAndComponent(temp, m_useCompoundTrigger);
	}
	
	/**
	 * Groups the five 12c checkboxes in a titled, vertically stacked panel. Each helper creates
	 * and stores its checkbox field, so this must run before load or commit touches those fields.
	 */
	private Component get12cFeaturesPanel() {
		JPanel temp = new JPanel();
		temp.setBorder(new TitledBorder(null, Messages.getString("MIGRATION_FEATURES12C"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));//$NON-NLS-1$
		temp.setLayout(new BoxLayout(temp, BoxLayout.PAGE_AXIS));
		temp.add(getImplicitResultSets());
		temp.add(getIdentityCols());
		temp.add(getFetchFirst());
		temp.add(get32K());
		temp.add(getNativeJoins());
		return temp;
	}
	
	private Component getNativeJoins() {
		m_useNativeJoins = new JCheckBox();
		JLabel temp = new JLabel();
		ResourceUtils.resLabel(temp, m_useNativeJoins, Messages.getString("MIGRATION_NATIVE_JOINS")); //$NON-NLS-1$
		temp.setHorizontalAlignment(SwingConstants.LEFT);
		return getPanelWithLabelAndComponent(temp, m_useNativeJoins);
	}
	
	private Component get32K() {
		m_use32K = new JCheckBox();
		JLabel temp = new JLabel();
		ResourceUtils.resLabel(temp, m_use32K, Messages.getString("MIGRATION_32K")); //$NON-NLS-1$
		temp.setHorizontalAlignment(SwingConstants.LEFT);
		return getPanelWithLabelAndComponent(temp, m_use32K);
	}
	
	private Component getFetchFirst() {
		m_useFetchFirst = new JCheckBox();
		JLabel temp = new JLabel();
		ResourceUtils.resLabel(temp, m_useFetchFirst, Messages.getString("MIGRATION_FETCHFIRST")); //$NON-NLS-1$
		temp.setHorizontalAlignment(SwingConstants.LEFT);
		return getPanelWithLabelAndComponent(temp, m_useFetchFirst);
	}

	private Component getIdentityCols() {
		m_useIdentityCols = new JCheckBox();
		JLabel temp = new JLabel();
		ResourceUtils.resLabel(temp, m_useIdentityCols, Messages.getString("MIGRATION_IDENTITY_COLUMNS")); //$NON-NLS-1$
		temp.setHorizontalAlignment(SwingConstants.LEFT);
		return getPanelWithLabelAndComponent(temp, m_useIdentityCols);
	}

	private Component getImplicitResultSets() {
		m_useImplicitResultSets = new JCheckBox();
		JLabel temp = new JLabel();
		ResourceUtils.resLabel(temp, m_useImplicitResultSets, Messages.getString("MIGRATION_IMPLICIT_RESULTSET")); //$NON-NLS-1$
		temp.setHorizontalAlignment(SwingConstants.LEFT);
		return getPanelWithLabelAndComponent(temp, m_useImplicitResultSets);
	}

	private static ConfigurationData getConfigurationDataPrefs(TraversableContext context)
	{
		// Settings are fetched from the context's property storage on every call. load and commit
		// therefore operate on whatever ConfigurationData the storage yields for that context.
		return ConfigurationData.getInstance(context.getPropertyStorage());
	}
	
	public void onEntry(TraversableContext pd) 
	{
	  // The build must come first, because load writes into fields that jbInit creates. Any
	  // failure is logged at WARNING with the first stack frame as the message, and load still
	  // runs afterwards.
	  try {
		jbInit();
	} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);
	}
		
		load(getConfigurationDataPrefs(pd));
	}

	public void onExit(TraversableContext pd) {
		commit(TranslationPanelData.getConfigurationDataPrefs(pd));
	}

	/**
	 * Prefixes are trimmed before display. The stored query assignment value is mapped to its
	 * display label through TranslationPreferences. setSelectedItem on this non-editable combo
	 * leaves the selection unchanged if that label is not one of its three items.
	 */
	private void load(final ConfigurationData settings) 
	{
		m_dataFormatTextField.setText(settings.getDateFormat());		
		m_queryAssignmentCombobox.setSelectedItem((TranslationPreferences.getSelectLabelFromValue(settings.getQueryAssignment())));
		m_varPrefixTextField.setText(settings.getVarPrefix().trim());
		m_inParamTextField.setText(settings.getInParamPrefix().trim());
		m_showASTCheckBox.setSelected((settings.getShowAST()));
		m_useCompoundTrigger.setSelected((settings.useCompoundTrigger()));
		m_useNativeJoins.setSelected((settings.getNativeJoins()));
		m_use32K.setSelected((settings.get32kChars()));
		m_useFetchFirst.setSelected((settings.getFetchFirst()));
		m_useIdentityCols.setSelected(settings.getIdentityCols());
		m_useImplicitResultSets.setSelected(settings.getImplicitResultSets());
	}

	/**
	 * The five 12c checkboxes. They stay null until the helpers called from get12cFeaturesPanel
	 * build them during jbInit.
	 */
	JCheckBox m_useNativeJoins=null;
	JCheckBox m_use32K=null;
	JCheckBox m_useFetchFirst=null;
	JCheckBox m_useIdentityCols=null;
	JCheckBox m_useImplicitResultSets=null;

	/**
	 * Mirror of load: each widget goes back through its matching setter, and the combo label is
	 * converted back to its stored value. Prefixes are trimmed, so a mask-padded "v_  " is saved
	 * as "v_".
	 */
	private void commit(final ConfigurationData settings)
	{
		settings.setDateFormat(m_dataFormatTextField.getText());
		settings.setQueryAssignment(TranslationPreferences.getSelectValueFromLabel((String)m_queryAssignmentCombobox.getSelectedItem()));
		settings.setVarPrefix(m_varPrefixTextField.getText().trim());
		settings.setInParamPrefix(m_inParamTextField.getText().trim());
		settings.setShowAST(m_showASTCheckBox.isSelected());
		settings.setCompoundTrigger(m_useCompoundTrigger.isSelected());
		settings.setNativeJoins(m_useNativeJoins.isSelected());
		settings.set32KChars(m_use32K.isSelected());
		settings.setFetchFirst(m_useFetchFirst.isSelected());
		settings.setIdentityCols(m_useIdentityCols.isSelected());
		settings.setImplicitResultSets(m_useImplicitResultSets.isSelected());
	}

  /**
   * Creates the left-aligned flow panel on the first call and returns that same instance on every
   * later call.
   */
  private JPanel getJPanel1() {
	    if (jPanel1 == null) {
	      FlowLayout fl = new FlowLayout();
	      fl.setAlignment(FlowLayout.LEFT);
		  jPanel1 = new JPanel();
	      jPanel1.setLayout(fl);
	    }
		
	    return jPanel1;
	  }

  
	private JPanel getDateFormatComboBoxPanel() 
	{
		// The date format uses a plain 14-column text field. Its maximum width of 60 caps how far
		// the vertical BoxLayout may stretch it.
		m_dataFormatTextField = new JTextField(14);
		m_dataFormatTextField.setMaximumSize(new Dimension(60, 100));
		JLabel labelCombo = new JLabel();
		ResourceUtils.resLabel(labelCombo, m_dataFormatTextField, Messages.getString("ConfigurationPanelData.5")); //$NON-NLS-1$
		labelCombo.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel panel = getPanelWithLabelAndComponent(labelCombo, m_dataFormatTextField);

		return panel;
	}

	private JPanel getQueryAssignmentComboBoxPanel() 
	{
		// The combo lists the three assignment labels in this order. load and commit convert
		// between these labels and the stored preference values.
		String[] assignments = new String[] {TranslationPreferences.SELECTINTOASSIGNMENT_LABEL, 
											TranslationPreferences.SELECTINTOEXCEPTIONASSIGNMENT_LABEL,
											TranslationPreferences.CURSORLOOPASSIGNMENT_LABEL}; 
		m_queryAssignmentCombobox = new JComboBox(assignments);
		m_queryAssignmentCombobox.setMaximumSize(new Dimension(200, 100));
		JLabel labelCombo = new JLabel();
		ResourceUtils.resLabel(labelCombo, m_queryAssignmentCombobox, Messages.getString("ConfigurationPanelData.6")); //$NON-NLS-1$
		JPanel panel = getPanelWithLabelAndComponent(labelCombo, m_queryAssignmentCombobox);

		return panel;
	}
	
	private JPanel getVarPrefixPanel() 
	{
		try {
    	      // set mask for our pattern
    	      MaskFormatter mask = new MaskFormatter("****");  //$NON-NLS-1$
    		  m_varPrefixTextField = new JFormattedTextField(mask);

    	    } catch (ParseException pe) {
    	    }
		// A maximum width of 20 keeps the four-character field narrow even when the BoxLayout
		// offers more space.
		m_varPrefixTextField.setColumns(4);
		m_varPrefixTextField.setMaximumSize(new Dimension(20, 100));
		JLabel labelf = new JLabel();
		ResourceUtils.resLabel(labelf, m_varPrefixTextField, Messages.getString("ConfigurationPanelData.7")); //$NON-NLS-1$
		labelf.setHorizontalAlignment(SwingConstants.LEFT);
		
		JPanel panel = getPanelWithLabelAndComponent(labelf, m_varPrefixTextField);
		return panel;
	}
	private JPanel getInParamPrefixPanel() 
	{
		try {
    	      // set mask for our pattern
    	      MaskFormatter mask = new MaskFormatter("****");  //$NON-NLS-1$
    		  m_inParamTextField = new JFormattedTextField(mask);

    	    } catch (ParseException pe) {
    	    }
		m_inParamTextField.setColumns(4);
		m_inParamTextField.setMaximumSize(new Dimension(20, 100));
		JLabel labelf = new JLabel();
		ResourceUtils.resLabel(labelf, m_inParamTextField, Messages.getString("ConfigurationPanelData.8")); //$NON-NLS-1$
		labelf.setHorizontalAlignment(SwingConstants.LEFT);
		
		JPanel panel = getPanelWithLabelAndComponent(labelf, m_inParamTextField);
		return panel;
	}
	
	/**
	 * GridLayout ignores the column count of 2 when rows is nonzero and creates one column per
	 * component. Label, component and glue give three equal-width cells, or two cells when labelf
	 * is null.
	 */
	private JPanel getPanelWithLabelAndComponent(JLabel labelf, JComponent textField) 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,2));
		if (labelf!=null)
		  panel.add(labelf,null);
		panel.add(textField,null);
		panel.add(Box.createHorizontalGlue());
		
		return panel;
	}

	
}
