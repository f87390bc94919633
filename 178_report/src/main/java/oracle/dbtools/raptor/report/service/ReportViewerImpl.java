/*
 * Exposes the report service calls that open a report viewer and look up a report id by path, both
 * going through the report navigator's root node. The viewer is opened by running a task for the
 * given connection path, which then hands the actual opening to the Swing event thread.
 */
package oracle.dbtools.raptor.report.service;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.service.impl.AbstractService;
import oracle.dbtools.raptor.service.report.ReportViewer;

public class ReportViewerImpl extends AbstractService implements ReportViewer{

    public void show(final String cpath, final String cname, final Map<String, Object> params) {

		// The task runs with the connection for cpath, and the connection itself is not used. The
		// viewer is opened only after that task runs, and always on the event dispatch thread.
		runTask(cpath, new Task() {
            @Override
            public void execute(Connection conn) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showViewer(cpath, cname, params);
                    }
                });
            }
        });
    }

    @Override
    public String getId(String path) {
        String id = null;
        RootNode.getInstance().initialize();
        // A linear scan over every cached display model, in cache id order. The first model whose
        // path equals the argument wins. Models with a null path are skipped, and null is returned
        // when nothing matches.
        ArrayList<String> ids = DisplayModelCache.getIds();
        Iterator<String> it = ids.iterator();
        while (it.hasNext()) {
            String idd = it.next();
            DisplayModel dm = DisplayModelCache.getDisplayModel(idd);
            String dmPath = dm.getPath();
            if (dmPath != null && dmPath.equals(path)) {
                id = dm.getID();
                break;
            }
        }
        return id;
    }
    private void showViewer(String path, String name, Map<String, Object> params) {
        RootNode.getInstance().open(name,path,params);

        
    }
}
