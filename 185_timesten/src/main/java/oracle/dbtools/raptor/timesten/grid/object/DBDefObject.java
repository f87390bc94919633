package oracle.dbtools.raptor.timesten.grid.object;

import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.database.DBDefAttribute;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.ide.Ide;

/**
 * Grid object for a database definition with its attributes and connectables, able to diff against
 * another version and to export itself as a text file.
 */
public class DBDefObject extends TTGridObject implements Deletable{

    private List<DBDefAttribute> attributes;
    private List<ConnectableObject> connectables;
    /**
     * Reference to the grid to add attributes (db def attributes)
     */
    private GridObject currentGrid;

    private static Logger logger = Logger.getLogger(DBDefObject.class.getName());
    
    public List<DBDefAttribute> getAttributes() {
        return attributes;
    }

    /**
     * A null grid leaves the definition able to take only pre-built attributes.
     */
    public DBDefObject(GridObject currentGrid, String guid){
        this.currentGrid    = currentGrid;
        this.GUID= guid;
        this.attributes     = new ArrayList<DBDefAttribute>();
        this.connectables   = new ArrayList<ConnectableObject>();
    }

    /**
     * add the specified attribute to the database definition
     * @param attributeName 
     * @param value
     */
    public void addAttribute(String attributeName, String value){
        if (currentGrid == null) {
            logger.log(Level.SEVERE, "AttributesUtil not available. DbDef attributes can not be loaded.");
            return;
        }
        DBDefAttribute attribute = currentGrid.getAttributesUtil().getAttribute(attributeName);
        attribute.setValueFromString(value);
        attributes.add(attribute);
    }
    /**
     * 
     * Add an attribute without validation or parsing. 
     * 
     * It is the responsibility of the caller to create a correct attribute with a correct value.
     * @param attribute
     */
    public void addAttribute(DBDefAttribute attribute){
        attributes.add(attribute);
    }
    
    /**
     * update the database definition with the new database model information
     * @param dbDefModel
     *  - dbDefModel.attrs contains the actual attribute values
     */
    public void setDBDefModel(JsonObject dbDefModel){
        this.attributes.clear();
        setGUID(dbDefModel.getString("guid"));
        JsonObject attrs     = dbDefModel.getJsonObject("attrs");

        for (String attrKey :attrs.keySet()) {
            this.addAttribute(attrKey, attrs.getString(attrKey));
        }
        
        // Connectables are cleared only after the attributes are loaded, so an exception while
        // reading attributes leaves the old connectables in place.
        this.getConnectables().clear();
        
        JsonArray connsArray    = dbDefModel.getJsonArray("connectables");
        List<JsonObject> connList     = connsArray.getValuesAs(JsonObject.class);
        
        for (JsonObject conn : connList) {
            ConnectableObject cObj  = new ConnectableObject(currentGrid, this);
            cObj.setConnectableModel(conn);
            this.addConnectable(cObj);
        }

    }
    
    @Override
    public String getObjectType() {
        return Messages.getString("TimesTenGrid.DBDefObjectName");
    }

    /**
     * @param diffObject
     * 
     * This method takes an instance of the required object that is different from this instance. 
     * 
     * When comparing DBDefObjects, this method will delegate the comparison to the contained objects such as attributes and/or connectables
     * 
     */
    public void diff(DifferenceObject diffObject, DBDefObject comparison){

        DBDefObject dbdef = this;

        
        List<DBDefAttribute> thisAttrs = new ArrayList<DBDefAttribute>();
        List<DBDefAttribute>  selectedgAttrs= new ArrayList<DBDefAttribute>();
        //flag for changes
        boolean diff = false;
        dbdef.setAppliedToCurrent(true);
        comparison.setAppliedToCurrent(true);
    
        
        for(DBDefAttribute attr:dbdef.getAttributes()){
            thisAttrs.add(attr);
        }
        
        for(DBDefAttribute attr:comparison.getAttributes()){
            selectedgAttrs.add(attr);
        }
        
        
        if(thisAttrs.size() != selectedgAttrs.size()){
            diffObject.gridObjectEdited(comparison, dbdef);
            diff = true;
        }
        
        if(!diff){
            for(DBDefAttribute thisAttr: thisAttrs){
                boolean found  = false;
                for(DBDefAttribute selectedAttr: selectedgAttrs){
                    if(selectedAttr.isSameAttribute(thisAttr)){
                        found = true;
                        if(!thisAttr.equals(selectedAttr)){
                            diffObject.gridObjectEdited(comparison, dbdef);
                            diff = true;
                        }
                    }
                    if(diff){
                        break;
                    }
                }
                //a corresponding attribute to thisAttr was not found
                if(!found){
                    diffObject.gridObjectEdited(comparison, dbdef);
                    diff = true;
                }
                if(diff){
                    break;
                }
            }
        }
        
        
        // Connectables are matched by name ignoring case; one found only here is recorded as
        // removed and one on both sides is diffed.
        for(ConnectableObject conn:dbdef.getConnectables()){
            ConnectableObject compConn = comparison.getConnectable(conn.getName());
            if(compConn == null){
                diffObject.gridObjectRemoved(conn);
            }
            else{
                //compare the connectable objects
                conn.diff(diffObject, compConn);
            }
        }
        

        
        // Connectables present only in the comparison are recorded as added.
        for(ConnectableObject conn:comparison.getConnectables()){
            ConnectableObject dbConn = dbdef.getConnectable(conn.getName());
            if(dbConn==null){
                diffObject.gridObjectAdded(conn);
            }   
        }
        
    }

    public void addConnectable(ConnectableObject connectable){
        connectables.add(connectable);
    }
    
    /**
     * 
     * @return the list of connectables belonging to this database definitoin
     */
    public List<ConnectableObject> getConnectables(){
        return connectables;
    }
    
    /**
     * get the connectable by its guid
     * 
     * @param connGUID
     * 
     * @return the connectable appropriate with the given GUID or null if none has that GUID
     */
    public ConnectableObject getConnectablebyGUID(String connGUID){
        for(ConnectableObject connectable:connectables){
            if(connectable.getGUID().equalsIgnoreCase(connGUID)){
                return connectable;
            }
        }
        return null;
    }
    
    /**
     * get the connectable by its name
     * 
     * @param connectableName
     * @return the connectable appropriate with the given name - case insensitive
     *  or null when no connectable with the given name exists
     */
    public ConnectableObject getConnectable(String connectableName){
        for(ConnectableObject connectable:connectables){
            if(connectable.getName().equalsIgnoreCase(connectableName)){
                return connectable;
            }
        }
        return null;
    }
    
    /**
     * Remove a connectable with the given name
     * @param connectableName - case insensitive
     */
    public void removeConnectable(String connectableName){
        for(ConnectableObject connectable:connectables){
            if(connectable.getName().equalsIgnoreCase(connectableName)){
                connectables.remove(connectable);
                return;
            }
        }
    }
    
    /**
     * Asks for a target file, remembers the chosen directory, and writes one attribute per line;
     * write failures are only logged.
     */
    public void exportDBDef() {
        String dbDefName = this.getName();
        
        JFileChooser jfs         = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
        jfs.setSelectedFile(new File(dbDefName));
        jfs.setDialogTitle(Messages.getString("TimesTenGrid.exportDbdef"));
        FileNameExtensionFilter pdf = new FileNameExtensionFilter("DBDef File (.dbdef)", "dbdef");
        jfs.addChoosableFileFilter(pdf);
        // Index 1 is the dbdef filter, because the chooser's accept-all filter sits at index 0.
        jfs.setFileFilter(jfs.getChoosableFileFilters()[1]);
        
        int retValue = jfs.showSaveDialog(Ide.getMainWindow());
        if (retValue == JFileChooser.APPROVE_OPTION) {
            TTGridRootNode.getInstance().setCurrentDirectory(jfs.getCurrentDirectory().getAbsolutePath());
            File file = jfs.getSelectedFile();
            try {
                // The extension is appended unless the name already ends in .dbdef ignoring case,
                // so "mydb" becomes "mydb.dbdef".
                if(!file.getAbsolutePath().toLowerCase().endsWith(".dbdef")){
                    file = new File(jfs.getSelectedFile().getAbsolutePath() + "."+pdf.getExtensions()[0]);
                }
                PrintWriter out = new PrintWriter(file);
                out.println(getDBDefinition());
                out.close();
            } catch (Exception  e) {
                logger.log(Level.SEVERE,e.getMessage());
            }
        } 
    }
    
    /**
     * Each line reads lowercase name, "=", value, for example "datasize=1024"; password attributes
     * keep an empty value so no secret is written.
     */
    private String getDBDefinition() {

        StringBuilder sb = new StringBuilder();
        for (DBDefAttribute att : attributes) {
            sb.append(att.getAttribute().toLowerCase());
            sb.append("=");
            if(!att.isPasswordAttribute())
                sb.append(att.getDBDefValue());
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public void deleteObject(Runnable runnable) {
        BasicDeletable deletable = new BasicDeletable();
        deletable.setCmd(GridCommand.DELETE_DATABASE_DEFINITION);
        deletable.setCmdArgs(name);
        deletable.setDeleteMsg(Messages.getString("TimesTenGrid.destroyDBDefConfirmation"));
        deletable.setDeletingObjMsg(Messages.getString("TimesTenGrid.destroyingDBDefCommand"));
        deletable.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.destroyingDBDef"), name));
        deletable.setDeleteCancelMsg(Messages.getString("TimesTenGrid.destroyDBDefCancel"));
        deletable.deleteObject(runnable);
    }
}
