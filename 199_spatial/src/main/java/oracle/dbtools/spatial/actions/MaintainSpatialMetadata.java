/*
 * Controls the IDE action that opens the spatial metadata dialog. update enables the action only
 * when the context holds a DBObject under "ObjectAction.DBOBJECT". handleEvent wires a model, view
 * and controller to that object, then shows the view in an OK/Cancel dialog. OK applies the
 * model's data, and the controller's listeners are removed afterwards in either case.
 */
package oracle.dbtools.spatial.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.metadata.controller.SpatialMetadataController;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialMetadataModel;
import oracle.dbtools.spatial.dialogs.metadata.view.SpatialMetadataView;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;

/**
 * A table's Maintain Spatial Metadata item (the spatial extension's manifest): the metadata dialog on the table the
 * navigator's menu was opened on, its first geometry column chosen; OK, once its input is
 * accepted, applies the metadata.
 */
public class MaintainSpatialMetadata implements Controller {

    public boolean update(IdeAction action, Context context) {
        // Returning true tells the IDE the update was handled; the enabled state carries the
        // actual answer.
        action.setEnabled(context != null && context.getProperty("ObjectAction.DBOBJECT") instanceof DBObject);
        return true;
    }

    public boolean handleEvent(IdeAction action, Context context) {
        SpatialMetadataModel model = new SpatialMetadataModel();
        model.setDBObject((DBObject) context.getProperty("ObjectAction.DBOBJECT"));
        SpatialMetadataView view = new SpatialMetadataView(model);
        // The main panel must exist before the controller is made and before the dialog is built
        // around it.
        view.createMainPanel();
        SpatialMetadataController controller = new SpatialMetadataController(model, view);
        JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(view.getMainPanel(), null,
                SpatialArb.getString("MaintainSpatialMetadata"), JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
        // Only a closing event with a new value of TRUE is checked. If checkInput fails there, the
        // veto keeps the dialog open with the SpatialError message; other closing events are not
        // checked.
        dlg.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
                if (JEWTDialog.isDialogClosingEvent(e) && Boolean.TRUE.equals(e.getNewValue()) && !view.checkInput()) {
                    throw new PropertyVetoException(SpatialArb.getString("SpatialError"), e);
                }
            }
        });
        // The model is filled before the dialog is shown, so the first view already holds the
        // table's data.
        controller.populateSpatialModel(dlg);
        if (dlg.runDialog()) {
            controller.applyModelData();
        }
        // Listeners are removed whether the dialog ended with OK or Cancel.
        controller.removeListeners();
        return true;
    }
}
