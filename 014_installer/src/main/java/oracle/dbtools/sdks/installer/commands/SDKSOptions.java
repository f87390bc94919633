package oracle.dbtools.sdks.installer.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.sdks.completers.SdkInstallCompleter;
import oracle.dbtools.sdks.completers.SdkRemoveCompleter;
import oracle.dbtools.sdks.completers.SdkUpdateCompleter;

/**
 * The SDK command on the command parser: SDK [LIST | INSTALL name | UPDATE name | REMOVE name],
 * each with the -debug and -verbose flags; the help texts are in the Help bundle
 * (oracle.dbtools.sdks.installer.help.Help) under the symbols' names.
 */
public final class SDKSOptions {

    public enum Symbol implements Id {
        SDK, LIST, INSTALL, UPDATE, REMOVE, SDK_NAME
    }

    /** The flags every subcommand takes. */
    public enum Options implements Id {
        DEBUG, VERBOSE
    }

    private static Type type;

    private SDKSOptions() {
    }

    public static synchronized Type getType() {
        if (type == null) {
            Option<Boolean> debug = Factory.option(Options.DEBUG).helpId().flag().build();
            Option<Boolean> verbose = Factory.option(Options.VERBOSE).helpId().flag().build();
            type = Factory.type(Symbol.SDK)
                    .add(subcommand(Symbol.LIST, null).add(debug).add(verbose).build())
                    .add(subcommand(Symbol.INSTALL, new SdkInstallCompleter()).add(debug).add(verbose).build())
                    .add(subcommand(Symbol.UPDATE, new SdkUpdateCompleter()).add(debug).add(verbose).build())
                    .add(subcommand(Symbol.REMOVE, new SdkRemoveCompleter()).add(debug).add(verbose).build())
                    .build();
        }
        return type;
    }

    /** A subcommand; with a completer it takes the SDK's name. */
    private static TypeBuilder subcommand(Symbol symbol, SemanticCompleter sdkNames) {
        TypeBuilder builder = Factory.type(symbol);
        if (sdkNames != null) {
            builder.add(Factory.parameter(Symbol.SDK_NAME).required().completer(sdkNames).build());
        }
        return builder;
    }
}
