/*
 * Builds the data-deployment options section shown inside a larger page: a truncate checkbox, an
 * optional disable-constraints checkbox, PDB-only load-method, cloud-storage and target
 * components, and an optional export format pane. Callers must call showDisableConstraints and
 * showFormatOptions before getPanel, because those flags are read only while the layout is built.
 * Each getPanel call builds fresh containers but reuses the same checkbox and combo instances,
 * which are set up once. Selecting a load method calls changeLoadMethod, and together with
 * enableOptions this enables the format pane only when the data panel is enabled and the method is
 * not insert.
 */
package oracle.dbtools.dbcart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.export.wizard.ExportFormatOptionsPanel;

public class DbCartDeployDataOptionPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Usage modes stored in m_usage; the no-argument constructor picks WIZARD.
     */
    public static int PREFERENCES = 0;
    public static int WIZARD = 1;


    private int m_usage;

    private JPanel    m_dataDeployPanel = new JPanel();

    private JPanel    _dataPanel = new JPanel();
    private TitledPane _dataPane;
    private JLabel    _formatTitle = new JLabel(DbCartAddinArb.getString("DATA_FORMAT_TITLE"));
    
    
    private JLabel m_labelDeployData = new JLabel();

    private JCheckBox m_chkbxTruncData = new JCheckBox();
    
    private JCheckBox m_chkbxDisableConstraints = new JCheckBox();

    ExportFormatOptionsPanel m_formatOptions;

    //PDB Enhancements
    private boolean _isPdb = false;
    private boolean m_showDisableConstraints = false;
    private boolean m_showFormatOptions = false;
    /**
     * Last data-panel state passed to enableOptions, reused by changeLoadMethod when the method
     * changes later.
     */
    private boolean m_isDataPanelEnabled = false;

    public DbCartDeployDataOptionPanel()
    {
        this(WIZARD);
    }

    public DbCartDeployDataOptionPanel(int usage)
    {
        super();
        m_usage = usage;
    }

    public JPanel getPanel()
    {
    	return getPanel(null, false, null, null);
    }
    
    //PDB enhancements
    private  JLabel _methodLabel = new JLabel(DbCartAddinArb.getString("METHOD"));
    private JComboBox<String>  _loadMethodCmp;
    private DefaultComboBoxModel<String> _loadMethodModel;
    private int _loadMethodType = 0;
    private JPanel _targetPanel;
    private Component _cloudStorage;
    
    public static final int METHOD_AUTO = 0;
    public static final int METHOD_CLOUD_LOAD = 1;
    public static final int METHOD_INSERT = 2;
    
    public static String METHOD_AUTO_NAME = DbCartAddinArb.getString("METHOD_AUTO");
    public static String METHOD_CLOUD_LOAD_NAME = DbCartAddinArb.getString("METHOD_CLOUD_LOAD");
    public static String METHOD_INSERT_NAME = DbCartAddinArb.getString("METHOD_INSERT");
    
    /**
     * Order must match METHOD_AUTO, METHOD_CLOUD_LOAD and METHOD_INSERT, because the combo's
     * selected index is compared against those constants.
     */
    private String[] pdbCloudMethods = {METHOD_AUTO_NAME, METHOD_CLOUD_LOAD_NAME, METHOD_INSERT_NAME};
    //end PDB
    
    //PDB cloud optimized
    public JPanel getPanel(boolean isPdb, JPanel targetPanel, Component cloudStorage)
    {
    	if (m_showFormatOptions && m_formatOptions==null) {
    		m_formatOptions = new ExportFormatOptionsPanel(BaseDataFormat.CART,"LOADER".toLowerCase());
    	}
        return getPanel(null, isPdb, targetPanel, cloudStorage);
    }

    /**
     * Guards the one-time setup of texts, mnemonics, the combo and its listener, so repeated
     * getPanel calls do not register the listener again.
     */
    boolean m_initComponents = false;
    
    public JPanel getPanel(ExtractDataFormat format, boolean isPdb, JPanel targetPanel, Component cloudStorage)
    {
    	_isPdb = isPdb;
    	_targetPanel = targetPanel;
    	_cloudStorage = cloudStorage;
    	
        m_dataDeployPanel = new JPanel(new GridBagLayout());
        if(!m_initComponents) {
        	// initialize common GUI components
        	m_labelDeployData.setText(StringUtils.stripMnemonic(DbCartAddinArb.getString("DEPLOY_DATA_OPTION")));

        	m_chkbxTruncData.setText(StringUtils.stripMnemonic(DbCartAddinArb.getString("TRUNCATE_DATA")));
        	m_chkbxTruncData.setMnemonic(StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("TRUNCATE_DATA")));
        	m_chkbxTruncData.setToolTipText(DbCartAddinArb.getString("TRUNCATE_DATA_TIP"));
        	
        	m_chkbxDisableConstraints.setText(StringUtils.stripMnemonic(DbCartAddinArb.getString("DISABLE_CONSTRAINTS")));
        	m_chkbxDisableConstraints.setMnemonic(StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("DISABLE_CONSTRAINTS")));
        	m_chkbxDisableConstraints.setToolTipText(DbCartAddinArb.getString("DISABLE_CONSTRAINTS_TIP"));

        	
        	m_initComponents=true;
        	
        	
        	
        	_loadMethodCmp = new JComboBox<String>();
        	_methodLabel.setLabelFor(_loadMethodCmp);
        	_loadMethodModel = new DefaultComboBoxModel<String>(pdbCloudMethods);
        	_loadMethodCmp.setModel(_loadMethodModel);
        	// Selecting before the listener is attached means the initial cloud-load choice does
        	// not trigger changeLoadMethod.
        	_loadMethodCmp.setSelectedIndex(METHOD_CLOUD_LOAD);
        	
        	ItemListener listener = new ItemListener() {
    			@Override
    			public void itemStateChanged(ItemEvent event) {
    				// A selection change fires DESELECTED for the old item and SELECTED for the
    				// new one, so reacting only to SELECTED runs changeLoadMethod once per change.
    				if (event.getStateChange() == ItemEvent.SELECTED) {
    					changeLoadMethod(_loadMethodCmp.getSelectedIndex());					
    				}
    			}        		
        	};
        	_loadMethodCmp.addItemListener(listener);
        	
        }
        //restore
        m_chkbxDisableConstraints.setSelected(format!=null?format.isDisableConstraints():true);
        m_chkbxTruncData.setSelected(format!=null?format.isTruncate():false);
        
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridBagLayout());

        // Row counter that each added component pre-increments, so optional rows stay contiguous;
        // for example, non-PDB with both flags set puts truncate on 0, constraints on 1, the
        // format pane on 2 and the spacer on 3.
        int row = 0;
        optionsPanel.add(m_chkbxTruncData, 
            new GridBagConstraints(0, row, 1, 1, 
                0.0, 0.0, 
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(6, 8, 0, 0), 0, 0));
        if (m_showDisableConstraints)
        {
	        optionsPanel.add(m_chkbxDisableConstraints, 
	        		new GridBagConstraints(0, ++row, 0, 1, 
	    	                0.0, 0.0, 
	    	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
	    	                new Insets(6, 8, 0, 0), 0, 0));
        }
        if (isPdb) {
        	optionsPanel.add(_methodLabel, 
                    new GridBagConstraints(0, ++row, 1, 1, 
                        0.0, 0.0, 
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                        new Insets(16, 8, 0, 0), 0, 0));
        	optionsPanel.add(_loadMethodCmp, 
                    new GridBagConstraints(1, row, 1, 1, 
                        0.0, 0.0, 
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                        new Insets(16, 8, 0, 8), 0, 0));
        	// The method label and combo take their grid row but stay hidden, so the user sees no
        	// method choice and the selection remains at cloud load unless set elsewhere.
        	_methodLabel.setVisible(false);
        	_loadMethodCmp.setVisible(false);
        	if (cloudStorage != null) {
	        	optionsPanel.add(cloudStorage, 
	                    new GridBagConstraints(0, ++row, 2, 1, 
	                        0.0, 0.0, 
	                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
	                        new Insets(16, 8, 0, 8), 0, 0));
        	}
        	if (targetPanel != null) {
	        	optionsPanel.add(targetPanel, 
	                    new GridBagConstraints(0, ++row, 2, 1, 
	                        0.0, 0.0, 
	                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
	                        new Insets(16, 8, 0, 8), 0, 0));
        	}
        }        
                
        if (m_showFormatOptions)
        {
        	// The format pane is rebuilt on every call, either from the given format or from a
        	// default CART loader format, replacing any earlier m_formatOptions.
        	_dataPanel = null;
        	if (format == null) {
        		m_formatOptions = new ExportFormatOptionsPanel(BaseDataFormat.CART,"LOADER".toLowerCase());
        		_dataPanel = m_formatOptions.getFormatPanel();
        	} else {
        		m_formatOptions = new ExportFormatOptionsPanel(format);
        		_dataPanel = m_formatOptions.getFormatPanel(format);
        	}
        	_dataPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	        _dataPane = new TitledPane(_formatTitle, _dataPanel);
        	// the format selector is hidden for PDB
        	m_formatOptions.getFormatLabel().setVisible(!isPdb);
        	m_formatOptions.getFormatComponent().setVisible(!isPdb);
	        optionsPanel.add(_dataPane, 
	            new GridBagConstraints(0, ++row, 2, 1, 
	                0.0, 0.0, 
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
	                new Insets(16, 8, 0, 0), 0, 0));
        }
        
        // The spacer's weights of 1.0 take all leftover space, pushing the real options to the
        // top-left of the pane.
        JPanel spacerPanel = new JPanel();
        optionsPanel.add(spacerPanel, 
            new GridBagConstraints(0, ++row, 1, 1, 
                1.0, 1.0, 
                GridBagConstraints.PAGE_END, GridBagConstraints.BOTH, 
                new Insets(0, 0, 0, 0), 0, 0));
        spacerPanel.setBorder(BorderFactory.createEmptyBorder());

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(optionsPanel, BorderLayout.CENTER);
                
        TitledPane deployPane = new TitledPane(m_labelDeployData, centerPanel);

        m_dataDeployPanel.setLayout(new BorderLayout());
        m_dataDeployPanel.add(deployPane, BorderLayout.CENTER);

        return m_dataDeployPanel;
    }
    
    /**
     * Recomputes enablement for the new method; for example, with the data panel enabled and index
     * 2 (insert), the format pane is disabled, and choosing index 1 enables it again.
     */
    public void changeLoadMethod(int index) {
    	_loadMethodType = index;
    	enableFormatOptions(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
    	enableDataTransfer(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
    } 
    

    /**
     * Only touches the pane once getPanel has created it with format options on; before that, only
     * the title label changes.
     */
    private void enableFormatOptions(boolean value) {
    	_formatTitle.setEnabled(value);
    	if (_dataPane != null)
    		UIUtils.enableComponent(_dataPane, value);
    }
    private void enableDataTransfer(boolean value) {
    }

    /**
     * Enables or disables the cloud-storage component and its children when one was passed to
     * getPanel.
     */
    private void enableCloudStorage(boolean value) {
    	if (_cloudStorage != null)
    		UIUtils.enableComponent(_cloudStorage, value);
    }

    private void enableMethodOptions(boolean value) {
    	_methodLabel.setEnabled(value);
    	_loadMethodCmp.setEnabled(value);
    }
    
    /**
     * Before getPanel has built the combo this returns 0, which is METHOD_AUTO.
     */
    public int getLoadMethod() {
    	if (_loadMethodCmp != null)
    		return _loadMethodCmp.getSelectedIndex();
    	else
    		return 0;
    }
    
    public boolean getChkbxTruncData()
    {
        return m_chkbxTruncData.isSelected();
    }

    public void setChkbxTruncData(boolean select)
    {
        m_chkbxTruncData.setSelected(select);
    }
    
	public boolean getChkbxDisableConstraints() {
		return m_chkbxDisableConstraints.isSelected();
	}

	public void setChkbxDisableConstraints(boolean select) {
		m_chkbxDisableConstraints.setSelected(select);
	}
    


	public void showDisableConstraints(boolean showDisableConstraints) {
		this.m_showDisableConstraints = showDisableConstraints;
	}

	public void showFormatOptions(boolean showFormatOptions) {
		this.m_showFormatOptions = showFormatOptions;
	}

	/**
	 * Returns the settings of the format pane most recently built by getPanel.
	 */
	public ExtractDataFormat getFormatProperties() {
		return m_formatOptions.getFormatProperties();
	}


	/**
	 * Applies the three enable flags together: the method combo follows the data-panel flag, cloud
	 * storage follows its own flag, and the format pane follows the data-panel flag, in each case
	 * only while the method is not insert.
	 */
	public void enableOptions(boolean isDataPanelEnabled, boolean isCloudStorageEnabled, boolean isFormatOptionsEnabled) {
		m_isDataPanelEnabled = isDataPanelEnabled;
		m_labelDeployData.setEnabled(isDataPanelEnabled);
		m_chkbxTruncData.setEnabled(isDataPanelEnabled);
		m_chkbxDisableConstraints.setEnabled(isDataPanelEnabled);
		enableMethodOptions(isDataPanelEnabled);
		
		// Reads the current combo index directly instead of trusting _loadMethodType, so
		// enablement matches what is selected.
		_loadMethodType = _loadMethodCmp.getSelectedIndex();
		if (_targetPanel != null) {
			enableDataTransfer(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
		}
		if (_cloudStorage != null) {
			enableCloudStorage(isCloudStorageEnabled && (_loadMethodType!=METHOD_INSERT));
		}
		enableFormatOptions(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
		enableDataTransfer(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
		
		_formatTitle.setEnabled(m_isDataPanelEnabled && (_loadMethodType!=METHOD_INSERT));
		if (m_formatOptions != null) {
			// When a format pane exists, this later call overrides the earlier format enablement,
			// so isFormatOptionsEnabled rather than the data-panel flag decides the pane's state.
			enableFormatOptions(isFormatOptionsEnabled && (_loadMethodType!=METHOD_INSERT));
			m_formatOptions.getFormatComponent().setEnabled(false); // format choice stays fixed
		}
	}
	

}
