/*
 * Reads typed values from the preferences map that RedshiftMigrationUIDataInput.setUserPreferences
 * supplies, casting each entry to its expected type. getDBMSSchedulerType returns the formatted
 * deploy date only when the scheduler is enabled and the chosen deploy type is not "immediate".
 */
package oracle.dbtools.migration.cloud.core.api.redshift;

import java.util.HashMap;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;

public class RedshiftPreferenceSettings {

	HashMap<String, Object> preferencesMap = null;

	RedshiftPreferenceSettings(HashMap<String, Object> preferencesMap){
		this.preferencesMap = preferencesMap;
	}

	public Boolean getRedshiftAllowOverWrite() {
		return (Boolean) preferencesMap.get("ARS.OVERWRITE");
	}

	public String getADWCRejlim() {
		return ((Integer) preferencesMap.get("CPD.REJLIM")).toString();
	}

	public Integer getMaxNumberThreads() {
		return (Integer) preferencesMap.get("MAX_NUMBER_THREADS");
	}

	public Boolean isUseDBMSSchedulerChecked() {
		return (Boolean) preferencesMap.get("USE_DBMS_SCHEDULER");
	}

	public String getDBMSSchedulerType() {
		Object date = null;
		if (isUseDBMSSchedulerChecked()) {
			// The deploy type is compared with the localized text of the immediate choice, so the
			// map must hold the displayed string rather than a code.
			if (((String) preferencesMap.get("DATE_TO_DEPLOY_TYPE")).equalsIgnoreCase(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE"))) {
				return null;
			} else {
				return (String)preferencesMap.get("FORMATTED_DATE_TO_DEPLOY");
			}
		} else
			return null;
	}

	private static String nls(String key_) {
		return CloudMigrationsResources.get(key_);
	}

}
