// Stand-in for the premigration advisor's arguments (the maker's tool, not in the tree): the
// builder members its callers set.
package com.oracle.premigration.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.commons.enums.TargetCloud;

public class CommandLineArgs {
    private TargetCloud targetCloud;
    private boolean forceFull;
    private List<String> schemas = new ArrayList<>();
    private List<String> excludeSchemas = new ArrayList<>();
    private List<MigrationMethod> migrationMethods = new ArrayList<>();
    private List<ReportFormat> reportFormats = new ArrayList<>();
    private String analysisPropertiesFile;
    private Integer maxTextRows;
    private boolean sqlInTextReport;
    private Integer maxRelevantObjects;
    private String outFilePrefix;
    private String outdir;
    private Level loggingLevel;
    private ResultLevel resultLevel;
    private boolean fetchTargetProps;
    private boolean version;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isFetchTargetProps() {
        return fetchTargetProps;
    }

    public boolean isVersion() {
        return version;
    }

    public static class Builder {
        private final CommandLineArgs args = new CommandLineArgs();

        public Builder targetCloud(TargetCloud v) { args.targetCloud = v; return this; }
        public Builder forceFull(boolean v) { args.forceFull = v; return this; }
        public Builder schemas(List<String> v) { args.schemas = v; return this; }
        public Builder excludeSchemas(List<String> v) { args.excludeSchemas = v; return this; }
        public Builder migrationMethods(List<MigrationMethod> v) { args.migrationMethods = v; return this; }
        public Builder reportFormats(List<ReportFormat> v) { args.reportFormats = v; return this; }
        public Builder analysisPropertiesFile(String v) { args.analysisPropertiesFile = v; return this; }
        public Builder maxTextRows(Integer v) { args.maxTextRows = v; return this; }
        public Builder sqlInTextReport(boolean v) { args.sqlInTextReport = v; return this; }
        public Builder maxRelevantObjects(Integer v) { args.maxRelevantObjects = v; return this; }
        public Builder outFilePrefix(String v) { args.outFilePrefix = v; return this; }
        public Builder outdir(String v) { args.outdir = v; return this; }
        public Builder loggingLevel(Level v) { args.loggingLevel = v; return this; }
        public Builder resultLevel(ResultLevel v) { args.resultLevel = v; return this; }
        public Builder fetchTargetProps(boolean v) { args.fetchTargetProps = v; return this; }
        public Builder version(boolean v) { args.version = v; return this; }

        public CommandLineArgs build() {
            return args;
        }
    }
}
