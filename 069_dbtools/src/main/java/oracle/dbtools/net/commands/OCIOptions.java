/*
 * Builds the parse grammar for the OCI command from the parser factory. Symbols name each keyword
 * and parameter. Types describe the subcommands, and Shares bundle arguments that several
 * subcommands reuse. COMMAND is the base type, and every subcommand type is added to it. The
 * static fields must keep their textual order, because COMMAND can only add the subcommand types
 * once their initializers have already run.
 */
package oracle.dbtools.net.commands;

import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.option;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.parameter;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.share;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.type;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public final class OCIOptions {
    
    /**
     * Every constant names a keyword or parameter slot. getName replaces underscores with hyphens
     * in the inherited name, so a constant such as CONFIG_FILE is shown with a hyphen. getHelpId
     * turns hyphens back into underscores, so help ids keep the underscore form whatever getName
     * produced.
     */
    public enum Symbol implements Id {
        OCI,
        CLEAR, COMPARTMENTS, REGION,
        PROFILE, DELETE, GET, PUT, HOST,
        PROFILE_PARAMETER, CONFIG_FILE,
        REGION_PARAMETER,
        COMPARTMENT_PARAMETER,
        QUALIFIER,
        FILE;
        @Override
        public String getName() {
            return Id.super.getName().replace("_", "-");
        }
        @Override
        public String getHelpId() {
            return Id.super.getHelpId().replace("-", "_");                        
        }
    }
    
    /**
     * CLEAR takes no parameters.
     */
    static final Type CLEAR_COMMAND = type(Symbol.CLEAR).build();

    /**
     * PROFILE takes a profile parameter and a config file parameter, neither marked required. Each
     * gets a help key such as PROFILE_CONFIG_FILE_P.
     */
    static final Type PROFILE_COMMAND = type(Symbol.PROFILE)
            .add(parameter(Symbol.PROFILE_PARAMETER).helpId(createHelpKey(Symbol.PROFILE, Symbol.PROFILE_PARAMETER)).build())
            .add(parameter(Symbol.CONFIG_FILE).helpId(createHelpKey(Symbol.PROFILE, Symbol.CONFIG_FILE)).build())
            .build();
    
    static final Type COMPARTMENTS_COMMAND = type(Symbol.COMPARTMENTS)
            .add(parameter(Symbol.COMPARTMENT_PARAMETER).helpId(createHelpKey(Symbol.COMPARTMENTS, Symbol.COMPARTMENT_PARAMETER)).build())
            .build();
    
    static final Type REGION_COMMAND = type(Symbol.REGION)
            .add(parameter(Symbol.REGION_PARAMETER).helpId(createHelpKey(Symbol.REGION, Symbol.REGION_PARAMETER)).build())
            .build();
    
    /**
     * The host option carries a String value. GET, DELETE and PUT each pull it in with `with`, so
     * all three accept it the same way.
     */
    static final Share HOST_OPTION = share()
            .add(option(Symbol.HOST).dataType(String.class).build())
            .build();

    /**
     * In this share the qualifier is required, and GET and DELETE both use it.
     */
    static final Share QUALIFIER_PARAM = share()
            .add(parameter(Symbol.QUALIFIER).required().build())
            .build();

    static final Type DELETE =  type(Symbol.DELETE).with(HOST_OPTION).with(QUALIFIER_PARAM).build();
    static final Type GET =  type(Symbol.GET).with(HOST_OPTION).with(QUALIFIER_PARAM).build();
    /**
     * PUT requires FILE but adds QUALIFIER directly without required(), so unlike GET and DELETE
     * its qualifier may be left out.
     */
    static final Type PUT = type(Symbol.PUT).with(HOST_OPTION)
                        .add(parameter(Symbol.FILE).helpId(createHelpKey(Symbol.PUT, Symbol.FILE)).required().build())                                            
                        .add(parameter(Symbol.QUALIFIER).build())
                                        .build();
    
    static final Type COMMAND = type(Symbol.OCI).base()
            .helpId("OCI_COMMAND")
            .add(CLEAR_COMMAND)
            .add(COMPARTMENTS_COMMAND)
            .add(REGION_COMMAND)
            .add(PROFILE_COMMAND)
            .add(GET)
            .add(PUT)
            .add(DELETE)
            .build();
    
    /**
     * Uses name() rather than getName, so underscores stay. For example, PUT with FILE gives
     * "PUT_FILE_P", and REGION with REGION_PARAMETER gives "REGION_REGION_PARAMETER_P".
     */
    private static String createHelpKey(Symbol cmd, Symbol param) {
        return cmd.name() + "_" + param.name() + "_P";
    }
}
