/*
 * Declares the CODESCAN options. Each Option pairs an Options id with an optional abbreviation and
 * a value type. CodeScanType adds them to the command, so handleEvent can read values by the same
 * ids. LIST_RULES is a Boolean flag taking no value, DEPTH is an Integer with no abbreviation, and
 * the rest are strings.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;

public class CodeScanOption {

    /**
     * Short forms accepted in place of the full option names, such as "stg" for SETTINGS.
     */
    public static final String PATH_S = "p";
    public static final String FORMAT_S = "f";
    public static final String OUTPUT_S = "out";
    public static final String IGNORE_S = "ig";
    public static final String SETTINGS_S = "stg";
    public static final String EXTENSIONS_S = "ext";
    public static final String LIST_RULES_S = "r";

    public static final Option<String> PATH_0 = ((OptionBuilder) Factory.option(Options.PATH).abbrevs(PATH_S).dataType(String.class)).build();
    public static final Option<String> FORMAT_0 = ((OptionBuilder) Factory.option(Options.FORMAT).abbrevs(FORMAT_S).dataType(String.class)).build();
    public static final Option<Boolean> LIST_RULES_0 = Factory.option(Options.LIST_RULES).abbrevs(LIST_RULES_S).dataType(Boolean.class).flag().build();
    public static final Option<String> OUTPUT_0 = ((OptionBuilder) Factory.option(Options.OUTPUT).abbrevs(OUTPUT_S).dataType(String.class)).build();
    public static final Option<String> IGNORE_0 = ((OptionBuilder) Factory.option(Options.IGNORE).abbrevs(IGNORE_S).dataType(String.class)).build();
    public static final Option<String> SETTINGS_0 = ((OptionBuilder) Factory.option(Options.SETTINGS).abbrevs(SETTINGS_S).dataType(String.class)).build();
    public static final Option<String> EXTENSIONS_0 = ((OptionBuilder) Factory.option(Options.EXTENSIONS).abbrevs(EXTENSIONS_S).dataType(String.class)).build();
    public static final Option<Integer> DEPTH_0 = ((OptionBuilder) Factory.option(Options.DEPTH).dataType(Integer.class)).build();
    public static final Option<String> CMDLINE_0 = ((OptionBuilder) Factory.option(Options.SETTINGS).abbrevs(SETTINGS_S).dataType(String.class)).build();

    /**
     * Ids shared by the Option definitions here and the getOptionValue lookups in handleEvent.
     */
    public static enum Options implements Id {
        PATH, 
        FORMAT,
        IGNORE,
        SETTINGS,
        EXTENSIONS,
        DEPTH,
        LIST_RULES,
        OUTPUT;
        
        /**
         * Any underscore in the inherited name becomes a hyphen in the user-facing option name,
         * while getHelpId maps hyphens back to underscores. This matches Help keys such as
         * LIST_RULES_SH.
         */
        @Override
        public String getName(){
            return Id.super.getName().replace("_", "-");
        }
        @Override
        public String getHelpId(){
            return Id.super.getHelpId().replace("-", "_");
        }
    }
    

}
