/* Stand-in for the IDE platform's RuleFunctionParameter: one named value a rule is given. */
package oracle.ide.extension.rules;

public class RuleFunctionParameter {
  private final String name;
  private final String value;

  public RuleFunctionParameter(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
