/*
 * Base for Oracle SQL statements that hold a change's object identity, source, file path and
 * replace flag. Values come either from an AbstractOracleChange, whose changeset supplies id,
 * author, file path and the continue-on-error flag, or from another statement through the copy
 * constructor. Each setter written out clears the stored Sql array, so changing an input drops any
 * SQL already attached. The validation and sqls fields are reset by the change constructor and
 * copied by the copy constructor.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import java.nio.file.Paths;
import java.util.Objects;

import liquibase.change.Change;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.statement.AbstractSqlStatement;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;

public abstract class AbstractOracleBaseStatement extends AbstractSqlStatement {

	@Getter
	private String file, id, author, objectName, ownerName, objectType;
	/**
	 * Starts true, but the change constructor overwrites it with the change's flag, which defaults
	 * to false there.
	 */
	private boolean replaceIfExists = true;
	@Getter
	private String source, sourceType, relativeToChangelogFile;

	@Getter
	private Change change;

	@Getter @Setter
	private ValidationErrors validation;

	@Getter @Setter
	private Sql[] sqls;
	
	protected AbstractOracleBaseStatement() {
		
	}

	/**
	 * A null change leaves every field at its default.
	 */
	protected AbstractOracleBaseStatement(AbstractOracleChange change) {

		if (change != null) {
			objectName = change.getObjectName();
			ownerName = change.getOwnerName();
			objectType = change.getObjectType();
			replaceIfExists = change.getReplaceIfExists();
			source = change.getSource();
			sourceType = change.getSourceType();
			relativeToChangelogFile = change.getRelativeToChangelogFile();
			
			this.change = change;
		}
				
		if ((change != null) && (change.getChangeSet() != null)) {			
			// Id and author come from the changeset, not from the change's own id and author
			// fields.
			this.id = change.getChangeSet().getId();
			this.author = change.getChangeSet().getAuthor();
			// Inverts failOnError: a changeset with failOnError false gives continueOnError true,
			// and an unset flag gives false.
			super.setContinueOnError(change.getChangeSet().getFailOnError()!=null ? !change.getChangeSet().getFailOnError() : false);
		}

		if ((change != null) && (change.getChangeSet() != null) &&(change.getChangeSet().getFilePath() != null)) {
			// The cleaned path is written back into the changeset, so the changeset and this
			// statement hold the same string.
			final String path = LbFileUtils.cleanPath(Paths.get(change.getChangeSet().getFilePath()).normalize().toString());
			change.getChangeSet().setFilePath(path);

			this.file = path;
		}
		
		this.validation = null;
		this.sqls = null;
	}
	
	/**
	 * When the source statement has no id, its identity is rebuilt from its change and changeset,
	 * which requires that change to be an AbstractOracleChange. With no changeset these fields
	 * stay null.
	 */
	protected AbstractOracleBaseStatement(AbstractOracleBaseStatement stmt) {
		
		if (stmt.getId() == null) {
			if (stmt.getChange() != null) {
				if (stmt.getChange().getChangeSet() != null) {
					if (stmt.getChange().getChangeSet().getFilePath() != null) {
						this.file = LbFileUtils.cleanPath(Paths.get(stmt.getChange().getChangeSet().getFilePath()).normalize().toString());
						stmt.getChange().getChangeSet().setFilePath(this.getFile());
					}
				}
			}
			if (stmt.getChange() != null) {
				if (stmt.getChange().getChangeSet() != null) {
					this.id = stmt.getChange().getChangeSet().getId();
					this.author = stmt.getChange().getChangeSet().getAuthor();
					this.objectName = ((AbstractOracleChange)stmt.getChange()).getObjectName();
					this.ownerName = ((AbstractOracleChange)stmt.getChange()).getOwnerName();
					this.objectType = ((AbstractOracleChange)stmt.getChange()).getObjectType();
					this.source = ((AbstractOracleChange)stmt.getChange()).getSource();
					this.sourceType = ((AbstractOracleChange)stmt.getChange()).getSourceType();
				}
			}
		} else {
			// Reached when id is set; a null file stays null.
			this.file = stmt.getFile() != null ? LbFileUtils.cleanPath(Paths.get(stmt.getFile()).normalize().toString()) : null;
			this.id = stmt.getId();
			this.author = stmt.getAuthor();
			this.objectName = stmt.getObjectName();
			this.ownerName = stmt.getOwnerName();
			this.objectType = stmt.getObjectType();
			this.source = stmt.getSource();
			this.sourceType = stmt.getSourceType();
		}

		// These are copied whichever branch ran; sqls ends up as the same array object, not a
		// copy.
		this.replaceIfExists = stmt.getReplaceIfExists();
		this.relativeToChangelogFile = stmt.getRelativeToChangelogFile();
		this.change = stmt.getChange();
		this.validation = stmt.getValidation();
		this.sqls = stmt.sqls;
		
		// A null failOnError means continueOnError false; otherwise it is the opposite of
		// failOnError. Without a change or changeset it is left unset.
		if ((stmt.getChange() != null) && (stmt.getChange().getChangeSet() != null)) {
			super.setContinueOnError(stmt.getChange().getChangeSet().getFailOnError()!=null ? !stmt.getChange().getChangeSet().getFailOnError() : false);
		}
	}
	
	public void setId(String id) {
		this.id = id;
		this.sqls = null;
	}

	public void setAuthor(String author) {
		this.author = author;
		this.sqls = null;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
		this.sqls = null;
	}

	/**
	 * Upper-cases on read, for example "view" becomes "VIEW"; the stored value keeps its case.
	 */
	public String getObjectType() {
		if (null != this.objectType)
			return objectType.toUpperCase();
		else
			return null;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
		this.sqls = null;
	}

	public void setSource(String source) {
		this.source = source;
		this.sqls = null;
	}

	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean getReplaceIfExists() {
		return replaceIfExists;
	}

	public void setReplaceIfExists(boolean replaceIfExists) {
		this.replaceIfExists = replaceIfExists;
		this.sqls = null;
	}

	/**
	 * An unset value reads as "false", matching the change's getter.
	 */
	public String getRelativeToChangelogFile() {
		return Objects.requireNonNullElse(this.relativeToChangelogFile, "false");
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
		this.sqls = null;
	}

	/**
	 * Null clears the path; otherwise it is normalized and cleaned, as in the change's setter.
	 */
	public void setFile(String file) {
		if (file != null) {
			this.file = LbFileUtils.cleanPath(Paths.get(file).normalize().toString());
		} else {
			this.file = null;
		}
		this.sqls = null;
	}

	public void setChange(Change change) {
		this.change = change;
		this.sqls = null;
	}

	/**
	 * Stores into ownerName, which is read back through getOwnerName.
	 */
	public void setObjectOwner(String ownerName) {
		this.ownerName = ownerName;
		this.sqls = null;
	}

}
