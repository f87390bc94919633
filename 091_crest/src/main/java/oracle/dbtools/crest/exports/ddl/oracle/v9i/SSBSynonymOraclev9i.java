/*
 * Generates a CREATE OR REPLACE SYNONYM statement for one Oracle 9i synonym, or nothing when its
 * target object name is blank. doAppend sets the storageDesign field and writes the header. It
 * then calls appendObject, which reads that field to format the FOR target. Each synonym written
 * adds one to the DDLFileMaker synonym count.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SynonymOraclev9i;
import oracle.dbtools.crest.swingui.ddl.DDLFileMaker;

public class SSBSynonymOraclev9i extends AbstractSSBOracle {
    
    /**
     * Reset from each synonym in doAppend, and appendObject depends on it being set first.
     */
    private StorageDesign storageDesign;

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        SynonymOraclev9i synonym = (SynonymOraclev9i) object;
        storageDesign = synonym.getStorageDesign();
        // synonyms without a target object name are not written out.
        if (!synonym.getObject().trim().equalsIgnoreCase("")) {
            appendComment(buffer, synonym);
            appendStringWithSpace(buffer, "CREATE OR REPLACE");
            // Public synonyms are named with getFormatedName, and private ones with
            // getFormatedLongNameDDL.
            if ("YES".equalsIgnoreCase(synonym.getPublic())) {
                appendStringWithSpace(buffer, "PUBLIC");
                appendStringWithSpace(buffer, "SYNONYM");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(synonym));
            } else {
                appendStringWithSpace(buffer, "SYNONYM");
                appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(synonym));
            }
            // The prefix is the header only, taken before the FOR clause and terminator are added.
            advancedComment = buffer.toString();
            appendObject (buffer, synonym);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            DDLFileMaker.incrementCreateSynomym();
        }
    }

    @Override
    public boolean canHandle(Object object) {
        // Only 9i synonyms flagged for generation are accepted.
        return ((object instanceof SynonymOraclev9i) && ((SynonymOraclev9i)object).isMarkedGenerate());
    }
    
    private void appendObject(StringBuffer buffer, SynonymOraclev9i synonym) {
        buffer.append(NEWLINE);
        appendStringWithSpace(buffer, "FOR");
        // The owner prefix needs both a set object user and the include-schema option in the
        // application settings.
        if (synonym.getObjectUser() != null && storageDesign.getAppView().getSettings().isIncludeSchemaInDDL()) {
            buffer.append(storageDesign.getFormatedName(synonym.getObjectUser())).append('.');
        }
        String objectName = synonym.getObject();
        // A name flagged as quoted is wrapped in double quotes exactly as stored and is not
        // formatted. For example, quoted object Emp with link remote and no owner prefix gives
        // "Emp"@remote.
        if (synonym.getObjNameHasQuotes()) {
            objectName = '"' + objectName + '"';
        } else {
            objectName = storageDesign.getFormatedName(objectName);
        }
        buffer.append(objectName);
        String dbLink = synonym.getDBLink();
        // The @link suffix is added only when the link is non-null and non-empty.
        if (dbLink != null && dbLink.length() > 0) {
            buffer.append("@").append(dbLink);
        }
    }
 
}
