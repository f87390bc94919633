/*
 * Holds the visible terminal screen as one row-major char array plus one flag per row that marks
 * rows to be followed by a newline when read back as text. setBufferSize has to run before any
 * other method, because the arrays do not exist until then, and it blanks the whole screen.
 * Writers address cells by row and column through getLinearPosition, scrolling shifts characters
 * and row flags together by whole rows, and resize keeps the bottom rows of the old content.
 * toString, getString and getFirstLine rebuild text and add "\n" only after rows flagged by
 * newLine.
 */
package oracle.dbtools.raptor.timesten.grid.shell.buffer;

import java.awt.Point;
import java.util.Arrays;

public class CurrentScreenBuffer {

	public static int DIRECTION_UP = 1;
    public static int DIRECTION_DOWN = 2;
    
    /**
     * Cell (row, column) lives at index row*columnCount+column, so a whole row is one contiguous
     * slice.
     */
    private char[] visibleBuffer;
    private final static char EMPTY_CHAR = ' ';
    private int rowCount;
    private int columnCount;
    /**
     * One entry per row; scrolling and resizing move these flags in step with the rows they belong
     * to.
     */
    private boolean[] endOfLines;
    
    public void clearBuffer(){
        Arrays.fill(visibleBuffer, EMPTY_CHAR);
    }
    
    /**
     * Replaces both arrays and drops all old content; for example 80 by 24 gives 1920 blank cells
     * and 24 false flags.
     */
    public void setBufferSize(int width, int height){
        this.columnCount = width;
        this.rowCount = height;
        this.endOfLines = new boolean[rowCount];
        this.visibleBuffer = new char[this.rowCount*this.columnCount];
        clearBuffer();
    }
    
    public void resize(int columns, int rows){
        // Shares the class-wide lock with scrollBuffer, so a resize and a scroll on any instance
        // never interleave.
        synchronized(CurrentScreenBuffer.class){
        char[] oldBuffer = visibleBuffer;
        boolean[] oldEndOfLines = endOfLines;
        int oldRows = this.rowCount;
        int oldColumns = this.columnCount;
        
        setBufferSize(columns, rows);
        
        int validColumns = Math.min(oldColumns, columnCount);
        int validRows = Math.min(oldRows, rowCount);

        // The bottom rows survive: shrinking from 24 to 20 rows copies old rows 4..23 to new rows
        // 0..19, and growing from 20 to 24 copies old rows 0..19 to new rows 4..23 with blank rows
        // on top. Columns beyond the narrower width are cut off on the right.
        int oldFromRow = oldRows-validRows;
        int newFromRow = rowCount-validRows;
        for (int row = 0; row < validRows; row++) {
            System.arraycopy(oldBuffer, (oldFromRow+row)*oldColumns, visibleBuffer, (newFromRow+row)*columnCount, validColumns);
        }
        System.arraycopy(oldEndOfLines, oldFromRow, endOfLines, newFromRow, validRows);
        }
    }
    
    public char getChar(int row, int column){
        return visibleBuffer[getLinearPosition(row, column)];
    }
    
    /**
     * Nothing is bounds-checked, so a column past the row end lands in a following row.
     */
    public void insertChar(int row, int column, char c){
        visibleBuffer[getLinearPosition(row, column)] = c;
    }
    
    /**
     * Characters are written contiguously from the start cell and wrap into the next rows; running
     * past the last cell throws ArrayIndexOutOfBoundsException.
     */
    public void insertString(String s, int row, int column){
        int index = 0;
        int position = getLinearPosition(row, column);
        for (int i = position; i < position+s.length(); i++) {
            visibleBuffer[i] = s.charAt(index);
            index++;
        }
    }
    
    public void insertByteArray(byte[] buffer, int offset, int length, int row, int column){
        int index = 0;
        int position = getLinearPosition(row, column);
        for (int i = position; i < position+length; i++) {
            visibleBuffer[i] = (char)buffer[offset+index];
            index++;
        }
    }
    
    public int getLinearPosition(int row, int column){
        return row*columnCount+column;
    }
    
    /**
     * The Point holds the column in x and the row in y; with 80 columns, index 170 gives Point(10,
     * 2).
     */
    public Point getMatrixPosition(int linearPosition){
        int matrixRow = linearPosition/columnCount;
        int matrixColumn = linearPosition%columnCount;
        return new Point(matrixColumn, matrixRow); 
    }
    
    public void scrollUp(int rows){
        scrollBuffer(rows, DIRECTION_UP);
    }
    
    public void scrollDown(int rows){
        scrollBuffer(rows, DIRECTION_DOWN);
    }
    
    public void scrollBuffer(int rows, int direction){
        synchronized(CurrentScreenBuffer.class){
        // Rows are turned into a character count. Scrolling up by 1 on an 80 by 24 screen copies
        // cells 80..1919 to 0..1839 and blanks 1840..1919; scrolling down does the reverse and
        // blanks the top rows, and the row flags move the same way.
        int scrollLenght = rows*columnCount; 
        if(CurrentScreenBuffer.DIRECTION_UP == direction){
            for (int i = 0; i < visibleBuffer.length-scrollLenght; i++) {
                visibleBuffer[i] = visibleBuffer[scrollLenght+i]; 
            }
            for (int i = visibleBuffer.length-scrollLenght; i < visibleBuffer.length; i++) {
                visibleBuffer[i] = EMPTY_CHAR; 
            }
            for (int i = 0; i < endOfLines.length-rows; i++) {
                endOfLines[i] = endOfLines[i+rows]; 
            }
            Arrays.fill(this.endOfLines, this.endOfLines.length - rows, this.endOfLines.length, false);
        } else if(CurrentScreenBuffer.DIRECTION_DOWN == direction){
            // Copies from the end backwards because source and target overlap; a forward copy
            // would overwrite cells before they are read.
            for (int i = visibleBuffer.length-1; i >= scrollLenght; i--) {
                visibleBuffer[i] = visibleBuffer[i-scrollLenght]; 
            }
            for (int i = 0; i < scrollLenght; i++) {
                visibleBuffer[i] = EMPTY_CHAR; 
            }
            for (int i = endOfLines.length-1; i >= rows; i--) {
                endOfLines[i] = endOfLines[i-rows]; 
            }
            Arrays.fill(this.endOfLines, 0, rows, false);
        } else {
            throw new IllegalArgumentException("The scrolling direction is not supported");
        }
        }
    }

    @Override
    public String toString(){
        // Capacity allows one extra character per row for a possible newline.
        int length = visibleBuffer.length+rowCount;
        StringBuffer sb = new StringBuffer(length);
        for(int i = 0, endOfLineIndex = 0; i < visibleBuffer.length; i+=columnCount){
            if(i+columnCount > visibleBuffer.length){
                sb.append(visibleBuffer, i, visibleBuffer.length%columnCount);
                if(endOfLines[endOfLineIndex]){
                    sb.append("\n");
                }
            } else {
                sb.append(visibleBuffer, i, columnCount);
                if(endOfLines[endOfLineIndex]){
                    sb.append("\n");
                }
            }
            endOfLineIndex++;
        }
        return sb.toString();
    }

	/**
	 * Blanks from the given column through the last cell of that row.
	 */
	public void cleanRestOfLine(int row, int column) {
        int from = getLinearPosition(row, column);
        int to = getLinearPosition(row, columnCount);
        for (int i = from; i < to; i++) {
            if(i < visibleBuffer.length){
                visibleBuffer[i] = EMPTY_CHAR;
            }
        }
    }
    
    /**
     * Points carry the column in x and the row in y; the two ends are put in order, and the end
     * cell is excluded.
     */
    public String getString(Point from, Point to){
        int start = getLinearPosition(from.y, from.x);
        int end = getLinearPosition(to.y, to.x);
        if(start <= end){
            return getStringHelper(start, end);
        } else {
            return getStringHelper(end, start);
        }
    }
    
    private String getStringHelper(int start, int end){
        StringBuffer sb = new StringBuffer(end-start);
        // Both ends are clamped to the array, so a selection reaching past the screen is cut
        // short.
        if(start < 0){
            start = 0;
        }
        if(end >= visibleBuffer.length){
            end = visibleBuffer.length;
        }
        for (int i = start; i < end; i++) {
            // A newline goes before the first cell of each new row when the previous row is
            // flagged, but never before the start cell; with 80 columns, start 75 and end 165,
            // rows 0 and 1 are checked at indexes 80 and 160.
            if(i != 0 && i%columnCount == 0 && i != start){
                int row = (i/columnCount)-1;
                if(endOfLines[row]){
                    sb.append("\n");
                }
            }
            sb.append(visibleBuffer[i]);
        }
        return sb.toString();
    }

	/**
	 * Returns exactly columnCount characters, trailing blanks included.
	 */
	public String getFirstLine() {
		String result = new String(this.visibleBuffer, 0, columnCount);
		if(endOfLines[0]){
			result += "\n";
		}
		return result;
	}

	/**
	 * Rows outside the screen are ignored.
	 */
	public void newLine(int row) {
		if(row < endOfLines.length){
			endOfLines[row] = true;
		}
	}

}
