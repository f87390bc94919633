package oracle.dbtools.rest.connection;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.dbtools.http.CloudProtocolException;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class RestConnErrorDialog implements Runnable {
    private String m_msg;
    private String m_title;
    private Throwable m_ex;
    private static final String DOC_TYPE = "<!DOCTYPE";

    /**
     * Display simple message. This just passes null to the Throwable param in the
     * main signature.
     * 
     * @param usertitle dialog title
     * @param msg       to be displayed
     */
    public static void displayMessage(String usertitle, String msg) {
        displayMessage(usertitle, msg, null);
    }

    /**
     * Display message.
     * 
     * @param usertitle dialog title
     * @param msg       to be displayed
     * @param e         to be checked for null & used to get the message
     */
    public static void displayMessage(String usertitle, String msg, Throwable e) {
        /*
         * Nothing is done other than displaying the exception as a message if not
         * null.
         */
        RestConnErrorDialog connErr = new RestConnErrorDialog(usertitle, msg, e);
        // Already on the event dispatch thread, so show the dialog directly; from any other thread
        // it is queued to that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            connErr.run();
        } else {
            /* Show on GUI thread, so move if not already on that thread */
            try {
                SwingUtilities.invokeLater(connErr);
            } catch (Exception e2) {
                /* Just don't display */
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param usertitle dialog title
     * @param msg       to be displayed
     * @param e         exception whose message is appended, may be null
     */
    public RestConnErrorDialog(String usertitle, String msg, Throwable e) {
        super();
        this.m_title = usertitle;
        this.m_msg = msg;
        /* Prefer cause */
        if (e != null) {
            // For a SessionException the wrapped cause carries the useful text, so it is shown
            // instead when present.
            m_ex = (e instanceof SessionException && e.getCause() != null) ? e.getCause() : e;
        }
    }

    @Override
    public void run() {
        Frame app = IdeUtil.getMainWindow();
        String msg = null;
        if (m_ex != null) {
            // This cast assumes AuthenticationFailedException is a CloudProtocolException; any
            // other auth exception type would throw ClassCastException here.
            if (m_ex instanceof AuthenticationFailedException) {
                CloudProtocolException ope = (CloudProtocolException) m_ex;
                Throwable tmpEx = ope.getCause();
                String exMsg = "";
                // Order of preference: the cause's message, then the server's additional details,
                // then the exception's own message.
                if (tmpEx != null) {
                    exMsg = tmpEx.getLocalizedMessage();
                } else {
                    /*
                     * Additional details hold the message from the server.
                     */
                    exMsg = ope.getAdditionalDetails();
                    /*
                     * NOTE: if that was not available check the error message.
                     */
                    if (RestUtils.emptyValue(exMsg)) {
                        exMsg = ope.getLocalizedMessage();
                    }
                }
                if (exMsg == null) {
                    exMsg = "";
                } else if (exMsg.contains(DOC_TYPE)) {
                    exMsg = RestArb.getString("ERROR_CONSULT_ORDS_LOG");
                }
                // The caller's message comes first with the exception text on the next line. With
                // no caller message only the exception text is shown.
                msg = (m_msg != null)
                        ? m_msg.concat(System.getProperty("line.separator")).concat(exMsg)
                        : exMsg;
                // Authentication failures always use the authorization title, replacing the
                // caller's title.
                m_title = CloudBrowserResources.getString("AUTHORIZATION_FAILURE_TITLE");
            } else {
                // An exception with no message still appends an empty line when m_msg is set.
                String exMsg = (m_ex.getLocalizedMessage() == null) ? "" : m_ex.getLocalizedMessage();
                msg = (m_msg != null)
                        ? m_msg.concat(System.getProperty("line.separator")).concat(exMsg)
                        : exMsg;
            }
        } else {
            msg = m_msg;
        }

        MessageDialog.error(app, msg, m_title, null);
    }

}
