/*
 * Prints a 20-character text progress bar through the script runner context, one line per step,
 * and runs a spinning wheel between steps until the final step.
 */
package oracle.dbtools.extension.opm.command.handlers;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.SpinningWheel;

class OPMInstallProgress {
    private static final int BAR_WIDTH = 20;

    private final ScriptRunnerContext context;
    private final int totalSteps;
    private int currentStep;

    OPMInstallProgress(ScriptRunnerContext context, int totalSteps) {
        this.context = context;
        // Clamped to at least 1 so the percentage division never divides by zero.
        this.totalSteps = Math.max(1, totalSteps);
    }

    void step(String label) {
        stop();
        // Capped at totalSteps, so extra calls keep printing 100%.
        currentStep = Math.min(currentStep + 1, totalSteps);
        int percent = (int) Math.round((currentStep * 100.0) / totalSteps);
        // With 3 total steps, step 1 gives 33%, and round(6.6) gives 7 '#' and 13 '-'.
        int complete = (int) Math.round((percent / 100.0) * BAR_WIDTH);
        String bar = "#".repeat(Math.max(0, complete)) + "-".repeat(Math.max(0, BAR_WIDTH - complete));
        context.writeln(String.format("OPM install [%s] %3d%% %s", bar, percent, label));
        // The wheel restarts only while steps remain, so it is left stopped after the last step.
        if (currentStep < totalSteps) {
            SpinningWheel.start(context);
        }
    }

    void stop() {
        SpinningWheel.stop();
    }
}
