/*
 * Builds a titled group of three mutually exclusive radio buttons, skip, replace and append, for
 * choosing what a copy does when its target already exists, with skip selected by default.
 * getPanel assembles a fresh container each time it is called and labels the buttons from the
 * HadoopWizArb resources. The getters and setters act on the button fields directly, so they work
 * whether or not the panel has been built.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.ide.util.ResourceUtils;

public class BDACopyActionExistPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Usage values for the int constructor; the no-argument constructor passes WIZARD.
     */
    public static int PREFERENCES = 0;
    public static int WIZARD = 1;

    private JPanel m_actionPanel = new JPanel();
    private JLabel m_labelAction;
    private JRadioButton jRdoSkip        = new JRadioButton();
    private JRadioButton m_jRdoReplace    = new JRadioButton();
    private JRadioButton m_jRdoAppend     = new JRadioButton();
    private int m_usage;

    public BDACopyActionExistPanel() {
    	this(WIZARD);   	
    }

	public BDACopyActionExistPanel(int usage) {
    	m_usage = usage;
    }
	
	public JPanel getPanel() {
		// A new container is created on every call and replaces the previous one, while the same
		// three radio buttons are re-added to it.
		m_actionPanel = new JPanel(new GridBagLayout());
		ResourceUtils.resButton(jRdoSkip, getStringSkip());
		ResourceUtils.resButton(m_jRdoReplace, getStringReplace());
		ResourceUtils.resButton(m_jRdoAppend, getStringAppend());
		m_labelAction = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("EXISTING_ACTION")));
		// These calls use the JRadioButton overloads, which set the text without the mnemonic
		// marker and set the mnemonic key separately, unlike the boolean setters.
		setSkip(jRdoSkip);
		// Every build resets the choice to skip, discarding any earlier selection.
		jRdoSkip.setSelected(true);
		setReplace(m_jRdoReplace);
		setAppend(m_jRdoAppend);
		
		// The group allows at most one selected option, and with skip preselected exactly one is
		// chosen.
		ButtonGroup  bgrp = new ButtonGroup();
		bgrp.add(jRdoSkip);
		bgrp.add(m_jRdoReplace);
		bgrp.add(m_jRdoAppend);

	    JPanel optionsPanel = new JPanel();
	    optionsPanel.setLayout(new GridBagLayout());
	    optionsPanel.add(jRdoSkip,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 6,8,0,0), 0, 0));
	    optionsPanel.add(m_jRdoReplace,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 6,8,0,0), 0, 0));
	    optionsPanel.add(m_jRdoAppend,     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 6,8,0,0), 0, 0));
	    JPanel fillPanel = new JPanel();
	    // An empty filler with full weight in the fourth row takes the spare space, keeping the
	    // buttons at the top.
	    optionsPanel.add(fillPanel,     new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0 ,GridBagConstraints.PAGE_END, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    fillPanel.setBorder(BorderFactory.createEmptyBorder());
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(optionsPanel,BorderLayout.CENTER);		    

		// The action label becomes the title of the pane that wraps the options.
		TitledPane tp = new TitledPane(m_labelAction, holder);
 	    m_actionPanel.setLayout(new BorderLayout());
		m_actionPanel.add(tp, BorderLayout.CENTER);
		return m_actionPanel;
	}

    
    public boolean getSkip() {
       return jRdoSkip.isSelected();
     }

    public boolean getReplace() {
    	return m_jRdoReplace.isSelected();
    }

    public boolean getAppend() {
    	return m_jRdoAppend.isSelected();
    }


    /**
     * Once getPanel has grouped the buttons, selecting one through these setters deselects the
     * other two.
     */
    public void setSkip(boolean  state) {
    	jRdoSkip.setSelected(state);
    }

    public void setReplace(boolean state) {
    	m_jRdoReplace.setSelected(state);
    }

    public void setAppend(boolean state) {
    	m_jRdoAppend.setSelected(state);
    }

    
    /**
     * Restores the initial choice: skip selected, replace and append cleared.
     */
    public void setDefault() {
       		jRdoSkip.setSelected(true);
       		m_jRdoReplace.setSelected(false);
       		m_jRdoAppend.setSelected(false);
    }
    
    protected String getStringSkip() {
      return HadoopWizArb.getString("SKIP");
    }

    protected String getStringReplace() {
        return HadoopWizArb.getString("REPLACE");
    }
    protected String getStringAppend() {    	
    	    return HadoopWizArb.getString("APPEND");
    	}
     
    /**
     * Applies the resource label to the button, then sets its visible text with the mnemonic
     * marker stripped and its mnemonic key from the same string.
     */
    protected void setSkip(JRadioButton rdo) {
    	ResourceUtils.resButton(rdo, HadoopWizArb.getString("SKIP"));    	
    	rdo.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("SKIP")));
    	rdo.setMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("SKIP")));
    }

    protected void setReplace(JRadioButton rdo) {    	
    	ResourceUtils.resButton(rdo, HadoopWizArb.getString("REPLACE"));    	
      	rdo.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("REPLACE")));
    	rdo.setMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("REPLACE")));
    }

    /**
     * Unlike the other two, this does not call ResourceUtils.resButton and only sets the text and
     * the mnemonic.
     */
    protected void setAppend(JRadioButton rdo) {    	    	  		
    	    	    	rdo.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("APPEND")));
    	    	    	    	rdo.setMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("APPEND")));
    	    	}
    	 

}
