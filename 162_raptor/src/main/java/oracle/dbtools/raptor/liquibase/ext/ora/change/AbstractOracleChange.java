/*
 * Holds the settings shared by Oracle-only Liquibase changes: object identity, source text, a
 * source file path and a replace flag. File paths are normalized and cleaned when stored and
 * cleaned again when read, and a changeset's own file path is normalized in place when it is
 * attached. The copy constructor duplicates another change's settings and attaches its changeset
 * without that normalization.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.nio.file.Paths;
import java.util.Objects;

import liquibase.change.AbstractChange;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.raptor.liquibase.util.LbFileUtils;

public abstract class AbstractOracleChange extends AbstractChange {
	
	@Getter
	private Boolean replaceIfExists=false;
	@Getter @Setter
	private String sourceType = null, objectName = null, objectType = null, ownerName = null, source = null;
	@Getter @Setter
	private String id = null, author = null, file = null;
	@Setter
	private String relativeToChangelogFile = null;

	AbstractOracleChange() {}
	
	AbstractOracleChange(AbstractOracleChange change) {
		this.id = change.getId();
		this.author = change.getAuthor();
		if (change.getFile() != null) 
			this.file = LbFileUtils.cleanPath(Paths.get(change.getFile()).normalize().toString());
		this.replaceIfExists = change.getReplaceIfExists();
		this.sourceType = change.getSourceType();
		this.objectName = change.getObjectName();
		this.objectType = change.getObjectType();
		this.ownerName = change.getOwnerName();
		this.source = change.getSource();
		this.relativeToChangelogFile = change.getRelativeToChangelogFile();
		// Calls the parent setter directly, so the changeset's file path is not normalized on this
		// route.
		super.setChangeSet(change.getChangeSet());
	}
	
	public String getFile() {
		return LbFileUtils.cleanPath(this.file);
	}

	/**
	 * Requires a non-null path, because Paths.get rejects null.
	 */
	public void setFile(String file) {
		this.file = LbFileUtils.cleanPath(Paths.get(file).normalize().toString());
	}

	/**
	 * Any text other than a case-insensitive "true", including null, gives false.
	 */
	public void setReplaceIfExists(String replace) {
		this.replaceIfExists = Boolean.parseBoolean(replace);
	}
	
	@Override
	public boolean supports(Database database) {
		return (database instanceof OracleDatabase);
	}

	public String getRelativeToChangelogFile() {
		return Objects.requireNonNullElse(this.relativeToChangelogFile, "false");
	}

	/**
	 * Rewrites the changeset's own path, for example "a/./b/../c.xml" becomes "a/c.xml", so later
	 * readers of the changeset see the normalized form.
	 */
	@Override
	public void setChangeSet(ChangeSet changeSet) {
		if (changeSet.getFilePath() != null) {
			changeSet.setFilePath(Paths.get(changeSet.getFilePath()).normalize().toString());
		}
		super.setChangeSet(changeSet);
	}

}
