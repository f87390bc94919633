/*
 * Turns one index difference from a model comparison into Oracle DDL text appended to a shared
 * buffer. doAppend receives the index's CompareObjectSelection and takes its grandparent as the
 * table selection. It stores that selection and the table's Oracle storage design in fields that
 * every later helper reads, so those helpers only work after doAppend has set them. For an index
 * that cannot be created, selected changes to columns, function expression or status go to a drop
 * statement followed by re-creation, and a selected name change alone becomes a rename. Otherwise
 * CSSBIndex writes the index, and ALTER TABLE ... ADD CONSTRAINT statements add any primary key or
 * unique constraint tied to it, each statement bumping a counter in CDDLFileMaker.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;

public class CSSBAlterIndex extends AbstractCSSBOracle {

    /**
     * Handed to every CSSBDropIndex created on the drop path; this class does not read it itself.
     */
    Map fkMap;
    /**
     * Replaced with a new instance each time the drop path runs.
     */
    CSSBDropIndex dropIndex;
    /**
     * Reused across calls; its restored columns, expression and table name are set again before
     * each of its doAppend calls in appendIndexDefinition.
     */
    private CSSBIndex cssbIndex = new CSSBIndex();
    /**
     * Overwritten by each appendPKDefinition call with the primary key proxy that shares the
     * index's object ID, or null.
     */
    private PKProxyOraclev9i pk = null;
    /**
     * Set at the start of each doAppend from the table's selected RDBMS site; every name
     * formatting and proxy lookup in the helpers goes through it.
     */
    private StorageDesignOraclev9i storageDesign;
    /**
     * Table-level selection (grandparent of the index selection), set in doAppend and used for the
     * table name in each ALTER TABLE statement.
     */
    private CompareObjectSelection tableObj;

    public CSSBAlterIndex(Map fkMap) {
        this.fkMap = fkMap;

    }


    @Override
    protected void doAppend(final StringBuffer line, Object object,
                            boolean pretty) {
        CompareObjectSelection coSelIn = (CompareObjectSelection) object;
        // The index selection sits two levels below its table selection, so the grandparent is
        // cast to a selection whose object is a Table.
        tableObj = (CompareObjectSelection) ((CompareObjectSelection) coSelIn.getParent()).getParent();
        Table table = (Table) tableObj.getObject();
        storageDesign = (StorageDesignOraclev9i) table.getDesign().getStorageDesign(table.getSelectedRDBMSSite(), table);
        // Only selections that cannot be created go through the property comparison; creatable
        // ones skip straight to appendAddIndex.
        if (!coSelIn.canBeCreate()) {
            // Properties
            boolean isDropIndex = false;
            String nameToRestore = null;
            String oldNameToRestore = null;
            // Only selected property differences count. A NAME difference records the left value
            // as the new name and the right value as the current one, and a selected columns,
            // function expression or status difference forces a drop.
            for (EngPropertyHolder holder : (List<EngPropertyHolder>) coSelIn.getPropertiesComparator().getPropertiesList()) {
                if (holder.isSelected()) {
                    String propertyName = holder.getName();
                    if (propertyName.equals(PropertiesComparator.NAME)) {
                        nameToRestore = holder.getLeftValue();
                        oldNameToRestore = holder.getRightValue();
                    } else if (propertyName.equals(PropertiesComparator.COLUMNS) ||
                               propertyName.equals(PropertiesComparator.INDEX_FUNCTION_EXPRESSION) ||
                               propertyName.equals(PropertiesComparator.INDEX_STATUS))

                        isDropIndex = true;
                }
            }
            // The drop branch does not return, so control falls through to appendAddIndex and the
            // index is dropped and then re-created. If a name change is also selected, no rename
            // is written on this path.
            if (isDropIndex) {
                dropIndex = new CSSBDropIndex(fkMap);
                dropIndex.doAppend(line, object, pretty);
            } else {
                // With no selected NAME difference and no drop trigger, nothing is written for
                // this selection.
                if (nameToRestore != null) {
                    // The PK and unique flags are read from the index on the corresponding side.
                    // They decide whether the name belongs to a table constraint or to a
                    // standalone index.
                    Object obj = coSelIn.getCorrespondentNode().getObject();
                    Index index = (Index) obj;
                    if (index.isPK() || index.isUnique()) {
                        renameConstraint(line, oldNameToRestore, nameToRestore, pretty);
                    } else {
                        renameIndex(line, index, nameToRestore, pretty);
                    }
                }
                // Returning here keeps a plain rename from also producing create statements.
                return;
            }
        }
        appendAddIndex(line, coSelIn, pretty);
    }

    /**
     * Looks up the index proxy through the storage design of the index's own table and uses the
     * proxy's user-qualified name as the current name. It writes nothing when no proxy exists for
     * the index's object ID.
     */
    private void renameIndex(StringBuffer line, Index index, String nameToRestore, boolean pretty) {
        Table table = index.getTable();
        IndexProxyOracle proxy = (IndexProxyOracle) table.getDesign().getStorageDesign(table.getSelectedRDBMSSite(), table).
                getIndexProxySet().getProxy(index.getObjectID());
        if (proxy == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        appendStringWithSpace(sb, "ALTER"); //$NON-NLS-1$
        appendStringWithSpace(sb, "INDEX"); //$NON-NLS-1$
        appendStringWithSpace(sb, storageDesign.getFormatedName(proxy.getUserNameAndName()));
        appendStringWithSpace(sb, "RENAME"); //$NON-NLS-1$
        appendStringWithSpace(sb, "TO"); //$NON-NLS-1$
        appendStringWithSpace(sb, storageDesign.getFormatedName(nameToRestore));
        // The header is captured before the line finisher is added. The same header and buffer go
        // to appendToBuffer before and after the finisher and newline, the pattern that ends every
        // statement in this class.
        final String header = sb.toString();
        appendToBuffer(line, sb, header);
        appendLineFinisher(sb, pretty);
        appendNewLine(sb, pretty, 0);
        appendToBuffer(line, sb, header);
        CDDLFileMaker.incrementAlterIndex();
    }

    /**
     * Writes ALTER TABLE <table> RENAME CONSTRAINT old TO new. For schema HR, table EMP, old
     * EMP_PK and new EMP_PK2, it gives, before name formatting, ALTER TABLE HR.EMP RENAME
     * CONSTRAINT EMP_PK TO EMP_PK2.
     */
    private void renameConstraint(StringBuffer line, String oldName, String newName, boolean pretty) {
        StringBuffer sb = new StringBuffer();
        appendStringWithSpace(sb, "ALTER"); //$NON-NLS-1$
        appendStringWithSpace(sb, "TABLE"); //$NON-NLS-1$
        appendStringWithSpace(sb, getTableName(tableObj));
        String formatedConstraint = storageDesign.getFormatedName(oldName);
        // The header is assembled on a single line, while the statement itself may break before
        // RENAME when pretty is on.
        String header = sb.toString() + "RENAME" + ' ' + "CONSTRAINT" + ' ' + formatedConstraint; //$NON-NLS-1$
        appendNewLine(sb, pretty, 1);
        appendStringWithSpace(sb, "RENAME"); //$NON-NLS-1$
        appendStringWithSpace(sb, "CONSTRAINT"); //$NON-NLS-1$
        appendStringWithSpace(sb, formatedConstraint);
        appendStringWithSpace(sb, "TO"); //$NON-NLS-1$
        appendStringWithSpace(sb, storageDesign.getFormatedName(newName));
        appendToBuffer(line, sb, header);
        appendLineFinisher(sb, pretty);
        appendNewLine(sb, pretty, 0);
        appendToBuffer(line, sb, header);
        // Counted as an ALTER TABLE statement, whereas renameIndex counts an ALTER INDEX.
        CDDLFileMaker.incrementAlterTable();
    }


    /**
     * Emits nothing when the table has no Oracle table proxy. Otherwise it writes the index
     * statement, then the primary key constraint, then the unique constraint, each of which may
     * add nothing on its own.
     */
    private void appendAddIndex(StringBuffer line, CompareObjectSelection coSelIn, boolean pretty) {
        Table table = (Table) tableObj.getObject();
        TableProxyOraclev9i proxy = (TableProxyOraclev9i) this.storageDesign.getTableProxySet().getProxy(table.getObjectID());
        if (proxy != null) {
            // Each of the three helpers decides for itself whether it applies.
            appendIndexDefinition(line, coSelIn, pretty);
            appendPKDefinition(line, proxy, coSelIn, pretty);
            appendUniqueDefinition(line, proxy, coSelIn, pretty);
        }
    }

    /**
     * The column list is built with sort order (the third argument true), and the chosen function
     * expression and qualified table name are pushed into the shared CSSBIndex before it writes
     * the statement.
     */
    private void appendIndexDefinition(StringBuffer line, CompareObjectSelection coSelIn, boolean pretty) {
        Object obj = coSelIn.getObject();
        if (cssbIndex.canHandle(obj)) {
            StringBuffer columns = getColumnsForRestore(coSelIn, pretty, true);
            cssbIndex.setRestoredColumns(columns);
            String expression = coSelIn.getChoosedPropertyValue(PropertiesComparator.INDEX_FUNCTION_EXPRESSION);
            cssbIndex.setRestoredExpression(expression);
            cssbIndex.setTableName(getTableName(tableObj));
            cssbIndex.doAppend(line, coSelIn.getObject(), pretty);
        }
    }

    @Override
    public boolean canHandle(Object object) {
        CompareObjectSelection coSelIn = (CompareObjectSelection) object;
        if (coSelIn.getObject() instanceof Index) {
            return true;
        }
        return false;
    }

    /**
     * The primary key proxy is found under the index's own object ID, so this only writes
     * something when a PK proxy shares that ID and the index is marked to be merged.
     */
    private void appendPKDefinition(StringBuffer line, TableProxyOraclev9i proxy, CompareObjectSelection coSelIn, boolean pretty) {
        if (proxy != null) {
            Index index = (Index) coSelIn.getObject();
            pk = (PKProxyOraclev9i) this.storageDesign.getPKProxySet().getProxy(index.getObjectID());
            if ((pk != null) && index.shouldBeMerge()) {
                // An empty column string on the proxy produces an error comment instead of a
                // statement. A non-empty proxy string whose restored column list is empty writes
                // nothing and reports no error.
                if (!"".equalsIgnoreCase(pk.getColumns())) {
                    // Columns are restored without sort order, because constraint column lists
                    // take plain names.
                    StringBuffer columns = getColumnsForRestore(coSelIn, pretty, false);
                    if (isNotEmpty(columns.toString())) {
                        StringBuffer sb = new StringBuffer();
                        String header = ""; //$NON-NLS-1$
                        appendStringWithSpace(sb, "ALTER"); //$NON-NLS-1$
                        appendStringWithSpace(sb, "TABLE"); //$NON-NLS-1$
                        appendStringWithSpace(sb, getTableName(tableObj));
                        appendStringWithSpace(sb, "ADD"); //$NON-NLS-1$
                        // The header names the constraint on one line, independent of the pretty
                        // line breaks added to sb afterwards.
                        header = sb.toString() + "CONSTRAINT" + ' ' + storageDesign.getFormatedName(pk.getName()); //$NON-NLS-1$
                        appendNewLine(sb, pretty, 1);
                        // The proxy's own comment is used only when it was changed and is
                        // non-empty; otherwise the model object's comment is used when non-empty.
                        if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
                            appendComment(sb, pk);
                        } else {
                            if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
                                appendComment(sb, pk.getObject());
                            }
                        }
                        appendString(sb, ' ');
                        String constraint = storageDesign.getFormatedName(pk.getName());
                        appendStringWithSpace(sb, "CONSTRAINT"); //$NON-NLS-1$
                        appendStringWithSpace(sb, constraint);
                        appendStringWithSpace(sb, "PRIMARY KEY"); //$NON-NLS-1$
                        appendStringWithSpace(sb, '(');
                        appendNewLine(sb, pretty, 1);
                        appendStringWithSpace(sb, columns);
                        appendNewLine(sb, pretty, 1);
                        appendStringWithSpace(sb, ')');
                        // Any deferrable value other than NO yields DEFERRABLE, and INITIALLY
                        // DEFERRED is added only for the value DEFERRED.
                        if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
                            appendStringWithSpace(sb, "DEFERRABLE"); //$NON-NLS-1$
                            if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
                                appendStringWithSpace(sb, "INITIALLY"); //$NON-NLS-1$
                                appendStringWithSpace(sb, "DEFERRED"); //$NON-NLS-1$
                            }
                        }
                        // Enable and validate combine as follows. Enable NO with validate YES
                        // gives DISABLE VALIDATE. Enable NO with validate NO gives DISABLE
                        // NOVALIDATE. Enable YES with validate NO gives NOVALIDATE, and enable YES
                        // with validate YES adds nothing.
                        if (!"YES".equalsIgnoreCase(pk.getEnable())) {
                            appendStringWithSpace(sb, "DISABLE"); //$NON-NLS-1$
                            if ("YES".equalsIgnoreCase(pk.getValidate())) {
                                appendStringWithSpace(sb, "VALIDATE"); //$NON-NLS-1$
                            }
                        }
                        if (!"YES".equalsIgnoreCase(pk.getValidate())) {
                            appendStringWithSpace(sb, "NOVALIDATE"); //$NON-NLS-1$
                        }
                        // Every using-index value except NO adds a USING INDEX clause.
                        if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
                            appendUsingIndex(sb, pk, pretty);
                        }
                        appendToBuffer(line, sb, header);
                        appendLineFinisher(sb, pretty);
                        appendNewLine(sb, pretty, 0);
                        appendToBuffer(line, sb, header);
                        CDDLFileMaker.incrementAlterTable();
                    }
                } else {
                    appendError(line, pretty, "Index " + pk.getLongName() + " without columns");
                }
            }
        }
    }

    /**
     * A BY INDEX NAME setting with an existing index writes only that index's name. Any other
     * case, including BY INDEX NAME without an existing index, falls into the else branch: an
     * optional mode (LOCAL, an inline create statement or a global range partition), then storage,
     * sort and statistics options.
     */
    private void appendUsingIndex(StringBuffer line, PKProxyOraclev9i indexProxy, boolean pretty) {
        appendNewLine(line, pretty, 1);
        appendStringWithSpace(line, "USING INDEX"); //$NON-NLS-1$
        if ("BY INDEX NAME".equalsIgnoreCase(indexProxy.getUsingIndex()) && indexProxy.getExistingIndex() != null) {
            appendStringWithSpace(line, storageDesign.getFormatedName(indexProxy.getExistingIndex().getUserNameAndName()));
        } else {
            if ("LOCAL PARTITIONED".equalsIgnoreCase(indexProxy.getUsingIndex())) {
                appendStringWithSpace(line, "LOCAL"); //$NON-NLS-1$
            } else
                if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(indexProxy.getUsingIndex())) {
                    appendStringWithSpace(line, '('); //$NON-NLS-1$
                    appendStringWithSpace(line, indexProxy.getCreateIndexStatement());
                    appendStringWithSpace(line, ')');
                } else
                    if ("GLOBAL PARTITIONED".equalsIgnoreCase(indexProxy.getUsingIndex())) {
                        appendGlobalIndex(line, indexProxy, pretty);
                    }
            // With a segment, appendSegment writes tablespace, logging and storage. Without one,
            // only the tablespace and logging options are written here.
            if (indexProxy.getIndexSegment() != null) {
                appendSegment(line, (SegmentOraclev9i) indexProxy.getIndexSegment(), false, pretty, indexProxy.getTableSpace(),
                              indexProxy.getLogging());
            } else {
                if (indexProxy.getTableSpace() != null) {
                    appendStringWithSpace(line, "TABLESPACE"); //$NON-NLS-1$
                    appendStringWithSpace(line, storageDesign.getFormatedName(indexProxy.getTableSpace().getName()));
                    appendNewLine(line, pretty, 1);
                }
                // Logging is written here only when the storage design reports isOpen. The
                // unique-constraint variant writes it unconditionally.
                if (storageDesign.isOpen()) {
                    if ("YES".equalsIgnoreCase(indexProxy.getLogging())) {
                        appendStringWithSpace(line, "LOGGING"); //$NON-NLS-1$
                        appendNewLine(line, pretty, 1);
                    } else if ("NO".equalsIgnoreCase(indexProxy.getLogging())) {
                        appendStringWithSpace(line, "NOLOGGING"); //$NON-NLS-1$
                        appendNewLine(line, pretty, 1);
                    }
                }
            }
            // getIndexSort and getComputeStatistics are dereferenced directly, so both must be
            // non-null at this point.
            if (indexProxy.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(line, "NOSORT"); //$NON-NLS-1$
                appendNewLine(line, pretty, 1);
            } else if (indexProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
                appendStringWithSpace(line, "REVERSE"); //$NON-NLS-1$
                appendNewLine(line, pretty, 1);
            }
            if (indexProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
                appendStringWithSpace(line, "COMPUTE STATISTICS"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes GLOBAL PARTITION BY RANGE with the formatted partition columns, then delegates the
     * partition list to CSSBIndex. It writes nothing when the proxy has no global partition list.
     */
    private void appendGlobalIndex(StringBuffer line, PKProxyOraclev9i indexProxy, boolean pretty) {
        if (indexProxy.getIndexGlobalPL() != null) {
            appendNewLine(line, pretty, 1);
            appendStringWithSpace(line, "GLOBAL"); //$NON-NLS-1$
            appendStringWithSpace(line, "PARTITION"); //$NON-NLS-1$
            appendStringWithSpace(line, "BY"); //$NON-NLS-1$
            appendStringWithSpace(line, "RANGE"); //$NON-NLS-1$
            appendStringWithSpace(line, '('); //$NON-NLS-1$
            appendStringWithSpace(line,
                                  storageDesign.getFormattedNameList(indexProxy.getIndexGlobalPL().getAllGlobalPartColumns()));
            appendStringWithSpace(line, ')');
            appendGlobalPartitions(line, indexProxy, pretty);
        }
    }

    /**
     * Accepts any IndexProxyOracle, so both the PK and unique proxy types reach the same CSSBIndex
     * partition writer.
     */
    private void appendGlobalPartitions(StringBuffer line, IndexProxyOracle indexProxy, boolean pretty) {
        cssbIndex.appendGlobalPartitions(line, indexProxy, pretty);
    }


    /**
     * PCTFREE is always written and PCTUSED only on request; both callers here pass false.
     * INITRANS and MAXTRANS appear only when greater than 1, and INITIAL and NEXT only when
     * positive.
     */
    private void appendSegment(StringBuffer sb, SegmentOraclev9i segm, boolean append_pctused,
                               boolean pretty, TableSpaceOracle tableSpace, String logginf) {
        if (segm != null) {
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "PCTFREE"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getPCTFree());
            if (append_pctused) {
                appendNewLine(sb, pretty, 2);
                appendStringWithSpace(sb, "PCTUSED"); //$NON-NLS-1$
                appendStringWithSpace(sb, segm.getPCTUsed());
            }
            if (segm.getInitrans() > 1) {
                appendNewLine(sb, pretty, 2);
                appendStringWithSpace(sb, "INITRANS"); //$NON-NLS-1$
                appendStringWithSpace(sb, segm.getInitrans());
            }
            if (segm.getMaxTrans() > 1) {
                appendNewLine(sb, pretty, 2);
                appendStringWithSpace(sb, "MAXTRANS"); //$NON-NLS-1$
                appendStringWithSpace(sb, segm.getMaxTrans());
            }
            // A tablespace passed in by the caller takes precedence over the segment's own
            // tablespace.
            if (tableSpace != null) {
                appendNewLine(sb, pretty, 2);
                appendStringWithSpace(sb, "TABLESPACE"); //$NON-NLS-1$
                appendStringWithSpace(sb, storageDesign.getFormatedName(tableSpace.getName()));
            } else {
                if (segm.getTableSpace() != null) {
                    appendNewLine(sb, pretty, 2);
                    appendStringWithSpace(sb, "TABLESPACE"); //$NON-NLS-1$
                    appendStringWithSpace(sb, storageDesign.getFormatedName(segm.getTableSpace().getName()));
                }
            }
            // An empty logging value writes nothing, NO writes NOLOGGING, and any other value
            // writes LOGGING. The value must be non-null, since equalsIgnoreCase is called on it.
            if (!"".equals(logginf)) {
                appendNewLine(sb, pretty, 2);
                if (logginf.equalsIgnoreCase("NO")) {
                    appendStringWithSpace(sb, "NOLOGGING"); //$NON-NLS-1$
                } else {
                    appendStringWithSpace(sb, "LOGGING"); //$NON-NLS-1$
                }
            }
            // The remaining storage parameters are always written inside the parentheses, with the
            // closing parenthesis at indent level 1.
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "STORAGE"); //$NON-NLS-1$
            appendStringWithSpace(sb, '(');
            appendNewLine(sb, pretty, 2);
            if (segm.getSCInitialExtent() > 0) {
                appendStringWithSpace(sb, "INITIAL"); //$NON-NLS-1$
                appendStringWithSpace(sb, segm.getSCInitialExtent());
                appendNewLine(sb, pretty, 2);
            }
            if (segm.getSCNextExtent() > 0) {
                appendStringWithSpace(sb, "NEXT"); //$NON-NLS-1$
                appendStringWithSpace(sb, segm.getSCNextExtent());
                appendNewLine(sb, pretty, 2);
            }
            appendStringWithSpace(sb, "PCTINCREASE"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCPctIncrease());
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "MINEXTENTS"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCMinExtents());
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "MAXEXTENTS"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCMaxExtents());
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "FREELISTS"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCFreeLists());
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "FREELIST"); //$NON-NLS-1$
            appendStringWithSpace(sb, "GROUPS"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCFreelistGroups());
            appendNewLine(sb, pretty, 2);
            appendStringWithSpace(sb, "BUFFER_POOL"); //$NON-NLS-1$
            appendStringWithSpace(sb, segm.getSCBufferPool());
            appendNewLine(sb, pretty, 1);
            appendStringWithSpace(sb, ')');
        }
    }

    /**
     * The unique proxy is looked up under the index's object ID and written only when the proxy
     * itself is marked to be merged, whereas the PK path checks the index's flag.
     */
    private void appendUniqueDefinition(StringBuffer line, TableProxyOraclev9i proxy, CompareObjectSelection coSelIn,
                                        boolean pretty) {
        UniqueOraclev9i uniqueProxy = (UniqueOraclev9i) this.storageDesign.getUniqueSet().getProxy(coSelIn.getObject().getObjectID());
        if ((uniqueProxy != null) && uniqueProxy.shouldBeMerge()) {
            StringBuffer sb = new StringBuffer();
            String header = ""; //$NON-NLS-1$
            StringBuffer columns = getColumnsForRestore(coSelIn, pretty, false);
            // Here an empty restored column list produces the error comment; the PK path reports
            // errors only when the proxy's column string is empty.
            if (isNotEmpty(columns.toString())) {
                appendStringWithSpace(sb, "ALTER"); //$NON-NLS-1$
                appendStringWithSpace(sb, "TABLE"); //$NON-NLS-1$
                appendStringWithSpace(sb, getTableName(tableObj));
                appendStringWithSpace(sb, "ADD"); //$NON-NLS-1$
                header = sb.toString() + "CONSTRAINT" + ' ' + storageDesign.getFormatedName(uniqueProxy.getName()); //$NON-NLS-1$
                appendNewLine(sb, pretty, 1);
                if (uniqueProxy.isCommentChanged() && !"".equalsIgnoreCase(uniqueProxy.getComment())) {
                    appendComment(sb, uniqueProxy);
                } else if (!"".equalsIgnoreCase(uniqueProxy.getObject().getComment())) {
                    appendComment(sb, uniqueProxy.getObject());
                }
                String constraint = storageDesign.getFormatedName(uniqueProxy.getName());
                appendStringWithSpace(sb, "CONSTRAINT"); //$NON-NLS-1$
                appendStringWithSpace(sb, constraint);
                appendStringWithSpace(sb, "UNIQUE"); //$NON-NLS-1$
                appendStringWithSpace(sb, '(');
                appendNewLine(sb, pretty, 1);
                // The column list already carries its own separators and spacing from
                // getColumnsForRestore.
                appendString(sb, columns);
                appendNewLine(sb, pretty, 1);
                appendStringWithSpace(sb, ')');
                if (!"NO".equalsIgnoreCase(uniqueProxy.getDeferrable())) {
                    appendStringWithSpace(sb, "DEFERRABLE"); //$NON-NLS-1$
                    if ("DEFERRED".equalsIgnoreCase(uniqueProxy.getInitially())) {
                        appendStringWithSpace(sb, "INITIALLY"); //$NON-NLS-1$
                        appendStringWithSpace(sb, "DEFERRED"); //$NON-NLS-1$
                    }
                }
                if (!"YES".equalsIgnoreCase(uniqueProxy.getEnable())) {
                    appendStringWithSpace(sb, "DISABLE"); //$NON-NLS-1$
                    if ("YES".equalsIgnoreCase(uniqueProxy.getValidate())) {
                        appendStringWithSpace(sb, "VALIDATE"); //$NON-NLS-1$
                    }
                }
                if (!"YES".equalsIgnoreCase(uniqueProxy.getValidate())) {
                    appendStringWithSpace(sb, "NOVALIDATE"); //$NON-NLS-1$
                }
                if (!"NO".equalsIgnoreCase(uniqueProxy.getUsingIndex())) {
                    appendUniqueUsingIndex(sb, uniqueProxy, pretty);
                }
                appendToBuffer(line, sb, header);
                appendLineFinisher(sb, pretty);
                appendNewLine(sb, pretty, 0);
                appendToBuffer(line, sb, header);
                CDDLFileMaker.incrementAlterTable();
            } else {
                appendError(line, pretty, "Index " + uniqueProxy.getLongName() + " without columns");
            }
        }
    }

    /**
     * Mirrors appendUsingIndex for unique constraints, reading the global partition list from
     * getUsingIndexGlobalPL.
     */
    private void appendUniqueUsingIndex(StringBuffer sb, UniqueOraclev9i proxy, boolean pretty) {
        appendNewLine(sb, pretty, 1);
        appendStringWithSpace(sb, "USING INDEX"); //$NON-NLS-1$
        if ("BY INDEX NAME".equalsIgnoreCase(proxy.getUsingIndex()) && proxy.getExistingIndex() != null) {
            appendStringWithSpace(sb, storageDesign.getFormatedName(proxy.getExistingIndex().getUserNameAndName()));
        } else {
            if ("LOCAL PARTITIONED".equalsIgnoreCase(proxy.getUsingIndex())) {
                appendStringWithSpace(sb, "LOCAL"); //$NON-NLS-1$
            } else
                if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(proxy.getUsingIndex())) {
                    appendStringWithSpace(sb, '('); //$NON-NLS-1$
                    appendStringWithSpace(sb, proxy.getCreateIndexStatement());
                    appendStringWithSpace(sb, ')');
                } else if ("GLOBAL PARTITIONED".equalsIgnoreCase(proxy.getUsingIndex())) {
                    appendUniqueGlobalIndex(sb, proxy, pretty);
                }

            if (proxy.getIndexSegment() != null) {
                appendSegment(sb, (SegmentOraclev9i) proxy.getIndexSegment(), false, pretty, proxy.getTableSpace(),
                              proxy.getLogging());
            } else {
                if (proxy.getTableSpace() != null) {
                    appendStringWithSpace(sb, "TABLESPACE"); //$NON-NLS-1$
                    appendStringWithSpace(sb, storageDesign.getFormatedName(proxy.getTableSpace().getName()));
                    appendNewLine(sb, pretty, 1);
                }
                // Unlike the primary key variant, logging here is written regardless of the
                // storage design's isOpen state.
                if ("YES".equalsIgnoreCase(proxy.getLogging())) {
                    appendStringWithSpace(sb, "LOGGING"); //$NON-NLS-1$
                    appendNewLine(sb, pretty, 1);
                } else if ("NO".equalsIgnoreCase(proxy.getLogging())) {
                    appendStringWithSpace(sb, "NOLOGGING"); //$NON-NLS-1$
                    appendNewLine(sb, pretty, 1);
                }
            }
            if (proxy.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(sb, "NOSORT"); //$NON-NLS-1$
                appendNewLine(sb, pretty, 1);
            } else if (proxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
                appendStringWithSpace(sb, "REVERSE"); //$NON-NLS-1$
                appendNewLine(sb, pretty, 1);
            }
            if (proxy.getComputeStatistics().equalsIgnoreCase("YES")) {
                appendStringWithSpace(sb, "COMPUTE STATISTICS"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes nothing when the unique proxy has no using-index global partition list.
     */
    private void appendUniqueGlobalIndex(StringBuffer line, UniqueOraclev9i indexProxy, boolean pretty) {
        if (indexProxy.getUsingIndexGlobalPL() != null) {
            appendNewLine(line, pretty, 1);
            appendStringWithSpace(line, "GLOBAL"); //$NON-NLS-1$
            appendStringWithSpace(line, "PARTITION"); //$NON-NLS-1$
            appendStringWithSpace(line, "BY"); //$NON-NLS-1$
            appendStringWithSpace(line, "RANGE"); //$NON-NLS-1$
            appendStringWithSpace(line, '('); //$NON-NLS-1$
            appendStringWithSpace(line, storageDesign.getFormattedNameList(indexProxy.getUsingIndexGlobalPL().getAllGlobalPartColumns()));
            appendStringWithSpace(line, ')');
            appendGlobalPartitions(line, indexProxy, pretty);
        }
    }

    /**
     * Walks the index's columns in index order and finds each one in the table selection's first
     * child list by equals. Index columns with no match there are left out.
     */
    private StringBuffer getColumnsForRestore(CompareObjectSelection coselIn, boolean pretty, boolean sort_oreder) {
        Index index = (Index) coselIn.getObject();
        CompareObjectSelection parentCOSel = (CompareObjectSelection) coselIn.getParent();
        CompareObjectSelection tableCOSel = (CompareObjectSelection) parentCOSel.getParent();
        StringBuffer line = new StringBuffer();
        // Despite its name, this flag means at least one column has already been written, so
        // separators go only between entries.
        boolean first = false;
        List columns = tableCOSel.getChildObjects(0);
        for (Column column : (Collection<Column>) index.getElementsCollection()) {
            for (CompareObjectSelection columsCOSel : (List<CompareObjectSelection>) columns) {
                ModelIDObject passelem = columsCOSel.getObject();
                if ((passelem != null) && (passelem.equals(column))) {
                    // Skips a column that would be created but is not selected, or one that would
                    // be dropped while its counterpart is selected. For example, an index on A and
                    // B, where B is a new unselected column, yields only A.
                    if ((columsCOSel.canBeCreate() && !columsCOSel.isSelected()) ||
                        (columsCOSel.canBeDrop() && columsCOSel.getCorrespondentNode().isSelected())) {
                    } else {
                        if (first) {
                            line.append(',');
                            appendNewLine(line, pretty, 1);
                            line.append(' ');
                        }
                        String columnName = null;
                        // A selected column uses its chosen NAME value; an unselected one uses the
                        // name of the object on the corresponding side.
                        if (columsCOSel.isSelected()) {
                            columnName = columsCOSel.getChoosedPropertyValue(PropertiesComparator.NAME);
                        } else {
                            columnName = columsCOSel.getCorrespondentNode().getObject().getName();
                        }
                        appendStringWithSpace(line, storageDesign.getFormatedName(columnName));
                        // The sort order from the index is appended only for CREATE INDEX column
                        // lists, not for constraints.
                        if (sort_oreder) {
                            String sordOrder = index.getColumnSortOrder(columsCOSel.getObject());
                            appendStringWithSpace(line, sordOrder);
                        }
                        first = true;
                    }
                    // Stops at the first matching selection, so each index column is written at
                    // most once.
                    break;
                }
            }
        }
        return line;
    }


    /**
     * Writes the description as an SQL line comment prefixed with ERROR and bumps the error
     * counter, instead of throwing.
     */
    private void appendError(StringBuffer sb, boolean pretty, String description) {
        appendNewLine(sb, pretty, 0);
        appendStringWithSpace(sb, "--  ERROR: ");
        appendString(sb, description);
        appendNewLine(sb, pretty, 0);
        CDDLFileMaker.incrementErrors();
    }

    /**
     * Reads storageDesign, so it only works after doAppend has set that field. An empty chosen
     * schema gives just the formatted table name; schema HR with table EMP gives HR.EMP before
     * formatting.
     */
    public String getTableName(CompareObjectSelection tableObj) {
        String schema = tableObj.getChoosedPropertyValue(PropertiesComparator.SCHEMA);
        String tableName = storageDesign.getFormatedName(tableObj.getChoosedPropertyValue(PropertiesComparator.NAME));
        if (!"".equals(schema)) {
            tableName = storageDesign.getFormatedName(schema) + '.' + tableName;
        }
        return (tableName);
    }

}
