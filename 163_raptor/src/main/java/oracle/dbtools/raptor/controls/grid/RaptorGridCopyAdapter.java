package oracle.dbtools.raptor.controls.grid;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.accessibility.AccessibleContext;
import javax.swing.JLabel;

import oracle.javatools.clipboard.ClipboardStack;

/**
 * A class to provide support for copying a selected set of cells within a RaptorGridTable
 * to clipboard or within the table.
 */

public class RaptorGridCopyAdapter {

    protected final RaptorGridTable _grid;
    protected final String EMPTY_STRING = "";
	protected String _nullValue = EMPTY_STRING;

    public enum CopyData {
        SKIP,
        COPY,
        CUT
    }

    /**
     * Builds a copy adapter for the specified table. The table is not null.
     */
    public RaptorGridCopyAdapter(RaptorGridTable table) {
        _grid = table;
    }    
    
    /**
     * Sets the value displayed for null fields.
     *
     * @param nullString String shown instead of null field values
     */
    public void setNullString(String nullString) {
        _nullValue = nullString;
    }

    /**
     * Return the value displayed for null fields.
     *
     * @return String shown instead of null field values
     */
    public String getNullString() {
        return _nullValue;
    }    
    
    // ------------------------
    // Utilities for clipboard.
    // ------------------------
    
    /**
     * Returns true if either the RaptorGridTable.getColumnSelectionAllowed() or 
     * the RaptorGridTable.getCellSelectionEnabled() of the table is true.
     * 
     * @return true, if the table has support for selecting cells.
     */
    public boolean canCopy() {
        // NOTE: getCellSelectionEnabled is true if 
        // getRowSelectionAllowed && getColumnSelectionAllowed are both true.
        return (( _grid.getColumnSelectionAllowed() && !_grid.getRowSelectionAllowed()) ||
                (!_grid.getColumnSelectionAllowed() &&  _grid.getRowSelectionAllowed()) ||
                 ( _grid.getCellSelectionEnabled()));
    }

    /**
     * Returns true if the table is editable and canCopy() is true.
     * 
     * @return true, if the table is editable and has support for copying to clipboard.
     */
    public boolean canCut() {
        if (!_grid.isEditable()) return false;
        return canCopy();
    }

    /**
     * Returns true if the table is editable.
     * @return true, if the table is editable.
     */
    public boolean canPaste() {
        if (!_grid.isEditable()) return false;
        return true;
    }    

    /**
     * Copies from grid to clipboard with specified column separator string and 
     * row separator string.
     * 
     * @param columnSeparator  the string to insert between each column when data is copied to buffer.
     * @param rowSeparator the string to insert between each row when data is copied to buffer.
     * @param cd whether cell values are skipped, copied, or copied and then deleted from the table
     * @param copyHeader flag to indicate that column names should be included as the 1st row.
     * @return true if copy/cut from the table was successful
     */
    public boolean copyToClipboard(String columnSeparator, String rowSeparator, CopyData cd, boolean copyHeader) {
        StringBuilder buffer = new StringBuilder();
        boolean writeOk = copyToBuffer(buffer, columnSeparator, rowSeparator, cd, copyHeader);
        if (writeOk) {
        	StringSelection selectionContents = new StringSelection(buffer.toString());
			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The current clipboard contents are pushed before they are replaced, so a copy or cut
			// does not lose the earlier entry.
			ClipboardStack.pushCurrentClipboard();
			c.setContents(selectionContents, selectionContents);
        }
        return writeOk;
    }
    
    /**
     * Copies from grid to clipboard using each column separator string and 
     * each row separator string as '\t' and '\n' respectively. No header is included as the 1st row.
     * 
     * @return true if copy from the table was successful
     */
    public boolean copyToClipboard(){
    	return copyToClipboard(false, false);
    }

    /**
     * Copies from grid to clipboard using each column separator string and 
     * each row separator string as '\t' and '\n' respectively. No header is included as the 1st row.
     * 
     * @param cut true if after copying values to the buffer they should be deleted from the table
     * @return true if copy from the table was successful
     */    
    public boolean copyToClipboard(boolean cut){
    	return copyToClipboard(cut, false);
    }
    
    /**
     * Copies from the column names of the selected cells to the clipboard, each separated by ', '.
     */
    public void copyHeadertoClipboard() {
		// With SKIP, only the header row is written, so the row separator is never appended and
		// null is safe here.
		this.copyToClipboard(", ", null, CopyData.SKIP, true);
    }
    
    /**
     * Copies from grid to clipboard using each column separator string and 
     * each row separator string as '\t' and '\n' respectively.
     * 
     * @param cut true if after copying values to the buffer they should be deleted from the table
     * @param copyHeader flag to indicate that column names should be included as the 1st row.
     * @return true if copy from the table was successful
     */
    public boolean copyToClipboard(boolean cut, boolean copyHeader){
    	return copyToClipboard("\t", "\n", (cut? CopyData.CUT : CopyData.COPY), copyHeader);
    }
    
    /**
     * Copies from grid to buffer using each column separator string and each row separator string.
     * 
     * @param buffer  the clipboard contents are copied to this.
     * @param columnSeparator  the string to insert between each column when data is copied to buffer.
     * @param rowSeparator the string to insert between each row when data is copied to buffer.
     * @param cd whether cell values are skipped, copied, or copied and then deleted from the table
     * @param copyHeader flag to indicate that column names should be included as the 1st row.
     * @return true if copy from the table was successful
     */
    public boolean copyToBuffer(StringBuilder buffer, String columnSeparator, String rowSeparator, 
    		                    CopyData cd, boolean copyHeader) {
    	
        boolean result = true;
        RaptorGridTable.RowSelectionIterator rowSelIter = _grid.iterator();
        if(rowSelIter != null){
            boolean headerDone = false;

            // rowIndex counts rows visited, not table rows, so a separator goes before every row
            // after the first. When the header was written with cd not SKIP, the buffer already
            // ends with rowSeparator, and this adds a second one before the first data row.
            for (int rowIndex=0;rowSelIter.hasNext();rowIndex++) {
                RaptorGridTable.ColumnSelectionIterator colSelIter = rowSelIter.next();
                int currentRow = colSelIter.getRowIndex();
                
                // Add header here.
                if (copyHeader && !headerDone) { // Header should only run once.
                    int columnIndex = 0;
                    while (colSelIter.hasNext()) {
                        int i = colSelIter.next();
                        if (columnIndex > 0) buffer.append(columnSeparator);
                        buffer.append(sanitizeStringForCopy(getColumnName(i)));
                        columnIndex++;
                    }
                    // The header pass used up this row's column iterator. Resetting it to the same
                    // row lets the data loop below read those columns again.
                    colSelIter.setNext(currentRow);
                    headerDone = true;
                    // add header column names, and continue to copy/paste data
                    if (cd != CopyData.SKIP && columnIndex > 0) buffer.append(rowSeparator);
                }
                
                // Move on, this may be only header
                if (cd == CopyData.SKIP) {
                	// With SKIP, every row after the first contributes nothing. The header is
                	// still built from the first row's selected columns.
                	continue;
                }
                
                if (rowIndex > 0) buffer.append(rowSeparator);
                
                for (int columnIndex = 0; colSelIter.hasNext(); columnIndex++) {
                    int i = colSelIter.next();
                    if (columnIndex > 0) buffer.append(columnSeparator);

                    // values containing line breaks or tabs are wrapped in quotes
                    buffer.append(sanitizeStringForCopy(getPastableCellValue(currentRow, i)));
                    // Cut clears each editable cell right after its value is appended, so the copied text
                    // always holds the values from before the cut. On a table that is not
                    // editable, CUT acts like COPY apart from the repaint.
                    if (cd == CopyData.CUT && _grid.isEditable() && _grid.isCellEditable(currentRow, i)) {
                        if (_grid.isEditing()) {
                            // An active editor is cancelled before the model is written, so the
                            // editor's pending value cannot overwrite the cleared cell when
                            // editing stops.
                            _grid.getCellEditor().cancelCellEditing();
                        }
                        
                        _grid.setValueAt(EMPTY_STRING, currentRow, i);
                    }
                }
            }

            // A cut operation has deleted cell values, so the table must be repainted.
            if (cd == CopyData.CUT) {
            	_grid.repaint();
            }
        }
        else{
            result = false;
        }

        return result;
    }

    /**
     * Wraps the value in double quotes if it contains a line break
     * (<code>\r\n|[\r\n\u2028\u2029\u0085]</code>) or a tab.
     * 
     * @param cellValue the value to copy
     * @return the value, quoted if needed
     */
    private String sanitizeStringForCopy(String cellValue){
		// The pattern is compiled on every cell. Only the presence of a break or tab is tested;
		// embedded double quotes are not escaped, so a value such as a"b with a tab is wrapped as
		// "a"b..." and cannot be split back unambiguously.
		Pattern rePattern = Pattern.compile("\r\n|[\r\n\u2028\u2029\u0085]|\t");
		Matcher match = rePattern.matcher(cellValue);
		if(match.find())
			cellValue="\""+cellValue+"\"";
		return cellValue;
    }
    
    /**
     * This splits clipboard text into rows of tab-separated tokens. A value in double quotes (a
     * copied value holding a line break or tab) stays one token, without its quote characters.
     */
    private class ClipBoardPasteAdapter {

        private BufferedReader _reader;
        public boolean _hasMore = true;
        private char _separator = '\t';
        private char _quotechar = '\"';

        public ClipBoardPasteAdapter(String data) {
            this(new BufferedReader(new StringReader(data)));
        }

        public ClipBoardPasteAdapter(BufferedReader reader) {
            _reader = reader;
        }

        /**
         * Rows are read until the reader reports end of input. An empty string yields an empty
         * list, and a blank line yields a single empty token.
         */
        public List readAllRows() throws IOException {
            List allElements = new ArrayList();
            while (_hasMore) {
                String[] nextLineAsTokens = readNextRow();
                if (nextLineAsTokens != null)
                    allElements.add(nextLineAsTokens);
            }
            return allElements;
        }

        public String[] readNextRow() throws IOException {
            String nextRow = getNextRow();
            // The end-of-input flag is checked after the read, so the final null line produces no
            // row.
            return (_hasMore ? parseRow(nextRow) : null);
        }

        private String getNextRow() throws IOException {
            String nextRow = _reader.readLine();
            if (nextRow == null)
                _hasMore = false;
            return (_hasMore ? nextRow : null);
        }

        private String[] parseRow(String tRow) throws IOException {

            if (tRow == null) {
                return null;
            }

            List tokensOnThisLine = new ArrayList();
            StringBuffer sb = new StringBuffer();
            boolean inQuotes = false;
            do {
                if (inQuotes) {
                    // continuing a quoted section, reappend newline
                    sb.append("\n");
                    tRow = getNextRow();
                    if (tRow == null)
                        break;
                }

                for (int i = 0; i < tRow.length(); i++) {
                    char c = tRow.charAt(i);
                    if (c == _quotechar && !inQuotes && sb.length() == 0) {
                        inQuotes = true;
                    } else if (c == _quotechar && inQuotes
                               && (i + 1 == tRow.length() || tRow.charAt(i + 1) == _separator)) {
                        inQuotes = false;
                    } else if (c == _separator && !inQuotes) {
                        tokensOnThisLine.add(sb.toString());
                        sb = new StringBuffer();
                    } else {
                        sb.append(c);
                    }
                }
            } while (inQuotes);

            // The text after the last separator is always added, so "a\tb\t" gives three tokens,
            // the last one empty.
            tokensOnThisLine.add(sb.toString());
            return (String[]) tokensOnThisLine.toArray(new String[0]);

        }

        public void close() throws IOException{
            _reader.close();
        }
    }

    /**
     * Pastes from clipboard to the grid starting at the current selection.
     */
    public void pasteToJTable() {

        if (!_grid.isEditable()) {
            return;
        }

        RaptorGridTable.RowSelectionIterator rowSelIter = _grid.iterator();
        if(rowSelIter ==null){
            return;
        }

        String txt = null;
        // get clipboard contents as a string
        try {
            // The row count is taken before any row is consumed. It is used below to tell a
            // single-cell selection from a larger one.
            int selRowCount = rowSelIter.getRowCount();
            Transferable clipboardContent = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // This throws if the clipboard holds no text. The outer catch logs it, and nothing is
            // pasted.
            txt = (String) clipboardContent.getTransferData(DataFlavor.stringFlavor);

            ClipBoardPasteAdapter clipboard = new ClipBoardPasteAdapter(txt);
            int[] selCols = null;
            try {
                // read it into clipboard object- already tab seperated
                // and new line seperated so it matches the table
                //
                List myEntries = clipboard.readAllRows();
                if(myEntries.size() >0) {
                    int[] selectedRows = new int[myEntries.size()];
                    getSelect:{
                        // now loop through clipboard and selection together
                        while( rowSelIter.hasNext()){
                            int valIdx = 0;
                            // This collects at most as many selected rows as there are clipboard
                            // lines. If the selection is larger, the outer while repeats the
                            // clipboard block over the next batch of rows.
                            for (; valIdx < selectedRows.length && rowSelIter.hasNext(); valIdx++) {
                                // collect the selected row indexes
                                RaptorGridTable.ColumnSelectionIterator colSelIter = rowSelIter.next();
                                if(selCols==null){
                                    selCols = colSelIter.getSelectedColumns();
                                }
                                selectedRows[valIdx] = colSelIter.getRowIndex();
                            }
                            if(valIdx>0){
                                //reset cursor to start- copy -paste from first cell selected
                                Iterator clipboardIter = myEntries.iterator();

                                //single cell selected: paste the whole clipboard starting at that cell
                                if (selRowCount == 1 && valIdx == 1 && selCols.length == 1 && !rowSelIter.hasNext()) {
									for (int selectedRowIndex = selectedRows[0]; 
										 selectedRowIndex < _grid.getRowCount() &&
										 clipboardIter.hasNext(); selectedRowIndex++) {
                                        String[] lineToCopy = (String[]) clipboardIter.next();

                                        int colStart = selCols[0];
                                        for (int rowValIdx = 0; rowValIdx < lineToCopy.length && 
                                                                colStart < _grid.getColumnCount(); 
                                                                rowValIdx++, colStart++) {
                                            // block out non pastable
                                            if(!valueCanBePasted(selectedRowIndex, colStart)) {
                                            	continue;
                                            }

                                            if (_grid.isEditing()) {
                                                _grid.getCellEditor().cancelCellEditing();
                                            }
                                            _grid.setValueAt(lineToCopy[rowValIdx], selectedRowIndex, colStart);
                                        }
                                    }
                                    break getSelect;
                                }

                                // A batch with fewer selected rows than clipboard lines stops the
                                // paste. Batches already written stay written.
                                if(valIdx<myEntries.size()){
                                    // not enough selected to fill paste values
                                    break getSelect;
                                }

                                for (int selectedRowIndex =0;selectedRowIndex < selectedRows.length && clipboardIter.hasNext(); selectedRowIndex++) {
                                // Copy-paste from multiple cell selections to multiple cells selected
                                    String[] lineToCopy = (String[]) clipboardIter.next();

                                    // paste a single entry
                                    int rowIdx = selectedRows[selectedRowIndex];
                                    // nothing on line to copy so exit loop
                                    if(lineToCopy.length <=0 || rowIdx >= _grid.getRowCount()) {
                                        break getSelect;
                                    }

                                    //copy for whole selection
                                    // iterate columns
                                    EntriesLoop: for ( int colIdx = 0; colIdx < selCols.length; colIdx = colIdx + lineToCopy.length) {
                                        if ((colIdx > 0) &&
                                            (lineToCopy.length != 1)) // when 1 we have used it for whole selection
                                            break EntriesLoop;
                                        for (int rowValIdx = 0;rowValIdx < lineToCopy.length && 
                                                               rowValIdx + colIdx < selCols.length;
                                                               rowValIdx++) {

                                            int col = selCols[rowValIdx+colIdx];
                                            // This assumes the selected column indexes are in
                                            // ascending order, so the first one beyond the column
                                            // count ends the row.
                                            if (col >= _grid.getColumnCount()) // off ui - e.g. selection greater than shown
                                                break EntriesLoop;
                                            // don't paste to non editable cells
                                            if(!valueCanBePasted(rowIdx, col)) {
                                                continue;
                                            }
                                            // string to write
                                            String val = lineToCopy[rowValIdx];

                                            if (_grid.isEditing()) {
                                                _grid.getCellEditor().cancelCellEditing();
                                            }
                                            _grid.setValueAt(val, rowIdx, col);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally {
                // The reader is closed and the grid repainted even when a paste stops partway or
                // throws.
                clipboard.close();
                _grid.repaint();
            }
        }
        catch (Exception e) {
            // The message is the top stack frame of the exception. The exception itself is passed
            // as the log's throwable.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Get a list of column position (0- based) that are all the columns in the grid.
     * 
     * @param table to loop over columns
     * @return array of columns where array is sized to table.getColumnCount()
     */
    protected static int[] _getColumnList(RaptorGridTable table) {
        if(table==null) {
        	return new int[0];
        }
        
        // For example, a table with 3 columns gives {0, 1, 2}.
        int[] selectedColumnList = new int[table.getColumnCount()];
        for (int c = 0; c < selectedColumnList.length; c++)
            selectedColumnList[c] = c;
        return selectedColumnList;
    }    
    
    
    // -----------------------------------------------------
    // Internal Utilities
    // -----------------------------------------------------

    /**
     * Get the data for the given cell in copyable form.
     * 
     * @param row   the row index (zero based) of the cell to get value of
     * @param column   the column index (zero based) of the cell to get value of
     * 
     * @return String that represents cell value in valid form when pasted somewhere else.
     */
    protected String getPastableCellValue(int row, int column) {
        Object valueAt = _grid.getValueAt(row, column);
        String cellValue = null;
        // A JLabel cell's text is used directly, so the display-value path, which could read large
        // object content, is not taken. An empty text falls back to the accessible name, then to
        // the accessible description, and the result may still be null.
        if (valueAt instanceof JLabel) {
        	JLabel label = (JLabel)valueAt;
        	// NOTE: There is no covering JLabel function that is
        	// equally risk free- getValue(..Integer.MAX_VALUE) would try to read a BLOB if this 
        	// JLabel represents one.
        	cellValue = label.getText();
        	if (cellValue == null || cellValue.length() == 0) {
        	    AccessibleContext ac = label.getAccessibleContext();
        	    cellValue = ac.getAccessibleName();
        	    if (cellValue == null || cellValue.length() == 0) {
        	       cellValue = ac.getAccessibleDescription();
        	    }
        	    if (cellValue == null) {
        	       cellValue = EMPTY_STRING;
        	    }
        	}
        } else if (valueAt != null) {
            // Integer.MAX_VALUE is passed as maxLob, so large values are copied in full rather
            // than truncated.
            cellValue = getValue(row, column, Integer.MAX_VALUE);
        } else {
            // An empty cell copies as the configured null string, which is an empty string by
            // default.
            cellValue = _nullValue;
        }
        return cellValue;
    }
    
    /**
     * Uses _grid.getDisplayValueAt(rowAt, columnAt, maxLob) to return the text of the value
     * at rowAt and colAt.
     * 
     * @param rowAt
     * @param columnAt
     * @return the formatted string value.
     * @see RaptorGridTable#getDisplayValueAt(int, int, int)
     */
    protected String getValue(int rowAt, int columnAt, int maxLob) {
        String value = _grid.getDisplayValueAt(rowAt, columnAt, maxLob);
        if (value == null) {
            value = _nullValue;
        }
        return value;
    }

    // -----------------------------------------------------
    // Overridable hooks
    // -----------------------------------------------------
    
    /**
     * Convert the column index to column name for use as element in row 0 of clipboard contents.
     * Override to customize this conversion.
     * @param columnIndex    the table model column index of the column of interest.
     * @return String name of column suitable for copying to clipboard.
     * 
     */
    protected String getColumnName(int columnIndex) {
        return _grid.getColumnName(columnIndex);
    }
    
    /**
     * Returns whether a pasted value may be written to the given cell.
     * 
     * @param rowIndex
     * @param columnIndex
     * @return true if the cell is editable
     */
    protected boolean valueCanBePasted(int rowIndex, int columnIndex) {
    	return _grid.isCellEditable(rowIndex, columnIndex);
    }
}
