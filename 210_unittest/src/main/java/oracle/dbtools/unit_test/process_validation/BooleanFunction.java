/*
 * Runs user-written PL/SQL as the body of a boolean function and throws unless that function
 * returns TRUE. The code lives in a PL/SQL editor seeded from a bundle template, is saved to and
 * restored from an XML string, and is read-only whenever the hook is not editable. At run time,
 * {name} placeholders are replaced as text. The code is then wrapped in an anonymous block whose
 * generated procedure binds the function result as output. DataValue variables are bound by name
 * before the block runs under the connection lock.
 */
package oracle.dbtools.unit_test.process_validation;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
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

public class BooleanFunction extends Validation implements IValidation {
    private String _name;
    private PLSQLCodeEditor _codeEditor;


    public BooleanFunction() {
        super();

        _name = ValidationArb.getString(ValidationArb.BOOLEAN_FUNCTION_NAME);
        _codeEditor = new PLSQLCodeEditor();
        onChangeEditability();

        setDefaultCode();
    }

    private void setDefaultCode() {
        String defaultCode = ValidationArb.getString(ValidationArb.BOOLEAN_CODE_TEMPLATE);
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
        // Each key release in the editor notifies change listeners, so edits are reported while
        // the user types.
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
        // The same code fills both the description and the code elements, but loadFromXml reads
        // back only the code element.
        sb.append("<description><![CDATA[" + code + "]]></description>");
        sb.append("<code><![CDATA[" + code + "]]></code>");
        sb.append("</validation>");

        return sb.toString();
    }

    @Override
    public void loadFromXml(String xml) {
        // A null XML string leaves the editor with empty code, not the template.
        String code = xml != null ? UtUtils.getXmlValue(xml, "validation", "code") : "";
        _codeEditor.setCode(code);
    }

    @Override
    protected void onChangeEditability() {
        _codeEditor.setReadOnly(!isEditable());
    }

    @Override
    public void runValidation(DataTypeConnectionProvider connectionProvider, Map<String, Object> substitutionVariableMap) throws Exception {
        Connection conn = connectionProvider.getValidDataTypeConnection();
        DataTypeFactory dataTypeFactory = connectionProvider.getDataTypeFactory();

        // If the lock is not obtained, the method returns without running the block and throws
        // nothing.
        if (Connections.getInstance().lock(conn)) {
            try {
                BindContext bind = dataTypeFactory.getBindContext(OracleCallableStatement.class, connectionProvider);

                // The result parameter uses the JDBC BOOLEAN type in RETURN mode, so the builder
                // emits the binding that captures the function's return value.
                DataType booleanDataType = dataTypeFactory.getDataType(connectionProvider, dataTypeFactory.getTypeMetadata(connectionProvider, Types.BOOLEAN));
                DataParameter retvalVariable = dataTypeFactory.getDataParameter("RETURN", booleanDataType, BindingMode.RETURN);
                BindingStrategy boolOutputBind = booleanDataType.getBind(bind, retvalVariable);

                PLSQLBoundBlockBuilder builderTest = boolOutputBind.getBuilder();
                builderTest.addComponent(PLSQLBlockComponent.Prototype, "PROCEDURE DOIT IS");
                builderTest.addComponent(PLSQLBlockComponent.Call, "bf");
                String sql = builderTest.generateSql();
                bind.setBindTokens(builderTest.getBindTokenList());

                // The block declares function bf and the generated procedure DOIT, which calls bf
                // and binds its result. It then defines bf with the substituted user code as its
                // body and ends by calling doit. For example, user code 'return {N} > 0;' with N
                // mapped to 3 becomes 'return 3 > 0;' inside bf.
                String declareBlock = "declare function bf return boolean;\n" + sql +
                        "function bf return boolean is begin \n" + substituteValues(_codeEditor.getCode(), substitutionVariableMap) + "\n end; begin doit; end;";

                CallableStatement call = conn.prepareCall(declareBlock);
                // Keeps each successful bind in insertion order so the binds can be replayed onto
                // a freshly prepared statement.
                Map<BindingStrategy, DataValue> boundVariables = new LinkedHashMap<BindingStrategy, DataValue>();
                try {

                // The result bind goes on first, and it is bound again each time the statement is
                // prepared anew.
                boolOutputBind.bind(call);

                // Only DataValue entries whose binding style is by name get bound, each under its
                // map key as token. Every other entry reaches the block only through the text
                // substitution above.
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
                                    boundVariableBind.bind(call, value);
                                    boundVariables.put(boundVariableBind, value);
                                    ++i;
                                } catch (SQLException sql1) {
                                    // For these two error codes, the statement is closed and
                                    // prepared again, then the result bind and all earlier
                                    // successful binds are replayed. The variable that failed
                                    // stays unbound. Any other SQL error propagates.
                                    if (sql1.getErrorCode() == 17147 || sql1.getErrorCode() == 17003) {
                                        if (i == 0) {
                                            // Remove bind parameters if no matching
                                            call.close();
                                            call = conn.prepareCall(declareBlock);
                                            boolOutputBind.bind(call);
                                            for (Map.Entry<BindingStrategy, DataValue> bound : boundVariables.entrySet()) {
                                                bound.getKey().bind(call, bound.getValue());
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

                    call.execute();
                    DataValue dataValue = boolOutputBind.getOutput();
                    // A NULL result fails just as FALSE does, and the exception carries the
                    // bundle's failure message.
                    if (dataValue.isNull() || !(Boolean) dataValue.getTypedValue()) {
                        throw new Exception(ValidationArb.getString(ValidationArb.BOOLEAN_CHECK_FAILED));
                    }
                } finally {
                    // The statement closes even when execution or the check throws, and the
                    // connection lock is released after that.
                    call.close();
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }
}
