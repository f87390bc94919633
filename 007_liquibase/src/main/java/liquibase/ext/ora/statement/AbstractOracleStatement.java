/*
 * Holds the attributes of an Oracle change as a Liquibase SQL statement: changelog file, id,
 * author, object name, owner, object type, source, source type and two flags. The change-based
 * constructor copies each value from an AbstractOracleChange through the setters. The PL/SQL and
 * SXML base subclasses then overwrite the object type with the result of their own getObjectType.
 * Two getters normalize on read: the object type comes back uppercased, and a missing
 * relative-to-changelog value reads as the string "false".
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;
import liquibase.statement.AbstractSqlStatement;

/**
 * Base statement for all changes of the Oracle-extension.
 * Copies the attributes from the change-class to the statement.
 */
public abstract class AbstractOracleStatement extends AbstractSqlStatement {

	private String file = null;
	private String id = null;
	private String author = null;
	private String objectName = null;
	private String ownerName = null;
	private String objectType = null;
	/**
	 * Defaults to true, so a statement built without a change replaces an existing object unless
	 * told otherwise.
	 */
	private boolean replaceIfExists = true;
	private String source = null;
	private String sourceType = null;
    private String relativeToChangelogFile = null;

	public AbstractOracleStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public AbstractOracleStatement(final AbstractOracleChange change) {
		// Copies every attribute the change exposes; a null change throws NullPointerException on
		// the first getter call.
		super();
		setFile(change.getFile());
		setId(change.getId());
		setAuthor(change.getAuthor());
		setObjectName(change.getObjectName());
		// The owner is stored in ownerName and read back through getOwnerName, although the
		// setter's name differs.
		setObjectOwner(change.getOwnerName());
		setObjectType(change.getObjectType());
		setReplaceIfExists(change.getReplaceIfExists());
		setSource(change.getSource());
		setSourceType(change.getSourceType());
		setRelativeToChangelogFile(change.getRelativeToChangelogFile());
	}

    public String getAuthor() {
		return author;
	}

	public String getFile() {
		return file;
	}

	public String getId() {
		return id;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getObjectType() {
		// Uppercases on every read and leaves the stored value as set, so "table" is returned as
		// "TABLE"; null stays null.
		if(objectType != null){
		    return objectType.toUpperCase();
		}
		else {
			return null;   
		}
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getRelativeToChangelogFile(){
        // An unset value reads as the string "false", never null, so callers can parse it without
        // a null check.
        if(this.relativeToChangelogFile == null){
            return "false";
        } else {
           return this.relativeToChangelogFile;
        }
    }
	
	public Boolean getReplaceIfExists() {
		return replaceIfExists;
	}

	public String getSource() {
		return source;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setObjectOwner(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

    public void setRelativeToChangelogFile(String relativeToChangelog) {
        this.relativeToChangelogFile = relativeToChangelog;
    }
    
    public void setReplaceIfExists(boolean replaceIfExists) {
		this.replaceIfExists = replaceIfExists;
	}
    
	/**
	 * Unboxes into the primitive field, so a null argument throws NullPointerException.
	 */
	public void setReplaceIfExists(Boolean replaceIfExists) {
		this.replaceIfExists = replaceIfExists;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

}
