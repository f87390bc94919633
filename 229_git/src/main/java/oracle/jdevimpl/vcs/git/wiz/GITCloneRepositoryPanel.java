/*
 * Clone-wizard page that takes the remote repository as free text and supplies a Git client for
 * talking to it. The field starts with a connection name that GITConnectionManager does not yet
 * use. If the context already carries a remote URI, that URL and its credentials are filled in and
 * made read-only. getClient works against the first known repository root, or, when there is none,
 * against a freshly initialised repository in a numbered temp directory, which onExit deletes
 * however the page is left.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTextField;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.WizardCallbacks;
import oracle.javatools.util.Pair;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITConnectionManager;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRepository;

public class GITCloneRepositoryPanel extends GITRepositoryPanel {
    private static final String F1_HELP_ID = "f1_git_clone_wizard_2_html";

    private JTextField _fldRemote;
    private File _tmpDir;

    public GITCloneRepositoryPanel() {
        super();
        ((JTextField)getRemoteComponent()).setText(getRemoteDefault());
        setHelpID(F1_HELP_ID);
    }

    @Override
    public void onEntry(TraversableContext dataContext) {
        if( dataContext.contains("git.remote-uri") ) {
            String remoteUrl = (String)dataContext.get("git.remote-uri");
            String username = (String)dataContext.get("git.username");
            char[] passwd = (char[])dataContext.get("git.password");
            populateReposAndAuthentication(remoteUrl,username,passwd);
            readOnlyReposAndAuthentication();
        } else {
            super.onEntry(dataContext);
        }
        // The button state is set on every entry, whichever of the two branches above ran.
        WizardCallbacks callbacks = dataContext.getWizardCallbacks();
        callbacks.wizardEnableButtons(true, true, false);
        dataContext.setWizardCallbacks(callbacks);
    }

    /**
     * Creating the field lazily works even if this is first called while the superclass
     * constructor runs, because _fldRemote has no initializer to overwrite it afterwards.
     */
    protected JComponent getRemoteComponent() {
        if( _fldRemote == null )
            _fldRemote = new JTextField();
        return _fldRemote;
    }

    protected void setRemoteEditable( boolean edit ) {
        ((JTextField)getRemoteComponent()).setEditable(edit);
    }

    protected String getRemoteText() {
        return ((JTextField)getRemoteComponent()).getText();
    }

    protected void populateRemote(String remoteRepos) {
        // nothing to do
    }

    /**
     * With no saved connections the plain default is returned. Otherwise a counter starting at 1
     * is appended until the name differs from every connection pair's second value; for example,
     * if D and D1 are taken, the result is D2.
     */
    protected String getRemoteDefault() {
        Collection<Pair<String,String>> connects = GITConnectionManager.getInstance().getConnectionInfoList();
        if( connects.isEmpty() )
            return Resource.get("WZ_CLONE_REMOTE_DEFAULT");

        Collection<String> remotes = new ArrayList<String>();
        for( Pair<String,String> info : connects ) {
            remotes.add(info.getSecond());
        }
        int c=1;
        String remote = Resource.get("WZ_CLONE_REMOTE_DEFAULT");
        while( remotes.contains(remote) ) {
            remote = Resource.get("WZ_CLONE_REMOTE_DEFAULT") + c++;
        }
        return remote;
    }

    protected GitClient getClient() throws GitException {
        GitClient client = null;

        // use the first repository root, otherwise set up a repository in a temp directory
        URL[] urls = GITUtil.getReposRoots();
        // Only the first root is used when there are several.
        if( urls.length > 0) {
            GitRepository repos =  GitRepository.getInstance(new File(urls[0].getPath()));
            client = repos.createClient();
        } else {
            String tmpdir = System.getProperty("java.io.tmpdir");
            _tmpDir = getTempDir(tmpdir);
            // When getTempDir finds no free name, no client is made and null is returned.
            if( _tmpDir != null ) {
                GitRepository repos =  GitRepository.getInstance(new File(_tmpDir.getPath()));
                client = repos.createClient();
                client.init(new GITCommandProgressMonitor("init")); // NOI18N.
            }
        }
        return client;
    }

    /**
     * The finally block removes the temp directory on every exit, backwards too, and also when
     * super.onExit throws; resetting _tmpDir to null keeps a later exit from deleting it again.
     */
    public final void onExit(TraversableContext dataContext) throws TraversalException {
        try {
            if (dataContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
                super.onExit(dataContext);
            }
        } finally {
            // clean up the temp directory
            if( _tmpDir != null ) {
                removeDir(_tmpDir);
                _tmpDir = null;
            }
        }
    }

    /**
     * Deletes depth first, because File.delete removes a directory only once it is empty; failed
     * deletions are not reported.
     */
    private void removeDir(File dir) {
        File[] children = dir.listFiles();
        for( File child : children ) {
            if( child.isDirectory() ) {
                removeDir(child);
            } else {
                child.delete();
            }
        }
        dir.delete();
    }

    private File getTempDir(String tmpdir ) {
        // Tries tmpdir/jdev-git-0 through jdev-git-99 and creates the first name that does not
        // exist yet; if all 100 exist, it returns null.
        for (int c = 0; c < 100; c++) {
            StringBuilder sb = new StringBuilder(tmpdir);
            sb.append(File.separatorChar); 
            sb.append("jdev-git-"); // NOI18N
            sb.append(c);
            File file = new File(sb.toString());
            if (!file.exists()) {
                file.mkdir();
                return file;
            }
        }
        return null;
    }
}
