/*
 * Editor panel that chooses how a TimesTen table is distributed: by hash, by reference, by
 * duplicate, or not at all. It reads a TimestenElement from the table's "TIMESTENELEMENT" property
 * and writes the chosen partition type, foreign key name and hash column list back into it. A
 * combo at the top decides which secondary panel occupies the CENTER slot of the BorderLayout: a
 * column shuttle for hash, or a foreign-key picker with a column mapping table for reference. When
 * an existing table is being edited, the original object's partition type is shown read-only.
 * initialisePanel refreshes both secondary panels from the updated table's current columns and
 * constraints.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.javatools.db.Column;
import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBException;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.UniqueConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.dialogs.MessageDialog;

public class PatitionTablePanel extends BaseEditorPanel<Table>
{
  /**
   * This label is not added to the combo up front; only the default branch of the editing switch
   * adds it, for a table whose original type matches no other case.
   */
  private static final String NOT_DISTRIBUTED             = Messages.getString("PartitionTablePanel.notDistributed"); //$NON-NLS-1$       
  private static final String DISTRIBUTED_BY_DUPLICATE    = Messages.getString("PartitionTablePanel.distributedByDuplicate"); //$NON-NLS-1$  
  private static final String DISTRIBUTED_BY_HASH         = Messages.getString("PartitionTablePanel.distributedByHash"); //$NON-NLS-1$
  private static final String DISTRIBUTED_BY_REFERENCE    = Messages.getString("PartitionTablePanel.distributedByReference"); //$NON-NLS-1$

  private static final long serialVersionUID = 1L;

  /**
   * After initialiseComponents runs, columnSelection and columnPanel refer to the same shuttle
   * panel object.
   */
  private DistributedHashPanel columnSelection;
  private JPanel               columnPanel;

  private DistributedReferencePanel foreignKeyPanel;

  /**
   * Shared with both inner panels, which read and write the foreign key and hash column list on
   * it, so it must be assigned before either panel is refreshed.
   */
  private TimestenElement element;

  private JComboBox<String> distributedOpts;

  public PatitionTablePanel()
  {
    super("Distributed"); //$NON-NLS-1$
  }

  protected boolean isEditable()
  {
    return false;
  }

  @Override
  protected void initialiseComponents()
  {
    //Timesten Element
    TimestenElement updatedElement = element = (TimestenElement) getUpdatedObject().getProperty(
        "TIMESTENELEMENT"); //$NON-NLS-1$

    // Y) Main Panel
    setLayout(new BorderLayout());

    // 1) Distribution Method
    // Text
    JPanel methodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel methodLabel = new JLabel(Messages.getString("PartitionTablePanel.distributionMethod")); //$NON-NLS-1$
    // Combo
    distributedOpts = new JComboBox<String>();
    // Hash is added first, so it is the combo's initial selection and matches the default set for
    // a new table.
    distributedOpts.addItem(DISTRIBUTED_BY_HASH);
    distributedOpts.addItem(DISTRIBUTED_BY_REFERENCE);
    distributedOpts.addItem(DISTRIBUTED_BY_DUPLICATE);
    // Add both to the panel
    methodPanel.add(methodLabel);
    methodPanel.add(distributedOpts);
    add(methodPanel, BorderLayout.NORTH);

    // Y+1) Secondary panels
    // Distribute by Hash
    columnSelection = new DistributedHashPanel();
    columnPanel = columnSelection;

    // Distribute by Reference
    foreignKeyPanel = new DistributedReferencePanel();
    // This works only because element was assigned from the updated object at the top of this
    // method; refreshFKValues reads element at once.
    foreignKeyPanel.refreshFKValues();

    // Initialize before the Enable's
    super.initialiseComponents();

    // 2) Check the status
    if (isEditing())
    {
      // The read-only display follows the original object's type, not the updated object's, so it
      // shows what the table already has.
      TimestenElement original = (TimestenElement) getOriginalObject().getProperty("TIMESTENELEMENT"); //$NON-NLS-1$
      switch (original.getTimestenPartitionType())
      {
      case HASH:
        distributedOpts.setSelectedItem(DISTRIBUTED_BY_HASH);
        //Show HASH Panel
        add(columnPanel, BorderLayout.CENTER);
        revalidate();
        break;
      case DUPLICATE:
        distributedOpts.setSelectedItem(DISTRIBUTED_BY_DUPLICATE);
        // Duplicate distribution needs no extra settings, so no secondary panel is added for it.
        break;
      case REFERENCE:
        distributedOpts.setSelectedItem(DISTRIBUTED_BY_REFERENCE);
        //Show Reference Panel
        add(foreignKeyPanel, BorderLayout.CENTER);
        revalidate();
        break;
      default:
        // NOT_DISTRIBUTED is only added to the combo for a table that is not distributed, so it can
        // be shown as the current selection.
        distributedOpts.addItem(NOT_DISTRIBUTED);
        distributedOpts.setSelectedItem(NOT_DISTRIBUTED);
        break;
      }
      // Disable an update
      distributedOpts.setEnabled(false);
      // columnPanel and columnSelection are one object, so this call and the one further down
      // disable the same shuttle.
      columnPanel.setEnabled(false);
      foreignKeyPanel.setEnabled(false);

      // Foreign Keys Panels
      Component[] fpcomps = foreignKeyPanel.getComponents();
      // Disabling a JPanel does not disable its children, so each direct child is disabled by
      // hand; nested components are left as they are.
      for (int i = 0; i < fpcomps.length; i++)
      {
        fpcomps[i].setEnabled(false);
      }

      // Column Panels
      columnSelection.setEnabled(false);
      Component[] cpcomps = columnPanel.getComponents();
      for (int i = 0; i < cpcomps.length; i++)
      {
        cpcomps[i].setEnabled(false);
      }
    }
    else
    {
      //Remove secondary panel 
      //Remove old
      Component comp = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
      // The CENTER slot is cleared before the default panel goes in, so an earlier panel is not
      // left in place.
      if (comp != null)
      {
        remove(comp);
      }
      //Set the default Method
      add(columnPanel, BorderLayout.CENTER);
      revalidate();
      distributedOpts.setSelectedItem(DISTRIBUTED_BY_HASH);
      // A new table starts as HASH; updatedElement and element are the same object here.
      updatedElement.setTimestenPartitionType(TimestenElement.TTPartitionType.HASH);
    }

    // The listener is registered only after the selections above, so those setSelectedItem calls
    // do not reach it or change the element.
    distributedOpts.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // the second is handled, so each change swaps the panel once.
        if (e.getStateChange() != ItemEvent.SELECTED)
        {
          return;
        }
        //Remove old
        Component comp = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (comp != null)
        {
          remove(comp);
        }
        //Set the new
        if (e.getItem().equals(DISTRIBUTED_BY_DUPLICATE))
        {
          element.setTimestenPartitionType(TimestenElement.TTPartitionType.DUPLICATE);
          revalidate();
        }
        else if (e.getItem().equals(DISTRIBUTED_BY_HASH))
        {
          element.setTimestenPartitionType(TimestenElement.TTPartitionType.HASH);
          //Show HASH Panel
          add(columnPanel, BorderLayout.CENTER);
          revalidate();
        }
        else if (e.getItem().equals(DISTRIBUTED_BY_REFERENCE))
        { 
          //Check for any FK
          if (!containsFK())
          {
            // The dialog only informs the user; the type is still set to REFERENCE and the
            // reference panel is shown, and its combo is then empty.
            MessageDialog.error(PatitionTablePanel.this, Messages.getString("PartitionTablePanel.referenceError"),
                Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ //$NON-NLS-2$
          }
          element.setTimestenPartitionType(TimestenElement.TTPartitionType.REFERENCE);
          //Show Reference Panel
          add(foreignKeyPanel, BorderLayout.CENTER);
          revalidate();
        }
        else if (e.getItem().equals(NOT_DISTRIBUTED))
        {
          element.setTimestenPartitionType(TimestenElement.TTPartitionType.NONE);
          revalidate();
        }
        invalidate();
        repaint();
      }
    });
  }

  /**
   * The null checks cover a call made before initialiseComponents has created the secondary
   * panels.
   */
  protected void initialisePanel()
  {
    //Referenced FK
    Table updatedObject = getUpdatedObject();
    if (foreignKeyPanel != null)
    {
      foreignKeyPanel.refreshFKValues();
    }

    if (columnSelection != null)
    {
      columnSelection.refreshHashColumns();
    }
  }

  /**
   * Returns true as soon as any constraint on the updated table is an FKConstraint instance; a
   * table with no constraints gives false.
   */
  private boolean containsFK()
  {
    Table value = getUpdatedObject();
    Constraint[] cons = value.getConstraints();
    boolean contains = false;
    for (Constraint c : cons)
    {
      if (c instanceof FKConstraint)
      {
        contains = true;
        break;
      }
    }
    return contains;
  }

  /**
   * Lets the user pick one of the table's foreign keys for reference distribution and shows its
   * local and referenced columns side by side.
   */
  private class DistributedReferencePanel extends JPanel implements ItemListener
  {
    private JComboBox<FKConstraint>  foreignKeyCombo;
    private JTable                    constraintTable;
    private ConstraintJtableModel     tableModel;
    private FKConstraint              currentConstraint;

    public DistributedReferencePanel()
    {
      super();
      this.setLayout(new BorderLayout());

      //Y+P0
      final JPanel combo = new JPanel(new FlowLayout(FlowLayout.LEFT));
      final JLabel mlabel = new JLabel(Messages.getString("TimesTen.common.FK")); //$NON-NLS-1$
      this.foreignKeyCombo = new JComboBox<FKConstraint>();
      this.foreignKeyCombo.addItemListener(this);
      combo.add(mlabel);
      combo.add(this.foreignKeyCombo);
      this.add(combo, BorderLayout.NORTH);

      // Y+P1
      this.tableModel = new ConstraintJtableModel();
      this.constraintTable = new JTable(tableModel);
      JScrollPane scrollPanel = new JScrollPane(this.constraintTable);
      this.add(scrollPanel, BorderLayout.CENTER);
    }

    /**
     * The combo is disabled explicitly because disabling this panel does not cascade to its
     * children.
     */
    @Override
    public void setEnabled(final boolean bln)
    {
      foreignKeyCombo.setEnabled(bln);
      super.setEnabled(bln);
    }

    public void refreshFKValues()
    {
      foreignKeyCombo.removeAllItems();
      // The stored key is captured before items are added, because adding the first item to an
      // empty combo selects it and the listener then overwrites element's foreign key.
      String actualFK = element.getForeignKey();
      boolean contains = false;
      Constraint[] cons = getUpdatedObject().getConstraints();

      for (Constraint c : cons)
      {
        // Foreign keys are matched here by type string, while containsFK uses instanceof.
        if (c.getConstraintType().equals("FKConstraint")) //$NON-NLS-1$
        {
          foreignKeyCombo.addItem((FKConstraint) c);
          if (c.getName().equals(actualFK))
          {
            contains = true;
          }
        }
      }
      //Set the first
      if (element.getForeignKey().equals("") || contains == false)
      {
        if (foreignKeyCombo.getItemCount() > 0)
        {
          element.setForeignKey(foreignKeyCombo.getItemAt(0).getName());
          foreignKeyCombo.setSelectedIndex(0);
        }
      }
      if (contains) //Select previous
      {
        for (int count = 0; count < foreignKeyCombo.getItemCount(); count++)
        {
          if (foreignKeyCombo.getItemAt(count).getName().equals(actualFK))
          {
            foreignKeyCombo.setSelectedIndex(count);
            break;
          }
        }
      }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
      // Both DESELECTED and SELECTED events reach this method; because Swing fires the deselect
      // first, the last write comes from the newly selected item.
      String fk = e.getItem().toString(); //Name of FK
      element.setForeignKey(fk);
      // The model reads currentConstraint on every call, so firing a data change is enough to
      // redraw the table for the new key.
      currentConstraint = (FKConstraint) foreignKeyCombo.getSelectedItem();
      this.tableModel.fireTableDataChanged();
    }

    private class ConstraintJtableModel extends AbstractTableModel
    {
      private final String[]       HEADER = {Messages.getString("PartitionTablePanel.localColumn"), //$NON-NLS-1$
          Messages.getString("PartitionTablePanel.referencedColumn")}; //$NON-NLS-1$

      @Override
      public int getRowCount()
      {
        if (currentConstraint == null)
        {
          return 0;
        }
        // One row for each local column of the selected key; with nothing selected the table is
        // empty.
        return currentConstraint.getColumns().length;
      }

      @Override
      public int getColumnCount()
      {
        return 2;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        if (currentConstraint == null)
        {
          return null;
        }
        if (columnIndex == 0)
        {
          return currentConstraint.getColumns()[rowIndex];
        }
        if (columnIndex == 1)
        {
          try
          {
            // The referenced key is assumed to be a primary or unique key whose column order lines up with
            // this FK's columns row by row. If the reference cannot be resolved, the cell is left
            // empty.
            return ((UniqueConstraint) currentConstraint.getReferenceID().resolveID()).getColumns()[rowIndex];
          }
          catch (DBException e)
          {
            return null;
          }
        }
        return null;
      }

      @Override
      public String getColumnName(int column)
      {
        // HEADER has two entries, which matches the fixed column count of 2.
        return HEADER[column];
      }
    }

  }

  /**
   * Shuttle with the table's columns on the available side and the hash distribution columns on
   * the selected side; each shuttle event copies the selected side back into element.
   */
  private class DistributedHashPanel extends ShuttlePanel<Column> implements ShuttleListener
  {
    public DistributedHashPanel()
    {
      super(null, Messages.getString("PartitionTablePanel.availableColumns"), //$NON-NLS-1$
          Messages.getString("PartitionTablePanel.selectedColumns")); //$NON-NLS-1$ 
      getShuttle().addShuttleListener(this);
    }

    public void refreshHashColumns()
    {
      Table mTable = getUpdatedObject();
      //Available    
      List From = new ArrayList();
      List To = new ArrayList();

      Column[] orcols = mTable.getColumns();
      for (Column c : orcols)
      { //Check if any move
        // Splits the table's current columns into selected (already in the element's hash list)
        // and available, using contains on the Column objects.
        if (element.getColumnHash().contains(c))
        {
          To.add(c);
        }
        else
        {
          From.add(c);
        }
      }

      //Set order
      List toaux;
      // Example: hash list [C, A] and table columns A, B, C give To = [A, C]; the sizes match, so
      // To is refilled as [C, A] to keep the hash order. If the hash list also held a dropped
      // column D, the sizes differ and the hash list is filtered in its own order, giving [C, A].
      if (element.getColumnHash().size() == To.size())
      {
        toaux = To;
        toaux.clear();
        toaux.addAll(element.getColumnHash());
      }
      else
      {
        //Review
        toaux = new ArrayList(To.size());
        for (Column c : element.getColumnHash())
        {
          if (To.contains(c))
          {
            toaux.add(c);
          }
        }
      }
      //Update values
      element.getColumnHash().clear();
      for (Column c : (List<Column>) toaux)
      {
        element.getColumnHash().add(c);
      }

      setFromList(From);
      setToList(toaux);
    }

    public void refreshElementColumns()
    {
      //Update values
      element.getColumnHash().clear();
      // Rebuilds the element's hash columns from mdlTo in its current order, replacing the whole
      // list instead of applying the single change.
      Object[] cols = mdlTo.toArray();
      for (Object c : cols)
      {
        element.getColumnHash().add((Column) c);
      }
    }

    @Override
    public void shuttleItemsMoved(ShuttleEvent javadoc)
    {
      // Moves, removals and reorders are all handled the same way, by a full rebuild of the
      // element's list.
      refreshElementColumns();
    }

    @Override
    public void shuttleItemsRemoved(ShuttleEvent javadoc)
    {
      refreshElementColumns();
    }

    @Override
    public void shuttleItemsReordered(ShuttleEvent javadoc)
    {
      refreshElementColumns();
    }
  }
}
