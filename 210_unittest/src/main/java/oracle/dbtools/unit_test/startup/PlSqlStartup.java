/*
 * Keeps a block of PL/SQL in a code editor, shows that editor as the startup's panel, saves the
 * code to a startup XML document and loads it back, and runs it as a block on a given connection.
 * The constructor fills the editor with a template, and loadFromXml replaces that text. getXml,
 * getDescription and performWork all read the editor's current code, so whatever is typed is what
 * gets saved and run.
 */
package oracle.dbtools.unit_test.startup;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.CallableStatement;
import java.sql.Connection;

import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.codehook.PLSQLCodeEditor;
import oracle.dbtools.unit_test.utils.UtUtils;

/**
 * Startup that runs the user's PL/SQL code as a block before the test.
 */
public class PlSqlStartup extends Startup {
    private String _name;
    private PLSQLCodeEditor _codeEditor;

    public PlSqlStartup() {
        super();
        _name = StartupArb.getString(StartupArb.CODE_STARTUP_NAME);
        _codeEditor = new PLSQLCodeEditor();
        // onChangeEditability does nothing while _codeEditor is null, so it is called here, once
        // the editor exists, to make the editor read-only when the hook is not editable.
        onChangeEditability();
        _codeEditor.setCode(StartupArb.getString(StartupArb.PLSQL_STARTUP_TEMPLATE));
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
        // Each key release in the panel notifies the change listeners, so edits are reported as
        // they are typed.
        return _codeEditor.createEditorPanel(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                fireChangeListeners();
            }
        });
    }

    @Override
    public String getXml() {
        // A literal "]]>" would end the CDATA section early, so it is split across two sections:
        // "a]]>b" is written as "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
        String code = _codeEditor.getCode().replace("]]>", "]]]]><![CDATA[>");
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<startup>");
        sb.append("<class><![CDATA[" + getClass().getCanonicalName() + "]]></class>");
        sb.append("<name><![CDATA[" + _name + "]]></name>");
        sb.append("<description><![CDATA[" + code + "]]></description>");
        // The same escaped code fills both the description and the code elements; loadFromXml
        // reads back only the code element.
        sb.append("<code><![CDATA[" + code + "]]></code>");
        sb.append("</startup>");
        return sb.toString();
    }

    @Override
    public void loadFromXml(String xml) {
        // A null document loads empty code, which replaces the template set by the constructor.
        String code = xml != null ? UtUtils.getXmlValue(xml, "startup", "code") : "";
        _codeEditor.setCode(code);
        _codeEditor.setReadOnly(!isEditable());
    }

    @Override
    protected void onChangeEditability() {
        if (_codeEditor != null) {
            _codeEditor.setReadOnly(!isEditable());
        }
    }

    /** Runs the code as a block; a failure is thrown back to the runner. */
    public void performWork(Connection conn) throws Exception {
        PLSQLBoundBlockBuilder builder = new PLSQLBoundBlockBuilder();
        builder.addComponent(PLSQLBlockComponent.PreCallBlocks, _codeEditor.getCode());
        // The block is prepared and run only while Connections holds the lock on the connection.
        // The finally blocks close the statement and then release the lock, even when execute
        // throws.
        if (Connections.getInstance().lock(conn)) {
            try {
                CallableStatement statement = conn.prepareCall(builder.generateSql());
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
