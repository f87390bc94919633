/*
 * Log formatter that returns the record's formatted message, makes sure the record carries a
 * LogInfo parameter, and adds the current migration session to that LogInfo when a session exists.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

public class MigrationLogFormatter extends Formatter {
    @Override
    public String format(LogRecord record) {
        // The message is formatted before the parameters change, so an appended LogInfo has no
        // effect on the returned text.
        String result = super.formatMessage(record);
        Object[] params = record.getParameters();
        List<LogInfo> logInfo = MigrationLogUtil.searchParameterByType(params, LogInfo.class);
        if (logInfo.size() == 0) {
            logInfo = new ArrayList<LogInfo>(1);
            logInfo.add(new LogInfo(""));
            if (params == null) {
                record.setParameters(logInfo.toArray());
            } else {
                // With two existing parameters the new array has three, and the LogInfo goes in
                // the last slot.
                Object[] newParams = new Object[params.length + 1];
                System.arraycopy(params, 0, newParams, 0, params.length);
                newParams[newParams.length - 1] = logInfo.get(0);
                record.setParameters(newParams);
            }
        }
        // Only the first LogInfo found receives the session, as a "MigrationConnectionId" pair.
        if (logInfo.size() > 0 && MigrationLogUtil.getCurrentSession() != null) {
            logInfo.get(0).addSupplementaryInfo(new Object[]{"MigrationConnectionId", MigrationLogUtil.getCurrentSession()});
        }
        return result;
    }    
}
