/*
 * Generates SQL for RunInternalScriptStatement on Oracle by loading a script and returning it as a
 * single UnparsedSql. getSqlString picks the loader from the statement's source type (STRING, FILE
 * or URL), fills the APEX placeholders from command options for RunApexScriptStatement, and strips
 * a trailing slash terminator. It replaces the base class's generateSql, so the base's schema
 * rewriting does not apply to these scripts.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.LiquibaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractCommonPlSqlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

public class RunInternalScriptGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
    
	private String processApexScript(String script) {

		// Each override option read from the current command may be null, and a missing one
		// replaces its placeholder with an empty string. Example: app id 100 turns
		// ${lb.apex.appId} into 100.
		String schema = (String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA);
		String alias = (String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_ALIAS);
		String workspace = (String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE);
		String app_id = (String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_ID);

		String source = script;
		source = source.replace("${lb.apex.appId}", Objects.requireNonNullElse(app_id, ""));
		source = source.replace("${lb.apex.schema}", Objects.requireNonNullElse(schema, ""));
		source = source.replace("${lb.apex.alias}", Objects.requireNonNullElse(alias, ""));
		source = source.replace("${lb.apex.workspace}", Objects.requireNonNullElse(workspace, ""));
		return source;
	}

    private String getStringScript(AbstractCommonPlSqlStatement statement) {
        return statement.getSource();
    }
    private String getFileScript(AbstractCommonPlSqlStatement statement) 
            throws LiquibaseException, IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // LbFileUtils locates the resource from the statement, which is read in 1 KB chunks; the
        // bytes are decoded as UTF-8 only after the whole file is read, so multibyte characters
        // split across chunks stay intact.
        try( InputStream sql = LbFileUtils.getResource(statement).openInputStream()) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = sql.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
        }
        return result.toString(StandardCharsets.UTF_8);
    }
    
    private String getUrlScript(AbstractCommonPlSqlStatement statement) 
            throws LiquibaseException {
        
        StringBuilder sql = new StringBuilder();
        URL url;
        try {
            // Converting through toURI rejects a URL that is not a valid URI with
            // URISyntaxException, which is wrapped in LiquibaseException like IO errors.
            url = new URL(statement.getSource()).toURI().toURL();
        
            try (BufferedReader in =  
                    new BufferedReader( new InputStreamReader(url.openStream()))) {
            
                String inputLine;
                while (null != (inputLine = in.readLine())) {
                    // readLine drops line endings, so each line of a URL script is followed by a
                    // newline.
                    sql.append(inputLine).append('\n');
                }
            }
        } catch (URISyntaxException | IOException e) {
            throw new LiquibaseException(e);
        }
        return sql.toString();
    }

    public String getSqlString(AbstractCommonPlSqlChange change) throws LiquibaseException {
        // Wraps the change in an anonymous statement subclass so that a change uses the same
        // loading logic as a statement.
        return getSqlString( new AbstractCommonPlSqlStatement(change) { });
    }
    
    public String getSqlString(AbstractCommonPlSqlStatement statement) throws LiquibaseException {
        String script;
        
        // The source type is matched case-insensitively; any other value, including null, throws.
        if ( "STRING".equalsIgnoreCase(statement.getSourceType())) {
            script = getStringScript(statement);
        }else if ( "FILE".equalsIgnoreCase(statement.getSourceType()) ) {
            try {
                script = getFileScript(statement);
            } catch (IOException e) {
                throw new LiquibaseException(e);
            }
        }else if ( "URL".equalsIgnoreCase(statement.getSourceType()) ) {
            script = getUrlScript(statement);
        }else {
            throw new LiquibaseException("Invalid changelog configuration unnown script type");
        }
        
        // A null or empty script falls through to the exception at the end.
        if ( Objects.nonNull(script) && ! script.isEmpty() ){
            if (statement instanceof  RunApexScriptStatement){
                script = processApexScript( script );
            }
            // Only a final "/" or "/\n" is removed. Example: "BEGIN x; END;\n/\n" becomes "BEGIN
            // x; END;\n".
            if ( script.endsWith("/\n") || script.endsWith("/") ){
                script = script.replaceAll("/\n$", "");
                script = script.replaceAll("/$", "");
            }
            return script;
        }

        throw new LiquibaseException("Invalid changelog no script produced.");
    }
    

    @Override
    public ACTIONS createOrDrop() {
        // Returns null, which the base validate treats as the drop path.
        return null;
    }
    
        @Override
        public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database,
                SqlGeneratorChain chain) {   
        // Any failure, including an invalid source type or an empty script, is rethrown unchecked.
        try {
            return new Sql[]{ new UnparsedSql(getSqlString( statement))};
        } catch (LiquibaseException e) {
            throw new UnexpectedLiquibaseException(e);
        }
    }

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // Supported only for RunInternalScriptStatement on Oracle, so the APEX handling above
        // applies only to statements that are both.
        return (database instanceof OracleDatabase) && (statement instanceof RunInternalScriptStatement);
    }
    
}
