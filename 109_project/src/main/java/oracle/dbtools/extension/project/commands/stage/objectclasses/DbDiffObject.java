/*
 * Wraps one JGit diff entry for a staged database object and derives from it what later stages
 * read: the destination file name, change action, object type, name and schema, the snapshot SXML
 * and hashes, and SQL recognizers over each side's content. The constructor does this in a fixed
 * order, preferring values from the embedded snapshot, then from the file's directory path, then
 * from the master recognizer or the file name. Callers fill the settable fields such as rawOutput,
 * cleanedOutput and destPath, and objectDiff stores in rawOutput the ObjectDiff alters() result
 * for the two contents.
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

public class DbDiffObject {

    @Getter
    DiffEntry diffEntry;      
    /**
     * Holds the branch content after an ADD; after DELETE and MODIFY the constructor leaves it
     * null, because the DELETE/MODIFY block runs last.
     */
    @Setter
    @Getter
    String sourceFileContent;    

    /**
     * The changed file's base name with its last extension replaced by .sql; read through
     * getDestFileName.
     */
    String fileName;
    
    @Getter
    String objectType;
    
    @Getter
    String objectName;
    
    @Getter
    String action;
    
    @Getter
    @Setter
    boolean isSoftObject;
    
    @Getter
    String schema;     
    
    @Getter
    String masterFileContent;
    
    @Getter
    @Setter
    String branchFileContent;
    
    @Getter
    String masterHash;
    
    @Getter
    @Setter
    String branchHash;  
      
    @Getter
    String masterSxml;  
     
    @Getter
    @Setter
    SqlRecognizer masterSqlRecognizer;
      
    @Getter
    String branchSxml;

    @Getter
    @Setter
    SqlRecognizer branchSqlRecognizer;
    
    @Getter
    ChangelogGenerationException exception;
    
    @Getter
    @Setter
    String rawOutput;
    
    @Getter
    @Setter
    String cleanedOutput;
    
    /**
     * Not assigned in this class; the fluent accessors are named hasDelete() and
     * hasDelete(boolean).
     */
    @Getter
    @Setter
    @Accessors(fluent=true)
    boolean hasDelete;
    
    @Getter
    @Setter
    String logicalPath;

    @Getter
    @Setter
    Path destPath;
    
    /**
     * Filled only for a deleted MATERIALIZED_VIEW_LOG, with the types its master SQL references;
     * empty otherwise.
     */
    @Getter
    @Setter
    List<String> mvLogDependentObjects = new ArrayList<>();
    
    
    public DbDiffObject(DiffEntry diffEntry, String branchContent, String masterContent ) throws JsonProcessingException {      
        
        this.diffEntry = diffEntry;       
        // The enum name of the change type, such as ADD, MODIFY or DELETE; the gleanPath choice
        // below compares against it.
        this.action = diffEntry.getChangeType().toString();    
        this.masterFileContent = masterContent;
        this.branchFileContent = branchContent;
         
        SrcSnapShot snapShot = null;
         
        // A MODIFY runs both this block and the next, so the branch snapshot is read first and the
        // master snapshot then only fills type, name and schema where they are still null.
        if ("ADD".equals(diffEntry.getChangeType().toString()) || "MODIFY".equals(diffEntry.getChangeType().toString()) ) {                       
            fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            // Only the final extension is swapped for "sql". For example "pkg.pks" becomes "pkg.sql".
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";  
            this.sourceFileContent = branchFileContent;
            snapShot = SrcSnapShot.loadSnapShot(branchFileContent);
            if ( snapShot!=null ) {
                this.branchSxml = snapShot.getSxml();
                this.branchHash = snapShot.getHash(); 
                if ( objectType == null ) {
                    objectType = snapShot.getType();
                }
                
                if ( objectName == null ) {
                    objectName = snapShot.getName();
                }
                
                if ( schema == null ) {
                    schema = snapShot.getSchemaName();                    
                }
            }
        }
        if ("DELETE".equals(diffEntry.getChangeType().toString()) || "MODIFY".equals(diffEntry.getChangeType().toString()) ) {                    
            // On MODIFY this overwrites the name taken from the new path, so the old path's name
            // is the one kept.
            fileName = Paths.get(diffEntry.getOldPath()).getFileName().toString();
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";
            this.sourceFileContent = null;
            snapShot = SrcSnapShot.loadSnapShot(masterFileContent);
            if ( snapShot!= null ) {
                this.masterSxml = snapShot.getSxml();
                this.masterHash = snapShot.getHash();      
                if ( objectType == null ) {
                    objectType = snapShot.getType();
                }
                
                if ( objectName == null ) {
                    objectName = snapShot.getName();
                }
                
                if ( schema == null ) {
                    schema = snapShot.getSchemaName();                    
                }
            }
        }
            
        //logs are special they can be deleted and "migrated" with new base objects and the only way 
        //to know this is to check the master branch and see if any of the objects that are returned here are
        //in the branch content
        //if it is a DELETE and a MATERIALIZED_VIEW_LOG
        //look for the objects that this objects depends on and then check if they are in the branch
        //(below, once the recognizers are built)
        
        if ( fileName == null ) {
            // Reached for change types other than ADD, MODIFY and DELETE, such as JGit's RENAME or
            // COPY, where the new path supplies the name.
            fileName = Paths.get(diffEntry.getNewPath()).getFileName().toString();
            fileName = FilenameUtils.removeExtension(fileName) + ".sql";            
        }
            
        // Path fallback: the parent directory gives the type and the grandparent the schema, so
        // src/hr/tables/emp.sql passes TABLES to ObjectTypes.singular and yields schema HR; the
        // path needs at least two parent directories.
        String gleanPath = "DELETE".equals(action) ? diffEntry.getOldPath() : diffEntry.getNewPath();
        if ( objectType == null ) {
            objectType = ObjectTypes.singular(Paths.get(gleanPath).getParent().getFileName().toString().toUpperCase());
        }
        
        // List.contains is case-sensitive, so the type must match an uppercase entry of
        // StageConstants.SoftObjects exactly.
        isSoftObject = StageConstants.SoftObjects.contains(objectType);
        
        if ( schema == null ) {
            schema = Paths.get(gleanPath).getParent().getParent().getFileName().toString().toUpperCase();
        }
            
        
        //don't need recognizers for this stuff.
        if( getObjectType() != null && ! getObjectType().equalsIgnoreCase("mle_module")) {            
            // Recognizers are built only for non-empty content and skipped for MLE_MODULE in any
            // letter case, so either may stay null and later code must check.
            if(masterContent != null && !masterContent.isEmpty())
                masterSqlRecognizer = new SqlRecognizer(masterContent);
            if(branchContent != null && !branchContent.isEmpty())
                branchSqlRecognizer = new SqlRecognizer(branchContent);
        }       
        
        // Must come after the recognizers are built, because getBaseObjectFromSql reads
        // masterSqlRecognizer and yields nothing without it.
        if("DELETE".equals(diffEntry.getChangeType().toString()) && "MATERIALIZED_VIEW_LOG".equals(objectType)) {
            this.mvLogDependentObjects.addAll(getBaseObjectFromSql());                   
        }        
        
        try {
            // Reads the master recognizer; a failed lookup is swallowed and objectName stays null.
            if (objectName == null && masterSqlRecognizer !=null) {
                // Last fallback for the name: the first name the master recognizer reports, or,
                // with no master recognizer, the .sql file name such as emp.sql.
                objectName = (String) masterSqlRecognizer.getObjectNames().get(0);
            } else if(objectName == null && masterSqlRecognizer==null) {
                objectName = fileName;
            }
        } catch (Exception e) {          
            // object name stays unresolved
        }
       
    }

    /**
     * Returns a new empty list when there is no master recognizer, so a delete without master
     * content adds no dependents.
     */
    private List<String> getBaseObjectFromSql() {
        if(this.masterSqlRecognizer == null)
            return new ArrayList<>();
        return this.masterSqlRecognizer.getReferencedTypes();
    }   
    
    /**
     * Returns the .sql name worked out in the constructor, e.g. pkg.sql for a changed pkg.pks.
     */
    public String getDestFileName() {
        return this.fileName;
    }
    
    /**
     * Each content is cut just before its "-- sqlcl_snapshot" marker and trimmed, so only the DDL
     * is compared, master first and branch second. Both contents must be non-null and contain the
     * marker; any exception from that or from the diff goes to GeneralMessages.debugException and
     * rawOutput keeps its previous value.
     */
    public void objectDiff() {
        try {        
            this.setRawOutput(ObjectDiff.instantiate(this.getMasterFileContent().substring(0, this.getMasterFileContent().indexOf("-- sqlcl_snapshot")).trim(), this.getBranchFileContent().substring(0, this.getBranchFileContent().indexOf("-- sqlcl_snapshot")).trim()).alters());          
        } catch (Exception e) {           
            GeneralMessages.debugException(e);                        
        }
    }    

    
}
