package liquibase.ext.ora.change;

import liquibase.change.AbstractChange;
import liquibase.changelog.ChangeSet;

/**
 * A base class for all Oracle specific changes.
 */
public abstract class AbstractOracleChange extends AbstractChange {

    /**
     * Defaults to false rather than null, so callers can unbox the flag unless it is explicitly
     * set to null.
     */
    private Boolean replaceIfExists = false;
    private String  sourceType      = null;
    private String  objectName      = null;
    private String  objectType      = null;
    private String  ownerName       = null;
    private String  source          = null;
    /**
     * Kept as a string; a null value is reported as "false" by the getter.
     */
    private String  relativeToChangelogFile = null;

    /**
     * Default constructor.
     */
    public AbstractOracleChange()
    {

    }

    /**
     * Copy constructor.
     * 
     * @param change instance of AbstractOracleChange to be copied.
     */
    public AbstractOracleChange(AbstractOracleChange change)
    {

        // Copies every field and the changeset reference, so a copy reports the same id, author
        // and file as the original; inverse changes depend on this.
        setReplaceIfExists(change.getReplaceIfExists());
        setSourceType(change.getSourceType());
        setObjectName(change.getObjectName());
        setObjectType(change.getObjectType());
        setOwnerName(change.getOwnerName());
        setSource(change.getSource());
        setChangeSet(change.getChangeSet());
        setRelativeToChangelogFile(change.getRelativeToChangelogFile());
    }

    /**
     * Returns author associated with ChangeSet this change belongs to or null if
     * ChangeSet not present.
     * 
     * @return author from ChangeSet.
     */
    public String getAuthor()
    {

        if (getChangeSet() != null)
        {
            return getChangeSet().getAuthor();
        }

        return null;
    }

    /**
     * Returns file name associated with ChangeSet this change belongs to or null if
     * ChangeSet not present.
     * 
     * @return file name of ChangeSet.
     */
    public String getFile()
    {

        if (getChangeSet() != null)
        {
            return getChangeSet().getFilePath();
        }

        return null;
    }

    /**
     * Returns id associated with ChangeSet this change belongs to or null if
     * ChangeSet not present.
     * 
     * @return id from ChangeSet.
     */
    public String getId()
    {

        if (getChangeSet() != null)
        {
            return getChangeSet().getId();
        }

        return null;
    }

    /**
     * Returns name of a database object.
     * 
     * @return name
     */
    public String getObjectName()
    {

        return objectName;
    }

    /**
     * Returns type of a database object.
     * 
     * @return type
     */
    public String getObjectType()
    {

        return objectType;
    }

    /**
     * Returns schema name.
     * 
     * @return schema
     */
    public String getOwnerName()
    {

        return ownerName;
    }
    
    /**
     * Returns whether the file/url is relative to changelog
     * 
     * @return "false" if not set, otherwise the stored value
     */
    public String getRelativeToChangelogFile()
    {
        if (relativeToChangelogFile == null){
                return "false";
        }
        return relativeToChangelogFile;
    }

    /**
     * Returns state of replace if already exists.
     * 
     * @return flag
     */
    public Boolean getReplaceIfExists()
    {

        return replaceIfExists;
    }

    /**
     * Returns source code of a database object or file name with source code.
     * 
     * @return a String or file name
     */
    public String getSource()
    {

        return source;
    }

    /**
     * Returns type of source passed for an object.
     * 
     * @return type
     */
    public String getSourceType()
    {

        return sourceType;
    }

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#setChangeSet(liquibase.changelog.ChangeSet)
     */
    @Override
    public void setChangeSet(ChangeSet changeSet)
    {

        super.setChangeSet(changeSet);
    }

    /**
     * Sets name of a database object.
     * 
     * @param objectName string
     */
    public void setObjectName(String objectName)
    {

        this.objectName = objectName;
    }

    /**
     * Sets type of a database object.
     * 
     * @param objectType string
     */
    public void setObjectType(String objectType)
    {

        this.objectType = objectType;
    }

    /**
     * Sets schema name
     * 
     * @param ownerName string
     */
    public void setOwnerName(String ownerName)
    {

        this.ownerName = ownerName;
    }

    /**
     * Sets whether path is releative to changelog
     * 
     * @param relativeToChangelog string
     */
    public void setRelativeToChangelogFile(String relativeToChangelog)
    {
        this.relativeToChangelogFile= relativeToChangelog;
    }
    
    /**
     * Sets state of replace if already exists.
     * 
     * @param replaceIfExists flag
     */
    public void setReplaceIfExists(Boolean replaceIfExists)
    {

        this.replaceIfExists = replaceIfExists;
    }

    /**
     * Sets source code of a database object.
     * 
     * @param source string or file name
     */
    public void setSource(String source)
    {

        this.source = source;
    }

    /**
     * Sets type of source passed for an object.
     * 
     * @param sourceType type
     */
    public void setSourceType(String sourceType)
    {

        this.sourceType = sourceType;
    }

}
