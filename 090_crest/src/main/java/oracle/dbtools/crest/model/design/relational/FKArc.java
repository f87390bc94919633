/*
 * Groups several foreign keys of one table into an arc and keeps it linked both to the table and
 * to each member key. The arc listens to each key it holds, and once a key's removal leaves one or
 * none, the arc removes itself. Keys can first be recorded as IDs and are resolved against the
 * design when getFkeys is next called.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.editor.relational.FKArcPropertiesDialogEx;
import oracle.dbtools.crest.swingui.relational.TVTable;

public class FKArc extends ContainerObject implements ObjectListener {

	private Table table;
	private List fkeys; // of FKIndexAssociaton
	private int sizeIndex;
	private List fkIDs = new ArrayList(); // of String, IDs not yet resolved to foreign keys
	private boolean mandatory = false;

	public final static String TYPE_NAME = "FKArc";

	public FKArc(DesignPart part) {
		super(part);
		fkeys = new ArrayList();
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public String getIDPrefix() {
		return "FKArc";
	}

	/**
	 * Only the removal of a member key matters here; after it, an arc with one or no keys left is
	 * removed, which also detaches the remaining key.
	 */
	public void changed(DesignObject obj, ObjectChangeEvent change) {
		if(obj instanceof FKIndexAssociation) {
			if(change == ObjectChangeEvent.OBJECT_REMOVED) {
				removeFkey((FKIndexAssociation)obj);
				if(fkeys.size() <= 1) {
					remove();
				}
			}
		}
	}

	public void remove() {
		// removeFkey edits fkeys during the loop, so the loop walks a snapshot array instead of
		// the list itself.
		Object[] os = fkeys.toArray();
		for(int i = os.length - 1; i >= 0; i--) {
			removeFkey((FKIndexAssociation)os[i]);
		}
		super.remove();
	}
	
	public void showPropertyDialog() {
		if (!isDialogVisible()) {
			FKArcPropertiesDialogEx fkArcPropertiesDialog = new FKArcPropertiesDialogEx(getDesign().getAppView(), this);
			fkArcPropertiesDialog.initProperties(this);
			fkArcPropertiesDialog.show();
		}
	}

	public boolean isDesignLevelAccessibleObject() {
		return true;
	}

	protected void clearStructure() {

	}

	public ContainedObject createContainedObject(String type) {
		return null;
	}

	public DesignObjectSet getContainedSet() {
		return null;
	}

	protected void updateStructure() {

	}

	public Table getTable() {
		return table;
	}

	/**
	 * The table gets this arc only if it does not already report it, so repeated calls add no
	 * duplicate; a null table only clears the field.
	 */
	public void setTable(Table table) {
		this.table = table;
		if(table != null) {
			if(table.arcExists(this) == false) {
				table.addArc(this);
			}
		}
	}

	public List getFkeys() {
		// Pending IDs are resolved on each read; IDs not yet found in the design stay pending for
		// the next call.
		if(fkIDs.size() > 0) {
			updateFKs();
		}
		return fkeys;
	}

	public boolean containsFKey(FKIndexAssociation fkey) {
		return fkeys.contains(fkey);
	}

	/**
	 * A new key is also subscribed to and pointed back at this arc, so its later removal reaches
	 * changed.
	 */
	public void addFkey(FKIndexAssociation fkey) {
		if(fkeys.contains(fkey) == false) {
			fkeys.add(fkey);
			fkey.addObjectListener(this);
			fkey.setArc(this);
		}
	}

	/**
	 * Listener and arc link are cleared even when the key was not in the list.
	 */
	public void removeFkey(FKIndexAssociation fkey) {
		fkeys.remove(fkey);
		fkey.removeObjectListener(this);
		fkey.setArc(null);
	}
	
	/**
	 * Unlike removeFkey, this only empties the list and leaves each key's listener and arc link in
	 * place.
	 */
	public void clearFkeys() {
		fkeys.clear();
	}

	public int getSizeIndex() {
		return sizeIndex;
	}

	public void setSizeIndex(int i) {
		sizeIndex = i;
	}

	public void addFKid(String id) {
		if(fkIDs.contains(id) == false) {
			fkIDs.add(id);
		}
	}

	private void updateFKs() {
		// Going backward lets index i be removed without shifting entries not yet visited; with
		// IDs [a, b] both found, index 1 then 0 go, leaving the list empty.
		for(int i = fkIDs.size() - 1; i >= 0; i--) {
			String id = (String)fkIDs.get(i);
			FKIndexAssociation fka = (FKIndexAssociation)getDesign().getDesignObject(id);
			if(fka != null) {
				addFkey(fka);
				fkIDs.remove(i);
			}
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}
	
	public void setMandatory(boolean en) {
		if(mandatory != en) {
			mandatory = en;
		}
	}

	public String getStorageName() {
		try {
			// An object ID X under storage path P gives the canonical P/arc/X.xml; if
			// canonicalizing fails, null is returned.
			File f = new File(getDesignPart().getStoragePath(), "arc/" + getObjectID() + ".xml");
			return f.getCanonicalPath();
		} catch(IOException e) {
			return null;
		}
	}

	public void showArcInAllDPVs(){
		if (table!=null){
			// Each non-null top view of the owning table is asked to add its arcs.
			List<TVTable> tableViewContainers = table.getAllTopViews();
			for (TVTable tableContainer : tableViewContainers) {
				if (tableContainer != null) {
					tableContainer.addArcs();
				}
			}
		}
	}
}
