/*
 * Generates Oracle 10g ALTER TABLE scripts for foreign keys found by a model compare, one
 * CompareObjectSelection at a time. doAppend looks at the selection and its correspondent node and
 * picks a path: re-add an FK whose table or key is listed in fkMap, rename the constraint, drop
 * and re-add a changed FK, or drop an FK. The chosen path sets the shared fields storageDesign,
 * pkColumns, fkColumns and isRenamedTable, and the append helpers then read them. storageDesign
 * must be assigned before any helper formats a name. Each statement is built in a local buffer and
 * handed to appendToBuffer, and CDDLFileMaker.incrementAlterTable is called once per ALTER
 * emitted.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.FKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;

public class CSSBFKIndexOraclev10g extends AbstractCSSBOracle {
	/**
	 * Looked up by FK object ID or by referenced-key object ID. A non-null value sends doAppend to
	 * the re-add paths instead of the normal compare paths. It is set only by the constructor.
	 */
	private Map fkMap;
	/**
	 * Physical design of the table being scripted. Each path fetches it again from that table
	 * before formatting names, and it keeps its last value between calls.
	 */
	private StorageDesignOraclev10g storageDesign;
	/**
	 * True when the correspondent FK is found in fkMap. appendFK then writes DEFERRABLE INITIALLY
	 * DEFERRED NOVALIDATE instead of the proxy's stored state, and appendRenameFK does the same
	 * when the backup or restore option is NONE.
	 */
	private boolean isRenamedTable = true;
	/**
	 * Referenced key columns (Column objects) filled by initFKandRefColumns. Null or empty makes
	 * appendFK and appendRenameFK write only the before and after scripts.
	 */
	private List pkColumns;
	/**
	 * Referencing columns, in the same order as pkColumns. They are column selections when filled
	 * with a table selection, and Column objects when filled by the two-argument constraint
	 * variant used by appendRenameFK.
	 */
	private List fkColumns;
	
	public CSSBFKIndexOraclev10g(Map fkMap) {
		super();
		this.fkMap = fkMap;
	}

	/**
	 * Branch order matters: a correspondent FK listed in fkMap is checked first, then a left-side
	 * FK, then a drop of an FK that exists only on the correspondent side.
	 */
	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean format) {
		CompareObjectSelection selection = (CompareObjectSelection)object;
		CompareObjectSelection correspondentNode = selection.getCorrespondentNode();
		FKIndexAssociation fkIndex = null;
		FKIndexAssociation otherIndex = (FKIndexAssociation)correspondentNode.getObject();
		// The correspondent FK is listed in fkMap. If this node is not selected, or its
		// correspondent cannot be dropped, the constraint is re-added from the correspondent side.
		// Otherwise nothing is written here.
		if (otherIndex != null && fkMap.get(otherIndex.getObjectID()) != null) {
			isRenamedTable = true;
			Table targetContainer = otherIndex.getTable();
			if (!selection.isSelected() || !correspondentNode.canBeDrop()) {
				appendRenameFK(buffer, format, otherIndex, targetContainer, correspondentNode);
				return;
			}
		} else if (selection.getObject() != null) {
			isRenamedTable = false;
			fkIndex = (FKIndexAssociation)selection.getObject();
			Table targetContainer = fkIndex.getTable();
			// The referenced key is listed in fkMap, so the FK is re-added at once without looking
			// at property differences.
			if ( fkMap.get(fkIndex.getRemoteIndex().getObjectID()) != null) {
				storageDesign = (StorageDesignOraclev10g)targetContainer.getDesign().getStorageDesign(targetContainer.getSelectedRDBMSSite(), targetContainer);
				appendFK(buffer, format, fkIndex, targetContainer, selection);
			} else if (fkIndex.shouldBeMerge() && targetContainer.shouldBeMerge()) {
				if (selection.isModified()) {
					storageDesign = (StorageDesignOraclev10g)targetContainer.getDesign().getStorageDesign(targetContainer.getSelectedRDBMSSite(), targetContainer);
					// An FK that already exists is either renamed or dropped and re-added. The
					// choice depends on which differing properties are selected.
					if (!selection.canBeCreate()) {
						boolean selectedProperty = false;
						List list = selection.getPropertiesComparator().getPropertiesList();
						String prevFKName = null;
						String newFKName = null;
						for (Iterator iterator = list.iterator(); iterator.hasNext();) {
							EngPropertyHolder prop = (EngPropertyHolder) iterator.next();
							if (prop.isSelected()) {
								String propName = prop.getName();
								if (propName.equals(PropertiesComparator.NAME)) {
									prevFKName = prop.getLeftValue();
									newFKName = prop.getRightValue();
								} else if (propName.equals(PropertiesComparator.COLUMN_ASSOCIATION)) {
									CompareObjectSelection constrObjectSelection = getPKObjectSelection(selection, fkIndex.getKeyObject());
									if (constrObjectSelection != null && constrObjectSelection.isModified() && !constrObjectSelection.isSelected()) {
										continue;
									}
									selectedProperty = true;
								} else if (propName.equals(PropertiesComparator.PRIMARY_KEY) || 
												propName.equals(PropertiesComparator.DELETE_RULE) ||
												propName.equals(PropertiesComparator.TRANSFERABLE) ||
												propName.equals(PropertiesComparator.IN_ARC)) {
									selectedProperty = true;
								}  
							}
						}
						if (!selectedProperty) {
							// only the name changed: a rename is enough
							if (prevFKName != null) {
								renameConstraint(buffer, newFKName, prevFKName, selection, format);	
							}
							return;
						} else {
							// Drops the old constraint and then falls through to appendFK, which
							// adds it back with the new definition.
							appendDropFK(buffer, fkIndex, selection, format);
						}
					}
					// Reached directly for FKs that can be created, or after appendDropFK for
					// changed ones.
					appendFK(buffer, format, fkIndex, targetContainer, selection);
				}
			} 
		} else if (otherIndex != null && selection.isSelected() && fkMap.get(otherIndex.getRemoteIndex().getObjectID()) == null) {
			appendDropFK(buffer, otherIndex, selection, format);
		}
	}

	/**
	 * Writes ALTER TABLE schema.table RENAME CONSTRAINT x TO y. The first name argument follows
	 * RENAME CONSTRAINT and the second follows TO. storageDesign must already be set by the
	 * caller.
	 */
	private void renameConstraint(StringBuffer buffer, String prevFKName, String newFKName, CompareObjectSelection selection, boolean format) {
		StringBuffer localBuffer = new StringBuffer();
		appendStringWithSpace(localBuffer, "ALTER");
		appendStringWithSpace(localBuffer, "TABLE");
		appendStringWithSpace(localBuffer, getTableName(selection));
		String formatedName = storageDesign.getFormatedName(prevFKName);
		// Statement header passed to both appendToBuffer calls: once after the body and once after
		// the line finisher.
		String string = localBuffer.toString() + "RENAME" + ' ' + "CONSTRAINT"
			+ ' ' + formatedName;
		appendNewLine(localBuffer, format, 1);
		appendStringWithSpace(localBuffer, "RENAME");
		appendStringWithSpace(localBuffer, "CONSTRAINT");
		appendStringWithSpace(localBuffer, formatedName);
		appendStringWithSpace(localBuffer, "TO");
		appendStringWithSpace(localBuffer, storageDesign.getFormatedName(newFKName));
		appendToBuffer(buffer, localBuffer, string);
		appendLineFinisher(localBuffer, format);
		appendNewLine(localBuffer, format, 0);
		appendToBuffer(buffer, localBuffer, string);
		CDDLFileMaker.incrementAlterTable();
	}

	/**
	 * The constraint name is taken from the correspondent node's FK, while fkIndex supplies only
	 * the table. In the drop-and-re-add path, the dropped name is therefore the other side's name.
	 * The DROP is wrapped in the table's before-alter and after-alter scripts.
	 */
	private void appendDropFK(StringBuffer buffer, FKIndexAssociation fkIndex, CompareObjectSelection selection, boolean format) {
		StringBuffer localBuffer = new StringBuffer();
		Table table = fkIndex.getTable();
		FKIndexAssociation otherIndex = (FKIndexAssociation)selection.getCorrespondentNode().getObject();
		appendBeforeAlterScript(buffer, format, table);
		// Reset from this table so that getTableName and name formatting use its design.
		storageDesign = (StorageDesignOraclev10g)table.getDesign().getStorageDesign(table.getSelectedRDBMSSite(), table);
		appendStringWithSpace(localBuffer, "ALTER");
		appendStringWithSpace(localBuffer, "TABLE");
		appendStringWithSpace(localBuffer, getTableName(selection));
		appendStringWithSpace(localBuffer, "DROP");
		appendStringWithSpace(localBuffer, "CONSTRAINT");
		appendStringWithSpace(localBuffer, storageDesign.getFormatedName(otherIndex.getName()));
		String string = localBuffer.toString();
		appendToBuffer(buffer, localBuffer, string);
		appendNewLine(localBuffer, format, 0);
		appendLineFinisher(localBuffer, format);
		appendToBuffer(buffer, localBuffer, string);
		CDDLFileMaker.incrementAlterTable();
		appendAfterAlterScript(buffer, format, table);
	}

	/**
	 * Needs storageDesign already set by doAppend. If no FK proxy exists for the local FK index,
	 * nothing is written. Column source: with no referenced-key selection, columns come from the
	 * remote index. If that key is selected or unmodified, columns come from its restorable
	 * columns. If it is modified but unselected, pkColumns stays null and only the before and
	 * after scripts are written.
	 */
	private void appendFK(StringBuffer buffer, boolean format, FKIndexAssociation fkIndex, Table targetContainer, CompareObjectSelection fkIndexSelection) {
		// Cleared so columns from an earlier call cannot be used for this FK.
		pkColumns = null;
		StringBuffer localBuffer = new StringBuffer();
		String tableName = "";
		FKProxyOraclev10g fkProxy = (FKProxyOraclev10g)storageDesign.getFKProxySet().getProxy(fkIndex.getLocalFKIndex().getObjectID());
		if (fkProxy != null) {
			appendComment(buffer, fkProxy);
			appendNewLine(buffer, format, 0);
			appendBeforeAlterScript(buffer, format, targetContainer);
			// The grandparent of the FK node is its table node. Column selections are searched
			// under it.
			CompareObjectSelection tableSelection = (CompareObjectSelection)((CompareObjectSelection)fkIndexSelection.getParent()).getParent();
			CompareObjectSelection constrObjectSelection = getPKObjectSelection(fkIndexSelection, fkIndex.getKeyObject());
			if (constrObjectSelection == null) {
				initFKandRefColumns(fkIndex, tableSelection);
			} else if (constrObjectSelection.isSelected() || !constrObjectSelection.isModified()) {
				initFKandRefColumns(constrObjectSelection, fkIndex, tableSelection);
			}
			// The after-script is still written so that it balances the before-script already
			// emitted.
			if (pkColumns == null || pkColumns.isEmpty()) {
				appendAfterAlterScript(buffer, format, targetContainer);
				return;
			}
			appendStringWithSpace(localBuffer, "ALTER");
			appendStringWithSpace(localBuffer, "TABLE");
			appendStringWithSpace(localBuffer, getTableName(fkIndexSelection));
			String string = localBuffer.toString() + "ADD" + ' ' + "CONSTRAINT"
				+ ' ' + storageDesign.getFormatedName(fkProxy.getName());
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, "ADD");
			appendStringWithSpace(localBuffer, "CONSTRAINT");
			appendStringWithSpace(localBuffer, storageDesign.getFormatedName(fkProxy.getName()));
			appendStringWithSpace(localBuffer, "FOREIGN KEY");
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, '(');
			appendNewLine(localBuffer, format, 1);
			appendColumnsSelection(localBuffer, fkColumns);
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, ')');
			appendReferences(localBuffer, fkProxy, format);
			appendOnDelete(localBuffer, fkIndexSelection, format);
			// A listed (re-added) FK is added deferred and unvalidated. Otherwise the proxy's own
			// deferrable, enable and validate settings are used.
			if (isRenamedTable) {
				appendNewLine(localBuffer, format, 1);
				appendStringWithSpace(localBuffer, "DEFERRABLE");
				appendNewLine(localBuffer, format, 1);
				appendStringWithSpace(localBuffer, "INITIALLY");
				appendStringWithSpace(localBuffer, "DEFERRED");
				appendNewLine(localBuffer, format, 1);
				appendStringWithSpace(localBuffer, "NOVALIDATE");
			} else {
				appendConstraintState(localBuffer, fkProxy, format);
			}
			appendToBuffer(buffer, localBuffer, string);
			appendNewLine(localBuffer, format, 0);
			appendLineFinisher(localBuffer, format);
			appendToBuffer(buffer, localBuffer, string);
			CDDLFileMaker.incrementAlterTable();
			// If the proxy has RELY set and VALIDATE off, a second statement, ALTER TABLE ...
			// MODIFY CONSTRAINT ... RELY, follows the ADD and counts as another ALTER.
			if (fkProxy.getRely().equals("YES") && fkProxy.getValidate().equals("NO")) {
				appendStringWithSpace(localBuffer, "ALTER");
				appendStringWithSpace(localBuffer, "TABLE");
				appendStringWithSpace(localBuffer, getTableName(fkIndexSelection));
				appendNewLine(localBuffer, format, 1);
				appendStringWithSpace(localBuffer, "MODIFY");
				appendStringWithSpace(localBuffer, "CONSTRAINT");
				appendStringWithSpace(localBuffer, storageDesign.getFormatedName(fkProxy.getName()));
				String alterString = localBuffer.toString();
				appendStringWithSpace(localBuffer, "RELY");
				appendToBuffer(buffer, localBuffer, alterString);
				appendNewLine(localBuffer, format, 0);
				appendLineFinisher(localBuffer, format);
				appendNewLine(localBuffer, format, 0);
				appendToBuffer(buffer, localBuffer, alterString);
				CDDLFileMaker.incrementAlterTable();
			}
			appendAfterAlterScript(buffer, format, targetContainer);
		}
	}

	/**
	 * Writes REFERENCES and the formatted referenced table name. The parenthesised pkColumns list
	 * is left out when the FK table's isBST() is true.
	 */
	private void appendReferences(StringBuffer localBuffer,
			FKProxyOraclev10g fkProxy, boolean format) {
		appendNewLine(localBuffer, format, 1);
		appendStringWithSpace(localBuffer, "REFERENCES");
		appendStringWithSpace(localBuffer, storageDesign.getFormatedName(fkProxy.getReferenceTable()));
		if (!fkProxy.getFKTable().isBST()) {
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, '(');
			appendNewLine(localBuffer, format, 1);
			appendColumns(localBuffer, pkColumns);
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, ')');
		}
	}

	/**
	 * Example: a SET DEFAULT rule becomes RESTRICT when MANDATORY is true, so no clause is
	 * written, or SET NULL otherwise, giving ON DELETE SET NULL. CASCADE gives ON DELETE CASCADE.
	 * RESTRICT and NO ACTION write nothing, matching Oracle's default behaviour.
	 */
	private void appendOnDelete(StringBuffer localBuffer, CompareObjectSelection fkIndexSelection, boolean format) {
		String deleteRule = fkIndexSelection.getChoosedPropertyValue(PropertiesComparator.DELETE_RULE);
		if (deleteRule.equalsIgnoreCase("SET DEFAULT")) {
			if (Boolean.parseBoolean(fkIndexSelection.getChoosedPropertyValue(PropertiesComparator.MANDATORY))) {
				deleteRule = "RESTRICT";
			} else {
				deleteRule = "SET NULL";
			}
		}
		if (!deleteRule.equalsIgnoreCase("RESTRICT") && !deleteRule.equalsIgnoreCase("NO ACTION")) {
			appendNewLine(localBuffer, format, 1);
			appendStringWithSpace(localBuffer, "ON");
			appendStringWithSpace(localBuffer, "DELETE");
			appendStringWithSpace(localBuffer, deleteRule);
		}
	}

	/**
	 * Example: deferrable NO gives NOT DEFERRABLE. Enable NO with validate YES gives DISABLE
	 * VALIDATE. Enable YES with validate NO gives NOVALIDATE. Enable NO with validate NO gives
	 * DISABLE NOVALIDATE.
	 */
	private void appendConstraintState(StringBuffer localBuffer, FKProxyOraclev10g constraintProxy, boolean format) {
		appendNewLine(localBuffer, format, 1);
		if ("NO".equalsIgnoreCase(constraintProxy.getDeferrable())) {
			appendStringWithSpace(localBuffer, "NOT");
			appendStringWithSpace(localBuffer, "DEFERRABLE");
		} else {
			appendStringWithSpace(localBuffer, "DEFERRABLE");
			if ("DEFERRED".equalsIgnoreCase(constraintProxy.getInitially())) {
				appendStringWithSpace(localBuffer, "INITIALLY");
				appendStringWithSpace(localBuffer, "DEFERRED");
			}
		}
		if (!"YES".equalsIgnoreCase(constraintProxy.getEnable())) {
			appendStringWithSpace(localBuffer, "DISABLE");
			if ("YES".equalsIgnoreCase(constraintProxy.getValidate())) {
				appendStringWithSpace(localBuffer, "VALIDATE");
			}
		}
		if (!"YES".equalsIgnoreCase(constraintProxy.getValidate())) {
			appendStringWithSpace(localBuffer, "NOVALIDATE");
		}
		
		// Adds EXCEPTIONS INTO with the formatted long name of the exceptions table, when the
		// proxy has one.
		if (constraintProxy.getExceptionsTable() != null) {
			appendNewLine(localBuffer, format, 1);
			localBuffer.append("EXCEPTIONS INTO ")
					   .append(storageDesign.getFormatedName(constraintProxy.getExceptionsTable().getLongName()));
		}
	}

	/**
	 * Accepts the node when either side holds an FKIndexAssociation, so FKs that exist on only one
	 * side still reach doAppend.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (!(((CompareObjectSelection)object).getObject() instanceof FKIndexAssociation) &&
				!(((CompareObjectSelection)object).getCorrespondentNode().getObject() instanceof FKIndexAssociation)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Climbs three parents from the FK node to the level that holds table nodes. It finds the node
	 * of the table owning the referenced key, takes that node's child group at index 2, and
	 * returns the key's node within it. Returns null if the table node or the group is missing.
	 */
	private CompareObjectSelection getPKObjectSelection(CompareObjectSelection selection, KeyObject otherConstraint) {
		Table otherTable = (Table)otherConstraint.getContainerWithKeyObject();
		CompareObjectSelection otherTableSelection = (CompareObjectSelection)((CompareObjectSelection)((CompareObjectSelection)selection.getParent()).getParent()).getParent();
		CompareObjectSelection otherTableGroupSelection = otherTableSelection.getChild(otherTable);
		if (otherTableGroupSelection == null) {
			return null;
		}
		CompareObjectSelection groupSelection = (CompareObjectSelection)otherTableGroupSelection.getChild(2);
		if (groupSelection == null) {
			return null;
		}
		return groupSelection.getChild(otherConstraint);		
	}
	
	/**
	 * pkColumns gets only the referenced key columns that survive the compare. Each is mapped to
	 * its FK column, whose selection is searched two levels below tableSelection. Unmapped columns
	 * are printed and skipped, so fkColumns can be shorter than pkColumns.
	 */
	private void initFKandRefColumns(CompareObjectSelection constraintSelection, FKIndexAssociation fkIndex, CompareObjectSelection tableSelection) {
		pkColumns = getColumnsForRestore(constraintSelection);
		fkColumns = new ArrayList();
		Table table = (Table)fkIndex.getContainerWithKeyObject();
		for (Iterator iterator = pkColumns.iterator(); iterator.hasNext();) {
			Column pkColumn = (Column) iterator.next();
			Column fkColumn = table.getFKColumn(fkIndex, pkColumn);
			if (fkColumn != null) {
				CompareObjectSelection child = (CompareObjectSelection)tableSelection.getChildNested(fkColumn, 2);
				if (child != null) {
					fkColumns.add(child);
				}
			} else {
				System.out.println(fkIndex.toString());
			}
		}
	}
	
	/**
	 * Same mapping as above, but fkColumns holds Column objects, which appendRenameFK writes with
	 * appendColumns.
	 */
	private void initFKandRefColumns(CompareObjectSelection constraintSelection,
			FKIndexAssociation fkIndex) {
		pkColumns = getColumnsForRestore(constraintSelection);
		fkColumns = new ArrayList();
		Table table = (Table)fkIndex.getContainerWithKeyObject();
		for (Iterator iterator = pkColumns.iterator(); iterator.hasNext();) {
			Column pkColumn = (Column) iterator.next();
			Column fkColumn = table.getFKColumn(fkIndex, pkColumn);
			if (fkColumn != null) {
				fkColumns.add(fkColumn);
			} else {
				System.out.println(fkIndex.toString());
			}
		}
	}

	/**
	 * Takes the referenced columns straight from the remote index, with no compare filtering. With
	 * no remote index both lists stay empty, and appendFK returns early.
	 */
	private void initFKandRefColumns(FKIndexAssociation fkIndex, CompareObjectSelection tableSelection) {
		pkColumns = new ArrayList();
		fkColumns = new ArrayList();
		if (fkIndex.getRemoteIndex() != null) {
			KeyObject constr = fkIndex.getRemoteIndex();
			pkColumns.addAll(constr.getElementsCollection());
			Table table = (Table)fkIndex.getContainerWithKeyObject();
			for (Iterator iterator = pkColumns.iterator(); iterator.hasNext();) {
				Column pkColumn = (Column) iterator.next();
				Column fkColumn = table.getFKColumn(fkIndex, pkColumn);
				if (fkColumn != null) {
					CompareObjectSelection child = (CompareObjectSelection)tableSelection.getChildNested(fkColumn, 2);
					if (child != null) {
						fkColumns.add(child);
					}
				} else {
					System.out.println(fkIndex.toString());
				}
			}
		}
	}

	
	/**
	 * Keeps the key's columns in key order, each only if its node in column group 0 of the table
	 * would still exist. A column qualifies if it is not new or is selected for creation, and it
	 * is not droppable or its drop is unselected. Example: a new, unselected column is excluded,
	 * so it is not referenced.
	 */
	private List getColumnsForRestore(CompareObjectSelection constraintSelection) {
		List result = new ArrayList();
		KeyObject constraint = (KeyObject)constraintSelection.getObject();
		if (constraint != null) {
			CompareObjectSelection tableSelection = (CompareObjectSelection)((CompareObjectSelection)constraintSelection.getParent()).getParent();
			if (tableSelection != null) {
				List columnSelection = tableSelection.getChildObjects(0);
				Collection collection = constraint.getElementsCollection();
				for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
					Column refIndexElement = (Column) iterator.next();
					for (Iterator iterator2 = columnSelection.iterator(); iterator2.hasNext();) {
						CompareObjectSelection columnSelection2 = (CompareObjectSelection) iterator2.next();
						if (refIndexElement == columnSelection2.getObject() && ((!columnSelection2.canBeCreate() || columnSelection2.isSelected()) && 
									(!columnSelection2.canBeDrop() || !columnSelection2.getCorrespondentNode().isSelected()))) {
							result.add(refIndexElement);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Writes a comma and a new line between names, always formatted whatever the format flag. A
	 * null entry writes only the leading space.
	 */
	private void appendColumns(StringBuffer localBuffer, List columnList) {
		boolean first = true;
		Column column = null;
		for (Iterator iterator = columnList.iterator(); iterator.hasNext();) {
			column = (Column) iterator.next();
			if (!first) {
				appendString(localBuffer, ',');
				appendNewLine(localBuffer, true, 1);
			}
			appendString(localBuffer, ' ');
			if (column != null) {
				appendString(localBuffer, storageDesign.getFormatedName(column.getName()));
			}
			first = false;
		}
	}	
	
	/**
	 * Reads names from the fkColumns field. Each name is the chosen NAME property, picked
	 * according to whether that column's node is selected, so a renamed column appears under its
	 * chosen name.
	 */
	private void appendColumnsSelection(StringBuffer localBuffer, List columnSelectionList) {
		boolean first = true;
		CompareObjectSelection columnSelection = null;
		for (Iterator iterator = fkColumns.iterator(); iterator.hasNext();) {
			columnSelection = (CompareObjectSelection) iterator.next();
			String columnName = columnSelection.getChoosedPropertyValue(PropertyNames.NAME, columnSelection.isSelected());
			if (!first) {
				appendString(localBuffer, ',');
				appendNewLine(localBuffer, true, 1);
			}
			appendString(localBuffer, ' ');
			if (columnSelection != null) {
				appendString(localBuffer, storageDesign.getFormatedName(columnName));
			}
			first = false;
		}
	}	
	
	/**
	 * Re-adds an FK listed through fkMap, using the correspondent node's FK for the proxy and the
	 * table. Columns come from the correspondent of the referenced key's node, and only when that
	 * correspondent is selected or unmodified.
	 */
	private void appendRenameFK(StringBuffer localBuffer, boolean format, FKIndexAssociation fkIndex, Table targetContainer, CompareObjectSelection fkIndexSelection) {
		pkColumns = null;
		StringBuffer builder = new StringBuffer();
		String tableName = "";
		storageDesign = (StorageDesignOraclev10g)targetContainer.getDesign().getStorageDesign(targetContainer.getSelectedRDBMSSite(), targetContainer);
		FKProxyOraclev10g fkProxy = (FKProxyOraclev10g)storageDesign.getFKProxySet().getProxy(fkIndex.getLocalFKIndex().getObjectID());
		if (fkProxy != null) {
			appendComment(localBuffer, fkProxy);
			appendNewLine(localBuffer, format, 0);
			appendBeforeAlterScript(localBuffer, format, targetContainer);
			CompareObjectSelection constrObjectSelection = getPKObjectSelection(fkIndexSelection, fkIndex.getKeyObject());
			if (constrObjectSelection != null) {
				CompareObjectSelection correspondentNode = constrObjectSelection.getCorrespondentNode();
				ModelIDObject object = fkIndexSelection.getCorrespondentNode().getObject();
				if (correspondentNode.isSelected() || !correspondentNode.isModified()) {
					if (object != null) {
						initFKandRefColumns(correspondentNode, (FKIndexAssociation)fkIndexSelection.getCorrespondentNode().getObject());
					}
				}
			}
			if (pkColumns == null || pkColumns.size() <= 0) {
				appendAfterAlterScript(localBuffer, format, targetContainer);
				return;
			}
			appendStringWithSpace(builder, "ALTER");
			appendStringWithSpace(builder, "TABLE");
			appendStringWithSpace(builder, getTableName(fkIndexSelection));
			String string = builder.toString() + 
					"ADD" + ' ' + "CONSTRAINT"
					+ ' ' + storageDesign.getFormatedName(fkProxy.getName());
			appendNewLine(builder, format, 1);
			appendStringWithSpace(builder, "ADD");
			appendStringWithSpace(builder, "CONSTRAINT");
			appendStringWithSpace(builder, storageDesign.getFormatedName(fkProxy.getName()));
			appendStringWithSpace(builder, "FOREIGN KEY");
			appendNewLine(builder, format, 1);
			appendStringWithSpace(builder, '(');
			appendNewLine(builder, format, 1);
			appendColumns(builder, fkColumns);
			appendNewLine(builder, format, 1);
			appendStringWithSpace(builder, ')');
			appendReferences(builder, fkProxy, format);
			appendOnDelete(builder, fkIndexSelection, format);

			// The deferred, unvalidated clause is used only when isRenamedTable is set and the FK
			// table's proxy has backup or restore option NONE. Otherwise the proxy's constraint
			// state is written.
			TableProxyOracle tableProxy = (TableProxyOracle)storageDesign.getTableProxySet().getProxy(fkProxy.getFKTable().getObjectID());
			if (isRenamedTable && (tableProxy.getBackupOption().equals(TableProxy.NONE) || 
					tableProxy.getRestoreOption().equals(TableProxy.NONE))) {
				appendNewLine(builder, format, 1);
				appendStringWithSpace(builder, "DEFERRABLE");
				appendNewLine(builder, format, 1);
				appendStringWithSpace(builder, "INITIALLY");
				appendStringWithSpace(builder, "DEFERRED");
				appendNewLine(builder, format, 1);
				appendStringWithSpace(builder, "NOVALIDATE");
			} else {
				appendConstraintState(builder, fkProxy, format);
			}
			appendToBuffer(localBuffer, builder, string);
			appendNewLine(builder, format, 0);
			appendLineFinisher(builder, format);
			appendToBuffer(localBuffer, builder, string);
			CDDLFileMaker.incrementAlterTable();
			appendAfterAlterScript(localBuffer, format, targetContainer);
		}
	}
	
	/**
	 * Example: a chosen SCHEMA of HR and NAME of EMP give the formatted name of "HR.EMP". Returns
	 * an empty string when the node has no table node.
	 */
	private String getTableName(CompareObjectSelection fkIndexSelection) {
		CompareObjectSelection targetTableSelection = fkIndexSelection.getTableNode();
		if (targetTableSelection != null) {
			return storageDesign.getFormatedName(targetTableSelection.getChoosedPropertyValue(PropertiesComparator.SCHEMA) + '.' + targetTableSelection.getChoosedPropertyValue(PropertiesComparator.NAME));
		}
		return "";
	}	

}
