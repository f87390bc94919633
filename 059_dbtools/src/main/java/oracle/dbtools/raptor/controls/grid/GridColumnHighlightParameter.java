package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;

/**
 * A column whose value marks the rows to highlight, and their color.
 */
public class GridColumnHighlightParameter {
    private final String _columnName;
    private final Color _highlightColor;

    public GridColumnHighlightParameter(String columnName, Color highlightColor) {
        _columnName = columnName;
        _highlightColor = highlightColor;
    }

    public String getColumnName() {
        return _columnName;
    }

    public Color getHighlightColor() {
        return _highlightColor;
    }
}
