/* Stand-in for the IDE platform's RunConfiguration: a named set of run options of a project. */
package oracle.jdeveloper.runner;

public class RunConfiguration {
  private String name;
  private boolean compileBeforeRun = true;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public boolean isCompileBeforeRun() { return compileBeforeRun; }
  public void setCompileBeforeRun(boolean b) { compileBeforeRun = b; }
}
