/*
 * Shows the tenancy of the current OCI profile in the status bar. The profile name comes from the
 * oci.profile.name property, or NONE when that is unset or empty. That name builds the key
 * "<profile>/tenancy", which is looked up in the properties that OCIProfiles loads. A missing key
 * or a failed read shows an empty segment.
 */
package oracle.dbtools.raptor.console.statusbar;

import java.io.IOException;
import java.util.Properties;

import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.util.Logger;

import org.jline.utils.AttributedString;

public class OciTenancyComponent implements StatusBarComponent {

	@Override
	public String getName() {
		return "ocitenancy";
	}

	@Override
	public String getDescription() {
		return StatusBarHelp.getString("ocitenancy");
	}

	@Override
	public void update(Context context) {

		String profileName = "oci.profile.name";
		Object property = context.getScriptRunnerContext().getProperty(profileName);
		String profile = "";
		if(property == null || property.equals(""))
			profile = "NONE";
		else
			profile = (String) property;

		OCIProfiles p = new OCIProfiles();
		String tenancyID = null;
		try {
			Properties profiles = p.getProperties();
			// With profile DEFAULT the key looked up is "DEFAULT/tenancy"; with no profile set it
			// is "NONE/tenancy".
			tenancyID = profiles.getProperty(profile+"/tenancy");
		} catch (IOException e) {
			// The read failure is only logged at fine level, so tenancyID stays null and the
			// segment is drawn empty.
			Logger.fine(getClass(), "Cant find tenancy");
		}
		
        context.append(new AttributedString(tenancyID == null ? "" : tenancyID));	
	}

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
