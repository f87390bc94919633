/*
 * Builds and runs an rman command line. The Builder gathers the target and catalog connect
 * strings, a script source, optional log and trace files, positional arguments and a TNS_ADMIN
 * directory. build copies these into an RMANCommand, and execute assembles the arguments in a
 * fixed order and hands them to SystemCommand.
 */
package oracle.dbtools.extension.rcv.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;

public class RMANCommand {
    private ConnectString target;
    private ConnectString catalog;
    private RMANScript rmanScript;
    private String catalogScript;
    private Map<String,String> args;
    private Logger logger;
    private String logFile;
    private String traceFile;
    private boolean append;
    private boolean checkSyntax;
    private boolean debug;
    private String tnsAdmin;
    private String rmanPath;
    
    private RMANCommand(Builder builder) {
        this.target = builder.target;
        this.catalog = builder.catalog;
        this.rmanScript = builder.rmanScript;
        this.catalogScript = builder.catalogScript;
        // The map is stored as given, so changes made to it after build still affect execute.
        this.args = builder.args;
        this.logger = builder.logger;
        this.logFile = builder.logFile;
        this.traceFile = builder.traceFile;
        this.debug = builder.debug;
        this.append = builder.append;
        this.checkSyntax = builder.checkSyntax;
        this.tnsAdmin = builder.tnsAdmin;
        // Resolved once at construction, so this instance keeps the Oracle home in effect when
        // build was called.
        this.rmanPath = RCVCommand.getOracleHome() + "/bin/rman";
    }

    /**
     * The arguments follow this order: rman path, target, catalog, script, log, trace, append,
     * then the using values. The connect strings contribute their toString form.
     */
    public SystemCommand.ExecutionResult execute() {

        // Build the rman command
        List<String> rmanArgs = new ArrayList<>(Arrays.asList(rmanPath, "target", this.target.toString(), "catalog", this.catalog.toString()));

        // script
        if (this.rmanScript != null) {
            // A script file takes precedence when both sources are set, since the builder setters
            // allow both.
            rmanArgs.add("cmdfile='" + this.rmanScript.getScriptPath() + "'");
        } 
        else if (this.catalogScript != null) {
            rmanArgs.add("script");
            rmanArgs.add(this.catalogScript);
        }
            
        // log
        if (this.logFile != null && this.logFile.length() > 0) {
            // An empty log name is treated the same as null and adds nothing.
            rmanArgs.add("log");
            rmanArgs.add(String.format("'%s'", this.logFile));
        }

        // trace
        if (this.traceFile != null && this.traceFile.length() > 0) {
            rmanArgs.add("trace");
            rmanArgs.add(String.format("'%s'", this.traceFile));
        }

        // append to existing log/trace files
        if (((this.logFile != null && this.logFile.length() > 0) || (this.traceFile != null && this.traceFile.length()>0)) && this.append) {
            // append is emitted only when a non-empty log or trace file is present.
            rmanArgs.add("append");
        }

        // positional script arguments, keyed "1".."n"
        if (this.args != null && this.args.keySet().size() > 0) {
            rmanArgs.add("using");
            // The loop scans keys "1" through n, where n is the map size. For {"1":"a","3":"c"}, n
            // is 2, so only 'a' is added, and "3" and any non-numeric keys are dropped.
            for(int i =1 ; i <= this.args.keySet().size(); i++) {
                if (args.containsKey("" + i)) {
                    rmanArgs.add("'" + this.args.get("" + i) + "'");
                }            
            }
        }

        // Execute the command
        if (this.tnsAdmin != null) {
            // TNS_ADMIN is passed through the SystemCommand environment map. Without tnsAdmin, the
            // constructor that takes only the logger is used.
            HashMap<String, String> env =  new HashMap<>();
            env.put("TNS_ADMIN", this.tnsAdmin);
            return new SystemCommand(env, this.logger).run(rmanArgs, false);
        }

        return new SystemCommand(this.logger).run(rmanArgs, false);
    }

    public static class Builder {
        private ConnectString target;
        private ConnectString catalog;
        private RMANScript rmanScript;
        private String catalogScript;
        private Map<String,String> args;
        private String logFile;
        private String traceFile;
        private boolean append;
        private boolean debug;
        private boolean checkSyntax;
        private String tnsAdmin;
        private Logger logger;

        /**
         * Script-file form; catalogScript stays null unless it is set later.
         */
        public Builder(ConnectString target, ConnectString catalog, RMANScript rmanScript) {
            this.target = target;
            this.catalog = catalog;
            this.rmanScript = rmanScript;
        }

        /**
         * Stored-script form, run by name through rman's script keyword.
         */
        public Builder(ConnectString target, ConnectString catalog, String catalogScript) {
            this.target = target;
            this.catalog = catalog;
            this.catalogScript = catalogScript;
        }

        public Builder args(Map<String,String> args) {
            this.args = args;
            return this;
        }

        public Builder append(boolean append) {
            this.append = append;
            return this;
        }

        public Builder checkSyntax(boolean checkSyntax) {
            this.checkSyntax = checkSyntax;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder rmanScript(RMANScript rmanScript) {
            this.rmanScript = rmanScript;
            return this;
        }

        public Builder catalogScript(String catalogScript) {
            this.catalogScript = catalogScript;
            return this;
        }

        public Builder tnsAdmin(String tnsAdmin) {
            this.tnsAdmin = tnsAdmin;
            return this;
        }

        public Builder logFile(String logFile) {
            this.logFile = logFile;
            return this;
        }
        
        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }
        
        public Builder traceFile(String traceFile) {
            this.traceFile = traceFile;
            return this;
        }

        // build method
        public RMANCommand build() {
            RMANCommand command = new RMANCommand(this);
            return command;
        }
    }
}
