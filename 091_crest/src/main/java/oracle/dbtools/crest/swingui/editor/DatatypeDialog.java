/*
 * A modal editor that lets the user pick how an object's datatype is given: a domain, a logical
 * type, a distinct type, a structured type (optionally as a reference), or a collection type. The
 * constructor builds one row per choice, each a radio button with its own combo or button, placed
 * at fixed pixel positions, and adds the OK/Cancel/Help panel. initProperties must run before the
 * dialog is shown; it fills the combos from the object's design and selects the row for the
 * object's stored use code. RadioListener keeps only the chosen row's control enabled, and OK
 * calls setProperties to write a use code from 0 to 4 back before disposing.
 */
package oracle.dbtools.crest.swingui.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.CustomDialog;
import oracle.dbtools.crest.util.MessageDialogs;
import oracle.dbtools.crest.util.gui.swing.CommonUtil;

/**
 * Dialog that allows to configure datatype of column.
 */
public class DatatypeDialog extends CustomDialog
{
	/**
	 * Created on the first getDialog call and reused by showDialog and close.
	 */
	private JDialog dialog; // reference to Window.
	/**
	 * Read by initProperties to set up the controls and changed only by setProperties when OK is
	 * pressed.
	 */
	private ContainedObjectWithDomain object; // object that will be changed
	private JPanel buttonPanel; // button panel.
	private JPanel general; // general panel
	private JButton bnLogicalType; // logical type button
	private ButtonGroup bGroup; // group for radio buttons
	private JRadioButton rbDomain; // Domain radiobutton
	private JRadioButton rbLogicalType; // Logical type radiobutton
	private JRadioButton rbDistinctType; // DistinctType radiobutton
	private JRadioButton rbStructuredType; // StructuredType radiobutton
	private JComboBox cbDomain; // Domain combobox
	private JComboBox cbDistinctType; // DistinctType combobox
	private JComboBox cbStructuredType; // StructuredType combobox
	private JCheckBox chbReference; // Reference checkbox
        private JRadioButton rbCollectionType; // CollectionType radiobutton
        private JComboBox cbCollectionType; // CollectionType combobox                

	/**
	 * Dropdowns with more than this many entries show a scroll bar instead of growing.
	 */
	private static int DEFAULT_COMBO_MAX_ROW_COUNT = 8;
	/**
	 * One preferred size shared by every combo and by the logical type button, so the whole
	 * right-hand column lines up.
	 */
	private static Dimension dim = new Dimension(150, 20);
        /**
         * Owner of the JDialog built in getDialog, so the modal window belongs to the calling
         * dialog.
         */
        private Dialog parent;
    
        /**
         *
         * Constructor
         * @param parent Owner of dialog.
         * @param view Application view.
         * @param object Object that will be changed.
         * @param btDataType Button that contains information about current type.
         */
	public DatatypeDialog(Dialog parent, ApplicationView view, ContainedObjectWithDomain object, JButton btDataType) 
	{
		super(view);
                this.parent = parent;

		this.object = object;

		// Must stay a SpringLayout, because setObjectConstraints gets the layout through
		// getGeneralLayout, which casts it.
		general = new JPanel(new SpringLayout());
		general.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		// Runs after general exists, because each init method adds its row to that panel.
		initGeneral();
		this.add(general, BorderLayout.CENTER);

		// buttons
		JPanel b = getButtonPanel();
		this.add(b, BorderLayout.SOUTH);

		// Fits the lowest row: the Reference checkbox sits at y 165, and with a 20-pixel control
		// height it ends near 185, inside 195.
		general.setPreferredSize(new Dimension(350, 195));
	}

	/**
	 *  Initialization of general panel.
	 */
	private void initGeneral()
	{
		// Makes the radio buttons mutually exclusive; each init method adds its own button to this
		// group.
		bGroup = new ButtonGroup();
		// The domain row is built only when an object was given.
		if (object != null) {
			initDomain();
		}
		// Call order does not decide placement: the collection row is built last but set to y 105,
		// above the structured row at y 135.
		initLogicalType();
		initDistinctType();
		initStructuredType();
                initCollectionType();
	}

	/**
	 * Domain init
	 */
	private void initDomain() 
	{
		rbDomain = new JRadioButton(Messages.getString("DatatypeDialog.Domain")); 
		rbDomain.addActionListener(new RadioListener());
		bGroup.add(rbDomain);
		general.add(rbDomain);
		// Left column at x 10 holds the radio buttons, right column at x 180 the controls; rows
		// are 30 pixels apart (15, 45, 75, 105, 135).
		setObjectConstraints(rbDomain, 10, 15);

		cbDomain = new JComboBox();
		cbDomain.setPreferredSize(dim);
		cbDomain.setMaximumRowCount(DEFAULT_COMBO_MAX_ROW_COUNT);
		cbDomain.setBackground (Color.WHITE);
		general.add(cbDomain);
		setObjectConstraints(cbDomain, 180, 15);
	}

	/**
	 *  Logical type init
	 */
	private void initLogicalType() 
	{
		rbLogicalType = new JRadioButton(Messages.getString("DatatypeDialog.LogicalType")); 
		rbLogicalType.addActionListener(new RadioListener());
		bGroup.add(rbLogicalType);
		general.add(rbLogicalType);
		setObjectConstraints(rbLogicalType, 10, 45);

		// Placeholder caption; initProperties replaces it with the formatted logical type and adds
		// the listener that opens the logical type editor.
		bnLogicalType = new JButton(Messages.getString("DatatypeDialog.Logical"));
		bnLogicalType.setPreferredSize(dim);
		bnLogicalType.setHorizontalAlignment(SwingConstants.CENTER);
		general.add(bnLogicalType);
		setObjectConstraints(bnLogicalType, 180, 45);
	}

	/**
	 * DistinctType init
	 */
	private void initDistinctType() 
	{
		rbDistinctType = new JRadioButton(Messages.getString("DatatypeDialog.DistinctType"));
		rbDistinctType.addActionListener(new RadioListener());
		bGroup.add(rbDistinctType);
		general.add(rbDistinctType);
		setObjectConstraints(rbDistinctType, 10, 75);

		cbDistinctType = new JComboBox();
		cbDistinctType.setPreferredSize(dim);
		cbDistinctType.setMaximumRowCount(DEFAULT_COMBO_MAX_ROW_COUNT);
		cbDistinctType.setBackground (Color.WHITE);
		general.add(cbDistinctType);
		setObjectConstraints(cbDistinctType, 180, 75);
	}
        
        /**
         * CollectionType init
         */
        private void initCollectionType() 
	{
		rbCollectionType = new JRadioButton(Messages.getString("DatatypeDialog.CollectionType"));
		rbCollectionType.addActionListener(new RadioListener());
		bGroup.add(rbCollectionType);
		general.add(rbCollectionType);
		setObjectConstraints(rbCollectionType, 10, 105);

		cbCollectionType = new JComboBox();
		cbCollectionType.setPreferredSize(dim);
		cbCollectionType.setMaximumRowCount(DEFAULT_COMBO_MAX_ROW_COUNT);
		cbCollectionType.setBackground (Color.WHITE);
		general.add(cbCollectionType);
		setObjectConstraints(cbCollectionType, 180, 105);
	}        

	/**
	 * StructuredType init
	 */
	private void initStructuredType() 
	{
		rbStructuredType = new JRadioButton(Messages.getString("DatatypeDialog.StructuredType"));
		rbStructuredType.addActionListener(new RadioListener());
		bGroup.add(rbStructuredType);
		general.add(rbStructuredType);
		setObjectConstraints(rbStructuredType, 10, 135);

		cbStructuredType = new JComboBox();
		cbStructuredType.setPreferredSize(dim);
		cbStructuredType.setMaximumRowCount(DEFAULT_COMBO_MAX_ROW_COUNT);
		cbStructuredType.setBackground (Color.WHITE);
		general.add(cbStructuredType);
		setObjectConstraints(cbStructuredType, 180, 135);

		// Sits under the structured type combo, slightly left at x 175, and is enabled only while
		// the structured row is chosen.
		chbReference = new JCheckBox(Messages.getString("DatatypeDialog.Reference"));
		general.add(chbReference);
		setObjectConstraints(chbReference, 175, 165);
	}

	/**
	 * Init button panel.
	 * @return button panel.
	 */
	protected JPanel getButtonPanel()    
	{
		// Built once and cached, so repeated calls return the same panel with the same listeners.
		if (buttonPanel == null) {
			// Initialise the custom button panel
			buttonPanel = new JPanel();
			JButton ok = new JButton(Messages.getString("DatatypeDialog.OK"));
			ok.setMnemonic('O');
			ok.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(
				 *          java.awt.event.ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					// The object is updated before the window is disposed; Cancel only closes, so
					// the object keeps its earlier values.
					setProperties();
					close();
				}
			});

			JButton cancel = new JButton(Messages.getString("DatatypeDialog.Cancel"));
			cancel.setMnemonic('C');
			cancel.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(
				 *          java.awt.event.ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});

			ok.setPreferredSize(MessageDialogs.BUTTON_SIZE);
			cancel.setPreferredSize(MessageDialogs.BUTTON_SIZE);

			// The action comes from CustomDialog; getHelpIndex supplies the help key it uses.
			JButton btnHelp = new JButton(getHelpAction());
			btnHelp.setPreferredSize(MessageDialogs.BUTTON_SIZE);
			btnHelp.setMnemonic('H');

			buttonPanel.add(ok);
			buttonPanel.add(cancel);
			buttonPanel.add(btnHelp);
		}
		return buttonPanel;
	}

	/**
	 * Additional method for setting the constraints of object on panel
	 * @param c The JComponent to be constrained
	 * @param x The x location
	 * @param y The y location
	 */
	protected void setObjectConstraints(Component c,  int x, int y) {
		// Fixing X and Y to constant springs pins the component's top-left corner at an absolute
		// pixel position, and SpringLayout takes width and height from the preferred size.
		SpringLayout.Constraints labelCons = getGeneralLayout().getConstraints(c);
		labelCons.setX(Spring.constant(x));
		labelCons.setY(Spring.constant(y));
	}

	/**
	 * Return the current LayoutManager for the panel
	 * @return The SpringLayout manager
	 */
	protected SpringLayout getGeneralLayout() {
		// Safe to cast only while general keeps the SpringLayout set in the constructor.
		return (SpringLayout) general.getLayout();
	}

	/**
	 * Radio button listener
	 */
	private class RadioListener implements ActionListener
	{
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			// All five radio buttons share this logic; it ignores the event source and checks
			// which button is now selected. The Reference checkbox is cleared whenever a row other
			// than structured type is chosen, so a stale reference flag cannot reach
			// setProperties.
			if (rbDomain.isSelected()) {
				cbDomain.setEnabled(true);
				bnLogicalType.setEnabled(false);
				cbDistinctType.setEnabled(false);
                                cbCollectionType.setEnabled(false);
				cbStructuredType.setEnabled(false);
				chbReference.setSelected(false);
				chbReference.setEnabled(false);
			} else if (rbLogicalType.isSelected()) {
				cbDomain.setEnabled(false);
				bnLogicalType.setEnabled(true);
				cbDistinctType.setEnabled(false);
                                cbCollectionType.setEnabled(false);
				cbStructuredType.setEnabled(false);
				chbReference.setSelected(false);
				chbReference.setEnabled(false);
			} else if (rbDistinctType.isSelected()) {
				cbDomain.setEnabled(false);
				bnLogicalType.setEnabled(false);
				cbDistinctType.setEnabled(true);
                                cbCollectionType.setEnabled(false);
				cbStructuredType.setEnabled(false);
				chbReference.setSelected(false);
				chbReference.setEnabled(false);
                        } else if (rbStructuredType.isSelected()) {
				cbDomain.setEnabled(false);
				bnLogicalType.setEnabled(false);
				cbDistinctType.setEnabled(false);
                                cbCollectionType.setEnabled(false);
				cbStructuredType.setEnabled(true);
				// The checkbox is only enabled here, not changed, so it keeps the value restored
				// by initProperties.
				chbReference.setEnabled(true);
			} else if (rbCollectionType.isSelected()) {
				cbDomain.setEnabled(false);
				bnLogicalType.setEnabled(false);
				cbDistinctType.setEnabled(false);
                                cbCollectionType.setEnabled(true);
				cbStructuredType.setEnabled(false);
				chbReference.setEnabled(false);
				chbReference.setSelected(false);
			}
		}
	}

	/**
	 * Method for initialization of components according to current 
	 * properties of object
	 * @param usePreferredList initialize domain- list with preferred properties.
	 */
	public void initProperties(boolean usePreferredList)
	{
		// Domain
		cbDomain.removeAllItems();
                // Distinct Type
		cbDistinctType.removeAllItems();
		// Structured Type
		cbStructuredType.removeAllItems();
                // Collection Type
		cbCollectionType.removeAllItems();

                // One raw iterator is reused for every combo fill below.
                Iterator it;

		// With the flag set, the domain list comes from the application's preferred domains;
		// otherwise it holds every domain in the object's design.
		if (usePreferredList)
                {
                    for (it = getApplicationView().getSettings().getPrefDomains().iterator(); it.hasNext();)
                            cbDomain.addItem(it.next());
                }
                else
                {                  
                    for (it = object.getDesign().getDomainSet().iterator(); it.hasNext();)
                            cbDomain.addItem(it.next());
                }

		// The current domain is selected whatever the stored use, so switching to the domain row
		// shows it at once.
		cbDomain.setSelectedItem(object.getDomain());	
		// LogicalType
		StringBuffer logical = new StringBuffer(object.getLogicalDatatype().toString());
		boolean needBracket = false;
		boolean needComma= false;
		// A logical type named UNKNOWN, in any letter case, shows as the bare name with no
		// bracketed details. Otherwise, for example, size "5", precision "" and scale "0" give
		// "NAME (5, 0)", while size "10", precision "8" and scale "2" skip the size and give "NAME
		// (8, 2)".
		if(!object.getLogicalDatatype().toString().equalsIgnoreCase("UNKNOWN")){
			// Each getter call is wrapped on its own, so an exception only drops that part; if
			// this check throws, no brackets are added at all.
			try {
				if(!"".equalsIgnoreCase(object.getSize()) || !"".equalsIgnoreCase(object.getPrecision()) || !"".equalsIgnoreCase(object.getScale())){
					needBracket = true;
				}
			} catch (Exception e1) {
			}
			if(needBracket){
			    logical.append(" (");
			}
			// Size is shown only when Scale is empty or 0.
			try {
				if (!"".equalsIgnoreCase(object.getSize())){
					if ("".equalsIgnoreCase(object.getScale()) 
							||  "0".equalsIgnoreCase(object.getScale())) {
								logical.append(String.valueOf(object.getSize()));
								needComma = true;
					} 
				} 
			} catch (Exception e1) {
			}
			
			// Precision
			try {
				if(!"".equalsIgnoreCase(object.getPrecision())){
					// needComma is set only after a value is appended, so the first value shown
					// never has a separator in front of it.
					if (needComma){
						logical.append(", ");
					}
					logical.append(String.valueOf(object.getPrecision()));
					needComma = true;
				}
			} catch (Exception e1) {
			}
			// Scale
			try {
				if(!"".equalsIgnoreCase(object.getScale())){
					if (needComma){
						logical.append(", ");
					}
					logical.append(String.valueOf(object.getScale()));
				}
			} catch (Exception e1) {
			}
		
			if(needBracket){
			    logical.append(')');
			}
		}
		bnLogicalType.setText(logical.toString());
		bnLogicalType.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
                            // Opens the logical type editor with this object, this button, the
                            // name of the object's selected RDBMS type and the same preferred-list
                            // flag given to initProperties.
                            LogicalTypeDialog logicalDialog = new LogicalTypeDialog(getApplicationView(), object, bnLogicalType, object.getSelectedRDBMSType().getName(), usePreferredList);                                
                                logicalDialog.setVisible(true);
			}

		});

		// Distinct Type                
                for (it = object.getDesign().getDataTypesDesign().getDistinctTypeSet().iterator(); it.hasNext();)
                        cbDistinctType.addItem(it.next());

		// Structured Type
                for (it = object.getDesign().getDataTypesDesign().getStructuredTypeSet().iterator(); it.hasNext();)
                        cbStructuredType.addItem(it.next());

                // Collection Type                
                for (it = object.getDesign().getDataTypesDesign().getCollectionTypeSet().iterator(); it.hasNext();)
                        cbCollectionType.addItem(it.next());

		// Use: 0 domain, 1 logical type, 2 distinct type, 3 structured type, 4 collection type
		if (object.getUse() == 0)
                {
			// The branches below repeat the RadioListener states for the stored use code; only
			// uses 2, 3 and 4 also preselect their combo. A use value outside 0–4 leaves no radio
			// button selected and the controls as they were built.
			cbDomain.setEnabled(true);
			bnLogicalType.setEnabled(false);
			cbDistinctType.setEnabled(false);
                        cbCollectionType.setEnabled(false);
			cbStructuredType.setEnabled(false);
			chbReference.setEnabled(false);
			chbReference.setSelected(false);
			rbDomain.setSelected(true);
		} 
                else if (object.getUse() == 1)
                {
			cbDomain.setEnabled(false);
			bnLogicalType.setEnabled(true);
			cbDistinctType.setEnabled(false);
                        cbCollectionType.setEnabled(false);
			cbStructuredType.setEnabled(false);
			chbReference.setEnabled(false);
			chbReference.setSelected(false);
			rbLogicalType.setSelected(true);
		} 
                else if (object.getUse() == 2) 
                {
			cbDomain.setEnabled(false);
			bnLogicalType.setEnabled(false);
			cbDistinctType.setEnabled(true);
                        cbCollectionType.setEnabled(false);
			cbStructuredType.setEnabled(false);
			chbReference.setEnabled(false);
			chbReference.setSelected(false);
			rbDistinctType.setSelected(true);
			cbDistinctType.setSelectedItem(object.getDistinctType());
		} 
                else if (object.getUse() == 3)
                {
			cbDomain.setEnabled(false);
			bnLogicalType.setEnabled(false);
			cbDistinctType.setEnabled(false);
			cbStructuredType.setEnabled(true);
                        cbCollectionType.setEnabled(false);
			chbReference.setEnabled(true);
			// The stored reference flag is restored only for structured types; every other use
			// clears it.
			chbReference.setSelected(object.isReference());
			rbStructuredType.setSelected(true);
			cbStructuredType.setSelectedItem(object.getStructuredType());
		}
                else if (object.getUse() == 4)
                {
			cbDomain.setEnabled(false);
			bnLogicalType.setEnabled(false);
			cbDistinctType.setEnabled(false);
                        cbCollectionType.setEnabled(true);
			cbStructuredType.setEnabled(false);
			chbReference.setEnabled(false);
			chbReference.setSelected(false);
			rbCollectionType.setSelected(true);
                        cbCollectionType.setSelectedItem(object.getCollectionType());
		}                

                // For foreign key elements all five radio buttons are disabled, so the kind of
                // type cannot be switched, though the control for the current use stays enabled.
                boolean enable = !object.isFKElement();
                rbCollectionType.setEnabled(enable);
                rbDistinctType.setEnabled(enable);
                rbDomain.setEnabled(enable);
                rbLogicalType.setEnabled(enable);
                rbStructuredType.setEnabled(enable);
	}

	/**
	 * Set properties of editing object.
	 */
	private void setProperties()
	{
		// Use
		if (rbDomain.isSelected())
                {
			// The cast accepts null, so an empty domain combo stores a null domain.
			object.setUse((short) 0);
			object.setDomain((Domain)cbDomain.getSelectedItem());
			object.setReference(false);
		} 
                else if (rbLogicalType.isSelected())
                {
			// Only the use code and reference flag change here; no logical type values are set by
			// this dialog.
			object.setUse((short) 1);
			object.setReference(false);
		} 
                else if (rbDistinctType.isSelected() && cbDistinctType.getSelectedItem() != null) 
                {
			// Uses 2, 3 and 4 are written only when their combo has a selected item; otherwise
			// control falls through to the domain branch at the end.
			object.setUse((short) 2);
			object.setDistinctType((DistinctType)cbDistinctType.getSelectedItem());
			object.setReference(false);
		} 
                else if (rbStructuredType.isSelected() && cbStructuredType.getSelectedItem() != null)
                {
			object.setUse((short) 3);
			// Structured is the only use where the checkbox value is stored; every other branch
			// forces reference to false.
			object.setReference(chbReference.isSelected());
			object.setStructuredType((StructuredType)cbStructuredType.getSelectedItem());
		} 
                else if (rbCollectionType.isSelected() && cbCollectionType.getSelectedItem() != null)
                {
			object.setUse((short) 4);
			object.setCollectionType((CollectionType)cbCollectionType.getSelectedItem());
			object.setReference(false);
		}
                else
                {
			// Fallback when the chosen row's combo is empty: the object reverts to domain use with
			// whatever domain is selected.
			object.setUse((short) 0);
			object.setDomain((Domain)cbDomain.getSelectedItem());
			object.setReference(false);
		}
	}

	/**
	 * @see oracle.dbtools.crest.util.CustomDialog#getDialog()
	 */
	protected Window getDialog() 
	{
		if (dialog == null) {
			// Built on first call only; the title comes from the message bundle and the owner is
			// the parent dialog.
			dialog = new JDialog(parent, Messages.getString("DatatypeDialog.SetDatatype"));
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// The dialog's content is this panel itself, so the center and south panels added in
			// the constructor appear inside it.
			dialog.getContentPane().add(this);
			// Default key actions from CustomDialog are bound before pack so the window is
			// complete when first sized.
			setDefaultActions(dialog);
			// Packing before setResizable(false) sizes the window from the preferred sizes,
			// including the fixed 350 by 195 general panel.
			dialog.pack();
			dialog.setResizable(false);
			// Modal, so setVisible(true) in showDialog blocks the caller until OK, Cancel or the
			// window close button disposes the dialog.
			dialog.setModal(true);
		}
		return dialog;
	}

	/**
	 * Show dialog.
	 */
	public void showDialog()
	{
		// Both calls return the same cached dialog, so centering and showing act on one window.
		CommonUtil.centerOnScreen(getDialog());
		getDialog().setVisible(true);
	}

	/**
	 * @see oracle.dbtools.crest.util.CustomDialog#close()
	 */
	protected void close() 
	{
		// Same result as the window close button, which is set to DISPOSE_ON_CLOSE in getDialog.
		getDialog().dispose();
	}

	/**
	 * @see oracle.dbtools.crest.util.CustomDialog#getHelpIndex()
	 */
	protected String getHelpIndex() 
	{
		// Key passed to the help system by the Help button's action.
		return "DATATYPE_DIALOG"; //$NON-NLS-1$
	}
}
