/*
 * Builds the text of a DBMS_DATAPUMP PL/SQL block from the arguments held in a Data Pump model,
 * appending one rendered StringTemplate fragment at a time to the model's generated SQL and
 * recording each value as a named bind in the model's bind map. genSQL drives a fixed sequence of
 * private section generators. Each generator clears the shared property map, fills it, and renders
 * a named template from a lazily loaded group file. Bind names are built from counters or option
 * sub-program ids, so the bind map and the SQL text must stay in step.
 */
package oracle.dbtools.extension.datapump.generators;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpGenOptions;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.common.DataPumpOption;
import oracle.dbtools.extension.datapump.common.DataPumpOption.ParameterType;
import oracle.dbtools.extension.datapump.common.DataPumpOption.SubProgram;
import oracle.dbtools.rest.RestMessages;

import org.stringtemplate.v4.NoIndentWriter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * This class generates the DBMS_DATAPUMP SQL from the Data Pump model. When a
 * cloud credential is given, the dump files are taken from the dump URI option,
 * otherwise from the dump file option in the dump directory.
 */
public class DataPumpGenerator {
	
	/**
	 * Classpath resource path; it is resolved through this class's own class loader in
	 * getTemplateGroup.
	 */
	private final static String DATAPUMP_GROUP_FILE = "oracle/dbtools/extension/datapump/generators/templates/datapump.stg";
	private DataPumpModel             _model;
	private DataPumpArguments         _args;
	/**
	 * Set by genSQL before any option lookups, since DataPumpGenOptions.getOptions is keyed by
	 * this operation.
	 */
	private DataPumpOption.Operation  _operation;
	private STGroup                   _templateGroup;
	/**
	 * Scratch map reused by every section; each generator clears it first so properties from an
	 * earlier template never leak into the next one.
	 */
	private Map<String, Object>       _templateProps = new HashMap<String,Object>();

	/**
	 * Constructor for the SQL Generator.
	 * 
	 * @param model containing Data Pump arguments/binds/SQL
	 */
	public DataPumpGenerator(DataPumpModel model) {
		_model = model;
		// Arguments are read once at construction; later changes to the model's argument object
		// are seen only if getArgs returns a live reference.
		_args = _model.getArgs();
	}
	
	/**
	 * Generates the SQL for DBMS_DATAPUMP by calling the submethods for each
	 * section. In debug, verbose or no execute mode the generated SQL is logged.
	 */
	public void genSQL() {
		
		if (_model.isVerbose() || _model.isDebug())
			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_GEN"));
		
		// Import is checked after export, so if both flags are set the operation ends up as
		// IMPORT; if neither is set it stays null.
		if (_model.isExport()) {
			_operation = DataPumpOption.Operation.EXPORT;
		}
		
		if (_model.isImport()) {
			_operation = DataPumpOption.Operation.IMPORT;
		}
		// The order follows the DBMS_DATAPUMP call sequence: the job must be opened before files,
		// filters and parameters are added, and START_JOB must come after all of them.
		genStart();
		genOpen();
		genParallel();

		genFiles();
		genMetadataFilters();
		
		// Schema and tablespace remaps apply only to imports, so exports skip these two sections.
		if (_model.isImport()) {
			genRemapSchema();
			genRemapTablespace();
		}
		
		genNameValue(SubProgram.DATA_FILTER, "dataFilter");
		genNameValue(SubProgram.PARAMETER,   "setParameter");
		genNameValue(SubProgram.METADATA_TRANSFORM, "metadataTransform");
		
		genTemplate("startJob");
		genWait();
		genTemplate("finish");

		// Binds are shown only for no-execute or verbose runs; debug alone logs the SQL without
		// the binds.
		if (_model.isDebug()  || _model.isVerbose() || _model.isNoExec()) {
			_model.getToolLogger().log(_model.getGenSql());
			if (_model.isNoExec() || _model.isVerbose())
				_model.showBinds("GEN");
		}
		
		if (_model.isVerbose() || _model.isDebug())
			_model.getToolLogger().logProcessEnd();
	}

	
	private void genStart() {
		_templateProps.clear();
		_templateProps.put("JOBNAME",  (String) _args.get("jobname"));
		// The job name goes into the template directly rather than as a bind; a non-String jobname
		// argument would fail the cast above.
		_model.appendGenSql(getTemplate("start", _templateProps));
	}
	
	private void genOpen() {
		_templateProps.clear();
		// Fills the open template with one placeholder and one bind per OPEN option for the
		// current operation.
		handleOptions(SubProgram.OPEN);
		_model.appendGenSql(getTemplate("open", _templateProps));
	}
	
	private void genParallel() {
		_templateProps.clear();
		Object degreeObj = _args.get("parallel");
		// Only Integer or String values are used; any other type leaves degree null and no
		// parallel call is emitted.
		if (degreeObj != null) {
			String degree = null;
			if (degreeObj instanceof Integer) {
				degree = ((Integer)degreeObj).toString();
			} else if (degreeObj instanceof String) {
				degree = (String)degreeObj;
			}
			// A degree of 1 is skipped after trimming, so " 1 " emits nothing, while Integer 4
			// becomes "4" and produces a setParallel fragment.
			if (degree != null && !degree.trim().equals("1")) {
				_templateProps.put("DEGREE", degree);
				_model.appendGenSql(getTemplate("setParallel", _templateProps));
			}
		}
	}
	
	/**
	 * With a credential, generate a cloud dump file entry for each dump URI,
	 * otherwise a local dump file entry for each dump file name. Then generate
	 * the log file entry.
	 */
	private void genFiles() {

		String dumpcred = (String) _args.get("credential");
		String dumpdir = (String) _args.get("dumpdirectory");
		DataPumpOption opt = null;
		
		// The dumpuri list must be non-null here because the loop iterates it directly.
		if (dumpcred != null) {
			// Generate locations (filenames) plus other info
			@SuppressWarnings("unchecked")
			List<String> dumpUris = (List<String>) _args.get("dumpuri");
			opt = DataPumpGenOptions.getOption("dumpuri");
			int count = 1;
			// Each URI gets its own numbered binds; for two URIs the first uses FILESIZE1,
			// CREDENTIAL1 and <id>_DMP1, the second FILESIZE2, CREDENTIAL2 and <id>_DMP2, all
			// sharing the same filesize and credential values.
			for (String uri:dumpUris) {
				_templateProps.clear();
				String bindName = "FILESIZE" + count;
				_model.getGenBinds().put(bindName, (String)_args.get("filesize"));
				_templateProps.put("filesize", ":" + bindName);
				// Reuse is passed as a literal 1 or 0, not as a bind.
				_templateProps.put("reusefile", _model.isArgTrue("reusefile")?1:0);
				
				bindName = "CREDENTIAL" + count;
				_model.getGenBinds().put(bindName, dumpcred);
				_templateProps.put("credentialname", ":" + bindName);
				
				bindName = opt.getSubProgramId() + "_DMP" + count;
				_model.getGenBinds().put(bindName, uri);
				_templateProps.put("uriname", ":" + bindName);
				_model.appendGenSql(getTemplate("genCloudDumpFileMultiple", _templateProps));
				count++;
			}
		} else {
			@SuppressWarnings("unchecked")
			List<String> dumpfiles = (List<String>) _args.get("dumpfile");
			@SuppressWarnings("unchecked")
			List<String> dumpFiles = (List<String>) _args.get("dumpfile");
			int count = 1;
			// Same numbering as the cloud branch: the n-th file gets FILESIZEn plus directory and
			// file binds whose names end in _DMPn and differ only by their option's sub-program id
			// prefix.
			for (String file:dumpFiles) {
				_templateProps.clear();
				_model.getGenBinds().put("FILESIZE" + count, (String) _args.get("filesize"));
				_templateProps.put("filesize", ":FILESIZE" + count);
				_templateProps.put("reusefile", _model.isArgTrue("reusefile")?1:0);
				
				opt = DataPumpGenOptions.getOption("dumpdirectory");
				String dumpDirBind = opt.getSubProgramId() + "_DMP" + count;
				_model.getGenBinds().put(dumpDirBind, dumpdir);
				_templateProps.put("directoryname", ":" + dumpDirBind);
				 
				opt = DataPumpGenOptions.getOption("dumpfile");
				String dumpfile = file;
				String dumpFileBind = opt.getSubProgramId() + "_DMP" + count;
				// A null list entry falls back to the job name plus ".DMP".
				_model.getGenBinds().put(dumpFileBind, dumpfile != null ? dumpfile : ((String) _args.get("jobname")) + ".DMP");
				_templateProps.put("filename", ":" + dumpFileBind);
				_model.appendGenSql(getTemplate("genDumpFileMultiple", _templateProps));
				count++;
			}
		}
		
		_templateProps.clear();
		String logdir = (String) _args.get("logdirectory");
		
		opt = DataPumpGenOptions.getOption("logdirectory");
		// The log directory and log file binds are each named with their own option's sub-program
		// id plus "_LOG"; a null logfile falls back to the job name plus ".LOG".
		_model.getGenBinds().put(opt.getSubProgramId() + "_LOG", logdir);

		opt = DataPumpGenOptions.getOption("logfile");
		String logfile = (String)_args.get("logfile");
		_model.getGenBinds().put(opt.getSubProgramId() + "_LOG", logfile != null ? logfile : ((String) _args.get("jobname") + ".LOG"));

		// genLogFile is rendered without properties, so it can reach these values only through the
		// bind names above.
		_model.appendGenSql(getTemplate("genLogFile"));
	}

	
	private void genRemapSchema() {
		_templateProps.clear();
		List<String> valList = new ArrayList<String>();
		DataPumpOption opt = DataPumpGenOptions.getOption("remapschemas");
		_templateProps.put("name", opt.getSubProgramId());
		@SuppressWarnings("unchecked")
		Map<String, String> remaps = (Map<String, String>) _args.get("remapschemas");
		if (remaps != null && !remaps.isEmpty()) {
			int count = 1;
			String bindName = "";
			// Each entry uses two consecutive counter values, so the first remap binds REMAP1
			// (old) and REMAP2 (new), the second REMAP3 and REMAP4; entry order is whatever the
			// map's iteration order is.
			for (Entry<String,String> entry : remaps.entrySet()) {
				bindName = "REMAP" + count;
				_model.getGenBinds().put(bindName, entry.getKey());
				_templateProps.put("oldval", ":" + bindName);
				count++;
				bindName = "REMAP" + count;
				_model.getGenBinds().put(bindName, entry.getValue());
				_templateProps.put("newval", ":" + bindName);
				count++;
				// The "name" property set before the loop is kept for every entry because the map
				// is not cleared inside the loop.
				_model.appendGenSql(getTemplate("metadataRemap", _templateProps));
			}
		}
	}
	
	private void genRemapTablespace() {
		_templateProps.clear();
		List<String> valList = new ArrayList<String>();
		DataPumpOption opt = DataPumpGenOptions.getOption("remaptablespaces");
		_templateProps.put("name", opt.getSubProgramId());
		@SuppressWarnings("unchecked")
		Map<String, String> remaps = (Map<String, String>) _args.get("remaptablespaces");
		if (remaps != null && !remaps.isEmpty()) {
			int count = 1;
			String bindName = "";
			// Same pairing as schema remaps but with a REMAPTABLESPACE prefix, keeping these binds
			// apart from REMAPn names in the same bind map.
			for (Entry<String,String> entry : remaps.entrySet()) {
				bindName = "REMAPTABLESPACE" + count;
				_model.getGenBinds().put(bindName, entry.getKey());
				_templateProps.put("oldval", ":" + bindName);
				count++;
				bindName = "REMAPTABLESPACE" + count;
				_model.getGenBinds().put(bindName, entry.getValue());
				_templateProps.put("newval", ":" + bindName);
				count++;
				_model.appendGenSql(getTemplate("metadataRemap", _templateProps));
			}
		}
	}

	
	/**
	 * Generate SQL for metadata filters: schemas, include/exclude expressions and
	 * lists, name expressions and lists by object type, and excluded objects.
	 */
	private void genMetadataFilters() {
		_templateProps.clear();
		// All schemas go into a single metadataFilter call as a list of binds SCHEMA1, SCHEMA2 and
		// so on.
		List<String> schemasList = (List<String>)_args.get("schemas");
		List<String> valList = new ArrayList<String>();
		if ( schemasList != null ) {
			DataPumpOption opt = DataPumpGenOptions.getOption("schemas");
			int count = 1;
			String bindName = "";
			for (String schema:schemasList) {
				bindName = "SCHEMA" + count;
				_model.getGenBinds().put(bindName, schema);
				valList.add(":" + bindName);
				count++;
			}

			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("valList",  valList);
			_model.appendGenSql(getTemplate("metadataFilter", _templateProps));
		}
		
		_templateProps.clear();
		String eExpr = (String) _args.get("excludeexpr");
		// Exclude and include expressions each produce one filter with a fixed bind name,
		// EXCLUDEX1 or INCLUDEX1.
		if (eExpr != null) {
			DataPumpOption opt = DataPumpGenOptions.getOption("excludeexpr");
			int count = 1;
			String bindName = "EXCLUDEX" + count;
			_model.getGenBinds().put(bindName, eExpr);
			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("expr", ":" + bindName);
			_model.appendGenSql(getTemplate("metadataFilterExpr", _templateProps));
		}
		
		_templateProps.clear();
		List<String> xList = (List<String>)_args.get("excludelist");
		if (xList != null) {
			DataPumpOption opt = DataPumpGenOptions.getOption("excludelist");
			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("exprList",  genBindsForList(xList, "EXCLUDEL"));
			_model.appendGenSql(getTemplate("metadataFilterList", _templateProps));
		}

		_templateProps.clear();
		String iExpr = (String) _args.get("includeexpr");
		if (iExpr != null) {
			DataPumpOption opt = DataPumpGenOptions.getOption("includeexpr");
			int count = 1;
			String bindName = "INCLUDEX" + count;
			_model.getGenBinds().put(bindName, iExpr);
			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("expr", ":" + bindName);
			_model.appendGenSql(getTemplate("metadataFilterExpr", _templateProps));
		}
		
		_templateProps.clear();
		xList = (List<String>)_args.get("includelist");
		if (xList != null) {
			DataPumpOption opt = DataPumpGenOptions.getOption("includelist");
			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("exprList",  genBindsForList(xList, "INCLUDEL"));
			_model.appendGenSql(getTemplate("metadataFilterList", _templateProps));
		}

		_templateProps.clear();
		// The option is looked up even when no name expressions are given, so a missing nameexpr
		// option definition would fail here regardless of the arguments.
		DataPumpOption opt = DataPumpGenOptions.getOption("nameexpr");
		_templateProps.put("name", opt.getSubProgramId());
		@SuppressWarnings("unchecked")
		Map<String, String> typeNamesX = (Map<String, String>)_args.get("nameexpr");
		if ( typeNamesX != null && !typeNamesX.isEmpty() ) {  //One object type, multiple objnames
			int count = 1;
			String bindName = "";
			// One filter per object type; TYPEXn and NAMEXn share the same counter, and the map is
			// cleared after each entry so the next type starts fresh.
			for (Entry<String,String> entry : typeNamesX.entrySet() ) {
				bindName = "TYPEX" + count;
				_model.getGenBinds().put(bindName, entry.getKey());
				_templateProps.put("name", opt.getSubProgramId());
				_templateProps.put("type", ":" + bindName);
				bindName = "NAMEX" + count;
				_model.getGenBinds().put(bindName, entry.getValue());
				_templateProps.put("expr", ":" + bindName);
				_model.appendGenSql(getTemplate("metadataFilterExprByType", _templateProps));
				count++;
				_templateProps.clear();
			}
		}

		_templateProps.clear();
		opt = DataPumpGenOptions.getOption("namelist");
		@SuppressWarnings("unchecked")
		Map<String, List> typeNamesL = (Map<String, List>)_args.get("namelist");
		if ( typeNamesL != null && !typeNamesL.isEmpty() ) {  //One object type, multiple objnames
			int count = 1;
			String bindName = "";
			for (Entry<String,List> entry : typeNamesL.entrySet() ) {  // Multiple types
				bindName = "TYPEL" + count;
				_model.getGenBinds().put(bindName, entry.getKey());
				_templateProps.put("name", opt.getSubProgramId());
				_templateProps.put("type", ":" + bindName);
				// The prefix carries the type counter and an underscore, so the first type's names
				// bind as NAMEL1_1, NAMEL1_2 and the second type's as NAMEL2_1, which keeps lists
				// from different types apart.
				_templateProps.put("exprList",  genBindsForList(entry.getValue(), "NAMEL" + count + "_"));
				_model.appendGenSql(getTemplate("metadataFilterListByType", _templateProps));	
				_templateProps.clear();
				count++;
			}
		}
		
		_templateProps.clear();
		String excludeLong = (String)_args.get("excludedwcs");
		if (excludeLong != null) {
			// Keeps only the text between the first "(" and the last ")" and strips all quotes;
			// for example IN ('TABLE', "INDEX") becomes "TABLE, INDEX". The value must contain a
			// closing parenthesis, since lastIndexOf returning -1 makes substring throw.
			excludeLong = excludeLong.substring(excludeLong.indexOf("(")+1, excludeLong.lastIndexOf(")")).replace("'", "").replace("\"","");
			// Splitting "TABLE, INDEX" gives two items, which are trimmed and bound as
			// EXCLUDE1=TABLE and EXCLUDE2=INDEX.
			String [] excludeArray = excludeLong.split(",");
			List<String> val2List = new ArrayList<String>();
			opt = DataPumpGenOptions.getOption("excludedwcs");
			int count = 1;
			String bindName = "";
			for (String exclude:excludeArray) {
				bindName = "EXCLUDE" + count;
				_model.getGenBinds().put(bindName, exclude.trim());
				val2List.add(":" + bindName);
				count++;
			}
			_templateProps.put("name", opt.getSubProgramId());
			_templateProps.put("valList", val2List);
			_model.appendGenSql(getTemplate("metadataFilter",_templateProps));
		}
	}
	
	
	/**
	 * Generate the name  => value for SubPrograms: DATA_FILTER, PARAMETER or METADATA_TRANSFORM.
	 * 
	 * @param subProgram whose options are generated
	 * @param template name of the template used for each option
	 */
	private void genNameValue(SubProgram subProgram, String template) {
		_templateProps.clear();
		Map<String,DataPumpOption> options = DataPumpGenOptions.getOptions(_operation, subProgram);
		for (Map.Entry<String, DataPumpOption> entry:options.entrySet()) {
			DataPumpOption opt = entry.getValue();
			String key = entry.getKey();
			String arg = null;
			Object argObj = _args.get(key);
			if (argObj != null) {
				// Boolean arguments are turned into text so they pass the empty check; any other
				// non-String type would fail the cast.
				if ( argObj instanceof Boolean ) {
					arg = argObj.toString();
				} else {
					arg = (String)argObj;
				}					
				if (arg != null && !arg.isEmpty()) {
					String bindName = ":" + opt.getSubProgramId();
					_templateProps.put("name", opt.getSubProgramId());
					// BOOLEAN options are inlined as 1 or 0, and NUMBER and PLSQL options are
					// inlined as raw text. All other types become a bind named by the sub-program
					// id, so that value never enters the SQL text.
					if (opt.getParameterType() == ParameterType.BOOLEAN) {
						_templateProps.put("value", _model.isArgTrue(key)?1:0);
					} else if (opt.getParameterType() == ParameterType.NUMBER || opt.getParameterType() == ParameterType.PLSQL) {
						_templateProps.put("value", arg);
					} else {
						_templateProps.put("value", bindName);
						_model.getGenBinds().put(opt.getSubProgramId(), arg);
					}
					// One fragment is appended per non-empty option; the map is not cleared
					// between options, but every rendered key is overwritten each time.
					_model.appendGenSql(getTemplate(template, _templateProps));
				}
			}
		}		
	}
	
	/**
	 * Add options to the template property list
	 * 
	 * @param subProg whose options are added as binds
	 */
	private void handleOptions(SubProgram subProg) {
		Map<String,DataPumpOption> options = DataPumpGenOptions.getOptions(_operation, subProg);
		for (Map.Entry<String, DataPumpOption> entry:options.entrySet()) {
			DataPumpOption opt = entry.getValue();
			// Every OPEN option is added whether or not an argument was given, so a missing
			// argument is stored as a null bind value.
			String bindName = ":" + opt.getSubProgramId();
			_templateProps.put(opt.getSubProgramId(), bindName);
			_model.getGenBinds().put(opt.getSubProgramId(), (String)_args.get(entry.getKey()));
		}	
	}
	
	
	/**
	 * If the wait option is true, generate the wait clause.
	 */
	private void genWait() {
		if (_model.isArgTrue("wait")) {
			genTemplate("wait");
		}		
	}
	
	/**
	 * Generate binds for the list given. Starts at numeral 1 and increments
	 * while generating binds.
	 * 
	 * @param list to generate bind variables for
	 * @param bindPrefix string to use for bind name prefix (e.g., EXCLUDEL)
	 * @return bind list val1 val2 val3 ..., or null if the list is null
	 */
	private List<String> genBindsForList(List<String> list, String bindPrefix) {
		if (list != null) {
			List<String> valList = new ArrayList<String>();
			int count = 1;
			String bindName = "";
			for (String type:list) {
				// For prefix EXCLUDEL and list ["A","B"], the method binds EXCLUDEL1=A and
				// EXCLUDEL2=B and returns [":EXCLUDEL1", ":EXCLUDEL2"].
				bindName = bindPrefix + count;
				_model.getGenBinds().put(bindName, type);
				valList.add(":" + bindName);
				count++;
			}
			return valList;
		}
		// Reached only when list is null, so the caller receives null and the template gets a null
		// list property.
		return list;
	}
	
	/**
	 * Use string template to generate SQL
	 * 
	 * @param template name of the template to use
	 */
	private void genTemplate(String template) {
		_model.appendGenSql(getTemplate(template));	
	}

	/**
	 * Get the string template group for the Data Pump SQL templates
	 * 
	 * @return templateGroup
	 */
	private STGroup getTemplateGroup() {
		if (_templateGroup == null) {
			// The thread's context loader is swapped for this class's loader while the group file
			// is read, so the resource is found through the loader that holds this class. It is
			// put back in the finally block even if loading throws.
			ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			try {
				// The group is created only once per generator and cached in the field for all
				// later templates.
				_templateGroup = new STGroupFile(DATAPUMP_GROUP_FILE);
			} finally {
				Thread.currentThread().setContextClassLoader(ctxLoader);
			}

		}
		return _templateGroup;
	}
	
	/**
	 * Get specific template inside the group
	 * 
	 * @param templateName to use
	 * @return the rendered template if found, or null otherwise
	 */
	private String getTemplate(String templateName) {
		return getTemplate(templateName, null);
	}
	
	/**
	 * Get specific template inside the group and fill in parameters for placeholder 
	 * 
	 * @param templateName to use
	 * @param properties to values to use for template placeholders
	 * @return the rendered template if found, or null otherwise
	 */
	private String getTemplate(String templateName, Map<String,Object> properties) {
		if (getTemplateGroup() != null) {
			ST st = getTemplateGroup().getInstanceOf(templateName);
			if (st != null) {
				if (properties != null) {
					Set<String> keys = properties.keySet();
					// Each property becomes a template attribute of the same name, so the map keys
					// must match the attribute names declared by the template.
					for (String k : keys) {
						st.add(k, properties.get(k));
					}
				}
				@SuppressWarnings("resource")
				NoIndentWriter out = new NoIndentWriter(new StringWriter());
				try {
					st.write(out);
				} catch (IOException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getLocalizedMessage(), e);
				}
				// The returned text comes from render(), not from the writer filled above.
				return st.render();
			}
			// A missing template is only logged; the caller receives null as the fragment.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,RestMessages.format("GEN_TEMPLATE_NOT_FOUND", new Object[]{templateName}));;	
		} else {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,RestMessages.format("GEN_GROUP_FILE_NOT_FOUND", new Object[]{DATAPUMP_GROUP_FILE}));;	
		}
		return null;
	}

}
