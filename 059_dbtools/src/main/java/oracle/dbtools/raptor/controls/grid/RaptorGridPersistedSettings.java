/*
 * Stores and restores a grid's layout and sort in the IDE preferences, with one hash structure per
 * grid under a common root. Saving writes newline-joined lists: the shown column names and their
 * preferred widths, matched by position, plus one tab-separated line for each sorted column.
 * Applying restores the sort first and refreshes the table if the model's sort string changes. It
 * then hides the columns that are not listed and sets widths by position. Deleting drops the
 * grid's entry and resets its columns.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.table.TableColumn;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

/**
 * The layout a user gave a grid, kept in the preferences under the grid's unique name (its
 * query): the columns shown, their order and widths, and the sort of its columns.
 */
public final class RaptorGridPersistedSettings {
    private static final String ROOT = "RaptorGridPersistedSettings"; //$NON-NLS-1$
    private static final String SHOWN = "shown"; //$NON-NLS-1$
    private static final String WIDTHS = "widths"; //$NON-NLS-1$
    private static final String SORT = "sort"; //$NON-NLS-1$

    private RaptorGridPersistedSettings() {
    }

    /**
     * A null name gives null, which callers treat as nothing to do. Without create, a grid that
     * has no entry also gives null.
     */
    private static HashStructure settings(String gridName, boolean create) {
        if (gridName == null) {
            return null;
        }
        HashStructure root = Preferences.getPreferences().getProperties().getOrCreateHashStructure(ROOT);
        // The key is the hex form of the name's String.hashCode, so a name whose hash is 97 is
        // kept under "61".
        String key = Integer.toHexString(gridName.hashCode());
        return create ? root.getOrCreateHashStructure(key) : root.getHashStructure(key);
    }

    /** Keeps the grid's column layout and sort. */
    public static void savePersistentSettings(RaptorGridTable table) {
        savePersistentSettings(table, true);
    }

    /**
     * Keeps the grid's sort and, with layout, its columns' order and widths.
     */
    public static void savePersistentSettings(RaptorGridTable table, boolean layout) {
        AbstractRaptorGridModel model = table.getGridModel();
        HashStructure s = settings(table.getGridUniqueName(), true);
        if (model == null || s == null || model.getGridColumns() == null) {
            return;
        }
        if (layout) {
            List<String> shown = new ArrayList<String>();
            List<String> widths = new ArrayList<String>();
            for (Enumeration<TableColumn> e = table.getColumnModel().getColumns(); e.hasMoreElements();) {
                TableColumn c = e.nextElement();
                // A column whose model index lies outside the grid's columns is skipped for both
                // lists, which keeps names and widths the same length.
                if (c.getModelIndex() >= 0 && c.getModelIndex() < model.getGridColumns().size()) {
                    shown.add(model.getGridColumns().get(c.getModelIndex()).getOriginal());
                    widths.add(Integer.toString(c.getPreferredWidth())); // as applied: an auto-fit is not laid out yet
                }
            }
            // These are parallel lists, so the n-th width belongs to the n-th name.
            s.putString(SHOWN, String.join("\n", shown)); //$NON-NLS-1$
            s.putString(WIDTHS, String.join("\n", widths)); //$NON-NLS-1$
        }
        List<String> sort = new ArrayList<String>();
        for (Object o : model.getGridColumns()) {
            GridColumn c = (GridColumn) o;
            GridColumnSortParameter p = c.getSortParameter();
            if (p != null) {
                // Each line holds enum names, e.g. "ENAME\t0\tDESCENDING\tLAST".
                // applyPersistentSettings parses them back with valueOf.
                sort.add(c.getOriginal() + "\t" + p.getSortOrder() + "\t" + p.getSortDir().name() + "\t" + p.getNullsOption().name()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        s.putString(SORT, String.join("\n", sort)); //$NON-NLS-1$
        try {
          // An IOException is logged and not passed on to the caller.
          Preferences.getPreferences().save();
        } catch (java.io.IOException e) {
          java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
        }
    }

    /** Gives the grid the kept layout and sort (columns it no longer has are passed over). */
    public static void applyPersistentSettings(RaptorGridTable table) {
        AbstractRaptorGridModel model = table.getGridModel();
        HashStructure s = settings(table.getGridUniqueName(), false);
        if (model == null || s == null || model.getGridColumns() == null) {
            return;
        }
        List<GridColumn> columns = model.getGridColumns();
        String sort = s.getString(SORT, ""); //$NON-NLS-1$
        // Read before the kept sort is applied, so a difference afterwards shows the rows were
        // fetched under another sort.
        String ranSort = model.getSortString();
        for (String line : sort.split("\n")) { //$NON-NLS-1$
            String[] f = line.split("\t"); //$NON-NLS-1$
            GridColumn c = find(columns, f[0]);
            // A line without all four fields, or naming a column the grid lacks, is skipped.
            if (f.length == 4 && c != null) {
                c.setSortParameter(new GridColumnSortParameter(Integer.parseInt(f[1]),
                    GridColumnSortParameter.SortDir.valueOf(f[2]), GridColumnSortParameter.NullsOption.valueOf(f[3])));
            }
        }
        if (!java.util.Objects.equals(ranSort, model.getSortString())) {
            try {
                table.refresh(); // the rows were fetched without the kept sort
            } catch (java.util.concurrent.ExecutionException e) {
                java.util.logging.Logger.getLogger(RaptorGridPersistedSettings.class.getName()).warning(String.valueOf(e));
            }
        }
        String shownText = s.getString(SHOWN, null);
        if (shownText == null || shownText.isEmpty()) {
            return;
        }
        List<GridColumn> shown = new ArrayList<GridColumn>();
        // Every column starts out hidden, and each listed name that is found moves its column to
        // shown. Because remove fails on a name listed twice, a column is shown only once.
        List<GridColumn> hidden = new ArrayList<GridColumn>(columns);
        String[] names = shownText.split("\n"); //$NON-NLS-1$
        String[] savedWidths = s.getString(WIDTHS, "").split("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> shownWidths = new ArrayList<String>();
        for (int j = 0; j < names.length; j++) {
            GridColumn c = find(columns, names[j]);
            if (c != null && hidden.remove(c)) {
                shown.add(c);
                // The width comes from the same position as the name, so the widths stay aligned
                // with the shown columns. A missing width becomes empty.
                shownWidths.add(j < savedWidths.length ? savedWidths[j] : ""); //$NON-NLS-1$
            }
        }
        // When no kept name matches, nothing is hidden and the current layout stays.
        if (shown.isEmpty()) {
            return;
        }
        table.hideColumns(hidden, shown);
        String[] widths = shownWidths.toArray(new String[0]);
        // Widths go to the column model by position and stop at whichever list is shorter. An
        // empty width fails to parse and is left as it is.
        for (int i = 0; i < widths.length && i < table.getColumnModel().getColumnCount(); i++) {
            try {
                table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widths[i]));
            } catch (NumberFormatException e) {
                // a width of another format is left as it is
            }
        }
    }

    /** Forgets the grid's kept settings; false when it had none. */
    public static boolean deletePersistentSettings(RaptorGridTable table) {
        HashStructure root = Preferences.getPreferences().getProperties().getOrCreateHashStructure(ROOT);
        String name = table.getGridUniqueName();
        // This is true only when the name is set and the root held an entry under its key. The
        // columns are reset only in that case.
        boolean had = name != null && root.remove(Integer.toHexString(name.hashCode())) != null;
        if (had && table.getGridModel() != null && table.getGridModel().getGridColumns() != null) {
            for (Object o : table.getGridModel().getGridColumns()) { // the grid's refresh shows it as the query gives it
                ((GridColumn) o).setSortParameter(null);
                ((GridColumn) o).setHidden(false);
            }
        }
        if (had) {
            try {
              Preferences.getPreferences().save();
            } catch (java.io.IOException e) {
              java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
            }
        }
        return had;
    }

    /** Forgets the kept sort of the grid with this unique name. */
    public static void removeLastSort(String gridName) {
        HashStructure s = settings(gridName, false);
        // The preferences are written only when a sort entry was actually removed.
        if (s != null && s.remove(SORT) != null) {
            try {
              Preferences.getPreferences().save();
            } catch (java.io.IOException e) {
              java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
            }
        }
    }

    /**
     * Returns the first column whose original name equals the given one exactly, with case, or
     * null.
     */
    private static GridColumn find(List<GridColumn> columns, String name) {
        for (GridColumn c : columns) {
            if (c.getOriginal() != null && c.getOriginal().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
