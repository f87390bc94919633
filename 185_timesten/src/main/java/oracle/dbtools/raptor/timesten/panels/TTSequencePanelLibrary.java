/*
 * Configures the sequence editor dialog. The constructor registers one properties panel covering
 * the cache, cycle, increment, bound and start-value properties, and getTitles returns that same
 * single title, so the dialog shows only that page. Before the editor opens,
 * prepareObjectForEditor lets the base class prepare the object and then loads batchValue when the
 * provider supports it. Every sequence is reported as editable, and the dialog uses the small
 * fixed size in both create and edit modes.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.raptor.timesten.OracleTypeModeImpl;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.panels.PanelLibrary;
import oracle.ide.panels.Navigable;
import oracle.ideimpl.db.ora.OracleDBEditorFactory;
import oracle.ideimpl.db.resource.UIBundle;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.DBUtil;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Sequence;
import oracle.javatools.db.property.PropertyManager;

public class TTSequencePanelLibrary extends PanelLibrary<Sequence> {

    public TTSequencePanelLibrary() {
        super("SEQUENCE");
        // The panel title uses the same bundle key that getTitles returns, and the string array
        // names the sequence properties this panel edits.
        addPanel(UIBundle.get("PROPERTIES"), TTSequencePanel.class, TimesTenHelpID.CREATE_SEQUENCE.toString(), new String[]{"cacheFlag", "cacheSize", "cycleFlag", "incrementBy", "maxValue", "minValue", "startWith"});
      
    }

    @Override
    protected Sequence newDBObject(final DBObjectProvider objectProvider, final Schema schema,
                                   final DBObject object) {
        return super.newDBObject(objectProvider, schema, object);
    }

    @Override
    public boolean canEditObject(final Sequence sourceObject, final DBObjectProvider objectProvider) {
        // No check is made on the object or the provider, so every sequence opens in this editor.
        return true;
    }

    @Override
    public void prepareObjectForEditor(final DBEditorConfig options,
                                       final List<Navigable> panelsToOpen) throws DBException {
        // The base preparation runs first so the updated object exists before batchValue is loaded
        // into it. Providers whose property manager does not support batchValue for SEQUENCE skip
        // the load.
        super.prepareObjectForEditor(options, panelsToOpen);
        if (options.getProvider().getPropertyManager().supportsProperty("SEQUENCE",
                                                                        "batchValue")) {
            DBUtil.ensureObjectBuilt(options.getUpdatedObject(), new String[]{"batchValue"});
        }
    }

    static void addElementIfSupported(Sequence seq, DBObjectProvider dbProv,
                                             boolean isCreation, List<String> list) {
        boolean isOracleDb = dbProv instanceof OracleTypeModeImpl;
        if (isOracleDb) {
            boolean onGrid = TimesTenPlugInDatabaseImpl.isGridDatabase(((OracleTypeModeImpl) dbProv).getConnection());
            if (onGrid) {
                PropertyManager propMan = dbProv.getPropertyManager();
                boolean supportsPropertyBatchValue =
                    ((propMan == null)) ||
                    (propMan.supportsProperty(seq.getClass(), "BatchValue"));
                if ((supportsPropertyBatchValue) && (isCreation) &&
                    (dbProv instanceof Database) && (seq.getProperty("batchValue") != null)) {
                }
            }
        }
    }

    protected String getGeneralHelpID() {
        return "f1_odbse_html";
    }

    protected String getHeaderHelpID() {
        return "f1_offdbse_html";
    }

    @Override
    public Dimension getSize(final boolean isCreation) {
        // The same size is used for creating and for editing, and the flag is ignored.
        return OracleDBEditorFactory.SMALL_DIALOG_SIZE;
    }

    @Override
    protected List<String> getTitles(final Sequence sourceDBObject,
                                     final DBObjectProvider objectProvider,
                                     final boolean isCreation) {
        return Arrays.asList(new String[] { UIBundle.get("PROPERTIES")});
    }
    
}
