// Stand-in for the premigration advisor (the maker's analysis tool, not in the tree and served by
// no registry). It tells what it is when asked for its version; the analysis and the target
// properties it cannot give: it says so on the error writer and ends with the fatal exit code.
package com.oracle.premigration.api;

import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.EnvironmentContext;

public final class Premigration {
    /** The exit code of a run that could not be made. */
    public static final int FATAL = 255;

    private Premigration() {
    }

    public static int run(CommandLineArgs args, EnvironmentContext environment) {
        if (args.isVersion()) {
            environment.getOut().println("Premigration advisor: stand-in, no analysis");
            return 0;
        }
        environment.getErr().println("The premigration advisor is not in this build: the "
                + (args.isFetchTargetProps() ? "target properties" : "analysis") + " cannot be run.");
        return FATAL;
    }
}
