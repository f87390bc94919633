/*
 * Declares the shared command-line option definitions for the recovery-service commands, each
 * built once through a Factory.option(id) builder chain and keyed by a constant of the nested
 * Options enum. Most are static final constants, created in textual order when the class
 * initializes. A few static methods build variants whose help id, required status or completers
 * differ per command. Several constants reuse one Options key with different settings (GROUP,
 * COMPARTMENT_ID, JOB_TYPE, RETENTION_PERIOD, RECOVERY_SERVICE_SUBNETS), so a command picks the
 * variant it needs. The compartment mapper and completer are shared state between
 * getCompartmentIdOption and COMPARTMENT_ID_O.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.dbtools.extension.rcv.commands.completer.ProtectionPolicyCompleter;
import oracle.dbtools.extension.rcv.commands.completer.RCVCompartmentCompleter;
import oracle.dbtools.extension.rcv.commands.completer.RecoverySubnetsListCompleter;
import oracle.dbtools.extension.rcv.commands.transformers.RCVCompartmentTransformer;
import oracle.dbtools.extension.rcv.commands.transformers.RecoverySubnetList;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.net.commands.completers.CompartmentCompleter;
import oracle.dbtools.net.commands.completers.CompartmentPathMapper;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ChainedTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.IntRange;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.TypedList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime.SimpleDateTimeTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.PositiveIntegerTransformer;

/**
 * Holds no per-instance state; every member is static, so commands read the constants or call the
 * builder methods directly.
 */
public class RCVOptions {
  public static final Option<String> ALIAS_O =
      Factory.option(Options.ALIAS)
          .dataType(String.class)
          .build();
  
  /**
   * Options built with flag() and no dataType are switches that carry no value; AUTO_DISCOVER_O,
   * FORCE_O, GROUP_FLAG_O and the other flag() options follow this pattern.
   */
  public static final Option<String> AUTO_DISCOVER_O =
      Factory.option(Options.AUTO_DISCOVER)
          .flag()
          .build();
  
  public static final Option<Double> CHANGE_RATE_O =
      Factory.option(Options.CHANGE_RATE)
          .dataType(Double.class)
          .build();

  /**
   * Shares the GROUP key with GROUP_FLAG_O; this variant takes a value, and its transformer is
   * given the four check-group names listed here.
   */
  public static final Option<String> CHECK_GROUP_O =
      Factory.option(Options.GROUP)
          .dataType(String.class)
          .transformer(
              new StringEnum("ONBOARDING_PRECHECKS", "REALTIME_REDO_PRECHECKS", "HEALTH", "ALL"))
          .build();

  /**
   * Must stay declared above COMPARTMENT_ID_O, because static initializers run top to bottom and a
   * later declaration would still be null when that option is built.
   */
  private static final CompartmentPathMapper compartmentPathMapper = new CompartmentPathMapper();
  /**
   * Built from the same mapper, then passed both as completer and into every
   * RCVCompartmentTransformer, so completion and transformation of compartment names share one
   * mapping.
   */
  private static final CompartmentCompleter compartmentCompleter =
      RCVCompartmentCompleter.ofDisplayNames(compartmentPathMapper);
  
  /**
   * Builds a fresh compartment option with the caller's help id, wired to the shared completer and
   * mapper, and marks it required only when asked; for example getCompartmentIdOption(id, false)
   * gives an optional option like COMPARTMENT_ID_O but with a help id.
   */
  public static Option<String> getCompartmentIdOption(String helpId, boolean required){
    OptionBuilder builder = Factory.option(Options.COMPARTMENT_ID)
        .completer(compartmentCompleter)
        .transformer(new RCVCompartmentTransformer(compartmentPathMapper, compartmentCompleter))
        .dataType(String.class)
            .helpId(helpId);

    // The value returned by required() is discarded, so this step depends on required() marking
    // the same builder that build() later reads.
    if(required){
      builder.required();
    }

    return builder.build();
  }
  /**
   * Ready-made optional form with no help id; it gets its own RCVCompartmentTransformer instance
   * built over the shared mapper and completer.
   */
  public static final Option<String> COMPARTMENT_ID_O =
      Factory.option(Options.COMPARTMENT_ID)
          .completer(compartmentCompleter)
          .transformer(new RCVCompartmentTransformer(compartmentPathMapper, compartmentCompleter))
          .dataType(String.class)
          .build();
  
  public static final Option<Double> COMPRESSION_RATIO =
      Factory.option(Options.COMPRESSION_RATIO)
          .dataType(Double.class)
          .build();
  
  /**
   * Path options pair the FileExists transformer with a FileCompleter; OCI_CONFIG_O, SBT_LIBRARY_O
   * and WALLET_O use the same pairing.
   */
  public static final Option<String> CONFIG_JSON_O = 
      Factory.option(Options.CONFIG)
          .dataType(String.class)
          .transformer(new FileExists())
          .completer(new FileCompleter())
          .build();

  public static final Option<String> CONFIG_NAME_O =
      Factory.option(Options.CONFIG_NAME)
              .dataType(String.class)
              .required()
              .build();

  public static final Option<String> CONFIG_VALUE_O =
      Factory.option(Options.CONFIG_VALUE)
          .dataType(String.class)
          .required()
          .build();

  public static final Option<String> DATABASE_ID_O =
      Factory.option(Options.DATABASE_ID)
          .dataType(String.class)
          .build();

  public static final Option<String> DATABASE_SIZE_O =
      Factory.option(Options.DATABASE_SIZE)
          .dataType(Integer.class)
          .build();
  
  public static final Option<String> DB_UNIQUE_NAME_O =
      Factory.option(Options.DB_UNIQUE_NAME)
          .dataType(String.class)
          .build();
  
  /**
   * The default "retention_period" is one of the two values passed to the StringEnum, so omitting
   * the option gives an allowed value.
   */
  public static final Option<String> DELETE_AFTER_O =
      Factory.option(Options.DELETE_AFTER)
          .dataType(String.class)
          .transformer(new StringEnum("72_hours", "retention_period"))
          .defaultValue("retention_period")
          .build();
  
  public static final Option<String> DISPLAY_NAME_O =
      Factory.option(Options.DISPLAY_NAME)
          .dataType(String.class)
          .build();
  
  public static final Option<String> ENDPOINT_O =
      Factory.option(Options.ENDPOINT)
          .dataType(String.class)
          .build();
  
  public static final Option<String> FORCE_O =
      Factory.option(Options.FORCE)
          .flag()
          .build();
  
  /**
   * helpId() is called with no argument here, unlike the builder methods below, which pass a
   * caller-supplied help id.
   */
  public static final Option<String> FULL_O =
      Factory.option(Options.FULL)
          .flag()
          .helpId()
          .build();
  
  public static final Option<String> GENERATE_CONFIG_ONLY_O =
      Factory.option(Options.GENERATE_CONFIG_ONLY)
          .flag()
          .build();
  
  public static final Option<String> GROUP_FLAG_O =
      Factory.option(Options.GROUP)
          .flag()
          .build();
  
  public static final Option<String> INTERVAL_O =
      Factory.option(Options.INTERVAL)
          .dataType(Integer.class)
          .transformer(new PositiveIntegerTransformer())
          .build();
  
  /**
   * The allowed names come from JobType.values() in declaration order, so a constant added to
   * JobType extends this list without editing here; the default is BACKUP's name passed through
   * toUpperCase().
   */
  public static final Option<String> JOB_TYPE_O =
      Factory.option(Options.JOB_TYPE)
          .dataType(String.class)
          .defaultValue(JobType.BACKUP.name().toUpperCase())
          .transformer(new StringEnum(Arrays.stream(JobType.values()).map(Enum::name).toArray(String[]::new)))
          .build();

  /**
   * Always marks the option required, attaches the given completers (an empty varargs array when
   * none are passed) and sets the caller's help id.
   */
  public static Option<String> buildRequiredOption(Id optiondID, String helpId,
      SemanticCompleter... completers) {
    return Factory.option(optiondID)
        .completer(completers)
        .dataType(String.class)
            .helpId(helpId)
        .required()
        .build();
  }

  /**
   * Plain string option with a help id; required status comes from the argument, as in
   * getCompartmentIdOption.
   */
  public static Option<String> buildOption(Id optionID, String helpId, boolean required){
    OptionBuilder builder = Factory.option(optionID)
        .dataType(String.class)
            .helpId(helpId);
    if(required){
      builder.required();
    }
    return builder.build();
  }

  /**
   * Overload with completers but no help id; the option is never marked required.
   */
  public static Option<String> buildOption(Id optiondID,
      SemanticCompleter... completers) {
    return Factory.option(optiondID)
        .completer(completers)
        .dataType(String.class)
        .build();
  }

  /**
   * The transformer chains a StringEnum of "0" and "1" with the Integer primitive transformer, so
   * only those two level strings are listed as accepted and the result is an Integer.
   */
  public static final Option<Boolean> LEVEL_O =
      Factory.option(Options.LEVEL)
          .dataType(Integer.class)
          .transformer(
              new ChainedTransformer(
                  new StringEnum("0", "1"), PrimitiveTransformers.get(Integer.class)))
          .build();
  
  public static final Option<List<String>> LOCAL_O =
      Factory.option(Options.LOCAL)
          .flag()
          .helpId()
          .build();

  /**
   * Required, with INFO and TRACE as the listed values.
   */
  public static final Option<String> LOG_LEVEL_O =
      Factory.option(Options.LOG_LEVEL)
          .dataType(String.class)
          .transformer(new StringEnum("INFO", "TRACE"))
          .required()
          .build();
  
  /**
   * Defaults to "API_KEY", one of the two listed methods, when the option is omitted.
   */
  public static final Option<String> METHOD_O = 
      Factory.option(Options.METHOD)
          .dataType(String.class)
          .transformer(new StringEnum("RESOURCE_PRINCIPAL", "API_KEY"))
          .defaultValue("API_KEY")
          .build();
  
  public static final Option<String> NAME_O =
      Factory.option(Options.NAME)
          .dataType(String.class)
          .build();
  
  /**
   * Parsed with StringList into a List and reachable by the short form "nsgs" as well.
   */
  public static final Option<String> NETWORK_SECURITY_GROUPS_O = Factory.option(Options.NETWORK_SECURITY_GROUPS)
          .transformer(new StringList())
          .dataType(List.class)
          .abbrevs("nsgs")
          .build();
  
  public static final Option<String> OCI_CONFIG_O =
      Factory.option(Options.OCI_CONFIG)
          .transformer(new FileExists())
          .completer(new FileCompleter())
          .dataType(String.class)
          .build();
  
  /**
   * Built on each call with the caller's help id; the DirectoryExists transformer checks the given
   * path as a directory.
   */
  public static Option<String> getOracleHomeOption(String helpId){
    return Factory.option(Options.ORACLE_HOME)
            .transformer(new DirectoryExists())
            .dataType(String.class)
            .helpId(helpId)
            .build();
  }
  
  public static final Option<String> ORACLE_SID_O =
      Factory.option(Options.ORACLE_SID)
          .dataType(String.class)
          .build();
  
  public static final Option<Boolean> PASSWORD_O =
      Factory.option(Options.PASSWORD)
          .flag()
          .build();

  /**
   * Declared with dataType Date and converted by SimpleDateTimeTransformer.
   */
  public static final Option<String> POLICY_LOCKED_DATETIME_O =
      Factory.option(Options.POLICY_LOCKED_DATETIME)
              .dataType(Date.class)
              .transformer(new SimpleDateTimeTransformer())
              .build();
  
  public static final Option<String> PROFILE_NAME_O =
      Factory.option(Options.PROFILE_NAME)
          .dataType(String.class)
          .build();
  
  public static final Option<String> PROTECTION_POLICY_ID_O =
      Factory.option(Options.PROTECTION_POLICY_ID)
          .dataType(String.class)
          .build();
  
  /**
   * Offers protection policy names as completions; PROTECTION_POLICY_ID_O has no completer.
   */
  public static final Option<String> PROTECTION_POLICY_NAME_O =
      Factory.option(Options.PROTECTION_POLICY_NAME)
          .completer(ProtectionPolicyCompleter.ofNames())
          .dataType(String.class)
          .build();
  
  public static final Option<String> REALTIME_REDO_O =
      Factory.option(Options.REALTIME_REDO)
          .flag()
          .build();
  
  /**
   * Required form with a subnet-specific completer and transformer;
   * RECOVERY_SERVICE_SUBNETS_OPTIONAL_O shares the key but is optional, uses StringList and offers
   * no completion.
   */
  public static final Option<List<String>> RECOVERY_SERVICE_SUBNETS_O =
      Factory.option(Options.RECOVERY_SERVICE_SUBNETS)
          .completer(new RecoverySubnetsListCompleter())
          .transformer(new RecoverySubnetList())
          .dataType(List.class)
          .required()
          .build();

  public static final Option<List<String>> RECOVERY_SERVICE_SUBNETS_OPTIONAL_O =
          Factory.option(Options.RECOVERY_SERVICE_SUBNETS)
                  .transformer(new StringList())
                  .dataType(List.class)
                  .build();

  /**
   * Each list element is cast to String, uppercased and passed to JobType.valueOf, so "backup"
   * becomes JobType.BACKUP; a name matching no constant makes valueOf throw
   * IllegalArgumentException.
   */
  public static final Option<String> REMOVE_JOB_TYPE_O =
      Factory.option(Options.JOB_TYPE)
          .dataType(List.class)
          .transformer(new TypedList((rawValue, context, environment) -> JobType.valueOf(((String) rawValue).toUpperCase())))
          .required()
          .build();

  /**
   * Optional form; RETENTION_PERIOD_REQUIRED_O below uses the same key and transformer but is
   * marked required.
   */
  public static final Option<Integer> RETENTION_PERIOD_O =
      Factory.option(Options.RETENTION_PERIOD)
          .dataType(Integer.class)
          .transformer(new PositiveIntegerTransformer())
          .build();
  
  public static final Option<Integer> RETENTION_PERIOD_REQUIRED_O =
      Factory.option(Options.RETENTION_PERIOD)
          .dataType(Integer.class)
          .required()
          .transformer(new PositiveIntegerTransformer())
          .build();

  public static final Option<String> SBT_LIBRARY_O =
      Factory.option(Options.SBT_LIBRARY)
          .transformer(new FileExists())
          .completer(new FileCompleter())
          .dataType(String.class)
          .build();

  public static final Option<String> SCHEDULED_O =
      Factory.option(Options.SCHEDULED)
          .flag()
          .helpId()
          .build();
  
  /**
   * Declared as Integer, with the IntRange transformer given bounds 0 and 59.
   */
  public static final Option<String> START_O =
      Factory.option(Options.START)
          .dataType(Integer.class) 
          .transformer(new IntRange(0, 59))
          .helpId()
          .build();
  
  /**
   * Required, unlike the other plain string id options such as VCN_ID_O and DATABASE_ID_O.
   */
  public static final Option<String> SUBNET_ID_O =
      Factory.option(Options.SUBNET_ID)
          .dataType(String.class)
          .required()
          .build();
  
  public static final Option<String> SUBNETS_O = 
      Factory.option(Options.SUBNETS)
          .transformer(new StringList())
          .dataType(List.class)
          .build();
  
  public static final Option<Boolean> VALIDATE_O =
      Factory.option(Options.VALIDATE)
          .flag()
          .build();
  
 public static final Option<String> VCN_ID_O = Factory.option(Options.VCN_ID)
          .dataType(String.class)
          .build();
  
  public static final Option<String> WALLET_O =
      Factory.option(Options.WALLET)
          .transformer(new FileExists())
          .completer(new FileCompleter())
          .dataType(String.class)
          .build();
  
  /**
   * Supplies the Id keys passed to Factory.option; one key can back several option variants, as
   * GROUP, JOB_TYPE and RETENTION_PERIOD do above.
   */
  public enum Options implements Id{
    ALIAS,
    AUTO_DISCOVER,
    CHANGE_RATE, COMPARTMENT_ID, COMPRESSION_RATIO, CONFIG, CONFIG_NAME, CONFIG_VALUE, DATABASE_ID, DATABASE_SIZE, DB_UNIQUE_NAME, DISPLAY_NAME, 
    ENDPOINT, DELETE_AFTER, FORCE, FULL, GENERATE_CONFIG_ONLY, GROUP,
    ID, INTERVAL, JOB_TYPE, LEVEL, LOCAL, LOG_LEVEL, METHOD, NAME, NETWORK_SECURITY_GROUPS,
    OCI_CONFIG, ORACLE_HOME, ORACLE_SID, PASSWORD, POLICY_LOCKED_DATETIME, PROFILE_NAME, PROTECTION_POLICY_ID, PROTECTION_POLICY_NAME,
    REALTIME_REDO, RECOVERY_SERVICE_SUBNETS, RETENTION_PERIOD, SBT_LIBRARY, SCHEDULED, SOURCE_WALLET, START, SUBNETS,
    SUBNET_ID, TYPE, VALIDATE, VCN_ID, WALLET
  }
}
