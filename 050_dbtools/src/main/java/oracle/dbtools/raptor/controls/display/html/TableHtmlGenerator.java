package oracle.dbtools.raptor.controls.display.html;

/**
 * The HTML writer of the table-like display styles: their rows are written as a table, the way
 * {@link oracle.dbtools.raptor.controls.display.DisplayHtml} writes a report's rows. A style names
 * it when it registers ({@link oracle.dbtools.raptor.controls.display.DisRegObject}).
 */
public class TableHtmlGenerator {
}
