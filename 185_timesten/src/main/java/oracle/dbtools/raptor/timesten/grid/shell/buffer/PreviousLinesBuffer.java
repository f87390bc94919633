/*
 * Keeps a bounded, oldest-first list of text lines that have left the live screen, dropping the
 * oldest once the limit is reached. getSelectedText cuts a selection out of these lines using
 * Points whose y is a list index and whose x is a character offset. removeLines takes lines back
 * off the newest end, and toString joins all stored lines.
 */
package oracle.dbtools.raptor.timesten.grid.shell.buffer;

import java.awt.Point;
import java.util.LinkedList;

public class PreviousLinesBuffer {
    
    private int maxNumberOfLines;
    private LinkedList<String> lines;
    
    public PreviousLinesBuffer(int maxNumberOfLines) {
        this.maxNumberOfLines = maxNumberOfLines;
        lines = new LinkedList<String>();
    }
    
    /**
     * With a limit of 100, the 101st append removes index 0 first, so the list never grows past
     * the limit.
     */
    public void appendLine(String line){
        if(lines.size() >= maxNumberOfLines){
            lines.removeFirst();
        }
        lines.add(line);
    }
    
    public String getSelectedText(int columnCount, Point from, Point to){
        Point start = from;
        Point end = to;
        // Puts the two ends in reading order, first by row and then, on the same row, by column.
        if(from.y > to.y){
            start = to;
            end = from;
        }
        if(from.y == to.y && from.x > to.x){
            start = to;
            end = from;
        }
        // A start row beyond the limit can't be in the list, so the selection is empty.
        if(start.y > maxNumberOfLines){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // The newest stored line lies under the live screen's first row (the terminal draws the
        // screen one row over the scroll-back), so that row's text comes from the screen buffer.
        for (int i = start.y; i <= end.y && i < lines.size()-1; i++) {
            String line = lines.get(i);
            if(i == start.y){
                if(start.y == end.y){
                    // Offsets are clamped to the line length, so a selection wider than a short
                    // line takes what exists instead of throwing.
                    sb.append(line.substring(Math.min(start.x, line.length()), Math.min(end.x, line.length())));
                } else {
                    sb.append(line.substring(Math.min(start.x, line.length())));
                }
            } else if(i == end.y){
                sb.append(line.substring(0, Math.min(end.x, line.length())));
            } else {
                // Lines are appended with no separator added between them.
                sb.append(line);
            }
        }
        return sb.toString();
    }
    
    /**
     * Removes from the newest end and stops quietly once the list is empty.
     */
    public void removeLines(int numberOfLines){
        for (int i = 0; i < numberOfLines; i++) {
            if(!lines.isEmpty()){
                lines.removeLast();
            }
        }
    }
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        for (String line : lines) {
            buffer.append(line);
        }
        return buffer.toString();
    }

}
