/*
 * One row of database container data for the REST version table. The name, container id, mode,
 * version and install type are fixed at construction, while the selected and editable flags change
 * as the user picks rows.
 */
package oracle.dbtools.rest.install;

public class RestVersionObject 
{
	private String name;
	private String mode;
	private String version;
	private String displayVersion;
	private String installType;
	private int conId;
	private boolean selected;
	private boolean editable;
	
	/**
	 * selected and editable are Boolean objects unboxed into primitives, so passing null for
	 * either throws a NullPointerException.
	 */
	public RestVersionObject(String name, int conId, String mode, String version, String displayVersion, String installType, Boolean selected, Boolean editable)
	{
		this.name = name;
		this.conId = conId;
		this.mode = mode;
		this.version = version;
		this.displayVersion = displayVersion;
		this.installType = installType;
		this.selected = selected;
		this.editable = editable;
	}
	
	public int getConId()
	{
		return conId;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public String getDisplayVersion()
	{
		return displayVersion;
	}
	
	public String getMode()
	{
		return mode;
	}
	
	public String getInstallType()
	{
		return installType;
	}
	
	public boolean isSelected()
	{
		return this.selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public boolean isEditable()
	{
		return this.editable;
	}
	
	public void setEditable(boolean editable)
    {
        this.editable = editable;
    }
}
