/*
 * Builds SQL that undoes a captured object: foreign-key constraints and grants by rewriting their
 * stored DDL, and anything else as a DROP of its quoted schema-qualified name.
 */
package oracle.dbtools.extension.project.commands.stage.generators;

import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;

import org.apache.commons.lang3.StringUtils;

public class DropDdlGenerator {
	public static String getDrop(DbDiffObject entry) {
		StringBuilder sql = new StringBuilder();
		if ("REF_CONSTRAINT".equalsIgnoreCase(entry.getObjectType())) {
			String dropsql = entry.getMasterFileContent();
			// The content must hold the -- sqlcl_snapshot marker; the marker and everything after
			// it are discarded.
			dropsql = dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
			// whole-word match so identifiers containing "add" are left intact
			dropsql = dropsql.replaceAll("(?i)\\badd\\b", "drop");
			int loc = StringUtils.indexOfIgnoreCase(dropsql, "FOREIGN KEY");
			// Cuts at the space before FOREIGN KEY, so ALTER TABLE t ADD CONSTRAINT fk FOREIGN KEY
			// (c) becomes ALTER TABLE t drop CONSTRAINT fk.
			sql.append(dropsql, 0, loc - 1);
		} else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(), "GRANT")) {
			String dropsql = entry.getMasterFileContent();
			dropsql = dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
			// whole-word matches so identifiers containing "grant" or "to" are left intact
			dropsql = dropsql.replaceAll("(?i)\\s+with\\s+grant\\s+option\\b", "");
			dropsql = dropsql.replaceAll("(?i)\\bgrant\\b", "revoke");
			dropsql = dropsql.replaceAll("(?i)\\bto\\b", "from");
			sql.append(dropsql);
		} else {
			sql.append("DROP ");
			sql.append(SchemaGenerator.typeNameTransform.getOrDefault(entry.getObjectType(), entry.getObjectType()))
					.append(" ");
			sql.append("\"").append(entry.getSchema()).append("\".");
			sql.append("\"").append(entry.getObjectName()).append("\"");
			// This check is case-sensitive, unlike the type checks above.
			if ("TABLE".equals(entry.getObjectType())) {
				sql.append(" CASCADE CONSTRAINTS");
			}
		}
		return sql.toString();
	}
}
