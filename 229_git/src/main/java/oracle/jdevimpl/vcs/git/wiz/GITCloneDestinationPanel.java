/*
 * Collects where the clone goes and which branch it checks out, and passes them to the clone
 * wizard through the traversal context. Entering forward fills the folder once, proposes a clone
 * name again only when the remote URI has changed, and rebuilds the branch list from the
 * git.use-branches map the branch page left. Leaving forward checks both fields and refuses a
 * folder that exists and is not empty. It then stores the folder, the name, the branch (or null)
 * and the clone's directory URL, which later pages read.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.ide.Ide;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.net.URLFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The clone wizard's destination page: the local folder, the name of the clone in it and the
 * branch to check out (one of those being cloned).
 */
public class GITCloneDestinationPanel extends DefaultTraversablePanel {
  private final JTextField _fldDir = new JTextField();
  private final JTextField _fldName = new JTextField();
  private final JComboBox<String> _cbBranch = new JComboBox<String>();
  private String _uri; // the repository the clone name was proposed for

  public GITCloneDestinationPanel() {
    Insets ins = new Insets(5, 5, 5, 5);
    JMultiLineLabel hint = new JMultiLineLabel();
    hint.setText(Resource.get("WZ_CLONE_DEST_HINT"));
    setLayout(new GridBagLayout());
    add(hint, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    String[] keys = { "WZ_CLONE_DESTINATION", "WZ_CLONE_CLONE_NAME", "WZ_CLONE_CHECK_BRANCH" };
    JComponent[] fields = { _fldDir, _fldName, _cbBranch };
    for (int i = 0; i < fields.length; i++) {
      JLabel label = new JLabel();
      ResourceUtils.resLabel(label, fields[i], Resource.get(keys[i]));
      add(label, new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
      // The folder field spans only column 1, so the browse button fits in column 2 of the same
      // row; the name and branch fields span columns 1 and 2.
      add(fields[i], new GridBagConstraints(1, i + 1, i == 0 ? 1 : 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    }
    // the destination folder may be chosen instead of typed
    JButton browse = new JButton();
    ResourceUtils.resButton(browse, Resource.get("WZ_CLONE_BROWSE"));
    browse.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(_fldDir.getText().trim());
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (chooser.showOpenDialog(browse) == JFileChooser.APPROVE_OPTION) {
        _fldDir.setText(chooser.getSelectedFile().getPath());
      }
    });
    add(browse, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
    // The filler in row 4 takes all the extra height, which keeps the fields at the top.
    add(new JPanel(), new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
  }

  @Override
  public void onEntry(TraversableContext tc) {
    // Coming back from a later page keeps what the user set here.
    if (tc.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
      return;
    }
    if (_fldDir.getText().isEmpty()) {
      String dir = (String) tc.get(GITCloneWizard.DESTINATION_DIR);
      _fldDir.setText(dir != null ? dir : Ide.getWorkDirectory());
    }
    // The name is proposed again only when the remote URI differs from the one it was last
    // proposed for, so a name typed for the same repository survives leaving and re-entering the
    // page.
    if (!String.valueOf(tc.get("git.remote-uri")).equals(_uri)) { // a name typed for this repository is kept
      _uri = (String) tc.get("git.remote-uri");
      _fldName.setText(GITUtil.getRepositoryName(_uri));
    }
    // The branch page must have stored git.use-branches before this page is entered; its keys are
    // the remote branch names, shown sorted.
    List<String> branches = new ArrayList<String>(((Map<String, String>) tc.get("git.use-branches")).keySet());
    Collections.sort(branches);
    // The selection is read before the list is cleared, because removing all items drops it.
    Object chosen = _cbBranch.getSelectedItem(); // kept when the branch page is passed again and still has it
    _cbBranch.removeAllItems();
    for (String b : branches) {
      _cbBranch.addItem(b);
    }
    if (branches.isEmpty()) {
      // With no branches the only item is this placeholder text, which onExit turns into a null
      // branch.
      _cbBranch.addItem(Resource.get("CHECKOUT_NO_BRANCH")); // an empty repository: nothing is checked out
    }
    // The earlier choice is preferred, then main, then master; if none of them is among the
    // branches, the first item added stays selected. For example, branches dev and main with an
    // earlier choice of feature select main, and branches dev and release select dev.
    for (Object preferred : new Object[] { chosen, "main", "master" }) {
      if (branches.contains(preferred)) {
        _cbBranch.setSelectedItem(preferred);
        break;
      }
    }
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException {
    if (tc.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
      return;
    }
    String dir = _fldDir.getText().trim();
    String name = _fldName.getText().trim();
    if (dir.isEmpty() || name.isEmpty()) {
      throw new TraversalException(Resource.get(dir.isEmpty() ? "WZ_CLONE_DEST_EMPTY" : "WZ_CLONE_NAME_EMPTY"));
    }
    File clone = new File(dir, name);
    String[] inside = clone.list();
    // list() gives null for a path that is not a readable folder, so an existing file of that name
    // is refused as well as a non-empty folder; an existing empty folder is accepted.
    if (clone.exists() && (inside == null || inside.length > 0)) {
      throw new TraversalException(Resource.format("WZ_CLONE_DEST_EXIST", clone.getPath()));
    }
    tc.put(GITCloneWizard.DESTINATION_DIR, dir);
    tc.put(GITCloneWizard.CLONE_NAME, name);
    // No selection or an empty branch map stores null, so the placeholder item is never taken as a
    // branch name.
    tc.put(GITCloneWizard.CHECKOUT_BRANCH, _cbBranch.getSelectedIndex() < 0 || ((Map<?, ?>) tc.get("git.use-branches")).isEmpty() ? null : _cbBranch.getSelectedItem());
    tc.put("git.local-url", URLFactory.newDirURL(clone));
  }
}
