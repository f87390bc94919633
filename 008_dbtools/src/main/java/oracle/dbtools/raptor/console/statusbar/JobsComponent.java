/*
 * Supplies a status bar segment named jobs, which shows the current counts of running and waiting
 * jobs read from JobsUtil on each update.
 */
package oracle.dbtools.raptor.console.statusbar;

import oracle.dbtools.extension.jobs.JobsStatus;
import oracle.dbtools.extension.jobs.JobsUtil;
import oracle.dbtools.raptor.console.StatusBarComponent;

import org.jline.utils.AttributedString;

public class JobsComponent implements StatusBarComponent {

    @Override
    public String getName() {
        return "jobs";
    }

    @Override
    public String getDescription() {
        return StatusBarHelp.getString("jobs");
    }

    @Override
    public void update(Context context) {
        JobsStatus s = JobsUtil.getStatus();
        // Running comes first, joined to waiting by a pipe, so three running and two waiting
        // render as 3|2.
        context.append(new AttributedString(s.getRunning() + "|" + s.getWaiting()));
    }
}
