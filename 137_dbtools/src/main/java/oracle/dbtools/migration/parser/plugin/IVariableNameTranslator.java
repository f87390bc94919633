package oracle.dbtools.migration.parser.plugin;

/**
 * How a translator names, in the target, the variables, aliases and IN parameters of the source
 * code it translates.
 */
public interface IVariableNameTranslator {
    String translateVariableName(String name);

    String translateAliasName(String name);

    String translateInParamName(String name);
}
