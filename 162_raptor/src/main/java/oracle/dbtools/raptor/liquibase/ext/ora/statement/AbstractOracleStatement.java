/*
 * Oracle statement base that declares its own copy of every field of AbstractOracleBaseStatement
 * and overrides every parent setter. As a result, state set through these constructors and setters
 * lives in this class's fields. Construction mirrors the parent: either from an
 * AbstractOracleChange and its changeset, or by copying another statement of this type. Each
 * setter written out except setValidation clears the stored Sql array. It adds a settable
 * relativeToChangelogFile with no "false" default, and isRelative to test it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import java.nio.file.Paths;

import liquibase.change.Change;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;

public abstract class AbstractOracleStatement extends AbstractOracleBaseStatement {
	/**
	 * Unlike the parent's getter, this Lombok getter returns the raw value, which may be null.
	 */
	@Setter @Getter
	private String relativeToChangelogFile;

	@Getter
	private String file, id, author, objectName, ownerName, objectType;
	@Getter
	private boolean replaceIfExists = true;
	@Getter
	private String source, sourceType;

	@Getter
	private Change change;

	@Getter @Setter
	private ValidationErrors validation;

	@Getter @Setter
	private Sql[] sqls;
	
	protected AbstractOracleStatement() {
		
	}

	/**
	 * Follows the parent's change constructor but assigns only this class's fields; the implicit
	 * parent call is the no-argument constructor.
	 */
	protected AbstractOracleStatement(AbstractOracleChange change) {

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
			// Id and author come from the changeset, and failOnError is inverted: failOnError true
			// gives continueOnError false, and an unset flag also gives false.
			this.id = change.getChangeSet().getId();
			this.author = change.getChangeSet().getAuthor();
			if (change.getChangeSet().getFailOnError()!=null) {
				super.setContinueOnError(!change.getChangeSet().getFailOnError());
			}else {
				super.setContinueOnError(false);				
			}
		}

		if ((change != null) && (change.getChangeSet() != null) &&(change.getChangeSet().getFilePath() != null)) {
			// The cleaned path replaces the changeset's own file path as well as filling this
			// statement's file.
			final String path = LbFileUtils.cleanPath(Paths.get(change.getChangeSet().getFilePath()).normalize().toString());
			change.getChangeSet().setFilePath(path);

			this.file = path;
		}
		
		this.validation = null;
		this.sqls = null;
	}
	
	/**
	 * With no id on the source, identity is rebuilt from its change's changeset, which requires
	 * the change to be an AbstractOracleChange. With no change or changeset those fields stay
	 * null.
	 */
	protected AbstractOracleStatement(AbstractOracleStatement stmt) {
		
		if (stmt.getId() == null) {
			if (stmt.getChange() != null) {
				if (stmt.getChange().getChangeSet() != null) {
					if (stmt.getChange().getChangeSet().getFilePath() != null) {
						this.file = LbFileUtils.cleanPath(Paths.get(stmt.getChange().getChangeSet().getFilePath()).normalize().toString());
						// this.getFile() is this class's getter, so the changeset receives the
						// cleaned path just stored.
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
			// This branch only normalizes and does not clean the path, unlike setFile and the
			// parent copy constructor; a null file stays null.
			this.file = stmt.getFile() != null ? Paths.get(stmt.getFile()).normalize().toString() : null;
			this.id = stmt.getId();
			this.author = stmt.getAuthor();
			this.objectName = stmt.getObjectName();
			this.ownerName = stmt.getOwnerName();
			this.objectType = stmt.getObjectType();
			this.source = stmt.getSource();
			this.sourceType = stmt.getSourceType();
		}

		this.replaceIfExists = stmt.getReplaceIfExists();
		this.relativeToChangelogFile = stmt.getRelativeToChangelogFile();
		// The change, the validation and the same Sql array object are shared with the source
		// rather than copied.
		this.change = stmt.getChange();
		this.validation = stmt.getValidation();
		this.sqls = stmt.sqls;
		
		// The changeset failOnError flag is inverted into continueOnError; a missing change,
		// changeset or flag gives false.
		super.setContinueOnError(stmt.getChange() != null && stmt.getChange().getChangeSet() != null
				&& stmt.getChange().getChangeSet().getFailOnError() != null
				&& !stmt.getChange().getChangeSet().getFailOnError());
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
		this.sqls = null;
	}

	@Override
	public void setChange(Change change) {
		this.change = change;
		this.sqls = null;
	}

	@Override
	public void setReplaceIfExists(boolean replaceIfExists) {
		this.replaceIfExists = replaceIfExists;
		this.sqls = null;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
		this.sqls = null;
	}

	@Override
	public void setObjectName(String objectName) {
		this.objectName = objectName;
		this.sqls = null;
	}

	/**
	 * Upper-cases on read, for example "package body" becomes "PACKAGE BODY"; the stored value
	 * keeps its case.
	 */
	@Override
	public String getObjectType() {
		if (null != this.objectType)
			return objectType.toUpperCase();
		else
			return null;
	}

	@Override
	public void setObjectType(String objectType) {
		this.objectType = objectType;
		this.sqls = null;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
		this.sqls = null;
	}

	@Override
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
		this.sqls = null;
	}

	/**
	 * Tests case-insensitively against "true". The change constructor fills the field from the
	 * change's getter, which yields "false" when unset.
	 */
	public boolean isRelative() {
		return relativeToChangelogFile.equalsIgnoreCase("true");
	}

	/**
	 * Unlike the other setters, this leaves the stored Sql array in place.
	 */
	@Override
	public void setValidation(ValidationErrors validation) {
		this.validation = validation;
	}

	/**
	 * Null clears the path; otherwise "db/./pkg/../x.sql", for example, becomes "db/x.sql" before
	 * cleaning.
	 */
	@Override
	public void setFile(String file) {
		if (file != null) {
			this.file = LbFileUtils.cleanPath(Paths.get(file).normalize().toString());
		} else {
			this.file = null;
		}
		this.sqls = null;
	}

	@Override
	public void setObjectOwner(String ownerName) {
		this.ownerName = ownerName;
		this.sqls = null;
	}

}
