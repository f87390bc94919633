/*
 * Describes one changed file in a database source tree, taken from a JGit DiffEntry together with
 * its branch and master contents. The constructor keeps the change type and both contents, and
 * parses each non-empty content with a SqlRecognizer. It fills object type, name and schema from
 * the object snapshots first, and falls back to the file path or the recognized SQL. Later stages
 * read these through the getters and record output, hash, paths and the delete flag through the
 * setters.
 */
package oracle.dbtools.extension.project.commands.stage.objectclasses;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.commands.stage.transforms.StageConstants;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jgit.diff.DiffEntry;

/**
 * Lombok does not generate a getter where a method of the same name already exists, so the
 * hand-written accessors below are the ones in effect.
 */
@Getter
public class DbDiffObject
{
    public DbDiffObject(DiffEntry diffEntry, String branch, String master)
            throws JsonProcessingException {    
        this.diffEntry = diffEntry;
        // The change type is kept as its enum name, such as ADD, MODIFY or DELETE, and the
        // branches below compare against those strings.
        this.action = diffEntry.getChangeType().toString();
        this.masterFileContent = master;
        this.branchFileContent = branch;

        // Null or empty content gets no recognizer, so either recognizer may stay null.
        if (master != null && !master.isEmpty()){
            this.masterSqlRecognizer = new SqlRecognizer(master);
        }       
        if (branch != null && !branch.isEmpty()){

            this.branchSqlRecognizer = new SqlRecognizer(branch);
        }       
        SrcSnapShot snapShot = null;

        // ADD and MODIFY read the new side. The name comes from the new path, so hr/tables/emp.pkb
        // becomes emp.sql, and the snapshot values come from the branch content.
        if ("ADD".equals(diffEntry.getChangeType().toString()) || "MODIFY".equals(diffEntry.getChangeType().toString())) {
            this.fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            // Only the final extension is swapped for "sql".
            this.fileName = FilenameUtils.removeExtension(this.fileName) + ".sql";
            this.sourceFileContent = branch;
            snapShot = SrcSnapShot.loadSnapShot(branch);
            if (snapShot != null) {
                this.branchSxml = snapShot.getSxml();
                this.branchHash = snapShot.getHash();
                // Type, name and schema are each filled only while still null, so the first
                // snapshot to supply a value wins.
                if (this.objectType == null) {
                    this.objectType = snapShot.getType();
                }
                if (this.objectName == null) {
                    this.objectName = snapShot.getName();
                }                
                if (this.schema == null) {
                    this.schema = snapShot.getSchemaName();
                }

            }

        }
        // For MODIFY this block runs after the one above. The old path's file name replaces the
        // new one, while type, name and schema from the branch snapshot are kept.
        if ("DELETE".equals(diffEntry.getChangeType().toString()) || "MODIFY".equals(diffEntry.getChangeType().toString())) {
            this.fileName = Paths.get(diffEntry.getOldPath()).getFileName().toString();
            this.fileName = FilenameUtils.removeExtension(this.fileName) + ".sql";
            this.sourceFileContent = null;
            snapShot = SrcSnapShot.loadSnapShot(master);
            if (snapShot != null) {
                this.masterSxml = snapShot.getSxml();
                this.masterHash = snapShot.getHash();
                if (this.objectType == null) {
                    this.objectType = snapShot.getType();
                }
                if (this.objectName == null) {
                    this.objectName =snapShot.getName();
                }
                if (this.schema == null) {
                    this.schema = snapShot.getSchemaName();
                }
            }
        }
        // A deleted materialized view log records the types referenced by its master SQL in
        // mvLogDependentObjects.
        if ("DELETE".equals(diffEntry.getChangeType().toString()) && "MATERIALIZED_VIEW_LOG".equals(this.objectType)){
            mvLogDependentObjects.addAll(getBaseObjectFromSql());
        }
        // Change types that set no name above, such as RENAME or COPY, fall back to the new path.
        if (this.fileName == null) {
            this.fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            this.fileName = FilenameUtils.removeExtension(this.fileName) + ".sql";
        }
        // The path layout supplies the fallbacks. For a deleted hr/tables/emp.sql, the folder
        // TABLES goes through ObjectTypes.singular for the type, and the folder above it, HR,
        // becomes the schema.
        String gleanPath = "DELETE".equals(action) ? diffEntry.getOldPath() : diffEntry.getNewPath();
        if (this.objectType == null){
            this.objectType = ObjectTypes.singular(Paths.get(gleanPath).getParent().getFileName().toString().toUpperCase());
        }
        // This is computed only after objectType has its final value, since the path fallback may
        // have just set it.
        this.isSoftObject = StageConstants.SoftObjects.contains(this.objectType);
        if (this.schema == null){
             this.schema = Paths.get(gleanPath).getParent().getParent().getFileName().toString().toUpperCase();
        }
        // The first recognized name comes from the branch SQL if that was parsed, otherwise from
        // the master SQL. Any exception, such as neither recognizer existing or no names found,
        // leaves objectName null.
        try {
            if (this.objectName == null){
                this.objectName =(String) (branchSqlRecognizer != null ? branchSqlRecognizer : masterSqlRecognizer).getObjectNames().get(0);
           }
       } catch (Exception e) {
       }
    }


    /**
     * This reads only the master side, which is the side available for a deleted object.
     */
    private List<String> getBaseObjectFromSql() {
        return masterSqlRecognizer.getReferencedTypes();
    }

    /**
     * fileName has no Lombok getter, so this is its only reader.
     */
    public String getDestFileName() {
        return fileName;
    }

    public DiffEntry getDiffEntry() {
        return diffEntry;
    }

    public String getSourceFileContent() {
        return sourceFileContent;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getAction() {
        return action;
    }

    public boolean isSoftObject() {
        return isSoftObject;
    }

    public String getSchema() {
        return schema;
    }

    public String getMasterFileContent() {
        return masterFileContent;
    }

    public String getBranchFileContent() {
        return branchFileContent;
    }

    public String getMasterHash() {
        return masterHash;
    }

    public String getBranchHash() {
        return branchHash;
    }

    public String getMasterSxml() {
        return masterSxml;
    }

    public String getBranchSxml() {
        return branchSxml;
    }

    public ChangelogGenerationException getException() {
        return exception;
    }

    public String getRawOutput() {
        return rawOutput;
    }

    public String getCleanedOutput() {
        return cleanedOutput;
    }

    public boolean hasDelete() {
        return hasDelete;
    }

    public String getLogicalPath() {
        return logicalPath;
    }

    public Path getDestPath() {
        return destPath;
    }

    public void setRawOutput(String rawOutput) {
        this.rawOutput = rawOutput;
    }

    public void setCleanedOutput(String cleanedOutput) {
        this.cleanedOutput = cleanedOutput;
    }

    public void setBranchHash(String branchHash) {
        this.branchHash = branchHash;
    }

    public void setDestPath(Path destPath) {
        this.destPath = destPath;
    }

    public void setLogicalPath(String logicalPath) {
        this.logicalPath = logicalPath;
    }

    public void setSourceFileContent(String sourceFileContent) {
        this.sourceFileContent = sourceFileContent;
    }

    public void setBranchFileContent(String branchFileContent) {
        this.branchFileContent = branchFileContent;
    }

    /**
     * This returns this, so the flag can be set inside a call chain.
     */
    public DbDiffObject hasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
        return this;
    }

    DiffEntry diffEntry;
    @Setter
    String sourceFileContent;
    @Getter(AccessLevel.NONE)
    String fileName;
    String objectType;
    String objectName;
    String action;
    @Setter
    boolean isSoftObject;
    String schema;
    String masterFileContent;
    @Setter
    String branchFileContent;
    String masterHash;
    @Setter
    String branchHash;
    String masterSxml;
    @Setter
    SqlRecognizer masterSqlRecognizer;
    String branchSxml;
    @Setter
    SqlRecognizer branchSqlRecognizer;
    ChangelogGenerationException exception;
    @Setter
    String rawOutput;
    @Setter
    String cleanedOutput;
    /**
     * Fluent accessors drop the get/set prefixes, giving both the reader and the setter the name
     * hasDelete.
     */
    @Setter
    @Accessors(fluent = true) boolean hasDelete;
    @Setter
    String logicalPath;
    @Setter
    Path destPath;
    /**
     * This list starts empty and is filled only for a deleted materialized view log.
     */
    @Setter
    List<String> mvLogDependentObjects = new ArrayList<>();
}
