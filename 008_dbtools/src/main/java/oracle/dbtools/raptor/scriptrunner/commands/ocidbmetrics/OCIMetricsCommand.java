/*
 * Runs the OCIDBMetrics script command, which prints examples, prints a database setup script, or
 * runs a collection loop that sends query results to the OCI Monitoring ingestion service as
 * metrics. handleEvent parses the command with the grammar from createType and checks the
 * compartment and region. processCollection then reads the raw tokens again and repeats passes
 * until stopped, each pass calling runCoreMetrics or runCustomFolderMetrics. Both feed SQL to
 * processSQL, which turns rows into metric JSON and posts them through sendBatch. The instance
 * keeps slowfilenames and loopCount across passes, so a query that ran slowly is only rerun on
 * every skipLoops-th pass.
 */
package oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.TimeZone;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.ocidbmetrics.CDBMetrics;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.scriptrunner.commands.Messages;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.io.entity.EntityUtils;

@Restricted(                                                                                                                                                                       
        level=Restricted.Level.R4
        )    
public class OCIMetricsCommand extends CommandListener implements IHelp {
    /**
     * Matched without regard to case against the first token of the command, and returned in upper
     * case by getCommand.
     */
    private final String cmdName = "OCIDBMetrics";

    /**
     * Holds core metric names or absolute script paths whose query plus send took longer than
     * waitThreshold seconds; entries are only added, never removed, so a slow entry stays on the
     * reduced schedule.
     */
    private HashSet<String> slowfilenames=new HashSet<>();
    /**
     * Incremented once at the start of each collection pass; slow entries run only when it is a
     * multiple of skipLoops, so with 20 that is passes 20, 40, 60 and so on.
     */
    private int loopCount=0;
    private int skipLoops=20;
    /**
     * Seconds of elapsed time, measured around query execution and the upload together, above
     * which an entry is marked slow.
     */
    private final double waitThreshold = 10.0;
    
    @Override
    public boolean handleEvent(Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        // Newlines become spaces before splitting on whitespace, so "ocidbmetrics collect
        // -compartmentid X -region Y" yields six tokens whether typed on one line or several.
        String[] args = cmd.getSQLOrig().replace("\n", " ").split("\\s+");
        if (args[0].equalsIgnoreCase(this.cmdName)) {
            // Only the exact two-token form prints the examples; any other argument list goes to
            // the parser.
            if (args.length == 2 && args[1].equalsIgnoreCase("examples")) {
                ctx.write(Messages.getString("OCIDBMETRICS_EXAMPLES"));
                return true;
            } else if (args.length > 1) {
                // The profile must already be set in the context, because both the region check
                // and the upload look it up by this property.
                if (ctx.getProperty("oci.profile.name") == null) {
                    ctx.write(Messages.getString("OCI_PROFILE_NOT_SET"));
                    return true;
                }
                // The separate instance is used only to build the grammar; collection state is
                // kept on this instance, so it carries over between collect runs.
                OCIMetricsCommand ociMetrics = new OCIMetricsCommand();
                Type type = ociMetrics.createType(ctx);
                Parser parser = new Parser(type, ctx.getEnvironment());
                // Parse errors go to standard output; a failed parse leaves the Optional empty and
                // the get below throws NoSuchElementException, which shows the help text.
                Optional<ParsedCommand> parsedCommand = parser.parse(cmd.getSQLOrig(), (error) -> {
                    System.out.println(error);
                });
                try {
                    // A subcommand name other than setup or collect falls out of this block and
                    // the method returns false.
                    String subcmd=parsedCommand.get().getType().getName();
                    if (subcmd.equalsIgnoreCase("setup")) {
                        CDBMetrics cdbMetrics = new CDBMetrics();
                        ctx.write(MessageFormat.format(Messages.getString("OCIDBMETRICS_SETUP_HELP"), args[2]));
                        // The script is built for the third token as username, or for a
                        // placeholder text when there is no third token.
                        ctx.write(cdbMetrics.getSetupScript(args.length > 2?args[2]:"<username>") + "\n");
                        return true;
                    } else if (subcmd.equalsIgnoreCase("collect")) {
                        // These parser values are used only for validation; processCollection
                        // takes its settings from the raw tokens instead.
                        String compartmentOCID = (String) parsedCommand.get().getOptionValue(OCIMetricsCommand.Symbol.COMPARTMENTID);
                        String region = (String) parsedCommand.get().getOptionValue(OCIMetricsCommand.Symbol.REGION);
                        // Short-circuit order means the region is not checked when the compartment
                        // check fails.
                        if (!this.compartmentIdChecking(compartmentOCID, ctx) || !this.regionChecking((String)ctx.getProperty("oci.profile.name"), region, ctx)) {
                            return true;
                        }

                        processCollection(conn, ctx, args);
                        return true;   
                    }
                } catch (NoSuchElementException e) {
                    ctx.write(Messages.getString("OCIMETRIC.HELP"));
                    return true;
                }
            } else {
                ctx.write(Messages.getString("OCIMETRIC.HELP"));
                return true;
            }
        }
        return false;
    }

    /**
     * Identifiers for the command grammar built in createType; each constant names the root, a
     * subcommand, a parameter or an option.
     */
    public enum Symbol implements Id
    {
        OCIDBMETRICS,
        SETUP,
        USERNAME,
        COLLECT,
        NAMESPACE,
        COMPARTMENTID,
        RESOURCEGROUP,
        SQLDIR,
        REGION,
        SLEEP;
    }

    /**
     * Convenience method to create the {@code Type}.
     *
     * @param ctx the script runner context
     * @return the created {@code Type}.
     */
    public Type createType(ScriptRunnerContext ctx) {

        // Setup takes one required positional username and may be shortened to S.
        Type setupMetricsType = Factory.type(Symbol.SETUP).abbrevs("S")
                .add(Factory.parameter(Symbol.USERNAME).required().build()).build();

        // Collect requires the compartment id and region options; the others are optional and
        // sleep is parsed as an Integer.
        Type collectType = Factory.type(Symbol.COLLECT).abbrevs("C")
                .add(Factory.option(Symbol.NAMESPACE).build())
                .add(Factory.option(Symbol.COMPARTMENTID).required().build())
                .add(Factory.option(Symbol.RESOURCEGROUP).build())
                .add(Factory.option(Symbol.SQLDIR).build())
                .add(Factory.option(Symbol.REGION).required().build())
                .add(Factory.option(Symbol.SLEEP).dataType(Integer.class).build())
                .build();

        // The base root type holds both subcommands, so the parser picks one of them from the
        // token after the command name.
        Type type = Factory.type(Symbol.OCIDBMETRICS).base().add(setupMetricsType)
                .add(collectType)
                .build();

        return type;
    }

    /**
     * Returns whatever OCIUtil.checkOCID reports for the value, passing the messages for a wrong
     * and an expected compartment OCID.
     */
    private Boolean compartmentIdChecking(String compartmentOCID, ScriptRunnerContext ctx) {
        if (new OCIUtil().checkOCID(compartmentOCID, ctx, "compartment", Messages.getString("INCORRECT_COMPARTMENTOCID"), Messages.getString("EXPECTED_COMPARTMENTOCID"))) {
            return true;
        }
        return false;
    }
        
    /**
     * Writes REGION_NOT_SUBSCRIBED with the given region whenever OCIUtil does not report a match
     * for the profile.
     */
    private Boolean regionChecking(String profile, String regionID, ScriptRunnerContext ctx) {
                
        if (new OCIUtil().isRegionMatch(profile, regionID, ctx)) {
                return true;
        }
        ctx.write(MessageFormat.format(Messages.getString("REGION_NOT_SUBSCRIBED"), regionID));
        return false;
    }

    /**
     * Reads the options, fills in defaults, then repeats metric passes with a sleep after each
     * until a pass returns false or the run is interrupted.
     */
    private void processCollection(Connection conn, ScriptRunnerContext ctx, String[] args) {
        try {
            // Default namespace and a default pause of 15 seconds between passes.
            String namespace = "sqlcl_db_metrics";
            String compartmentId = null;
            String resourceGroup = null;
            String region = null;
            String sqldir = null;
            int sleep = 15;
            // The raw tokens are read again here, matched without regard to case, and each flag consumes
            // the token that follows it. An unknown token shows the help text but doesn't stop the
            // scan.
            for (int i = 1; i < args.length; i++) {
                // Locale.ROOT keeps the lower-casing of flags independent of the default locale.
                switch (args[i].toLowerCase(Locale.ROOT)) {
                    // The subcommand word and its abbreviation are passed over without taking a
                    // value.
                    case "collect":
                    case "c":
                        break;
                    case "-namespace":
                        namespace = args[i + 1];
                        i++;
                        break;
                    case "-sleep":
                        try {
                            // On a bad number the previous sleep value is kept, but the next token
                            // is still consumed.
                            sleep = Integer.parseInt(args[i + 1]);
                        } catch (NumberFormatException e) {
                            ctx.write("Invalid number:" + args[i + 1] + "\n");
                        }
                        i++;
                        break;
                    case "-compartmentid":
                        compartmentId = args[i + 1];
                        i++;
                        break;
                    case "-sqldir":
                        sqldir = args[i + 1];
                        i++;
                        break;
                    case "-resourcegroup":
                        resourceGroup = args[i + 1];
                        i++;
                        break;
                    case "-region":
                        region = args[i + 1];
                        i++;
                        break;
                    // An unrecognised token prints the help and names the flag, then scanning goes
                    // on with the next token.
                    default:
                        ctx.write(Messages.getString("OCIMETRIC.HELP"));
                        ctx.write(MessageFormat.format(Messages.getString("OCI_FLAG"),args[i]));
                        break;
                }
            }

            // Every missing setting is checked and reported before the run is given up, instead of
            // stopping at the first.
            boolean run = true;
            if (ctx.getProperty("oci.profile.name") == null) {
                ctx.write(Messages.getString("OCI_PROFILE_NOT_SET"));
                run = false;
            }

            // With no -region flag the region comes from the profile properties under the key
            // formed as profile name plus "/region".
            if (region == null) {
                OCIProfiles p = new OCIProfiles();
                String profileRegion = p.getProperties().getProperty(ctx.getProperty("oci.profile.name") + "/region");
                if (profileRegion != null) {
                    region = profileRegion;
                } else {
                    ctx.write(Messages.getString("OCI_REGION_NOT_SET"));
                    run = false;
                }
            }

            if (compartmentId == null) {
                ctx.write(Messages.getString("OCIDBMETRICS_COMPARTMENTID_REQUIRED"));
                run = false;
            }
            if (run) {
                // In core mode the pass returns its run argument unchanged, so only an interrupt
                // ends the loop; in folder mode a directory read failure also ends it.
                while (run && !ctx.isInterrupted()) {
                    loopCount++;
                    long startTime = System.nanoTime();
                    if (sqldir != null) {
                        run = runCustomFolderMetrics(conn, ctx, namespace, compartmentId, resourceGroup, region, sqldir);
                    } else {
                        run = runCoreMetrics(conn, ctx, namespace, compartmentId, resourceGroup, region, run);
                    }
                    long execTime = System.nanoTime() - startTime;
                    try {
                        // The pause follows every pass, the first included; a sleep of 15 gives
                        // 15000 milliseconds.
                        Thread.sleep(sleep * 1000);
                    } catch (InterruptedException e) {
                        run = false;
                        // Restores the thread's interrupt status, which the caught exception had
                        // cleared.
                        Thread.currentThread().interrupt();
                    }
                }
            }

        } catch (IOException | SQLException e) {
            // An IOException or SQLException from a core pass or profile read ends the whole
            // collection with one message.
            ctx.write(Messages.getString("OCIDBMETRICS_FAILED"));
        }
    }

    /**
     * process dir of files for metric collection
     *
     * @param conn
     * @param ctx
     * @param namespace
     * @param compartmentId
     * @param resourceGroup
     * @param region
     * @param sqldir
     * @return
     */
    private boolean runCustomFolderMetrics(Connection conn, ScriptRunnerContext ctx, String namespace, String compartmentId, String resourceGroup, String region, String sqldir) {
        // A path that is missing or is not a directory runs nothing and still returns true, so the
        // loop keeps sleeping and checking again.
        Path p = Paths.get(sqldir);
        if (p.toFile().exists() && p.toFile().isDirectory()) {
            // Work with custom directory
            try (DirectoryStream<Path> children = Files.newDirectoryStream(p)) {
                // Every directory entry is read as SQL, with no filter on its extension.
                for (Path child : children) {
                    // Skip over slow files unless it's time to rerun
                    if (loopCount % skipLoops != 0 && slowfilenames.contains(child.toFile().getAbsolutePath())) {
                        continue;
                    }
                    // An IOException while reading a script reaches the catch below and returns
                    // false, which stops the collection loop.
                    int sent = processSQLScript(conn, (String) ctx.getProperty("oci.profile.name"), region, child.toFile().getAbsolutePath(), namespace, compartmentId, resourceGroup, ctx);
                    // The carriage return and spaces blank the console line so each progress line
                    // of name and count overwrites the previous one.
                    System.out.printf("\r                                                                                                                  ");
                    System.out.printf("\r%s - %d", child.getFileName(), sent);
                }
            } catch (IOException e) {
                ctx.write(Messages.getString("FILE_READ_FAILED"));
                return false;
            }
        }
        return true;
    }

    /**
     * process core dictionary metrics
     *
     * @param conn
     * @param ctx
     * @param namespace
     * @param compartmentId
     * @param resourceGroup
     * @param region
     * @param run
     * @return
     * @throws IOException
     * @throws SQLException
     */
    private boolean runCoreMetrics(Connection conn, ScriptRunnerContext ctx, String namespace, String compartmentId, String resourceGroup, String region, boolean run) throws IOException, SQLException {
        CDBMetrics cdbMetrics = new CDBMetrics();
        // Each built-in metric name is turned into SQL for the connection's current schema and run
        // in turn.
        for (String name : cdbMetrics.getFiles()) {
            // Skip over slow files unless it's time to rerun
            if (loopCount % skipLoops != 0 && slowfilenames.contains(name)) {
                continue;
            }
            long startTime = System.nanoTime();
            int sent = processSQL(conn, (String) ctx.getProperty("oci.profile.name"), region, cdbMetrics.getSQL(conn.getSchema(), name), namespace, compartmentId, resourceGroup, ctx);
            long execTime = System.nanoTime() - startTime;
            // Nanoseconds become seconds; for example 12,500,000,000 ns gives 12.5, above the 10.0
            // threshold, so the name is marked slow.
            double seconds = execTime/1000_000_000.0;
            if (seconds>waitThreshold) {
                slowfilenames.add(name);
            }
            System.out.print("\r                                                                                                                  ");
            System.out.printf("\r%s - %d", name, sent);
        }
        // The incoming flag is returned as received; a failing query surfaces as an exception
        // rather than as false.
        return run;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    public String getCommand() {
        return this.cmdName.toUpperCase(Locale.ROOT);
    }

    /**
     * The help pages are built from the same grammar that the parser uses, so the help lists the
     * options that parsing accepts.
     */
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment()).enableColorCode(ctx.isCommandLine()).addHelpContainerFor(this).addPages(new CommandPageAssemblers(createType(ctx))).build();
        return helpPages.get(pagePath);
    }

    @Override
    public boolean isSqlPlus() {
        // Marks the command as not belonging to SQL*Plus.
        return false;
    }

    public String getDescription() {
        return "The ocidbmetrics command collects metrics from the Oracle Database Dictionary and sends them to the Oracle Cloud Infrastructure (OCI) Metrics service";
    }
    
    /**
     * process metrics from file
     *
     * @param conn
     * @param profile
     * @param region
     * @param sqlName
     * @param namespace
     * @param compartmentId
     * @param resourceGroup
     * @param ctx
     * @return
     * @throws IOException
     */
    public int processSQLScript(Connection conn, String profile, String region, String sqlName, String namespace, String compartmentId, String resourceGroup, ScriptRunnerContext ctx) throws IOException {

        Path f = Paths.get(sqlName);
        // The whole file is read as one SQL text and run as a single query.
        String sql = Files.readString(f);
        // The timing covers the query and every upload that processSQL makes, so a slow upload can
        // also mark a script slow.
        long startTime = System.nanoTime();
        int sent = processSQL(conn, profile, region, sql, namespace, compartmentId, resourceGroup, ctx);
        long execTime = System.nanoTime() - startTime;        
        double seconds = execTime/1000_000_000.0;
        if (seconds>waitThreshold) {
            slowfilenames.add(sqlName);
        }        
        System.out.printf("\r                                                                                                                  ");
        System.out.printf("\r%s - %d", sqlName, sent);
        return sent;
    }

    /**
     * Process metrics returned from the sql and send to oci
     *
     * @param conn
     * @param profile
     * @param region
     * @param sql
     * @param namespace
     * @param compartmentId
     * @param resourceGroup
     * @return
     * @throws IOException
     */
    public int processSQL(Connection conn, String profile, String region, String sql, String namespace, String compartmentId, String resourceGroup, ScriptRunnerContext ctx) throws IOException {
        // Rows come back as maps keyed by column name; the checks below look up upper-case column
        // names.
        List<Map<String, ?>> ret = DBUtil.getInstance(conn).executeReturnList(sql, null);

        // One timestamp, in UTC with pattern yyyy-MM-ddTHH:mm:ssZ, is stamped on every datapoint
        // from this query.
        java.util.Date dt = new java.util.Date(System.currentTimeMillis());
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = sdf.format(dt);
        ArrayList<String> metrics = new ArrayList<>();
        int total = 0;
        // for each row
        for (int i = 0; i < ret.size(); i++) {
            // send in batches of 50
            if (i % 50 == 0 && i > 0) {
                sendBatch(profile, region, metrics, ctx);
                total += metrics.size();
                metrics.clear();
            }
            // old style metric with dimension containing json object
            if (ret.get(i).get("METRIC_DIMENSIONS") != null && ret.get(i).get("METRIC_VALUE") != null) {
                BigDecimal v = (BigDecimal) ret.get(i).get("METRIC_VALUE");
                Map<String, Object> dims = JSON.std.mapFrom(ret.get(i).get("METRIC_DIMENSIONS"));
                // Add host if it is available
                if (ret.get(i).get("HOST") != null) {
                    dims.put("host", ret.get(i).get("HOST"));
                }

                // Take only first 100 characters for values
                for (String key : dims.keySet()) {
                    // Each dimension value becomes its string form cut to at most 100 characters;
                    // a 130-character value keeps its first 100.
                    dims.put(key, dims.get(key).toString().substring(0, dims.get(key).toString().length()>100 ? 100 : dims.get(key).toString().length()));
                }
                // A null namespace or resource group argument falls back to the PROJECT or FLEET
                // column, and the value is sent as a float, so long decimals lose precision.
                String metric = JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT)
                        .composeString()
                        .startObject()
                        .put("namespace", (namespace == null) ? (String) ret.get(i).get("PROJECT") : namespace)
                        .put("compartmentId", compartmentId)
                        .put("resourceGroup", (resourceGroup == null) ? (String) ret.get(i).get("FLEET") : resourceGroup)
                        .put("name", (String) ret.get(i).get("METRIC_NAME"))
                        .putObject("dimensions", dims)
                        .startArrayField("datapoints")
                        .startObject()
                        .put("timestamp", now)
                        .put("value", v.floatValue())
                        .end()
                        .end()
                        .end()
                        .finish();
                metrics.add(metric);
            }
            // new metric style
            // metric per row       
            List<String> baseCols = Arrays.asList("NAMESPACE", "COMPARTMENT_ID", "RESOURCE_GROUP", "NAME", "DIMENSIONS", "VALUE");
            // New style is checked independently of the old style, so a row having both column
            // sets produces two metrics.
            if (ret.get(i).get("DIMENSIONS") != null && ret.get(i).get("VALUE") != null) {
                BigDecimal v = (BigDecimal) ret.get(i).get("VALUE");
                Map<String, Object> dims = JSON.std.mapFrom(ret.get(i).get("DIMENSIONS") != null ? ret.get(i).get("DIMENSIONS") : "{}");

                // Put other col data into the dimensions
                for (String key : ret.get(i).keySet()) {
                    // Every non-null column other than the six base columns becomes a dimension, so extra
                    // columns in a metric query add dimensions.
                    if (!baseCols.contains(key) && ret.get(i).get(key) != null) {
                        // Any other non-null column, for example a HOST or SQL_ID column, is added
                        // as a dimension under its column name.
                        dims.put(key, ret.get(i).get(key));
                    }
                }
                // Take only first 100 characters for values
                for (String key : dims.keySet()) {
                    dims.put(key, dims.get(key).toString().substring(0, dims.get(key).toString().length()>100 ? 100 : dims.get(key).toString().length()));
                }
                String metric = JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT)
                        .composeString()
                        .startObject()
                        .put("namespace", (namespace == null) ? (String) ret.get(i).get("NAMESPACE") : namespace)
                        .put("compartmentId", compartmentId)
                        .put("resourceGroup", resourceGroup)
                        .put("name", (String) ret.get(i).get("NAME"))
                        .putObject("dimensions", dims)
                        .startArrayField("datapoints")
                        .startObject()
                        .put("timestamp", now)
                        .put("value", v.floatValue())
                        .end()
                        .end()
                        .end()
                        .finish();
                metrics.add(metric);
            }
        }
        // Sends what is left after the last full batch; an empty list returns early in sendBatch
        // without a request.
        sendBatch(profile, region, metrics, ctx);
        total += metrics.size();
        // The total counts metrics built and handed to sendBatch, including any the service later
        // rejects.
        return total;
    }

    /**
     * Send batch of metrics to OCI
     * @param profile
     * @param region
     * @param metrics
     * @param ctx 
     */
    public void sendBatch(String profile, String region, ArrayList<String> metrics, ScriptRunnerContext ctx) {
        // No request is made for an empty batch.
        if (metrics.size() == 0) {
            return;
        }
        OCIRESTClient client = null;
        try {
            // Already-serialized metric objects are joined with commas inside a metricData array,
            // giving {"metricData":[m1,m2]} for two metrics.
            StringBuilder metric = new StringBuilder("{  \"metricData\":[");
            for (int i = 0; i < metrics.size(); i++) {
                metric.append(metrics.get(i));
                if (i != metrics.size() - 1) {
                    metric.append(",");
                }
            }
            metric.append("]}");

            OCIProfiles op = new OCIProfiles();
            // The REST client is created from the named OCI profile's configuration for each
            // batch.
            client = op.getOciClient(profile);
            // The metrics are posted as JSON to the ingestion host built from the region,
            // telemetry-ingestion.<region>.oraclecloud.com.
            OCIRequest or = new OCIRequest.Builder().
                    body(metric.toString()).
                    method("post").
                    contentType("application/json").
                    host("telemetry-ingestion." + region + ".oraclecloud.com").
                    target("/20180401/metrics").
                    build();
            CloseableHttpResponse response = OCIRESTClient.classic(client.getResponse(or));
            // The response body is read as UTF-8, with an empty string standing in when there is
            // no response or entity.
            String ret = (response != null && response.getEntity() != null) ? EntityUtils.toString(response.getEntity(), "UTF-8"):"";
            Map<String, Object> map = JSON.std.mapFrom(ret);
            // For a non-200 status the service's message field is printed first.
            if (response.getCode()!=200) {
                ctx.write((String)map.get("message")+"\n");
            }
            // A positive failedMetricsCount from the service reports the status and full body;
            // otherwise the batch size is appended to the console progress line.
            int failedCount = (int) map.get("failedMetricsCount");
            if (failedCount > 0) {
                ctx.write(MessageFormat.format(Messages.getString("OCI_CONNECTION_ERROR"), response.getCode(),ret));
            } else {
                System.out.print(":" + metrics.size());
            }
        } catch (Exception e) {
            // Any exception, including a body without failedMetricsCount or one that is not JSON,
            // is reported and swallowed, so the collection loop goes on.
            System.out.println(e.getMessage());
            ctx.write(Messages.getString("OCI_SENDBATCH_FAIL"));
        }

    }  
}
