/*
 * Builds a migration's SQL output as one stream instead of per-schema files. startGeneration
 * creates the base directory, runs the inherited setup steps, optionally writes user-creation
 * statements, then writes a status report, in that order. Most per-schema hooks inherited from
 * BaseGeneration do nothing here. The user and report steps each loop over getAllSchemaNames,
 * filling one template per schema.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.StringTemplate;

public class SingleFileSqlGeneration extends BaseGeneration {
	public SingleFileSqlGeneration(GenerateWorker parent) {
		super(parent);
	}

	public boolean startGeneration() throws GenerateException {
		createSchemaDirectories();
		generatePasswordDefinitionSqlFile();

		generateDropAllSchemasFile();
		generateWrapperFile();

		MigrationConfig m_config = MigrationAddin.getMigrationConfig();
		// User statements are written only when the migration config asks for user creation; they
		// go to the main master stream, not to a file of their own.
		if (m_config.getCreateUser()) {
			generateUserFile();
		}

		generateReportAllStatusFile();
		return true;
	}

	public boolean endGeneration() throws GenerateException {
		return true;
	}

	public boolean setGenerationOutputStream(BaseGeneration.GenerationType generationType, String schemaName) {
		return true;
	}

	public void generateUserEntryInMainMaster(String schemaName) {
	}

	public void generateMasterEntryInMainMaster(String schemaName) {
	}

	public void generateForignKeyEntryInMainMaster(String schemaName) {
	}

	public void generatePostEntryInMainMaster(String schemaName) {
	}

	public void generatePostEntryInMainMaster() {
	}

	public boolean startFileWriting(String singleFolder, String schemaName, String singleFile,
			BaseGeneration.GenerationType generationType) {
		return true;
	}

	public void processFileWriting(String lineData, BaseGeneration.GenerationType generationType) {
		// Only OBJECT and SINGLE lines reach the main master stream; lines of any other generation
		// type are dropped.
		if ((generationType == BaseGeneration.GenerationType.OBJECT)
				|| (generationType == BaseGeneration.GenerationType.SINGLE)) {
			getMainMasterOutputStream().println(lineData);
		}
	}

	public void endFileWriting(BaseGeneration.GenerationType generationType) {
	}

	public void endFileWriting(BaseGeneration.GenerationType generationType, boolean success) {
	}

	protected void writeSchemaMasterFile() {
	}

	protected void writeDropObjectsInSchemaFile() {
	}

	protected void createSchemaDirectories() {
		File schDir = new File(getBaseDirectory());
		// mkdir creates only the last path element and its result is ignored, so a missing parent
		// leaves no directory.
		schDir.mkdir();
	}

	public String generateDisconnectSql(boolean flag) {
		if (flag) {
			StringTemplate s = getTemplateGroup().getInstanceOf("disconnect");
			return s.toString();
		}
		// Callers get null whenever the flag is false.
		return null;
	}

	public void generateUserFile() {
		try {
			ArrayList<String> schlist = getAllSchemaNames();
			StringTemplate s = null;
			for (int i = 0; i < schlist.size(); i++) {
				// The template is chosen per schema from the 12c-target preference, and the
				// password is the schema name plus "_password", e.g. "HR" gives "HR_password".
				if (MigrationConfig.getInstance(Preferences.getPreferences()).getTarget12c()) {
					s = getTemplateGroup().getInstanceOf("user12c");
				} else {
					s = getTemplateGroup().getInstanceOf("user");
				}
				s.setAttribute("schemaName", schlist.get(i));
				s.setAttribute("password", schlist.get(i) + "_password");
				this.getMainMasterOutputStream().println(s.toString());
				s.reset();
				this.getMainMasterOutputStream().endObject();
			}
		} catch (Exception exception) {
		}
	}

	public void generateReportAllStatusFile() {
		try {
			ArrayList<String> schemaList = getAllSchemaNames();
			// The report replaces the current output stream with a new "reportallstatus" stream.
			// Each schema name is upper-cased but the password keeps its case, e.g. "hr" gives
			// "HR" and "hr_password".
			setOutputStream(createGenerationOutputStream(getBaseDirectory(), "reportallstatus", false));
			StringTemplate stringTemplate = null;
			for (int i = 0; i < schemaList.size(); i++) {
				stringTemplate = getTemplateGroup().getInstanceOf("reportAllStatus");
				stringTemplate.setAttribute("schemaName", schemaList.get(i).toUpperCase());
				stringTemplate.setAttribute("password", schemaList.get(i) + "_password");
				getOutputStream().println(stringTemplate.toString());
				stringTemplate.reset();
				getOutputStream().endObject();
			}
			// Any exception thrown earlier in the loop skips this close.
			getOutputStream().close();
		} catch (Exception exception) {
		}
	}
}
