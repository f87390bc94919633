/*
 * Serves requests for JavaScript modules kept in the database: creating and updating module
 * source, and returning modules, environments, call specifications and dependency data as JSON
 * through the request's content wrapper. processModule hands off to updateModule when the update
 * flag is set, and addObjectDetails picks a handler from the type string. Methods that return a
 * String signal success with "ok" and failure with a value starting "--error"; boolean methods
 * return true once a response body has been written. JSON is either built by hand with addElement
 * and encode, or produced by the database or the MOHEnvironment helper and written as returned.
 * One static reader factory is shared by every method that parses a JSON request body.
 */
package oracle.dbtools.mle_js;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.Locale;
import java.util.logging.Logger;

import oracle.dbtools.crest.imports.metadata.RequestManager;
import oracle.dbtools.crest.imports.metadata.mle_js.DBMExtractionHandlerMLE_JS;
import oracle.dbtools.crest.imports.metadata.mle_js.MOHEnvironment;
import oracle.dbtools.crest.imports.metadata.scheduling.SDW_SchedUtil;
import oracle.dbtools.crest.util.string.StringUtilities;

public class RequestProcessing implements MLEConstants {


	public static void main(String[] args) {
		
	}
	/**
	 * Stores a new module. The request body is the source code, and schema, name and optional
	 * version come from request parameters. On success it writes {"schema","name","version"} as
	 * JSON and returns "ok". If the parse step or reading the body throws, it returns a bare
	 * "--error". If the database call fails, it writes an error JSON and returns "--error"
	 * followed by a newline and the database message.
	 */
	public static String processModule(Connection conn, RequestManager.ContentWrapper cw, String type, boolean update, Logger log) {
		// The five binds, in order, are schema, name, the code as a CLOB, version and the parsed
		// metadata.
		String sql = "begin ords_sdw_mle_js.create_module(?,?,?,?,?); end;" ;
		// The branch comes before the body is read, so the input stream is consumed only once, by
		// updateModule.
		if(update)
			return updateModule(conn, cw, type, update, log);
			
		try {
		InputStream is = cw.getInputStream();
		if(is == null)
			return "--error";
			try {

				String code = new String(is.readAllBytes(), StandardCharsets.UTF_8);
				String schema = cw.getParameter("schema");
				String name = cw.getParameter("name");
				String metadata = null;
				String version = cw.getParameter("version");
				// With no version parameter, the version is a hash of the submitted code, so
				// identical source gets the same version.
				if(version == null) {
					version = MLEJS_Util.getHash(code);
				}
				// Metadata comes from parsing the JavaScript. A parse failure is caught by the
				// outer handler, so nothing is written and the result is a bare "--error".
				ModuleMetadata meta_ = AntlrAstParser.getModuleMetadataFromJS(code);
				
				metadata = AntlrAstParser.getMetadataFromJS(meta_);
				
				// With no name, nothing is stored and no body is written, yet the result is still
				// "ok".
				if(name == null || code == null) {
					return "ok";
				}
				try {
					try (PreparedStatement cs = conn.prepareStatement(sql)) {
						cs.setString(1, schema);
						cs.setString(2, name);
					    // The CLOB is created on the same connection and freed in the finally
					    // block whether or not execute succeeds.
					    Clob clob = conn.createClob();
					    clob.setString(1, code);
						cs.setClob(3, clob);
						cs.setString(4, version);
						cs.setString(5, metadata);
						
						try {
							cs.execute();
						} finally {
							clob.free();
						}

						// The content type is set only after the call succeeds, so a failure can
						// still switch to an error status.
						cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
						
						// Version is put into the JSON encoded, like schema and name.
						String res = "{\"schema\":\"" + encode(schema) + "\",\"name\":\"" + encode(name)
								+ "\",\"version\":\"" + encode(version) + "\"}";
							cw.writeBytes(res);
					}
					return "ok";
				} catch (Exception e) {
					String err = e.getMessage();
					int status = 500;
					// The status is picked by a case-insensitive search of the message. For
					// example, "...No Data Found..." gives 404, and any other failure gives 500.
					if (err.toLowerCase(Locale.ENGLISH).indexOf("no data found") > -1)
						status = 404;

					String res = "{\"schema\":\"" + encode(schema) + "\",\"name\":\"" + encode(name)
							+ "\",\"error\":\"" + encode(err) + "\"}";
					cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
					cw.setStatus(status);
					cw.writeBytes(res);
					cw.logError(" MLEJS_Util - create/update MLE JS module", e);
					return "--error\n" + err;
				}
			} catch (Exception e) {
				cw.logError(" MLEJS_Util - parse of JSON", e);
				return "--error";
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return "--error";
	}
	
	/**
	 * Updates a module using a version check. The version parameter is the version the client last
	 * saw, and the new version is a hash of the submitted code. The procedure reports a conflict
	 * by returning the stored code; a null returned code means the update was accepted.
	 */
	public static String updateModule(Connection conn, RequestManager.ContentWrapper cw, String type, boolean update, Logger log) {
		// Binds 1–6 are schema, name, code, old version, new version and metadata. Binds 7–9 are
		// out parameters: the stored version, the stored code as a BLOB and the stored metadata as
		// a CLOB.
		String sql = "{call ords_sdw_mle_js.update_module(?,?,?,?,?,?,?,?,?)}" ;
			
		try {
			InputStream is = cw.getInputStream();
		if(is == null)
			return "--error";
			try {

				String code = new String(is.readAllBytes(), StandardCharsets.UTF_8);
				String schema = cw.getParameter("schema");
				String name = cw.getParameter("name");
				String metadata = null;
				String old_version = cw.getParameter("version");
				String version = MLEJS_Util.getHash(code);
				
				ModuleMetadata meta_ = AntlrAstParser.getModuleMetadataFromJS(code);
				metadata = AntlrAstParser.getMetadataFromJS(meta_);
				if(name == null || code == null) {
					return "ok";
				}
				try {
					try (CallableStatement cs = conn.prepareCall(sql)) {
						cs.setString(1, schema);
						cs.setString(2, name);
						Clob clob = conn.createClob();
						clob.setString(1, code);
						cs.setClob(3, clob);
						cs.setString(4, old_version);
						cs.setString(5, version);
						cs.setString(6, metadata);
						
						// Out parameters must be registered before execute, or their values cannot
						// be read afterwards.
						cs.registerOutParameter(7, Types.VARCHAR);
						cs.registerOutParameter(8, Types.BLOB);
						cs.registerOutParameter(9, Types.CLOB);
						try{
						cs.execute();
						
						}catch (Exception e) {
							String err = e.getMessage();
							int status = 500;
							if (err.toLowerCase(Locale.ENGLISH).indexOf("no data found") > -1)
								status = 404;

							String res = "{\"schema\":\"" + encode(schema) + "\",\"name\":\"" + encode(name)
									+ "\",\"error\":\"" + encode(err) + "\"}";
							cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
							cw.setStatus(status);
							cw.writeBytes(res);
							return "--error\n" + err;
						} finally {
							clob.free();
						}
						// Out values are read only after a successful execute.
						String nver = cs.getString(7);
						Blob ncode = cs.getBlob(8);
						String new_code = null;
						if(ncode != null) {
							new_code = MLEJS_Util.blobToString(ncode);
						}
						Clob nmeta = cs.getClob(9);
						String meta = null;
						if(nmeta != null) {
							// CLOB positions start at 1, and the length is cast to int to fit
							// getSubString.
							meta = nmeta.getSubString(1, (int) nmeta.length());
						}
						cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
						if (new_code == null) { 

							String res = "{\"schema\":\"" + encode(schema) + "\",\"name\":\"" + encode(name)
									+ "\",\"version\":\"" + version + "\"}";
								cw.writeBytes(res);
						
						} else {
							// the module was changed meanwhile; send back the stored code as a conflict
							cw.setStatus(409);
							addChangedCode(cw, schema, name, "module already updated", 409, new_code, nver, meta, log);
						}
					}
					return "ok";
				} catch (Exception e) {
					cw.logError(" MLEJS_Util - create/update MLE JS module", e);
					return "--error";
				}
			} catch (Exception e) {
				cw.logError(" MLEJS_Util - parse of JSON", e);
				return "--error";
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return "--error";
	}
	
	/**
	 * Writes a JSON object through the wrapper's writer. Schema and name come first, then
	 * statusCode as a bare number, then error if present. Version and code are added only when
	 * code is non-null. Metadata, if present, is appended raw, so it must already be JSON text.
	 * With 409 the output starts {"schema":"S","name":"N","statusCode":409,"error":"module already
	 * updated", and so on.
	 */
	static void addChangedCode(RequestManager.ContentWrapper cw, String schema, String name, String error, int statusCode, String code, String version, String metadata, Logger log) throws IOException {
		Writer wr = cw.getWriter();
		MLEJS_Util.addOpenObjectChar(wr, true);
		addElement("schema", encode(String.valueOf(schema)), wr, true);
		addElement("name",  encode(String.valueOf(name)), wr, false);
		addElement("statusCode",  String.valueOf(statusCode), wr, false, true);
		if(error != null)
			addElement("error", encode(String.valueOf(error)), wr, false);
		// Version is tied to code rather than to its own null check, so it appears only alongside
		// code.
		if(code != null)
			addElement("version", encode(String.valueOf(version)), wr, false);
		if (code != null)
			addElement("code", encode(String.valueOf(code)), wr, false);
		if (metadata != null)
			wr.write(",\n\"metadata\":" + metadata);
		wr.write("\n}");
	}
	
	/**
	 * A reader factory with no configuration, shared by addCodeDependencies, getNewObjectDDL and
	 * isJSON_String.
	 */
	private static final JsonReaderFactory JSON = Json.createReaderFactory(Collections.emptyMap());

	/**
	 * Writes the details for one object, choosing the lookup by type. Returns false when no lookup
	 * applies, when no row is found or when the module query throws.
	 */
	public static boolean addObjectDetails(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		// When schema, name or type is missing, only the two body-driven types that need no schema
		// or name are handled. With schema and name both present, those two types fall through the
		// checks below and return false.
		if(schema == null || schema.isEmpty() || name == null || name.isEmpty() || type == null || type.isEmpty()) {
			if("code_imports".equalsIgnoreCase(type)) {
    			return addCodeImports(conn, cw, type, log);
    		}else
    		if("imported_modules".equalsIgnoreCase(type)) {
    			return addImportedModulesDeclaration(conn, cw, type, log);
    		}
			return false;
		}
		if("module".equalsIgnoreCase(type)) {
		// The lookup is by owner and name. Only the first row is used.
		String sql = "select module_owner, module_name,version, module, metadata from ALL_MLE_MODULES where module_owner = ? and module_name = ?";
		try (PreparedStatement cs = conn.prepareStatement(sql)) {
			cs.setString(1, schema);
			cs.setString(2, name);
			
			try (ResultSet rs = cs.executeQuery()) {

				if (rs.next()) {
					String version = rs.getString(3);
					Blob blob = rs.getBlob(4);
					// Module source is stored as a BLOB and turned into text by the utility
					// helper.
					String module = MLEJS_Util.blobToString(blob);
					Clob clob = rs.getClob(5);
					String metadata = null;
					if (clob != null) {
						// Metadata stays null when the column is null.
						metadata = clob.getSubString(1, (int) (clob.length()));
					}
					MLEModule mod = new MLEModule();
		    		mod.setProperty("MODULE_OWNER", schema);
		    		mod.setProperty("MODULE_NAME", name);
		    		mod.setProperty("VERSION", version); 
		    		mod.setProperty("MODULE", module); 
		    		mod.setProperty("METADATA", metadata);
		    		cw.writeBytes(mod.toJSONString());
		    		return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}else if("environment".equalsIgnoreCase(type)) {
		return addEnvDetails(conn, cw, type, schema, name, log);
	}else if("env_dependencies".equalsIgnoreCase(type)) {
		return addEnvDependencies(conn, cw, type, schema, name, log);
	}else if("module_dependencies".equalsIgnoreCase(type)) {
		return addModuleDependencies(conn, cw, type, schema, name, log);
	}else if("call_specification".equalsIgnoreCase(type)) {
		return addCall_SpecificationDetails(conn, cw, type, schema, name, log);
	}else if("module_exports".equalsIgnoreCase(type)) {
		return addModuleExports(conn, cw, type, schema, name, log);
	}else if("module_dependencies_list".equalsIgnoreCase(type)) {
		return addModuleDependenciesList(conn, cw, type, schema, name, log);
	}
	return false;
}
	
	/**
	 * Reads the environment's language options, then its import list from a second query. If the
	 * import query fails, the error is printed and the environment is still written, without
	 * imports. Returns false when the environment row does not exist.
	 */
	public static boolean addEnvDetails(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		String sql = "select language_options from ALL_MLE_ENVS where env_owner = ? and env_name = ?";
		String sqlimp = "select import_name, module_owner, module_name from ALL_MLE_ENV_IMPORTS where env_owner = ? and env_name = ?";
		try (PreparedStatement cs = conn.prepareStatement(sql)) {
			cs.setString(1, schema);
			cs.setString(2, name);
			
			try (ResultSet rs = cs.executeQuery()) {
				if (rs.next()) {
					String options = rs.getString(1);
					MLEEnvironment mod = new MLEEnvironment();
		    		mod.setProperty("ENV_OWNER", schema);
		    		mod.setProperty("ENV_NAME", name);
		    		mod.setProperty("LANGUAGE_OPTIONS", options);
		    		try (PreparedStatement ps = conn.prepareStatement(sqlimp)) {
						ps.setString(1, schema);
						ps.setString(2, name);
						try (ResultSet rs2 = ps.executeQuery()) {
							while (rs2.next()) {
								String import_name = rs2.getString(1);
								String module_owner = rs2.getString(2);
								String module_name = rs2.getString(3);
								MLEEnvironment.EnvImport imp = new MLEEnvironment.EnvImport(); 
								imp.setProperty("IMPORT_NAME", import_name);
								imp.setProperty("MODULE_OWNER", module_owner);
								imp.setProperty("MODULE_NAME", module_name);
								// Each import row becomes one import entry, added in the order the
								// query returns the rows.
								mod.addImportt(imp);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		cw.writeBytes(mod.toJSONString(false));
		    		return true;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public static boolean addCall_SpecificationDetails(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		// The database builds the whole response. Procedure details from ALL_MLE_PROCEDURES are
		// joined by object_id with ALL_PROCEDURES for the parallel, deterministic, authid and
		// result_cache flags. A nested aggregate adds a "params" array from ALL_ARGUMENTS, ordered
		// by position.
		String sql = "SELECT \r\n"
				+ "    JSON_OBJECT(m.owner, m.object_name, m.module_owner, m.module_name,  m.signature, m.env_owner, m.env_name,p.parallel, p.deterministic, p.authid, p.result_cache,\r\n"
				+ "				'params':(\r\n"
				+ "							SELECT json_arrayagg(obj format json returning clob)  \r\n"
				+ "							FROM (SELECT JSON_OBJECT('pname' : argument_name , data_type, in_out, position) obj \r\n"
				+ "							FROM ALL_ARGUMENTS a \r\n"
				+ "							WHERE \r\n"
				+ "  --a.owner = m.owner  and a.object_name = m.object_name \r\n"
				+ "							m.object_id = a.object_id\r\n"
				+ "							order by a.position)\r\n"
				+ "						 ) \r\n"
				+ "				)  pars \r\n" + " FROM ALL_MLE_PROCEDURES m, ALL_PROCEDURES p  \r\n"
				+ "  WHERE m.owner = ? and m.object_name = ? \r\n" + "   and m.object_id = p.object_id";
		try (PreparedStatement cs = conn.prepareStatement(sql)) {
			cs.setString(1, schema);
			cs.setString(2, name);
			
			try (ResultSet rs = cs.executeQuery()) {
				if (rs.next()) {
					String spec = rs.getString(1);
					cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
					cw.writeBytes(spec);
					return true;
				}
			}
		} catch (Exception e) {
			// On failure the database message is written as plain text. Errors raised while
			// reporting are swallowed, and false is returned.
			e.printStackTrace();
			try {
				cw.setContentType(MLEJS_Util.CT_TEXT);
				cw.writeBytes(e.getMessage());
				cw.logError(" MLEJS_Util - get call specification details", e);
			} catch (Exception e2) {
				
			}
			return false;
		}
		return false;
	}

	
	/**
	 * Builds an extraction helper on the same connection and writes whatever dependency text it
	 * returns. Any failure is logged, and false is returned with nothing written.
	 */
	public static boolean addEnvDependencies(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			String res = moh.getEnvironmentDependencies(conn, schema, name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("EnvDependencies - schema - "+schema+", name - "+name, e);
		}
		return false;
	}
	
	/**
	 * Module dependencies are resolved against the environment named in the optional env_owner and
	 * env_name parameters.
	 */
	public static boolean addModuleDependencies(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			String env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			String env_name = MLEJS_Util.getParameter(cw, "env_name");
			String res = moh.getModuleDependencies(conn, schema, name, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("addModuleDependencies - schema - "+schema+", name - "+name, e);
		}
		return false;
	}
	/**
	 * Same inputs as addModuleDependencies, but asks the helper for the list form of the
	 * dependencies.
	 */
	public static boolean addModuleDependenciesList(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			String env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			String env_name = MLEJS_Util.getParameter(cw, "env_name");
			String res = moh.getModuleDependenciesList(conn, schema, name, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("addModuleDependenciesList - schema - "+schema+", name - "+name, e);
		}
		return false;
	}
	
	/**
	 * Makes the same getModuleDependencies call as addModuleDependencies, with a different log
	 * label.
	 */
	public static boolean addModuleCodeDependencies(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			String env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			String env_name = MLEJS_Util.getParameter(cw, "env_name");
			String res = moh.getModuleDependencies(conn, schema, name, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("EnvDependencies - schema - "+schema+", name - "+name, e);
		}
		return false;
	}
	
	/**
	 * The body is a JSON object whose "jscode" property holds the code. Its dependencies are
	 * resolved in the given environment, and code_name is passed along.
	 */
	public static boolean addCodeDependencies(Connection conn, RequestManager.ContentWrapper cw, String type, Logger log) {
		// The empty defaults keep the log message readable when an exception is thrown before the
		// parameters are read.
		String env_name = "";
		String env_owner = "";
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			env_name = MLEJS_Util.getParameter(cw, "env_name");
			// With no env_owner parameter, the schema parameter is used as the environment owner.
			if(env_owner == null)
				env_owner = MLEJS_Util.getParameter(cw, "schema");
			String code_name = MLEJS_Util.getParameter(cw, "code_name");
			InputStream is = cw.getInputStream();
			if(is == null)
				return false;
			// The content type is set before parsing, so a parse failure leaves JSON declared but
			// no body written.
			cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
			JsonObject jdoc = JSON.createReader(is, StandardCharsets.UTF_8).readObject();
			String code = MLEJS_Util.getProperty(jdoc, "jscode");
			String res = moh.getCodeDependencies(conn, code, code_name, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("CodeDependencies - env_owner - "+env_owner+", env_name - "+env_name, e);
		}
		return false;
	}
	
	/**
	 * Unlike addCodeDependencies, the body here is raw source code, not JSON. The helper resolves
	 * its imports against the given environment.
	 */
	public static boolean addCodeImports(Connection conn, RequestManager.ContentWrapper cw, String type, Logger log) {
		String env_name = "";
		String env_owner = "";
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			env_name = MLEJS_Util.getParameter(cw, "env_name");
			InputStream is = cw.getInputStream();
			if(is == null)
				return false;
			String code = new String(is.readAllBytes(), StandardCharsets.UTF_8);
			cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
			String res = moh.getResolvedImports(conn, code, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("CodeImports - env_owner - "+env_owner+", env_name - "+env_name, e);
		}
		return false;
	}
	
	/**
	 * Also takes raw source. It writes the declarations of the modules that the source's imports
	 * refer to, as produced by the helper.
	 */
	public static boolean addImportedModulesDeclaration(Connection conn, RequestManager.ContentWrapper cw, String type, Logger log) {
		String env_name = "";
		String env_owner = "";
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			env_owner = MLEJS_Util.getParameter(cw, "env_owner");
			env_name = MLEJS_Util.getParameter(cw, "env_name");
			InputStream is = cw.getInputStream();
			if(is == null)
				return false;
			String code = new String(is.readAllBytes(), StandardCharsets.UTF_8);
			cw.setContentType(MLEJS_Util.CT_JSON_UTF8);
			String res = moh.getModulesDeclarationForImports(conn, code, env_owner, env_name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("CodeImports - env_owner - "+env_owner+", env_name - "+env_name, e);
		}
		return false;
	}

	/**
	 * Writes the exports the module itself declares, as returned by the helper.
	 */
	public static boolean addModuleExports(Connection conn, RequestManager.ContentWrapper cw, String type, String schema, String name, Logger log) {
		try {
			DBMExtractionHandlerMLE_JS handler = new DBMExtractionHandlerMLE_JS(conn);
			MOHEnvironment moh = new MOHEnvironment(handler);
			String res = moh.getModuleOwnExports(conn, schema, name, cw);
			cw.writeBytes(res);
			return true;
		} catch (Exception e) {
			cw.logError("EnvDependencies - schema - "+schema+", name - "+name, e);
		}
		return false;
	}
	/**
	 * Parses the body as a JSON object and returns, trimmed, the DDL the scheduling utility
	 * generates for the lower-cased type. Returns "--error" when there is no body or when parsing
	 * or generation fails.
	 */
	public static String getNewObjectDDL(Connection conn, RequestManager.ContentWrapper cw, String type, Logger log) {
		
		InputStream is = null;
		try {
			is = cw.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(is != null) {
			try {
				JsonObject jdoc = JSON.createReader(is, StandardCharsets.UTF_8).readObject();
				String ddl = SDW_SchedUtil.getNewObjectDDL(conn, type.toLowerCase(), jdoc);
				return ddl.trim();
			} catch (Exception e) {
				cw.logError(" Scheduling getNewObjectDDL() - parse of JSON", e);
				return "--error";
			}
		}
		return "--error";
	}

	/**
	 * True only if the text parses as a JSON object. Arrays, scalars and any exception, including
	 * errors, give false.
	 */
	static boolean isJSON_String(String str) { 
        try (InputStream is = MLEJS_Util.getInputStream(str)) { 
        	JSON.createReader(is, StandardCharsets.UTF_8).readObject(); 
            return true; 
        } 
        catch (Throwable e) { 
            return false; 
        } 
    } 
	
	
	static void addElement(String tagname,String value, Writer sb, boolean first) {
		addElement(tagname, value, sb, first, false);
	}

	/**
	 * Writes one member: a comma unless it is the first, then a newline, the quoted key, and the
	 * value either quoted or, when numOrbool is set, bare. For example,
	 * ("statusCode","409",w,false,true) writes ,\n"statusCode":409. The value is written as given,
	 * so callers encode it first. Write failures are logged, not thrown.
	 */
	static void addElement(String tagname,String value, Writer sb, boolean first, boolean numOrbool) {
		try {
			String code = tagname;
			if (!first)
				sb.write(',');
			sb.write("\n\"");
			sb.write(code);
			if(!numOrbool) {
				sb.write("\":\"");
				sb.write(value);
				sb.write("\"");
			}else {
				sb.write("\":");
				sb.write(value);
			}
		} catch (IOException e) {
			oracle.dbtools.crest.util.logging.Logger.error(e);
		}
	}
	
	/**
	 * Delegates to the shared string utility. Callers use it for values they place inside quoted
	 * JSON strings.
	 */
	public static String encode(String str) {
		return StringUtilities.encodeAttributeValueJSON(str);
	}

}
