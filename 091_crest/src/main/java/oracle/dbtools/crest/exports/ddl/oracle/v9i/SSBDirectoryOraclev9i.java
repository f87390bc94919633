/*
 * Generates the DDL for one Oracle 9i directory: a CREATE statement giving the directory's name
 * and path, then GRANT statements for the permissions that point at it. doAppend drives the
 * sequence. It first sets the storageDesign field that appendCreateDir reads, then passes the
 * statement text to appendToBuffer together with the header captured before the path, and finally
 * calls appendPermissions. Permission entries come from the storage design's shared permissions
 * set rather than from the directory, so appendPermissions has to filter them. Each directory
 * written adds one to the DDLFileMaker directory count, and a missing path adds one to its error
 * count.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.DirectoryOraclev9i;
import oracle.dbtools.crest.swingui.ddl.DDLFileMaker;
import oracle.dbtools.crest.util.string.StringUtilities;

public class SSBDirectoryOraclev9i extends AbstractSSBOracle {
    
    /**
     * Set at the start of each doAppend from the directory being written and read by
     * appendCreateDir, so it must be assigned before that call.
     */
    private StorageDesign storageDesign;

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        DirectoryOraclev9i dir = (DirectoryOraclev9i) object;
        storageDesign = dir.getStorageDesign();

        // The comment goes straight into oldbuffer, ahead of the statement assembled in the local
        // buffer.
        appendComment(oldbuffer, dir);
        appendCreateDir(buffer, dir);
        // Captures only the CREATE ... DIRECTORY header, before the path and terminator are added,
        // as the prefix handed to appendToBuffer.
        advancedComment = buffer.toString();
        appendDirPath(buffer, dir, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
        appendNewLine(buffer, prettyPrint, 0);
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendPermissions(oldbuffer, dir);
        
        // Counted even when the path was missing and an error was flagged.
        DDLFileMaker.incrementCreateDirectory();
    }

    private void appendCreateDir(StringBuffer buffer, DirectoryOraclev9i dir) {
        appendCreateOrReplace(buffer);
        appendStringWithSpace(buffer, "DIRECTORY");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(dir));
    }

    private void appendDirPath(StringBuffer buffer, DirectoryOraclev9i dir, boolean prettyPrint) {
        String dirPath = dir.getDirPath();
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "AS");
        appendString(buffer, '\'');
        appendString(buffer, dirPath);
        appendStringWithSpace(buffer, '\'');
        // A null or empty path does not stop the statement: the AS clause is still written, an
        // error comment follows on its own line, and the error count goes up by one.
        if (dirPath == null || dirPath.equals("")) {
            appendNewLine(buffer, prettyPrint, 0);
            appendString(buffer, "--  ERROR: No Path name specified");
            DDLFileMaker.incrementErrors();
        }
        
    }

    @Override
    public boolean canHandle(Object object) {
        // Accepts only 9i directories that are flagged for generation.
        return ((object instanceof DirectoryOraclev9i) && ((DirectoryOraclev9i)object).isMarkedGenerate());
    }
    
    protected void appendPermissions (final StringBuffer oldBuffer, final DirectoryOracle directoryOracle) {
        final StorageDesignOracle storageDesignOracle = directoryOracle.getStorageDesignOracle();
        final StringBuffer buffer = new StringBuffer();
        final PermissionsSetOracle permissionsSet = storageDesignOracle.getPermissionsSet();
        final Iterator it = permissionsSet.iterator();
        while (it.hasNext()) {
            final PermissionsOracle permissions = (PermissionsOracle) it.next();
            // An entry is used only if it targets this directory and names a user or a role, so an
            // entry marked public with neither set produces no GRANT.
            if (directoryOracle.equals(permissions.getDirectoryOracle()) && (permissions.getUser() != null || permissions.getRole() != null)) {
                //grant privileges
                if (StringUtilities.isNotEmpty(permissions.getPrivileges())) {
                    // One entry can yield two statements, first the plain privileges and then the
                    // grant-option privileges, and each is written only when its text is
                    // non-empty.
                    appendPrivileges(oldBuffer, buffer, permissions, directoryOracle, storageDesignOracle, false);
                }
                //grant privileges WITH GRANT OPTION
                if (StringUtilities.isNotEmpty(permissions.getPrivilegesWithGrantOption())) {
                    appendPrivileges(oldBuffer, buffer, permissions, directoryOracle, storageDesignOracle, true);
                }     
            }
        }
    }

    private void appendPrivileges(final StringBuffer oldBuffer, final StringBuffer buffer, final PermissionsOracle permissions, final DirectoryOracle directoryOracle, final StorageDesignOracle storageDesignOracle, final boolean withGrantOption) {
        buffer.append(NEWLINE);
        appendComment(buffer, permissions);
        appendStringWithSpace(buffer, "GRANT");
        if (withGrantOption) {
            buffer.append(permissions.getPrivilegesWithGrantOption());
        } else {
            buffer.append(permissions.getPrivileges());
        }
        appendObject(buffer, directoryOracle, storageDesignOracle);
        appendTo(buffer, permissions, storageDesignOracle);
        if (withGrantOption) {
            appendGrantOption(buffer, permissions);
        }
        // The prefix is the GRANT text without the line break and semicolon that end the
        // statement.
        final String advancedComment = buffer.toString();
        buffer.append(NEWLINE);
        buffer.append(';');
        buffer.append(NEWLINE);

        appendToBuffer(oldBuffer, buffer, advancedComment);    
    }

    private void appendObject(final StringBuffer buffer, final DirectoryOracle directoryOracle, final StorageDesign storageDesign) {
        buffer.append(NEWLINE);
        appendStringWithSpace(buffer, "ON");
        appendStringWithSpace(buffer, "DIRECTORY");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(directoryOracle));
    }

    private void appendTo(final StringBuffer buffer, final PermissionsOracle privileges, final StorageDesign storageDesign) {
        appendStringWithSpace(buffer, "TO");
        // PUBLIC comes first: with public set to "yes" in any case and a user also present, the
        // clause reads TO PUBLIC. Otherwise a user is chosen over a role.
        if ("YES".equalsIgnoreCase(privileges.getPublic())) {
            appendStringWithSpace(buffer, "PUBLIC");
        } else if (privileges.getUser() != null) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(privileges.getUser()));
        } else if (privileges.getRole() != null) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(privileges.getRole()));
        }
    }

    private void appendGrantOption(final StringBuffer buffer, final PermissionsOracle permissions) {
        // Grants to a role never get WITH GRANT OPTION, even from the grant-option list, so those
        // privileges are granted without it.
        if (permissions.getRole() == null) {
            appendStringWithSpace(buffer, "WITH GRANT OPTION");
        }
    }

 
}
