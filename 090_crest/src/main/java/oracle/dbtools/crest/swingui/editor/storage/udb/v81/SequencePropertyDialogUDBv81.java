/*
 * A Swing dialog that edits the properties of a DB2 UDB v8.1 sequence from the storage design. The
 * constructor keeps the storage object as a SequenceUDBv81, and initGeneralView lays out one
 * labelled widget per property. initProperties then copies the model's values into those widgets,
 * and setProperties writes the widget values back to the same sequence. The schema combo drives
 * the read-only owner field through SchemeListener, and allowName qualifies a candidate name with
 * the chosen schema before checking it. The min, max and cache fields accept the text "NO" as well
 * as numbers.
 */
package oracle.dbtools.crest.swingui.editor.storage.udb.v81;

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
import oracle.dbtools.crest.model.design.storage.udb.SchemaUDB;
import oracle.dbtools.crest.model.design.storage.udb.SequenceUDB;
import oracle.dbtools.crest.model.design.storage.udb.v81.SchemaUDBv81;
import oracle.dbtools.crest.model.design.storage.udb.v81.SequenceUDBv81;
import oracle.dbtools.crest.model.design.storage.udb.v81.StorageDesignUDBv81;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.editor.storage.PropertiesPropagationDialog;
import oracle.dbtools.crest.swingui.editor.storage.udb.AbstractUDBPropertyDialog;
import oracle.dbtools.crest.swingui.editor.storage.udb.Messages;
import oracle.dbtools.crest.util.gui.swing.CommonUtil;
import oracle.dbtools.crest.util.gui.swing.JIntegerField;

public class SequencePropertyDialogUDBv81 extends AbstractUDBPropertyDialog {

	/**
	 * The edited model object; initProperties reads from it, setProperties writes to it, and the
	 * propagate button uses it as the source of the copied properties.
	 */
	protected SequenceUDBv81 sequence;
	
	protected JComboBox cbScheme;

	protected JComboBox cbDataType;

	protected JComboBox cbCycle;

	protected JComboBox cbOrder;

	protected JComboBox cbUsedByPublic;

	protected JIntegerField ifStartWith;

	protected JIntegerField ifIncrementBy;

	protected JIntegerField ifMinValue;

	protected JIntegerField ifMaxValue;

    protected JTextField tfOwner;
	
	/**
	 * A plain text field rather than a JIntegerField, so it can show the NO text that
	 * initProperties uses for a cache of 0.
	 */
	protected JTextField ifCache;

	/**
	 * Digit limit handed to setLargeIntegerDocument for the min and max fields, so those fields
	 * are not bound to the start and increment fields' integer width.
	 */
	private static final int SEQ_VALUE_MAX_DIGITS_UDB = 19;

    
    public SequencePropertyDialogUDBv81(ApplicationView appView, StorageDesign storageDesign, StorageObject storageObject) {
		super(appView, storageDesign, storageObject);
        // The cast throws ClassCastException if the dialog is opened for any other kind of storage
        // object.
        sequence = (SequenceUDBv81) storageObject;

        setHeight(450);
        initCommentsView();

        pack();
		CommonUtil.centerOnScreen(this);
		// Runs last because it writes into widgets that initGeneralView created and reads the
		// sequence field assigned above.
		initProperties();
	}    

	@Override
    public String getCaption() {
		return Messages.getString("SequencePropertyDialogUDBv81.SequenceProperties"); //$NON-NLS-1$
	}

	@Override
    protected void initGeneralView() {
		super.initGeneralView();

		// Each row sits at its own vertical offset, from 50 for the schema to 350 for
		// used-by-public in steps of 30, so a new row needs a free offset.
		initScheme();
        initOwner();
        initDataType();
		initStartWith();
		initIncrementBy();
		initMinValue();
		initMaxValue();
		initCycle();
		initCache();
		initOrder();
        initUsedByPublic();

        if (isEditable()) {
            initPropagatePropsButton();
        }
	}

	private void initScheme() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.Scheme")); //$NON-NLS-1$
		general.add(label);
        
		cbScheme = new JComboBox();
		setBG(cbScheme);
		
		if (getStorageDesign() != null) {
			// Without a storage design the combo stays empty, and the schema selection in
			// initProperties then finds no item to match.
			fillComboItems(getStorageDesign().getSchemaSet().toArray(), cbScheme);
		}
		
		// The listener is attached only after the items are filled, and tfOwner does not exist
		// until initOwner runs next.
		cbScheme.addActionListener(new SchemeListener());
        cbScheme.setPreferredSize(tfName.getPreferredSize());
		general.add(cbScheme);

		setLabelConstraints(label, 50);
		setObjectConstraints(cbScheme, 50);
	}

    private void initOwner() {
        JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.Owner")); //$NON-NLS-1$
        general.add(label);

        // Neither editable nor enabled; only SchemeListener changes its text, from the selected
        // schema's owner.
        tfOwner = new JTextField("", 26);
        setBG(tfOwner);
        tfOwner.setEditable(false);
        tfOwner.setEnabled(false);
        tfOwner.setPreferredSize(tfName.getPreferredSize());
        general.add(tfOwner);

        setLabelConstraints(label, 80);
        setObjectConstraints(tfOwner, 80);
    }

	protected void initDataType() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.DataType")); //$NON-NLS-1$
		general.add(label);
		
		cbDataType = new JComboBox(SequenceUDB.DATA_TYPES);
		setBG(cbDataType);
        cbDataType.setPreferredSize(tfName.getPreferredSize());
		general.add(cbDataType);

		setLabelConstraints(label, 110);
		setObjectConstraints(cbDataType, 110);
	}

	protected void initStartWith() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.StartWith")); //$NON-NLS-1$
		general.add(label);

		ifStartWith = new JIntegerField(0, 26);
		general.add(ifStartWith);

		setLabelConstraints(label, 140);
		setObjectConstraints(ifStartWith, 140);
	}

	protected void initIncrementBy() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.IncrementBy")); //$NON-NLS-1$
		general.add(label);

		ifIncrementBy = new JIntegerField(0, 26);
		general.add(ifIncrementBy);

		setLabelConstraints(label, 170);
		setObjectConstraints(ifIncrementBy, 170);
	}

	protected void initMinValue() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.MinValue")); //$NON-NLS-1$
		general.add(label);

		ifMinValue = new JIntegerField();
		ifMinValue.setColumns(26);
		// Min and max are kept as text in the model, so these fields use a large-integer document
		// of up to 19 digits instead of an int value.
		ifMinValue.setLargeIntegerDocument(SEQ_VALUE_MAX_DIGITS_UDB);
		general.add(ifMinValue);

		setLabelConstraints(label, 200);
		setObjectConstraints(ifMinValue, 200);
	}

	protected void initMaxValue() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.MaxValue")); //$NON-NLS-1$
		general.add(label);

		ifMaxValue = new JIntegerField();
		ifMaxValue.setColumns(26);
		ifMaxValue.setLargeIntegerDocument(SEQ_VALUE_MAX_DIGITS_UDB);
		general.add(ifMaxValue);

		setLabelConstraints(label, 230);
		setObjectConstraints(ifMaxValue, 230);
	}

	protected void initCycle() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.Cycle")); //$NON-NLS-1$
		general.add(label);

		cbCycle = new JComboBox(YES_NO);
		setBG(cbCycle);
        cbCycle.setPreferredSize(tfName.getPreferredSize());
		general.add(cbCycle);

		setLabelConstraints(label, 260);
		setObjectConstraints(cbCycle, 260);
	}

	protected void initCache() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.Cache")); //$NON-NLS-1$
		general.add(label);

		ifCache = new JTextField("", 26);
		general.add(ifCache);

		setLabelConstraints(label, 290);
		setObjectConstraints(ifCache, 290);
	}

	protected void initOrder() {
		JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.Order")); //$NON-NLS-1$
		general.add(label);

		cbOrder = new JComboBox(YES_NO);
		setBG(cbOrder);
        cbOrder.setPreferredSize(tfName.getPreferredSize());
		general.add(cbOrder);

		setLabelConstraints(label, 320);
		setObjectConstraints(cbOrder, 320);
	}

    protected void initUsedByPublic() {
        JLabel label = new JLabel(Messages.getString("SequencePropertyDialogUDBv81.UsedByPublic")); //$NON-NLS-1$
        general.add(label);

        cbUsedByPublic = new JComboBox(YES_NO);
        setBG(cbUsedByPublic);
        cbUsedByPublic.setPreferredSize(tfName.getPreferredSize());
        general.add(cbUsedByPublic);

        setLabelConstraints(label, 350);
        setObjectConstraints(cbUsedByPublic, 350);
    }

    private void initPropagatePropsButton() {
        JButton bPropsPropagation = new JButton(Messages.getString("SequencePropertyDialogUDBv81.PropagateProperties"));
        bPropsPropagation.setIcon(getAppView().getConfiguration().getIcon("PROPS_PROPAGATION", 16));
        bPropsPropagation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every sequence in the design except the one being edited becomes a target of
                // propagation; the cast assumes a v8.1 storage design.
                List sObjects = new ArrayList<>();
                sObjects.addAll(((StorageDesignUDBv81) getStorageDesign()).getSequenceSet().getElementsList());
                sObjects.remove(sequence);
                new PropertiesPropagationDialog(getAppView(), sequence, sObjects).showDialog();
            }
        });
        general.add(bPropsPropagation);
        // Placed at x 10 below the last property row, whose offset is 350.
        setObjectConstraints(bPropsPropagation, 10, 390);
    }

    @Override
	public void initProperties() {
		initCaption(sequence.getName());
		tfName.setText(sequence.getName());
		cbScheme.setSelectedItem(sequence.getSchema());
		cbDataType.setSelectedItem(sequence.getDatatype());

		ifStartWith.setValue(sequence.getStartWith());

		ifIncrementBy.setValue(sequence.getIncrementBy());

		try {
			// The stored text is shown unchanged when it is "NO" in any case or parses as a
			// double, for example "100" or "1.5"; text such as "abc" makes parseDouble throw, and
			// the field is left blank.
			if (!"NO".equalsIgnoreCase(sequence.getMinValue())) { //$NON-NLS-1$
				Double.parseDouble(sequence.getMinValue());//checking string
			}
			ifMinValue.setText(sequence.getMinValue());
		} catch (NumberFormatException nfe) {
			ifMinValue.setText(""); //$NON-NLS-1$
		}

		try {
			if (!"NO".equalsIgnoreCase(sequence.getMaxValue())) { //$NON-NLS-1$
				Double.parseDouble(sequence.getMaxValue());//checking string
			}
			ifMaxValue.setText(sequence.getMaxValue());
		} catch (NumberFormatException nfe) {
			ifMaxValue.setText(""); //$NON-NLS-1$
		}

		cbCycle.setSelectedItem(translateYesNoForDisplay(sequence.getCycle()));

		// A cache of 0 is shown as NO, which setProperties reads back as 0, so the value survives
		// a round trip.
		if (sequence.getCache() == 0) {
			ifCache.setText(NO);
		} else {
			ifCache.setText(Integer.toString(sequence.getCache()));
		}
		cbOrder.setSelectedItem(translateYesNoForDisplay(sequence.getOrder()));
        cbUsedByPublic.setSelectedItem(translateYesNoForDisplay(sequence.getUsedByPublic()));
        getCommentsList().setText(sequence.getComment());
	}

	@Override
    protected void setProperties() {
		if (sequence != null) {
            Object item = cbScheme.getSelectedItem();
            // Anything other than a SchemaUDBv81, including no selection, clears both owner and
            // schema, so the two always change together.
            if (item instanceof SchemaUDBv81) {

                sequence.setOwner(((SchemaUDBv81) item).getOwner());
                sequence.setSchema(((SchemaUDBv81) item));
            } else {
                sequence.setOwner(null);
                sequence.setSchema(null);
            }
			
			sequence.setName(tfName.getText());

			sequence.setDatatype((String) cbDataType.getSelectedItem());
	
			sequence.setStartWith(ifStartWith.getIntValue());
	
			sequence.setIncrementBy(ifIncrementBy.getIntValue());

			try {
				// Same rule as in initProperties on the way back: "NO" or numeric text is stored
				// as typed, and any other text is stored as an empty string.
				if (!"NO".equalsIgnoreCase(ifMinValue.getText())) { //$NON-NLS-1$
					Double.parseDouble(ifMinValue.getText()); // check string
				}
				sequence.setMinValue(ifMinValue.getText());
			} catch (NumberFormatException nfe) {
				sequence.setMinValue(""); //$NON-NLS-1$
			}
	
			try {
				if (!"NO".equalsIgnoreCase(ifMaxValue.getText())) { //$NON-NLS-1$
					Double.parseDouble(ifMaxValue.getText()); //check string
				}
				sequence.setMaxValue(ifMaxValue.getText());
			} catch (NumberFormatException nfe) {
				sequence.setMaxValue(""); //$NON-NLS-1$
			}
	
			sequence.setCycle(translateYesNoForStorage((String) cbCycle.getSelectedItem()));
	
			sequence.setOrder(translateYesNoForStorage((String) cbOrder.getSelectedItem()));
	
			String cache = ifCache.getText();
			// NO in any case gives 0; a whole number such as "20" gives 20; an empty field or text
			// such as "abc" or "1.5" fails parseInt and also gives 0.
			if (cache.equalsIgnoreCase(NO)) {
				sequence.setCache(0);
			} else {
				try {
					sequence.setCache(Integer.parseInt(cache));
				} catch (NumberFormatException nfe) {
					sequence.setCache(0);
				}
			}
            
            sequence.setUsedByPublic(translateYesNoForStorage((String) cbUsedByPublic.getSelectedItem()));
			sequence.setComment(getCommentsList().getText());
		}
	}

	@Override
	protected boolean allowName(String name) {
		// With schema "S1" selected and name "SEQ", the name checked is "S1.SEQ"; with no schema
		// selected the bare name is checked.
		Object item = cbScheme.getSelectedItem();
		if (item instanceof SchemaUDB) {
			name = ((SchemaUDB) item).getName() + '.' + name;
		}
		// The second argument is passed as true; how the storage object uses it is not shown here.
		return getStorageObject().allowName(name, true);
	}
	
	private class SchemeListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
            // A null selection blanks the owner; the NullPointerException catch also blanks it
            // when the schema's owner is null.
            SchemaUDBv81 schema = (SchemaUDBv81) cbScheme.getSelectedItem();

              try {
                  if (schema != null) {
                      tfOwner.setText( schema.getOwner().toString());
                  }
                  else {
                      tfOwner.setText("");
                  }
              } catch (NullPointerException npe) {
                  tfOwner.setText("");
              }

		}
	}
}
