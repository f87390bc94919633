package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.FKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;

/**
 * Compare Script Source Builder For Foreign Key/Index Association object type
 * 
 * 
 */
public class CSSBFKIndex extends AbstractCSSBOracle {
	private Map fkMap;
	private StorageDesignOracle storageDesign;
	
	/**
	 * True if local table has been renamed
	 */
	private boolean isRenamedTable = true;
	
	/**
	 * Primary key column list
	 */
	private List pkColumns;
	
	/**
	 * Local Foreign key column list
	 */
	private List fkColumns;
	
	/**
	 * The map is keyed by object ID, and a non-null value means the object belongs to a renamed
	 * table. It is only read here, never changed.
	 */
	public CSSBFKIndex(Map fkMap) {
		this.fkMap = fkMap;
	}
	
	/**
	 * Three cases, in order. First, the target FK belongs to a renamed table, so it is re-added.
	 * Second, a source FK exists, so it is re-added or altered. Third, only a target FK exists and
	 * it is selected, so it is dropped.
	 */
	@Override
	protected void doAppend(StringBuffer sb, Object object, boolean formated){
		CompareObjectSelection fromNode = (CompareObjectSelection)object;
		CompareObjectSelection toNode = fromNode.getCorrespondentNode(); 
		FKIndexAssociation toFKIndex = (FKIndexAssociation)toNode.getObject();
		//fkMap - keep all renamed table 
		String constraintPK = null;
		// The branch taken sets isRenamedTable. appendFK reads that field later, so it must be
		// assigned before appendFK or appendRenameFK is called.
		if(toFKIndex != null && fkMap.get(toFKIndex.getObjectID()) != null){
				isRenamedTable = true;
				//there is no need to check the table node since fk will not be dropped and recreated
				Table toContainer = toFKIndex.getTable();
				// If the target node is selected and droppable, the constraint is dropped along
				// with it, so no re-add is emitted.
				if(!(fromNode.isSelected() && toNode.canBeDrop()))
					appendRenameFK(sb, formated, toFKIndex, toContainer, toNode);
		}else if(fromNode.getObject() != null){
			isRenamedTable = false;
			//newly index - remote index of fk might be newly created
			FKIndexAssociation fromFKI = (FKIndexAssociation)fromNode.getObject();
			Table fromContainer = fromFKI.getTable();
			CompareObjectSelection modifiedFK = fromNode;
			// The remote index lies in a renamed table, so the FK is re-added as a whole. No
			// property-level diff is done. appendFK reads storageDesign from the field, so it must
			// already hold the design for this table.
			if (fkMap.get(fromFKI.getRemoteIndex().getObjectID()) != null){
			    //out of rename table collect fk which reference new index
			    storageDesign = (StorageDesignOracle)fromContainer.getDesign().getStorageDesign(fromContainer.getSelectedRDBMSSite(), fromContainer);
			    appendFK(sb, formated, fromFKI, fromContainer, modifiedFK);
			}else{
				if(fromFKI.shouldBeMerge() && fromContainer.shouldBeMerge() && modifiedFK.isModified()){
				// This sets the field that renameConstraint and appendFK read later.
				storageDesign = (StorageDesignOracle)fromContainer.getDesign().getStorageDesign(fromContainer.getSelectedRDBMSSite(), fromContainer);
				// A node that can be created does not exist on the target side. It goes straight
				// to appendFK with no drop or rename.
				if(!modifiedFK.canBeCreate()){
					boolean isRecreateNeeded = false;
					String leftConstraintName = null;
					String rightConstraintName = null;
					// Only selected property differences count. A rename alone allows ALTER ...
					// RENAME CONSTRAINT. Any structural change forces a drop and re-add.
					for (Iterator iterator = modifiedFK.getPropertiesComparator().getPropertiesList().iterator(); iterator.hasNext();) {
						EngPropertyHolder property = (EngPropertyHolder) iterator.next();
						if(property.isSelected()){
							String name = property.getName();
							if(name.equals(PropertiesComparator.NAME)){
								leftConstraintName = property.getLeftValue();
								rightConstraintName = property.getRightValue();
							}else if(name.equals(PropertiesComparator.COLUMN_ASSOCIATION)){
								//consider locally modifed columns of this fk
								CompareObjectSelection localPKConstraint = getPKObjectSelection(modifiedFK, fromFKI.getKeyObject());
								// A column change is ignored when the referenced PK is modified
								// but not selected. The PK keeps its old columns, so the FK still
								// matches it.
								if(localPKConstraint != null && localPKConstraint.isModified() && !localPKConstraint.isSelected()){
									continue;
								}else
								{
									isRecreateNeeded = true;                                
								}         
							}else if(name.equals(PropertiesComparator.PRIMARY_KEY) || 
										 name.equals(PropertiesComparator.DELETE_RULE) ||                                                   
										 name.equals(PropertiesComparator.TRANSFERABLE) ||
										 name.equals(PropertiesComparator.IN_ARC)){
								isRecreateNeeded = true;                              
							}
						}
					}
                	// With nothing structural changed, at most a rename is emitted and the method
                	// returns before appendFK.
                	if(!isRecreateNeeded){
						if(leftConstraintName != null){
							// The right value is the current name and the left value is the new
							// one, so the order here is (right, left).
							renameConstraint(sb, rightConstraintName, leftConstraintName, modifiedFK, formated);
						}
						//else - nothing to do with this constraint
						return;
                	}else{
                		// Dropping first lets appendFK re-add the constraint under the same name
                		// without a name clash.
                		appendDropFK(sb, fromFKI, modifiedFK, formated);
                	}
	            }
	            
	            appendFK(sb, formated, fromFKI, fromContainer, modifiedFK);
	          }
			}
		}else if(toFKIndex != null && fromNode.isSelected() && fkMap.get(toFKIndex.getRemoteIndex().getObjectID()) == null){
			appendDropFK(sb, toFKIndex, fromNode, formated);
		}
	}
	
	/**
	 * Rename foreign key constraint by alter table rename
	 * @param sb
	 * @param constraintName
	 * 				name of the constraint to be renamed
	 * @param newConstraintName
	 * 				name the constraint is renamed to
	 * @param modifiedFK
	 * @param formated
	 */
	private void renameConstraint(StringBuffer sb, String constraintName, String newConstraintName, CompareObjectSelection modifiedFK, boolean formated) {
		// The key is built before any newline is added, so it is the same whether formatting is on
		// or off. It is passed to both appendToBuffer calls, so the statement body and its
		// finisher share one key.
		StringBuffer tmp = new StringBuffer();
		appendStringWithSpace(tmp, "ALTER");
		appendStringWithSpace(tmp, "TABLE");
		appendStringWithSpace(tmp, getTableName(modifiedFK));		
		String renameKey = storageDesign.getFormatedName(constraintName);
		String uniqueIndexKey = tmp.toString() + "RENAME" + ' ' + "CONSTRAINT" + ' ' + renameKey;
		appendNewLine(tmp, formated, 1);
		appendStringWithSpace(tmp, "RENAME");
		appendStringWithSpace(tmp, "CONSTRAINT");
		appendStringWithSpace(tmp, renameKey);
		appendStringWithSpace(tmp, "TO");
		appendStringWithSpace(tmp, storageDesign.getFormatedName(newConstraintName));
		appendToBuffer(sb, tmp, uniqueIndexKey);
		appendLineFinisher(tmp, formated);
		appendNewLine(tmp, formated, 0);
		appendToBuffer(sb, tmp, uniqueIndexKey);
		
		CDDLFileMaker.incrementAlterTable();
		
	}
	/**
	 * Append FK drop script into given string buffer 
	 * @param sb
	 * 				string buffer
	 * @param fk
	 * 				the foreign key
	 * @param modifiedFK
	 * 				the selection node of the foreign key
	 * @param formated
	 * 				if true script should be formated otherwise not
	 */
	private void appendDropFK(StringBuffer sb, FKIndexAssociation fk, CompareObjectSelection modifiedFK, boolean formated){
		StringBuffer tmp = new StringBuffer();
		Table container = fk.getTable();
		
		FKIndexAssociation toFKIndex = (FKIndexAssociation)modifiedFK.getCorrespondentNode().getObject();
		
		appendBeforeAlterScript(sb, formated, container);
		
		// This reassigns the shared storageDesign field. appendFK reads it afterwards when a drop
		// is followed by a re-add.
		storageDesign = (StorageDesignOraclev9i)container.getDesign().getStorageDesign(container.getSelectedRDBMSSite(), container);

		appendStringWithSpace(tmp, "ALTER");
		appendStringWithSpace(tmp, "TABLE");
		appendStringWithSpace(tmp, getTableName(modifiedFK));
		appendStringWithSpace(tmp, "DROP");
		appendStringWithSpace(tmp, "CONSTRAINT");		
		// The name is taken from the correspondent (target) node, because that is the constraint
		// as it currently exists.
		appendStringWithSpace(tmp, storageDesign.getFormatedName(toFKIndex.getName()));
		String uniqueIndexKey = tmp.toString();
		appendToBuffer(sb, tmp, uniqueIndexKey);
		appendNewLine(tmp, formated, 0);
		appendLineFinisher(tmp, formated);
		appendToBuffer(sb, tmp, uniqueIndexKey);

		CDDLFileMaker.incrementAlterTable();
		
		appendAfterAlterScript(sb, formated, container);
	}
	
	/**
	 * Append FK script into given string buffer
	 * @param sb
	 * 				string buffer
	 * @param formated
	 *      	if true script should be formated otherwise not
	 * @param fk      
	 * 			the foreign key
	 * @param container
	 * 			table which contains the foreign key
	 * @param modifiedFK
	 * 			the selected node of foreign key
	 */
	private void appendFK(StringBuffer sb, boolean formated, FKIndexAssociation fk, Table container, CompareObjectSelection modifiedFK){
		// The field is reset so a column list left from an earlier call is never reused. If no
		// columns are resolved, the method returns without emitting ALTER.
		pkColumns = null;
		StringBuffer tmp = new StringBuffer();
		String uniqueIndexKey = "";
		
		FKProxyOraclev9i fkProxy = (FKProxyOraclev9i)storageDesign.getFKProxySet().getProxy(fk.getLocalFKIndex().getObjectID());
		// An FK with no storage proxy produces nothing at all, not even the comment.
		if(fkProxy == null){
			return;
		}
		appendComment(sb, fkProxy);
		appendNewLine(sb, formated, 0);
		appendBeforeAlterScript(sb, formated, container);
		
		CompareObjectSelection pkConstraint = getPKObjectSelection(modifiedFK, fk.getKeyObject());
		// With no PK node, the columns come from the FK's remote index. If the PK node is modified
		// but unselected, both lists stay unset and nothing is emitted.
		if(pkConstraint == null){
			//there is no logical pk constraint - take the columns of the remote index
			initFKandRefColumns(fk);
		}else if(pkConstraint.isSelected() || !pkConstraint.isModified()){
			//rename constraint or constraint column association is modified also
			initFKandRefColumns(pkConstraint, fk);
		}
		
		// The comment and the before-alter script have already been appended at this point. Only
		// the ALTER statement is skipped; the after-alter script still closes the before-alter one.
		if(pkColumns == null || pkColumns.isEmpty()){
			appendAfterAlterScript(sb, formated, container);
			return;
		}
		
		appendStringWithSpace(tmp, "ALTER");
		appendStringWithSpace(tmp, "TABLE");
		appendStringWithSpace(tmp, getTableName(modifiedFK));			
		uniqueIndexKey = tmp.toString() + "ADD" + ' ' + "CONSTRAINT" + ' ' + storageDesign.getFormatedName(fkProxy.getName());
		appendNewLine(tmp, formated, 1);

		appendStringWithSpace(tmp, "ADD");
		appendStringWithSpace(tmp, "CONSTRAINT");
		appendStringWithSpace(tmp, storageDesign.getFormatedName(fkProxy.getName()));
		appendStringWithSpace(tmp, "FOREIGN KEY");
		appendNewLine(tmp, formated, 1);
		appendStringWithSpace(tmp, '(');
		appendNewLine(tmp, formated, 1);
		appendColumns(tmp, fkColumns);
		appendNewLine(tmp, formated, 1);
		appendStringWithSpace(tmp, ')');
		appendReferences(tmp, fkProxy, formated);
		appendOnDelete(tmp, modifiedFK, formated);
		// For renamed tables the FK is added as deferred and NOVALIDATE, so rows that already
		// exist are not checked when it is created. Otherwise the proxy's own state is used.
		if(isRenamedTable){
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "DEFERRABLE");
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "INITIALLY");
			appendStringWithSpace(tmp, "DEFERRED");
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "NOVALIDATE");
		}else
			appendConstraintState(tmp, fkProxy, formated);

		appendToBuffer(sb, tmp, uniqueIndexKey);
		appendNewLine(tmp, formated, 0);
		appendLineFinisher(tmp, formated);
		appendToBuffer(sb, tmp, uniqueIndexKey);
		
		CDDLFileMaker.incrementAlterTable();
	    // RELY combined with NOVALIDATE is emitted as a separate MODIFY CONSTRAINT statement after
	    // the ADD.
	    if(fkProxy.getRely().equals("YES") && fkProxy.getValidate().equals("NO")){
	        appendStringWithSpace(tmp, "ALTER");
	        appendStringWithSpace(tmp, "TABLE");
			appendStringWithSpace(tmp, getTableName(modifiedFK));
	        appendNewLine(tmp, formated, 1);
	        appendStringWithSpace(tmp, "MODIFY");
	        appendStringWithSpace(tmp, "CONSTRAINT");
	        appendStringWithSpace(tmp, storageDesign.getFormatedName(fkProxy.getName()));
	        uniqueIndexKey = tmp.toString();
	        appendStringWithSpace(tmp, "RELY");
	        appendToBuffer(sb, tmp, uniqueIndexKey);
			appendNewLine(tmp, formated, 0);
			appendLineFinisher(tmp, formated);
			appendNewLine(tmp, formated, 0);
			appendToBuffer(sb, tmp, uniqueIndexKey);
			CDDLFileMaker.incrementAlterTable();
			
	    }
	    
		appendAfterAlterScript(sb, formated, container);
	}

    /**
     * The first column gets no leading comma. Each following column starts with a comma and a
     * newline, regardless of the formatted flag. A null column emits only a space.
     */
    private void appendColumns(StringBuffer tmp, List columns) {
    	boolean first = true;
    	for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			Column column = (Column) iterator.next();
            if(!first){
                appendString(tmp, ',');
                appendNewLine(tmp, true, 1);
            }
            appendString(tmp, ' ');
            if(column != null){
                appendString(tmp, storageDesign.getFormatedName(column.getName()));        
            }
            first = false;
		}
    }

/**
     * Append FK script for renamed table
     * @param sb
     * @param formated
     * @param fromFK
     * @param container
     * @param modifiedFK
     */
    private void appendRenameFK(StringBuffer sb, boolean formated, FKIndexAssociation fromFK, Table container, CompareObjectSelection modifiedFK) {
		// This mirrors appendFK, but the referenced columns are taken from the target side's PK
		// node and FK.
		pkColumns = null;
		StringBuffer tmp = new StringBuffer();
		String uniqueIndexKey = "";
		
		storageDesign = (StorageDesignOraclev9i)container.getDesign().getStorageDesign(container.getSelectedRDBMSSite(), container);
        
		FKProxyOraclev9i fkProxy = (FKProxyOraclev9i)storageDesign.getFKProxySet().getProxy(fromFK.getLocalFKIndex().getObjectID());
		if(fkProxy == null){
			return;
		}
		appendComment(sb, fkProxy);
		appendNewLine(sb, formated, 0);
		appendBeforeAlterScript(sb, formated, container);
		
		CompareObjectSelection pkConstraint = getPKObjectSelection(modifiedFK, fromFK.getKeyObject());
		// pkConstraint is dereferenced without a null check, so this path needs the PK node to be
		// present in the compare tree.
		CompareObjectSelection	remotePKConstraint = pkConstraint.getCorrespondentNode();
		if(remotePKConstraint.isSelected() || !remotePKConstraint.isModified()){
			//rename constraint or constraint column association is modified also
			initFKandRefColumns(remotePKConstraint, (FKIndexAssociation)modifiedFK.getCorrespondentNode().getObject());
		}
		
		if(pkColumns == null || pkColumns.size() <= 0){
			appendAfterAlterScript(sb, formated, container);
			return;
		}
		appendStringWithSpace(tmp, "ALTER");
		appendStringWithSpace(tmp, "TABLE");
		appendStringWithSpace(tmp, getTableName(modifiedFK));		
		uniqueIndexKey = tmp.toString() + "ADD" + ' ' + "CONSTRAINT" + ' ' + storageDesign.getFormatedName(fkProxy.getName());
		appendNewLine(tmp, formated, 1);

		appendStringWithSpace(tmp, "ADD");
		appendStringWithSpace(tmp, "CONSTRAINT");
		appendStringWithSpace(tmp, storageDesign.getFormatedName(fkProxy.getName()));
		appendStringWithSpace(tmp, "FOREIGN KEY");
		appendNewLine(tmp, formated, 1);
		appendStringWithSpace(tmp, '(');
		appendNewLine(tmp, formated, 1);
		appendColumns(tmp, fkColumns);
		appendNewLine(tmp, formated, 1);
		appendStringWithSpace(tmp, ')');
		appendReferences(tmp, fkProxy, formated);
		appendOnDelete(tmp, modifiedFK, formated);
		TableProxyOracle tableProxy = (TableProxyOracle)storageDesign.getTableProxySet().getProxy(fkProxy.getFKTable().getObjectID());
		// The deferred, NOVALIDATE form is used only when the table has no backup or no restore
		// option. Otherwise the proxy's constraint state applies.
		if(isRenamedTable &&	(tableProxy.getBackupOption().equals(TableProxy.NONE) || tableProxy.getRestoreOption().equals(TableProxy.NONE))){
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "DEFERRABLE");
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "INITIALLY");
			appendStringWithSpace(tmp, "DEFERRED");
			appendNewLine(tmp, formated, 1);
			appendStringWithSpace(tmp, "NOVALIDATE");
		}else
			appendConstraintState(tmp, fkProxy, formated);

		appendToBuffer(sb, tmp, uniqueIndexKey);
		appendNewLine(tmp, formated, 0);
		appendLineFinisher(tmp, formated);
		appendToBuffer(sb, tmp, uniqueIndexKey);
		
		CDDLFileMaker.incrementAlterTable();
		appendAfterAlterScript(sb, formated, container);
	}

    /**
     * Append references part of foreign key constraint
     * @param tmp
     * @param fkProxy
     * @param formated
     */
    private void appendReferences(StringBuffer tmp, FKProxyOraclev9i fkProxy, boolean formated) {
        appendNewLine(tmp, formated, 1);
        appendStringWithSpace(tmp, "REFERENCES");
        appendStringWithSpace(tmp, storageDesign.getFormatedName(fkProxy.getReferenceTable()));	
        // For a BST table the column list is left out, so the REFERENCES clause names only the
        // table.
        if(!fkProxy.getFKTable().isBST()){
	        appendNewLine(tmp, formated, 1);
	        appendStringWithSpace(tmp, '(');
	        appendNewLine(tmp, formated, 1);
	        appendColumns(tmp, pkColumns);
	        appendNewLine(tmp, formated, 1);
	        appendStringWithSpace(tmp, ')');
        }
    }

    /**
     * Append On Delete clause of foreign key constraint
     * @param tmp
     * @param formated
     * @param modifiedFK
     */
    private void appendOnDelete(StringBuffer tmp, CompareObjectSelection modifiedFK, boolean formated) {
        String deleltActionRule = modifiedFK.getChoosedPropertyValue(PropertiesComparator.DELETE_RULE);
        // SET DEFAULT becomes RESTRICT when the FK is mandatory and SET NULL when it is not.
        // RESTRICT then emits no clause.
        if(deleltActionRule.equalsIgnoreCase("SET DEFAULT")){
            String mandatory = modifiedFK.getChoosedPropertyValue(PropertiesComparator.MANDATORY);
            if(Boolean.parseBoolean(mandatory))
                deleltActionRule = "RESTRICT";
            else
                deleltActionRule = "SET NULL";
        }
        // RESTRICT and NO ACTION are the default behaviour, so no ON DELETE clause is written for
        // them.
        if(!deleltActionRule.equalsIgnoreCase("RESTRICT") && !deleltActionRule.equalsIgnoreCase("NO ACTION")){
	        appendNewLine(tmp, formated, 1);
	        appendStringWithSpace(tmp, "ON");
	        appendStringWithSpace(tmp, "DELETE");
	        appendStringWithSpace(tmp, deleltActionRule);        	
        }
    }

    
    /**
     * Append Constraint state
     * [NOT] DEFERRABLE [INITIALLY DEFERRED]
     * [DISABLE [VALIDATE]]
     * [NOVALIDATE]
     * [EXCEPTIONS INTO table]
     * @param tmp
     * @param formated
     * @param fkProxy
     */
    private void appendConstraintState(StringBuffer tmp, FKProxyOraclev9i fkProxy, boolean formated) {
        // Clauses are appended in the order: deferrability, DISABLE [VALIDATE], NOVALIDATE,
        // EXCEPTIONS INTO.
        appendNewLine(tmp, formated, 1);
        if("NO".equalsIgnoreCase(fkProxy.getDeferrable())){
            appendStringWithSpace(tmp, "NOT");
            appendStringWithSpace(tmp, "DEFERRABLE");            
        }else{
        	appendStringWithSpace(tmp, "DEFERRABLE");            
        	if("DEFERRED".equalsIgnoreCase(fkProxy.getInitially())){
                appendStringWithSpace(tmp, "INITIALLY");
                appendStringWithSpace(tmp, "DEFERRED");                        		
        	}
        }
        if(!"YES".equalsIgnoreCase(fkProxy.getEnable())){
        	appendStringWithSpace(tmp, "DISABLE");
        	if("YES".equalsIgnoreCase(fkProxy.getValidate()))
        		appendStringWithSpace(tmp, "VALIDATE");
        }
        // For example, enable = NO with validate = NO yields "DISABLE NOVALIDATE". Enable = YES
        // with validate = NO yields "NOVALIDATE" only.
        if(!"YES".equalsIgnoreCase(fkProxy.getValidate())){
        	appendStringWithSpace(tmp, "NOVALIDATE");
        }
        if(fkProxy.getExceptionsTable() != null){
            appendNewLine(tmp, formated, 1);
            tmp.append("EXCEPTIONS INTO ").append(storageDesign.getFormatedName(fkProxy.getExceptionsTable().getLongName()));
        }
    }

    @Override
    public boolean canHandle(Object object){
		// The object is accepted if either side of the comparison is an FKIndexAssociation, so
		// nodes that exist on one side only are handled too.
		if(((CompareObjectSelection)object).getObject() instanceof FKIndexAssociation 
				|| ((CompareObjectSelection)object).getCorrespondentNode().getObject() instanceof FKIndexAssociation)
			return true;
		return false;
    }


	

	/**
	 * For given comparing selection node initiate FK and Reference columns list for this FK  
	 * @param constraint comparing object selection
	 * @param fromFKI the foreign key
	 */
	private void initFKandRefColumns(CompareObjectSelection constraint, FKIndexAssociation fromFKI) {
		// fkColumns follows pkColumns order. A PK column with no matching FK column is skipped, so
		// the two lists can differ in length.
		pkColumns = getColumnsForRestore(constraint);
		fkColumns = new ArrayList();
		Table table = (Table)fromFKI.getContainerWithKeyObject();	

		for (Iterator iterator = pkColumns.iterator(); iterator.hasNext();) {
			Column pkColumn = (Column) iterator.next();
			Column fkColumn = table.getFKColumn(fromFKI, pkColumn);
			if(fkColumn != null){
				fkColumns.add(fkColumn);
			}else{
				System.out.println(fromFKI.toString());
			}
		}
		
	}
	
	/**
	 * For given foreign key initiate FK and Reference columns list from the columns of its remote index
	 * @param fk the foreign key
	 */
	private void initFKandRefColumns(FKIndexAssociation fk) {
		// Both lists are replaced. If there is no remote index they stay empty, and the callers
		// then emit no ALTER.
		pkColumns = new ArrayList();
		fkColumns = new ArrayList();
		if(fk.getRemoteIndex()!=null){
			pkColumns.addAll(fk.getRemoteIndex().getElementsCollection());
		
			Table table = (Table)fk.getContainerWithKeyObject();	
	
			for (Iterator iterator = pkColumns.iterator(); iterator.hasNext();) {
				Column pkColumn = (Column) iterator.next();
				Column fkColumn = table.getFKColumn(fk, pkColumn);
				if(fkColumn != null){
					fkColumns.add(fkColumn);
				}else{
					System.out.println(fk.toString());
				}
			}
		}
		
	}

	/**
	 * Find for given constraint comparing object selection of corresponding primary key constraint
	 * @param constraint comparing object 
	 * @param fk key object
	 * @return comparing selection node of primary key constraint corresponding to given constraint if 
	 * it's null we have a problem to find primary key - not absolute compare most probably it's new constraint
	 */
	private CompareObjectSelection getPKObjectSelection(CompareObjectSelection constraint, KeyObject fk) {
		// This walks up three levels (model, header, database) from the constraint node, then down
		// to the table node. Child 2 of the table node holds the key objects.
		Table containerTable = (Table)fk.getContainerWithKeyObject();
        CompareObjectSelection enginerringModelNode = (CompareObjectSelection)constraint.getParent();
        CompareObjectSelection headerNode = (CompareObjectSelection)enginerringModelNode.getParent();
        CompareObjectSelection databaseNode = (CompareObjectSelection)headerNode.getParent();
        CompareObjectSelection tableNode = (CompareObjectSelection)databaseNode.getChild(containerTable);
        if(tableNode == null)
        	return null;
        // Child group 2 is assumed to be the key-object group. It is not checked for null.
        CompareObjectSelection keyObjectNode = (CompareObjectSelection)tableNode.getChild(2);
        
        return (CompareObjectSelection)keyObjectNode.getChild(fk);
	}

	
	/**
	 * Get Columns for restore.
	 * 
	 * For given CompareObjectSelection node of CompareObject which implements KeyObject look for all logically existing Column child objects
	 * Logically exists are these which haven't to be created or have to be created but are checked for synchronization 
	 * 
	 * @param selection comparing object selection node
	 * @return list of column of given keyObjectSelection selection node of type: Column
	 */
	private List getColumnsForRestore(CompareObjectSelection selection) {
		List columns = new ArrayList();
		KeyObject ko = (KeyObject)selection.getObject();
		if(ko != null){
            // The grandparent of the key-object node is its table node. Child group 0 there holds
            // the column nodes.
            CompareObjectSelection tableNode = (CompareObjectSelection)((CompareObjectSelection)selection.getParent()).getParent(); 
            if(tableNode != null){
	            List list = tableNode.getChildObjects(0);
	            for (Iterator iterator = ko.getElementsCollection().iterator(); iterator.hasNext();) {
                    Column column = (Column) iterator.next();
                    for (Iterator iterator2 = list.iterator(); iterator2.hasNext();) {
						CompareObjectSelection columnSelection = (CompareObjectSelection) iterator2.next();
						// Columns are matched by identity (==), not by equals.
						if(column == columnSelection.getObject()){
							// A column is kept if it already exists or is selected to be created.
							// Columns whose drop is selected on the other side are excluded.
							if(!columnSelection.canBeCreate() || columnSelection.isSelected()){
								//also here deleted column is present - we have to check wether corresponding item in correspondent model was deleted
								if(columnSelection.canBeDrop() && columnSelection.getCorrespondentNode().isSelected()){								 
									continue;
								}else
								columns.add(column);
							}
						}
					}
				}
            }
		}
		return columns;
	}

	
	private String getTableName(CompareObjectSelection fk){
        CompareObjectSelection table = (CompareObjectSelection)fk.getTableNode();
		String tName = "";
		if(table != null){
			// Schema and name are joined as "schema.name" and formatted as a single string. If
			// there is no table node, the result is an empty string.
			tName = table.getChoosedPropertyValue(PropertiesComparator.SCHEMA)
			+"."+table.getChoosedPropertyValue(PropertiesComparator.NAME); 
			tName = storageDesign.getFormatedName(tName);
		}
		return tName;
	}
}
