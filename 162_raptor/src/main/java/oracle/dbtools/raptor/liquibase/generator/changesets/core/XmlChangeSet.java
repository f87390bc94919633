/*
 * Renders one object as a Liquibase XML change log whose change element comes from an Oracle
 * extension namespace. getChange resolves the owner schema, fills the id, author, names and CDATA
 * source into the template, then picks the change element from the object's type, name and DDL.
 * Flags on the change data set the failOnError, replaceIfExists, context, label and run
 * attributes. A final regex puts a user-name placeholder in place of any prefix on qualified
 * object references.
 */
package oracle.dbtools.raptor.liquibase.generator.changesets.core;

import com.google.common.base.Throwables;

import java.sql.SQLException;
import java.util.regex.Pattern;

import liquibase.exception.LiquibaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.generator.changesets.data.ChangeData;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

public class XmlChangeSet extends AbstractChangeSet {

    /**
     * Appears in both the opening and the closing n0 tag, so one value names the whole element.
     */
    public static final String CHANGE_TYPE = "%CHANGE_TYPE%";
    public static final String SOURCE_TYPE_STRING = "sourceType=\"STRING\"";
    public static final String SOURCE_TYPE = "%SOURCE_TYPE%";
    public static final String SCRIPT = "SCRIPT";
    /**
     * Dot-all and lazy, so each flashback archive element is removed separately, even when it
     * spans several lines.
     */
    public static final String FLASHBACK_ARCHIVE = "(?s)<FLASHBACK_ARCHIVE>.*?</FLASHBACK_ARCHIVE>";

    /**
     * Filled in place by getChange, so the field ends up holding the rendered document.
     */
    String rawchange = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<databaseChangeLog \n" +
            " xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n" +
            " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
            " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n" +
            " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" +
            " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" +
            " <changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n" +
            "  <n0:" + CHANGE_TYPE +" objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" " +
            SOURCE_TYPE + " %REPLACEXISTS% >\n" +
            "    <n0:source><![CDATA[%SOURCE%]]></n0:source>\n" +
            "      </n0:" + CHANGE_TYPE + ">\n " +
            "</changeSet>\n" +
            "</databaseChangeLog>\n";

    public XmlChangeSet(ChangeData data) throws ObjectNotFoundException, SQLException {
        super(data);
    }

    @Override
    public String getChange() throws LiquibaseException {
        String dSchema;
        String schema;
        try {
            dSchema = getData().getSCHEMA();
            // When the data carries no schema, the connection's user name is used as the owner.
            if(dSchema == null) {
                schema = LbUtils.getLbConnection().getConnectionUserName();
            }else{
                schema = dSchema;
            }
            if(null == schema){
                // Thrown inside the try block, so it is caught below and rewrapped with its stack
                // trace as the message.
                throw new  LiquibaseException("Unable to generate changelog can not determine schema.");
            }
            rawchange = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(getData().getDDL()), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + schema + ")" + "-Generated", rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", getData().getONAME().replaceAll("\"", ""), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", getData().getOTYPE(), rawchange);
            rawchange = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, rawchange);
            // Rewriting every "]]>" as "]]]]><![CDATA[>" closes the CDATA section and opens a new
            // one, so the source text survives and the document stays well-formed. Flashback
            // archive elements are also dropped from the source here.
            rawchange = LiquibaseStringUtils.replaceVal("%SOURCE%", getData().getDDL().replaceAll("\\]\\]\\>", "]]]]><![CDATA[>").replaceAll(FLASHBACK_ARCHIVE, ""), rawchange);
            // Branch order matters: SXML types are matched before the COMMENT, SCRIPT and public
            // synonym checks, and anything left falls through to the type map.
            if (DbmsMetaUtils.isSxmlType(getData().getOTYPE().toUpperCase())) {
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "createSxmlObject", rawchange);

            } else if ("COMMENT".equalsIgnoreCase(getData().getOTYPE()) ) {
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "createOracleComment", rawchange);
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            } else if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) && "ORDS".equals(getData().getONAME())) {
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runOrdsScript", rawchange);
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            }else if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) && "APEX".equals(getData().getONAME())) {
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runApexScript", rawchange);
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            }else if (SCRIPT.equalsIgnoreCase(getData().getOTYPE()) ) {
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runOracleScript", rawchange);
                rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
            }else if ("SYNONYM".equalsIgnoreCase(getData().getOTYPE()) &&
                    getData().getDDL().trim().toUpperCase().startsWith("CREATE OR REPLACE NONEDITIONABLE PUBLIC SYNONYM")){
                // Only DDL that, once trimmed, starts with this exact upper-case prefix counts as
                // a public synonym; other synonyms go through the type map.
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE,  "createOraclePublicSynonym", rawchange);
            }else {

                // The map is looked up by the upper-cased type; a type absent from the map passes
                // null as the element name.
                rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, SchemaGenerator.ddlChangeTypes.get(getData().getOTYPE().toUpperCase()), rawchange);
            }
            // Clears sourceType where no branch set it.
            rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, "", rawchange);
            // A case-sensitive match that puts a slash after the trigger body, so the ALTER
            // TRIGGER appended during construction runs as its own statement.
            if ("TRIGGER".equals(getData().getOTYPE())) {
                // Matches END; followed by a newline and ALTER TRIGGER.
                rawchange = rawchange.replace("END;\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
            }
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

            // An empty context or label string is treated as absent.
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
            String runOptions = getRunOptions();
            rawchange = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, rawchange);
            // replace any schema prefix of the object name, quoted or not, with the %USER_NAME% placeholder
            rawchange = rawchange.replaceAll("(\"?)([A-Za-z0-9_$#]+)(\"?)"+"(\\.\"?"+ Pattern.quote(getData().getONAME())+ "\"?)",  "$1%USER_NAME%$3$4");
            // Qualified names such as "HR"."EMP" now read "%USER_NAME%"."EMP", and unquoted HR.EMP
            // reads %USER_NAME%.EMP; groups 1 and 3 keep any quotes around the prefix.
            return rawchange;
        }catch (Exception e) {
            throw new LiquibaseException(Throwables.getStackTraceAsString(e), e);
        }
    }

    /**
     * Builds the run attributes for the changeSet tag, with runInTransaction always false; for
     * example, both flags true give " runOnChange="true"  runAlways="true"
     * runInTransaction="false" ".
     */
    private String getRunOptions() {
        String runOptions;
        String runChange;
        String runAlways;
        String runInTrans;

        // run options
        if(getData().isRUNONCHANGE()){
            runChange = " runOnChange=\"true\" ";
        }else {
            runChange = " runOnChange=\"false\" ";
        }
        if(getData().isRUNALWAYS()){
            runAlways = " runAlways=\"true\" ";
        }else {
            runAlways = " runAlways=\"false\" ";
        }
        runInTrans = " runInTransaction=\"false\" ";

        runOptions = runChange + runAlways + runInTrans;
        return runOptions;
    }
}
