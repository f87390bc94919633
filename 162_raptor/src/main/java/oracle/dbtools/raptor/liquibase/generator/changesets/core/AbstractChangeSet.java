/*
 * Base for generated change sets: it holds the object's change data, fills in and adjusts the DDL
 * once during construction, and gives subclasses a content hash to use as the change set id.
 * Subclasses pass the data to this constructor, then read the cleaned DDL through getData when
 * they fill their templates.
 */
package oracle.dbtools.raptor.liquibase.generator.changesets.core;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.generator.changesets.data.ChangeData;
import oracle.dbtools.raptor.liquibase.generator.changesets.interfaces.ChangeSet;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

public abstract class  AbstractChangeSet implements ChangeSet {

    /**
     * Shared with subclasses; during construction its DDL is replaced by the cleaned text.
     */
    ChangeData _data;

    protected AbstractChangeSet(ChangeData data) throws ObjectNotFoundException, SQLException {
        _data = data;
        // Runs before the check below, so DDL fetched from the database counts as present; a
        // missing type, name or DDL is only reported, not thrown.
        cleanDdlParam();
        if(isNull(_data.getOTYPE()) || isNull(_data.getONAME()) || isNull(_data.getDDL())){
            LbUtils.report(Messages.format(Messages.get("BAD_CL_DATA"), _data.getOTYPE(),_data.getONAME(),_data.getDDL()));
        }
    }

    private boolean isNull(String value){
        return  null == value || value.isEmpty();
    }
     public ChangeData getData() {
        return _data;
    }

    /**
     * Returns 40 lowercase hex digits: signum 1 keeps the number positive and %040x restores
     * leading zeros, so a digest whose first byte is 00 still yields 40 characters. The same DDL
     * always gives the same hash.
     */
    protected String getSha1fromString(String data) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.reset();
        messageDigest.update(data.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x",new BigInteger(1,messageDigest.digest()));

    }

    /**
     * Loads the ddl from the database when none was supplied, then adjusts it
     * for jobs (quotes removed) and triggers (terminator cleanup and status).
     */
    private void cleanDdlParam() throws ObjectNotFoundException, SQLException {
        String ddl = _data.getDDL();
        String oType = _data.getOTYPE();
        String oName = _data.getONAME();
        // Fetches only when the caller supplied no DDL; supplied DDL is kept as given.
        if(null == ddl || ddl.isEmpty()) {
            if (_data.getCHANGETYPE().equalsIgnoreCase("XML")) {
                // For XML output, types that have a DDL change type get plain DDL and all other
                // types get SXML; only the non-XML path rejects an empty result.
                if (!SchemaGenerator.ddlChangeTypes.containsKey(oType)) {
                    ddl = DbmsMetaUtils.getSxmlFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), Objects.requireNonNull(oType), Objects.requireNonNull(oName));
                } else {
                    ddl = DbmsMetaUtils.getDdlFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), Objects.requireNonNull(oType), Objects.requireNonNull(oName));
                }
            } else {
                ddl = DbmsMetaUtils.getDdlFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), Objects.requireNonNull(oType), Objects.requireNonNull(oName));
                if (null == ddl || ddl.isEmpty()) {
                    throw new ObjectNotFoundException(Messages.getString("LB_NO_OBJECT"));
                }
            }
        }
       if("JOB".equalsIgnoreCase(oType)){
           // Strips every double quote from job DDL.
           ddl = ddl.replace("\"","");

       } else if ("TRIGGER".equalsIgnoreCase(oType)) {
            // Removes a blank line before a slash terminator, so "END;\n\n/" becomes "END;\n/".
            ddl = ddl.replace("\n\n/", "\n/");
            try {
                // Appends an ALTER TRIGGER statement matching the trigger's current status. Any
                // other status, or a failed lookup (whose exception is swallowed), leaves the DDL
                // unchanged.
                String status = DbmsMetaUtils.getTriggerStatus( LbUtils.getLbConnection().getUnderlyingConnection(), oName);
                if ("DISABLED".equalsIgnoreCase(status)) {
                    ddl = ddl + "\nALTER TRIGGER " + oName + " DISABLE;";
                } else if ("ENABLED".equalsIgnoreCase(status)) {
                    ddl = ddl + "\nALTER TRIGGER " + oName + " ENABLE;";
                }
            }catch (Exception e){

            }
        }
       // Written back even for supplied DDL, so the job and trigger adjustments always apply.
       _data.setDDL(ddl);
   }

}
