/*
 * Configures the editor for TimesTen indexes. It registers a single properties panel with a
 * create-index help topic and supplies the verifiers. It creates new Index objects bound to a
 * table. It looks up dialog titles and menu text for the INDEX type. Creating and editing use the
 * same panel; only the title list differs between them.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.timesten.TTDBEditorFactory;
import oracle.dbtools.raptor.timesten.dialogs.index.IndexInfoPanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.db.DBTypeDisplayRegistry;
import oracle.ide.db.panels.PanelLibrary;
import oracle.ide.db.verifiers.index.AbstractTopLevelIndexVerifier;
import oracle.ideimpl.db.resource.UIBundle;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Index;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;

public class TTIndexPanelLibrary extends PanelLibrary<Index> {

    public TTIndexPanelLibrary() {
        super("INDEX");
        addPanel(UIBundle.get("INDEX_PANEL_LABEL_PROPERTIES"), IndexInfoPanel.class, TimesTenHelpID.CREATE_INDEX.toString());
        
    }   
    
    @Override
    protected List<String> getTitles(Index ind, DBObjectProvider provider, boolean creating) {
        // When editing, the list names just the properties panel, which is the only panel
        // registered in the constructor; when creating, null is returned instead.
        if (creating)
            return null;
        return Arrays.asList(new String[] { UIBundle.get("INDEX_PANEL_LABEL_PROPERTIES") });
    }
    
    protected Map<String, Class> getVerifiers(boolean creating) {
        // A new map is built on each call, and both verifier keys point at the same top-level
        // index verifier class.
        Map<String, Class> verifiers = new HashMap<String, Class>();
        verifiers.put("IndexVerifier", AbstractTopLevelIndexVerifier.class);
        verifiers.put("SchemaObjectInfoVerifier", AbstractTopLevelIndexVerifier.class);
        return verifiers;
    }
    
    protected DBObject newDBObject(DBObject parent) {
    	Index ind = new Index();
        // A parent that is not a Table leaves the new index without a table.
        if (parent instanceof Table) {
            ind.setTable((Table)parent);
        }
        return ind;
    }
    
    @Override
    protected Index newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
        Index ind = super.newDBObject(provider, schema, selected);
        // Starts from the object the superclass builds and binds it to the selection only when
        // that selection is a Table.
        if (selected instanceof Table) {
            ind.setTable((Table)selected);
        }
        return ind;
    }

    /**
     * Get the menu text for creating an index
     *
     * @return the text
     */
    public String getCreateText() {
        String text = DBTypeDisplayRegistry.getNewMenuItemText(getType());
        return text;

    }
    
    /**
     * Get the title of the create dialog
     *
     * @return the title
     */
    @Override
    public String getCreateTitle() {
        String s = DBTypeDisplayRegistry.getDialogTitle(getType(), false, false);
        return s;
    }
    
    /**
     * Get the title of the edit dialog
     *
     * @return the title
     */
    @Override
    public String getEditTitle() {
        String s = DBTypeDisplayRegistry.getDialogTitle(getType(), true, false);
        return s;
    }
    
    public Dimension getSize() {
        // A fixed size shared through TTDBEditorFactory rather than computed from the panel
        // contents.
        return TTDBEditorFactory.SMALL_BUT_TALL_DIALOG_SIZE;
    }
    
	@Override
    public boolean checkPrivilege(Index id, DBObjectProvider provider, boolean creating) {
        // Adds no TimesTen rule; the privilege decision is left entirely to the superclass.
        return super.checkPrivilege(id, provider, creating);
    }
}
