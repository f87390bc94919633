/*
 * Property dialog for a DB2 v8 sequence that lays out owner, data type, start, increment, min,
 * max, cycle, cache and order controls in the General panel at fixed vertical offsets, plus a
 * propagation button when the dialog is editable. The constructor casts the storage object to
 * SequenceDB2v80, adds the comment views, packs and centres the window, and only then calls
 * initProperties, which needs every control to exist. initProperties and setProperties convert
 * between the sequence's values and the form: min/max strings that are neither "NO" nor numeric
 * become blanks, and a cache of 0 maps to and from "NO". allowName checks a candidate name after
 * qualifying it with the selected owner.
 */
package oracle.dbtools.crest.swingui.editor.storage.db2.v80;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.db2.Owner;
import oracle.dbtools.crest.model.design.storage.db2.SequenceDB2;
import oracle.dbtools.crest.model.design.storage.db2.v80.SequenceDB2v80;
import oracle.dbtools.crest.model.design.storage.db2.v80.StorageDesignDB2v80;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.editor.storage.PropertiesPropagationDialog;
import oracle.dbtools.crest.swingui.editor.storage.db2.AbstractDB2PropertyDialog;
import oracle.dbtools.crest.swingui.editor.storage.db2.Messages;
import oracle.dbtools.crest.util.gui.swing.CommonUtil;
import oracle.dbtools.crest.util.gui.swing.JIntegerField;

/**
 * 
 *         The implementation of dialog for sequence
 * 
 */
@SuppressWarnings("serial")
public class SequencePropertyDialogDB2v80 extends AbstractDB2PropertyDialog {

	/**
	 * Edited sequence; the constructor stores it cast to SequenceDB2v80, so a storage object of
	 * another type fails there with a ClassCastException.
	 */
	protected SequenceDB2 sequence;

	protected JComboBox cbOwner;
	protected JComboBox cbCycle;
	protected JComboBox cbOrder;
	protected JIntegerField ifStartWith;
	protected JIntegerField ifIncrementBy;
	protected JIntegerField ifMinValue;
	protected JIntegerField ifMaxValue;
	/**
	 * Cache uses a plain text field rather than an integer field so it can hold NO as well as a
	 * number.
	 */
	protected JTextField ifCache;
	protected JTextField tfDataType;

	/**
	 * Digit limit applied to the min and max value fields through setLargeIntegerDocument.
	 */
	private static final int SEQ_VALUE_MAX_DIGITS_DB2 = 19;

	/**
	 * Creates the dialog.
	 * 
	 * @param parent
	 *            application view
	 * @param model
	 *            storage design
	 * @param seq
	 *            The instance of sequence
	 */
	public SequencePropertyDialogDB2v80(ApplicationView parent, StorageDesign model, StorageObject seq) {
		super(parent, model, seq);
		sequence = (SequenceDB2v80) seq;
		setHeight(385);

		initCommentsView(140);
		initCommentsInRDBMS(140);

		pack();
		CommonUtil.centerOnScreen(this);
		initProperties();
	}

	@Override
	public String getCaption() {
		return Messages.getString("SequencePropertyDialogDB2v80.SequenceProperties"); //$NON-NLS-1$
	}

	/**
	 * This method initializes General panel
	 */
	@Override
	protected void initGeneralView() {
		super.initGeneralView();

		initOwner();
		initDataType();
		initStartWith();
		initIncrementBy();
		initMinValue();
		initMaxValue();
		initCycle();
		initCache();
		initOrder();
		// The propagation button is only added for editable dialogs; its row at offset 325 sits
		// below the Order row at 290.
		if (isEditable()) {
			initPropagatePropsButton();
		}
	}

	private void initOwner() {
		JLabel lblOwner = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.Owner")); //$NON-NLS-1$
		general.add(lblOwner);

		cbOwner = new JComboBox();
		setBG(cbOwner);
		if (getStorageDesign() != null) {
			fillComboItems(getStorageDesign().getOwnerSet().toArray(), cbOwner);
		}
		// The PUBLIC owner is taken out of the list so it cannot be picked as the sequence owner.
		cbOwner.removeItem(getStorageDesign().getOwnerSet().getByName("PUBLIC"));
		cbOwner.setPreferredSize(tfName.getPreferredSize());
		general.add(cbOwner);
		setLabelConstraints(lblOwner, 50);
		setObjectConstraints(cbOwner, 50);
	}

	protected void initDataType() {
		JLabel lblDataType = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.DataType")); //$NON-NLS-1$
		general.add(lblDataType);

		tfDataType = new JTextField("", 26);
		setBG(tfDataType);
		tfDataType.setPreferredSize(tfName.getPreferredSize());
		general.add(tfDataType);
		setLabelConstraints(lblDataType, 80);
		setObjectConstraints(tfDataType, 80);
	}

	protected void initStartWith() {
		JLabel lblStartWith = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.StartWith")); //$NON-NLS-1$
		general.add(lblStartWith);
		ifStartWith = new JIntegerField(0, 26);
		general.add(ifStartWith);
		setLabelConstraints(lblStartWith, 110);
		setObjectConstraints(ifStartWith, 110);
	}

	protected void initIncrementBy() {
		JLabel lblIncrementBy = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.IncrementBy")); //$NON-NLS-1$
		general.add(lblIncrementBy);
		ifIncrementBy = new JIntegerField(0, 26);
		general.add(ifIncrementBy);
		setLabelConstraints(lblIncrementBy, 140);
		setObjectConstraints(ifIncrementBy, 140);
	}

	protected void initMinValue() {
		JLabel lblMinValue = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.MinValue")); //$NON-NLS-1$
		general.add(lblMinValue);
		ifMinValue = new JIntegerField();
		ifMinValue.setColumns(26);
		ifMinValue.setLargeIntegerDocument(SEQ_VALUE_MAX_DIGITS_DB2);
		general.add(ifMinValue);
		setLabelConstraints(lblMinValue, 170);
		setObjectConstraints(ifMinValue, 170);
	}

	protected void initMaxValue() {
		JLabel lblMaxValue = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.MaxValue")); //$NON-NLS-1$
		general.add(lblMaxValue);
		ifMaxValue = new JIntegerField();
		ifMaxValue.setColumns(26);
		ifMaxValue.setLargeIntegerDocument(SEQ_VALUE_MAX_DIGITS_DB2);
		general.add(ifMaxValue);
		setLabelConstraints(lblMaxValue, 200);
		setObjectConstraints(ifMaxValue, 200);
	}

	protected void initCycle() {
		JLabel lblCycle = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.Cycle")); //$NON-NLS-1$
		general.add(lblCycle);
		cbCycle = new JComboBox(YES_NO);
		setBG(cbCycle);
		cbCycle.setPreferredSize(tfName.getPreferredSize());
		general.add(cbCycle);
		setLabelConstraints(lblCycle, 230);
		setObjectConstraints(cbCycle, 230);
	}

	protected void initCache() {
		JLabel lblCache = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.Cache")); //$NON-NLS-1$
		general.add(lblCache);
		ifCache = new JTextField("", 26);
		general.add(ifCache);
		setLabelConstraints(lblCache, 260);
		setObjectConstraints(ifCache, 260);
	}

	protected void initOrder() {
		JLabel lblOrder = new JLabel(Messages.getString("SequencePropertyDialogDB2v80.Order")); //$NON-NLS-1$
		general.add(lblOrder);
		cbOrder = new JComboBox(YES_NO);
		setBG(cbOrder);
		cbOrder.setPreferredSize(tfName.getPreferredSize());
		general.add(cbOrder);
		setLabelConstraints(lblOrder, 290);
		setObjectConstraints(cbOrder, 290);
	}

	@Override
	public void initProperties() {
		initCaption(sequence.getName());
		tfName.setText(sequence.getName());
		cbOwner.setSelectedItem(sequence.getOwner());
		tfDataType.setText(sequence.getDatatype());
		ifStartWith.setValue(sequence.getStartWith());
		ifIncrementBy.setValue(sequence.getIncrementBy());
		
        try {   
    	    // Only a value other than NO is parsed, and the parse only validates: the original
    	    // string is what gets shown. A parse failure skips setText and blanks the field, so
    	    // 'NO' and '100' appear as is while 'abc' becomes empty.
    	    if (!"NO".equalsIgnoreCase(sequence.getMinValue()))
         	    Double.parseDouble(sequence.getMinValue());
        	ifMinValue.setText(sequence.getMinValue());
        } catch(NumberFormatException e) {
        	ifMinValue.setText("");
        }
        
        
        try {   
    	    // Same validation and display rule as the minimum value.
    	    if (!"NO".equalsIgnoreCase(sequence.getMaxValue()))
         	    Double.parseDouble(sequence.getMaxValue());
        	ifMaxValue.setText(sequence.getMaxValue());
        } catch(NumberFormatException e) {
        	ifMaxValue.setText("");
        }
		
		cbCycle.setSelectedItem(translateYesNoForDisplay(sequence.getCycle()));
		// A cache of 0 is displayed as NO; any other value, e.g. 20, is displayed as its digits
		// '20'.
		if (sequence.getCache() == 0)
			ifCache.setText(NO);
		else
			ifCache.setText(Integer.toString(sequence.getCache()));
		cbOrder.setSelectedItem(translateYesNoForDisplay(sequence.getOrder()));
		getCommentsList().insert(sequence.getComment(), 0);
		getCommentsInRDBMSList().insert(sequence.getCommentInRDBMS(), 0);
	}

	@Override
	protected void setProperties() {
		if (sequence != null) {
			sequence.setOwner((Owner)cbOwner.getSelectedItem());
			sequence.setName(tfName.getText());
			sequence.setDatatype(tfDataType.getText());
			sequence.setStartWith(ifStartWith.getIntValue());
			sequence.setIncrementBy(ifIncrementBy.getIntValue());
			
			try {
        	   // Same rule on save: 'NO' in any case or any parsable number is stored exactly as
        	   // typed; anything else is stored as an empty string.
        	   if (!"NO".equalsIgnoreCase(ifMinValue.getText()))
        		    Double.parseDouble(ifMinValue.getText());
        	   sequence.setMinValue(ifMinValue.getText());
        	} catch(NumberFormatException e) {
        		sequence.setMinValue("");
        	}
        
        
        	try {
        	   if (!"NO".equalsIgnoreCase(ifMaxValue.getText()))
        		    Double.parseDouble(ifMaxValue.getText());
        	   sequence.setMaxValue(ifMaxValue.getText());
        	} catch(NumberFormatException e) {
        		sequence.setMaxValue("");
        	}
			
			sequence.setCycle(translateYesNoForStorage((String) cbCycle.getSelectedItem()));
			sequence.setOrder(translateYesNoForStorage((String) cbOrder.getSelectedItem()));
			String cacheTxt = ifCache.getText();
			// Reverses the display mapping: NO in any case stores 0, digits store their value,
			// e.g. '20' gives 20.
			if (cacheTxt.equalsIgnoreCase(NO))
				sequence.setCache(0);
			else {
				try {
					sequence.setCache(Integer.parseInt(cacheTxt));
				} catch (NumberFormatException exc) {
					// invalid cache input falls back to 0
					sequence.setCache(0);
				}
			}

			// Comments are written as entered, with no baseline comparison or changed flag as in
			// the column dialog.
			sequence.setComment(getCommentsList().getText());
			sequence.setCommentInRDBMS(getCommentsInRDBMSList().getText());
		}
	}

	private void initPropagatePropsButton() {
		JButton btnGenerateValues = new JButton(Messages.getString("SequencePropertyDialogDB2v80.PropagateProperties")); //$NON-NLS-1$
		btnGenerateValues.setIcon(getAppView().getConfiguration().getIcon("PROPS_PROPAGATION", 16));
		btnGenerateValues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Candidates are every sequence of the design except this one; they go with this
				// sequence, as the source, to the propagation dialog.
				List seqs = new ArrayList<>();
				seqs.addAll(((StorageDesignDB2v80)getStorageDesign()).getSequenceSet().getElementsList());
				seqs.remove(sequence);
				(new PropertiesPropagationDialog(getAppView(), sequence, seqs)).showDialog();
			}

		});

		general.add(btnGenerateValues);
		setObjectConstraints(btnGenerateValues, 10, 325);
	}

	@Override
	protected boolean allowName(String newValue) {
		// The name is prefixed with the owner's schema object name, or with the owner name when
		// there is none, so owner schema S1 and name SEQ give S1.SEQ. A selection that is not an
		// Owner, or the null instance, leaves the name unqualified before the storage object
		// checks it.
		Object owner = cbOwner.getSelectedItem();
		if (owner instanceof Owner) {
			Owner o = (Owner) owner;
			if (!o.isNullInstance()) {
				if (o.getSchemaObject() != null) {
					newValue = o.getSchemaObject().getName() + '.' + newValue;
				} else {
					newValue = o.getName() + '.' + newValue;
				}
			}
		}
		return getStorageObject().allowName(newValue, true);
	}

}
