/*
 * Builds the option panel for a Git commit: a checkbox for committing changes that are not staged,
 * and two editable combo boxes for the author and the committer. The panel is created lazily by
 * getComponent, and every other method reaches it through that call, so the order in which the
 * host calls them does not matter. setOptions fills the panel from a map keyed by
 * "commit-not-staged", "user-details", "remember-authors" and "remember-commiters". getOptions
 * reads the panel back under "commit-not-staged", "commit-author" and "commit-commiter".
 * validateOptions checks those read-back values.
 */
package oracle.jdevimpl.vcs.git.cmd.custom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdevimpl.vcs.git.GITUser;
import oracle.jdevimpl.vcs.git.res.Resource;

public class GITCommitCustomizer implements VCSOptionsCustomizer {
    
    /**
     * Created on the first getComponent call and kept for the life of this customizer, so values
     * set through setOptions are still there when getOptions runs.
     */
    private CommitUI _commitUI;
    /**
     * Read only when the panel is created, where it decides whether the non-staged checkbox can be
     * clicked.
     */
    private boolean _enableNonStaged;
    
    public GITCommitCustomizer(boolean enableNonStaged) {
        _enableNonStaged = enableNonStaged;
    }
    
    @Override
    public Component getComponent() {
        if(_commitUI == null){
            _commitUI = new CommitUI(_enableNonStaged);
        }
        return _commitUI;
    }

    /**
     * Each key is optional, and a missing key leaves that part of the panel unchanged. Values are
     * cast without checks, so a value of another type fails with ClassCastException.
     */
    @Override
    public void setOptions(Map<?, ?> options) {
        // _btnForce
        if(options.containsKey("commit-not-staged")){
            Boolean b = (Boolean) options.get("commit-not-staged");
            ((CommitUI)this.getComponent())._btnForce.setSelected(b);
        }
        // _cmbCommitter and _cmbAuthor
        if(options.containsKey("user-details")){
            // The combos are only appended to and never cleared. A list given here and again under
            // a remember key is added twice, and calling setOptions again adds to what is already
            // listed.
            List<GITUser> users = (List<GITUser>) options.get("user-details");
            ((CommitUI)this.getComponent()).setAuthor(users);
            ((CommitUI)this.getComponent()).setCommiter(users);
        }
        
        if(options.containsKey("remember-authors")){
            List<GITUser> users = (List<GITUser>) options.get("remember-authors");
            ((CommitUI)this.getComponent()).setAuthor(users);
        }
        if(options.containsKey("remember-commiters")){
            List<GITUser> users = (List<GITUser>) options.get("remember-commiters");
            ((CommitUI)this.getComponent()).setCommiter(users);
        }
    }

    /**
     * Builds a new map on each call. The author and the committer are either a GITUser picked from
     * the list or typed text that has been parsed, and either can be null.
     */
    @Override
    public Map<?, ?> getOptions() {
        CommitUI ui = (CommitUI)getComponent();
        Map options = new HashMap();
        options.put("commit-not-staged", ui._btnForce.isSelected());
        options.put("commit-author", ui.getAuthor());
        options.put("commit-commiter", ui.getCommiter());
        return options;
    }

    /**
     * The author is checked before the committer, so when both are empty the author message is the
     * one thrown. A value whose name is empty counts the same as no value.
     */
    public void validateOptions() throws VCSException {
        Map<?,?> options = getOptions();
        GITUser author = (GITUser) options.get("commit-author");
        if(author == null || author.getName().isEmpty()){
            throw new VCSException(Resource.get("COMMIT_VALIDATE_TITLE"), Resource.get("COMMIT_AUTHOR_EMPTY"));
        }
        GITUser commiter = (GITUser) options.get("commit-commiter");
        if(commiter == null || commiter.getName().isEmpty()){
            throw new VCSException(Resource.get("COMMIT_VALIDATE_TITLE"), Resource.get("COMMIT_COMMITER_EMPTY"));
        }
    }

    @Override
    public Component getInitialFocusComponent() {
        return ((CommitUI)this.getComponent()).getInitialFocusComponent();
    }

    /**
     * The layout has two rows. The checkbox spans row 0, and row 1 holds the author label and
     * combo followed by the committer label and combo.
     */
    private static class CommitUI extends JPanel {
        
        private JCheckBox _btnForce = new JCheckBox();
        private JLabel _lblAuthor = new JLabel();
        private JComboBox _cmbAuthor = new JComboBox();
        private JLabel _lblCommitter = new JLabel();
        private JComboBox _cmbCommitter = new JComboBox();
        
        /**
         * Layout comes first, and the texts and label bindings are then applied from resource keys
         * onto the components already placed.
         */
        CommitUI(boolean enable) {
            _btnForce.setEnabled(enable);
            _cmbAuthor.setEditable(true);
            _cmbCommitter.setEditable(true);
            // The combos take the width the layout gives them, not their longest user's.
            _cmbAuthor.setPrototypeDisplayValue("");
            _cmbCommitter.setPrototypeDisplayValue("");
            layoutComponents();
            ResourceUtils.resButton(_btnForce, Resource.get("COMMIT_NOT_STAGED"));
            ResourceUtils.resLabel(_lblAuthor, _cmbAuthor, Resource.get("COMMIT_AUTHOR"));
            ResourceUtils.resLabel(_lblCommitter, _cmbCommitter, Resource.get("COMMIT_COMMITER"));
        }
        
        private void layoutComponents() {
            
            // The left column has no left inset, and the rightmost cell keeps only a 1-pixel right
            // inset; the cells in between use 5 on every side.
            Insets lins = new Insets(5, 0, 5, 5);
            Insets rins = new Insets(5, 5, 5, 1);
            Insets cins = new Insets(5, 5, 5, 5);
            
            setLayout(new GridBagLayout());

            // The checkbox has gridwidth 4, so it spans all four columns of row 1. Only the two
            // combos have weightx 1, so they share any extra width equally while the labels keep
            // their preferred size.
            add(_btnForce, new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.WEST,
                                                           GridBagConstraints.NONE, lins, 0, 0));
            
            add(_lblAuthor, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE, lins, 0, 0));
            add(_cmbAuthor, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL, cins, 0, 0));

            add(_lblCommitter, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, cins, 0, 0));
            add(_cmbCommitter, new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                           GridBagConstraints.HORIZONTAL, rins, 0, 0));
        }
        
        private Component getInitialFocusComponent() {
            return _btnForce;
        }
        
        /**
         * Users are added in list order after any existing items, and an empty list adds nothing.
         * With the default combo model, the first item added to an empty combo becomes the
         * selection, so it is what getAuthor returns until the user changes it.
         */
        private void setAuthor(List<GITUser> users) {
            for (int u = 0; u < users.size(); u++) {
                _cmbAuthor.addItem(users.get(u));
            }
        }
        
        private void setCommiter(List<GITUser> users) {
            for (int u = 0; u < users.size(); u++) {
                _cmbCommitter.addItem(users.get(u));
            }
        }
        
        /**
         * In an editable combo the selected item is the GITUser object when the user picked one,
         * or a String when the user typed text. Typed text is handed to GITUser.parseUserEmail,
         * and null is returned when nothing is selected.
         */
        private GITUser getCommiter() {
            Object obj = _cmbCommitter.getSelectedItem();
            if(obj == null){
                return null;
            }
            if(obj instanceof GITUser){
                return (GITUser) obj;
            } else {
                return GITUser.parseUserEmail((String)obj);
            }
        }
        
        private GITUser getAuthor() {
            Object obj = _cmbAuthor.getSelectedItem();
            if(obj == null){
                return null;
            }
            if(obj instanceof GITUser){
                return (GITUser) obj;
            } else {
                return GITUser.parseUserEmail((String)obj);
            }
        }
    }
}
