/*
 * Loads the T-SQL emulation package spec and body from classpath resources, adjusts the spec, and
 * returns both either as a TranslationResult or as one script. The spec always passes through
 * setDatabaseType, which swaps its Sybase database-type line for the SQL Server one only when the
 * SQL Server setting is asked for. Table-trigger collection types, when given, are inserted just
 * before the spec's last "END UTILS;". Each call rereads both resources, so changes made to one
 * result never carry into the next.
 */
package oracle.dbtools.migration.parser.tsql;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.util.FileUtil;

public class EmulationManager {
	public static final String EMULATIONPKGNAME = "utils";
	public static final String EMULATIONPKGHEADER = "emulation/utils.pks";
	private static final String EMULATIONPKGBODY = "emulation/utils.pkb";

	public static final String EMULATION_SYBASETYPE_SETTING = "DATABASE_TYPE       VARCHAR2(10)  :=  SYBASE;";
	public static final String EMULATION_SQLSERVERTYPE_SETTING = "DATABASE_TYPE       VARCHAR2(10)  :=  SQLSERVER;";
	private static EmulationManager m_em = null;

	/**
	 * Puts the adjusted spec in the result as the main object and the unchanged body as the only
	 * extra object, both under the same reference. A null or blank tableTriggerTypes leaves the
	 * spec as loaded.
	 */
	public TranslationResult getEmulationPackage(TranslationDBObjectReference reference, Object connectionName, ITranslationContext context, boolean type, String sqlServerTypeSetting, String tableTriggerTypes){
		StringBuffer sbPackageSpecification = new StringBuffer();
		StringBuffer sbPackageBody = new StringBuffer();

		sbPackageBody = getEmulationBody();

		sbPackageSpecification = getEmulationHeader();
		sbPackageSpecification = setDatabaseType(sbPackageSpecification,sqlServerTypeSetting);
		if(tableTriggerTypes != null && !tableTriggerTypes.trim().equals("")){
			sbPackageSpecification = setTableTriggerCollectionTypes(sbPackageSpecification,tableTriggerTypes);
		}
		ArrayList emulationPackages = new ArrayList();
		TranslationDBObject dbObject = new TranslationDBObject(reference,sbPackageSpecification.toString());
		emulationPackages.add(new TranslationDBObject(reference,sbPackageBody.toString()));
		TranslationResult tResult = new TranslationResult(dbObject,emulationPackages,null);
		return tResult;
	}

	/**
	 * Inserting at lastIndexOf keeps the types inside the package, ahead of its closing END UTILS;
	 * the trailing newline keeps that closing line on its own line.
	 */
	private StringBuffer setTableTriggerCollectionTypes(
			StringBuffer sbPackageSpecification, String tableTriggerTypes) {
	
		//\n need to make the file readable
		return sbPackageSpecification.insert(sbPackageSpecification.lastIndexOf("END UTILS;"), tableTriggerTypes+"\n");
	}

	private StringBuffer setDatabaseType(
			StringBuffer sbPackageSpecification,String sqlServerTypeSetting) {
		// Only a case-insensitive match on the SQL Server setting changes anything; any other
		// value, including the Sybase setting or null, keeps the resource text as it is.
		if(sqlServerTypeSetting != null && sqlServerTypeSetting.equalsIgnoreCase(EmulationManager.EMULATION_SQLSERVERTYPE_SETTING)){
			int locationOfIdentifier=sbPackageSpecification.indexOf(EmulationManager.EMULATION_SYBASETYPE_SETTING);
			sbPackageSpecification = sbPackageSpecification.replace(locationOfIdentifier,
			locationOfIdentifier+EmulationManager.EMULATION_SYBASETYPE_SETTING.length(),
			EmulationManager.EMULATION_SQLSERVERTYPE_SETTING);
		}
		return sbPackageSpecification;
	}

	private StringBuffer getEmulationHeader() {
		return fileToString(EMULATIONPKGHEADER);
	}

	private StringBuffer fileToString(String sResName) {
		StringBuffer sb = null;
		ClassLoader classLoader = getClass().getClassLoader();
		// The resource is found through this class's loader, so the paths in the constants are
		// relative to the classpath root.
		InputStream itemInputFile = classLoader.getResourceAsStream(sResName);
		try {
			sb = new StringBuffer(FileUtil.inputStreamToString(itemInputFile));
		} catch (IOException e) {
		}
		return sb;
	}

	private StringBuffer getEmulationBody() {
		return fileToString(EMULATIONPKGBODY);
	}

	public static EmulationManager getEmulationManager() {
		return new EmulationManager();
	}

	public String getEmulationPackageName() {
		return EMULATIONPKGNAME;
	}

	/**
	 * Builds a single script of spec then body, each followed by a line holding only a slash, so
	 * the two can be run one after the other as separate statements.
	 */
	public String getEmulationPackage(String sqlServerTypeSetting) {
		StringBuffer emulationBodyPackage = getEmulationBody(); //package body or other
		StringBuffer emulationHeaderPackage = getEmulationHeader();
		emulationHeaderPackage = setDatabaseType(emulationHeaderPackage,sqlServerTypeSetting);
		emulationHeaderPackage.append("\n/\n");
		emulationHeaderPackage.append(emulationBodyPackage+"\n/\n");
		return emulationHeaderPackage.toString();
	}

}
