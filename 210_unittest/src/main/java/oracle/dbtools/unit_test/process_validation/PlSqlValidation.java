/*
 * Runs user-written PL/SQL as a plain anonymous block, so its outcome is either a normal return or
 * a propagated exception. The code is held in a PL/SQL editor seeded from a bundle template, saved
 * and restored through an XML string, and read-only when the hook is not editable. At run time,
 * {name} placeholders are replaced as text and the builder wraps the code as pre-call blocks.
 * DataValue variables are bound by name, and the statement runs while the connection is locked.
 */
package oracle.dbtools.unit_test.process_validation;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.codehook.PLSQLCodeEditor;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.jdbc.OracleCallableStatement;

public class PlSqlValidation extends Validation implements IValidation {
    private String _name;
    private PLSQLCodeEditor _codeEditor;


    public PlSqlValidation() {
        super();

        _name = ValidationArb.getString(ValidationArb.CODE_VALIDATION_NAME);
        _codeEditor = new PLSQLCodeEditor();
        onChangeEditability();

        setDefaultCode();
    }

    private void setDefaultCode() {
        String defaultCode = ValidationArb.getString(ValidationArb.PLSQL_CODE_TEMPLATE);
        _codeEditor.setCode(defaultCode);
    }

    @Override
    public String getHookName() {
        return _name;
    }

    @Override
    public String getDescription() {
        return _codeEditor.getCode();
    }

    @Override
    protected Component createComponent() {
        // Every key release notifies change listeners, so edits are seen as they are typed.
        return _codeEditor.createEditorPanel(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                fireChangeListeners();
            }
        });
    }

    @Override
    public String getXml() {
        String code = _codeEditor.getCode();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<validation>");
        sb.append("<class><![CDATA[" + getClass().getCanonicalName() + "]]></class>");
        sb.append("<name><![CDATA[" + _name + "]]></name>");
        sb.append("<description><![CDATA[" + code  + "]]></description>");
        // Description and code both carry the full code text, and only the code element is read
        // back on load.
        sb.append("<code><![CDATA[" + code  + "]]></code>");
        sb.append("</validation>");

        return sb.toString();
    }

    @Override
    public void loadFromXml(String xml) {
        // Null XML yields empty code, not the template.
        String code = xml != null ? UtUtils.getXmlValue(xml, "validation", "code") : "";
        _codeEditor.setCode(code);
        // Editability is applied again after loading, so restored code follows the current
        // read-only state.
        _codeEditor.setReadOnly(!isEditable());
    }

    @Override
    protected void onChangeEditability() {
        _codeEditor.setReadOnly(!isEditable());
    }

    @Override
    public void runValidation(DataTypeConnectionProvider connectionProvider, Map<String, Object> substitutionVariableMap) throws Exception {
        Connection conn = connectionProvider.getValidDataTypeConnection();
        DataTypeFactory dataTypeFactory = connectionProvider.getDataTypeFactory();

        PLSQLBoundBlockBuilder builder = new PLSQLBoundBlockBuilder();
        // Substitution happens before locking. For example, a map {T -> EMP} turns 'delete from
        // {T};' into 'delete from EMP;', and a null value is written as the word NULL.
        builder.addComponent(PLSQLBlockComponent.PreCallBlocks, substituteValues(_codeEditor.getCode(), substitutionVariableMap));

        // Without the lock, the statement is neither prepared nor run, and the method returns
        // normally.
        if (Connections.getInstance().lock(conn)) {
            try {
                String sql = builder.generateSql();
                CallableStatement statement = conn.prepareCall(sql);
                // Records successful binds in order so they can be replayed onto a statement that
                // is prepared again.
                Map<BindingStrategy, DataValue> boundVariables = new LinkedHashMap<BindingStrategy, DataValue>();

                BindContext bind = dataTypeFactory.getBindContext(OracleCallableStatement.class, connectionProvider);

                // Only DataValue entries whose binding style is by name are bound, each under its
                // map key as token. Other entries affect the run only through substitution.
                for (Map.Entry<String, Object> entry : substitutionVariableMap.entrySet()) {
                    if (entry.getValue() instanceof DataValue) {
                        DataValue value = (DataValue) entry.getValue();
                        if (value != null) {
                            DataType dataType = value.getDataType();
                            DataParameter parameter = dataTypeFactory.getDataVariable(entry.getKey(), dataType, BindingMode.IN);
                            BindingStrategy boundVariableBind = dataType.getBind(bind, parameter);
                            boundVariableBind.setByNameBindToken(entry.getKey());
                            BindingStyle bindStyle = boundVariableBind.getBindingStyle(BindingMode.IN);
                            int i = 0;
                            if (bindStyle == BindingStyle.NAME) {
                                try {
                                    boundVariableBind.bind(statement, value);
                                    boundVariables.put(boundVariableBind, value);
                                    ++i;
                                } catch (SQLException sql1) {
                                    // These error codes cause the statement to be discarded and
                                    // prepared afresh with the earlier binds set again, then
                                    // binding continues; other SQL errors propagate.
                                    if (sql1.getErrorCode() == 17147 || sql1.getErrorCode() == 17003) {
                                        if (i == 0) {
                                            // Remove bind parameters if no matching
                                            statement.close();
                                            statement = conn.prepareCall(sql);
                                            // Replays the earlier binds in order. The variable
                                            // whose bind failed stays unbound.
                                            for (Map.Entry<BindingStrategy, DataValue> bound : boundVariables.entrySet()) {
                                                bound.getKey().bind(statement, bound.getValue());
                                            }
                                        }
                                    } else {
                                        throw sql1;
                                    }
                                }
                            }
                        }
                    }

                }

                // Execution errors propagate to the caller. The statement is closed either way,
                // before the lock is released.
                try {
                    statement.execute();
                } finally {
                    statement.close();
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }
}
