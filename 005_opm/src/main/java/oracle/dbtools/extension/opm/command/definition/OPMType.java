package oracle.dbtools.extension.opm.command.definition;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * OPM type definitions for the parser system
 * 
 * This class defines the parser tree structure for the OPM command.
 * Option definitions used by the subcommands are in OPMOptions.
 */
public class OPMType {

       
    private OPMType() {
    }

    /**
     * Create the type tree we will use for this command
     * @return TYPE describing the structure of the opm command
     */
    public static Type createType() {
        // Search and metadata take free-form literal grammar, while list and install take named
        // options, and only those two accept debug and verbose.
        return Factory.type(OPMSymbols.OPM)
                            .abbrevs("opm")
                            .base()
                            .add( Factory.type(OPMSymbols.SEARCH).abbrevs("se").setLiteralGrammar(OPMSymbols.SEARCH_RULE).build() )
                            .add( Factory.type(OPMSymbols.LIST).with(OPMOptions.DEBUG_O).with(OPMOptions.VERBOSE_O).abbrevs("li").build() )
                            .add( Factory.type(OPMSymbols.INSTALL).add(OPMOptions.NAME_O).add(OPMOptions.VERSION_O).with(OPMOptions.DEBUG_O).with(OPMOptions.VERBOSE_O).abbrevs("in").build() )
                            .add( Factory.type(OPMSymbols.METADATA).abbrevs("md").setLiteralGrammar(OPMSymbols.METADATA_RULE).build() )
                            .build();
    }
}
