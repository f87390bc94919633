/*
 * Collects statistics for one request: callers set database time and file and error flags, while
 * bytes written and elapsed time are read live from the shared context.
 */
package oracle.dbtools.apex.statistics;

import java.util.Date;

import oracle.dbtools.apex.ModApexContext;

public class Request {
    private ModApexContext _ctx;
    private long _execTime;
    private int _file = 0;
    private int _errCount = 0;
    private ErrorMessage _err;
    private StringBuilder _monitorInfo = null;

    public Request(ModApexContext ctx) {
        _ctx = ctx;
    }

    public void setDBTime(long time) {
        _execTime = time;
    }

    public long getDBTime() {
        return _execTime;
    }

    public double getBytesWritten() {
        return _ctx.getBytesWritten();
    }

    public long getElapsedTime() {
        // Computed anew on each call, so the value keeps growing after the request ends.
        return System.currentTimeMillis() - _ctx.getStartTime();
    }

    public void setFile(boolean f) {
        _file = (f)? 1 : 0;
    }

    public int getFile() {
        return _file;
    }

    public void setError(boolean isError, String errMessage, Date date) {
        // The message is replaced even when isError is false, and the count never exceeds 1.
        _errCount = (isError)? 1 : 0;
        _err = new ErrorMessage(errMessage, date);
    }

    public int getErrorCount() {
        return _errCount;
    }

    public ErrorMessage getErrorMessage() {
        return _err;
    }
    
    public void setMonitorInfo(Object obj) {
        if (_monitorInfo == null)
            _monitorInfo = new StringBuilder();
        // Appending 5 then "ok" yields "5 ok ", with a trailing space.
        _monitorInfo.append(obj).append(" ");
    }
    
    public String getMonitorInfo() {
        // Throws NullPointerException if setMonitorInfo was never called.
        return _monitorInfo.toString();
    }
    
}
