/*
 * Answers JSch's authentication prompts through modal IDE dialogs. Each prompt is wrapped in a
 * Worker, which shows the dialog on the Swing event thread and blocks the calling thread until the
 * user answers. The entered password or passphrase is stored in a field, and JSch reads it back
 * through the matching getter. Dialog exceptions are logged and turned into null or false, the
 * same as a cancel.
 */
package oracle.dbtools.raptor.ssh;

import com.jcraft.jsch.UserInfo;

import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.javatools.dialogs.MessageDialog;

public class UserInfoImpl implements UserInfo {


    private static class InputDialog extends SimpleInputDialog {
        InputDialog () {
            super(Ide.getMainWindow());
        }

        @Override
        protected JTextComponent createInputComponent() {
            // A password field masks the typed secret; 15 is its width in columns.
            return new JPasswordField(15);
        }
    }


    private static String getAuthorization(final String message) {
        Worker<String> worker= new Worker<String>() {
            public void run() {
                InputDialog dialog= new InputDialog();
                // show returns false when the user cancels, which yields a null result.
                String result= dialog.show(SshSupportResources.getString("SSH_AUTHORIZATION_REQUIRED_TITLE"),
                                           message, null) ?
                        dialog.getInputValue() : null;
                setResult(result);
            }
        };
        String result= null;
        try {
            result= worker.call();
        }
        catch (Exception e) { Logger.severe(UserInfoImpl.class, e); }
        return result;
    }

    private String mPassphrase;
    private String mPassword;

    public String getPassphrase() {
        return mPassphrase;
    }


    public String getPassword() {
        return mPassword;
    }


    public boolean promptPassword(String message) {
        mPassword= getAuthorization(message);
        // false tells JSch that no password was entered.
        return mPassword != null;
    }


    public boolean promptPassphrase(String message) {
        mPassphrase= getAuthorization(message);
        return mPassphrase != null;
    }

    public boolean promptYesNo(final String message) {
        Worker<Boolean> worker= new Worker<Boolean>() {
            public void run() {
                setResult(MessageDialog.confirm(Ide.getMainWindow(), message,
                    SshSupportResources.getString("SSH_AUTHORIZATION_TITLE"), null));
            }
        };
        // The default is false, so a dialog that fails to show counts as a "no".
        boolean result= false;
        try {
            result= worker.call();
        }
        catch (Exception e) { Logger.severe(UserInfoImpl.class, e); }
        return result;
    }


    public void showMessage(final String message) {
        Worker<Void> worker= new Worker<Void>() {
            public void run() {
                MessageDialog.information(Ide.getMainWindow(), message,
                                          SshSupportResources.getString("SSH_AUTHORIZATION_TITLE"),
                                          null);
            }
        };
        try {
            worker.call();
        }
        catch (Exception e) { Logger.severe(UserInfoImpl.class, e); }
    }

    /**
     * Implements both Callable and Runnable so call can pass itself to invokeAndWait. On the event
     * thread it runs directly, because invokeAndWait cannot be called from that thread.
     */
    private static abstract class Worker<V> implements Callable<V>, Runnable {
        /**
         * volatile makes the value written on the event thread visible to the waiting caller.
         */
        private volatile V result;

        protected void setResult(V result) {
            this.result= result;
        }

        public V call()
        throws Exception {
            if (SwingUtilities.isEventDispatchThread())
                run();
            else
                SwingUtilities.invokeAndWait(this);
            // This is null when run never calls setResult, as in showMessage.
            return result;
        }
    }
}
