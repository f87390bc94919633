/*
 * Connects the new-query dialog view to its model. The constructor attaches listeners to the
 * buttons, the six color panels and the query editor, installs the model's editor plugins and
 * document, and makes a window-closing event dispose the dialog. OK checks the title and the
 * query, copies the view's styling fields into the model, passes the current SRID to the maps
 * table model, and then closes the window. A click on a color panel opens a modal chooser that
 * starts from the model's matching color. Confirming the chooser writes the new color to both the
 * panel and the model.
 */
package oracle.dbtools.spatial.dialogs.newquery.controller;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.auxgui.SpatialColorChooserPanel;
import oracle.dbtools.spatial.dialogs.newquery.model.NewQueryModel;
import oracle.dbtools.spatial.dialogs.newquery.view.NewQueryDialog;
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class NewQueryController {
    /**
     * Holds configuration data for the dialog.
     */
    private NewQueryModel model;
    private NewQueryDialog view;

    /**
     * Each color panel gets its own ColorPanelMouseListener, because a listener keeps the clicked
     * source and the chooser in fields between the click and the chooser's OK callback.
     */
    public NewQueryController(NewQueryModel model, NewQueryDialog view) {
        this.model = model;
        this.view = view;
        this.view.setOkButtonListener(new OkButtonActionListener());
        this.view.setCancelButtonListener(new CancelButtonActionListener());
        this.view.setHelpButtonActionListener(new HelpButonActionListener());
        this.view.setAreaFillColorPanelListener(new ColorPanelMouseListener());
        this.view.setBorderColorPanelListener(new ColorPanelMouseListener());
        this.view.setCurveColorPanelListener(new ColorPanelMouseListener());
        this.view.setMarkerColorPanelListener(new ColorPanelMouseListener());
        this.view.setMarkerFillPanelListener(new ColorPanelMouseListener());
        this.view.setLabelColoPanelClickListener(new ColorPanelMouseListener());
        this.view.setQueryAreaKeyListener(new QueryAreaKeyListener());
        installPlugins();
        // OK and Cancel both close by dispatching WINDOW_CLOSING, so disposal happens only here.
        view.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                view.dispose();
            }
        });
    }

    public void showDialog() {
        view.setVisible(true);

    }

    private void installPlugins() {
        view.getQueryEditorPane().installPlugin(model.getHighLightPlugin());
        view.getQueryEditorPane().installPlugin(model.getLineGutterPlugin());
        view.getQueryEditorPane().setDocument(model.getDocument());
    }

    private class OkButtonActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            String sTitle = view.getTitleText();
            if (!validateTitle(sTitle)) {
                return;
            }
            // The trailing semicolon is removed before validation, so the text that is validated
            // is the same text that is stored.
            String stext = MapViewerHelper.purgeLastSemicolon(view.getQueryText());
            if (!validateQuery(stext))
                return;
            // The model is written only after both checks pass. On failure the method returns
            // early, and the dialog stays open with these fields unchanged.
            model.setQueryTitle(sTitle);
            model.setQueryText(stext);
            model.setLabelColumn(view.getLabelColumn());
            model.setMarkerBorder(view.getMarkerBorderColor());
            model.setMarkerFillColor(view.getMarkerFillColor());
            model.setMarker_size(view.getMarkerSize());
            model.setMarkerStyle(view.getMarkerType());
            model.setLine_color(view.getCurveColor());
            model.setLine_width(view.getCurveWidth());
            model.setArea_border_color(view.getAreaBorderColor());
            model.setArea_fill_color(view.getAreaFillColor());
            // Pass the model's current SRID on to the maps table model
            ((SpatialReorderableTableModel) model.getMapsTableModel()).setTableSRID(model.getCurrentTableSRID());
            // Dispatching the event, rather than calling dispose directly, sends the close through
            // the window listener that the constructor installed.
            view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
        }

        /**
         * The query's SRIDs and its spatial validity are both read through the map connection.
         * SRIDs that don't match the current table SRID are turned into an exception, so they
         * reach the catch below, which shows the localized message and returns false. When the
         * query is valid and SRIDs were found, the first element of the first entry becomes the
         * model's current SRID. For example, a first entry {n, ...} sets currentTableSRID to n.
         */
        private boolean validateQuery(String qry) {
            int defaultSrid = model.getCurrentTableSRID();
            try {
                Vector querySRIDS = MapViewerHelper.getQuerySRIDS(qry, model.getMapConnection());
                boolean valid = MapViewerHelper.isValidSpatialQuery(qry, model.getMapConnection());
                if (!MapViewerHelper.areQuerySRIDsValid(defaultSrid, querySRIDS))
                    throw new Exception(SpatialArb.getString("NonMatchingSRIDException"));
                else if (valid && querySRIDS.size() > 0) {
                    // take the SRID of the first query result as the current SRID
                    model.setCurrentTableSRID(((Integer[]) querySRIDS.get(0))[0]);
                }
                return valid;
            } catch (java.lang.OutOfMemoryError e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return false;
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                MessageDialog.critical(Ide.getMainWindow(), e.getMessage(),
                                       SpatialArb.getString("SPATIAL_NEW_QUERY_DLG_ERR_TITLE"), null);
                return false;
            } finally {
                // Runs on every path, including success and both catches.
                System.gc();
            }
        }

        /**
         * A null or empty title fails first, then a title already present in the maps table model.
         * A title made only of spaces is not empty, so it passes the first check.
         */
        private boolean validateTitle(String title) {
            if (title == null || title.equals("") || title.length() == 0) {
                MessageDialog.critical(Ide.getMainWindow(), SpatialArb.getString("SpatialError13514"),
                                       SpatialArb.getString("MapViewerQueryEditDialogMapTitleErrorTitle"), null);
                return false;
            }
            if (MapViewerHelper.isDuplicatedTitleInTable(title, model.getMapsTableModel())) {
                MessageDialog.critical(Ide.getMainWindow(), SpatialArb.getString("SpatialError13515"),
                                       SpatialArb.getString("MapViewerQueryTitleUniqnessError"), null);
                return false;
            }
            return true;
        }
    }

    private class CancelButtonActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The model is not touched here. Colors picked through the color panels have already
            // been written to the model by their chooser's OK callback, so Cancel does not undo
            // them.
            view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
        }

    }

    private class HelpButonActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            HelpSystem.getHelpSystem().showHelp(model.getHelpInfo());
        }

    }

    /**
     * Every key event copies the whole editor text into the combo loader. Typed and released
     * events also restart the view's delayed combo box, but pressed events do not.
     */
    private class QueryAreaKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            model.getComboLoader().setQuery(view.getQueryText());
            view.getDelayedComboBox().restart();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            model.getComboLoader().setQuery(view.getQueryText());
        }

        @Override
        public void keyReleased(KeyEvent e) {
            model.getComboLoader().setQuery(view.getQueryText());
            view.getDelayedComboBox().restart();
        }
    }

    private class ColorPanelMouseListener extends MouseAdapter {
        /**
         * theColor, source and colorChooser are shared between mouseClicked and the chooser's OK
         * callback, which runs later.
         */
        Color theColor;
        Object source;
        JColorChooser colorChooser;

        @Override
        public void mouseClicked(MouseEvent e) {
            // Cyan is the starting color when the source is not a JPanel or its name matches none
            // of the six panel names below.
            theColor = Color.cyan;
            source = e.getSource();
            AbstractColorChooserPanel[] accp = { new SpatialColorChooserPanel() };
            // The chooser dialog is created with this detached panel as its parent, and it is then
            // centered on the IDE main window instead.
            JPanel jpDummy = new JPanel();
            if (source instanceof JPanel) {
                String name = ((JPanel) source).getName();
                // The marker border panel reads getMarker_color, which returns the color stored by
                // setMarkerBorder.
                if (name.equals("markerBorderColorPanel")) {
                    theColor = model.getMarker_color();
                } else if (name.equals("curveColorPanel")) {
                    theColor = model.getLine_color();
                } else if (name.equals("areaBorderColorPanel")) {
                    theColor = model.getArea_border_color();
                } else if (name.equals("areaFillColorPanel")) {
                    theColor = model.getArea_fill_color();
                } else if (name.equals("markerFillPanel")) {
                    theColor = model.getMarkerFillColor();
                }else if (name.equals("labelColorPanel")) {
                    theColor = model.getLabelColor();
                }
            }
            colorChooser = new JColorChooser(theColor);
            ActionListener okListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The panel names here must match the names in the lookup above. A panel whose
                    // name matches neither list gets a new background, but no model field changes.
                    theColor = colorChooser.getColor();
                    if (source instanceof JPanel) {
                        JPanel jpC = (JPanel) source;
                        jpC.setBackground(theColor);
                        String name = jpC.getName();           
                        if (name.equals("markerBorderColorPanel")) {
                            model.setMarkerBorder(theColor);;
                        } else if (name.equals("curveColorPanel")) {
                            model.setLine_color(theColor);
                        } else if (name.equals("areaBorderColorPanel")) {
                            model.setArea_border_color(theColor);
                        } else if (name.equals("areaFillColorPanel")) {
                            model.setArea_fill_color(theColor);
                        } else if (name.equals("markerFillPanel")) {
                            model.setMarkerFillColor(theColor);
                        } else if (name.equals("labelColorPanel")) {
                            model.setLabelColor(theColor);
                        }
                    }

                }
            };
            // An empty callback, so cancelling the chooser leaves both the panel and the model as
            // they were.
            ActionListener cancelListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                }
            };
            // The chooser is modal, so setVisible below blocks until the user confirms or cancels.
            JDialog dialog = JColorChooser.createDialog(jpDummy, SpatialArb.getString("NewQueryDialogChooseColor"), true, colorChooser, okListener,
                                                        cancelListener);
            IdeUtil.centerWindow(Ide.getMainWindow(),dialog);
            dialog.setVisible(true);
        }

    }

}
