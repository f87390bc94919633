/* Stand-in for the IDE platform's RunConfigurations: each project's run configurations and the
   active one ("Default" until another is made active). */
package oracle.jdeveloper.runner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

public class RunConfigurations {
  private static final String DEFAULT_NAME = "Default";
  private static final Map<Project, List<RunConfiguration>> CONFIGS = new WeakHashMap<>();
  private static final Map<Project, RunConfiguration> ACTIVE = new WeakHashMap<>();

  public static synchronized String getActiveName(Project project, Workspace workspace) {
    RunConfiguration rc = ACTIVE.get(project);
    return rc == null ? DEFAULT_NAME : rc.getName();
  }

  public static synchronized RunConfiguration getRunConfigurationByName(Project project, String name) {
    for (RunConfiguration rc : CONFIGS.getOrDefault(project, new ArrayList<>())) {
      if (rc.getName() != null && rc.getName().equals(name)) {
        return rc;
      }
    }
    return null;
  }

  public static synchronized void addRunConfiguration(Project project, Workspace workspace, RunConfiguration rc) {
    CONFIGS.computeIfAbsent(project, p -> new ArrayList<>()).add(rc);
  }

  public static synchronized void setActiveRunConfiguration(Project project, Workspace workspace, RunConfiguration rc) {
    ACTIVE.put(project, rc);
  }
}
