/*
 * Decides whether the connected user may create, drop or alter a database object, for the
 * IObjectCheck interface. Each public check first refuses system objects, then filters by object
 * type, then calls hasDDLPrivileges with a task code. That method reads the user's system
 * privileges from SYS.USER_SYS_PRIVS, grants everything on ADMIN, and otherwise routes by task and
 * by whether the object's schema equals the user name to one of six per-type rules. Each rule
 * finds the object type by tag prefix and tests the matching privilege enum's name against the
 * fetched list. No state is kept between calls, so every check queries the database again.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.objectpriv.IObjectCheck;

class ObjectPrivilegeCheck implements IObjectCheck {
    /**
     * Task codes carried from the public checks through hasDDLPrivileges into the switches of
     * checkInSameSchema and checkInDiffSchema; any other value makes both switches return false.
     */
    private final int CREATE = 1;
    private final int DROP = 2;
    private final int ALTER = 3;

    private static final Logger _logger = Logger.getLogger(ObjectPrivilegeCheck.class.getPackage().getName());

    @Override
    public boolean canAlter(DBObject object) {
        boolean ret = false;

        // Refused before any query is run, so system objects never reach the privilege lookup.
        if (TimesTenUtil.isSystemObject(object)) {
            _logger.log(Level.WARNING, "System objects cannot be altered"); //$NON-NLS-1$
            return false;
        }

        // Tables are matched here by exact equality with the tag, whereas the per-type rules below
        // match by prefix.
        boolean editable = object.getObjectType().equals(SupportedObjectType.TABLE.getTag());
        
        // The literal is compared directly rather than through a SupportedObjectType tag.
        boolean isSequence = object.getObjectType().equals("SEQUENCE");
        
        // sequences are only editable where the version supports it
        if( editable || (isSequence && sequenceEditionSupported(object.getConnection())) ) {
            // Any other type, or a sequence on a version without EditSequences, stays false
            // without querying privileges.
            ret = hasDDLPrivileges(object, ALTER);
        }

        return ret;
    }

    /**
     * Whether the connected version supports ALTER SEQUENCE.
     */
    private boolean sequenceEditionSupported(Connection conn) {
        // DataSheet caches the parsed version per connection, so repeated calls for the same
        // connection do not ask the database for its version again.
        return DataSheet.getInstance().isCapable(conn, DataSheet.FeatureType.EditSequences);
    }
    
    @Override
    public boolean canCreate(DBObject object) {
        boolean ret = false;
        String type = null;

        if (TimesTenUtil.isSystemObject(object)) {
            _logger.log(Level.WARNING, "System objects cannot be created"); //$NON-NLS-1$
            return false;
        }

        type = object.getObjectType();

        // Replication schemes and users are never creatable through this check; every other type,
        // including types that no per-type rule names, goes to the privilege test.
        if (!(type.equals(SupportedObjectType.REPLICATION.getTag()) || type.equals(SupportedObjectType.USER.getTag()))) {
            ret = hasDDLPrivileges(object, CREATE);
        }
        return ret;
    }

    @Override
    public boolean canDrop(DBObject object) {
        boolean ret = false;
        String type = null;
        
        if (TimesTenUtil.isSystemObject(object)) {
            _logger.log(Level.WARNING, "System objects cannot be dropped"); //$NON-NLS-1$
            return false;
        }

        type = object.getObjectType();
        
        // Same type filter as canCreate: replication schemes and users are refused outright,
        // everything else is decided by the DROP rules.
        if (!(type.equals(SupportedObjectType.REPLICATION.getTag()) || type.equals(SupportedObjectType.USER.getTag()))) {
            ret = hasDDLPrivileges(object, DROP);
        }

        return ret;
    }

    /**
     * Gets all system privileges of the current user.
     * 
     * @return the privileges, empty if they cannot be read
     */
    private List<String> getPrivileges(DBObject object) {
        // Starts empty and is returned even on failure, so callers see an empty or partial list
        // rather than an exception; with no rows, only ADMIN-free paths that need no privilege can
        // succeed.
        List<String> theUserPrivileges = new ArrayList<String>(8);
        
        PreparedStatement stmt = null;
        String userName = null;
        ResultSet rs = null;

        try {
            // The login name comes from the JDBC metadata and is trimmed of surrounding blanks
            // before it is bound as the USERNAME parameter.
            userName = object.getConnection().getMetaData().getUserName();
            userName = userName.trim();

            String sql = "SELECT PRIVILEGE FROM SYS.USER_SYS_PRIVS WHERE USERNAME=?";
            _logger.log(Level.INFO, sql);
            stmt = object.getConnection().prepareStatement(sql);
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each privilege name is trimmed so the exact-string contains() tests in the
                // per-type rules match it.
                theUserPrivileges.add(rs.getString("PRIVILEGE").trim());
            }
        } catch (Exception e) {
            // The list then holds whatever rows were read before the failure.
            _logger.log(Level.SEVERE, "Cannot get user privileges for " + userName, e);
        } finally {
            // Only the result set and statement are closed here; the object's connection is left
            // open, and errors while closing are ignored.
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                // closing
            }
        }

        return theUserPrivileges;
    }

    private boolean hasDDLPrivileges(DBObject object, int task) {
        boolean ret = false;

        TTInstanceInformation.getInstance();
        String userName = null;
        String schemaName = null;
 
        try {
            // The user name is read again here, separately from getPrivileges, for the schema
            // comparison below.
            userName = object.getConnection().getMetaData().getUserName();
            userName = userName.trim();
            schemaName = object.getSchemaName();

            List<String> theUserPrivileges = getPrivileges(object);

            // ADMIN short-circuits every task and type, ahead of any schema or type rule.
            if (theUserPrivileges.contains("ADMIN")) {
                return true;
            }

            // Comparison is case-sensitive: user "SCOTT" with schema "SCOTT" tries the same-schema
            // rule first and falls back to the different-schema rule, so a different-schema
            // privilege also suffices in one's own schema; schema "scott" goes straight to the
            // different-schema rule.
            if (userName.equals(schemaName)) {
                ret = checkInSameSchema(object, theUserPrivileges, task);
                if (ret)
                    return true;
                else
                    return checkInDiffSchema(object, theUserPrivileges, task);
            } else
                return checkInDiffSchema(object, theUserPrivileges, task);

        } catch (Exception e) {
            // A failure here, such as a null user name from the metadata, leaves the result false.
            _logger.log(Level.SEVERE, "Cannot get user privileges for " + userName, e);
        }

        return ret;
    }

    /**
     * Dispatches the task code to the same-schema rule for that task; an unknown code gives false.
     */
    private boolean checkInSameSchema(DBObject object, List<String> userPrivs, int priv) {
        switch (priv) {
        case CREATE:
            return createPrivilegeInSameSchema(object, userPrivs);
        case DROP:
            return dropPrivilegeInSameSchema(object, userPrivs);
        case ALTER:
            return alterPrivilegeInSameSchema(object, userPrivs);
        }

        return false;
    }

    /**
     * Dispatches the task code to the different-schema rule for that task; an unknown code gives
     * false.
     */
    private boolean checkInDiffSchema(DBObject object, List<String> userPrivs, int priv) {
        object.getObjectType();
        switch (priv) {
        case CREATE:
            return createPrivilegeInDiffSchema(object, userPrivs);
        case DROP:
            return dropPrivilegeInDiffSchema(object, userPrivs);
        case ALTER:
            return alterPrivilegeInDiffSchema(object, userPrivs);
        }
        return false;
    }

    /**
     * Type matching uses startsWith and the first matching branch wins, so branch order decides
     * the outcome when one tag is a prefix of another type. An index in one's own schema needs no
     * privilege, and a type that matches no branch is allowed.
     */
    private boolean createPrivilegeInSameSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();
        String p = null;

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            p = TablePrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            p = ViewPrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.SEQUENCE.getTag())) {
            p = SequencePrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PACKAGE.getTag())) {
            p = PackagePrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PROCEDURE.getTag())) {
            p = ProcedurePrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.FUNCTION.getTag())) {
            p = FunctionPrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.MATERIALIZED_VIEW_LOGS.getTag())) {
            p = MaterializedViewLogsPrivilege.CREATEINSAMESCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        return true;
    }

    /**
     * Each type maps to its enum's CREATEINDIFFSCHEMA privilege name, which must appear in the
     * fetched list; a type that matches no branch is allowed.
     */
    private boolean createPrivilegeInDiffSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();
        String p = null;

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            p = TablePrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            p = ViewPrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            p = IndexPrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.SEQUENCE.getTag())) {
            p = SequencePrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PACKAGE.getTag())) {
            p = PackagePrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PROCEDURE.getTag())) {
            p = ProcedurePrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.FUNCTION.getTag())) {
            p = FunctionPrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.MATERIALIZED_VIEW_LOGS.getTag())) {
            p = MaterializedViewLogsPrivilege.CREATEINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        return true;
    }

    /**
     * Every path returns true, so dropping an object in one's own schema needs no privilege from
     * the list.
     */
    private boolean dropPrivilegeInSameSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.MATERIALIZED_VIEW_LOGS.getTag())) {
            return true;
        }
        return true;
    }

    /**
     * Each type maps to its enum's DROPINDIFFSCHEMA privilege name; for example, a view in another
     * schema is droppable only if ViewPrivilege.DROPINDIFFSCHEMA's name was fetched, and unmatched
     * types are allowed.
     */
    private boolean dropPrivilegeInDiffSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();
        String p = null;

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            p = TablePrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            p = ViewPrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            p = IndexPrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.SEQUENCE.getTag())) {
            p = SequencePrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PACKAGE.getTag())) {
            p = PackagePrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PROCEDURE.getTag())) {
            p = ProcedurePrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.FUNCTION.getTag())) {
            p = FunctionPrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.MATERIALIZED_VIEW_LOGS.getTag())) {
            p = MaterializedViewLogsPrivilege.DROPINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        return true;
    }

    /**
     * Every path returns true, so altering an object in one's own schema needs no privilege from
     * the list.
     */
    private boolean alterPrivilegeInSameSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.SEQUENCE.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.PACKAGE.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.PROCEDURE.getTag())) {
            return true;
        }
        if (type.startsWith(SupportedObjectType.FUNCTION.getTag())) {
            return true;
        }
        return true;
    }

    /**
     * Each type maps to its enum's ALTERINDIFFSCHEMA privilege name; this method has no
     * materialized view logs branch, so such types, like any type matching no branch, reach the
     * final true.
     */
    private boolean alterPrivilegeInDiffSchema(DBObject object, List<String> userPrivs) {
        String type = object.getObjectType();
        String p = null;

        if (type.startsWith(SupportedObjectType.TABLE.getTag())) {
            p = TablePrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.VIEW.getTag())) {
            p = ViewPrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.INDEX.getTag())) {
            p = IndexPrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.SEQUENCE.getTag())) {
            p = SequencePrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        // Procedure is tested before package here, the reverse of the other rules, which matters
        // only if one tag prefixes the other's type.
        if (type.startsWith(SupportedObjectType.PROCEDURE.getTag())) {
            p = ProcedurePrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.PACKAGE.getTag())) {
            p = PackagePrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        if (type.startsWith(SupportedObjectType.FUNCTION.getTag())) {
            p = FunctionPrivilege.ALTERINDIFFSCHEMA.getPrivilege();
            return userPrivs.contains(p);
        }
        return true;
    }
}
