/*
 * Builds the modal form for a new map layer from a NewQueryModel and hands the user's choices back
 * through getters. The constructor fills each field from the model or from the model's default
 * colors and lays them out as label-and-field rows with the add helper, with Help, OK and Cancel
 * below. The dialog holds no logic of its own: a controller registers the button, swatch and key
 * listeners through the setters before showing it, since the modal call blocks, and then reads the
 * title, query, label column, marker settings and swatch colors.
 */
package oracle.dbtools.spatial.dialogs.newquery.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.newquery.model.NewQueryModel;
import oracle.dbtools.spatial.mapviewer.view.SpatialDelayedComboBox;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The dialog of a new map layer: its title, its query (in a SQL editor), the label column (the
 * query's columns, loaded while the query is typed) and its styles: label color, marker type,
 * size, border and fill, curve color and width, area border and fill. The buttons and the color
 * swatches (named after the style they set) act through the listeners the controller gives.
 */
public class NewQueryDialog extends JDialog {
    private final NewQueryModel model;
    private final JTextField title = new JTextField(30);
    private final BasicEditorPane queryPane = new BasicEditorPane();
    private final SpatialDelayedComboBox labelColumn;
    private final JComboBox<String> markerType;
    private final JSpinner markerSize;
    private final JSpinner curveWidth;
    private final JPanel labelColor = swatch("labelColorPanel");
    private final JPanel markerBorder = swatch("markerBorderColorPanel");
    private final JPanel markerFill = swatch("markerFillPanel");
    private final JPanel curveColor = swatch("curveColorPanel");
    private final JPanel areaBorder = swatch("areaBorderColorPanel");
    private final JPanel areaFill = swatch("areaFillColorPanel");
    private final JButton ok = new JButton("OK");
    private final JButton cancel = new JButton("Cancel");
    private final JButton help = new JButton("Help");

    public NewQueryDialog(JFrame owner, boolean modal, NewQueryModel model) {
        // Modal whatever the caller asks: the caller reads the model as soon as the dialog is closed.
        super(owner, StringUtils.stripMnemonic(SpatialArb.getString("MapViewerPanelToolTipNewQuery")), true);
        this.model = model;
        labelColumn = new SpatialDelayedComboBox("labelColumn", model.getLabelColumn(), model.getComboLoader());
        markerType = new JComboBox<>(model.getMarkerItems());
        // setSelectedIndex throws IllegalArgumentException unless the model's marker style is -1
        // or a valid index into the marker items.
        markerType.setSelectedIndex(model.getMarkerStyle());
        // SpinnerNumberModel rejects a start value outside 1 to 100 with IllegalArgumentException,
        // so the model's marker size and line width must lie in that range; the getters cast the
        // value to Integer, which holds only while the spinners are built from int values.
        markerSize = new JSpinner(new SpinnerNumberModel(model.getMarker_size(), 1, 100, 1));
        curveWidth = new JSpinner(new SpinnerNumberModel(model.getLine_width(), 1, 100, 1));
        // Only the label color comes from the model, with black when it has none; the other five
        // swatches always start from the model's default colors.
        labelColor.setBackground(model.getLabelColor() == null ? Color.black : model.getLabelColor());
        markerBorder.setBackground(NewQueryModel.DEFAULT_MARKER_COLOR);
        markerFill.setBackground(NewQueryModel.DEFAULT_MARKER_FILL_COLOR);
        curveColor.setBackground(NewQueryModel.DEFAULT_LINE_COLOR);
        areaBorder.setBackground(NewQueryModel.DEFAULT_AREA_BORDER_COLOR);
        areaFill.setBackground(NewQueryModel.DEFAULT_AREA_FILL_COLOR);
        title.setName("titleField");
        queryPane.setName("queryEditor");

        JPanel form = new JPanel(new GridBagLayout());
        int row = 0;
        // Each add call places one label-and-field row and returns the next row number; the last
        // call's return is dropped because no row follows it.
        row = add(form, row, "MapViewerQueryEditDialogMapTitle", title);
        JScrollPane query = new JScrollPane(queryPane);
        // Only the query's scroll pane gets a preferred size, and add makes it the one field that
        // stretches in both directions.
        query.setPreferredSize(new Dimension(420, 140));
        row = add(form, row, "MapViewerQueryEditDialogMapQuery", query);
        row = add(form, row, "NewQueryDialoglabelColumnLabel", labelColumn);
        row = add(form, row, "NewQueryDialogLabelColorLabel", labelColor);
        row = add(form, row, "NewQueryDialogmarkerLabel", markerType);
        row = add(form, row, "NewQueryDialogmarkerSizeLabel", markerSize);
        row = add(form, row, "SPATIAL_TABLE_MARKER_BORDER_COLOR", markerBorder);
        row = add(form, row, "SPATIAL_TABLE_MARKER_FILL_COLOR", markerFill);
        row = add(form, row, "NewQueryDialogcurvesLabel", curveColor);
        row = add(form, row, "NewQueryDialogwidthLabel", curveWidth);
        row = add(form, row, "NewQueryDialogareaBorderColorLabel", areaBorder);
        add(form, row, "NewQueryDialogareaFillColorLabel", areaFill);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(help);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter fires OK's action listeners through the default button, so Enter and OK run the
        // same controller code.
        getRootPane().setDefaultButton(ok);
        // doClick fires only the listeners added through setCancelButtonListener; if none were
        // added, Escape does nothing and the dialog stays open.
        getRootPane().registerKeyboardAction(e -> cancel.doClick(), javax.swing.KeyStroke.getKeyStroke( // Escape is Cancel
            java.awt.event.KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // pack comes first so the dialog has its final size when it is centered on the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * A swatch is an empty 40 by 18 panel whose background is the color it stands for; the color
     * getters read that background back, so a click listener that picks a color must set it as the
     * panel's background for it to be returned.
     */
    private static JPanel swatch(String name) {
        JPanel p = new JPanel();
        p.setName(name);
        p.setPreferredSize(new Dimension(40, 18));
        p.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        return p;
    }

    /**
     * Puts the label, after StringUtils.stripMnemonic, in the row's first cell and the field in
     * the second with weightx 1, so extra width goes to the field column. Fields other than scroll
     * panes keep their preferred size, anchored west; weighty stays 0 in every row, so extra
     * height is left around the grid rather than given to the query.
     */
    private static int add(JPanel form, int row, String labelKey, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 6, 3, 6);
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel(StringUtils.stripMnemonic(SpatialArb.getString(labelKey))), c);
        c.gridx = 1;
        c.fill = field instanceof JScrollPane ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
        c.weightx = 1;
        form.add(field, c);
        return row + 1;
    }

    /**
     * Each of these setters adds a listener rather than replacing one, so calling a setter twice
     * makes both listeners run.
     */
    public void setOkButtonListener(ActionListener l) {
        ok.addActionListener(l);
    }

    public void setCancelButtonListener(ActionListener l) {
        cancel.addActionListener(l);
    }

    public void setHelpButtonActionListener(ActionListener l) {
        help.addActionListener(l);
    }

    /**
     * The swatches take mouse listeners, since a JPanel fires no action; the listener decides
     * which clicks count.
     */
    public void setLabelColoPanelClickListener(MouseListener l) {
        labelColor.addMouseListener(l);
    }

    public void setMarkerColorPanelListener(MouseListener l) {
        markerBorder.addMouseListener(l);
    }

    public void setMarkerFillPanelListener(MouseListener l) {
        markerFill.addMouseListener(l);
    }

    public void setCurveColorPanelListener(MouseListener l) {
        curveColor.addMouseListener(l);
    }

    public void setBorderColorPanelListener(MouseListener l) {
        areaBorder.addMouseListener(l);
    }

    public void setAreaFillColorPanelListener(MouseListener l) {
        areaFill.addMouseListener(l);
    }

    public void setQueryAreaKeyListener(KeyListener l) {
        queryPane.addKeyListener(l);
    }

    /**
     * The editor and the combo box are handed out as they are, so the caller works on the live
     * components.
     */
    public BasicEditorPane getQueryEditorPane() {
        return queryPane;
    }

    public SpatialDelayedComboBox getDelayedComboBox() {
        return labelColumn;
    }

    /**
     * Leading and trailing blanks are cut from the title, while getQueryText returns the query
     * exactly as typed.
     */
    public String getTitleText() {
        return title.getText().trim();
    }

    public String getQueryText() {
        return queryPane.getText();
    }

    /**
     * An empty selection reads as an empty string, never null.
     */
    public String getLabelColumn() {
        Object o = labelColumn.getSelectedItem();
        return o == null ? "" : o.toString();
    }

    /**
     * Unlike getLabelColumn, this returns null when nothing is selected.
     */
    public String getMarkerType() {
        return (String) markerType.getSelectedItem();
    }

    public int getMarkerSize() {
        return (Integer) markerSize.getValue();
    }

    public int getCurveWidth() {
        return (Integer) curveWidth.getValue();
    }

    public Color getLabelColor() {
        return labelColor.getBackground();
    }

    public Color getMarkerBorderColor() {
        return markerBorder.getBackground();
    }

    public Color getMarkerFillColor() {
        return markerFill.getBackground();
    }

    public Color getCurveColor() {
        return curveColor.getBackground();
    }

    public Color getAreaBorderColor() {
        return areaBorder.getBackground();
    }

    public Color getAreaFillColor() {
        return areaFill.getBackground();
    }
}
