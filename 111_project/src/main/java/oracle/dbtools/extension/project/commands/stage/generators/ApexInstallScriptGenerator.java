/*
 * Builds a Liquibase XML changelog that installs one APEX application through a single
 * runApexScript change. genApexController looks up the application's workspace and takes the
 * connection's current schema as owner. It then joins the fixed header, the changeSet from
 * genControllerSetup and the closing footer, in that order. The changeSet holds a PL/SQL block
 * that sets install options from apex.<appId>.* changelog properties and then runs the export file
 * with @.
 */
package oracle.dbtools.extension.project.commands.stage.generators;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

public class ApexInstallScriptGenerator
	{

	protected static final String DATABASE_CHANGE_LOG_FOOTER = "</databaseChangeLog> \n";

	/**
	 * Generates the changelog for the APEX controller
	 **/
	public static String genApexController(String appId, String fileName, Connection conn) throws SQLException, IOException, NoSuchAlgorithmException
		{

		DBUtil dbUtil = DBUtil.getInstance(conn);
		// The application id is passed as a bind rather than concatenated into the query text.
		Map<String, Object> binds = new HashMap<>();
		binds.put("APP_ID", appId);
		String wsId = dbUtil.executeReturnOneCol("select workspace from apex_applications where application_id = :APP_ID", binds);
		String user = conn.getSchema();
		String str = genControllerHeader() +
					genControllerSetup(wsId, appId, user, fileName) +
					DATABASE_CHANGE_LOG_FOOTER;

		return str;
		}

	private static String genControllerHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<databaseChangeLog\n" +
				"        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n" +
				"        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n" +
				"        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" +
				"        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-4.3.xsd\">\n";
	}
	protected static String genControllerSetup(String workspace, String appId, String user, String filename) throws IOException, NoSuchAlgorithmException {
		StringBuilder setup = new StringBuilder();

		// The four %...% tokens in this tag stay as plain text while the changeSet is built and
		// are resolved by LiquibaseStringUtils.replaceVal at the end.
		setup.append("<changeSet id=\"INSTALL_")
			.append(appId)
			.append("\" author=\"")
			.append("SQLCL-Generated")
			.append("\" " + " %FAILONERROR% %CONTEXTS% %LABELS% %RUNALWAYS% >\n");
		setup.append("    <n0:runApexScript objectName=\"install\" objectType=\"SCRIPT\" ownerName=\""+user+"\"")
			 .append(" sourceType=\"STRING\"  relativeToChangelogFile=\"true\" >\n");

		setup.append("        <n0:source><![CDATA[\n");
		setup.append(" declare \n");
		// The override lines hold ${apex.<appId>.<prop>} tokens for Liquibase property
		// substitution. The q'[...]' quoting lets a substituted value contain single quotes
		// without escaping.
		setup.append(" -- sqlcl version      = ").append(ApexMessages.getString("SQLclVersion.VERSION")).append(" \n")
		.append(" -- override_schema    = ${apex.").append(appId).append(".schema}\n")
		.append(" -- override_alias     = ${apex.").append(appId).append(".alias}\n")
		.append(" -- override_workspace = ${apex.").append(appId).append(".workspace}\n")
		.append(" -- override_app_id    = ${apex.").append(appId).append(".appId}\n\n")
		.append(" l_app_id varchar2(255) := q'[").append(appId).append("]';  \n");
		setup.append(" l_workspace varchar2(255) := q'[").append(workspace).append("]'; \n\n");
		setup.append(" l_override_workspace varchar2(255) := q'[${apex.").append(appId).append(".workspace}]'; \n");
		setup.append(" l_override_schema varchar2(255) := q'[${apex.").append(appId).append(".schema}]'; \n");
		setup.append(" l_override_alias varchar2(255) := q'[${apex.").append(appId).append(".alias}]'; \n");
		setup.append(" l_override_app_id varchar2(255) := q'[${apex.").append(appId).append(".appId}]'; \n");
		setup.append(" l_generate_offset boolean := false;\n");
		// get_prop_default splits the token with ||, so substitution cannot touch it and it
		// rebuilds the raw token at run time. For appId 100 with no apex.100.workspace property,
		// l_override_workspace keeps the text ${apex.100.workspace}. That equals
		// get_prop_default('workspace'), so the exported workspace is used.
		setup.append("\n function get_prop_default(p_prop_name varchar2)\n");
		setup.append(" return varchar2 is\n");
		setup.append(" begin  \n");
		setup.append("   return '${apex.").append(appId).append(".' || p_prop_name || '}';\n");
		setup.append(" end;  \n\n");
		setup.append(" begin  \n");
		setup.append("  apex_application_install.clear_all(); \n\n");
		setup.append("  -- set workspace \n ");
		// An override applies only when it differs from the exported value and is not the raw
		// token.
		setup.append("    if (l_override_workspace != l_workspace and l_override_workspace != get_prop_default('workspace')) then\n" +
					"      apex_application_install.set_workspace(l_override_workspace);\n");
		setup.append("  else \n");
		setup.append("      apex_application_install.set_workspace(l_workspace);         \n");
		setup.append("  end if; \n");
		setup.append("  commit;  \n\n");
		setup.append("  -- set app id \n");
		// Changing the application id sets l_generate_offset, as a changed alias does below, so
		// generate_offset is called once at the end.
		setup.append("  if (l_override_app_id != l_app_id and l_override_app_id != get_prop_default('appId')) then\n" +
					"     apex_application_install.set_application_id(l_override_app_id);");
		setup.append("\n    l_generate_offset := true;\n");
		setup.append("  else  \n");
		setup.append("      apex_application_install.set_application_id(l_app_id);\n");
		setup.append("  end if; \n\n");
		// The schema is compared only with the raw token, so any supplied schema is applied even
		// if it matches the current one.
		setup.append(" if (l_override_schema != get_prop_default('schema')) then\n" +
				"    apex_application_install.set_schema(l_override_schema);\n" +
				"  end if;\n\n");
		setup.append("  -- set alias \n");
		setup.append("  if (l_override_alias != get_prop_default('alias')) then\n" +
					"    apex_application_install.set_application_alias(l_override_alias);\n" +
					"   l_generate_offset := true;\n" +
					" end if;\n");
		setup.append("\n  -- generate offset if necessary\n");
		setup.append(" if (l_generate_offset)  then\n" +
					"    apex_application_install.generate_offset();\n" +
					" end if;\n");
		setup.append("end;  \n");
		// The slash ends the PL/SQL block, so the @ line that follows runs as its own script
		// command after the install options are set.
		setup.append("/\n");

		// String.replace removes every occurrence of the working directory, not only a leading
		// one. For example, /work/p with /work/p/dist/f100.sql gives /dist/f100.sql.
		String cleanFileName = filename;
		if (filename.contains(ProjectConfig.getCWD()))
			{
			cleanFileName = filename.replace(ProjectConfig.getCWD(), "");
			}
		// Because runOnChange is set, any change in this text, including the value after
		// sqlcl_checksum, changes the changeSet checksum and makes Liquibase run it again.
		setup.append("-- sqlcl_checksum  ").append(StageConstants.getGuid());
		setup.append("\n@").append(cleanFileName).append("\n");
		setup.append("        ]]></n0:source>\n");
		setup.append("    </n0:runApexScript>\n");
		setup.append("</changeSet>\n");

		String change = setup.toString();
		  change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", change);
		  change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
		  change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
		  change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%", "runOnChange=\"true\"", change);

		return change;
		}

	public enum Position
		{
		TOP, BOTTOM, SINGLE;
		}

	}
