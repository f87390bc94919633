package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.ide.util.ResourceUtils;

/**
 * Defines data specifications for source and target fields.
 * 
 * 
 */
public class NewFieldTypePanel extends JPanel {

  //
  //---------- PRIVATE ATTRIBUTES ----------
  //
  /** Source field combo box. */
  private JComboBox _cmbSourceField;

  /** Source field precision text field. */
  private JTextField _txfSourcePrecision;

  /** Source field scale text field. */
  private JTextField _txfSourceScale;

  /** Target field combo box. */
  private JComboBox _cmbTargetField;

  /** Target field precision text field. */
  private JTextField _txfTargetPrecision;

  /** Target field scale text field. */
  private JTextField _txfTargetScale;

  /** Source list. */
  private Collection<DataTypeSpecification> _sourceList;

  /** Target list. */
  private Collection<DataTypeSpecification> _targetList;

  //
  //---------- INNER CLASSES ----------
  //

  /**
   * Combo box listener. Clears precision and scale text fields when the selection changes.
   */
  private class ComboListener implements ItemListener {

    /** Scale text field. */
    private JTextField _txfScale;

    /** Precision text field. */
    private JTextField _txfPrecision;

    /**
     * Constructor.
     * 
     * @param inPrecision Precision text field.
     * @param inScale Scale text field.
     */
    public ComboListener(final JTextField inPrecision, final JTextField inScale) {
      super();

      _txfScale = inScale;
      _txfPrecision = inPrecision;
    }

    /** Listen the combo box change.
     * @param inEvent inEvent.
     */
    @Override
    public void itemStateChanged(final ItemEvent inEvent) {
      _txfScale.setText("");
      _txfPrecision.setText("");
    }
  }

  //
  //---------- CONSTRUCTORS ----------
  //
  /**
   * Constructor.
   * 
   * @param inSource Source list.
   * @param inTarget Target list.
   * @param inSelectedSource A previously selected source specification.
   * @param inSelectedTarget A previously selected target specification.
   */
  public NewFieldTypePanel(final Collection<DataTypeSpecification> inSource,
      final Collection<DataTypeSpecification> inTarget, final DataTypeSpecification inSelectedSource,
      final DataTypeSpecification inSelectedTarget) {
    super(new GridLayout(1, 2, 10, 5));
    // Copying into a LinkedHashSet drops source entries equal under DataTypeSpecification's equals and
    // keeps the caller's order.
    _sourceList = new LinkedHashSet<DataTypeSpecification>(inSource);
    _targetList = new LinkedHashSet<DataTypeSpecification>();

    // We can have duplicate items in the target list
    // so this section removes duplicate before adding
    // to the combobox
    for (DataTypeSpecification targetSpec : inTarget) {
      boolean bFound = false;
      // Target entries are de-duplicated by name alone, so two specs with the same name but
      // different precision or scale keep only the first one seen.
      for (DataTypeSpecification objSpec : _targetList) {
        if (targetSpec.getName().equals(objSpec.getName())) {
          bFound = true;
          break;
        }
      }
      if (!bFound) {
        _targetList.add(targetSpec);
      }
    }

    // The combo boxes must be built and filled before the listeners and selections below can be
    // applied to them.
    initGUI();
    initializeValues();

    // Listeners are attached after filling the combos so that initial population does not clear
    // the fields; any later selection change does clear precision and scale.
    _cmbSourceField.addItemListener(new ComboListener(_txfSourcePrecision, _txfSourceScale));
    _cmbTargetField.addItemListener(new ComboListener(_txfTargetPrecision, _txfTargetScale));

    if (inSelectedSource != null) {
      // The source is selected through a new spec carrying only the name, so the combo matches by
      // equality with that name-only spec.
      _cmbSourceField.setSelectedItem(new DataTypeSpecification(inSelectedSource.getName()));
      if (inSelectedSource.getPrecision() != null) {
        // Precision and scale are set after the selection because the selection change fires the
        // listener that clears them.
        _txfSourcePrecision.setText(String.valueOf(inSelectedSource.getPrecision()));
      }
      if (inSelectedSource.getScale() != null) {
        _txfSourceScale.setText(String.valueOf(inSelectedSource.getScale()));
      }
    } else {
      // With no preselected source the first item is chosen; an empty source list makes this
      // throw.
      _cmbSourceField.setSelectedIndex(0);
    }
    if (inSelectedTarget != null) {
      // A preselected target absent from the list is appended to the combo so it can be shown and
      // selected.
      if (_targetList.contains(inSelectedTarget) == false) {
        _cmbTargetField.addItem(inSelectedTarget);
      }
      _cmbTargetField.setSelectedItem(inSelectedTarget);
      if (inSelectedTarget.getPrecision() != null) {
        _txfTargetPrecision.setText(String.valueOf(inSelectedTarget.getPrecision()));
      }
      if (inSelectedTarget.getScale() != null) {
        _txfTargetScale.setText(String.valueOf(inSelectedTarget.getScale()));
      }
    } else {
      // With no preselected target the first item is chosen; an empty target list makes this
      // throw.
      _cmbTargetField.setSelectedIndex(0);
    }
  }

  //
  //---------- PRIVATE METHODS ----------
  //
  /**
   * Create UI.
   */
  private void initGUI() {

    setPreferredSize(new Dimension(420, 100));
    createSourceFieldUI();
    createTargetFieldUI();
  }

  /**
   * Create the source field panel UI.
   */
  private void createSourceFieldUI() {
    // -------- PANEL FOR SOURCE FIELD -------------------------
    JPanel panelSourceField = new JPanel();
    GridBagLayout panelSourceFieldLayout = new GridBagLayout();
    panelSourceFieldLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
    panelSourceFieldLayout.rowHeights = new int[] { 7, 7, 7 };
    panelSourceFieldLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
    panelSourceField.setLayout(panelSourceFieldLayout);
    panelSourceField.setPreferredSize(new Dimension(150, 80));

    JLabel lblSourceFieldType = new JLabel();
    panelSourceField.add(lblSourceFieldType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _cmbSourceField = new JComboBox();
    ResourceUtils.resLabel(lblSourceFieldType, _cmbSourceField, DataMapPanel.SOURCE_DATA_TYPE_AMP + ":");
    panelSourceField.add(_cmbSourceField, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    JLabel lblPrecision = new JLabel();
    panelSourceField.add(lblPrecision, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _txfSourcePrecision = new JTextField();
    ResourceUtils.resLabel(lblPrecision, _txfSourcePrecision, DataMapPanel.PRECISION + ":");
    // IntegerDocument is applied to every precision and scale field, so each one takes only the
    // text that document allows.
    _txfSourcePrecision.setDocument(new IntegerDocument());
    panelSourceField.add(_txfSourcePrecision, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    JLabel lblScale = new JLabel();
    panelSourceField.add(lblScale, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _txfSourceScale = new JTextField();
    ResourceUtils.resLabel(lblScale, _txfSourceScale, DataMapPanel.SCALE + ":");
    _txfSourceScale.setDocument(new IntegerDocument());
    panelSourceField.add(_txfSourceScale, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    this.add(panelSourceField);
  }

  /**
   * Create the target field panel UI.
   */
  private void createTargetFieldUI() {
    // -------- PANEL FOR TARGET FIELD -------------------------

    JPanel panelTargetField = new JPanel();
    GridBagLayout panelTargetFieldLayout = new GridBagLayout();
    panelTargetFieldLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
    panelTargetFieldLayout.rowHeights = new int[] { 7, 7, 7 };
    panelTargetFieldLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
    panelTargetField.setLayout(panelTargetFieldLayout);
    panelTargetField.setPreferredSize(new Dimension(150, 80));

    JLabel lblTargetFieldType = new JLabel();
    panelTargetField.add(lblTargetFieldType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _cmbTargetField = new JComboBox();
    ResourceUtils.resLabel(lblTargetFieldType, _cmbTargetField, DataMapPanel.TARGET_DATA_TYPE_AMP + ":");
    // show only the names of the types
    _cmbTargetField.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList inList, final Object inObject, final int inIndex,
          final boolean inIsSelected, final boolean inCellHasFocus) {
        if (inObject instanceof DataTypeSpecification) {
          return super.getListCellRendererComponent(inList, ((DataTypeSpecification) inObject).getName(), inIndex,
              inIsSelected, inCellHasFocus);
        }
        return super.getListCellRendererComponent(inList, inObject, inIndex, inIsSelected, inCellHasFocus);
      }
    });

    panelTargetField.add(_cmbTargetField, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    JLabel lblPrecisionOracle = new JLabel();
    panelTargetField.add(lblPrecisionOracle, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _txfTargetPrecision = new JTextField();
    ResourceUtils.resLabel(lblPrecisionOracle, _txfTargetPrecision, DataMapPanel.PRECISION_ORACLE + ":");
    _txfTargetPrecision.setDocument(new IntegerDocument());
    panelTargetField.add(_txfTargetPrecision, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    JLabel lblScaleOracle = new JLabel();
    panelTargetField.add(lblScaleOracle, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _txfTargetScale = new JTextField();
    ResourceUtils.resLabel(lblScaleOracle, _txfTargetScale, DataMapPanel.SCALE_ORACLE + ":");
    _txfTargetScale.setDocument(new IntegerDocument());
    panelTargetField.add(_txfTargetScale, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    this.add(panelTargetField);
  }

  /**
   * Initialize values.
   */
  private void initializeValues() {

    // Populate fields
    _cmbSourceField.removeAllItems();
    for (DataTypeSpecification item : _sourceList) {
      _cmbSourceField.addItem(item);
    }
    // Clearing the selection after filling keeps the combo from defaulting to the first added item
    // before the constructor decides.
    _cmbSourceField.setSelectedIndex(-1);
    _cmbTargetField.removeAllItems();
    for (DataTypeSpecification item : _targetList) {
      _cmbTargetField.addItem(item);
    }
    _cmbTargetField.setSelectedIndex(-1);
  }

  //
  //---------- PUBLIC METHODS ----------
  //
  /**
   * Get a data type specification from the given widgets.
   * 
   * @param inCombo The data specification combo box.
   * @param inPrecision The precision text field.
   * @param inScale The scale text field.
   * @return The corresponding data type specification.
   */
  public DataTypeSpecification getDataTypeSpecification(final JComboBox inCombo, final JTextField inPrecision,
      final JTextField inScale) {

    DataTypeSpecification result = null;

    // A null selection returns null; otherwise the result is a copy, so edits never change the
    // spec held in the list.
    DataTypeSpecification type = (DataTypeSpecification) inCombo.getSelectedItem();
    if (type != null) {
      result = getCopy(type);

      // Read precision
      Integer precision = null;
      // Blank text gives a null precision; text that fails to parse is logged and also gives null
      // rather than keeping the copied value.
      if (inPrecision.getText().trim().length() > 0) {
        try {
          precision = Integer.valueOf(inPrecision.getText().trim());
        } catch (NumberFormatException e) {
          System.err.println(e.getMessage());
        }
      }
      // The copied precision is always overwritten here, so the text field alone decides the
      // result.
      result.setPrecision(precision);
      // Read scale
      Integer scale = null;
      if (inScale.getText().trim().length() > 0) {
        try {
          scale = Integer.valueOf(inScale.getText().trim());
        } catch (NumberFormatException e) {
          System.err.println(e.getMessage());
        }
      }
      // Scale follows the same rule: blank or unparsable text gives null.
      result.setScale(scale);
    }

    return result;
  }

  //
  //---------- PRIVATE METHODS ----------
  //
  /**
   * Creates and returns a copy of input specification.
   * 
   * @param inSpecification Input specification.
   * @return A new copy of specification.
   */
  private DataTypeSpecification getCopy(final DataTypeSpecification inSpecification) {

    // A new spec is built from the name, precision and scale so the caller can change it without
    // touching the original.
    DataTypeSpecification result = new DataTypeSpecification(inSpecification.getName());
    result.setPrecision(inSpecification.getPrecision());
    result.setScale(inSpecification.getScale());

    return result;
  }

  /**
   * Switches source field text edit on/off.
   * 
   * @param inIsEditable True-on.
   */
  public void setSourceEditable(final boolean inIsEditable) {

    // Defines source combobox state
    _cmbSourceField.setEnabled(inIsEditable);

    _txfSourcePrecision.setEditable(inIsEditable);
    _txfSourceScale.setEditable(inIsEditable);
  }

  /**
   * Get source specification.
   * 
   * @return The source specification.
   */
  public DataTypeSpecification getSourceSpecification() {
    return getDataTypeSpecification(_cmbSourceField, _txfSourcePrecision, _txfSourceScale);
  }

  /**
   * Get target specification.
   * 
   * @return The target specification.
   */
  public DataTypeSpecification getTargetSpecification() {
    return getDataTypeSpecification(_cmbTargetField, _txfTargetPrecision, _txfTargetScale);
  }
}
