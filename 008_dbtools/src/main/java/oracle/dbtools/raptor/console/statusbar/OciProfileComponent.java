/*
 * Shows the OCI profile name from the script runner context property oci.profile.name in the
 * status bar. The value is NONE when the property is unset or empty, and anything from the first
 * question mark on is removed.
 */
package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.raptor.console.StatusBarComponent;

import org.jline.utils.AttributedString;

public class OciProfileComponent implements StatusBarComponent {

	@Override
	public String getName() {
		return "ociprofile";
	}

	@Override
	public String getDescription() {
		return StatusBarHelp.getString("ociprofile");
	}

	@Override
	public void update(Context context) {
		
		String profileName = "oci.profile.name";
		Object property = context.getScriptRunnerContext().getProperty(profileName);
		if(property == null || property.equals(""))
			property = "NONE";
		
		// The property must hold a String; any other non-null type makes this cast throw
		// ClassCastException.
		String profile = (String) property;

		// strip out if the database profile information is in ?=?
		profile = stripQuestionMarks(profile);

		context.append(new AttributedString(profile));
	}
    
	/**
	 * For example "DEFAULT?x" becomes "DEFAULT"; a value without "?" comes back unchanged.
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
