/*
 * Holds the outcome of one run step (status, message, accumulated debug text, a return id and a
 * coverage flag) together with its timing. endTimer measures from the latest beginTimer, and pairs
 * of calls may repeat: the begin time keeps the first start, the end time the last stop, and the
 * duration sums every interval. ResultsWriter reads these getters when it binds a step's columns.
 * clone copies every field, so later timer calls on the copy leave the original untouched.
 */
package oracle.dbtools.unit_test.runner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
Status, message and timing of a unit test execution step
*/
public class StatusObject implements Cloneable{

    private       String status = null;
    private       String message = null;
    private       String debug = null;
    private       String ret_id = null;
    private       boolean coverage = false;
    
    public String getReturn()   {return ret_id;}
    public void setReturn(String ret)   {ret_id = ret;}
    
    public String getMessage()  {return message;}
    public String getStatus()   {return status;}
    public String getDebug()    {return debug;}
    
    public boolean getCoverage() {return coverage;}

    public StatusObject(String stat, String mess, boolean c)    {
        status = stat;
        message = mess;
        coverage = c;
    }
    
    public void setMessage(String message)  {
        this.message = message;
    }
    
    /**
     * Appends each message on its own line: "a" then "b" gives "a\nb".
     */
    public void addDebug(String msg)  {
        if (debug == null)  {
            debug = new String(msg);
        }  else  {
            debug += "\n" + msg;
        }
    }

    
    public void setStatus(String status)  {
        this.status = status;
    }

    public void setCoverage(boolean c)  {
        this.coverage = c;
    }
    
    /**
     * Shared by every instance; formats the day, month and year with 24-hour time to the second.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private                 long start_time = 0;
    private                 String begin    = null;
    private                 String end      = null;
    private                 Float  dur      = null;

    public void beginTimer()    {
        Calendar calendar = Calendar.getInstance();
        
        // keep the time of the first start only
        if (begin == null)  {
            begin = sdf.format(calendar.getTime());
        }

        // start_time is overwritten on each call, so endTimer measures from the most recent start.
        start_time = calendar.getTimeInMillis();
    }
    
    public void endTimer()  {
        Calendar calendar = Calendar.getInstance();
        end = sdf.format(calendar.getTime());
        
        if (dur == null)  {
            // Durations are in milliseconds and accumulate, so intervals of 150 ms and then 50 ms
            // give 200.0. The first interval creates the Float, and later ones add to it.
            dur = (float)(calendar.getTimeInMillis() - start_time);
        }  else  {
            dur += (calendar.getTimeInMillis() - start_time);
        }
        
    }
    
    public String getBeginTime()    {return begin;}
    public String getEndTime()      {return end;}
    /**
     * Null until endTimer has run at least once.
     */
    public Float  getDuration()     {return dur;}

    @Override
    protected StatusObject clone()   {
        StatusObject obj = null;
        
        try {
            obj = (StatusObject)super.clone();

            obj.status = status;
            obj.message = message;
            obj.debug = debug;
            obj.ret_id = ret_id;
            obj.coverage = coverage;

            obj.start_time = start_time;
            obj.begin = begin;
            obj.end = end;
            obj.dur = dur;

        } catch (CloneNotSupportedException e) {}


        return obj;
    }
}
