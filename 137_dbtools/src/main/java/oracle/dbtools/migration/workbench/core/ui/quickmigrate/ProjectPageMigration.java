/*
 * Wizard page that collects a migration project's name, description and output directory, checks
 * them when the user moves forward, and hands them to the wizard finisher at commit. On entry,
 * skipIfNeeded may lock the page once, fill it from QMWizard.ContextHelper and skip the step. On a
 * forward exit, validateAndAbsorbPage and validateProjectName write PROJECT_NAME, OUTPUT_DIR and
 * PROJECT_DESC into the traversal context, and the page adds or removes the STEP2 text as a commit
 * page. The page also registers itself as a summary provider under its page id, and commit
 * finishes the run only when that id is the active commit page. The _skip, _pageLocked and
 * _suppressException flags carry state between these calls.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.net.URLTextField;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class ProjectPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider
{
    /**
     * Binds each label to its field with localized mnemonic text and stores the page id as the
     * "pagetitle" client property, which commit later compares with the active commit page. The
     * page also registers itself for summary building before the widgets are laid out.
     */
    public ProjectPageMigration()
    {
        ResourceUtils.resLabel(_lblProjectName, _txtProjName,
                               QMWizardArb.getString(QMWizardArb.ProjectNameLabel));
        ResourceUtils.resLabel(_lblProjDesc, _txtProjDesc,
                               QMWizardArb.getString(QMWizardArb.ProjectDescriptionLabel));
        ResourceUtils.resLabel(_lblOutputDir, _txtOutputDir,
                               QMWizardArb.getString(QMWizardArb.ProjectOutDirLabel));
        ResourceUtils.resButton(_btnBrowse,
                                QMWizardArb.getString(QMWizardArb.Browse));
        ResourceUtils.resButton(_chkGoSummary,
                                QMWizardArb.getString(QMWizardArb.GoToSummary));
        putClientProperty("pagetitle", QMWizard.PROJ_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.PROJ_PAGE_ID, this);
        initGUI();
    }

    /*
     * This method will be called every time wizard
     * is going to move to this page
     */
    public void onEntry(TraversableContext context)
    {
        // The skip check must run first because it may lock the page; a locked page then sets the
        // wizard buttons with the first two flags on and the third off.
        skipIfNeeded(context);
        if (_pageLocked)
            context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    /*
     * This method will be called every time wizard
     * is going to move out of this page
     */
    public void onExit(TraversableContext context) throws TraversalException
    {
        // absorb input only when page is left in forward direction (1)
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
        {
            // Validation throws TraversalException on a bad name or directory, so the page is not
            // left and the commit page registration below is never reached.
            validateAndAbsorbPage(context);
        }
        // Register or unregister this page as a commit page (2 = backward)
        if (!_pageLocked)
        {
            // A locked page never changes the commit page list; for an unlocked page, leaving
            // backward undoes the registration made when it was last left forward.
            if ( context.getDirection() == TraversableContext.BACKWARD_TRAVERSAL )
            {
                QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString(QMWizardArb.STEP2));
            }
            else if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
            {
                QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString(QMWizardArb.STEP2));
            }
        }
    }


    /**
     * Returns an optional set of side-channel data to be passed to the next
     * page, or null if no data should be passed.
     * Transiting Properties will be the Key idntifier for the page to transit.
     * @return The transiting element or {@code null}.
     */
    public Object getExitTransition()
    {
        // Transit to summary page only when the summary
        // checkbox is selected
        if (_chkGoSummary.isSelected())
        {
            // The marker is returned only while the summary box is checked; otherwise null goes
            // out.
            return "TRANSITION_TO_SUMMARY";
        }
        return null;
    }

    /**
     * Copies the project state held by QMWizard.ContextHelper into the fields, looking up the
     * output dir by the project name it has just read. A null name leaves the current text in
     * place, while the description is set even when null.
     */
    private void initPageState(TraversableContext context)
    {
        String prjName = QMWizard.ContextHelper.getProjectName();
        String prjDesc = QMWizard.ContextHelper.getProjectDescription();

        String prjOutDir = QMWizard.ContextHelper.getProjectOutputDir(prjName);

        if (prjName != null)
            _txtProjName.setText(prjName);
        _txtProjDesc.setText(prjDesc);
        // If Output Dir is unknown, set it to null (empty string).
        // This artificially simulates an empty directory to enforce
        // user input before attempting to move forward.
        if (_pageLocked && "UnknownDir".equals(prjOutDir))
            prjOutDir=null;
        _txtOutputDir.setText(prjOutDir);
        // A blank directory re-enables only the output-dir label, field and Browse button.
        // skipIfNeeded disables every widget before calling this, so on a locked page these are
        // the only widgets the user can edit.
        if (prjOutDir == null || prjOutDir.trim().length()==0)
            enableOutputDir();
    }

    /**
     * Works in two modes. With no earlier category it builds a new one holding the name and output
     * dir as currently typed. When given a category it appends the create-project item to that
     * same object and returns it.
     */
    public SummaryItem getSummary(SummaryCategory prevSummary)
    {
        SummaryItem sumPrjName = null;
        SummaryItem sumPrjDesc = null;
        SummaryItem sumPrjOutDir = null;
        SummaryItem sumPrjCreate = null;
        SummaryCategory sumPrj = null;

        // Returns partial details of Project
        if (prevSummary == null)
        {
            sumPrj = new SummaryCategory(QMWizardArb.getString(QMWizardArb.Project), null);
            sumPrjName = new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.ProjectNameLabel)),
                                         _txtProjName.getText());
            sumPrjOutDir =
                new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.ProjectOutDirLabel)),
                                _txtOutputDir.getText());

            sumPrj.addChild(sumPrjName);
            sumPrj.addChild(sumPrjOutDir);
        }
        else
        {
            sumPrj = prevSummary;
            sumPrjCreate = new SummaryItem(QMWizardArb.getString(QMWizardArb.CreateProj), null);
            sumPrj.addChild(sumPrjCreate);
        }
        return sumPrj;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException
    {
        // Do nothing here.
    }


    /**
     * Only the page whose pagetitle matches the active commit page builds the parameters and
     * finishes the run. Values are trimmed but keep inner whitespace, unlike PROJECT_NAME in the
     * context: "my proj" is sent as "my proj", not "my_proj".
     */
    public void commit(ApplyEvent e) throws TraversalException
    {
        TraversableContext ctx = e.getTraversableContext();

        //todo add logic to avoid duplicate project names during commits, if commit fails for some reason,
        //remove all partial content actually created

        // Only the active commit page passes the project parameters
        // and finishes the wizard run

        if (QMWizard.ContextHelper.isActiveCommitPage((String)getClientProperty("pagetitle")) )
        {
            Properties params = new Properties();
            params.setProperty("PROJ_NAME", _txtProjName.getText().trim());
            params.setProperty("PROJ_DESC", _txtProjDesc.getText().trim());
            params.setProperty("PROJ_OUTDIR", _txtOutputDir.getText().trim());
            Element ele = QMWizard.ContextHelper.getContextElement();
            // CTX_ELEMENT is absent from params when ContextHelper holds no element.
            if (ele != null)
                params.put("CTX_ELEMENT", ele);
            Object exitTrans = null;
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, 4);
        }
    }

    public void rollback(ApplyEvent e)
    {
        return; //do nothing here
    }

    public void cancel(ApplyEvent e)
    {
        return; //do nothing here
    }

    //UI initialization code

    private final void initGUI()
    {
        JPanel allPnl = new JPanel();
        allPnl.setLayout(new BorderLayout());
        JPanel innerPnl = new JPanel();

        this.setLayout(new BorderLayout());
        innerPnl.setLayout(new GridBagLayout());

        // Row 0 holds the name label and field, row 1 the full-width description label, row 2 the
        // scrolled description, and row 3 the output-dir label, field and Browse button; only the
        // field cells get horizontal weight.
        innerPnl.add(_lblProjectName,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                            GridBagConstraints.BOTH, new Insets(15, 0, 10, 0), 0, 0));

        innerPnl.add(_txtProjName,
                     new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                            new Insets(15, 0, 10, 0), 0, 0));

        innerPnl.add(_lblProjDesc,
                     new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                            GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
        _descContainer = new JScrollPane(_txtProjDesc);
        // The description pane is the only cell with vertical weight, so it takes up any extra
        // height of the page.
        innerPnl.add(_descContainer,
                     new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
        innerPnl.add(_lblOutputDir,
                     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                            new Insets(0, 0, 10, 0), 0, 0));
        // A RELATIVE width makes the field the next-to-last cell of row 3, and the button's width
        // of 0 (REMAINDER) closes the row, which keeps the button at the right edge.
        innerPnl.add(_txtOutputDir,
                     new GridBagConstraints(1, 3, GridBagConstraints.RELATIVE, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH, new Insets(0, 10, 10, 0), 0, 0));
        innerPnl.add(_btnBrowse,
                     new GridBagConstraints(2, 3, 0, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                            new Insets(0, 10, 10, 0), 0, 0));


        allPnl.add(_lblOverview, BorderLayout.NORTH);
        allPnl.add(innerPnl, BorderLayout.CENTER);
        allPnl.add(_chkGoSummary, BorderLayout.SOUTH);

        add(allPnl, BorderLayout.CENTER);

        //Listeners
        _btnBrowse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    MigrationAddin.getMigrationConfig();
                    oracle.dbtools.raptor.ui.URLFileChooser fc = new URLFileChooser();
                    fc.clearChooseableURLFilters();
                    fc.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
                    fc.setSelectionMode(JFileChooser.FILES_ONLY);
                    if ( fc.showOpenDialog(Ide.getMainWindow(),
                                           QMWizardArb.getString(QMWizardArb.ChooseDir))
                            == JFileChooser.APPROVE_OPTION)
                    {
                        // A cancelled dialog or an empty selection leaves the field unchanged.
                        URL url = fc.getSelectedURL();
                        if (url == null || url.toString().length() == 0)
                        {
                            // Nothing selected
                        }
                        else
                        {
                            // The URL's path part becomes a local File. A missing or non-writable
                            // directory only shows an information dialog and keeps the previous
                            // text, so Browse fills the field only with an existing writable path
                            // in absolute form.
                            File dirObj = new File(url.getPath());
                            if (dirObj.exists() == false || dirObj.canWrite() == false)
                            {
                                MessageDialog.information(Ide.getMainWindow(),
                                                          QMWizardArb.getString(QMWizardArb.DirInvalid),
                                                          QMWizardArb.getString(QMWizardArb.ChooseDir), null);
                            }
                            else
                            {
                                _txtOutputDir.setText(dirObj.getAbsolutePath());
                            }
                        }
                    }

                }
            });
    }

    /**
     * Marks the page locked and disables every widget; nothing in this class clears _pageLocked,
     * so once set it holds for the rest of the page's life.
     */
    private void lockPage(boolean locked)
    {
        _pageLocked = true;
        disablePageWidgets();

    }

    /**
     * The check repeats on each entry until it fires. It fires when ContextHelper reports a
     * migration action with a context folder type that is set and is not
     * MIGRATION_PROJECTS_FOLDER.
     */
    private void skipIfNeeded(TraversableContext context)
    {
        // Skip the project step if needed
        if (_skip)
        {
            if (QMWizard.ContextHelper.isMigrationAction() &&
                QMWizard.ContextHelper.getCtxFolderType() != null &&
                !QMWizard.ContextHelper.getCtxFolderType().equals("MIGRATION_PROJECTS_FOLDER"))
            {
                // Clearing the flag first means a later return to this page is not skipped again.
                _skip = false;
                // Lock the page and load the project state from the context
                lockPage(false);
                // The order matters: lockPage disables all widgets, and initPageState may then
                // re-enable the output-dir ones.
                initPageState(context);
                // Skip the current step
                context.getWizardCallbacks().wizardSkipCurrentStep();
            }
        }
    }


    // disables all page widgets
    private void disablePageWidgets()
    {
        _lblOverview.setEnabled(false);
        _lblProjectName.setEnabled(false);
        _lblProjDesc.setEnabled(false);
        _btnBrowse.setEnabled(false);
        _lblOutputDir.setEnabled(false);
        _txtOutputDir.setEnabled(false);
        _txtProjName.setEnabled(false);
        _txtProjDesc.setEnabled(false);
        _chkGoSummary.setEnabled(false);
    }

    // Enables output dir widgets
    private void enableOutputDir()
    {
        _lblOutputDir.setEnabled(true);
        _txtOutputDir.setEnabled(true);
        _btnBrowse.setEnabled(true);
    }


    /**
     * Walks the children of the MigrationProjectsFolderNode instance and throws a
     * TraversalException with a fixed English message at the first matching label. A null name or
     * a null iterator passes without error; an existing label " Sales " clashes with "Sales".
     */
    public void checkIfProjectExists(String projName, TraversableContext context) throws TraversalException
    {
        Iterator repList = MigrationProjectsFolderNode.getInstance().getChildren();
        Element p = null;
        String repName = null;
        String errMsg = "Project with this name already exists!";
        if (projName == null)
            return;
        while (repList != null && repList.hasNext())
        {
            p = (Element)repList.next();
            repName = p.getShortLabel();
            // The existing label is trimmed but kept case-sensitive, and it is compared with the
            // name the project is made under, so "Proj" and "proj" do not clash.
            if (repName != null && repName.trim().equals(projName))
            {
                throw new TraversalException(errMsg);
            }
        }
    }
    
    /**
     * The name is checked first, so an invalid name is reported ahead of a bad directory. The
     * directory must be non-blank, exist, be a directory and be writable. The untrimmed
     * description is stored only after both checks pass, because a failure throws before that
     * point.
     */
    private void validateAndAbsorbPage(TraversableContext context) throws TraversalException
    {
        String repName = null;
        String outDir = null;

        repName = _txtProjName.getText();
        outDir = _txtOutputDir.getText();

        String projDesc = _txtProjDesc.getText();    		
        boolean truncate = (Boolean)context.get("TRUNCATE");

        validateProjectName(context);
        
        File outDirObj = new File(outDir.trim());
        if ( outDir == null || 
             outDir.trim().length() == 0 ||
             outDirObj.exists() == false ||
             outDirObj.isDirectory() == false ||
             outDirObj.canWrite() == false )
        {
            // On a locked page the first failure throws with no message text and clears the flag,
            // so that happens only once; every later failure carries the InvalidOutputDir text.
            // This pairs with initPageState blanking an unknown directory.
            if (_suppressException && _pageLocked)
            {
                _suppressException=false;    		    
                throw new TraversalException(null);
            }
            else
            {
                throw new TraversalException(QMWizardArb.getString(QMWizardArb.InvalidOutputDir));
            }
        }
        else
        {
            outDir = outDir.trim();
            //Attempt to remove a trailing slash at the last position of path
            if (outDir != null)
            {
                if (outDir.trim().length()>0)
                {
                    // Only one trailing separator is removed: "/tmp/out/" becomes "/tmp/out",
                    // while "/tmp/out//" becomes "/tmp/out/".
                    char lastChar = outDir.charAt(outDir.length()-1);
                    if (lastChar == '/' | lastChar == '\\')
                        outDir = outDir.substring(0, outDir.length()-1);
                }
            }
            // The trimmed, separator-stripped path is what OUTPUT_DIR holds, and the same value
            // goes to QMWizard.updateLogFileHandler.
            context.put("OUTPUT_DIR", outDir);
            QMWizard.updateLogFileHandler(outDir);
        }
        //Position Description in the context
        context.put("PROJECT_DESC", projDesc);
    }
    /**
     * Accepts a trimmed name of 1 to 29 characters, so a 30-character name is rejected. Each
     * whitespace character in the stored PROJECT_NAME becomes an underscore: "  my  proj " becomes
     * "my__proj".
     */
    private void validateProjectName(TraversableContext context) throws TraversalException{
        String prjName = null;
        boolean truncate;
        prjName = _txtProjName.getText();
        truncate = ((Boolean)context.get("TRUNCATE")).booleanValue();
        if ( prjName == null || 
             prjName.trim().length() == 0 ||
             prjName.trim().length() >= 30 )
        {

            throw new TraversalException(QMWizardArb.getString(QMWizardArb.InvalidProjectName));

        }
        else
        {
                //strip project name of extra spaces
                //replace whitespace with underscores
                prjName = prjName.trim().replaceAll("\\s", "_");
                //check if project name already exists, unless the page is locked
                //or truncate is set
                if ( !_pageLocked )
                {
                    if (!truncate)
                    {
                        // The lookup uses the trimmed name without underscores: a typed "my proj"
                        // is searched as "my proj" while the context gets "my_proj".
                        checkIfProjectExists(_txtProjName.getText().trim(), context); // the name commit makes the project under
                    }
                }

                //Store the project name in the context
                context.put("PROJECT_NAME", prjName);
        }

    } // end of validateProjectName()

    //Getters for the Page components
    public final String getProjectName()
    {
        // The getters return trimmed text as typed, without the underscore replacement applied to
        // PROJECT_NAME.
        return _txtProjName.getText().trim();
    }

    public final String getProjectDesc()
    {
        return _txtProjDesc.getText().trim();
    }

    public final String getOutputDir()
    {
        return _txtOutputDir.getText().trim();
    }
    
    public final JCheckBox getGoToSummary()
    {
    	return _chkGoSummary;
    }
    
    private final MultiLineLabel _lblOverview =
        new MultiLineLabel(QMWizardArb.getString(QMWizardArb.ProjectOverview));
    private final JLabel _lblProjectName = new JLabel();
    private final JTextField _txtProjName = new JTextField();
    /**
     * Assigned in initGUI, where it wraps the description pane so long text scrolls.
     */
    private JScrollPane _descContainer = null;
    private final JLabel _lblProjDesc = new JLabel();
    private final JTextPane _txtProjDesc = new JTextPane();
    private final JLabel _lblOutputDir = new JLabel();
    private final URLTextField _txtOutputDir = new URLTextField();
    private final JButton _btnBrowse = new JButton();
    private final JCheckBox _chkGoSummary = new JCheckBox();
    /**
     * Stays true until skipIfNeeded has skipped this step once.
     */
    private boolean _skip = true;
    /**
     * Lets a locked page's first failed directory check throw with no message text; it is cleared
     * after that first use.
     */
    private boolean _suppressException=true;
    /**
     * Set only by lockPage. When true, onEntry adjusts the wizard buttons, and both the
     * duplicate-name check and the commit page registration are bypassed.
     */
    private boolean _pageLocked = false;
}
