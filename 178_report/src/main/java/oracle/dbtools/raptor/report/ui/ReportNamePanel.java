package oracle.dbtools.raptor.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import oracle.dbtools.raptor.controls.display.DisplayConstants;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.ide.util.ResourceUtils;

/**
 * The panel for the name, style, tooltip, and description of the report.
 */
public class ReportNamePanel extends JPanel {
    /**
     * Property id for the 'name' field.
     */
    public static final String NAME = "NAME";

    /**
     * Property id for the 'NLS style' field.
     */
    public static final String STYLE = "STYLE";

    private static final long serialVersionUID = 1L;

    private JTextField _tip;

    private JTextArea _desc;

    private JTextField _name;

    private JComboBox _style;

    private ReportSQLEditor sqlEditor;

    private JPanel sqlEditorPanel;

    private Component glue;

    /**
     * Construct the panel.
     *
     * @param context the report tree context
     * @param listener the property change listener
     */
    public ReportNamePanel(ReportTreeContext context, PropertyChangeListener listener) {
        init(context, listener);
    }

    private void init(final ReportTreeContext context, final PropertyChangeListener listener) {
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(300, 300));

        //
        // Create the labels for the name, description, tooltip, and style
        //
        JLabel l1 = new JLabel();
        JLabel l2 = new JLabel();
        JLabel l3 = new JLabel();
        JLabel l4 = new JLabel();

        //
        // Create the name text field
        //
        _name = new JTextField();
        _name.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // The event is deferred so that it carries the field's text after the typed
                // character has been inserted; read at once, it would still hold the old text.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The old value is always null, so listeners receive every keystroke as a
                        // change, even when the text comes out the same.
                        listener.propertyChange(new PropertyChangeEvent(_name, NAME, null, _name.getText()));
                    }
                });
            }
        });
        add(l1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10,
                                                                                                                           6, 0, 6), 0, 0));
        add(_name, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                          new Insets(10, 0, 0, 8), 0, 0));

        //
        // Create the style combo box
        //
        _style = new JComboBox();
        for (String style : DisplayRegistry.getNLSStyles()) {
            _style.addItem(style);
        }
        // The selection is set before the item listener is added, so this default raises no STYLE
        // event.
        _style.setSelectedItem(DisplayConstants.REPORT_STYLES.TABLE.getNLSName());
        _style.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // This fires for both the deselected and the selected item, so one change of style
                // reaches the listener twice.
                listener.propertyChange(new PropertyChangeEvent(_style, STYLE, null, _style.getSelectedItem()));
            }
        });
        add(l4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,
                                                                                                                               6, 0, 6), 0, 0));
        add(_style, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                           new Insets(10, 0, 0, 8), 0, 0));

        EditMode mode = context.mode();
        // A panel in EDIT mode never shows the SQL editor, so it needs no listener for mode
        // changes.
        if (mode != EditMode.EDIT) {
            context.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Switching between NEW and NEW_ADVANCED is reported as "MODE"; only NEW shows
                    // the SQL editor.
                    if (evt.getPropertyName().equals("MODE")) {
                        setSQLUI(context.mode());
                    }
                }
            });
        }


        //
        // Create the description text field with a scroll bar
        //
        _desc = new JTextArea();
        _desc.setRows(5);
        _desc.setLineWrap(true); //wrap the text
        _desc.setWrapStyleWord(true); //don't split words
        // The fixed preferred size is set on the scroll pane, so the area itself can grow and
        // long text scrolls all the way.
        JScrollPane scrollPane = new JScrollPane(_desc, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new Dimension(200, 300));
        add(l2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,
                                                                                                                               6, 0, 6), 0, 0));
        add(scrollPane, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 0, 0, 8), 0, 0));

        //
        // Create the tooltip text field
        //
        _tip = new JTextField();
        // The labels are bound here, once _name, _desc, _tip and _style all exist.
        ResourceUtils.resLabel(l1, _name, ReportArb.getString("NAME"));
        ResourceUtils.resLabel(l2, _desc, ReportArb.getString("DESCRIPTION"));
        ResourceUtils.resLabel(l3, _tip, ReportArb.getString("TOOLTIP"));
        ResourceUtils.resLabel(l4, _style, ReportArb.getString("STYLE"));
        add(l3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10,
                                                                                                                               6, 0, 6), 0, 0));
        add(_tip, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                         new Insets(10, 0, 0, 8), 0, 0));

        //
        // Create the SQL input panel
        //
        if (mode != EditMode.EDIT) {
            // sqlEditor exists only outside EDIT mode, so getSQL and setSQL throw a
            // NullPointerException on a panel built in EDIT mode.
            sqlEditor = new ReportSQLEditor(context, "");

            JPanel p = new JPanel(new GridBagLayout());
            p.setBorder(new LineBorder(Color.LIGHT_GRAY));
            p.add(sqlEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(5,5,5,5), 0, 0));
 
            sqlEditorPanel = new JPanel(new GridBagLayout());
            sqlEditorPanel.add(new JLabel(ReportArb.getString("SQL_LABEL")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,0,5,0), 0, 0));
            sqlEditorPanel.add(p, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,
                    0));

            add(sqlEditorPanel, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.BOTH, new Insets(10, 6, 0, 8), 0, 0));
        }
        // The glue takes the same cell as the SQL panel (row 4), and setSQLUI shows only one of
        // them, so the rows above stay packed at the top either way.
        glue = Box.createGlue();
        add(glue, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(10, 6, 0, 8), 0, 0));

        // This must run after both sqlEditorPanel and glue are built, because setSQLUI
        // dereferences glue.
        setSQLUI(mode);
    }

    /**
     * Get the report style.
     *
     * @return the style
     */
    public String getStyle() {
        // This depends on the combo keeping the order of DisplayRegistry.getNLSStyles(), since the
        // style type is looked up by index.
        return DisplayRegistry.getStyleType(_style.getSelectedIndex());
    }

    /**
     * Get the NLS report style.
     *
     * @return the style
     */
    public String getNLSStyle() {
        return (String)_style.getSelectedItem();
    }

    /**
     * Get the report name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return _name.getText();
    }

    /**
     * Get the report description.
     *
     * @return the description
     */
    public String getDesc() {
        return _desc.getText();
    }

    /**
     * Get the report tool tip.
     *
     * @return the tool tip
     */
    public String getTip() {
        return _tip.getText();
    }

    /**
     * Set the report info.
     *
     * @param name the report name
     * @param desc the report description
     * @param tip the report tool tip
     * @param style the report style
     */
    public void setInfo(String name, String desc, String tip, String style) {
        if (name == null) {
            _name.setText("");
        } else {
            _name.setText(name);
        }
        // desc and tip are passed through as given, while name is mapped from null to an empty
        // string.
        _desc.setText(desc);
        _tip.setText(tip);
        // A null or empty style falls back to TABLE, the same default the constructor sets.
        if (style != null && !style.isEmpty()) {
            String nlsStyle = DisplayRegistry.getNLSStyle(style);
            _style.setSelectedItem(nlsStyle);
        } else {
            // default the style to table
            _style.setSelectedItem(DisplayConstants.REPORT_STYLES.TABLE.getNLSName());
        }
    }

    /**
     * Get the SQL statement.
     *
     * @return the SQL statement
     */
    public String getSQL() {
        // Leading whitespace, trailing whitespace and a final semicolon after a query are removed
        // by ReportSQLEditor.getSql.
        return sqlEditor.getSql();
    }

    /**
     * Set the SQL statement.
     *
     * @param sql the SQL statement
     */
    public void setSQL(String sql) {
        sqlEditor.refreshSQL(sql);
    }

    /**
     * Only NEW shows the SQL editor; EDIT and NEW_ADVANCED show the glue instead, so exactly one
     * of the two is visible in row 4.
     */
    private void setSQLUI(EditMode mode) {
        if (sqlEditorPanel != null) {
            sqlEditorPanel.setVisible(mode == EditMode.NEW);
        }
        glue.setVisible(mode != EditMode.NEW);

        // Revalidation is needed so the layout takes back the space of whichever component was
        // just hidden.
        revalidate();
    }
}
