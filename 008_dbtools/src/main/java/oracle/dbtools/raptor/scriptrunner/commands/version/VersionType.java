/*
 * Defines the grammar of the VERSION command: the command id with abbreviation v, plus four String
 * options (CHECK, CHECK_MIN, CHECK_MAX and CHECK_IN), each with its own short form. versionType
 * assembles these into the Type that VersionCommand.createType returns. VersionCommand then reads
 * the parsed values back through the Options ids.
 */
package oracle.dbtools.raptor.scriptrunner.commands.version;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class VersionType {

    /**
     * Calling this static method first initialises the class, so the option fields below are
     * already built even though they are declared after it.
     */
    public static Type versionType() {
        return Factory.type(Commands.VERSION)
        		.abbrevs(new String[]{VERSION_S})
        		.add(CHECK_O)
        		.add(CHECK_MIN_O)
        		.add(CHECK_MAX_O)
        		.add(CHECK_IN_O)
                .build();
    }
    
    public static final String VERSION_S = "v";
    public static final String CHECK_S = "ch";
    public static final String CHECK_MIN_S = "chmin";
    public static final String CHECK_MAX_S = "chmax";
    public static final String CHECK_IN_S = "chin";

	
    /**
     * Every option is typed as String, so VersionCommand receives raw text and parses versions
     * itself.
     */
    public static final Option<String> CHECK_O =
            Factory.option(Options.CHECK).dataType(String.class)
            .abbrevs(new String[]{CHECK_S})
            .build();
    
    public static final Option<String> CHECK_MIN_O =
    		Factory.option(Options.CHECK_MIN).dataType(String.class)
    		.abbrevs(new String[]{CHECK_MIN_S})
    		.build();
                        
    public static final Option<String> CHECK_MAX_O =
            Factory.option(Options.CHECK_MAX).dataType(String.class)
            .abbrevs(new String[]{CHECK_MAX_S})
            .build();

    public static final Option<String> CHECK_IN_O =
            Factory.option(Options.CHECK_IN).dataType(String.class)
            .abbrevs(new String[]{CHECK_IN_S})
            .build();
                   
    public static enum Commands implements Id {
        VERSION;
        @Override
        public String getName() {
            // Underscores in the default name become hyphens, while getHelpId turns hyphens back
            // into underscores.
            return Id.super.getName().replace("_", "-");
        }

        @Override
        public String getHelpId() {
            return Id.super.getHelpId().replace("-", "_");
        }

    }
    
    public static enum Options implements Id {
        CHECK,
        CHECK_MIN,
        CHECK_MAX,
        CHECK_IN;
        @Override
        public String getName() {
            // For example, CHECK_MIN's default name has its underscore replaced by a hyphen, while
            // its help id keeps the underscore form.
            return Id.super.getName().replace("_", "-");
        }
        @Override
        public String getHelpId() {
            return Id.super.getHelpId().replace("-", "_");
        }
    }
}
