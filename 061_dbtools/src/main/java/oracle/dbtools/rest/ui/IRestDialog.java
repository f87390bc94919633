package oracle.dbtools.rest.ui;

/**
 * Contract for REST add, edit and export dialogs: run the dialog modally, then read back the
 * entered values and whether they differ from the original.
 */
public interface IRestDialog
{
  /**
   * Runs the dialog
   * @return boolean - true if values were accepted, false if cancelled.
   */
  public boolean runDialog();
  
  /**
   * returns the values entered in the dialog.
   * @return Object
   */
  public Object getObject();
  
  /**
   * returns true/false to show if values in the dialog were changed from the original.
   * @return boolean - true - values were changed. False - values were not changed.
   */
  public boolean valuesChanged();
}
