/*
 * Wizard page that previews the CREATE DDL for the object being built and can save that text to a
 * .sql file. onEntry keeps the first traversable context, builds the widgets lazily, listens to
 * the context's "NewObject" and fills the preview; onExit removes that listener. getSQL looks up a
 * generator through getDDLGenerator and joins the DDL text. Schema-object change events and any
 * action event other than Save regenerate the preview from the stored context.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.component.NewFilePanel;
import oracle.ide.db.UIArb;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.javatools.util.ModelUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.SchemaObjectListener;
import oracle.javatools.db.ddl.DDL;
import oracle.javatools.db.ddl.DDLGenerator;
import oracle.javatools.db.ddl.DDLOptions;
import oracle.javatools.dialogs.ExceptionDialog;

public class DDLPanel extends DefaultTraversablePanel implements ActionListener,
																													 SchemaObjectListener
{
	/**
	 * Context key under which a caller may supply its own DDLGenerator; getDDLGenerator checks it
	 * before asking the provider.
	 */
	public static final String DDL_GENERATOR = "DDlGenerator";
	
	private JButton m_btnSave;
	private final JTextArea m_txtSQL = new JTextArea();
	private boolean m_showRadio;
	private ButtonGroup m_btnGrp;
	private JRadioButton m_rdbCreate;
	private JRadioButton m_rdbUpdate;
	/**
	 * The context stored on the first onEntry; every later preview refresh reads this one, not
	 * later contexts.
	 */
	private TraversableContext m_data;
	private static final String EXT = ".sql";
	/**
	 * Restricts the save chooser to files with the EXT suffix.
	 */
	private static URLFilter SQL_FILTER =
		new DefaultURLFilter(UIArb.getString(142), EXT);
	
	/**
	 * Constructor specifying whether to show the Create/Update radio buttons.
	 * 
	 * @param  showRadio  <code>true</code> if this panel should present two
	 *                    radio buttons, for generating
	 *                    <code>CREATE</code>- and <code>UPDATE</code>-style
	 *                    DDL's.
	 */
	public DDLPanel(boolean showRadio)
	{
		m_showRadio = showRadio;
		setHelpID("f1_odbddl_html");
	}
	
	/**
	 * Constructor. Equivalent to DDLPanel(false).
	 */
	public DDLPanel()
	{
		this(false);
	}
	
	public void onEntry(TraversableContext tc)
	{
		// Keep the context.
		if (m_data == null) {
			m_data = tc;
			getComponent();
		}
		
		// The listener is added on each entry and removed in onExit, so object edits refresh the
		// preview only while this page is showing.
		SchemaObject newObject = (SchemaObject) tc.get("NewObject");
		newObject.addObjectListener(this);
		updateSQL();
	}
	
	/**
	 * Update the text in the SQL section.
	 */
	private void updateSQL()
	{
		String  sql = getSQL(m_data);
		m_txtSQL.setText(sql);
	}

	
	public void onExit(TraversableContext tc) throws TraversalException
	{
		SchemaObject newObj = (SchemaObject) tc.get("NewObject");
		newObj.removeObjectListener(this);
	}
	

    /**
     * Get the DDLGenerator object from the traversable context. If no such
     * object is present, fall back to getting it from the DBObjectProvider 
     */
    public static DDLGenerator getDDLGenerator(TraversableContext tc) {
        // A generator stored under DDL_GENERATOR takes precedence; otherwise the provider's
        // descriptor builds one for that provider.
        DDLGenerator ddlG = 
        	(DDLGenerator)tc.get(DDL_GENERATOR);
        
        if (ddlG == null) {
            DBObjectProvider dbop = 
                (DBObjectProvider)tc.get("oracle.javatools.db.DBObjectProvider");
            
            ddlG = dbop.getDescriptor().getDDLGenerator(dbop);
        }
        return ddlG;
    }	
	
	protected String getSQL(TraversableContext tc)
	{
		DBObjectProvider dbop = 			
			(DBObjectProvider)tc.get("oracle.javatools.db.DBObjectProvider");
		SchemaObject newObj = 
			(SchemaObject) tc.get("NewObject");
		SchemaObject origObj =
			(SchemaObject) tc.get("OriginalObject");
		SchemaObject[] secondaryObjects =
			(SchemaObject[]) tc.get("NewSecondaryDBObjects");
		DDLGenerator ddlG = getDDLGenerator(tc);
		
		DDL ddl[] = null;

			// The preview is always CREATE-style DDL for the single new object, built with
			// DDLOptions(false, false).
			ddl = new DDL[] {
				ddlG.getCreateDDL(new DDLOptions(false, false), new DBObject[] { newObj })
			};
	
		StringBuffer sb = new StringBuffer();
		if(ddl != null) 
		{
			// Each DDL's text is appended with no separator between entries.
			for (int i = 0; i < ddl.length; i++)
			{
				sb.append(ddl[i].toString());
			}
		}

		return sb.toString();
	}

	/**
	 * Build and return the component.
	 * 
	 * @return    This JPanel, fully initialized.
	 */
	public Component getComponent()
	{
		// The component count guards construction, so repeated calls return the same panel without
		// adding widgets again.
		if (getComponentCount() == 0) {
			setLayout(new GridBagLayout());
			
			JLabel  lbl = new JLabel();
			ResourceUtils.resLabel(lbl, m_txtSQL, UIArb.getString(131));
			
			m_btnSave = new JButton();
			m_btnSave.addActionListener(this);
			ResourceUtils.resButton(m_btnSave, UIArb.getString(132));
			
			m_txtSQL.setEditable(false);
			JScrollPane  scroller = new JScrollPane(m_txtSQL);
			
			// y runs 0, 1, 2 for label, text area and Save button; only the scroller has weights,
			// so it takes all extra space.
			int  y = 0;
			add(lbl,
				new GridBagConstraints(
					0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0
				)
			);
			add(scroller,
				new GridBagConstraints(
					0, y++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 0, 0, 0), 0, 0
				)
			);
			add(m_btnSave,
				new GridBagConstraints(
					0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(5, 0, 0, 0), 0, 0
				)
			);
		}
		return this;
	}
	
	/**
	 * Event handler for the "Save" button. Override to provide more handlers.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_btnSave) {
			URLFileChooser  uch = new URLFileChooser();
			uch.clearChooseableURLFilters();
			uch.setURLFilter(SQL_FILTER);
			
			URL  saveURL = null;
			// The save dialog reopens until the user cancels or validateURL returns a usable URL;
			// a null from validation shows the chooser again.
			for (int status = uch.showSaveDialog(this);
					 status == JFileChooser.APPROVE_OPTION;
					 status = uch.showSaveDialog(this)) {
				saveURL = uch.getSelectedURL();
				// A name with no suffix gets EXT appended, so "mytable" becomes "mytable.sql".
				if (!ModelUtil.hasLength(URLFileSystem.getSuffix(saveURL))) {
					saveURL = URLFactory.replacePathPart(saveURL, URLFileSystem.getPath(saveURL) + EXT);
				}
				
				try {
					saveURL = NewFilePanel.validateURL(this, saveURL, UIArb.getString(141), true);
				} catch (TraversalException te) {
					te.showMessageDialog(this);
					saveURL = null;
					break;
				}
				
				if (saveURL != null) {
					break;
				}
			}
			
			if (saveURL != null) {
				// OK, should be able to save to this URL.
				try {
					OutputStream os      = URLFileSystem.openOutputStream(saveURL);
					Writer       wr      = null;
					// Closing the writer also closes the stream; if the writer could not be built,
					// the stream is closed directly.
					try {
						wr = new BufferedWriter(new OutputStreamWriter(os, IdeUtil.getIdeEncoding()));
						String       sql     = m_txtSQL.getText();
						
						wr.write(sql);
						wr.flush();
					} finally {
						if (wr != null) {
							wr.close();
						} else {
							os.close();
						}
					}
					
				} catch (IOException ioe) {
					ExceptionDialog.showExceptionDialog(this, ioe, UIArb.getString(133), UIArb.getString(134), null);
				}
			}
		} else {
			// Any other event refreshes the DDL
			updateSQL();
		}
	}

  /**
   * Edits to the observed object regenerate the preview text.
   */
  public void schemaObjectUpdated(DBObjectChange change) {
	  // refresh preview panel when column attributes change
	  updateSQL();    
  }



}
