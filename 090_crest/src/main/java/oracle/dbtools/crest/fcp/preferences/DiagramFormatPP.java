/*
 * Builds a two-tab preferences page for diagram formatting. One tab holds a table of per-object
 * fonts and colors, edited through a separate dialog; the other holds a table of per-object line
 * colors and widths, edited in place. onEntry fills two working lists with copies of the entries
 * in the inherited settings, and the table models read and write those lists directly. onExit puts
 * the list entries back into the settings, and apply serializes the settings into the current
 * design. The constructor's two panel builders create the lists and tables, so both exist before
 * onEntry runs.
 */
package oracle.dbtools.crest.fcp.preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.swingui.GUIConfiguration;
import oracle.dbtools.crest.util.ColorChooserDialog;
import oracle.dbtools.crest.util.Messages;
import oracle.dbtools.crest.util.TopViewColorDialog;
import oracle.dbtools.crest.util.gui.swing.JLWComboBox;
import oracle.dbtools.crest.util.options.format.DefaultFontAndColor;
import oracle.dbtools.crest.util.options.format.DefaultLineWidthAndColor;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.TraversableContext;

final class DiagramFormatPP extends AbstractPP {

    private static final long serialVersionUID = 1956410953457357656L;

    /**
     * Working lists behind the two tables, holding DefaultFontAndColor and
     * DefaultLineWidthAndColor entries; the table models use a row index straight as a list index.
     */
    private List defaultFCList;
    private List defaultLWCList;
    private JTable tbDefaultFC;
    private JTable tbDefaultLWC;

    public DiagramFormatPP() {
        this.setHelpID("DIAGRAM_FORMAT_PREFS_PANEL");

        JTabbedPane propTab = new JTabbedPane();
        
        // Each builder assigns one list field and one table field, which onEntry, onExit and the
        // table models depend on.
        createDefaultFCPanel(propTab);
        createDefaultLineFCPanel(propTab);

        this.add(propTab, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, -1));
    }

    public void onEntry(TraversableContext tc) {
        // Clearing first stops the rows from piling up on repeated visits, and copy() means table
        // edits change only these working entries until onExit hands them back to the settings.
        defaultFCList.clear();
        for(DefaultFontAndColor fc : (List<DefaultFontAndColor>) settings.getDefaultFCObjects()) {
            defaultFCList.add(fc.copy());
        }
        // updateUI is used here to make the table pick up the reloaded rows.
        tbDefaultFC.updateUI();

        defaultLWCList.clear();
        for(DefaultLineWidthAndColor lc : (List<DefaultLineWidthAndColor>) settings.getDefaultLWCObjects())
            defaultLWCList.add(lc.copy());
        tbDefaultLWC.updateUI();
    }

    public void onExit(TraversableContext tc) {
        // The settings lists are refilled with the edited working objects themselves, so
        // afterwards the settings and these lists share the same entry objects.
        this.settings.getDefaultFCObjects().clear();
        for(Object obj : this.defaultFCList) {
            DefaultFontAndColor fc = (DefaultFontAndColor) obj;
            this.settings.getDefaultFCObjects().add(fc);
        }
        this.settings.getDefaultLWCObjects().clear();
        for(Object obj : this.defaultLWCList) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) obj;
            this.settings.getDefaultLWCObjects().add(lwc);
        }

        // Persistent preferences are written only when the current design is named Untitled_1 and
        // the application view holds exactly one design; otherwise the edits reach only the
        // inherited settings.
        if(this.getCurrentDesign().getName().equals("Untitled_1") && this.getApplicationView().getDesigns().size() == 1) {    // NOI18N
            DiagramFormatPreferences preferences = this.getDiagramFormatPreferences(tc);
            preferences.setDefaultFCObjects(this.defaultFCList);
            preferences.setDefaultLWCObjects(this.defaultLWCList);
        }
    }

    public void apply(ApplyEvent e) {
    	try {
			// The whole settings state is stored as a string on the current design; the finally
			// block clears DefaultFontAndColor's modified state even when saving throws.
			this.getCurrentDesign().setDlSettings(settings.saveSettingsToString());
		} finally {
			DefaultFontAndColor.clearModified();
		}
    }

    private void createDefaultFCPanel(JTabbedPane jtab) {
        this.defaultFCList = new ArrayList();

        this.tbDefaultFC = new JTable(new DefaultFCModel());
        this.tbDefaultFC.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // One renderer instance serves columns 1 and 2; it shows the background or the foreground
        // color depending on the column index it receives.
        FontsAndColorsCellRenderer renderer = new FontsAndColorsCellRenderer();
        this.tbDefaultFC.getColumnModel().getColumn(1).setCellRenderer(renderer);
        this.tbDefaultFC.getColumnModel().getColumn(2).setCellRenderer(renderer);
        this.tbDefaultFC.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                // A double-click opens TopViewColorDialog on the selected row's live working
                // entry; the checks skip the click when nothing is selected or the row is outside
                // the list.
                if(e.getClickCount() == 2) {
                    int row = DiagramFormatPP.this.tbDefaultFC.getSelectedRow();
                    if(row != -1 && DiagramFormatPP.this.defaultFCList.size() > 0 && row < DiagramFormatPP.this.defaultFCList.size()) {
                        DefaultFontAndColor fc = (DefaultFontAndColor)DiagramFormatPP.this.defaultFCList.get(row);
                        TopViewColorDialog tvcDialog = new TopViewColorDialog(fc);
                        tvcDialog.setVisible(true);
                        // Refreshing after the dialog makes the table show any change the dialog
                        // made to the entry.
                        DiagramFormatPP.this.tbDefaultFC.updateUI();
                    }
                }
            }
        });
        JScrollPane pane = new JScrollPane(this.tbDefaultFC);

        JPanel buttonp = new JPanel(new GridLayout(1,2));
        GUIConfiguration uiConfig = GUIConfiguration.getInstance();

        JButton modify = new JButton(uiConfig.getIcon("EDIT_ICON", this.getPreferredIconSize()));   // NOI18N
        modify.setToolTipText(Messages.getString("OptionsDialog.Modify"));
        // The toolbar edit button takes the same path as a double-click, for the currently
        // selected row.
        modify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = DiagramFormatPP.this.tbDefaultFC.getSelectedRow();
                if(row != -1 && DiagramFormatPP.this.defaultFCList.size() > 0 && row < DiagramFormatPP.this.defaultFCList.size()) {
                    DefaultFontAndColor fc = (DefaultFontAndColor) DiagramFormatPP.this.defaultFCList.get(row);
                    TopViewColorDialog tvcDialog = new TopViewColorDialog(fc);
                    tvcDialog.setVisible(true);
                    DiagramFormatPP.this.tbDefaultFC.updateUI();
                }
            }
        });

        JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.add(modify);
        buttonp.add(toolbar);

        JPanel pnl = new JPanel(new GridBagLayout());
        pnl.add(buttonp, new GridBagConstraints(0,0,1,1,1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        pnl.add(pane, new GridBagConstraints(0,1,1,1,1.0,1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0, 0));

        jtab.add(Messages.getString("OptionsDialog.DefaultObjectFontsAndColors"), pnl);
    }

    private void createDefaultLineFCPanel(JTabbedPane jtab) {
        this.defaultLWCList = new ArrayList();

        this.tbDefaultLWC = new JTable(new DefaultLWCModel());
        this.tbDefaultLWC.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Column 1 shows the line color as a filled cell and edits it with ColorEditor; column 2
        // shows the width as an icon and edits it with a combo box.
        TableColumn column = this.tbDefaultLWC.getColumnModel().getColumn(1);
        column.setCellRenderer(new LineColorCellRenderer());
        column.setCellEditor(new ColorEditor());

        column = this.tbDefaultLWC.getColumnModel().getColumn(2);
        column.setCellRenderer(new LineWidthCellRenderer());
        column.setCellEditor(new LWCCellEditor());
        // Equal minimum and maximum pin the width column at 130 pixels.
        column.setMinWidth(130);
        column.setMaxWidth(130);

        JScrollPane pane = new JScrollPane(this.tbDefaultLWC);

        JPanel pnl = new JPanel(new GridBagLayout());
        pnl.add(pane, new GridBagConstraints(0,0,1,1,1.0,1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0, 0));
        jtab.add(Messages.getString("OptionsDialog.DefaultLineWidthsAndColors"), pnl);
    }

    private DiagramFormatPreferences getDiagramFormatPreferences(TraversableContext tc) {
        // Each call wraps the panel context's property storage, so edits land in the storage that
        // context provides.
        return DiagramFormatPreferences.getInstance(tc.getPropertyStorage());
    }

    /**
     * Maps widths 1 to 6 onto JLWComboBox.ICON_1 to ICON_6; because this one label is reused for
     * every cell, a width outside that range matches no case and leaves the label's previous icon
     * in place.
     */
    static class LineWidthCellRenderer extends JLabel implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) value;
            this.setOpaque(true);
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setBackground(Color.WHITE);
            switch(lwc.getWidth()) {
                case 1:
                    this.setIcon(JLWComboBox.ICON_1);
                    break;
                case 2:
                    this.setIcon(JLWComboBox.ICON_2);
                    break;
                case 3:
                    this.setIcon(JLWComboBox.ICON_3);
                    break;
                case 4:
                    this.setIcon(JLWComboBox.ICON_4);
                    break;
                case 5:
                    this.setIcon(JLWComboBox.ICON_5);
                    break;
                case 6:
                    this.setIcon(JLWComboBox.ICON_6);
                    break;
            }
            return this;
        }
    }

    /**
     * Draws the cell as a solid block of the entry's line color, with no text.
     */
    static class LineColorCellRenderer extends JLabel implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) value;
            this.setOpaque(true);
            this.setBackground(lwc.getColor());
            return this;
        }
    }

    static class LWCCellEditor extends DefaultCellEditor {
        /**
         * Field initializers run after super(...) returns, so getComponent already yields the
         * JLWComboBox passed to the superclass constructor.
         */
        JLWComboBox cbox = (JLWComboBox) this.getComponent();
        LWCCellEditor() {
            super(new JLWComboBox());
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // A fresh model is built from JLWComboBox.getItems() each time editing starts, and the
            // entry's width, 1 to 6, selects the matching icon; the item picked later reaches
            // DefaultLWCModel.setValueAt, which turns it back into a width.
            this.cbox.setModel(new DefaultComboBoxModel(JLWComboBox.getItems().toArray()));
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) value;
            switch(lwc.getWidth()) {
                case 1:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_1);
                    break;
                case 2:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_2);
                    break;
                case 3:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_3);
                    break;
                case 4:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_4);
                    break;
                case 5:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_5);
                    break;
                case 6:
                    this.cbox.setSelectedItem(JLWComboBox.ICON_6);
                    break;
            }
            return this.cbox;
        }
    }

    /**
     * Serves both color columns of the font-and-color table: column 1 gets the background color,
     * any other column the foreground color.
     */
    static class FontsAndColorsCellRenderer extends JLabel implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            DefaultFontAndColor fc = (DefaultFontAndColor) value;
            this.setOpaque(true);
            if(column == 1)
                this.setBackground(fc.getBackgroundColor());
            else
                this.setBackground(fc.getForegroundColor());
            return this;
        }
    }

    /**
     * Edits the line color column through a button that opens a color chooser; the picked Color
     * becomes the cell value, which the table passes to DefaultLWCModel.setValueAt for column 1.
     */
    public static class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        Color currentColor;
        JButton button;
        protected static final String EDIT = "edit";
        public ColorEditor() {
            this.button = new JButton();
            this.button.setActionCommand(EDIT);
            this.button.addActionListener(this);
            this.button.setBorderPainted(false);
        }

        public void actionPerformed(ActionEvent e) {
            if(EDIT.equals(e.getActionCommand())) {
                this.button.setBackground(this.currentColor);
                ColorChooserDialog dialog = new ColorChooserDialog(null, Messages.getString("OptionsDialog.PickColor"), this.currentColor);
                // A null result, as when the chooser closes without a pick, keeps the color
                // captured in getTableCellEditorComponent, so the stored color stays unchanged.
                Color temp = dialog.showDialog();
                if(temp != null) 
                    this.currentColor = temp;
                // Stopping the edit makes the table read getCellEditorValue and store it, so one
                // button press completes the whole edit.
                fireEditingStopped();
            }
        }

        public Object getCellEditorValue() {
            return this.currentColor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) value;
            // Captures the entry's current color as the fallback value if the chooser returns
            // nothing.
            this.currentColor = lwc.getColor();
            return this.button;
        }
    }

    /**
     * Rows are the entries of defaultLWCList in list order; the columns are class name, color and
     * width.
     */
    public class DefaultLWCModel extends AbstractTableModel {
        public int getColumnCount() {
            return 3;
        }

        public int getRowCount() {
            return DiagramFormatPP.this.defaultLWCList.size();
        }

        public String getColumnName(int column) {
            if(column == 0) {
                return Messages.getString("OptionsDialog.DesignObject");
            } else if(column == 1) {
                return Messages.getString("OptionsDialog.Color");
            } else if(column == 2) {
                return Messages.getString("OptionsDialog.Width");
            }
            return "";
        }

        public boolean isCellEditable(int row, int column) {
            // The class-name column is read-only, while color and width are edited in place.
            return column > 0;
        }

        public Class getColumnClass(int column) {
            // Row 0's value decides each column's class, so columns 1 and 2 report
            // DefaultLineWidthAndColor and the renderers and editors set above receive whole
            // entries.
            return getValueAt(0, column).getClass();
        }

        public Object getValueAt(int row, int column) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) DiagramFormatPP.this.defaultLWCList.get(row);
            if(column == 0) {
                return lwc.getClassName();
            } else if(column == 1 || column == 2) {
                // Both columns return the entry itself, leaving the renderer or editor to pick out
                // the color or the width.
                return lwc;
            }
            return (row * column);
        }

        public void setValueAt(Object value, int row, int column) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) DiagramFormatPP.this.defaultLWCList.get(row);
            if(column == 1)
                lwc.setColor((Color)value);
            else if(column == 2)
                lwc.setWidth(JLWComboBox.IndexOf(value) + 1);
        }
    }

    /**
     * Read-only view of defaultFCList; its entries change only through TopViewColorDialog, opened
     * by a double-click or the edit button.
     */
    public class DefaultFCModel extends AbstractTableModel {
        public int getColumnCount() {
            return 4;
        }

        public int getRowCount() {
            return DiagramFormatPP.this.defaultFCList.size();
        }

        public String getColumnName(int column) {
            if(column == 0) {
                return Messages.getString("OptionsDialog.DesignObject");
            } else if(column == 1) {
                return Messages.getString("OptionsDialog.Background");
            } else if(column == 2) {
                return Messages.getString("OptionsDialog.Foreground");
            } else if(column == 3) {
                return Messages.getString("OptionsDialog.TitleFont");
            }
            return "";
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Class getColumnClass(int column) {
            return getValueAt(0, column).getClass();
        }

        public Object getValueAt(int row, int column) {
            DefaultFontAndColor fc = (DefaultFontAndColor) DiagramFormatPP.this.defaultFCList.get(row);
            if(column == 0) {
                return fc.getClassName();
            } else if(column == 1 || column == 2) {
                return fc;
            } else if(column == 3) {
                // Shows only the first editable font's name, so every entry needs at least one
                // editable font.
                FontObject fo = (FontObject)fc.getEditableFonts().get(0);
                return fo.getFont().getName();
            }
            return (row * column);
        }
    }
}
