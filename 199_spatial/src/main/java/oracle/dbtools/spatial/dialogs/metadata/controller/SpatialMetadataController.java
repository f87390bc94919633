/*
 * Connects a SpatialMetadataModel to its SpatialMetadataView. Loading and applying model data run
 * as background RaptorTasks, and the view is updated on the Swing event thread once a task
 * finishes. populateSpatialModel has to run first, because it stores the dialog that
 * populateSpatialModelForColumn dereferences. It also attaches the view listeners only after its
 * load finishes. The listeners then drive per-column reloads, copy SRID edits into the model, and
 * add or remove dimensions, enabling and disabling the add and remove buttons so that the count
 * stays between 0 and 4.
 */
package oracle.dbtools.spatial.dialogs.metadata.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialDimension;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialMetadataModel;
import oracle.dbtools.spatial.dialogs.metadata.view.SpatialMetadataView;

/**
 * Initiates Spatial Model with data and initializes the listeners in the GUI
 */

public class SpatialMetadataController {

    private SpatialMetadataModel model;

    private SpatialMetadataView view = null;

    /**
     * The listener instances are kept in fields so that removeListeners can detach the same
     * objects that addListeners attached.
     */
    private  SpatialColumnBoxListener columnBoxlistener = new SpatialColumnBoxListener();

    private  DimensionAddListener dimAddlistener = new DimensionAddListener();

    private  DimensionRemoveListener dimRemovelistener = new DimensionRemoveListener();

    private  SpatialReflistener sridlistener = new SpatialReflistener();

    /**
     * Set by populateSpatialModel and reused by populateSpatialModelForColumn to disable and
     * re-enable the OK button.
     */
    private JEWTDialog dlg;
    /**
     * Written before each per-column task is queued and read by that task's doWork on the
     * background thread.
     */
    private String columnName=null;


    public SpatialMetadataController(SpatialMetadataModel model, SpatialMetadataView view) {
        this.model = model;
        this.view = view;
    }

    public void addListeners() {
        view.addSpatialColumnBoxListener(columnBoxlistener);
        view.addDimensionAddListener(dimAddlistener);
        view.addDimensionRemoveListener(dimRemovelistener);
        view.addSridListener(sridlistener);
    }

    public void removeListeners(){
        view.removeSpatialColumnBoxListener(columnBoxlistener);
        view.removeDimensionAddListener(dimAddlistener);
        view.removeDimensionRemoveListener(dimRemovelistener);
        view.removeSridListener(sridlistener);
    }
    
    public void populateSpatialModel( JEWTDialog dlg) {
        this.dlg = dlg;
        // The whole dialog stays disabled while the model loads. It is re-enabled on failure, on
        // cancel, or when the finish handler completes.
        this.dlg.setEnabled(false);
        RaptorTask task = new RaptorTask<Void>(SpatialArb.getString("SpatialPopulateModel"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {            
            public Void doWork() {            
                model.setInitialModelData();
              
                return null;
            }

            @Override
            public boolean cancel() {
                return false;
            }
                
        };

        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE,event.getTaskDescriptor().getName()+" "+event.getTaskDescriptor().getMessage());

                SpatialMetadataController.this.dlg.setEnabled(true);

            }

            public void taskCancelled(RaptorTaskEvent event) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE,RaptorTaskUtils.getErrorMessage(event.getThrowable()));

                SpatialMetadataController.this.dlg.setEnabled(true);
            }

            public void taskFinished(RaptorTaskEvent event) {
                // View changes are queued onto the Swing event thread rather than made in the task
                // callback.
                SwingUtilities.invokeLater(new Runnable(){

                    public void run() {
                        try{
                            view.decorateMainPanel();
                            // When the model already has a column selected, the column box is
                            // disabled; otherwise the user picks the column.
                            if (model.getIsColumnSelected()) {
                                view.enableSpatialColumn(false);
                            } else {
                                view.enableSpatialColumn(true);
                            }
                             
                            // Listeners are attached only after the panel is decorated, so any
                            // events the decoration fires reach none of this controller's
                            // listeners. An exception before the re-enable leaves the dialog
                            // disabled.
                            addListeners();
                               SpatialMetadataController.this.dlg.setEnabled(true);

                        }catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);

                        }
                    }
                });
            }

        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    public void populateSpatialModelForColumn(String columnName) {
        this.columnName = columnName;
        // OK is disabled until this column's load finishes. It is re-enabled only in taskFinished,
        // not on failure or cancel.
        this.dlg.setOKButtonEnabled(false);
        RaptorTask task = new RaptorTask<Void>(SpatialArb.getString("SpatialPopulateModelForColumn"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
            public Void doWork() {
                model.setModelDataForColumn(SpatialMetadataController.this.columnName);
                return null;
            }

            @Override
            public boolean cancel() {
                return false;
            }
           
        };

        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE,RaptorTaskUtils.getErrorMessage(event.getThrowable()));

            }

            public void taskCancelled(RaptorTaskEvent event) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE,RaptorTaskUtils.getErrorMessage(event.getThrowable()));

            }

            public void taskFinished(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(new Runnable(){

                    public void run() {
                        try{
                            view.updatePanel();
                            // Remove needs at least one dimension and add is barred at four. For
                            // example, 0 dimensions gives add on and remove off, 2 gives both on,
                            // and 4 gives add off and remove on.
                            if (model.getDimensionSize() == 0) {
                                view.setDimensionRemoveEnabled(false);
                            } else {
                                view.setDimensionRemoveEnabled(true);
                            }
                            if (model.getDimensionSize() == 4) {
                                view.setDimensionAddEnabled(false);
                            } else {
                                view.setDimensionAddEnabled(true);
                            }
                           
                            dlg.setOKButtonEnabled(true);
                        }catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);

                        }
                    }
                });
            }
        });
               RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Writes the model back in the background. Only failure and cancel are handled, by logging,
     * and nothing in the view changes when the task finishes.
     */
    public void applyModelData() {
        RaptorTask task = new RaptorTask<Void>(SpatialArb.getString("SpatialApplyModelData"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {            
            public Void doWork() {                
                model.applyModelData();
                return null;
            }

            @Override
            public boolean cancel() {
                return false;
            }
                
        };

        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE,event.getTaskDescriptor().getName()+" "+event.getTaskDescriptor().getMessage());
            }

            public void taskCancelled(RaptorTaskEvent event) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE,RaptorTaskUtils.getErrorMessage(event.getThrowable()));

            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Every action on the column box queues a new background load for the value shown at that
     * moment.
     */
    class SpatialColumnBoxListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String spatialColumnValue = view.getSpatialColumnValue();
            populateSpatialModelForColumn(spatialColumnValue);
        }
    }

    /**
     * Adds a blank dimension, so remove becomes possible. The check is an equality test: going
     * from 3 to 4 dimensions disables add, which is what keeps the count from passing four.
     */
    class DimensionAddListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            SpatialDimension dimension = new SpatialDimension();
            model.addDimension(dimension);
            view.setDimensionRemoveEnabled(true);
            if (model.getDimensionSize() == 4) {
                view.setDimensionAddEnabled(false);
            }
            view.updateDimensionPanel();
        }
    }

    class DimensionRemoveListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {

            // A row of -1 skips everything, including the panel refresh.
            int row = view.getDimensionRow();
            if (row != -1) {
                int dimensionSize = model.getDimensionSize();
                // Guards against a view row outside the model's range; for example, row 2 with 2
                // dimensions removes nothing but still refreshes the panel.
                if (dimensionSize > 0 && row < dimensionSize) {
                    model.removeDimension(row);
                    // After a removal there is room for another dimension, and remove is disabled
                    // once the last one goes.
                    view.setDimensionAddEnabled(true);
                    if (model.getDimensionSize() == 0) {
                        view.setDimensionRemoveEnabled(false);
                    }
                }
                view.updateDimensionPanel();
            }
        }
    }

    /**
     * All three document events copy the view's full SRID text into the model, so the model
     * follows the field after every insert, removal or attribute change.
     */
    class SpatialReflistener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            String srid = view.getSrid();
            model.setSpatialRefID(srid);
        }

        public void insertUpdate(DocumentEvent e) {
            String srid = view.getSrid();
            model.setSpatialRefID(srid);
        }

        public void removeUpdate(DocumentEvent e) {
            String srid = view.getSrid();
            model.setSpatialRefID(srid);
        }

    }
}
