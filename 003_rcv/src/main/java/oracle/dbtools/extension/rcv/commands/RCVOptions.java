/*
 * Defines each option as a static Option built through Factory once, when the class loads. Each is
 * keyed by an Options id and gets a data type or flag(), plus, where needed, transformers, a
 * completer, a default or required(). RCVGrammar attaches these constants by reference, so one
 * instance serves every command that lists it, as ENDPOINT_O does under ADD and SHOW.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ChainedTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;

/**
 * Option definitions shared by the RCV grammar. Two constants can share one Options id while
 * differing in required(), as COMPARTMENT_ID and RECOVERY_SERVICE_SUBNETS do.
 */
public class RCVOptions {
    /**
     * Each id matches a constant name below with the _O or _OPTIONAL_O suffix removed, for example
     * AUTH for AUTH_O.
     */
    public enum Options implements Id {
        AUTH, COMPARTMENT_ID, CONFIG_NAME, CONFIG_VALUE, DATABASE_ID, DATABASE_SIZE, DISPLAY_NAME, ENDPOINT, FORCE, ID, LEVEL, LOG_LEVEL, METHOD, NAME, OCI_CONFIG, PASSWORD, PROFILE_NAME, PROTECTION_POLICY_ID, PROTECTION_POLICY_NAME, REALTIME_REDO, RECOVERY_SERVICE_SUBNETS, SBT_LIBRARY, SUBNET_ID, VALIDATE, VCN_ID;
    }

    /**
     * StringEnum limits the value to RESOURCE_PRINCIPAL or API_KEY, and the default API_KEY is one
     * of those two.
     */
    public static final Option<String> AUTH_O = Factory.option( Options.AUTH )
        .transformer( new Transformer[]{ new StringEnum( new String[]{ "RESOURCE_PRINCIPAL", "API_KEY" } ) } )
        .defaultValue( "API_KEY" ).dataType( String.class ).build();

    /**
     * Lacks required(), so the SHOW PROTECTION_POLICY and SHOW RECOVERY_SERVICE_SUBNET paths can
     * leave it out.
     */
    public static final Option<String> COMPARTMENT_ID_OPTIONAL_O = Factory.option( Options.COMPARTMENT_ID ).dataType( String.class ).build();

    /**
     * required() makes this form mandatory in both ADD paths.
     */
    public static final Option<String> COMPARTMENT_ID_O = Factory.option( Options.COMPARTMENT_ID ).dataType( String.class ).required().build();

    /**
     * Together with CONFIG_VALUE_O, these two required options make up CONFIGURE BACKUP.
     */
    public static final Option<String> CONFIG_NAME_O = Factory.option( Options.CONFIG_NAME ).dataType( String.class ).required().build();

    public static final Option<String> CONFIG_VALUE_O = Factory.option( Options.CONFIG_VALUE ).dataType( String.class ).required().build();

    public static final Option<String> DATABASE_ID_O = Factory.option( Options.DATABASE_ID ).dataType( String.class ).build();

    public static final Option<String> DATABASE_SIZE_O = Factory.option( Options.DATABASE_SIZE ).dataType( Integer.class ).build();

    public static final Option<String> DISPLAY_NAME_O = Factory.option( Options.DISPLAY_NAME ).dataType( String.class ).build();

    public static final Option<String> ENDPOINT_O = Factory.option( Options.ENDPOINT ).dataType( String.class ).build();

    /**
     * Built with flag() instead of a data type, and attached only under REMOVE PROTECTED_DATABASE.
     */
    public static final Option<String> FORCE_O = Factory.option( Options.FORCE ).flag().build();

    public static final Option<String> ID_O = Factory.option( Options.ID ).dataType( String.class ).build();

    /**
     * The chain first limits the text to "0" or "1" with StringEnum and then hands it to the
     * Integer primitive transformer. An input of 1 ends as the number 1, while 2 fails at the
     * first step.
     */
    public static final Option<Boolean> LEVEL_O = Factory.option( Options.LEVEL ).dataType( Integer.class )
        .transformer( new Transformer[]{ new ChainedTransformer( new Transformer[]{ new StringEnum( new String[]{ "0", "1" } ), PrimitiveTransformers.get( Integer.class ) } ) } ).build();

    /**
     * Required and limited to INFO or TRACE; it is the only option of CONFIGURE LOG.
     */
    public static final Option<String> LOG_LEVEL_O = Factory.option( Options.LOG_LEVEL ).dataType( String.class )
        .transformer( new Transformer[]{ new StringEnum( new String[]{ "INFO", "TRACE" } ) } ).required().build();

    /**
     * Has the same allowed values and default as AUTH_O but its own id, and CONFIGURE
     * AUTHENTICATION attaches this one.
     */
    public static final Option<String> METHOD_O = Factory.option( Options.METHOD )
        .transformer( new Transformer[]{ new StringEnum( new String[]{ "RESOURCE_PRINCIPAL", "API_KEY" } ) } )
        .defaultValue( "API_KEY" ).dataType( String.class ).build();

    public static final Option<String> NAME_O = Factory.option( Options.NAME ).dataType( String.class ).build();

    /**
     * FileExists checks that the value names an existing file, and FileCompleter offers paths
     * during completion. SBT_LIBRARY_O is set up the same way.
     */
    public static final Option<String> OCI_CONFIG_O = Factory.option( Options.OCI_CONFIG )
        .transformer( new Transformer[]{ new FileExists() } ).completer( new SemanticCompleter[]{ new FileCompleter() } )
        .dataType( String.class ).build();

    /**
     * A flag, attached only under UPDATE PROTECTED_DATABASE.
     */
    public static final Option<Boolean> PASSWORD_O = Factory.option( Options.PASSWORD ).flag().build();

    public static final Option<String> PROFILE_NAME_O = Factory.option( Options.PROFILE_NAME ).dataType( String.class ).build();

    public static final Option<String> PROTECTION_POLICY_ID_O = Factory.option( Options.PROTECTION_POLICY_ID ).dataType( String.class ).build();

    public static final Option<String> PROTECTION_POLICY_NAME_O = Factory.option( Options.PROTECTION_POLICY_NAME ).dataType( String.class ).build();

    /**
     * Declared Boolean and used by both ADD and UPDATE PROTECTED_DATABASE.
     */
    public static final Option<String> REALTIME_REDO_O = Factory.option( Options.REALTIME_REDO ).dataType( Boolean.class ).build();

    /**
     * StringList turns the text into a list of strings, hence the raw List.class data type. This
     * required form belongs to ADD PROTECTED_DATABASE.
     */
    public static final Option<List<String>> RECOVERY_SERVICE_SUBNETS_O = Factory.option( Options.RECOVERY_SERVICE_SUBNETS )
        .transformer( new Transformer[]{ new StringList() } ).dataType( List.class ).required().build();

    /**
     * The same list handling without required(), for UPDATE PROTECTED_DATABASE.
     */
    public static final Option<List<String>> RECOVERY_SERVICE_SUBNETS_OPTIONAL_O = Factory.option( Options.RECOVERY_SERVICE_SUBNETS )
        .transformer( new Transformer[]{ new StringList() } ).dataType( List.class ).build();

    public static final Option<String> SBT_LIBRARY_O = Factory.option( Options.SBT_LIBRARY )
        .transformer( new Transformer[]{ new FileExists() } ).completer( new SemanticCompleter[]{ new FileCompleter() } )
        .dataType( String.class ).build();

    /**
     * With VCN_ID_O and COMPARTMENT_ID_O, one of the three required options of ADD
     * RECOVERY_SERVICE_SUBNET.
     */
    public static final Option<String> SUBNET_ID_O = Factory.option( Options.SUBNET_ID ).dataType( String.class ).required().build();

    /**
     * A flag, attached only under ADD PROTECTED_DATABASE.
     */
    public static final Option<Boolean> VALIDATE_O = Factory.option( Options.VALIDATE ).flag().build();

    public static final Option<String> VCN_ID_O = Factory.option( Options.VCN_ID ).dataType( String.class ).required().build();

}
