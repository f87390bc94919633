/*
 * Extends the DB2 column property dialog with an identity Order choice and with change tracking
 * for comments on DB2 v8 columns. initColumnIdentity builds the identity controls, adds the Order
 * combo last, then disables them all through setIdentityUse(false). initProperties copies the
 * column proxy into the form and keeps the underlying object's comments and order flag as a
 * baseline. setProperties writes the form back, and for comments and order it marks the proxy
 * changed only when the entry differs from that baseline. The overridden setIdentityUse also
 * toggles cbOrder, so initOrder must have run before it is called.
 */
package oracle.dbtools.crest.swingui.editor.storage.db2.v80;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.db2.ColumnIdentityDB2;
import oracle.dbtools.crest.model.design.storage.db2.v80.ColumnIdentityDB2v80;
import oracle.dbtools.crest.model.design.storage.db2.v80.ColumnProxyDB2v80;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.editor.storage.db2.ColumnPropertyDialogDB2;
import oracle.dbtools.crest.swingui.editor.storage.db2.Messages;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * 
 * The implementation of dialog for column of table
 *
 */
@SuppressWarnings("serial")
public class ColumnPropertyDialogDB2v80 extends ColumnPropertyDialogDB2 {
    /**
     * Underlying column's auto-increment order flag, captured in
     * initColumnIdentityAdditionalProperties and passed to notEquals on save as the baseline for
     * the Order combo.
     */
    private boolean order;

    protected JComboBox cbOrder;
    /**
     * These two fields hold the underlying object's comment and comment in RDBMS, read in
     * initProperties; setProperties compares the edited text with them to decide whether the proxy
     * carries a change.
     */
    private String comment;
    private String commentInRDBMS;

    public ColumnPropertyDialogDB2v80(ApplicationView parent, StorageDesign model, StorageObject object) {
        super(parent, model, object);
    }

    @Override
    protected void initColumnIdentity() {
        initUseIdentity();
        initGenerate();
        initStartWith();
        initIncremetBy();
        initMinValue();
        initMaxValue();
        initCycle();
        initCache();
        // initOrder must come before setIdentityUse, because the override of setIdentityUse calls
        // cbOrder.setEnabled and cbOrder is created only in initOrder.
        initOrder();
        setIdentityUse(false);
    }

    protected void initOrder() {
        JLabel lbl = new JLabel(Messages.getString("ColumnPropertyDialogDB2v80.Order"));
        columnIdentity.add(lbl);
        cbOrder = new JComboBox<String>(YES_NO);
        setBG(cbOrder);
        // Sized like the name field; the label and the combo share row offset 260 in the identity
        // layout.
        cbOrder.setPreferredSize(tfName.getPreferredSize());
        columnIdentity.add(cbOrder);
        setLabelConstraints(getColumnIdentityLayout(), lbl, 260);
        setObjectConstraints(getColumnIdentityLayout(), cbOrder, 260);

    }

    @Override
    public void initProperties() {
        initCaption(column.getName());
        tfName.setText(column.getName());
        tfDataType.setText(column.getDatatypeString());
        // Index 0 of YES_NO stands for true and index 1 for false, the same mapping used for the
        // Default and Order combos here.
        cbNullsAllowed.setSelectedItem(column.getColumn().getNullsAllowed() ? YES_NO[0] : YES_NO[1]);
        ifColNo.setValue(column.getColno());
        ifKeySeq.setValue(column.getKeyseq());
        cbDataFormat.setSelectedItem(column.getBitData());
        cbDataFormat.setEnabled(dataTypeIsCharacter(column));
        cbDefault.setSelectedItem(column.getDefault()?YES_NO[0]:YES_NO[1]);
        cbDefaultValue.setSelectedItem(column.getDefaultValue());
        tfDefaultConstant.setText(column.getDefaultValueConstant());
        tfLabel.setText(column.getLabel());
        dfUpdateRatePercent.setValue(column.getUpdateRatePercent());
        dfAverageLength.setValue(column.getAverageLength());
        dfGrowthPercent.setValue(column.getGrowthPercent());
        ifInitial.setValue(column.getInitial());
        ifFrequencyCount.setValue(column.getFrequencyCount());
        dfFrequencyPercent.setValue(column.getFrequencyPercent());
        tfProgram.setText(column.getProgram());
        tfConstant.setText(column.getConstant());
        initColumnIdentityProperties();
        comment = column.getObject().getComment();
        commentInRDBMS = column.getObject().getCommentInRDBMS();
        // A comment already edited in the proxy wins over the underlying object's comment, so
        // reopening the dialog shows the pending edit rather than the stored one.
        if (column.isCommentChanged()) {
            getCommentsList().insert(column.getComment(), 0);
        } else {
            getCommentsList().insert(comment, 0);
        }
        if (column.isCommentInRDBMSChanged()) {
            taCommentsInRDBMS.insert(column.getCommentInRDBMS(), 0);
        } else {
            taCommentsInRDBMS.insert(commentInRDBMS, 0);
        }

        enableFieldProc(column);
    }

    @Override
    protected void initColumnIdentityAdditionalProperties(ColumnIdentityDB2 autoIncr) {
        boolean orderSrc = ((Column) column.getObject()).isAutoIncrementOrder();
        order = orderSrc;
        boolean isOrderChgd = ((ColumnProxyDB2v80) column).isOrderChanged();
        // With a pending order change the identity's own order value is shown; otherwise the
        // underlying flag is shown. Without an identity object the combo shows No (YES_NO[1]) in
        // both branches.
        if (isOrderChgd) {
            if (autoIncr != null) {
                cbOrder.setSelectedItem(translateYesNoForDisplay(((ColumnIdentityDB2v80) autoIncr).getOrder()));
            } else {
                cbOrder.setSelectedItem(YES_NO[1]);
            }
        } else {
            if (autoIncr != null) {
                cbOrder.setSelectedItem(orderSrc ? YES_NO[0] : YES_NO[1]);
            } else {
                cbOrder.setSelectedItem(YES_NO[1]);
            }
        }

    }

    @Override
    protected void setProperties() {
        if (column != null) {
            column.setName(tfName.getText());
            column.setBitData((String) cbDataFormat.getSelectedItem());
            boolean useField = String.valueOf(cbDefault.getSelectedItem()).equalsIgnoreCase(YES_NO[0]);
            column.setDefault(useField);
            column.setDefaultValue((String) cbDefaultValue.getSelectedItem());
            column.setDefaultValueConstant(tfDefaultConstant.getText());
            column.setLabel(tfLabel.getText());
            column.setUpdateRatePercent(dfUpdateRatePercent.getFloatValue());
            column.setAverageLength(dfAverageLength.getFloatValue());
            column.setGrowthPercent(dfGrowthPercent.getFloatValue());
            column.setInitial(ifInitial.getIntValue());
            column.setFrequencyCount(ifFrequencyCount.getIntValue());
            column.setFrequencyPercent(dfFrequencyPercent.getFloatValue());
            column.setProgram(tfProgram.getText());
            column.setConstant(tfConstant.getText());
            setColumnIdentityProperties();
            String text = getCommentsList().getText();
            // Text counts as a change only when it is non-empty and differs from the baseline
            // ignoring case. For example, with baseline 'Id', both 'ID' and '' clear the proxy
            // comment and its changed flag, so the underlying comment stays in effect.
            if (StringUtilities.isNotEmpty(text) && !comment.equalsIgnoreCase(text)) {
                column.setComment(text);
                column.setCommentChanged(true);
            } else {
                column.setComment("");
                column.setCommentChanged(false);
            }
            text = taCommentsInRDBMS.getText();
            // Same rule for the comment in RDBMS, measured against commentInRDBMS.
            if (StringUtilities.isNotEmpty(text) && !commentInRDBMS.equalsIgnoreCase(text)) {
                column.setCommentInRDBMS(text);
                column.setCommentInRDBMSChanged(true);
            } else {
                column.setCommentInRDBMS("");
                column.setCommentInRDBMSChanged(false);
            }
        }
    }


    @Override
    protected void setColumnIdentityAdditionalProperties(ColumnIdentityDB2 autoIncr) {
        // The order is written onto the identity and the proxy flagged only when notEquals reports
        // the combo against the baseline flag; otherwise the changed flag is reset, so the next
        // initColumnIdentityAdditionalProperties shows the underlying flag again.
        if (notEquals(order, cbOrder, YES, NO)) {
            ((ColumnIdentityDB2v80) autoIncr).setOrder(translateYesNoForStorage((String) cbOrder.getSelectedItem()));
            ((ColumnProxyDB2v80) column).setOrderChanged(true);
        } else {
            ((ColumnProxyDB2v80) column).setOrderChanged(false);
        }

    }

    @Override
    protected void setIdentityUse(boolean flag) {
        super.setIdentityUse(flag);
        // cbOrder follows the same enabled state as the shared identity controls handled by the
        // superclass.
        cbOrder.setEnabled(flag);
    }

}
