/*
 * Opens a side-by-side comparison for a stashed file in the Git navigator. The left side shows the
 * file as stored at the stash revision, and the right side shows the current working copy. The
 * command acts only when the context node is a GITStashFileNode; any other node returns 1 without
 * doing anything.
 */
package oracle.jdevimpl.vcs.git.nav.cmd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.compare.InputStreamTextContributor;
import oracle.jdeveloper.compare.StreamDecoder;
import oracle.jdeveloper.vcs.commithistory.CommitNode;
import oracle.jdeveloper.vcs.spi.VCSCommand;
import oracle.jdevimpl.compare.CompareIdeViewer;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITNavURLFileSystemHelper;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRevision;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.commithistory.GITCommitVersionCompare;
import oracle.jdevimpl.vcs.git.nav.GITStashFileNode;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;

public class GITNavCompareWorking extends VCSCommand {

    /**
     * The command is registered under this id through Ide.findOrCreateCmdID in the constructor.
     */
    public static String COMMAND_ID = "oracle.jdeveloper.git.nav-compareworking";

    public GITNavCompareWorking() {
        super(Ide.findOrCreateCmdID(COMMAND_ID));
    }

    protected int doitImpl() throws Exception {
        final Node node = getContext().getNode();
        InputStream is = null;
        if (node instanceof GITStashFileNode) {
            GITStashFileNode stNode = (GITStashFileNode) node;
            // The client is opened on the repository root taken from the navigator URL, not on the
            // node URL itself.
            URL root = GITNavURLFileSystemHelper.fromNavigatorURL(stNode.getURL());
            GitClient client = null;
            GITRevision rev = (GITRevision) stNode.getData();
            URL fileUrl = stNode.getFile().toURI().toURL();
            try {
                // The content type and charset both come from the working file, and both sides use
                // them, so the two sides decode and highlight the same way.
                String type = GITUtil.getSuffixAsType(fileUrl);
                String charsetName = StreamDecoder.getDefaultEncoding(fileUrl);
                //left panel
                String title = GITUtil.shortCommitId(rev.getRevision());
                GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("catFile");
                client = GITClientAdaptor.getClient(root);
                ByteArrayOutputStream commitOS = new ByteArrayOutputStream();
                // catFile writes the file's content at the stash revision into memory, and the
                // left contributor reads from a copy of those bytes.
                client.catFile(stNode.getFile(), rev.getRevision(), commitOS, monitor);
                InputStreamTextContributor cmtContrib = new InputStreamTextContributor(new ByteArrayInputStream(commitOS.toByteArray()),
                                                                                       charsetName, title, title, type);
                //right panel
                if (stNode.getFile().exists()) {
                    is = new FileInputStream(stNode.getFile());
                } else {
                    is = new ByteArrayInputStream("".getBytes());
                }
                title = stNode.getFile().getName();
                InputStreamTextContributor wkContrib = new InputStreamTextContributor(is, charsetName, title, title, type);
                CompareIdeViewer.getCompareIdeViewer().show(cmtContrib, wkContrib, new CommitNode(fileUrl));
            } catch (GitException ex) {
                GITProfile.getQualifiedLogger(GITCommitVersionCompare.class.getName()).warning(ex.getMessage());
                throw new GITProcessException(Resource.format("ERROR_STASH_COMPARE_WK", URLFileSystem.getPlatformPathName(fileUrl)), ex);
            } finally {
                if (client != null) {
                    client.release();
                }
                // An IOException from close is ignored, so it cannot replace an exception already
                // thrown from the try block.
                try {
                    if (is != null)
                        is.close();
                } catch (IOException ex) {

                }
            }
            return 0;
        } else {
            return 1;
        }
    }
}
