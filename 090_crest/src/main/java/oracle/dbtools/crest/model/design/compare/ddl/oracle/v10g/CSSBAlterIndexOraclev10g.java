/*
 * Generates Oracle 10g DDL that brings one compared index in line with the model: it renames it,
 * drops and recreates it, or simply adds it. Along with the index it adds the primary key or
 * unique constraint backed by it. doAppend is the entry point; it stores the table selection and
 * its storage design in fields that every later helper reads, so the helpers only work after
 * doAppend has set them for the current index. Recreation runs through appendAddIndex: the index
 * itself is delegated to a lazily built CSSBIndexOraclev10g, then ALTER TABLE ... ADD CONSTRAINT
 * statements with USING INDEX, partitioning and storage clauses follow. Each emitted statement or
 * error bumps a matching counter in CDDLFileMaker.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBDropIndex;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionsListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;

public class CSSBAlterIndexOraclev10g extends AbstractCSSBOracle {
	/**
	 * Built anew each time doAppend has to drop the existing index before recreating it.
	 */
	CSSBDropIndex dropIndex;
	/**
	 * Only handed on to the drop helper; this class never reads it.
	 */
	Map fkMap;
	/**
	 * Holds the primary-key proxy last found by appendPKDefinition; it is overwritten on every
	 * call, so it carries nothing between indexes.
	 */
	private PKProxyOraclev10g pk = null;

	/**
	 * Set at the start of every doAppend from the table's design and its selected RDBMS site; all
	 * name formatting and proxy lookups below go through it.
	 */
	protected StorageDesignOraclev10g storageDesign;

	/**
	 * Grandparent of the current index selection, that is, the table selection; set by doAppend
	 * and read by appendAddIndex and by the calls to getTableName.
	 */
	private CompareObjectSelection tableObj;

	/**
	 * Created once by getCSSBIndex and reused for every later index handled by this instance.
	 */
	private CSSBIndexOraclev10g cssbIndex = null;
	

	/**
	 * The map is only used when an index has to be dropped.
	 */
	public CSSBAlterIndexOraclev10g(Map fkMap) {
		this.fkMap= fkMap;
	}

	/**
	 * An index that cannot be created is one already present on both sides, so only its selected
	 * property differences are examined; an index that can be created goes straight to
	 * appendAddIndex.
	 */
	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean perspectiveSQL) {
		CompareObjectSelection indexObj = (CompareObjectSelection) object;
		// The index selection sits two levels below its table selection, so the parent's parent is
		// taken as the table; any other tree shape fails this cast.
		tableObj = (CompareObjectSelection) ((CompareObjectSelection) indexObj.getParent()).getParent();
		Table table = (Table) tableObj.getObject();
		// Must be set before any branch runs, because renameIndex, renameConstraint,
		// appendAddIndex and getCSSBIndex all use this field.
		storageDesign = (StorageDesignOraclev10g) table.getDesign().getStorageDesign(table.getSelectedRDBMSSite(), table);

		if (!indexObj.canBeCreate()) {
			String newName = null;
			String oldName = null;
			boolean dropIt = false;
			Index index = null;

			// Only selected differences count. A NAME difference records the left value as the new
			// name and the right value as the old one; a difference in columns, function
			// expression or status cannot be altered in place and forces drop-and-recreate.
			List newProperties = indexObj.getPropertiesComparator().getPropertiesList();
			for (Object object1 : newProperties) {
				if (((EngPropertyHolder) object1).isSelected()) {
					String propName = ((EngPropertyHolder) object1).getName();
					if (propName.equals(PropertiesComparator.NAME)) {
						newName = ((EngPropertyHolder) object1).getLeftValue();
						oldName = ((EngPropertyHolder) object1).getRightValue();
					} else if (propName.equals(PropertiesComparator.COLUMNS)
							|| propName.equals(PropertiesComparator.INDEX_FUNCTION_EXPRESSION)
							|| propName.equals(PropertiesComparator.INDEX_STATUS)) {
						dropIt = true;
					}
				}
			}
			// When a rename and a column change are both selected, dropIt wins: the rename branch
			// is skipped and the recreated index takes its name from the new definition.
			if (!dropIt) {
				if (newName != null) {//rename
					// The existing index is taken from the correspondent node, so its current
					// proxy name is what gets renamed.
					index = (Index) indexObj.getCorrespondentNode().getObject();
					// An index that is a primary key or unique is renamed through its constraint
					// with ALTER TABLE; any other index gets ALTER INDEX ... RENAME TO.
					if (index.isPK() || index.isUnique()) {
						renameConstraint(buffer, oldName, newName, perspectiveSQL);
					} else {
						renameIndex(buffer, index, newName, perspectiveSQL);
					}
				}
				// With no structural change nothing is added; a selection holding only
				// non-structural differences therefore produces no output at all.
				return;
			} else {
				// Drops first and then falls through to appendAddIndex, so the old index is gone
				// before the new definition is written.
				dropIndex= new CSSBDropIndex(fkMap);
				dropIndex.doAppend(buffer, object, perspectiveSQL);
			}
		}
		appendAddIndex(buffer, indexObj, perspectiveSQL);
	}

	/**
	 * Finds the index's storage proxy through the index's own table design; when no proxy exists,
	 * nothing is written and the counter stays unchanged.
	 */
	private void renameIndex(StringBuffer buffer, Index index, String newName, boolean perspectiveSQL) {
		IndexProxyOracle indexProxy = (IndexProxyOracle) index.getTable().getDesign()
				.getStorageDesign(index.getTable().getSelectedRDBMSSite(), index.getTable()).getIndexProxySet()
				.getProxy(index.getObjectID());
		if (indexProxy != null) {
			StringBuffer sql = new StringBuffer();
			appendStringWithSpace(sql, "ALTER");
			appendStringWithSpace(sql, "INDEX");
			// The old name comes from the proxy's user-and-name value, formatted by the storage
			// design. For example, renaming to EMP_IX2 yields ALTER INDEX <old proxy name> RENAME
			// TO <formatted EMP_IX2>.
			appendStringWithSpace(sql, storageDesign.getFormatedName(indexProxy.getUserNameAndName()));

			appendStringWithSpace(sql, "RENAME");
			appendStringWithSpace(sql, "TO");
			appendStringWithSpace(sql, storageDesign.getFormatedName(newName));

			String statement = sql.toString();
			// appendToBuffer runs twice with the same summary statement: once for the statement
			// body, and again after the line finisher and trailing newline have been added to sql.
			appendToBuffer(buffer, sql, statement);
			appendLineFinisher(sql, perspectiveSQL);
			appendNewLine(sql, perspectiveSQL, 0);
			appendToBuffer(buffer, sql, statement);
			CDDLFileMaker.incrementAlterIndex();
		}
	}

	/**
	 * Used for primary-key and unique indexes, whose names are owned by a constraint; oldName and
	 * newName arrive unformatted from the compared NAME property.
	 */
	private void renameConstraint(StringBuffer buffer, String oldName, String newName, boolean perspectiveSQL) {
		StringBuffer sql = new StringBuffer();
		appendStringWithSpace(sql, "ALTER");
		appendStringWithSpace(sql, "TABLE");
		appendStringWithSpace(sql, getTableName(tableObj));
		String constraintName = storageDesign.getFormatedName(oldName);
		// The summary text joins the table part with RENAME CONSTRAINT and the old name, before
		// the line break that the real statement gets.
		String fullStatement = sql.toString() + ("RENAME" + ' ' + "CONSTRAINT" + ' ' + constraintName);
		appendNewLine(sql, perspectiveSQL, 1);
		appendStringWithSpace(sql, "RENAME");
		appendStringWithSpace(sql, "CONSTRAINT");
		appendStringWithSpace(sql, constraintName);

		appendStringWithSpace(sql, "TO");
		appendStringWithSpace(sql, storageDesign.getFormatedName(newName));

		appendToBuffer(buffer, sql, fullStatement);
		appendLineFinisher(sql, perspectiveSQL);
		appendNewLine(sql, perspectiveSQL, 0);
		appendToBuffer(buffer, sql, fullStatement);
		CDDLFileMaker.incrementAlterTable();
	}

	/**
	 * Without a table proxy in the current storage design nothing at all is emitted. Otherwise the
	 * order is fixed: index definition first, then primary-key constraint, then unique constraint.
	 */
	private void appendAddIndex(StringBuffer buffer, CompareObjectSelection indexObject, boolean perspectiveSQL) {
		Table table = (Table) tableObj.getObject();
		TableProxyOraclev10g tableProxy = (TableProxyOraclev10g) storageDesign.getTableProxySet()
				.getProxy(table.getObjectID());
		if (tableProxy != null) {
			appendIndexDefinition(buffer, indexObject, perspectiveSQL);
			appendPKDefinition(buffer, tableProxy, indexObject, perspectiveSQL);
			appendUniqueDefinition(buffer, tableProxy, indexObject, perspectiveSQL);
		}
	}

	/**
	 * Whether the index statement applies is decided by the index helper's own canHandle on the
	 * raw model object.
	 */
	private void appendIndexDefinition(StringBuffer buffer, CompareObjectSelection indexObject, boolean perspectiveSQL) {
		CSSBIndexOraclev10g cssbIndex = getCSSBIndex();
		if (cssbIndex.canHandle(indexObject.getObject())) {
			// Columns are collected with their sort order here, unlike the constraint column
			// lists, which have none.
			StringBuffer columns = getColumnsForRestore(indexObject, perspectiveSQL, true);
			cssbIndex.setRestoredColumns(columns);
			// Uses the chosen value of the function expression from the comparison rather than the
			// model value, so a selected expression difference reaches the recreated index.
			String fbiExpression = indexObject
					.getChoosedPropertyValue(PropertiesComparator.INDEX_FUNCTION_EXPRESSION);
			cssbIndex.setRestoredExpression(fbiExpression);
			cssbIndex.setTableName(getTableName(tableObj));
			cssbIndex.doAppend(buffer, indexObject.getObject(), perspectiveSQL);
		}
	}

	/**
	 * The argument must be a CompareObjectSelection, because it is cast without a check; the
	 * result is true only when the wrapped model object is an Index.
	 */
	@Override
	public boolean canHandle(Object object) {
		boolean canHandle = false;
		CompareObjectSelection indexObj;

		indexObj = (CompareObjectSelection) object;
		if (indexObj.getObject() instanceof Index) {
			canHandle = true;
		}

		return canHandle;
	}

	/**
	 * Emits ALTER TABLE ... ADD CONSTRAINT ... PRIMARY KEY when the storage design holds a
	 * primary-key proxy with the index's object ID and the index reports shouldBeMerge.
	 */
	private void appendPKDefinition(StringBuffer buffer, TableProxyOraclev10g table, CompareObjectSelection indexSelection,
			boolean perspectiveSQL) {
		if (table != null) {
			Index index = (Index) indexSelection.getObject();
			pk = (PKProxyOraclev10g) storageDesign.getPKProxySet().getProxy(index.getObjectID());
			if (pk != null && index.shouldBeMerge()) {
				// A proxy whose column string is empty produces an error comment instead of a
				// statement. A non-empty proxy whose columns all get filtered out by
				// getColumnsForRestore produces nothing and no error.
				if (!"".equalsIgnoreCase(pk.getColumns())) {
					StringBuffer columns = getColumnsForRestore(indexSelection, perspectiveSQL, false);
					if (isNotEmpty(columns.toString())) {
						StringBuffer sql = new StringBuffer();
						String fullStatement = "";
						appendStringWithSpace(sql, "ALTER");
						appendStringWithSpace(sql, "TABLE");
						appendStringWithSpace(sql, getTableName(tableObj));
						appendStringWithSpace(sql, "ADD");
						String constraintName = storageDesign.getFormatedName(pk.getName());
						// The summary text stops at the constraint name; the comment, column list
						// and options go only into sql.
						fullStatement = sql.toString() + ("CONSTRAINT" + ' ' + constraintName);
						appendNewLine(sql, perspectiveSQL, 1);
						// A changed, non-empty comment on the proxy wins over the underlying
						// object's comment; if neither has text, no comment is written.
						if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
							appendComment(sql, pk);
						} else if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
							appendComment(sql, pk.getObject());
						}
						appendString(sql, ' ');

						constraintName = storageDesign.getFormatedName(pk.getName());
						appendStringWithSpace(sql, "CONSTRAINT");
						appendStringWithSpace(sql, constraintName);

						appendStringWithSpace(sql, "PRIMARY KEY");
						appendStringWithSpace(sql, '(');

						appendNewLine(sql, perspectiveSQL, 1);
						appendStringWithSpace(sql, columns);

						appendNewLine(sql, perspectiveSQL, 1);
						appendStringWithSpace(sql, ')');

						// Any value other than NO counts as deferrable, and INITIALLY DEFERRED
						// follows only for an exact DEFERRED.
						if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
							appendStringWithSpace(sql, "DEFERRABLE");
							if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
								appendStringWithSpace(sql, "INITIALLY");
								appendStringWithSpace(sql, "DEFERRED");
							}
						}

						// Enable and validate are checked separately. Enable NO with validate YES
						// gives DISABLE VALIDATE; enable NO with validate NO gives DISABLE
						// NOVALIDATE; enable YES with validate NO gives just NOVALIDATE.
						if (!"YES".equalsIgnoreCase(pk.getEnable())) {
							appendStringWithSpace(sql, "DISABLE");
							if ("YES".equalsIgnoreCase(pk.getValidate())) {
								appendStringWithSpace(sql, "VALIDATE");
							}
						}

						if (!"YES".equalsIgnoreCase(pk.getValidate())) {
							appendStringWithSpace(sql, "NOVALIDATE");
						}

						// Every using-index value except NO, including an empty one, leads into
						// appendUsingIndex.
						if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
							appendUsingIndex(sql, pk, table, perspectiveSQL);
						}

						appendToBuffer(buffer, sql, fullStatement);
						appendLineFinisher(sql, perspectiveSQL);
						appendNewLine(sql, perspectiveSQL, 0);
						appendToBuffer(buffer, sql, fullStatement);
						CDDLFileMaker.incrementAlterTable();
					}
				} else {
					appendError(buffer, perspectiveSQL, "Index " + pk.getLongName() + " without columns");
				}
			}
		}
	}

	/**
	 * Writes the USING INDEX clause for a primary key from the proxy's using-index mode.
	 */
	private void appendUsingIndex(StringBuffer result, PKProxyOraclev10g pk, TableProxyOracle table,
			boolean perspectiveSQL) {
		appendNewLine(result, perspectiveSQL, 1);
		appendStringWithSpace(result, "USING INDEX");
		// Naming an existing index ends the clause there, with no partition, storage or sort
		// options. If the mode is BY INDEX NAME but no existing index is set, the code falls into
		// the general branch, which matches none of the partition modes.
		if ("BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex()) && pk.getExistingIndex() != null) {
			appendStringWithSpace(result, storageDesign.getFormatedName(pk.getExistingIndex().getUserNameAndName()));
		} else {
			// LOCAL delegates its partition list to the index helper; BY CREATE INDEX STATEMENT
			// wraps the stored statement text in parentheses; the three GLOBAL modes each have a
			// builder below.
			if ("LOCAL".equalsIgnoreCase(pk.getUsingIndex())) {
				appendStringWithSpace(result, "LOCAL");
				getCSSBIndex().appendPartitionList(result, pk, table, perspectiveSQL);
			} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pk.getUsingIndex())) {
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result, pk.getCreateIndexStatement());
				appendStringWithSpace(result, ')');
			} else if ("GLOBAL BY RANGE".equalsIgnoreCase(pk.getUsingIndex())) {
				appendGlobalIndex(result, pk, perspectiveSQL);
			} else if ("GLOBAL HASH PARTITIONED BY QUANTITY".equalsIgnoreCase(pk.getUsingIndex())) {
				appendGlobalIndexByHashQuantity(result, pk, perspectiveSQL);
			} else if ("GLOBAL HASH PARTITIONED BY LIST".equalsIgnoreCase(pk.getUsingIndex())) {
				appendGlobalIndexByHashList(result, pk, perspectiveSQL);
			}

			// With an index segment, the full segment clause carries tablespace and logging.
			// Without one, only a tablespace and, for an open storage design, an explicit LOGGING
			// or NOLOGGING are written.
			if (pk.getIndexSegment() != null) {
                appendSegment(result, (SegmentOraclev10g) pk.getIndexSegment(), false, perspectiveSQL, pk.getTableSpace(), pk.getLogging());
            } else {
                if (pk.getTableSpace() != null) {
                    appendStringWithSpace(result, "TABLESPACE");
                    appendStringWithSpace(result, storageDesign.getFormatedName(pk.getTableSpace().getName()));
                    appendNewLine(result, perspectiveSQL, 1);
                }
                // Logging is written only for YES or NO; any other value leaves the clause out.
                if (storageDesign.isOpen()) {
                    if ("YES".equalsIgnoreCase(pk.getLogging())) {
                        appendStringWithSpace(result, "LOGGING");
                        appendNewLine(result, perspectiveSQL, 1);
                    } else if ("NO".equalsIgnoreCase(pk.getLogging())) {
                        appendStringWithSpace(result, "NOLOGGING");
                        appendNewLine(result, perspectiveSQL, 1);
                    }
                }
            }
			// Sort and statistics options depend on isOpen regardless of which storage branch ran
			// above.
			if (storageDesign.isOpen()) {
				if (pk.getIndexSort().equalsIgnoreCase("NO")) {
					appendStringWithSpace(result, "NOSORT");
					appendNewLine(result, perspectiveSQL, 1);
				} else if (pk.getIndexSort().equalsIgnoreCase("REVERSE")) {
					result.append("REVERSE");
					appendNewLine(result, perspectiveSQL, 1);
				}
				if (pk.getComputeStatistics().equalsIgnoreCase("YES")) {
					appendStringWithSpace(result, "COMPUTE STATISTICS");
				}
			}
		}
	}

	/**
	 * Adds GLOBAL PARTITION BY RANGE over the global partition columns and then the range
	 * partitions from the index helper; nothing is written when the proxy has no global partition
	 * list.
	 */
	private void appendGlobalIndex(StringBuffer result, PKProxyOraclev10g pk, boolean perspectiveSQL) {
		if (pk.getIndexGlobalPL() != null) {
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "RANGE");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result,
					storageDesign.getFormattedNameList(pk.getIndexGlobalPL().getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendGlobalPartitions(result, pk, perspectiveSQL);
		}
	}

	/**
	 * Hash partitioning by count: PARTITIONS takes the stored quantity, and the STORE IN lists
	 * follow only when their source strings are not empty.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer result, PKProxyOraclev10g pk, boolean perspectiveSQL) {
		if (pk.getIndexGlobalPL() != null) {
			IndexGlobalPartitionsListOraclev10g indexList = (IndexGlobalPartitionsListOraclev10g) pk
					.getIndexGlobalPL();
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "HASH");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result, storageDesign.getFormattedNameList(indexList.getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "PARTITIONS");
			appendStringWithSpace(result, indexList.getHashPQuantity());
			// Emptiness is checked on the raw tablespace string, while the emitted names come from
			// the getAllHashPTS list.
			if (!"".equals(indexList.getHashPTableSpaces())) {
				appendNewLine(result, perspectiveSQL, 1);
				appendStringWithSpace(result, "STORE IN");
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result, storageDesign.getFormattedNameList(indexList.getAllHashPTS()));
				appendStringWithSpace(result, ')');
			}
			// The overflow tablespace list is handled the same way as the hash tablespaces and is
			// emitted independently of them.
			if (!"".equals(indexList.getIOTOverflowHashPTS())) {
				appendNewLine(result, perspectiveSQL, 1);
				appendStringWithSpace(result, "OVERFLOW");
				appendStringWithSpace(result, "STORE IN");
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result,
						storageDesign.getFormattedNameList(indexList.getAllIOTOverflowHashPTS()));
				appendStringWithSpace(result, ')');
			}
		}
	}

	/**
	 * Hash partitioning with explicitly listed partitions; the partition list itself is written by
	 * the index helper.
	 */
	private void appendGlobalIndexByHashList(StringBuffer result, PKProxyOraclev10g pk, boolean perspectiveSQL) {
		if (pk.getIndexGlobalPL() != null) {
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "HASH");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result,
					storageDesign.getFormattedNameList(pk.getIndexGlobalPL().getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendHashPartitions(result, pk, perspectiveSQL);
		}
	}

	/**
	 * Accepts both primary-key and unique proxies as IndexProxyOracle, so the PK and unique
	 * builders share it.
	 */
	private void appendHashPartitions(StringBuffer sql, IndexProxyOracle index, boolean perspectiveSQL) {	
		getCSSBIndex().appendGlobalHashPartitions(sql,index, perspectiveSQL);
	}

	/**
	 * Shared by the PK and unique range builders; the range partitions are written by the index
	 * helper.
	 */
	private void appendGlobalPartitions(StringBuffer sql, IndexProxyOracle index, boolean perspectiveSQL) {
		getCSSBIndex().appendGlobalRangePartitions(sql, index, perspectiveSQL);
	}

	/**
	 * Append segment attributes.
	 * 
	 * @param sql
	 *            StringBuffer
	 * @param segment
	 *            SegmentOracle
	 * @param isTable
	 *            boolean - if true append also information about PCTUSED
	 * @param perspectiveSQL
	 */
	private void appendSegment(StringBuffer sql, SegmentOraclev10g segment, boolean isTable, boolean perspectiveSQL, TableSpaceOracle tableSpace, String logging) {
		// A null segment writes nothing. Every call in this class passes isTable as false, so
		// PCTUSED is never written here.
		if (segment != null) {

			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "PCTFREE");
			appendStringWithSpace(sql, segment.getPCTFree());
			// PCTUSED is only for tables, not indexes
			if (isTable) {
				appendNewLine(sql, perspectiveSQL, 2);
				appendStringWithSpace(sql, "PCTUSED");
				appendStringWithSpace(sql, segment.getPCTUsed());
			}
			// INITRANS and MAXTRANS appear only above 1, so the value 1 and anything lower are
			// left out.
			if (segment.getInitrans() > 1) {
                appendNewLine(sql, perspectiveSQL, 2);
                appendStringWithSpace(sql, "INITRANS");
                appendStringWithSpace(sql, segment.getInitrans());
            }
			if (segment.getMaxTrans() > 1) {
                appendNewLine(sql, perspectiveSQL, 2);
                appendStringWithSpace(sql, "MAXTRANS");
                appendStringWithSpace(sql, segment.getMaxTrans());
            }
			// The tablespace passed in by the caller wins over the segment's own; if both are
			// null, no TABLESPACE is written.
			if (tableSpace != null) {
                appendNewLine(sql, perspectiveSQL, 2);
                appendStringWithSpace(sql, "TABLESPACE");
                appendStringWithSpace(sql, storageDesign.getFormatedName(tableSpace.getName()));
            }else {
                if (segment.getTableSpace() != null) {
                    appendNewLine(sql, perspectiveSQL, 2);
                    appendStringWithSpace(sql, "TABLESPACE");                  
                    appendStringWithSpace(sql, storageDesign.getFormatedName(segment.getTableSpace().getName()));
                }
            }
			// An empty logging string leaves the clause out; NO in any case gives NOLOGGING and
			// every other non-empty value gives LOGGING.
			if (!"".equals(logging)) {
                appendNewLine(sql, perspectiveSQL, 2);
                if (logging.equalsIgnoreCase("NO")) {
                    appendStringWithSpace(sql, "NOLOGGING");
                } else {
                    appendStringWithSpace(sql, "LOGGING");
                }
            }
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "STORAGE");
			appendStringWithSpace(sql, '(');

			appendNewLine(sql, perspectiveSQL, 2);

			// only if it's bigger than zero
			if (segment.getSCInitialExtent() > 0) {
				// For example, initial 65536 and next 0 give INITIAL 65536 and no NEXT line;
				// PCTINCREASE and the entries after it are always written.
				appendStringWithSpace(sql, "INITIAL");
				appendStringWithSpace(sql, segment.getSCInitialExtent());
				appendNewLine(sql, perspectiveSQL, 2);
			}
			// only if it's bigger than zero
			if (segment.getSCNextExtent() > 0) {
				appendStringWithSpace(sql, "NEXT");
				appendStringWithSpace(sql, segment.getSCNextExtent());
				appendNewLine(sql, perspectiveSQL, 2);
			}
			appendStringWithSpace(sql, "PCTINCREASE");
			appendStringWithSpace(sql, segment.getSCPctIncrease());
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "MINEXTENTS");
			appendStringWithSpace(sql, segment.getSCMinExtents());
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "MAXEXTENTS");
			appendStringWithSpace(sql, segment.getSCMaxExtents());
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "FREELISTS");
			appendStringWithSpace(sql, segment.getSCFreeLists());
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "FREELIST");
			appendStringWithSpace(sql, "GROUPS");
			appendStringWithSpace(sql, segment.getSCFreelistGroups());
			appendNewLine(sql, perspectiveSQL, 2);
			appendStringWithSpace(sql, "BUFFER_POOL");
			appendStringWithSpace(sql, segment.getSCBufferPool());
			// The closing parenthesis is indented one level, against two for the entries inside
			// STORAGE.
			appendNewLine(sql, perspectiveSQL, 1);
			appendStringWithSpace(sql, ')');
		}
	}

	/**
	 * Append unique constraint definition.
	 * 
	 * @param buffer
	 * @param table
	 * @param perspectiveSQL
	 */
	private void appendUniqueDefinition(StringBuffer buffer, TableProxyOraclev10g table,
			CompareObjectSelection indexSelection, boolean perspectiveSQL) {

		// Builds the unique constraint the same way appendPKDefinition builds the primary key,
		// with the proxy found in the unique set by the index's object ID.
		StringBuffer sql;
		String fullStatement = "";
		String constraintName;

		// The lookup uses the ID of the selection's model object; no cast to Index is needed here.
		UniqueOraclev10g unique = (UniqueOraclev10g) storageDesign.getUniqueSet()
				.getProxy(indexSelection.getObject().getObjectID());
		if (unique != null && unique.shouldBeMerge()) {
			sql = new StringBuffer();
			// Columns come without sort order. Unlike the primary-key path, there is no earlier
			// check of a proxy column string, so an empty filtered list is what produces the
			// error.
			StringBuffer columns = getColumnsForRestore(indexSelection, perspectiveSQL, false);

			if (isNotEmpty(columns.toString())) {
				appendStringWithSpace(sql, "ALTER");
				appendStringWithSpace(sql, "TABLE");
				appendStringWithSpace(sql, getTableName(tableObj));
				appendStringWithSpace(sql, "ADD");

				constraintName = storageDesign.getFormatedName(unique.getName());
				// As in the primary-key path, the summary text ends at the constraint name.
				fullStatement = sql.toString() + ("CONSTRAINT" + ' ' + constraintName);
				appendNewLine(sql, perspectiveSQL, 1);
				// A changed, non-empty proxy comment is preferred, otherwise the model object's
				// non-empty comment is used.
				if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment())) {
					appendComment(sql, unique);
				} else if (!"".equalsIgnoreCase(unique.getObject().getComment())) {
					appendComment(sql, unique.getObject());
				}
				constraintName = storageDesign.getFormatedName(unique.getName());
				appendStringWithSpace(sql, "CONSTRAINT");
				appendStringWithSpace(sql, constraintName);
				appendStringWithSpace(sql, "UNIQUE");
				appendStringWithSpace(sql, '(');
				appendNewLine(sql, perspectiveSQL, 1);
				appendString(sql, columns);
				appendNewLine(sql, perspectiveSQL, 1);
				appendStringWithSpace(sql, ')');

				// Same rules as the primary key: anything but NO is deferrable, and INITIALLY
				// DEFERRED follows only for DEFERRED.
				if (!"NO".equalsIgnoreCase(unique.getDeferrable())) {
					appendStringWithSpace(sql, "DEFERRABLE");
					if ("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
						appendStringWithSpace(sql, "INITIALLY");
						appendStringWithSpace(sql, "DEFERRED");
					}
				}

				// DISABLE is written for any enable value except YES, and NOVALIDATE for any
				// validate value except YES.
				if (!"YES".equalsIgnoreCase(unique.getEnable())) {
					appendStringWithSpace(sql, "DISABLE");
					if ("YES".equalsIgnoreCase(unique.getValidate())) {
						appendStringWithSpace(sql, "VALIDATE");
					}
				}

				if (!"YES".equalsIgnoreCase(unique.getValidate())) {
					appendStringWithSpace(sql, "NOVALIDATE");
				}

				if (!"NO".equalsIgnoreCase(unique.getUsingIndex())) {
					appendUniqueUsingIndex(sql, unique, table, perspectiveSQL);
				}

				appendToBuffer(buffer, sql, fullStatement);
				appendLineFinisher(sql, perspectiveSQL);
				appendNewLine(sql, perspectiveSQL, 0);
				appendToBuffer(buffer, sql, fullStatement);
				CDDLFileMaker.incrementAlterTable();
			} else {
				// Reported as an error comment in the output and counted by CDDLFileMaker.
				appendError(buffer, perspectiveSQL, "Index " + unique.getLongName() + " without columns");
			}
		}
	}

	/**
	 * Mirror of appendUsingIndex for unique constraints, except that the global partition data
	 * comes from getUsingIndexGlobalPL.
	 */
	private void appendUniqueUsingIndex(StringBuffer result, UniqueOraclev10g unique, TableProxyOracle table,
			boolean perspectiveSQL) {
		appendNewLine(result, perspectiveSQL, 1);
		appendStringWithSpace(result, "USING INDEX");
		// A named existing index ends the clause; without an existing index, BY INDEX NAME matches
		// none of the partition modes below.
		if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
			appendStringWithSpace(result,
					storageDesign.getFormatedName(unique.getExistingIndex().getUserNameAndName()));
		} else {
			if ("LOCAL".equalsIgnoreCase(unique.getUsingIndex())) {
				appendStringWithSpace(result, "LOCAL");
				getCSSBIndex().appendPartitionList(result, unique, table, perspectiveSQL);
			} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result, unique.getCreateIndexStatement());
				appendStringWithSpace(result, ')');
			} else if ("GLOBAL BY RANGE".equalsIgnoreCase(unique.getUsingIndex())) {
				appendUniqueGlobalIndex(result, unique, perspectiveSQL);
			} else if ("GLOBAL HASH PARTITIONED BY QUANTITY".equalsIgnoreCase(unique.getUsingIndex())) {
				appendGlobalIndexByHashQuantity(result, unique, perspectiveSQL);
			} else if ("GLOBAL HASH PARTITIONED BY LIST".equalsIgnoreCase(unique.getUsingIndex())) {
				appendGlobalIndexByHashList(result, unique, perspectiveSQL);
			}

			// A segment supplies the full storage clause; otherwise a tablespace and, for an open
			// storage design, explicit logging are written.
			if (unique.getIndexSegment() != null) {
                appendSegment(result, (SegmentOraclev10g) unique.getIndexSegment(), false, perspectiveSQL, unique.getTableSpace(), unique.getLogging());
            } else {
                if (unique.getTableSpace() != null) {
                    appendStringWithSpace(result, "TABLESPACE");
                    appendStringWithSpace(result, storageDesign.getFormatedName(unique.getTableSpace().getName()));
                    appendNewLine(result, perspectiveSQL, 1);
                }
                if (storageDesign.isOpen()) {
                    if ("YES".equalsIgnoreCase(unique.getLogging())) {
                        appendStringWithSpace(result, "LOGGING");
                        appendNewLine(result, perspectiveSQL, 1);
                    } else if ("NO".equalsIgnoreCase(unique.getLogging())) {
                        appendStringWithSpace(result, "NOLOGGING");
                        appendNewLine(result, perspectiveSQL, 1);
                    }
                }
            }

			// NOSORT for NO and REVERSE for REVERSE, then COMPUTE STATISTICS for YES; all three
			// only when the storage design is open.
			if (storageDesign.isOpen()) {
				if (unique.getIndexSort().equalsIgnoreCase("NO")) {
					appendStringWithSpace(result, "NOSORT");
					appendNewLine(result, perspectiveSQL, 1);
				} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
					appendStringWithSpace(result, "REVERSE");
					appendNewLine(result, perspectiveSQL, 1);
				}
				if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
					appendStringWithSpace(result, "COMPUTE STATISTICS");
				}
			}
		}
	}

	/**
	 * Range version of the global index for unique constraints; nothing is written when the unique
	 * proxy has no using-index partition list.
	 */
	private void appendUniqueGlobalIndex(StringBuffer result, UniqueOraclev10g unique, boolean perspectiveSQL) {
		if (unique.getUsingIndexGlobalPL() != null) {
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "RANGE");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result,
					storageDesign.getFormattedNameList(unique.getUsingIndexGlobalPL().getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendGlobalPartitions(result, unique, perspectiveSQL);
		}
	}

	/**
	 * Overload of the PK hash-quantity builder, chosen at compile time because a UniqueOraclev10g
	 * is passed.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer result, UniqueOraclev10g unique, boolean perspectiveSQL) {
		if (unique.getUsingIndexGlobalPL() != null) {
			IndexGlobalPartitionsListOraclev10g indexList = (IndexGlobalPartitionsListOraclev10g) unique
					.getUsingIndexGlobalPL();
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "HASH");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result, storageDesign.getFormattedNameList(indexList.getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "PARTITIONS");
			appendStringWithSpace(result, indexList.getHashPQuantity());
			if (!"".equals(indexList.getHashPTableSpaces())) {
				appendNewLine(result, perspectiveSQL, 1);
				appendStringWithSpace(result, "STORE IN");
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result, storageDesign.getFormattedNameList(indexList.getAllHashPTS()));
				appendStringWithSpace(result, ')');
			}
			if (!"".equals(indexList.getIOTOverflowHashPTS())) {
				appendNewLine(result, perspectiveSQL, 1);
				appendStringWithSpace(result, "OVERFLOW");
				appendStringWithSpace(result, "STORE IN");
				appendStringWithSpace(result, '(');
				appendStringWithSpace(result,
						storageDesign.getFormattedNameList(indexList.getAllIOTOverflowHashPTS()));
				appendStringWithSpace(result, ')');
			}
		}
	}

	/**
	 * Overload of the PK hash-list builder for unique constraints, reading getUsingIndexGlobalPL.
	 */
	private void appendGlobalIndexByHashList(StringBuffer result, UniqueOraclev10g unique, boolean perspectiveSQL) {
		if (unique.getUsingIndexGlobalPL() != null) {
			appendNewLine(result, perspectiveSQL, 1);
			appendStringWithSpace(result, "GLOBAL");
			appendStringWithSpace(result, "PARTITION");
			appendStringWithSpace(result, "BY");
			appendStringWithSpace(result, "HASH");
			appendStringWithSpace(result, '(');
			appendStringWithSpace(result,
					storageDesign.getFormattedNameList(unique.getUsingIndexGlobalPL().getAllGlobalPartColumns()));
			appendStringWithSpace(result, ')');
			appendHashPartitions(result, unique, perspectiveSQL);
		}
	}

	/**
	 * Returns the formatted table name, prefixed with the schema name when one is chosen.
	 * 
	 * @param tableObj
	 * @return
	 */
	public String getTableName(CompareObjectSelection tableObj) {
		// The schema and name are the values chosen in the comparison, not the model values, so a
		// selected rename of the table is already reflected here.
		String tableName;
		String tableSchema = null;
		String tableNameProposal = tableObj.getChoosedPropertyValue(PropertiesComparator.SCHEMA);

		tableName = storageDesign.getFormatedName(tableObj.getChoosedPropertyValue(PropertiesComparator.NAME));
		// Only a non-empty chosen schema adds a prefix. For example, schema HR and name EMP give
		// the formatted HR joined by a dot to the formatted EMP.
		if (!"".equals(tableNameProposal)) {
			tableSchema = storageDesign.getFormatedName(tableNameProposal);
			// add the table name
			tableName = tableSchema + '.' + tableName;
		}
		return tableName;
	}

	/**
	 * Returns the columns of one PK/Index from the Comparator selection. At this point, we know for sure these
	 * elements are columns (no padding elements)
	 * 
	 * @param indexComparatorSelection
	 * @param perspectiveSQL
	 * @param appendSortOrder
	 * @return
	 */
	private StringBuffer getColumnsForRestore(CompareObjectSelection indexComparatorSelection,
			boolean perspectiveSQL, boolean appendSortOrder) {
		// The index's own column order decides the output order; the table's column selections
		// only decide whether each column is included and under which name.
		Index indexToBechanged = (Index) indexComparatorSelection.getObject();
		// Takes the table selection from the grandparent of the index selection, just as doAppend
		// does.
		CompareObjectSelection tableComparatorSelection = (CompareObjectSelection) ((CompareObjectSelection) indexComparatorSelection
				.getParent()).getParent();
		StringBuffer formattedColumns = new StringBuffer();

		// Despite its name, the flag becomes true after the first column is written and marks that
		// a separator is needed before the next one.
		boolean firstTime = false;
		// get only those columns that has corresponding selection i.e. which
		// are not excluded
		List<CompareObjectSelection> elementsTreeToCompare = tableComparatorSelection.getChildObjects(0);
		// The model object of each column selection is compared by equals with every index column,
		// and the inner loop stops at the first match.
		for (Column columnObject : (Collection<Column>) indexToBechanged.getElementsCollection()) {
			for (CompareObjectSelection colFromTable : elementsTreeToCompare) {
			    ModelIDObject modelIDObject = (ModelIDObject) colFromTable.getObject();
			    if (modelIDObject !=null && modelIDObject.equals(columnObject)) {
					// A column is left out when it can be created but is not selected, or when it
					// can be dropped and its correspondent node is selected. For example, an index
					// on A, B and C with B excluded gives A, C, split over two lines.
					if ((colFromTable.canBeCreate() && !colFromTable.isSelected())
							|| (colFromTable.canBeDrop() && colFromTable.getCorrespondentNode().isSelected())) {
						break;
					}

					// Each column after the first gets a comma, a new line at indent 1 and a
					// space.
					if (firstTime) {
						formattedColumns.append(',');
						appendNewLine(formattedColumns, perspectiveSQL, 1);
						formattedColumns.append(' ');
					}
					
					//correspondent Column can be taken from Selection object or from the correspondentOriginalObject
					String columnToAppend;
					// A selected column uses the chosen NAME from the comparison; otherwise the
					// name is taken from the correspondent node's object.
					if (colFromTable.isSelected()) {
						columnToAppend =  colFromTable.getChoosedPropertyValue(PropertiesComparator.NAME);
					}else {
						columnToAppend = colFromTable.getCorrespondentNode().getObject().getName();
					}

					appendStringWithSpace(formattedColumns,
							storageDesign.getFormatedName(columnToAppend));
					// Sort order is asked of the index for this column's model object and added
					// only for the index definition.
					if (appendSortOrder) {
						appendStringWithSpace(
								formattedColumns,
								indexToBechanged.getColumnSortOrder(colFromTable.getObject()));
					}
					firstTime = true;
					break;
				}
			}
		}

		// May be empty when no index column survives the filtering, and callers treat an empty
		// result as nothing to emit.
		return formattedColumns;
	}

	/**
	 * The message goes on its own line after the ERROR marker, so it stays a comment in the
	 * generated script, and the error counter rises by one.
	 */
	private void appendError(StringBuffer buffer, boolean perspectiveSQL, String errorMessage) {
		appendNewLine(buffer, perspectiveSQL, 0);
		appendStringWithSpace(buffer, "--  ERROR: ");
		appendString(buffer, errorMessage);
		appendNewLine(buffer, perspectiveSQL, 0);
		CDDLFileMaker.incrementErrors();
	}

	/**
	 * The storage design is handed over only at creation, so the helper keeps the design that was
	 * current on its first use; the instance is shared by the index definition and every
	 * partition-list call.
	 */
	protected CSSBIndexOraclev10g getCSSBIndex() {
		if (cssbIndex == null) {
			cssbIndex = new CSSBIndexOraclev10g();
			cssbIndex.setStorageDesign(storageDesign);
		}
		return cssbIndex;
	}
}
