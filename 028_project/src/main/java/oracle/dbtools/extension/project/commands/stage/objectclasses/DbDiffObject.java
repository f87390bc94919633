/*
 * Holds one git diff entry for a staged object, together with its old (master) and new (branch)
 * file contents and facts derived from them. The constructor reads the snapshot embedded in each
 * content through SrcSnapShot, where the branch side supplies type, name and schema first. It then
 * falls back to the folder names in the path and to SqlRecognizer parsing. Later steps set output
 * paths and generated text, and call objectDiff to get ALTER statements between the versions.
 * DropDdlGenerator reads the type, schema, name, master content and mvLogDependentObjects to build
 * drops.
 */
package oracle.dbtools.extension.project.commands.stage.objectclasses;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.commands.stage.transforms.StageConstants;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.diff.ObjectDiff;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jgit.diff.DiffEntry;

/**
 * <p>
 *   The DbDiffObject class is used to hold individual {@link DiffEntry} NEW and OLD file:content, to be used for later processing.
 * </p>
 * 
 */
public class DbDiffObject {
    
    @Getter
    DiffEntry diffEntry;
    /**
     * Holds the branch content after an ADD, and null after a MODIFY or DELETE because the
     * master-side block clears it.
     */
    @Getter @Setter
    String sourceFileContent;
    /**
     * The last segment of the diff path, with its final extension replaced by .sql.
     */
    String fileName;
    @Getter
    String objectType;
    @Getter
    String objectName;
    /**
     * The jgit change type as text, for example ADD, MODIFY or DELETE.
     */
    @Getter
    String action;
    /**
     * True when objectType appears in StageConstants.SoftObjects.
     */
    @Getter @Setter
    boolean isSoftObject;
    @Getter
    String schema;
    /**
     * The old version of the file; DDL consumers use only the text before its -- sqlcl_snapshot
     * marker.
     */
    @Getter
    String masterFileContent;
    @Getter @Setter
    String branchFileContent;
    /**
     * The master hash and SXML come from the master snapshot and stay null when it has none; the
     * branch ones work the same way.
     */
    @Getter
    String masterHash;
    @Getter @Setter
    String branchHash;
    @Getter
    String masterSxml;
    @Getter @Setter
    SqlRecognizer masterSqlRecognizer;
    @Getter
    String branchSxml;
    @Getter @Setter
    SqlRecognizer branchSqlRecognizer;
    @Getter
    ChangelogGenerationException exception;
    @Getter @Setter
    String rawOutput;
    @Getter @Setter
    String cleanedOutput;
    /**
     * Fluent accessors: hasDelete() reads the flag, and hasDelete(boolean) sets it and returns
     * this for chaining.
     */
    @Getter @Setter @Accessors(fluent = true, chain = true)
    boolean hasDelete;
    @Getter @Setter
    String logicalPath;
    @Getter @Setter
    Path destPath;
    /**
     * Filled only for deleted materialized view logs, and read by DropDdlGenerator to name the
     * log's master table.
     */
    @Getter @Setter
    List<String> mvLogDependentObjects = new ArrayList<> ();
    
    /**
     * The branch block runs before the master block. For MODIFY, the branch snapshot's type, name
     * and schema therefore win, while fileName comes from the old path and sourceFileContent ends
     * null.
     */
    public DbDiffObject(DiffEntry diffEntry, String branchContent, String masterContent) throws JsonProcessingException {
        
        this.diffEntry = diffEntry;
        this.action = diffEntry.getChangeType().toString();
        
        this.masterFileContent = masterContent;
        this.branchFileContent = branchContent;
        
        SrcSnapShot snapShot = null;
        
        if ("ADD".equals(diffEntry.getChangeType().toString()) ||
            "MODIFY".equals(diffEntry.getChangeType().toString())) {
            fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            // Only the final extension is swapped for "sql". For example, with "a.json" → "a.sql".
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";
            
            sourceFileContent = branchFileContent;
             
            // loadSnapShot may return null, and then this side contributes only the file name and
            // content.
            snapShot = SrcSnapShot.loadSnapShot(branchFileContent);
            if (snapShot != null) {
                this.branchSxml = snapShot.getSxml();
                this.branchHash = snapShot.getHash();
                
                // Type, name and schema are set only while still null, so the first snapshot that
                // supplies a value keeps it.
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
        
        if ("DELETE".equals(diffEntry.getChangeType().toString()) ||
            "MODIFY".equals(diffEntry.getChangeType().toString())) {
            fileName = Paths.get(diffEntry.getOldPath()).getFileName().toString();
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";
            
            sourceFileContent = null;
            
            snapShot = SrcSnapShot.loadSnapShot(masterFileContent);
            if (snapShot != null) {
                this.masterSxml = snapShot.getSxml();
                this.masterHash = snapShot.getHash();
                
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
        
        // Reached for change types other than ADD, MODIFY and DELETE, such as RENAME or COPY,
        // which take the name from the new path.
        if (fileName == null) {
            fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";
        }
        
        String gleanPath = "DELETE".equals(action) ? diffEntry.getOldPath() : diffEntry.getNewPath();
        if (this.objectType == null) {
            // Due to not have a json file to contain this information at this point.
            // We will glean this information by the path
            this.objectType = ObjectTypes.singular(Paths.get(gleanPath).getParent().getFileName().toString().toUpperCase());
        }
        
        // Computed after the path fallback, so path-derived types are checked too.
        this.isSoftObject = StageConstants.SoftObjects.contains(objectType);
        
        if (this.schema == null) {
            // Due to not have a json file to contain this information at this point.
            // We will glean this information by the path
            this.schema = Paths.get(gleanPath).getParent().getParent().getFileName().toString().toUpperCase();
        }
        
        // Create SQL recognizer on file content.
        if (this.getObjectType() != null && !this.getObjectType().equalsIgnoreCase("mle_module") && !this.getObjectType().equalsIgnoreCase("APEX_APPLICATIONS")) {
            
            // Empty or null content gets no recognizer, and neither do MLE modules or APEX
            // applications, so either recognizer may stay null.
            if (masterContent != null && !masterContent.isEmpty()) {
                masterSqlRecognizer = new SqlRecognizer(masterContent);
            }   
            
            if (branchContent != null && !branchContent.isEmpty()) {
                branchSqlRecognizer = new SqlRecognizer(branchContent);
            }
        }
        
        // Gathers the base objects of a deleted log for DropDdlGenerator, which drops the log ON
        // that object.
        if("DELETE".equals(diffEntry.getChangeType().toString()) && "MATERIALIZED_VIEW_LOG".equals(objectType) ) {
        	// Needs masterSqlRecognizer, which is built just above.
        	this.mvLogDependentObjects.addAll(getBaseObjectFromSql());
        }
        
        // Name fallback: use the first object name from the master recognizer, or, without one,
        // the derived file name such as emp.sql.
        try {
            if (this.objectName == null && masterSqlRecognizer != null) {
                // Reads the master recognizer; a failed lookup throws, which is swallowed below.
                this.objectName = masterSqlRecognizer.getObjectNames().get(0);
            } else if (this.objectName == null && masterSqlRecognizer == null) {
                this.objectName = this.fileName;
            }
        } catch (Exception e) {
            // Name lookup is best effort; on failure the object name stays unset.
        }
    }
    
    /**
     * <p>This method is used to extract the BASE object form a dependent object from the input SQL for a Materialized View Log.</p>
     * 
     */
    public List<String> getBaseObjectFromSql() {
    	// Empty when the master content was empty or its type skipped parsing, so such an entry
    	// records no dependent objects.
    	if (masterSqlRecognizer == null) {
    		return new ArrayList<>();
    	}
    	// The constructor copies this list into mvLogDependentObjects.
    	return masterSqlRecognizer.getReferencedTypes();
    }
    
    /**
     * Returns the derived .sql name, not the diff path.
     */
    public String getDestFileName() {
        return this.fileName;
    }
    
    /**
     * Compares the DDL part of each version, cut at its -- sqlcl_snapshot marker and trimmed, and
     * returns ObjectDiff's ALTER text, also stored as rawOutput. Any exception, including null
     * content or a missing marker that makes substring fail, is logged through
     * GeneralMessages.debugException. In that case it returns an empty string and leaves rawOutput
     * unchanged.
     */
    public String objectDiff() {
        String ret = "";
        try {
            ret = ObjectDiff
                .instantiate(getMasterFileContent()
                .substring(0, getMasterFileContent().indexOf("-- sqlcl_snapshot")).trim(), 
                    getBranchFileContent()
                    .substring(0, getBranchFileContent().indexOf("-- sqlcl_snapshot"))
                    .trim())
                    .alters();
            this.setRawOutput(ret);
        } catch (Exception e) {
            GeneralMessages.debugException(e);
        }
        return ret;
    }

    // The accessors of the @Getter/@Setter fields, written out: the build runs no annotation processor.
    public DiffEntry getDiffEntry() {
        return diffEntry;
    }

    public String getSourceFileContent() {
        return sourceFileContent;
    }

    public void setSourceFileContent(String sourceFileContent) {
        this.sourceFileContent = sourceFileContent;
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

    public void setSoftObject(boolean isSoftObject) {
        this.isSoftObject = isSoftObject;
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

    public void setBranchFileContent(String branchFileContent) {
        this.branchFileContent = branchFileContent;
    }

    public String getMasterHash() {
        return masterHash;
    }

    public String getBranchHash() {
        return branchHash;
    }

    public void setBranchHash(String branchHash) {
        this.branchHash = branchHash;
    }

    public String getMasterSxml() {
        return masterSxml;
    }

    public SqlRecognizer getMasterSqlRecognizer() {
        return masterSqlRecognizer;
    }

    public void setMasterSqlRecognizer(SqlRecognizer masterSqlRecognizer) {
        this.masterSqlRecognizer = masterSqlRecognizer;
    }

    public String getBranchSxml() {
        return branchSxml;
    }

    public SqlRecognizer getBranchSqlRecognizer() {
        return branchSqlRecognizer;
    }

    public void setBranchSqlRecognizer(SqlRecognizer branchSqlRecognizer) {
        this.branchSqlRecognizer = branchSqlRecognizer;
    }

    public ChangelogGenerationException getException() {
        return exception;
    }

    public String getRawOutput() {
        return rawOutput;
    }

    public void setRawOutput(String rawOutput) {
        this.rawOutput = rawOutput;
    }

    public String getCleanedOutput() {
        return cleanedOutput;
    }

    public void setCleanedOutput(String cleanedOutput) {
        this.cleanedOutput = cleanedOutput;
    }

    public boolean hasDelete() {
        return hasDelete;
    }

    public DbDiffObject hasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
        return this;
    }

    public String getLogicalPath() {
        return logicalPath;
    }

    public void setLogicalPath(String logicalPath) {
        this.logicalPath = logicalPath;
    }

    public Path getDestPath() {
        return destPath;
    }

    public void setDestPath(Path destPath) {
        this.destPath = destPath;
    }

    /**
     * Returns the field's own list, so elements added by a caller show up in this object.
     */
    public List<String> getMvLogDependentObjects() {
        return mvLogDependentObjects;
    }

    /**
     * Stores the given reference as is, without copying.
     */
    public void setMvLogDependentObjects(List<String> mvLogDependentObjects) {
        this.mvLogDependentObjects = mvLogDependentObjects;
    }
}
