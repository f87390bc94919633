/*
 * Renders one object as a Liquibase formatted-SQL change log by filling the placeholders of a text
 * template with values from the change data. The id is the SHA-1 of the cleaned DDL, the author is
 * derived from the schema, and the run, context and label options come from flags on the data.
 * After filling, schema-qualified references to the object get a user-name placeholder in place of
 * the schema.
 */
package oracle.dbtools.raptor.liquibase.generator.changesets.core;

import com.google.common.base.Throwables;

import java.sql.SQLException;

import java.util.regex.Pattern;

import liquibase.exception.LiquibaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.generator.changesets.data.ChangeData;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

public class SqlChangeSet extends AbstractChangeSet {

    /**
     * Type name that marks scripts, which get sourceType="STRING" in the header line.
     */
    protected static final String SCRIPT = "SCRIPT";
    protected static final String SOURCE_TYPE = "%SOURCE_TYPE%";
    protected static final String SOURCE_TYPE_STRING = "sourceType=\"STRING\"";

    /**
     * Template that getChange fills in place, placeholder by placeholder, so the field ends up
     * holding the rendered text.
     */
    String rawchange = "--liquibase formatted sql \n" +
            "--changeset %AUTHOR%:%ID% %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% \n" +
            "-- objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% \n" +
            "%SOURCE%\n\n\n%SXML%";

    public SqlChangeSet(ChangeData data) throws ObjectNotFoundException, SQLException {
        super(data);
    }

    @Override
    public String getChange() throws LiquibaseException {
        try {
            String schema = getData().getSCHEMA();
            // The same DDL gives the same id, so regenerating an unchanged object reproduces the
            // same changeset line.
            rawchange = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(getData().getDDL()), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + schema + ")" + "-Generated", rawchange);
            // Quotes are dropped so the name sits cleanly inside objectName="...", e.g.
            // "\"MyTab\"" becomes MyTab.
            rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", getData().getONAME().replaceAll("\"", ""), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", getData().getOTYPE(), rawchange);
            // With a null schema, the owner placeholder is left as it is.
            if (null != schema) {
                rawchange = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, rawchange);
            }
            // Every SCRIPT object gets sourceType="STRING", whatever its name.
            if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) && "ORDS".equals(getData().getONAME())) {
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            }else if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) && "APEX".equals(getData().getONAME())) {
                    rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            }else if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) ) {
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            } else {
                rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", SchemaGenerator.ddlChangeTypes.get(getData().getOTYPE().toUpperCase()), rawchange);
            }
            // Clears the source type placeholder for non-script objects, where no branch filled
            // it.
            rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, "", rawchange);
            if (getData().isFAIL()){
                rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", ("failOnError=\"true\""), rawchange);
            }else  {
                rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", ("failOnError=\"false\""), rawchange);
            }

            if (getData().isREPLACE()){
                rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", ("replaceIfExists=\"true\""), rawchange);
            }else  {
                rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", ("replaceIfExists=\"false\""), rawchange);
            }

            // An empty context or label counts as absent.
            if (getData().getCONTEXT() != null && !getData().getCONTEXT().isEmpty()){
                rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", ("context=\"" + getData().getCONTEXT() + "\""), rawchange);
            }else  {
                rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, rawchange);
            }

            if (getData().getLABEL() != null && !getData().getLABEL().isEmpty()){
                rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", ("labels=\"" + getData().getLABEL() + "\""), rawchange);
            }else  {
                rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", null, rawchange);
            }
            // Both run flags are always written; for example, runOnChange true and runAlways false
            // give runOnChange="true" runAlways="false" .
            String runOptions;
            // run options
            if(getData().isRUNONCHANGE()){
                runOptions = "runOnChange=\"true\" ";
            }else {
                runOptions = "runOnChange=\"false\" ";
            }
            if(getData().isRUNALWAYS()){
                runOptions = runOptions + "runAlways=\"true\" ";
            }else {
                runOptions = runOptions + "runAlways=\"false\" ";
            }

            rawchange = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, rawchange);
            // Each "]]>" in the DDL becomes "]]]]><![CDATA[>", the same escaping the XML template
            // uses for its CDATA section.
            rawchange = LiquibaseStringUtils.replaceVal("%SOURCE%", getData().getDDL().replaceAll("\\]\\]\\>", "]]]]><![CDATA[>"), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%SXML%", "", rawchange);
            // A case-sensitive match, unlike the trigger check in AbstractChangeSet. It puts a
            // slash after the trigger body so the appended ALTER TRIGGER runs as a separate
            // statement.
            if ("TRIGGER".equals(getData().getOTYPE())) {
                    // Matches END; followed by a newline and ALTER TRIGGER, once the DDL is in.
                    rawchange = rawchange.replace("END;\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
            }
            // replace db schema or unquoted db schema with the %USER_NAME% placeholder
            rawchange = rawchange.replaceAll("(\"?)" + Pattern.quote(String.valueOf(schema)) + "(\"?)" + "(\\.\"?"+ Pattern.quote(getData().getONAME()) + "\"?)",  "$1%USER_NAME%$2" + "$3");

            // By this point, schema-qualified references to the object have been rewritten: with
            // schema HR and object EMP, "HR"."EMP" becomes "%USER_NAME%"."EMP". The author
            // "(HR)-Generated" is untouched because no dot follows it. Any failure along the way,
            // such as a null DDL or name, is wrapped below.
            return rawchange;
        }catch (Exception e) {
            throw new LiquibaseException(Throwables.getStackTraceAsString(e), e);
        }
    }


}
