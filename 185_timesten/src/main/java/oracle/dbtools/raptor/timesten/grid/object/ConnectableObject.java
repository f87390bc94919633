/*
 * Models a connectable that belongs to a database definition, as a grid object with a list of
 * attributes, a client/server flag and an optional single-instance value. setConnectableModel
 * rebuilds the object from a JSON model and turns each entry of its attrs object into an attribute
 * through the grid's attribute helper. diff compares this object's attributes with those of
 * another connectable and reports at most one edit to a DifferenceObject. deleteObject hands the
 * delete command and its messages to a BasicDeletable.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.database.DBDefAttribute;

public class ConnectableObject extends TTGridObject implements Deletable{

    /**
     * Filled by both addAttribute overloads and cleared by setConnectableModel; getAttributes
     * returns this same list, so changes a caller makes to it change this object.
     */
    ArrayList<DBDefAttribute> attributes;
    private boolean isCS;
    /**
     * Stays null unless a client/server model carries a __ONLY0 value.
     */
    private String  onlyInstance = null;
    
    public boolean isCS() {
		return isCS;
	}

	public void setCS(boolean isCS) {
		this.isCS = isCS;
	}

	public String getOnlyInstance() {
		return onlyInstance;
	}

	public void setOnlyInstance(String onlyInstance) {
		this.onlyInstance = onlyInstance;
	}

	private static Logger logger = Logger.getLogger(ConnectableObject.class.getName());
    
    /**
     * Owning database definition; when it is null, getFullName returns only this object's name.
     */
    private DBDefObject db;
    
    /**
     * Reference to the grid to add attributes (db def attributes)
     */
    private GridObject currentGrid;
    
    

    /**
     * currentGrid may be null, but then the name/value form of addAttribute logs an error and adds
     * nothing.
     */
    public ConnectableObject( GridObject currentGrid, DBDefObject db){
        this.attributes     = new ArrayList<DBDefAttribute>();
        this.currentGrid= currentGrid;
        this.db = db;
    }

    /**
     * @return the fully qualified name, so dbname.machinename
     */
    @Override
    public String getFullName(){
        // For example, a definition named "db1" and a connectable named "host1" give "db1.host1".
        if (db != null) {
            return db.getName() + "."+getName();
        }
        return getName();
    }
    
    /**
     * Add an attribute without parsing the name and the value. 
     * 
     * It is the responsibility of the caller to create properly the objects. 
     * 
     * @param attribute
     */
    public void addAttribute(DBDefAttribute attribute){
        attributes.add(attribute);
    }

    /**
     * 
     * If currentGrid is not set, nothing is added
     * 
     * add the specified attribute to the database definition
     * @param attributeName 
     * @param value
     */
    public void addAttribute(String attributeName, String value){
        if (currentGrid == null) {
            logger.log(Level.SEVERE, "AttributesUtil not available. DbDef attributes can not be loaded.");
            return;
        }
        // The helper resolves the name to an attribute object, whose value is then parsed from the
        // string; the result is appended without checking for an existing entry of the same name.
        DBDefAttribute attribute = currentGrid.getAttributesUtil().getAttribute(attributeName);
        attribute.setValueFromString(value);
        attributes.add(attribute);
    }
    
    public ArrayList<DBDefAttribute> getAttributes() {
        return attributes;
    }
    
    @Override
    public String toString(){
        return name;
    }
    
    /**
     * update the object with the new connectable model information
     * @param connectableModel
     *  - connectableModel.attrs contains the actual attribute values
     */
    public void setConnectableModel(JsonObject connectableModel){
        // Clearing first makes a reload replace the attributes rather than add to the old ones.
        this.attributes.clear();
        // JsonObject.getString and getBoolean throw when the key is missing or has another type,
        // so name, guid and clientServer are required.
        setName(connectableModel.getString("name"));
        setGUID(connectableModel.getString("guid"));
        setCS(connectableModel.getBoolean("clientServer"));
        if(isCS){
        	// __ONLY0 is optional: a failed lookup is only logged at INFO level, and onlyInstance
        	// keeps whatever value it had before.
        	try{
        		setOnlyInstance(connectableModel.getString("__ONLY0"));
        	} catch(Exception e){
        		logger.log(Level.INFO, "Value for __ONLY0 not found or key was modified: "+ e.getMessage());
        	}
        }
        // attrs is required, and each of its values must be a JSON string.
        JsonObject attrs     = connectableModel.getJsonObject("attrs");
        for (String attrKey :attrs.keySet()) {
            this.addAttribute(attrKey, attrs.getString(attrKey));
        }
    }
    
    /**
     * Both objects are marked as applied to current first, and then only one edit is reported: on
     * a size mismatch, on an attribute with no counterpart, or on a counterpart that is not equal.
     * For example, {A=1,B=2} against {A=1,C=2} has equal sizes and a matching A, but B has no
     * counterpart, so the result is one edit.
     */
    public void diff(DifferenceObject diffObject,ConnectableObject comparison){
        List<DBDefAttribute> thisAttrs = new ArrayList<DBDefAttribute>();
        List<DBDefAttribute>  selectedgAttrs= new ArrayList<DBDefAttribute>();
        ConnectableObject selected = this;
        
        selected.setAppliedToCurrent(true);
        comparison.setAppliedToCurrent(true);
    
        for(DBDefAttribute attr:selected.getAttributes()){
            thisAttrs.add(attr);
        }
        
        for(DBDefAttribute attr:comparison.getAttributes()){
            selectedgAttrs.add(attr);
        }
        
        if(thisAttrs.size() != selectedgAttrs.size()){
            diffObject.gridObjectEdited(comparison, selected);
            return;
        }
        
        for(DBDefAttribute thisAttr: thisAttrs){
            DBDefAttribute otherAttr = null;
            // The search does not stop at the first match, so every comparison attribute that
            // isSameAttribute matches is checked for equality.
            for(DBDefAttribute selectedAttr: selectedgAttrs){
                if(selectedAttr.isSameAttribute(thisAttr)){
                    otherAttr = selectedAttr;
                    if(!thisAttr.equals(selectedAttr)){
                        diffObject.gridObjectEdited(comparison, selected);
                        return;
                    }
                }
            }
            //a corresponding attribute to thisAttr was not found
            if(otherAttr == null){
                diffObject.gridObjectEdited(comparison, selected);
                return;
            }
        }
        
    }
    
    @Override
    public String getObjectType() {
        return Messages.getString("TimesTenGrid.ConnectableObjectName");
    }

    @Override
    public void deleteObject(Runnable runnable) {
        // The name is both the argument of the delete command and the value put into the messages;
        // the runnable is passed on to BasicDeletable unchanged.
        BasicDeletable deletable = new BasicDeletable();
        deletable.setCmd(GridCommand.DELETE_CONNECTABLE);
        deletable.setCmdArgs(name);
        deletable.setDeleteMsg(Messages.getString("TimesTenGrid.deleteConnTitle"));
        deletable.setDeletingObjMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingConnDBCommand"), name));
        deletable.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingConnectable"), name));
        deletable.setDeleteCancelMsg(Messages.getString("TimesTenGrid.deleteConnCancel"));
        deletable.deleteObject(runnable);
    }
}
