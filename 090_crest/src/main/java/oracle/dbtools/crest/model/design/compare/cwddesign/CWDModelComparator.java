/*
 * Compares the name, comment and notes of two design parts and copies the selected differences
 * from the source (left) part onto the target (right) part. The constructor stores both parts and
 * then builds one property holder each for name, comment and notes. Each holder carries both
 * values and is flagged as modified when both parts exist and the values differ.
 * copySelectedProperties walks those holders, writes each selected value onto the target and then
 * sets the target's dirty flag from isDirty(). Either part may be null: its values show as an
 * empty string, nothing is flagged, and nothing is copied.
 */
package oracle.dbtools.crest.model.design.compare.cwddesign;

import java.text.MessageFormat;
import java.util.Iterator;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;

public class CWDModelComparator extends PropertiesComparator {


    /**
     * Left side of the comparison; may be null, in which case every left value is shown as an
     * empty string.
     */
    private DesignPart sourceDes;
    private DesignPart targetDes;

    public CWDModelComparator(DesignPart sourceDesign, DesignPart targetDesign) {
        // The superclass receives null for both objects, so naming, ID and copying work through
        // this class's own two fields.
        super(null, null);
        this.sourceDes = sourceDesign;// Model
        this.targetDes = targetDesign;// Model
        // Must run after both fields are assigned, because every init method reads sourceDes and
        // targetDes.
        initPropertiesList();
    }

    
    /**
     * Copy properties.
     */
    public void copySelectedProperties() {
        copyPropertiesFromLeftToRight();
    }

    /**
     * Inits the name, comment and notes properties.
     */
    protected void initPropertiesList() {
        initNameProperty();
        initCommentsAndNotes();
    }
    /* (non-Javadoc)
      * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#getLeftName()
      */
    public String getLeftName() {
        // Returns an empty string when there is no source; otherwise it fills the source name into
        // a localized pattern.
        return sourceDes != null ? MessageFormat.format(Messages.getString("CWDModelComparator.SourceModel"), 
                                                        sourceDes.getName()) : ""; //$NON-NLS-1$
    }
    /* (non-Javadoc)
      * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#getRightName()
      */
    public String getRightName() {
        return targetDes != null ? MessageFormat.format(Messages.getString("CWDModelComparator.TargetModel"), 
                                                        targetDes.getName()) : ""; //$NON-NLS-1$
    }
    
    /**
     * Inits the name property.
     */
    protected void initNameProperty() {
        EngPropertyHolder engOption = new PropertyHolder(NAME);
        engOption.setLeftValue(sourceDes != null ? sourceDes.getName() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetDes != null ? targetDes.getName() : ""); //$NON-NLS-1$
        
        // A name difference is marked modified but deselected, so it is only copied if the user
        // selects it. Comment and notes differences start out selected.
        if (sourceDes != null && targetDes != null) {
            // The caseSensitive setting chooses the comparison: "HR" against "hr" is flagged only
            // in case-sensitive mode.
            if (caseSensitive) {
                if (!sourceDes.getName().equals(targetDes.getName())) {
                    engOption.setModified(true);
                    engOption.setSelected(false);
                }
            } 
            else {
                if (!sourceDes.getName().equalsIgnoreCase(targetDes.getName())) {
                    engOption.setModified(true);
                    engOption.setSelected(false);
                }
            }
        }
        propertiesList.add(engOption);
    }

    /**
     * Inits the comments and notes properties.
     */
    protected void initCommentsAndNotes() {
        EngPropertyHolder engOption = new PropertyHolder(COMMENT);
        engOption.setLeftValue(sourceDes != null ? sourceDes.getComment() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetDes != null ? targetDes.getComment() : ""); //$NON-NLS-1$
        if (sourceDes != null && targetDes != null) {
            // Comments are always compared exactly, whatever caseSensitive is set to.
            if (!sourceDes.getComment().equals(targetDes.getComment())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }
        
        propertiesList.add(engOption);
        
        engOption = new PropertyHolder(NOTES);
        engOption.setLeftValue(sourceDes != null ? sourceDes.getNotes() : ""); //$NON-NLS-1$
        engOption.setRightValue(targetDes != null ? targetDes.getNotes() : ""); //$NON-NLS-1$
        if (sourceDes != null && targetDes != null) {
            if (!sourceDes.getNotes().equals(targetDes.getNotes())) {
                engOption.setModified(true);
                engOption.setSelected(true);
            }
        }

        propertiesList.add(engOption);
    }

    /**
     * Copy properties from left to right.
     */
    protected void copyPropertiesFromLeftToRight() {
        // If either part is missing, nothing is copied and the target's dirty flag is left alone.
        if (sourceDes != null && targetDes != null) {
            for (Iterator<EngPropertyHolder> iter = propertiesList.iterator(); iter.hasNext();) {
                EngPropertyHolder holder = iter.next();
                if (holder.isSelected()) {
                    
                    // Dispatches on the holder name; a selected holder with any other name is
                    // skipped.
                    if (holder.getName().equals(NAME)) {
                        targetDes.setName(sourceDes.getName());
                    } 
                    else if (holder.getName().equals(COMMENT)) {
                        targetDes.setComment(sourceDes.getComment());
                    } 
                    else if (holder.getName().equals(NOTES)) {
                        targetDes.setNotes(sourceDes.getNotes());
                    } 
                }
            }
            
            // The dirty flag is taken from the comparator's isDirty() after all the copies are
            // done, not from whether this loop changed anything.
            targetDes.setDirty(isDirty());
        }
    }

    /* (non-Javadoc)
      * @see oracle.dbtools.crest.model.design.compare.PropertiesComparator#getID()
      */
    public String getID() {
        // Concatenating both object IDs identifies the pair. A one-sided comparison uses the ID of
        // the side that exists, and the literal "null" is returned when there is neither.
        if (sourceDes != null && targetDes != null) {
            return sourceDes.getObjectID() + targetDes.getObjectID();
        }
        else if (sourceDes != null) {
            return sourceDes.getObjectID();
        }
        else if (targetDes != null) {
            return targetDes.getObjectID();
        }
        return "null"; //$NON-NLS-1$
    }
        
    /**
     * Gets the source design
     *
     * @return source
     */
    public DesignPart getSourceModel() {
        return sourceDes;
    }

    /**
     * Gets the target design
     *
     * @return target
     */
    public DesignPart getTargetModel() {
        return targetDes;
    }

}
