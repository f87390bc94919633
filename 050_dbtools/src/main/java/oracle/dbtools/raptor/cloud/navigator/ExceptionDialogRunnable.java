/*
 * A Runnable that, when run, shows an exception dialog over the IDE's main window, titled with the
 * localized connection-error text and described by the exception's own localized message.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.awt.Frame;

import oracle.dbtools.raptor.CommonArb;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.ExceptionDialog;

/*
 * Shows a connection error dialog for the given exception.
 */
public class ExceptionDialogRunnable implements Runnable 
{
    Throwable m_ex;
    String m_msg;
    public ExceptionDialogRunnable(String msg, Throwable ex) {
        m_ex = ex;
        m_msg = msg;
    }
    @Override
    public void run() 
    {
        final String title = CommonArb.getString("ERROR_CONNECTING");
        final Frame f = IdeUtil.getMainWindow();
        // The exception must not be null, or this line throws before any dialog appears.
        final String msg = m_ex.getLocalizedMessage();
        ExceptionDialog.showExceptionDialog(f,m_ex,title,msg,null);
    }
}
