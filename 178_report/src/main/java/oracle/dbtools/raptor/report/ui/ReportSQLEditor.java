/*
 * Provides an editable IDE source editor in a scroll pane below a toolbar with open-file and clear
 * buttons. The constructor builds the toolbar row and then the editor, loading initialValue
 * through refreshSQL. Callers later replace the text with refreshSQL and read it back with getSql,
 * which trims it and drops one trailing semicolon from queries. The panel itself handles both
 * buttons: open-file shows a URL chooser that starts at the last chosen file, shared by all
 * instances, or else at the user's home directory, and loads the chosen file into the editor.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.Toolbar;
import oracle.ide.net.DefaultURLFilter;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

public class ReportSQLEditor extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private ReportTreeContext _reportContext;

    private BasicEditorPane _sql;

    private JButton _btnOpenFile;

    private JButton _btnClearAll;
    
    private Toolbar _toolbar;
    /**
     * Static, so the last file chosen in any editor instance is where every later chooser opens;
     * null until the first approved selection.
     */
    private static URL _lastUrl;

    /*
    * Create a new instance of ReportSQLEditor
    * @param context The report tree context in which the editor is placed
    */
    public ReportSQLEditor(ReportTreeContext context, String initialValue) {
        super(new GridBagLayout());
        _reportContext = context;
        init(initialValue);
    }

    private void init(String initialValue) {
        add(createToolbarPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 0, 0, 0), 0, 0));
        // The editor in row 1 gets all spare space (weight 1.0 both ways), while the toolbar row
        // only stretches horizontally.
        add(createSQLEditorPanel(initialValue), new GridBagConstraints(0, 1, 1, 4, 1.0, 1.0, GridBagConstraints.WEST,
                                                              GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    }

    private JPanel createToolbarPanel() {
        JPanel p;
            
        _btnOpenFile = new JButton();
        _btnOpenFile.addActionListener(this);
        _btnOpenFile.setIcon(OracleIcons.getIcon("open.png"));
        _btnOpenFile.setToolTipText(ReportArb.getString("OPEN_FILE"));

        _btnClearAll = new JButton();
        _btnClearAll.addActionListener(this);
        _btnClearAll.setIcon(OracleIcons.getIcon("clear.png"));
        _btnClearAll.setToolTipText(ReportArb.getString("CLEAR_ALL"));
        

        _toolbar = new Toolbar();
        _toolbar.setFloatable(false);
        _toolbar.add(_btnOpenFile);
        
        _toolbar.addSeparator();
        _toolbar.add(_btnClearAll);
        
        p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEtchedBorder());
        p.add(_toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                                               0, 0));
        // Glue in column 1 takes the extra width, so the toolbar stays at the left edge.
        p
         .add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                                 new Insets(0, 0, 0, 0), 0, 0));
        return p;
    }

    private JScrollPane createSQLEditorPanel(String initialValue) {
        _sql = EditorFactory.createIdeEditorPane();
        BasicDocument doc = new BasicDocument("foo.plsql");
        _sql.setDocument(doc);
        _sql.setEditable(true);

        // Must run after _sql is created, because refreshSQL writes straight to it.
        refreshSQL(initialValue);

        JScrollPane p = new JScrollPane(_sql, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The scroll pane's preferred size is copied from the editor after the initial text is
        // set, so the first layout fits that text.
        p.setPreferredSize(_sql.getPreferredSize());
        p.setSize(p.getPreferredSize());
        return p;
    }

    public void refreshSQL(String initialValue) {
        String sql = initialValue;
        // Null and empty input both leave the editor empty.
        if (sql == null || sql.isEmpty()) {
            sql = "";
        }
        _sql.setText(sql);
    }

    public String getSql() {
        // Trims first, then drops one trailing semicolon only when the lower-cased text begins
        // with select or with. E.g. 'SELECT 1 FROM dual;' becomes 'SELECT 1 FROM dual', and 'BEGIN
        // NULL; END;' comes back unchanged. Only one semicolon goes, so 'select 1;;' becomes
        // 'select 1;'.
        String sql = _sql.getText().trim();
        // strip a trailing semicolon from a query
        if(((sql.toLowerCase().indexOf("select") == 0) || (sql.toLowerCase().indexOf("with") == 0))&& sql.endsWith(";")){
            sql = sql.substring(0, sql.length()-1);
        }
        return sql;
    }

    public void actionPerformed(ActionEvent e) {
        // Both buttons share this listener, and the identity of the event source picks the action.
        if (e.getSource() == _btnOpenFile) {
            getFileName(_sql);
        } else if (e.getSource() == _btnClearAll) {
            _sql.setText("");
        }
    }

    
    /**
     * Display file selection dialog.
     *
     * @param eb The text editor component that receives the contents of the
     * selected file
     */
    private void getFileName(BasicEditorPane eb) {
        URLFileChooser filechooser = new URLFileChooser();
        filechooser.setDefaultTitle(ReportArb.getString("CHOOSE_FILE"));
        // Clears the chooser's filters, then adds three in order (all files, text and SQL), with
        // names and extensions taken from resources.
        filechooser.clearChooseableURLFilters();

            DefaultURLFilter txtFilter;
            txtFilter =
                    new DefaultURLFilter(ReportArb.getString("FILE_FILTER_ALL"),
                                         "");
            filechooser.setURLFilter(txtFilter);
            txtFilter =
                    new DefaultURLFilter(ReportArb.getString("FILE_FILTER_TEXT_NAME"),
                                         ReportArb.getString("FILE_FILTER_TEXT_EXT"));
            filechooser.setURLFilter(txtFilter);
            txtFilter =
                    new DefaultURLFilter(ReportArb.getString("FILE_FILTER_SQL_NAME"),
                                         ReportArb.getString("FILE_FILTER_SQL_EXT"));
            filechooser.setURLFilter(txtFilter);

        // First use starts in the user's home directory; if that URL can't be formed, the chooser
        // keeps its own starting point.
        if (_lastUrl == null) {
            try {
                String home = System.getProperty("user.home");
                File dir = new File(home);
                URL directory = dir.toURI().toURL();
                filechooser.setSelectedURL(directory);
            } catch (MalformedURLException ex) {
            }
        } else {
            filechooser.setSelectedURL(_lastUrl);
        }
        int res = filechooser.showOpenDialog(this);

        // 0 means the user approved a selection
        if (res == JFileChooser.APPROVE_OPTION) {
            // Remembered even if the file then fails to load, so the next chooser still opens
            // here.
            _lastUrl = filechooser.getSelectedURL();
            // The URL is converted through its URI so escapes such as %20 are decoded; if that
            // fails, the raw URL path is used.
            File f;
            try {
                f = new File(_lastUrl.toURI());
            } catch (Exception ex) {
                f = new File(_lastUrl.getFile());
            }
                // Directories and missing paths are skipped, leaving the editor text unchanged.
                if (f.isFile())
                    try (FileInputStream temp = new FileInputStream(f)) {
                        // The buffer is sized by available(), and the bytes are decoded with the
                        // platform default charset.
                        byte[] data = new byte[temp.available()];
                        temp.read(data);                            
                        eb.setText(new String(data));
                    } catch (Exception e) {// log the failure and leave the editor unchanged
                        Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                                   e.getStackTrace()[0].toString(),
                                                                   e);
                    }
        }
    }
    
    

    

}
