/*
 * Holds a PhaseProgressRenderer for the install command and creates it lazily on the first step.
 * Because of that, its mode reflects the verbose and debug settings in force at that first step.
 * stop closes the renderer only if one was ever created.
 */
package oracle.dbtools.extension.opm.command.handlers;

import oracle.dbtools.extension.opm.command.config.OPMConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.PhaseProgressRenderer;

class OPMInstallProgress {

  private static final int BAR_WIDTH = 20;

  private final ScriptRunnerContext context;
  private final int totalSteps;
  private PhaseProgressRenderer renderer;

  OPMInstallProgress(ScriptRunnerContext context, int totalSteps) {
    this.context = context;
    this.totalSteps = totalSteps;
  }

  void step(String label) {
    renderer().step(label);
  }

  /**
   * Does nothing when step was never called.
   */
  void stop() {
    if (renderer != null) {
      renderer.close();
    }
  }

  /**
   * Built on first use with the fixed prefix, step count and bar width.
   */
  private PhaseProgressRenderer renderer() {
    if (renderer == null) {
      renderer = PhaseProgressRenderer.builder(context)
          .prefix("OPM install")
          .totalSteps(totalSteps)
          .barWidth(BAR_WIDTH)
          .mode(renderMode())
          .build();
    }
    return renderer;
  }

  /**
   * AUTO when neither verbose nor debug is on, LINE_PER_STEP when either is.
   */
  private PhaseProgressRenderer.RenderMode renderMode() {
    return !OPMConfig.isVerbose(context) && !OPMConfig.isDebug(context)
        ? PhaseProgressRenderer.RenderMode.AUTO
        : PhaseProgressRenderer.RenderMode.LINE_PER_STEP;
  }
}
