/*
 * Holds the abbreviations and parser options for the opm subcommands. NAME_O is required and
 * VERSION_O optional, and OPMType adds both to install. The debug and verbose Boolean flags
 * default to FALSE and are wrapped in Share objects, which OPMType attaches to both list and
 * install with with(). OPMConfig later reads these flags through isFlagSet.
 */
package oracle.dbtools.extension.opm.command.definition;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;

/**
 * This class provides a well known set options for the opm command.
 *
 */
public class OPMOptions {
    private OPMOptions() {
    };

    /**
     * OPMType writes the subcommand abbreviations as literals instead of using these constants, so
     * any change here must be repeated there.
     */
    public static final String OPM_S = "opm";
    public static final String SEARCH_S = "se";
    public static final String LIST_S = "li";
    public static final String INSTALL_S = "in";
    public static final String METADATA_S = "md";
    public static final String NAME_S = "n";
    public static final String VERSION_S = "ve";
    public static final String DEBUG_S = "de";
    public static final String VERBOSE_S = "v";
   

    /**
     * Marked required, so the parser expects a name whenever install is used.
     */
    public static final Option<String>   NAME_O    = Factory.option(OPMSymbols.NAME).abbrevs(NAME_S).dataType(String.class)
                                                             .required().build();
    public static final Option<String>    VERSION_O = Factory.option(OPMSymbols.VERSION).abbrevs(VERSION_S).dataType(String.class)
                                                             .build();
    public static final Share DEBUG_O   = Factory.share().add(Factory.option(OPMSymbols.DEBUG).abbrevs(DEBUG_S).dataType(Boolean.class)
                                                             .defaultValue(Boolean.FALSE).flag().build()).build();
    public static final Share VERBOSE_O = Factory.share().add(Factory.option(OPMSymbols.VERBOSE).abbrevs(VERBOSE_S).dataType(Boolean.class)
                                                             .defaultValue(Boolean.FALSE).flag().build()).build();

}
