/*
 * Edits an Oracle BFILE cell value in a popup. The info table shows the current file's name,
 * length, existence and directory alias, and load opens a one-page dialog where a directory and a
 * file name are chosen. The chosen pair is held in dirAlias_new and fileName_new until
 * processExtendedType copies it into the BFILEType. As a result, getValue returns the edited
 * BFILEType only when a new, differing pair was picked, and otherwise the original BFILE. setValue
 * wraps incoming values, reload resets the buttons, and dismissPopupEditor drops any pending pair.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.Messages;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.celleditor.BFileInsertPanel;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.dbtools.raptor.extendedtype.BFILEType;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.sql.BFILE;

public class BFileEditPanel extends ExtendedTypeEditPanel
{
    /**
     * Pending directory chosen in the dialog; null means no new location, which makes
     * processExtendedType return false.
     */
    private BFILEDirectory dirAlias_new = null;
    private String fileName_new = null;

    public BFileEditPanel(ExtendedType extendedType)
    {
        super(extendedType);
    }

    public BFileEditPanel()
    {
        this(new BFILEType(null));
    }

    protected void createGUI()
    {
        createDefaultGUI();
    }

    /**
     * Each attribute is read in its own try block, so a failure leaves only that row's value as an
     * empty string while the other rows still show.
     */
    protected String[][] getTableData()
    {
        String length = "";
        String name = "";
        String exists = "";
        String dirAlias = "";

        BFILEType bfileType = (BFILEType) extendedType;

        try
        {
            length = Long.toString(bfileType.length());
        }
        catch (Exception e)
        { }

        try
        {
            name = bfileType.getName();
        }
        catch (Exception e)
        { }

        try
        {
            exists = Boolean.toString(bfileType.fileExists());
        }
        catch (Exception e)
        { }

        try
        {
            dirAlias = bfileType.getDirAlias();
        }
        catch (Exception e)
        { }

        return new String[][] { { Messages.getString("BFileEditPanel.4"), name },
                { Messages.getString("BFileEditPanel.5"), length },
                { Messages.getString("BFileEditPanel.6"), exists },
                { Messages.getString("BFileEditPanel.7"), dirAlias } };
    }

    protected void load()
    {
        BFILEType bfileType = (BFILEType) extendedType;

        // With an existing BFILE the dialog opens pre-filled with its directory alias and file
        // name; for a new value both fields stay as they were.
        if (bfileType.getOrigBFile() != null)
        {
            try
            {
                if(dirAlias_new == null)
                    dirAlias_new = new BFILEDirectory(null,null,null);

                dirAlias_new.setName(bfileType.getDirAlias());
                fileName_new = bfileType.getName();
            }
            catch (Exception e)
            { }
        }

        final BFileInsertPanel bfPnl = new BFileInsertPanel(conn, dirAlias_new, fileName_new);

        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(bfPnl, bfPnl, ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE"));

        // On an OK close the listener vetoes when no directory or an empty file name was chosen,
        // which keeps the dialog open; any other event, such as a cancel close, clears
        // fileName_new.
        dialog.addVetoableChangeListener(new VetoableChangeListener()
        {
            @Override
            public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
            {
                if("closed".equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue()))
                {
                    if(bfPnl.getDir() == null || bfPnl.getFile() == null || bfPnl.getFile().length() <= 0)
                        throw new PropertyVetoException(Messages.getString("BFileEditPanel.3"), e);
                }
                else
                    fileName_new = null;
            }
        });

        dialog.setResizable(true);
        dialog.setOKButtonEnabled(true);

        if (WizardLauncher.runDialog(dialog))
        {
            BFILEDirectory dir = bfPnl.getBFILEDirectory();
            String file = bfPnl.getFile();

            // An unchanged pair counts as no edit: picking the same directory and file as before
            // clears both fields, so getValue falls back to the original BFILE; a new pair is kept
            // and the value is flagged as not NULL.
            if(dir == null || file ==null || (dir.equals(dirAlias_new) && file.equals(fileName_new)))
            {
                dirAlias_new = null;
                fileName_new = null;
            }
            else
            {
                dirAlias_new = dir;
                fileName_new = file;
                extendedType.setNULL(false);
            }

            // After an accepted edit the enclosing popup dialog is closed as well, when there is
            // one.
            if(_dialog != null)
                _dialog.closeDialog(false);
        }
    }

    public void showAsImage(ExtendedType extendedType)
    {
        try
        {
            BFILEType bfileType = (BFILEType) extendedType;
            // The file is opened for the base display and closed in finally even when showing
            // fails; any error, including one from opening, blanks the image label.
            bfileType.openFile();
            try
            {
                super.showAsImage(extendedType, true);
            }
            finally
            {
                bfileType.closeFile();
            }
        }
        catch (Exception e)
        {
            savedDataImageLabel.setIcon(null);
            savedDataImageLabel.setText(null);
        }
    }

    protected void showAsText(ExtendedType extendedType)
    {
        try
        {
            BFILEType bfileType = (BFILEType) extendedType;
            // Same open, show and close sequence as showAsImage, but errors leave the text view
            // untouched.
            bfileType.openFile();
            try
            {
                super.showAsText(extendedType, true);
            }
            finally
            {
                bfileType.closeFile();
            }
        }
        catch (Exception e)
        { }
    }

    /**
     * Save data locally, return false if either not saved or not exists
     * 
     * @return boolean operation success
     */
    public boolean processExtendedType()
    {
        // saveToDisk runs before the check, whether or not a new location was chosen.
        saveToDisk();
        // it is BFILE if at least this fields are set
        if (dirAlias_new == null || fileName_new == null)
        {
            return false;
        }

        // Only a complete pair is handed to the BFILEType as its new location.
        BFILEType bfileType = (BFILEType) extendedType;
        bfileType.setDirAlias_new(dirAlias_new);
        bfileType.setFileName_new(fileName_new);
        return true;
    }
    
    public String getHelpTopicId() {
      return "f1_BFILEpopupeditor_html"; // NOI18N
    }
    
    public void setValue(Object val)
    {
    	// An empty string or null yields an empty BFILEType; a BFILEType is used as is, and
    	// anything else is cast to BFILE and wrapped. Example: setValue("") and setValue(null)
    	// both end with new BFILEType(null).
    	if (!"".equals(val))
    	{
    		if (val instanceof BFILEType) {
    			extendedType = (BFILEType)val;
    		} else {
    		   extendedType = new BFILEType((BFILE)val);
    		}
    	} else
            if (val instanceof String) {
            	extendedType = new BFILEType(null);
            }
        reload();
    }
    
    public Object getValue()
    {
        // A value flagged NULL returns null before any pending pair is applied; otherwise the
        // edited BFILEType comes back only if processExtendedType accepted a pair, and else the
        // original oracle.sql.BFILE.
        if (extendedType!=null && extendedType.isSetNULL()) {
            return null;
        }
        if (processExtendedType()) {
            return extendedType;
        } else {
            return ((BFILEType)extendedType).getOrigBFile();
        }
    }

    @Override
    protected void reload()
    {
        // The save, view and external-editor buttons are disabled before the base reload runs.
        saveButton.setEnabled(false);
        savedViewAsImageBtn.setEnabled(false);
        savedViewAsTextBtn.setEnabled(false);

        extEditorButton.setEnabled(false);
        
        localViewAsImageBtn.setEnabled(false);
        localViewAsTextBtn.setEnabled(false);

        super.reload();
    }

    
    @Override
    public void dismissPopupEditor()
    {
        // Clearing the pending pair here keeps a cancelled edit from reaching the next getValue,
        // since processExtendedType then returns false.
        dirAlias_new = null;
        fileName_new = null;
        super.dismissPopupEditor();
    }
    
}
