/*
 * Panel for the general tab of cache group creation: the group name, the optional global and
 * dynamic flags, and the cache group type. Choosing a type from the combo box swaps a CardLayout
 * card. Read-only shows an embedded CGAutorefreshPanel, user-managed shows a UMPanel, and the AWT
 * and SWT cards are empty. itemStateChanged updates the type and autorefresh state, tells the
 * parent CGCPanel about the change and keeps disabled menu entries from being chosen. getSql
 * returns the autorefresh clause from whichever sub-panel owns the current type.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public final class CGCCGPanel extends DialogBase 
       implements ItemListener
    {

    /**
     * Types 1 to 3 are stored here. A user-managed choice stores 6, so the UMPanel then decides
     * between 4, 5 and 6.
     */
    public int getCGType() { return _cgType < 4 ? _cgType : _umPanel.getCGType();}

    public boolean isCGTypeDynamic() { 
        // The checkbox exists only when dynamic cache groups are allowed, so a null means not
        // dynamic.
        if (_dynamicCG == null) {
            return false;
        }
        return _dynamicCG.isSelected(); 
    }

    public boolean isCGTypeGlobal() { 
        if (_globalCG == null) {
            return false;
        }
        return _globalCG.isSelected(); 
    }

    /**
     * The trailing space lets the result be joined directly before the next keyword.
     */
    public String getCGTypeDynamic() { return (isCGTypeDynamic()) ? "DYNAMIC " : ""; }  //$NON-NLS-1$ //$NON-NLS-2$
    public String getCGTypeGlobal() { return (isCGTypeGlobal()) ? "GLOBAL " : ""; }  //$NON-NLS-1$ //$NON-NLS-2$

    static final String RO = Messages.getString("CGCCGPanel.RO"); //$NON-NLS-1$
    static final String AWT = Messages.getString("CGCCGPanel.AWT"); //$NON-NLS-1$
    static final String SWT = Messages.getString("CGCCGPanel.SWT"); //$NON-NLS-1$
    static final String UM = Messages.getString("CGCCGPanel.UM"); //$NON-NLS-1$

    /**
     * Values 4 and above are user-managed variants handled by UMPanel.
     */
    public static final int CG_TYPE_RO = 1;
    public static final int CG_TYPE_AWT = 2;
    public static final int CG_TYPE_SWT = 3;
    public static final int CG_TYPE_UM_RO = 4;
    public static final int CG_TYPE_UM_PA = 5;
    public static final int CG_TYPE_UM_VAR = 6;

    /**
     * && binds tighter than ||, so this is true when the own flag is set, or when the type is
     * user-managed and the UMPanel reports autorefresh.
     */
    public boolean isAutorefresh() {return _autorefresh || _cgType >= CG_TYPE_UM_RO && _umPanel.isAutorefresh();}
    /**
     * Starts true because read-only, the default type, is autorefreshed.
     */
    boolean _autorefresh = true;

    private int _cgType = CG_TYPE_RO;
    private JPanel _cards;
    private CGAutorefreshPanel _afPanel;
    private UMPanel _umPanel;
    
    private CacheGroupNameField _name;
    private JComboBox _cgTypeMenu;
	private Object _menuRO;
	private Object _menuAWT;
	private Object _menuSWT;
	private Object _menuUM;
    private CGTypeMenuRenderer _cgTypeMenuRenderer;
    private JCheckBox _globalCG;
    private JCheckBox _dynamicCG;
    
    @Override
	
    public String getName() {
    	String v = ""; //$NON-NLS-1$
    	
    	// If called before initGUI creates the field, the exception is swallowed and an empty name
    	// is returned.
    	try {
    		v = _name.getText().trim();
    	} catch (Exception e) {}
    	return v.toUpperCase();
    }
    
    private String _lastName;
    /**
     * A letter followed by up to 29 letters, digits or underscores, 30 characters at most.
     */
    private final String _regEx = "[a-zA-Z][_0-9a-zA-Z]{0,29}"; //$NON-NLS-1$

    public CGCCGPanel(DBObject ti, String mode, List<JComponent> textValues)
        { // CGCCGPanel
        super(ti, mode, "CGCCGPanel", textValues); //$NON-NLS-1$

        LOUD("tab 0: cg"); //$NON-NLS-1$

        } // CGCCGPanel

    protected void initGUI()
        { // initGUI

        addOwnerAndName(_dict);
        
        _name = new CacheGroupNameField(_dbObject);
        _name.setColumns(30);
        addRow(Messages.getString("TimesTen.common.name") + ": ", _name); //$NON-NLS-1$ //$NON-NLS-2$
        _textValues.add(_name);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        
        CGCPanel cgcPanel = CGCPanel.theDialog;
        JPanel globalDynamicPanel = null;
        
        boolean allowDynamicCG = CGCPanel.allowDynamicCG(_dbObject);
        if (allowDynamicCG) {
            globalDynamicPanel = new JPanel(new GridBagLayout());
            
            _globalCG = new JCheckBox(Messages.getString("CGC.global"), false); //$NON-NLS-1$
            _dynamicCG = new JCheckBox(Messages.getString("CGC.dynamic"), false); //$NON-NLS-1$
            
            _textValues.add(_globalCG);
            _textValues.add(_dynamicCG);
            
            _globalCG.addItemListener(this);
            _dynamicCG.addItemListener(this);
            
            JPanel pan = new JPanel();
        	
        	// The global checkbox is hidden on isAcadia connections but still registered and
        	// listened to.
        	if (!CGC.isAcadia()) {
        		pan.add(_globalCG);
        	}
            pan.add(_dynamicCG);
            globalDynamicPanel.add(pan, gbc);            
        }
        
        JPanel typePanel;
        
		typePanel = new JPanel(new GridBagLayout());
        String typeChoices[] = new String[] {RO, AWT, SWT, UM};
		_cgTypeMenu = new JComboBox(typeChoices);
		// Kept so itemStateChanged can match the selected item by identity rather than by its
		// label.
		_menuRO = _cgTypeMenu.getItemAt(0);
		_menuAWT = _cgTypeMenu.getItemAt(1);
		_menuSWT = _cgTypeMenu.getItemAt(2);
		_menuUM = _cgTypeMenu.getItemAt(3);
		
        _textValues.add(_cgTypeMenu);
        _cgTypeMenu.setEditable(false);
		_cgTypeMenu.addItemListener(this);
		
		_cgTypeMenuRenderer = new CGTypeMenuRenderer(typeChoices);
		_cgTypeMenu.setRenderer(_cgTypeMenuRenderer);
        
        typePanel.add(_cgTypeMenu, gbc);
        if (allowDynamicCG) {
            addRow(Messages.getString("CGCCGPanel.type"), globalDynamicPanel); //$NON-NLS-1$
            addRow("", typePanel); //$NON-NLS-1$
        } else {
            addRow(Messages.getString("CGCCGPanel.type"), typePanel); //$NON-NLS-1$
        }
        
        JPanel roPanel = new JPanel();
        // The embedded autorefresh panel adds its fields to this panel's shared component list.
        _afPanel = new CGAutorefreshPanel(_dbObject, _textValues);
        roPanel.add(_afPanel);
        roPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("CGCCGPanel.autorefreshAttributes"))); //$NON-NLS-1$
        
        JPanel awtPanel = new JPanel();
        JPanel swtPanel = new JPanel();
        _umPanel = new UMPanel(_dbObject, null, _textValues, this);
        _umPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTen.common.tableAttribs"))); //$NON-NLS-1$

        // Cards are keyed by the same label strings as the menu items, so cl.show can take the
        // selected item directly.
        _cards = new JPanel(new CardLayout());
        _cards.add(roPanel, RO);
        _cards.add(awtPanel, AWT);
        _cards.add(swtPanel, SWT);
        _cards.add(_umPanel, UM);
        
        _cards.setAlignmentX(LEFT_ALIGNMENT);
        c.new_row(1);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,2,2);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gridbag.setConstraints(_cards, c);
        add(_cards);

        setBackground(UIManager.getColor("EWTDialog.background"));

        } // initGUI

    /**
     * Remembers the last deselected menu item so a disabled selection can be reverted; it starts
     * as an Integer placeholder.
     */
    private Object _curMenuSelection = -1;
    /**
     * Set while reverting the combo box so the nested event it fires is ignored.
     */
    private boolean _byPass = false;

    public void itemStateChanged(ItemEvent evt)
        { // itemStateChanged
    	if (_byPass) return;
        
        final boolean oldVC = CGCPanel.theDialog.isVanillaCG();

        CardLayout cl = (CardLayout)(_cards.getLayout());
        Object item = evt.getItem();
        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        // Selecting global forces the AWT type and greys out the other types. Unless the database
        // allows non-dynamic global groups, dynamic is also ticked and locked.
        if (item.equals(_globalCG)){
            if (selected) {
                // If user has to select dynamic, 
                // then automatically select dynamic checkbox and disable it from user action.
                if (!CGCPanel.allowNonDynamicGlobalCG(_dbObject)) {
                    _dynamicCG.setSelected(true);
                    _dynamicCG.setEnabled(false);
                }
                _cgTypeMenu.setSelectedItem(AWT);
                _cgTypeMenuRenderer.setEnabled( RO, false );
                _cgTypeMenuRenderer.setEnabled( SWT, false );
                _cgTypeMenuRenderer.setEnabled( UM, false );
            } else {
                _dynamicCG.setEnabled(true);
                _cgTypeMenuRenderer.setEnabled( RO, true );
                _cgTypeMenuRenderer.setEnabled( SWT, true );
                _cgTypeMenuRenderer.setEnabled( UM, true );
            }
        } else  if (item.equals(_dynamicCG)) {
            nudgeTheDialog();
        } else {
            // The combo box fires a deselect for the old item before the select for the new one,
            // so the old item is recorded here.
            if (!selected) {
                _curMenuSelection = item; 
            } else if (!_cgTypeMenuRenderer.isEnabled(item.toString())) {
                // If the newly selected item is disabled, put back
                // the current selected item in the combo box.
                _byPass = true;
                _cgTypeMenu.setSelectedItem(_curMenuSelection);
                _byPass = false;
            } else {
                // Only read-only sets autorefresh; user-managed stores type 6 and leaves the flag
                // to UMPanel.
                _autorefresh = false;
                if (item == _menuRO) {
                    _cgType = CG_TYPE_RO;
                    _autorefresh = true;
                } else if (item == _menuAWT) {
                    _cgType = CG_TYPE_AWT;
                } else if (item == _menuSWT) {
                    _cgType = CG_TYPE_SWT;
                } else
                {
                    _cgType = CG_TYPE_UM_VAR;
                }
                nudgeTheDialog();
                cl.show(_cards, (String)item);
            }
            if (oldVC != CGCPanel.theDialog.isVanillaCG()) {
            }
            // Runs for both the deselect and the select event of a type change, so the parent is
            // notified twice per switch.
            CGCPanel.theDialog.cgTypeChanged();
            
        }
            
        } // itemStateChanged
    
    void nudgeTheDialog() {
        CGCPanel.theDialog.nudgeTheDialog();
    }
    
    public String getSql()
        { // getSql

        // AWT and SWT groups, and user-managed groups without autorefresh, contribute no clause.
        if (!isAutorefresh()) return "";

        if (_cgType >= CG_TYPE_UM_RO)
            return _umPanel.getSql();
        else 
            return _afPanel.getSql();
        } // getSql
    
    public boolean validateValues()
        {
    	boolean passed = true;
        StringBuffer sb = new StringBuffer(128);
        
        // Only the name is checked here; the format pattern is not applied.
        if (_name.getText().trim().length() == 0) {
        	sb.append(Messages.getString("CGCCGPanel.cacheGroupNameCannotBeempty")); //$NON-NLS-1$
        	passed = false;
        }

        if (!passed) {
        	TTDialog.showError(this, sb.toString());
        }
        return passed;
        }

    }
