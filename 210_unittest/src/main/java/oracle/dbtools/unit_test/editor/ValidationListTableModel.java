/*
 * Table model that shows a list of validations in two columns: column 0 is a blank read-only cell,
 * and column 1 holds the IValidation object itself. Only column 1 can be edited. An edit there
 * replaces the matching entry in the backing row list in place.
 */
package oracle.dbtools.unit_test.editor;

import java.util.List;

import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.process_validation.ValidationArb;

/**
 * TableModel for List of IValidations in UtTestValidation editor.
 */
public class ValidationListTableModel extends CodeHookListTableModel<IValidation>
{
    //=========================================================================
    // Constants for column indexes.
    //=========================================================================

    private static final int VALIDATION = 1;

    //=========================================================================
    // Constants for table column headers.
    //=========================================================================

    private static final String[] COL_NAMES = new String[]
    {
        "", ValidationArb.getString("VALIDATION_LABEL")
    };

    //=========================================================================
    // Constructor.
    //=========================================================================

    /**
     *  Constructs an instance of ValidationListTableModel using the specified parameters.
     */

    public ValidationListTableModel(CodeHookLookup lookup)
    {
        super(COL_NAMES, null);

        // The lookup is kept in a field inherited from the base model rather than passed to super.
        _lookup = lookup;
    }

    //=========================================================================
    // UtBaseListTableModel abstract methods.
    //=========================================================================

    @Override
    protected Object getValueAt(IValidation row, int column)
    {
        switch (column)
        {
            case 0:
                return "";

            case 1:
                // The cell value is the validation object itself, not text, so whatever renders or
                // edits this column receives the whole object.
                return row;
                
            default:
                // Indexes other than 0 and 1 yield null.
                return null;
        }
    }

    @Override
    protected boolean isCellEditable(IValidation row, int column)
    {
        switch (column)
        {
            case 0:
                return false;

            case 1:
                return true;
                
            default:
                return false;
        }
    }

    @Override
    protected void setValueAt(Object value, IValidation row, int column)
    {
        switch (column)
        {
            case 0:
                break;

            case VALIDATION:
                // An edit that leaves an equal object in the cell changes nothing.
                if (!value.equals(row))
                {
                    // The cast assumes the editor of column 1 supplies an IValidation.
                    IValidation          newRow   = (IValidation) value;
                    List<IValidation> rowList = getRowList();

                    // Rows are matched by equals and only the first match is replaced. For
                    // example, with rows [A, B, A], changing A to C gives [C, B, A].
                    for (int i = 0; i < rowList.size(); i++)
                    {
                        IValidation currentRow = rowList.get(i);
                        
                        if (currentRow.equals(row))
                        {
                            rowList.set(i, newRow);
                            break;
                        }
                    }
                }
                break;
        }
    }
}
