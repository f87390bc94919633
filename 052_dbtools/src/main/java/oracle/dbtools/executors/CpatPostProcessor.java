/*
 * Turns the JSON report from a premigration run into a text summary written to the model's session
 * context. run hands the model's JSON file to process. In properties mode, process prints only the
 * user file locations. In advise mode, it calls setNonArray and getTotals to fill an internal
 * Properties table, then builds the banner from that table. Values are read back through p, which
 * gives an empty string for any key never set, and all wording comes from PostProcessorResources.
 */
package oracle.dbtools.executors;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.PostProcessorResources;
import oracle.dbtools.common.CpatModel;
import oracle.dbtools.utilities.CpatJsonUtils;

public class CpatPostProcessor {
    
    private Path _jsonPath;
    private final CpatJsonUtils jUtil = new CpatJsonUtils();
    /**
     * Map severity numbers to result names and back; getTotals fills them from the report's
     * checkResultDescriptions.
     */
    private HashMap<Integer, String> nToString = new HashMap<>();
    private HashMap<String, Integer> stringToN = new HashMap<>();
    /**
     * Holds the computed summary values under the key constants below; pset writes them and p
     * reads them.
     */
    private Properties internalProperties = new Properties();
    
    private static String one = "one";
    private static String REPORT_RESULT = "REPORT_RESULT";
    private static String CHECKS_RUN = "CHECKS_RUN";
    private static String SCHEMAS_ANALYSED_NUM = "SCHEMAS_ANALYSED_NUM";
    private static String SCHEMA_IN_SOURCEDB = "SCHEMA_IN_SOURCEDB";
    private static String SCHEMAS_ANALYSED_LIST = "SCHEMAS_ANALYSED_LIST";
    private static String FATAL = "FATAL";
    private static String BLOCKING = "BLOCKING";
    private static String WARNING = "WARNING";
    private static String INFO = "INFO";
    private static String PASSING = "PASSING";
    private static String FILES = "FILES";
    private static String REPORT_DESC = "REPORT_DESC";
    private static String FATAL_REPORT = "FATAL_REPORT";
    private static String BLOCKING_REPORT = "BLOCKING_REPORT";
    private static String INDENT_THREE_EXTRA = "   ";
    /**
     * Eight spaces: two copies of the three-space indent, each followed by one space.
     */
    private static String INDENT_TWICE = INDENT_THREE_EXTRA+" "+INDENT_THREE_EXTRA+" ";
    private static String NL = System.lineSeparator();
        
    private CpatModel _model;
    
    public CpatPostProcessor(CpatModel model) throws Exception {
        _model = model;
        // A null model is rejected at once with a resource message; otherwise the JSON path is
        // taken once and reused by every later lookup.
        if (model != null)
            _jsonPath = model.getJsonFile().toPath();
        else
            throw new Exception(prop("POST_SUPPLY_MODEL"));
    }
    
    /***
     * 
     * @param val
     * @return the mapped value, or an empty string if no mapping
     */
    public String p(String val) {
        // A missing key gives an empty string, so a value that was never computed prints as
        // nothing rather than as null.
        if (internalProperties.getProperty(val)==null)
            return "";
        else
            return internalProperties.getProperty(val);
    }
    
    public void pset(String key, String val) {
        internalProperties.setProperty(key, val);
    }
    
    public void run() throws IOException {
        process(getjson());
    }
    
    private File getjson() throws IOException { 
        return _model.getJsonFile();
    }
    
    private void setNonArray() throws IOException {
        // The checks-run count is the length of the checkList array; the two schema counts are
        // copied from top-level elements as text.
        pset(CHECKS_RUN, intToString(jUtil.getList("checkList", CpatJsonUtils.getRoot(_jsonPath)).size()));
        pset(SCHEMAS_ANALYSED_NUM, jUtil.getElement("srcNumSchemasAnalyzed", CpatJsonUtils.getRoot(_jsonPath)).toString());
        pset(SCHEMA_IN_SOURCEDB, jUtil.getElement("srcNumSchemasPresent", CpatJsonUtils.getRoot(_jsonPath)).toString());
    }
    
    @SuppressWarnings("unused")
    private void getTotals() throws IOException {
        // The severity maps must be filled first, because the check loop below finds blocking and
        // fatal results by the names registered for severities 3 and 4; if no description has one
        // of those severities, the lookup gives null and no check goes into that list.
        List<?> checkResultDescriptions = jUtil.getList("checkResultDescriptions", CpatJsonUtils.getRoot(_jsonPath));
        for (Object row : checkResultDescriptions) {
            Map<String, Object> rowMap = jUtil.toMap(row);
            int num = Integer.parseInt(rowMap.get("resultSeverity").toString());
            String str = rowMap.get("resultName").toString();
            nToString.put(num, str);
            stringToN.put(str, num);
        }
        /* Deal with schemas analyzed */
        List<?> srcSchemas = jUtil.getList("srcSchemasAnalyzed", CpatJsonUtils.getRoot(_jsonPath));
      
        String allSchemas = "";
        boolean theelipse = false;
        ArrayList<String> allSchemasAL = new ArrayList<String>();
        for (Object schema : srcSchemas) {
            allSchemasAL.add(schema.toString());
        }
        // Schema names are sorted ignoring case and capped at ten plus an ellipsis; for example,
        // 12 schemas give the first ten followed by '...', and B, a, C give 'a, B, C'.
        allSchemasAL.sort(String.CASE_INSENSITIVE_ORDER);
        if (allSchemasAL.size()>10) {
            ArrayList<String> tmp = new ArrayList<>();
            for (int ii = 0; ii < 10; ii++) {
                tmp.add(allSchemasAL.get(ii));
            }
            allSchemasAL = tmp;
            allSchemasAL.add("...");
        }
        for (String schema : allSchemasAL) {
            allSchemas += ", " + schema.toString();
        }
        // Each name was joined with a leading ', ', so the first two characters are cut; an empty
        // schema list leaves an empty string.
        if (!allSchemas.equals("")) {
            allSchemas = allSchemas.substring(2);
        }
        pset(SCHEMAS_ANALYSED_LIST, allSchemas);
        
        String total = "";
        /* Collect Blocking and Fatal reports */
        ArrayList<String> fatal = new ArrayList<String>();
        ArrayList<String> blocking = new ArrayList<String>();
        List<?> checkList = jUtil.getList("checkList", CpatJsonUtils.getRoot(_jsonPath));
        for (Object row : checkList) {
            Map<String, Object> rowMap = jUtil.toMap(row);

            String value = rowMap.get("result").toString();
            if (value.equals(nToString.get(3))) {
                String interrum = rowMap.get("title").toString();
                // Each entry is the check title followed by the relevant-objects text, formatted
                // with the size of that check's relevantObjectsData list.
                blocking.add(interrum+propOneArgNoExtraIndent("POST_RELEVANT_OBJECTS",Integer.valueOf(((List<?>)rowMap.get("relevantObjectsData")).size()).toString()));
            }
            if (value.equals(nToString.get(4))) {
                String interrum = rowMap.get("title").toString();                
                fatal.add(interrum+propOneArgNoExtraIndent("POST_RELEVANT_OBJECTS",Integer.valueOf(((List<?>)rowMap.get("relevantObjectsData")).size()).toString()));
            }
        }
        
        total = "";
        // Report lines are sorted ignoring case, and each is indented by eight spaces and ended
        // with the platform line separator.
        fatal.sort(String.CASE_INSENSITIVE_ORDER);
        for (String one : fatal) {
            total += INDENT_TWICE+one+NL;
        }
        pset(FATAL_REPORT, total);
        
        total = "";
        blocking.sort(String.CASE_INSENSITIVE_ORDER);
        for (String one : blocking) {
            total += INDENT_TWICE+one+NL;
        }
        pset(BLOCKING_REPORT, total);

        // The summary names map onto the property keys: BLOCKER to BLOCKING, INFORMATIONAL to INFO
        // and PASS to PASSING; all five must be present, because toString is called on each value
        // found.
        LinkedHashMap<String, Integer> summary = jUtil.getSummary(CpatJsonUtils.getRoot(_jsonPath));
        pset(FATAL, summary.get("FATAL").toString());
        pset(BLOCKING, summary.get("BLOCKER").toString());
        pset(WARNING, summary.get("WARNING").toString());
        pset(INFO, summary.get("INFORMATIONAL").toString());
        pset(PASSING, summary.get("PASS").toString());
        
        String files = "";
        for (String location : _model.getUserFileLocations()) {
            // Each file location line is indented by four spaces.
            files += INDENT_THREE_EXTRA+" "+location+NL;
        }
        pset(FILES, files);
        int exitCode = _model.getExitCode();
        // Exit codes 0 to 3 each select their own result and description texts; 255 and every
        // other value, including 4, fall to the fatal texts.
        switch (exitCode) {
            case 0:
                pset(REPORT_RESULT, prop("POST_PASS"));
                pset(REPORT_DESC, prop("POST_PASS_REPORT_DESC"));
                break;
            case 1:
                pset(REPORT_RESULT, prop("POST_INFO"));
                pset(REPORT_DESC, prop("POST_INFO_REPORT_DESC"));
                break;
            case 2:
                pset(REPORT_RESULT, prop("POST_WARN"));
                pset(REPORT_DESC, prop("POST_WARN_REPORT_DESC"));
                break;
            case 3:
                pset(REPORT_RESULT, prop("POST_BLOCK"));
                pset(REPORT_DESC, prop("POST_BLOCK_REPORT_DESC"));
                break;
            case 255:
                pset(REPORT_RESULT, prop("POST_FATAL"));
                pset(REPORT_DESC, prop("POST_FATAL_REPORT_DESC"));
                break;
            default: 
                pset(REPORT_RESULT, prop("POST_FATAL"));
                pset(REPORT_DESC, prop("POST_FATAL_REPORT_DESC"));
        }
    }
    
    private String intToString(int i) {
        return ""+i;
    }
    
    /***
     * Retrieves the resource text for the given key
     */
    private String prop(String in) {
        return PostProcessorResources.get(in);
    }
    
    /**
     * The NoExtraIndent variants return the formatted text as it is; propOneArg and propTwoArg
     * prefix it with the three-space indent.
     */
    private String propOneArgNoExtraIndent(String in, String singleArg) {
        return PostProcessorResources.format(in, singleArg);
    }

    private String propOneArg(String in, String singleArg) {
        return INDENT_THREE_EXTRA+PostProcessorResources.format(in, singleArg);
    }
    
    private String propTwoArgNoExtraIndent(String in, String singleArg, String secondArg) {
        return PostProcessorResources.format(in, singleArg, secondArg);
    }
    
    private String propTwoArg(String in, String singleArg, String secondArg) {
        return INDENT_THREE_EXTRA+PostProcessorResources.format(in, singleArg, secondArg);
    }
    
    private void process(File thePath) throws IOException {
        // Properties mode builds the file list itself, because getTotals, which also sets FILES,
        // runs only in advise mode.
        if (_model.isProperties()) {
        	String files = "";
            for (String location : _model.getUserFileLocations()) {
                files += INDENT_THREE_EXTRA+" "+location+NL;
            }
            pset(FILES, files);
            _model.getCtx().write(prop("POST_BANNER_NO_VERSION")+propOneArgNoExtraIndent("POST_PROPERTY_FILE_LOCATION", p(FILES)));
        } else if (_model.isAdvise()) {
   
            // setNonArray and getTotals must both run before the banner is built, since every p
            // call below reads what they stored.
            setNonArray();  
            getTotals();
            String theFatal = propOneArg("POST_FATAL_CHECKS", p(FATAL))+p(FATAL_REPORT);
            // The fatal heading and list are dropped when the fatal count is the text '0', while
            // the blocking section is always printed, even with a zero count.
            if (p(FATAL).equals("0"))
                theFatal = "";

            // The application version in the banner is read directly from the report's appVersion
            // element, not from the stored properties.
            _model.getCtx().write(
                    propOneArgNoExtraIndent("POST_BANNER",jUtil.getElement("appVersion", CpatJsonUtils.getRoot(_jsonPath)).toString())+
                    prop("POST_BANNER_CHECKS")+
                    propOneArgNoExtraIndent("POST_OVERALL2", p(REPORT_RESULT))+
                    propOneArg("POST_NUM_CHECKS_RUN", p(CHECKS_RUN))+                  
                    propOneArg("POST_NUM_SOURCE_SCHEMAS_IN_DB", p(SCHEMA_IN_SOURCEDB))+                    
                    propTwoArg("POST_ANALYSED_REP", p(SCHEMAS_ANALYSED_NUM), p(SCHEMAS_ANALYSED_LIST))+    
                    theFatal+
                    propOneArg("POST_BLOCKING_CHECKS", p(BLOCKING))+
                    p(BLOCKING_REPORT)+                
                    propOneArg("POST_WARNING_CHECKS", p(WARNING))+                   
                    propOneArg("POST_INFO_CHECKS", p(INFO))+                  
                    propOneArg("POST_PASSING_CHECKS", p(PASSING))+                 
                    propOneArgNoExtraIndent("POST_REPORT_LOCATIONS", p(FILES))
                    );
        }
        // Reached in every mode, including when neither properties nor advise is set and nothing
        // was written.
        _model.getCtx().getOutputStream().flush();
    }
    
}
