/*
 * Builds Swing combo-box models, list models and plain vectors filled with generated placeholder
 * strings numbered from 0, plus an empty list model for the shuttle panel. It also fetches
 * localized text through CloudMigrationsResources, which Validator uses for every error message.
 * It joins schema-name arrays into one display string, with or without quotes around each name.
 * All methods are static and keep no state, so they can be called in any order.
 */
package oracle.dbtools.migration.cloud.ui.utils;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;

public class Utilities {

	/**
	 * Elements are the decimal strings "0" to count-1; a count of 0 or less skips the loop and
	 * returns an empty vector.
	 */
	public static Vector<String> createMockComboBoxData(int count) {
		Vector<String> vector = new Vector<String>();
		for (int i = 0; i < count; i++) {
			vector.add("" + i);
		}
		return vector;
	}

	/**
	 * For count 2 this gives "repos@DB_0" and "repos@DB_1".
	 */
	public static Vector<String> createMockReposComboBoxData(int count) {
		Vector<String> vector = new Vector<String>();
		for (int i = 0; i < count; i++) {
			vector.add("repos@" + "DB_" + i);
		}
		return vector;
	}

	public static DefaultComboBoxModel<String> createMockComboBoxModel(int count) {

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();

		for (int i = 0; i < count; i++) {
			model.addElement("" + i);
		}
		return model;
	}

	public static DefaultComboBoxModel<String> createFakeProjectsComboBoxModel(int count) {

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (int i = 0; i < count; i++) {
			model.addElement("Redshift_Migration_" + i);
		}

		return model;
	}

	public static DefaultComboBoxModel<String> createFakeS3CredentialComboBoxModel(int count) {

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (int i = 0; i < count; i++) {
			model.addElement("S3_Cred_" + i);
		}

		return model;
	}

	public static DefaultListModel<String> createFakeAvaliableListModel(int count) {
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (int i = 0; i < count; i++) {
			model.addElement("schema_" + i);
		}
		return model;
	}

	public static DefaultListModel<String> createEmptyAvaliableListModel() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		return model;
	}

	public static String nls(String key) {
		return CloudMigrationsResources.get(key);
	}

	/**
	 * Puts " , " between names but not after the last, because the loop stops one short and the
	 * last name is appended alone: {"A","B","C"} gives "A , B , C", {"A"} gives "A", and null or
	 * an empty array gives "".
	 */
	public static String convertToCommaSeparatedString(String[] selectedSchemas) {
		String convertedSchemas = "";
		if (selectedSchemas == null || selectedSchemas.length == 0) {
			return convertedSchemas;
		}
		for (int i = 0; i < selectedSchemas.length - 1; ++i) {
			convertedSchemas += selectedSchemas[i] + " , ";
		}
		convertedSchemas += selectedSchemas[selectedSchemas.length - 1];
		return convertedSchemas;
	}

	/**
	 * Same joining, with each name wrapped in single quotes: {"A","B"} gives "'A' , 'B'"; a null
	 * element becomes the text null.
	 */
	public static String convertToQuotedCommaSeparatedString(String[] selectedSchemas) {
		String convertedSchemas = "";
		if (selectedSchemas == null || selectedSchemas.length == 0) {
			return convertedSchemas;
		}
		for (int i = 0; i < selectedSchemas.length - 1; ++i) {
			convertedSchemas += "'" + selectedSchemas[i] + "' , ";
		}
		convertedSchemas += "'" + selectedSchemas[selectedSchemas.length - 1] + "'";
		return convertedSchemas;
	}
}
