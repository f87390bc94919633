/*
 * Defines the "datapump" settings namespace, with abbreviation "dp", from the datapump command's
 * parameter model. It drops command-only parameters and builds one typed option for each remaining
 * parameter, with aliases, defaults, value transformers and capabilities. The encryption password
 * is masked when shown and is given no store capability. Each set is copied into the legacy
 * "setdatapump.parms" parameter set, and currentParameters reads the non-null values back. The
 * static fields depend on one another, so their declaration order matters.
 */
package oracle.dbtools.extension.datapump.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.extension.datapump.commands.SetDataPumpOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.IntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.ShowCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.StoreCapability;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ChainedTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToLowerCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSimpleNameListTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.PositiveIntegerTransformer;

public class DataPumpSettingsNamespace implements Settings.Feature {

  public static final String NAMESPACE = "datapump";

  /**
   * Names skipped when building options. They include the parser's command, help, syntax and
   * example entries and the "default" and "pos1" parameters.
   */
  private static final Set<String> TRANSIENT_PARAMETERS = Set.of(
      CommandParserConstants.BASE_COMMAND,
      CommandParserConstants.COMMAND,
      CommandParserConstants.EXAMPLE,
      CommandParserConstants.HELP,
      CommandParserConstants.SYNTAX,
      "default",
      "pos1"
  );

  /**
   * Parameters in this set get a masked show capability and no store capability.
   */
  private static final Set<String> SENSITIVE_PARAMETERS = Set.of("encryptionpassword");

  /**
   * Must be initialized before DATAPUMP_TYPE, since dataPumpType iterates it. It is sorted by
   * name, so options are added alphabetically.
   */
  private static final Map<String, StandardParameter> DURABLE_PARAMETERS = durableParameters();

  /**
   * Maps each canonical parameter name to its aliases, and is read by option() while DATAPUMP_TYPE
   * is built.
   */
  private static final Map<String, List<String>> PARAMETER_ALIASES = parameterAliases();

  /**
   * Ignores the value entirely and prints the option's last path segment followed by five
   * asterisks.
   */
  private static final ShowCapability MASKED_SHOW_CAPABILITY = ShowCapability.builder()
      .formatter((settingsContext, settingPath, value) -> settingPath.last() + " *****")
      .build();

  private static final SetCapability SET_CAPABILITY = SetCapability.builder()
      .handler(DataPumpSettingsNamespace::mirrorToLegacyParameters)
      .build();

  /**
   * Declared after every static field it reads, because option() uses the capability, alias and
   * parameter maps. If it were moved above them, class initialization would see them as null.
   */
  private static final Type DATAPUMP_TYPE = dataPumpType();

  @Override
  public void configure(Settings.Builder builder) {
    builder.addNamespace(Namespace.builder(DATAPUMP_TYPE).build());
  }

  /**
   * Builds one option for each durable parameter, adding them in the alphabetical order of the
   * map.
   */
  private static Type dataPumpType() {
    TypeBuilder builder = Factory.type(settingId(NAMESPACE))
        .name(NAMESPACE)
        .abbrevs("dp");
    DURABLE_PARAMETERS.forEach((name, parameter) -> builder.add(option(name, parameter)));
    return builder.build();
  }

  /**
   * Sensitive names get the masked show capability and skip StoreCapability, while all other names
   * get the default show and store. Aliases become abbreviations only when at least one exists,
   * and a default is set only when defaultValue returns non-null.
   */
  private static Option<?> option(String name, StandardParameter parameter) {
    OptionBuilder builder = Factory.option(settingId(name))
        .name(name)
        .dataType(dataType(name, parameter))
        .capability(
            SET_CAPABILITY,
            SENSITIVE_PARAMETERS.contains(name) ? MASKED_SHOW_CAPABILITY : ShowCapability.getDefault());
    if (!SENSITIVE_PARAMETERS.contains(name)) {
      builder.capability(StoreCapability.getDefault());
    }
    optionTransformer(name, parameter).ifPresent(builder::transformer);
    List<String> aliases = PARAMETER_ALIASES.get(name);
    if (aliases != null && !aliases.isEmpty()) {
      builder.abbrevs(aliases.toArray(String[]::new));
    }
    Object defaultValue = defaultValue(name, parameter);
    if (defaultValue != null) {
      builder.defaultValue(defaultValue);
    }
    return builder.build();
  }

  /**
   * Checks run in priority order. A boolean parameter is Boolean even if it has an integer
   * validator, then an integer validator gives Integer, "schemas" gives List, and anything else is
   * String.
   */
  private static Class<?> dataType(String name, StandardParameter parameter) {
    if (parameter.isBoolean()) {
      return Boolean.class;
    }
    if (isInteger(parameter)) {
      return Integer.class;
    }
    if ("schemas".equals(name)) {
      return List.class;
    }
    return String.class;
  }

  /**
   * Positive-integer and "schemas" parameters return before the boolean check, and booleans get no
   * transformer. For other parameters, a case transformer runs first and then the allowed-values
   * check. For example, with UPPER case and allowed "A,B", the input "a" is upper-cased to "A"
   * before StringEnum sees it.
   */
  private static Optional<Transformer<String, ?>> optionTransformer(
      String name, StandardParameter parameter) {
    if (isPositiveInteger(parameter)) {
      return Optional.of(new PositiveIntegerTransformer());
    }
    if ("schemas".equals(name)) {
      return Optional.of(new DbSimpleNameListTransformer(new ToUpperCase()));
    }
    if (parameter.isBoolean()) {
      return Optional.empty();
    }
    Optional<Transformer<String, String>> caseTransformer = caseTransformer(parameter);
    Optional<Transformer<String, String>> allowedTransformer = allowedTransformer(parameter);
    if (caseTransformer.isPresent() && allowedTransformer.isPresent()) {
      return Optional.of(new ChainedTransformer(caseTransformer.get(), allowedTransformer.get()));
    }
    if (allowedTransformer.isPresent()) {
      return Optional.of(allowedTransformer.get());
    }
    // The identity map only widens Transformer<String, String> to Transformer<String, ?>. It is
    // empty when neither a case nor an allowed-values transformer exists.
    return caseTransformer.map(transformer -> transformer);
  }

  private static Optional<Transformer<String, String>> caseTransformer(StandardParameter parameter) {
    if (parameter.getCase() == StandardParameter.CASE.UPPER) {
      return Optional.of(new ToUpperCase());
    }
    if (parameter.getCase() == StandardParameter.CASE.LOWER) {
      return Optional.of(new ToLowerCase());
    }
    return Optional.empty();
  }

  /**
   * Splits on commas, trims each entry and drops empty ones. For example, "a, b,,c" becomes [a, b,
   * c], while "," or blank text gives no transformer.
   */
  private static Optional<Transformer<String, String>> allowedTransformer(StandardParameter parameter) {
    String allowed = parameter.getAllowed();
    if (allowed == null || allowed.isBlank()) {
      return Optional.empty();
    }
    String[] values = Arrays.stream(allowed.split(","))
        .map(String::trim)
        .filter(value -> !value.isEmpty())
        .toArray(String[]::new);
    return values.length == 0 ? Optional.empty() : Optional.of(new StringEnum(values));
  }

  /**
   * Converts the model's default text to match dataType. For example, "true" becomes Boolean.TRUE
   * and "4" becomes 4. Integer.valueOf throws NumberFormatException on non-numeric text, and that
   * would happen during class initialization. A "schemas" default is kept as one list element and
   * is not split.
   */
  private static Object defaultValue(String name, StandardParameter parameter) {
    String defaultValue = parameter.getDefault();
    if (defaultValue == null) {
      return null;
    }
    if (parameter.isBoolean()) {
      return Boolean.valueOf(defaultValue);
    }
    if (isInteger(parameter)) {
      return Integer.valueOf(defaultValue);
    }
    if ("schemas".equals(name)) {
      return List.of(defaultValue);
    }
    return defaultValue;
  }

  /**
   * isAssignableFrom means a subclass of the validator class also counts.
   */
  private static boolean isInteger(StandardParameter parameter) {
    return IntegerValidator.class.isAssignableFrom(parameter.getValidator());
  }

  private static boolean isPositiveInteger(StandardParameter parameter) {
    return PositiveIntegerValidator.class.isAssignableFrom(parameter.getValidator());
  }

  private static DataPumpSettingId settingId(String name) {
    return new DataPumpSettingId(name);
  }

  /**
   * Copies the "datapump" command model into a TreeMap without the transient names, then wraps it
   * so the result cannot be changed.
   */
  private static Map<String, StandardParameter> durableParameters() {
    Map<String, StandardParameter> sorted = new TreeMap<>();
    SetDataPumpOptions.commandModel.get(NAMESPACE).forEach((name, parameter) -> {
      if (!TRANSIENT_PARAMETERS.contains(name)) {
        sorted.put(name, parameter);
      }
    });
    return Collections.unmodifiableMap(sorted);
  }

  /**
   * Inverts the alias-to-canonical map. For example, the entries x→a and Y→a produce a→[x, Y],
   * with each list sorted case-insensitively.
   */
  private static Map<String, List<String>> parameterAliases() {
    Map<String, List<String>> aliases = new TreeMap<>();
    SetDataPumpOptions.parameterAliases.forEach((alias, canonical) ->
        aliases.computeIfAbsent(canonical, key -> new ArrayList<>()).add(alias));
    aliases.values().forEach(list -> list.sort(String.CASE_INSENSITIVE_ORDER));
    return Collections.unmodifiableMap(aliases);
  }

  // Keeps the legacy parameter set in sync with the datapump settings.
  @SuppressWarnings("unchecked")
  private static boolean mirrorToLegacyParameters(SettingsContext context, SettingPath path, Object value) {
    // Works on a copy of the current set, or on a new map when none exists. The option name is
    // lower-cased with the ROOT locale, a null value removes the key, and the whole set is then
    // written back.
    ScriptRunnerContext.Parameters parameters = context.getScriptRunnerContext().getParameterInstance();
    HashMap<String, Object> current = parameters.getParameters("setdatapump.parms");
    Map<String, Object> mirror = current == null ? new HashMap<>() : new HashMap<>(current);
    String optionName = path.last().toLowerCase(Locale.ROOT);
    if (value == null) {
      mirror.remove(optionName);
    } else {
      mirror.put(optionName, value);
    }
    parameters.putParameterSet("setdatapump.parms", mirror);
    return true;
  }

  /**
   * Returns an immutable empty map when there is no Settings service or no datapump namespace.
   * Otherwise it returns a sorted map that holds only the durable options with non-null values.
   */
  public static Map<String, Object> currentParameters(ScriptRunnerContext ctx) {
    Settings settings = ctx.getService(Settings.class);
    if (settings == null || settings.getNamespace(NAMESPACE).isEmpty()) {
      return Map.of();
    }
    Map<String, Object> parameters = new TreeMap<>();
    DURABLE_PARAMETERS.keySet().forEach(option -> {
      Object value = settings.getSettingValue(SettingPath.of(NAMESPACE, option));
      if (value != null) {
        parameters.put(option, value);
      }
    });
    return parameters;
  }

  /**
   * Identifies one setting. getName and toString return the name as given, while getHelpId
   * upper-cases it with the ROOT locale, so "dumpfile" gives "DUMPFILE".
   */
  private static final class DataPumpSettingId implements Id {
    private final String name;

    private DataPumpSettingId(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getHelpId() {
      return name.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
