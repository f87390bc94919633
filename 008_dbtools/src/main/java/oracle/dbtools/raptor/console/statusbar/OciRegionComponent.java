/*
 * Shows the OCI region from the script runner context property oci.region.name in the status bar.
 * It falls back to NONE when the property is unset or empty and drops everything from the first
 * question mark on.
 */
package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.raptor.console.StatusBarComponent;

import org.jline.utils.AttributedString;

public class OciRegionComponent implements StatusBarComponent {

	@Override
	public String getName() {
		return "ociregion";
	}

	@Override
	public String getDescription() {
		return StatusBarHelp.getString("ociregion");
	}

	@Override
	public void update(Context context) {
		String OCI_REGION_NAME = "oci.region.name";
		Object object = context.getScriptRunnerContext().getProperty(OCI_REGION_NAME);
		if(object == null || object.equals(""))
			object = "NONE";
		
  		// The cast requires a String value; a property of another type throws ClassCastException
  		// here.
  		String region = (String) object;

		// strip out if the database region information is in ?=?
		region = stripQuestionMarks(region);

		context.append(new AttributedString(region));
	}

	/**
	 * Returns the part before the first "?", so "us-region?id" gives "us-region"; other values
	 * pass through.
	 */
	String stripQuestionMarks(String item) {
		if (item.contains("?")) {
			String[] array = item.split("\\?");
			if (array != null && (array[0]!=null || array[0] != "")) {
				item = array[0];
			}
		}
		return item;
	}
}
