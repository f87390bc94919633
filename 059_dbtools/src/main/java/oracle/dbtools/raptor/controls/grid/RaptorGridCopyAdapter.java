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
import oracle.sql.CHAR;

/**
 * Copy, cut and paste support for a RaptorGridTable.
 */
public class RaptorGridCopyAdapter {
    protected final RaptorGridTable _grid;
    
    protected final String EMPTY_STRING = "";
    protected String _nullValue = EMPTY_STRING;
    
    public static enum CopyData {
      SKIP, // don't copy the actual data
      COPY, // copy to clipboard
      CUT   // copy to clipboard and remove data
    }
    
    public RaptorGridCopyAdapter(RaptorGridTable table){
        _grid = table;
    }
    
    public void setNullString(String nullString){
        _nullValue = nullString;
    }
    
    public String getNullString(){
        return _nullValue;
    }
    
    /**
     * return true if this is in a state that can be copied.
     */
    public boolean canCopy() {
        // JTable reports cell selection as row and column selection both allowed, so this is false
        // only when neither row nor column selection is allowed.
        return (_grid.getColumnSelectionAllowed() && ! _grid.getRowSelectionAllowed()) ||
               (! _grid.getColumnSelectionAllowed() && _grid.getRowSelectionAllowed()) ||
               _grid.getCellSelectionEnabled();
    }
    
    /**
     * return true if the header is in a state that can be copied.
     */
    public boolean canCopyHeader(){
        return canCopy();
    }
    
    
    /**
     * return true if this is in a state that can be cut.
     */
    public boolean canCut() {
        if(_grid.isEditable()){
            return canCopy();
        }
        
        return false;
    }
    
    /**
     * return true if this is in a state that can be pasted.
     */
    public boolean canPaste() {
        // Pasting needs only an editable grid, not a particular selection mode. Each target cell
        // is still checked with valueCanBePasted.
        if(_grid.isEditable()){
            return true;
        }
        return false;
    }
    
    public boolean copyToClipboard(final String columnSep, final String rowSep, final CopyData copyData, final boolean withHeader){
        
        final StringBuilder sb = new StringBuilder();
        boolean b = copyToBuffer(sb, columnSep, rowSep, copyData, withHeader);
        if(b){
            final StringSelection ss = new StringSelection(sb.toString());
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The previous clipboard content is pushed onto the stack before it is replaced, so it
            // can still be retrieved afterwards.
            ClipboardStack.pushCurrentClipboard();
            clipboard.setContents(ss, ss);
        }
        return b;
    }
    
    public boolean copyToClipboard() {
        return copyToClipboard(false, false);
    }

    public boolean copyToClipboard(final boolean withHeader) {
        return copyToClipboard(withHeader, false);
    }
    
    public void copyHeadertoClipboard(){
        // Copies only the header names, joined by ", ". A null row separator is fine because SKIP
        // never appends a row separator.
        copyToClipboard(", ", null, CopyData.SKIP, true);
    }
    
    public boolean copyToClipboard(final boolean doCut, final boolean withHeader) {
        
        // Determine the column sep
        final String columnSep = "\t";
        final String rowSep = "\n";

        final CopyData copyData = doCut ? CopyData.CUT : CopyData.COPY;
        
        return copyToClipboard(columnSep, rowSep, copyData, withHeader);
    }

    /**
     * 
     * rows are sepearated by rowSep, Columns by ColSep.
     * 
     * @return true if there was a selection to copy
     */
    public boolean copyToBuffer(final StringBuilder buffer, final String columnSep, final String rowSep, final CopyData copyData, final boolean withHeader) {
      return copyToBuffer(buffer,columnSep,rowSep,copyData,withHeader,false);
    }
    
    public boolean copyToBuffer(final StringBuilder buffer, final String columnSep, final String rowSep, final CopyData copyData, final boolean withHeader, boolean withCharConstant) {

        // A null iterator means nothing can be copied, and the method returns false. A non-null
        // iterator with no rows still returns true and leaves the buffer unchanged.
        final RaptorGridTable.RowSelectionIterator rows = _grid.iterator();
        
        if(rows != null){
            int rowCount = 0;
            while(rows.hasNext()) {
                final RaptorGridTable.ColumnSelectionIterator cols = rows.next();
                final int rowIndex = cols.getRowIndex();

                int columnCount = 0;
                
                // The header is written once, in front of the first selected row, using that row's
                // selected columns.
                if(withHeader && rowCount == 0){
                    // Header row from the names of the selected columns
                    //
                    while (cols.hasNext()) {
                        final int columnIndex = cols.next();
                        if(columnCount > 0) {
                            buffer.append(columnSep);
                        }
                        buffer.append(sanitizeStringForCopy(getColumnName(columnIndex)));
                        columnCount++;
                    }
                    
                    // Re-set cols to start
                    cols.setNext(rowIndex);
                    
                    // If we have data, append needed EOL's
                    if(copyData != CopyData.SKIP && columnCount > 0){
                        buffer.append(rowSep);
                    }
                }
                

                if(copyData != CopyData.SKIP){
                  // A separator goes before every row except the first, so the text never ends
                  // with a row separator.
                  if(rowCount > 0) {
                      buffer.append(rowSep);
                  }
                  columnCount = 0;
                  while (cols.hasNext()) {
                      final int columnIndex = cols.next();
                      if(columnCount > 0) {
                          buffer.append(columnSep);
                      }
                      // Drill links are reduced to their display text before quoting. The sign
                      // quotes are added before sanitizing, so any wrapping double quotes end up
                      // outside them.
                      final String val = decodeDrillLink(getPastableCellValue(rowIndex, columnIndex));
                      boolean includeSignQuotes=false;
                      if (withCharConstant) {
                        final Object cellValue = _grid.getValueAt(rowIndex, columnIndex);
                        Class cl = (null == cellValue) ? null : cellValue.getClass();
                        // This is an exact class match, so only oracle.sql.CHAR values are wrapped
                        // in single quotes; subclasses and other string types are not.
                        if(CHAR.class == cl) {
                          includeSignQuotes=true;
                        }
                      }
                      if (includeSignQuotes) {
                        buffer.append(sanitizeStringForCopy("'"+val+"'"));
                      } else {
                        buffer.append(sanitizeStringForCopy(val));
                      }

                      if(copyData == CopyData.CUT && _grid.isEditable() && valueCanBePasted(rowIndex, columnIndex)){
                          // Any active edit is cancelled first, so the editor cannot write its
                          // value back over the cleared cell.
                          if(_grid.isEditing()){
                              _grid.getCellEditor().cancelCellEditing();
                          }
                          
                          // Clear the cut cell
                          //
                          pasteCellValue(EMPTY_STRING, rowIndex, columnIndex);
                      }
                      
                      columnCount++;
                  }
                }
                
                rowCount++;
            }
            
            // If in cut mode, need to repaint so that edits change.
            if(copyData == CopyData.CUT){
                _grid.repaint();
            }
            
            return true;
        }
        
        return false; 
    }
    
    public void pasteToJTable() {
        
        if(_grid.isEditable()){
        
            final RaptorGridTable.RowSelectionIterator rows = _grid.iterator();
            
            if(rows != null){
                try {
                    
                    // The selected row count is read before the iterator is consumed. The
                    // single-cell check below needs that count.
                    final int rowCount = rows.getRowCount();
                    
                    final Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
                    final Object transferData = t.getTransferData(DataFlavor.stringFlavor);
                    final String clipString = (String) transferData;
                    final ClipBoardPasteAdapter cb = new ClipBoardPasteAdapter(clipString); 
                    
                    try {
                        
                        final List al = cb.readAllRows();
                        
                        if(al.size() > 0){
                            
                            int[] selectedColumnList = null;
                            // This array is sized to the number of clipboard rows, so each pass of
                            // the loop below takes at most that many selected rows.
                            final int[] selectedRowList = new int[al.size()];;
                            
                            
                            // Fill in selectedColumnList and selectedRowList
                            //
                            // Get a list of columns that were selected for paste
                            //
                            outerRowLoop:while(rows.hasNext()){
                                //go through the selected rows for paste
                                int currentRow = 0;
                                // Collects up to one clipboard's worth of selected rows. The
                                // column list comes from the first row only, and the same columns
                                // are used for every row.
                                while (currentRow < selectedRowList.length && rows.hasNext()){
                                    //walk through rows
                                    //
                                    final RaptorGridTable.ColumnSelectionIterator cols = rows.next();
                                    
                                    // get a list of the selected column numbers
                                    if (selectedColumnList == null)
                                        selectedColumnList = cols.getSelectedColumns();
                                    
                                    // Assume we will end up pasting in the selected rows
                                    //
                                    selectedRowList[currentRow] = cols.getRowIndex();
                                    currentRow++;
                                }
                                
                                final int selectedRowSize = currentRow;
                                if(selectedRowSize > 0){
                                    final Iterator it = al.iterator();
                                    
                                    // Check for the case where a single cell is selected
                                    //
                                    if(rowCount == 1 && selectedRowSize == 1 && selectedColumnList.length == 1 && ! rows.hasNext()){
                                        
                                        // paste the clipboard rows starting at the selected cell,
                                        // one clipboard row per grid row, as far as the grid reaches
                                        
                                        // Start pasting in first row
                                        //
                                        for (int currentSelectedRow = selectedRowList[0]; 
                                             currentSelectedRow < _grid.getRowCount() && it.hasNext();
                                             currentSelectedRow++) {
                                            
                                            // Get row from iterator
                                            final String[] row = (String[]) it.next();
                                            
                                            // Paste in first selected column
                                            //
                                            int currentSelectedColumn = selectedColumnList[0];
                                            
                                            //look at one row at a time
                                            // paste pasteString into the current column
                                            for (int currentPasteRowColumn = 0; 
                                                 currentPasteRowColumn < row.length && currentSelectedColumn < _grid.getColumnCount(); 
                                                 currentPasteRowColumn++, currentSelectedColumn++) {
                                                
                                                if(valueCanBePasted(currentSelectedRow, currentSelectedColumn)) {
                                                    
                                                    if(_grid.isEditing()){
                                                        _grid.getCellEditor().cancelCellEditing();
                                                    }
                                                    
                                                    pasteCellValue(row[currentPasteRowColumn], currentSelectedRow, currentSelectedColumn);
                                                }
                                            }
                                        }
                                        
                                    }else if(selectedRowSize < al.size()){
                                        // Fewer rows selected than copied - stop
                                        break;
                                    } else {
                                        
                                        // Go through the rows that are selected and fill in columns
                                        //
                                        for (int currentSelectedRow = 0; currentSelectedRow < selectedRowList.length && it.hasNext(); currentSelectedRow++) {
                                            
                                            //look at one row at a time
                                            // paste pasteString into the current column
                                            
                                            final String[] row = (String[]) it.next();
                                            final int paste_row = selectedRowList[currentSelectedRow];
                                            
                                            if(row.length > 0 && paste_row < _grid.getRowCount()){
                                                
                                                // The loop runs again only when the clipboard row
                                                // has a single value. That one value is repeated
                                                // into every selected column. A row with several
                                                // values is pasted once, in order, into the selected
                                                // columns. For example, with selected columns
                                                // [2,4,7], the row ["a","b"] sets column 2 to "a"
                                                // and column 4 to "b", while ["x"] sets all three
                                                // columns to "x".
                                                columnLoop:
                                                for (int currentSelectedColumn = 0; 
                                                     currentSelectedColumn < selectedColumnList.length  &&  
                                                     (currentSelectedColumn <= 0 || row.length == 1); 
                                                     currentSelectedColumn += row.length) {
                                                    
                                                    for (int j = 0; j < row.length && j + currentSelectedColumn < selectedColumnList.length; j++) {
                                                        
                                                        final int paste_col = selectedColumnList[currentSelectedColumn + j];
                                                        
                                                        if (paste_col < _grid.getColumnCount()) {
                                                            
                                                            if(valueCanBePasted(paste_row, paste_col)) {
                                                                if(_grid.isEditing()){
                                                                    _grid.getCellEditor().cancelCellEditing();
                                                                }
                                                                pasteCellValue(row[j],paste_row,paste_col);
                                                            }
                                                        } else {
                                                            // A selected column past the end of the grid stops
                                                            // this row's paste.
                                                            break columnLoop;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // An empty clipboard row, or a target row past the
                                                // end of the grid, ends the whole paste, including
                                                // any selected rows not yet reached.
                                                break outerRowLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                    } finally {
                        // The reader is closed and the grid repainted even when parsing or pasting
                        // throws, so cells already pasted are shown.
                        cb.close();
                        _grid.repaint();
                    }
                } catch (final Exception e) {
                    // Every failure is only logged, including clipboard content that has no string
                    // flavor. The top stack frame is used as the log message.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
        }
    }
    
    /**
     * a util returning the column indices 0..n-1 of the given table,
     * or an empty array if the table is null.
     * 
     * @param table
     */
    protected static int[] _getColumnList(RaptorGridTable table){
        if(table == null){
            // A null table gives an empty array rather than a NullPointerException.
            return  new int[0];
        }
        
        final int columns = table.getColumnCount();
        final int[] ret = new int[columns];
        for(int i = 0; i < columns; i++){
            ret[i] = i;
        }
        
        return ret;
    }
    
    
    /**
     * This is the value to use when copy it to the clipboard.
     * @param row
     * @param column
     */
    protected String getPastableCellValue(final int row, final int column){

        String text = null;
        
        final Object o = _grid.getValueAt(row, column);
        // A JLabel cell is copied by its text. If the text is empty, the accessible name is used,
        // then the accessible description, so an icon-only cell still yields something.
        if(o instanceof JLabel){
            final JLabel label = (JLabel)o;
            
            // Prefer the text of a JLabel.
            text = label.getText();
            
            if(text == null || text.length() == 0){
                
                // Then things like icons should be ignored - but at least they have an AccessibleName.
                //
                final AccessibleContext ac = label.getAccessibleContext();
                text = ac.getAccessibleName();
                if(text == null || text.length() == 0){
                    // as sanity default......if no accessibleName then use description
                    text = ac.getAccessibleDescription();
                }
                if(text == null){
                    text = EMPTY_STRING;
                }
            }
        } else {
            // For all other components - just use the string value...
            text = (o != null) ? getValue(row, column, Integer.MAX_VALUE) : _nullValue;
        }
        
        return text;
    }
    
    
    /**
     * Decodes an encoded drillLink by extracting and returning its meaningful text value.
     * Otherwise - return the passed in value.
     * 
     * @param value
     */
    protected String decodeDrillLink(String value){
        
        String ret = value;

        try {
            
            String sep = ":";
            // Link forms and results: "SQLDEV:LINK{|}a|b|c" uses "|" as the separator and yields
            // "b". "SQLDEV:LINK:a:b:c" uses ":" and also yields "b". The next-to-last part is
            // always the one chosen.
            if(value != null && value.startsWith("SQLDEV:LINK")){
                
                
                if(ret.startsWith("SQLDEV:LINK{")){
                    final int start = ret.indexOf('{') + 1;
                    final int end = ret.indexOf('}');
                    sep = ret.substring(start, end);
                    ret = ret.substring(end + 1); 
                } else if(ret.startsWith("SQLDEV:LINK:")){
                    final int start = ret.indexOf("LINK:") + 5;
                    ret = ret.substring(start);
                }
                
                // The separator is matched literally by String.split. With fewer
                // than two parts, the index goes out of range, the exception is caught, and the
                // original value is returned.
                final String[] part = ret.split(Pattern.quote(sep));
                ret = part[part.length - 2];
            }
            
        } catch(final RuntimeException e){
            // Just return the value
        }
        
        // A null or empty result falls back to the input unchanged.
        return (ret == null || ret.length() <= 0) ? value : ret; 
    }
    
    /**
     * Sets the value.
     * 
     * Allows subclasses place to override behavior.
     * 
     * @param value
     * @param row
     * @param column
     */
    protected void pasteCellValue(String value, int row, int column){
        // This is the single point where cut and paste write into cells. Cut uses it with an empty
        // string to clear a cell.
        setValue(value, row, column);
    }
    
    protected String getValue(int row, int column, int maxLength){
        final String ret = _grid.getDisplayValueAt(row, column, maxLength);
        return (ret != null) ? ret : _nullValue;
    }
    
    /**
     * Set the value.
     * @param value
     * @param row
     * @param column
     */
    protected void setValue(String value, int row, int column){
        _grid.setFromDisplayValueAt(value, row, column);
    }
    
    private String sanitizeStringForCopy(String copy) {
        // check the copied value for line breaks or tabs;
        // if found, wrap the copied value in double quotes
        Pattern patt = Pattern.compile("\r\n|[\r\n\u2028\u2029\u0085]|\t");
        Matcher m = patt.matcher(copy);
        return m.find() ? "\"" + copy + "\"" : copy;
    }
    
    // ================================================================================================
    
    /**
     * Reads text from a string in tab delimited form.
     */
    private class ClipBoardPasteAdapter {
        private BufferedReader _reader;
        public boolean _hasMore = true;
        private char _separator = '\t';
        private char _quotechar = '"';
    
        public ClipBoardPasteAdapter(String s){
            this(new BufferedReader(new StringReader(s)));
        }
        
        public ClipBoardPasteAdapter(BufferedReader bufReader){
            _reader = bufReader;
        }
    
        /**
         * Reads all rows into a List with each element being a String[] of
         * tokens.
         * 
         * @return a List of String[], with each String[] representing a line of
         *         the text.
         * @throws IOException
         *             if bad things happen during the read
         */
        public List readAllRows() throws IOException {
    
            final List allElements = new ArrayList();
            // Reading continues until the reader is exhausted. The null returned at the end of
            // input is not added, so the list holds only parsed lines.
            while (_hasMore) {
                final String[] nextLineAsTokens = readNextRow();
                if (nextLineAsTokens != null)
                    allElements.add(nextLineAsTokens);
            }
            return allElements;
    
        }
    
        /**
         * Reads the next line from the buffer and converts to a string array.
         * 
         * @return a string array with each tab-separated element as a separate
         *         entry.
         * 
         * @throws IOException
         *             if bad things happen during the read
         */
        public String[] readNextRow() throws IOException {
    
            final String nextLine = getNextRow();
            // When the end of input is reached, null is returned instead of a row.
            return _hasMore ? parseRow(nextLine) : null;
        }
    
        /**
         * Reads the next line from the reader.
         * 
         * @return the next line without trailing newline
         * @throws IOException
         *             if bad things happen during the read
         */
        private String getNextRow() throws IOException {
    
            final String nextLine = _reader.readLine();
            if (nextLine == null) {
                _hasMore = false;
            }
    
            // Returns the line without its terminator. Null means end of input, and after that
            // _hasMore stays false.
            return _hasMore ? nextLine : null;
        }
    
        /**
         * Parses an incoming String and returns an array of elements.
         * 
         * @param nextLine
         *            the string to parse
         * @return the tab-tokenized list of elements, or null if nextLine is null
         * 
         * @throws IOException
         *             if bad things happen during the read
         */
        private String[] parseRow(String nextLine) throws IOException {
    
            if (nextLine == null) {
                return null;
            }
    
            final List tokensOnThisLine = new ArrayList();
            StringBuffer sb = new StringBuffer();
            boolean inQuotes = false;
            do {
                if (inQuotes) {
                    // continuing a quoted section, reappend newline
                    sb.append("\n");
                    nextLine = getNextRow();
                    if (nextLine == null)
                        break;
                }
                for (int i = 0; i < nextLine.length(); i++) {
    
                    char c = nextLine.charAt(i);
                    if (c == _quotechar && !inQuotes && sb.length() == 0) {
                        inQuotes = true;
                    } else if (c == _quotechar && inQuotes
                               && (i + 1 == nextLine.length() || nextLine.charAt(i + 1) == _separator)) {
                        inQuotes = false;
                    } else if (c == _separator && !inQuotes) {
                        tokensOnThisLine.add(sb.toString());
                        sb = new StringBuffer(); // start work on next token
                    } else {
                        sb.append(c);
                    }
                }
            } while (inQuotes);
            // The last token is always added. An empty line gives [""], and a trailing tab gives a
            // trailing empty token.
            tokensOnThisLine.add(sb.toString());
    
            return (String[]) tokensOnThisLine.toArray(new String[0]);
    
        }
    
        /**
         * Close the underlying reader.
         * 
         * @throws IOException
         *             if the close fails
         */
        public void close() throws IOException {
            _reader.close();
        }
    }

    protected String getColumnName(int columnIndex){
        return _grid.getColumnName(columnIndex);
    }
    
    protected boolean valueCanBePasted(int rowIndex, int colunmIndex) {
        return _grid.isCellEditable(rowIndex, colunmIndex);
    }
}
