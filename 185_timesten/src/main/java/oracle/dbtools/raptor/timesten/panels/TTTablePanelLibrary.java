/*
 * Configures the table dialog with one panel, SimpleCreateTablePanel, under a single bundle title.
 * Both newDBObject variants return a fresh empty Table whatever their arguments. getTitles lists
 * that same panel title in edit mode and returns null in creation mode.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.timesten.dialogs.table.SimpleCreateTablePanel;
import oracle.ide.db.UIArb;
import oracle.ide.db.panels.PanelLibrary;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;

public class TTTablePanelLibrary extends PanelLibrary {
	
    public TTTablePanelLibrary() {
        // Passes a null context map to the protected constructor, which registers the panel.
        this(null);
    }
    
    protected TTTablePanelLibrary(Map<String, String> aContext) {
        super("TABLE", aContext);
        initPanels();
    }
    
    protected void initPanels() {
    	  addPanel(UIArb.getString(559), SimpleCreateTablePanel.class, "f1_odbta_html"
                  , new String[] {
              });
    }
    
    protected List<String> getTitles(DBObject dbObject, DBObjectProvider dbObjectProvider,
                                boolean isCreation) {
    // Creation mode returns null instead of a title list. Edit mode lists only the panel
    // registered in initPanels, under the same string id.
    if (isCreation) {
        return null;
    }
    ArrayList list = new ArrayList();
    list.add(UIArb.getString(559));
    return list;
    
}
   public DBObject newDBObject(DBObject dbObject) {
    return new Table();
   }
      
    protected DBObject newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
        return new Table();
    }
    
    public String getStartPage(DBObject aDBEditorConfig) {
    return null;
    }
      

    public String getCreateText() {
        return UIArb.getString(79);
    }

    @Override
    public String getCreateTitle() {
        return UIArb.getString(524);
    }

    @Override
    public String getEditTitle() {
        return UIArb.getString(525);
    }
}
