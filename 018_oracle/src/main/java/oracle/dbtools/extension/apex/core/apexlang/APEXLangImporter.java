package oracle.dbtools.extension.apex.core.apexlang;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.APEXLangPlSqlBlockProcessingException;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Runs the PL/SQL blocks of a compiled APEXLang result on one connection and commits them
 * together, or rolls them all back if any block fails.
 */
public class APEXLangImporter {

    final Connection conn;

    /** @deprecated serves no purpose */
    @Deprecated
    final ScriptRunnerContext ctx;
    
    /** @deprecated serves no purpose */
    @Deprecated
    final APEXApplicationInstallOverrides overrides;

    public APEXLangImporter(Connection conn) {
        this.conn = conn;
        ctx = null;
        overrides = null;
    }

    /** 
     * @deprecated ctx and overrides are not used to import a result.
     * Use {@link #APEXLangImporter(Connection) } instead.
     */
    @Deprecated
    public APEXLangImporter(Connection conn, ScriptRunnerContext ctx, APEXApplicationInstallOverrides overrides) {
        this.conn = conn;
        this.ctx = ctx;
        this.overrides = overrides;
    }

    /**
     * @deprecated ctx is not used to import a result.
     * Use {@link #APEXLangImporter(Connection) } instead.
     */
    @Deprecated
    public APEXLangImporter(Connection conn, ScriptRunnerContext ctx) {
        this.conn = conn;
        this.ctx = ctx;
        this.overrides = null;
    }

    /**
     * @deprecated use {@link #importResult(APEXLangCompilationResult, Set)}
     *  and supply a {@code null} value for the files parameter
     */
    @Deprecated
    public APEXLangSyntaxError importResult(APEXLangCompilationResult result) throws IOException {
        return importResult(result, null);
    }
    
    /**
     * Returns null on success, otherwise the import error built from the failing SQL. A null
     * filesToImport is passed through unchanged to processPlSqlOutput.
     */
    public APEXLangSyntaxError importResult(APEXLangCompilationResult result, Set<String> filesToImport) throws IOException {
        // A one-element array is used because the lambda cannot assign a local variable. The slot
        // stays null unless a block fails.
        final String[] errorPlSql = new String[1];  // workaround so that APEXLangPlSqlBlockProcessor lambda catch block can set the value of a string only if an error occurred
        try {
            try {
                result.processPlSqlOutput(plsql -> {
                    try {
                        try (CallableStatement cs = this.conn.prepareCall(plsql)) {
                            cs.execute();
                        }
                    } catch (SQLException sqe) {
                        // The failing block is recorded before rethrowing, so the error report can
                        // point at the PL/SQL that caused it.
                        errorPlSql[0] = plsql;
                        throw new APEXLangPlSqlBlockProcessingException(sqe);
                    }
                }, filesToImport );
                // The commit only happens after every block has run without error, so a partial
                // import is never committed here.
                this.conn.commit();
                return null;
            } catch (APEXLangPlSqlBlockProcessingException pbpe) {
                // The rollback must come before the cause is unwrapped, so blocks that already ran
                // are undone before the error is reported.
                this.conn.rollback();
                Throwable cause = pbpe.getCause();
                // The SQLException is unwrapped so the outer catch handles failed blocks the same
                // way as commit or rollback failures.
                if (cause instanceof SQLException) {
                    throw (SQLException) cause;
                } else {
                    throw new SQLException(cause);
                }
            }
        } catch (SQLException e) {
            // If commit or rollback itself fails, errorPlSql[0] is still null and the error is
            // built without a PL/SQL block.
            return APEXLangCompiler.processImportError(e, errorPlSql[0]);
        }
    }

    public String formatErrors(APEXLangSyntaxError error){
        return APEXLangUtils.formatAPEXLangSyntaxErrors(ApexMessages.getString("IMPORT_ERROR"), error);
	}
}
