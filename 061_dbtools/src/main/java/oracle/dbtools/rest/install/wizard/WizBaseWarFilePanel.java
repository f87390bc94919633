/*
 * Wizard page for choosing an ORDS war file, and optionally a configuration folder, before the
 * installer moves on to the database connection page. The war can be the SQL Developer one or a
 * file the user picks. Either way, validWarFile reads its web.xml parameters and accepts it only
 * if the major product version is between 3 and 21. As a side effect it stores the version and
 * config dir in shared fields, which the radio, chooser and reset listeners and onExit then read.
 * On forward exit, validateValues runs first, and only then are the chosen war, version, config
 * dir and install parameters written into the context's "ORDS_PARAMS" map.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Desktop;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.config.RestConfig;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.dbtools.rest.install.RestInstallConstants.InstallType;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.RichHintLabel;

public class WizBaseWarFilePanel extends DefaultTraversablePanel {

    /**
     * Inclusive bounds on the major version, the part of product.version before the first dot;
     * isValidORDSVersion rejects anything outside them.
     */
    private static final int ORDS_MIN_VERSION = 3;
    private static final int ORDS_MAX_VERSION = 21;

    /**
     * Install type of the config dir, recomputed in onExit only when the config dir changes;
     * otherwise the earlier value is reused when the war's parameters are rebuilt.
     */
    private InstallType m_installType = InstallType.REQUIRES_CONFIG;
    private JRadioButton m_SQLDevORDSWarFile = new JRadioButton();
    private JRadioButton m_userORDSWarFile = new JRadioButton();
    private ButtonGroup m_btnGrp = new ButtonGroup();
    private URLFileChooserPanel m_warChooser;
    private URLFileChooserPanel m_configChooser;
    private JLabel m_versionLbl = new JLabel();
    private JButton m_resetBtn = new JButton();
    private RichHintLabel m_downloadLbl = new RichHintLabel();

    /**
     * Path of the SQL Developer war; buildPanel lays out both radio buttons only when it is
     * non-null, otherwise it shows a read-only text in their place.
     */
    private String m_sqldev_ords_path;
    private String m_sqldev_warConfigDir;
    private String m_sqldev_warVersion;
    /**
     * Version from the last validWarFile call; reset to an empty string at the start of each
     * validation and by hideSQLDEVDefaultORDSOption, so a failed check leaves it empty.
     */
    private String m_warProductVersion;
    /**
     * config.dir from the last validated web.xml, or null when absent or empty; it is only filled
     * when the config section is shown.
     */
    private String m_warConfigDir;
    /**
     * Last war and config dir accepted on a forward exit; onExit compares canonical paths against
     * them to avoid rebuilding parameters when Next is pressed again with unchanged choices.
     */
    private File m_prevWarFile;
    private File m_prevConfigPath;
	private boolean m_showConfig;

	/**
	 * Absolute paths of folders this page created; a set, so the same path is recorded once even
	 * if created again after being removed externally.
	 */
	private Set<String> createdConfigFolders = new HashSet<String>();
	

    public WizBaseWarFilePanel(String descrip, String note ) {
    	// Delegates with showConfig false, so no config chooser or reset button is built and all
    	// config-dir handling is skipped.
    	this(descrip, note, false);
    }
    
    public WizBaseWarFilePanel(String descrip, String note, boolean showConfig) {
		super();
        m_showConfig = showConfig;
		// Grouping the radios makes selecting one deselect the other, which the item listeners
		// rely on.
		m_btnGrp.add(m_SQLDevORDSWarFile);
		m_btnGrp.add(m_userORDSWarFile);

		m_sqldev_ords_path = null;
		
		// check to see if SQLDEV ORDS is available
		try {
			// validWarFile fills m_warProductVersion and m_warConfigDir as a side effect; they are
			// copied into the SQL Developer fields here, before a user selection can overwrite
			// them. With m_sqldev_ords_path null the check short-circuits to the else branch.
			if (m_sqldev_ords_path != null && validWarFile(m_sqldev_ords_path)) {
				m_SQLDevORDSWarFile.setSelected(true);
				m_sqldev_warVersion = m_warProductVersion;
				m_versionLbl.setText(RestArb.format("WIZ_WAR_VERSION", m_sqldev_warVersion));
				if (m_showConfig) {
					// fall back to the configured SQL Developer ORDS config dir
					if (m_warConfigDir == null || m_warConfigDir.trim().isEmpty()) {
						m_warConfigDir = RestConfig.getInstance().getString("SQLDEV_ORDS_CONFIGDIR");
					}
					// An empty string is normalised to null, so the config chooser shows nothing
					// rather than an empty path.
					m_sqldev_warConfigDir = m_warConfigDir != null && m_warConfigDir.isEmpty()? null: m_warConfigDir;
				}
			} else {
				// No item listeners are registered yet at this point, so the selection changes
				// made by hideSQLDEVDefaultORDSOption trigger no listener code.
				hideSQLDEVDefaultORDSOption();
			}  
		} catch (Exception e) {
			// failed to get the default ORDS or read the params
			hideSQLDEVDefaultORDSOption();			
		}
		// Must run after the default check, because buildPanel reads m_sqldev_ords_path and the
		// radio selection to choose the layout and the initial config text.
		buildPanel(descrip, note);
    }
    
    private String getSQLDevDefaultWarFile() {
		// check to see if oracle.home is set
		String path = System.getProperty("oracle.home") + RestInstallConstants.SQLDEV_ORDS_WAR_FILE;
		try {
			if (checkWarFileExists(path)) {
				return path;
			}
		} catch (TraversalException e) {
			// ignore
		}
		
		// check to see if ORACLE_HOME is defined
		try {
			path = System.getenv("ORACLE_HOME") + RestInstallConstants.SQLDEV_ORDS_WAR_FILE;
			if (checkWarFileExists(path)) {
				return path;
			}
		} catch (TraversalException e) {
			// ignore
		}
		
		return null;
    }
    
    /**
     * Switches the page to user-selected mode: the SQL Developer radio is deselected and disabled,
     * and the user radio is selected.
     */
    private void hideSQLDEVDefaultORDSOption() {
        m_versionLbl.setText(RestArb.getString("WIZ_WAR_SELECT_ORDS"));
        m_SQLDevORDSWarFile.setSelected(false);
        m_userORDSWarFile.setSelected(true);
        m_SQLDevORDSWarFile.setEnabled(false);
        m_userORDSWarFile.setEnabled(true);
        m_warProductVersion = ""; // this forces the user to select an ORDS war file
        if (m_showConfig) {
        	m_warConfigDir = null;
        }
    }
    
    /**
     * Builds the page top to bottom: optional note, war section, config section when enabled, then
     * version section, with vertical springs between them. Listeners are attached only at the end,
     * once every component they touch exists.
     */
    private void buildPanel( String descrip, String note ) {
		setLayout(new GridBagLayout());
        int line; 
        int col;

		// create the panel for the ORDS war file
		m_warChooser = URLFileChooser.createURLFileChooserPanel(
			0,
			RestArb.getString("WIZ_WAR_FILE_NAME"),
			RestArb.getString("WIZ_SELECT_WAR_FILE"),
			false,
			true,
			RestArb.getString("ORDS_BTN") );
		m_warChooser.setEnabled( false ); // will be enabled if user specifies USER request
		m_warChooser.clearChooseableURLFilters();
		// Restricts browsing to the war mask, matching names with the local file system's case
		// sensitivity.
		m_warChooser.setURLFilter(new WildcardURLFilter(RestArb.getString("WAR_FILTER_MASK"),
											 URLFileSystem.isLocalFileSystemCaseSensitive(),
											 RestArb.getString("WAR_FILTER_NAME")));
		m_warChooser.setSelectionScope( JFileChooser.FILES_ONLY );
		m_warChooser.setSelectionMode( 0 );
		m_warChooser.setShowJarsAsDirs( false );
		m_warChooser.setCheckIfFileExists( true );
		m_warChooser.setSelectedURL( null );
	    m_warChooser.setPathContext("oracle.dbtools.rest.install.wizard.*WarFilePanel.WAR");	
        m_warChooser.setText( null );
	     
        ResourceUtils.resButton( m_SQLDevORDSWarFile, RestArb.getString("WIZ_WAR_FILE_SQLDEV") );
        ResourceUtils.resButton( m_userORDSWarFile, RestArb.getString("WIZ_WAR_FILE_USER") );

		JTextPane notePane = null;
		if (note != null) {
			notePane = new JTextPane();
			notePane.setText(note);
			notePane.setEditable(false);
			notePane.setOpaque(false);
			notePane.setRequestFocusEnabled(false);
			notePane.setFocusable(false);
		}
		JTextPane descripPane = new JTextPane();
		descripPane.setText(descrip);
		descripPane.setEditable(false);
		descripPane.setOpaque(false);
		descripPane.setRequestFocusEnabled(false);
		descripPane.setFocusable(false);
        
        JPanel radioPanel = GBC.createPanel();
        JTextPane m_userORDSWarFileText = null;
        // Without a SQL Developer war the radios are not added; the user radio stays selected but
        // is invisible, and a read-only text stands in for it.
        if (m_sqldev_ords_path != null) {
	        radioPanel.add( m_SQLDevORDSWarFile, GBC.gbc( 0, 0, 1, 1, Inset.FIRST_LINE_START_COMP ) );
	        radioPanel.add( m_userORDSWarFile, GBC.gbc( 0, 1, 1, 1, Inset.LINE_START_COMP ) );
        } else {
	        m_userORDSWarFileText = new JTextPane();
			m_userORDSWarFileText.setText(RestArb.getString("WIZ_WAR_FILE_USER"));
			m_userORDSWarFileText.setEditable(false);
			m_userORDSWarFileText.setOpaque(false);
			m_userORDSWarFileText.setRequestFocusEnabled(false);
			m_userORDSWarFileText.setFocusable(false);
	        radioPanel.add( m_userORDSWarFileText, GBC.gbc( 0, 0, 3, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X ) );
        }
        GBC.addVSpring(radioPanel, 1);
        
        line = 0;
        col = 0;
        JPanel warPanel = GBC.createPanel();
		warPanel.add(descripPane, GBC.gbc(col++, line, 3, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X ) );
		if (m_sqldev_ords_path != null) {
			col = 0;
			line++;
			warPanel.add( radioPanel, GBC.gbc(col++, line, 2, 1, Inset.SECTION_LINE_START_COMP,  Fill.NONE ) );
		} else {
			col = 0;
			line++;
			warPanel.add( radioPanel, GBC.gbc(col++, line, 3, 1, Inset.SECTION_LINE_START_COMP,  Fill.X, Spring.X ) );
		}
		
		col = 0;
		line++;
 		warPanel.add( m_warChooser, GBC.gbc(col++, line, 3, 1, Inset.LINE_LABEL2CONTROL_COMP,  Fill.X, Spring.X ) );

		// The same key appears in the link's href and in registerAction, which ties a click on the
		// link to the action below.
		final String download = "download";
		String linkText = RestArb.getString("ORDS_DOWNLOAD_LOCATION");
		linkText = MessageFormat.format("<a href=\"http:{0}\">{1}</a>", download, linkText);
		// add a hyperlink that will support an action
	    m_downloadLbl.setHtmlText(RestArb.format( "WIZ_WAR_FILE_DOWNLOAD", linkText)); //NOI18N

	    m_downloadLbl.registerAction(download, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                try {
            		// Opens the system browser on a fixed page; an IOException is only logged, and
            		// the user sees nothing.
            		Desktop.getDesktop().browse(URI.create( "http://oracle.com/rest" ) ); //NOI18N
                } catch (IOException e) {
                        Logger.severe(InstallWizWarFilePanel.class, e );
                }
            }
	     });
		col = 0;
		line++;
		warPanel.add( m_downloadLbl, GBC.gbc(col++, line, 3, 1, Inset.LINE_START_COMP, Fill.X, Spring.NONE ) );

		// add a spring to force the contents to be top justified
		GBC.addVSpring(warPanel, line+1);
        line++;

        JPanel layoutPanel = GBC.createTitledSubPanel( RestArb.getString("WIZ_TITLE_WAR_FILE"),
			warPanel);

		int versionLine = 0;
		int versionCol = 0;

		JPanel versionPanel = GBC.createPanel();

		versionPanel.add(m_versionLbl, GBC.gbc(versionCol++, versionLine, 3, 1, Inset.FIRST_LINE_START_COMP) );
		GBC.addHSpring(versionPanel, versionCol++);
		JPanel layoutVersionPanel = GBC.createTitledSubPanel( RestArb.getString("WIZ_TITLE_VERSION"),
			versionPanel);
		
		// get the panel for the configdir if enabled
		JPanel configPanel = null;
		// m_configChooser is created only here, so it stays null when the section is hidden, and
		// every later use is guarded by m_showConfig.
		if (m_showConfig) {
			// create the panel for the config directory
			m_configChooser = URLFileChooser.createURLFileChooserPanel(
				0,
				RestArb.getString("CONFIG_FOLDER"),
				RestArb.getString("WIZ_SELECT_CONFIG_DIR"),
				false,
				true,
				RestArb.getString("BROWSE_BTN") );
			m_configChooser.setEnabled( true );
			m_configChooser.clearChooseableURLFilters();
			m_configChooser.setSelectionScope( JFileChooser.DIRECTORIES_ONLY );
			m_configChooser.setSelectionMode( 0 );
			m_configChooser.setShowJarsAsDirs( false );
			m_configChooser.setCheckIfFileExists( true );
			m_configChooser.setSelectedURL( null );
			m_configChooser.setPathContext("oracle.dbtools.rest.install.wizard.*WarFilePanel.CONFIG");	
			
			// Prefills the folder from the SQL Developer war's config dir when that war is
			// selected at build time.
			if (m_SQLDevORDSWarFile.isSelected()) {
				m_configChooser.setText(m_sqldev_warConfigDir);
			} else {
				m_configChooser.setText( null );
			}
			
			JTextPane configNote = new JTextPane();
			configNote.setText(RestArb.getString("WIZ_CONFIG_DIR_DESCRIP"));
			configNote.setEditable(false);
			configNote.setOpaque(false);
			configNote.setRequestFocusEnabled(false);
			configNote.setFocusable(false);

			int line1 = 0;
	        int col1 = 0;
	        configPanel = GBC.createPanel();
	        configPanel.add( configNote, GBC.gbc(col1++, line1, 3, 1, Inset.FIRST_LINE_START_COMP, Fill.X ) );
	        configPanel.add( m_configChooser, GBC.gbc(0, ++line1, 3, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X ) );

			// add in the reset button to reset the folder
			JLabel resetLbl = new JLabel();
			ResourceUtils.resButton(m_resetBtn, RestArb.getString("RESET_BTN"));
			ResourceUtils.resLabel(resetLbl, m_resetBtn, RestArb.getString("WIZ_WAR_RESET_CONFIG"));

			configPanel.add( resetLbl, GBC.gbc(0, ++line1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));
			configPanel.add( m_resetBtn, GBC.gbc(1, line1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.NONE));

			// add a spring to force the contents to be top justified
			GBC.addVSpring(configPanel, ++line1);
	        
			configPanel = GBC.createTitledSubPanel( RestArb.getString("WIZ_TITLE_CONFIG_FILE"),
					configPanel);
		}

		// Restarts row counting for the outer grid. Example without a note and with config: war
		// section 0, spring 1, config 2, spring 3, version 4, spring 5.
		line = 0;

		if (notePane != null) {
			add(notePane, GBC.gbc( 0, line++, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X ));
		}

		// add the layoutpanel
		add(layoutPanel, GBC.gbc( 0, line++, 1, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X ));
		// add a spring to absorb any remaining space
		GBC.addVSpring(this, line);
		
		// add the configpanel
		if (m_showConfig) {
			add(configPanel, GBC.gbc( 0, ++line, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X ));
			// add a spring to absorb any remaining space
			GBC.addVSpring(this, ++line);
		}

		add(layoutVersionPanel, GBC.gbc( 0, ++line, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X ));

		// add a spring to absorb any remaining space
		GBC.addVSpring(this, ++line);

		m_warChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts only in user mode with a file chosen. On success the config folder and
				// version label follow the new war; on any failure, including a version that is
				// not numeric, both are reset, and validWarFile has already cleared the version.
				if (m_userORDSWarFile.isSelected() && m_warChooser.getSelectedFile() != null) {
					// verify the file is a valid war file and the version is supported
					try {
						if (checkWarFileExists(m_warChooser.getSelectedFile())
							&& validWarFile(m_warChooser.getSelectedFile().getPath())) {
							if (m_showConfig) {
								m_configChooser.setText(m_warConfigDir);
							}
							m_versionLbl.setText(RestArb.format("WIZ_WAR_VERSION",
								m_warProductVersion));
						}
					} catch (Exception exc) {
						if (m_showConfig) {
							m_configChooser.setText(null);
						}
						m_versionLbl.setText(RestArb.getString("WIZ_WAR_SELECT_ORDS"));
					}
				}
			}
        });

        // Sets the initial enabled state of the war chooser from the radio selection made in the
        // constructor.
        enableDisableComponents();
        
        if (m_showConfig) {
        	// Reset restores the folder to the config dir read from whichever war is currently
        	// selected, discarding any user edit.
        	m_resetBtn.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			if (m_SQLDevORDSWarFile.isSelected()) {
        				m_configChooser.setText(m_sqldev_warConfigDir);
        			}
        			else {
        				m_configChooser.setText(m_warConfigDir);
        			}
        		}
        	});
        }

        // add the listeners for the radio buttons
        m_SQLDevORDSWarFile.addItemListener(new ItemListener() {
            // Runs on both selection and deselection. Deselecting clears the config chooser, and
            // any exception is swallowed so the radio still toggles.
            public void itemStateChanged(ItemEvent e) {
            	try {
					enableDisableComponents();
					if (m_SQLDevORDSWarFile.isSelected()) {
					    if (m_showConfig) {
							m_configChooser.setText(m_sqldev_warConfigDir);
					    }
					    m_versionLbl.setText(RestArb.format("WIZ_WAR_VERSION", m_sqldev_warVersion));
					} else if (m_showConfig) {
						m_configChooser.setSelectedURL(null);
				    }
				} catch (Exception exc) {

				}
            }
		});
		m_userORDSWarFile.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            	try {
					enableDisableComponents();
					if (m_userORDSWarFile.isSelected()) {
						// Chooser text is not revalidated here; the label and folder reuse the
						// values from the last validWarFile call.
						if (m_warChooser.getText() != null && m_warChooser.getText().trim().length() > 0) {
							if (m_showConfig) {
								m_configChooser.setText(m_warConfigDir);
							}
							m_versionLbl.setText(RestArb.format("WIZ_WAR_VERSION", m_warProductVersion));
						} else {
							if (m_showConfig) {
								m_configChooser.setText(null);
							}
							m_versionLbl.setText(RestArb.getString("WIZ_WAR_SELECT_ORDS")); 
						}
				    }
				} catch (Exception exc) {

				}
            }
		});
    }

    /**
     * The war chooser is editable only while the SQL Developer war is not selected.
     */
    private void enableDisableComponents() {
        boolean selected = m_SQLDevORDSWarFile.isSelected();
        m_warChooser.setEnabled(!selected);
    }

	/**
	 * Returns true or throws. An empty path, a declined or failed creation, or a path that is a
	 * file all become TraversalExceptions. mkdir creates only the last path element, so a missing
	 * parent makes it return false. That TraversalException is caught below and rethrown with the
	 * same message.
	 */
	private boolean validConfigLocation() throws TraversalException {
		File configDir = null;
		String path = m_configChooser.getText();
		if (RestUtils.emptyValue( path) )
			throw new TraversalException( RestArb.getString("ERROR_MISSING_CONFIG_DIR") );
		
		configDir = new File(path);

		if (!configDir.exists()) {
			if (MessageDialog.confirm(this, RestArb.getString("WIZ_QUESTION_CREATE_DIR"), 
					RestArb.getString("WIZ_CONFIRM_CREATE_DIR"), null)) {
				try {
					if (configDir.mkdir()) {
						// Recorded so that folders created by the wizard can be told apart from
						// ones that already existed.
						createdConfigFolders.add(configDir.getAbsolutePath());
					}
					else {
						throw new TraversalException(RestArb.getString("WARNING_CONFIG_DIR_REQUIRED" ));	
					}
				} catch (Exception e) {
					throw new TraversalException(e.getLocalizedMessage());
				}
			} else {
				throw new TraversalException(RestArb.getString("WARNING_CONFIG_DIR_REQUIRED"));
			}
		} else {
			if (!configDir.isDirectory()) {
				 throw new TraversalException(RestArb.format("ERROR_CONFIG_DIR_INVALID", configDir.getPath()));
			}
		}
		return true;
	}
	
    /**
     * An empty path fails as a missing war file; otherwise the File overload does the checks.
     */
    private boolean checkWarFileExists(String path) throws TraversalException {
        if (RestUtils.emptyValue( path) )
            throw new TraversalException( RestArb.getString("ERROR_MISSING_WAR_FILE") );
        else return checkWarFileExists(new File( path ));
        
    }
	/**
	 * Never returns false: null, a directory and a missing file each throw a distinct message,
	 * tested in that order.
	 */
	private boolean checkWarFileExists( File warFile) throws TraversalException {
        if ( warFile == null)
            throw new TraversalException( RestArb.getString("ERROR_MISSING_WAR_FILE") );
        else if ( warFile.isDirectory())
            throw new TraversalException( RestArb.format("ERROR_WAR_FILE_INVALID", warFile.getPath()) );
        else if (!warFile.exists()) 
        	throw new TraversalException(RestArb.format("ERROR_WAR_FILE_NOT_EXIST", warFile.getPath()));
		
		return true;
	}
	
	/**
	 * Clears both shared fields first, so they hold values only after a fully successful check. An
	 * IOException from reading web.xml is wrapped, a version error propagates as is, and they are
	 * assigned only after the version passes.
	 */
	private boolean validWarFile(String path) throws TraversalException {
    	m_warProductVersion = "";
    	m_warConfigDir = null;
		Map<String,Object> paramMap;
		try {
			paramMap = InstallUtils.getWEBXMLParams(new File(path));
			String _warVersion = (String)paramMap.get("product.version");
			if( !isValidORDSVersion(_warVersion) )
				throw new TraversalException(RestArb.format("ERROR_WAR_FILE_VERSION",_warVersion) );
			
			if (m_showConfig) {
				m_warConfigDir = (String)paramMap.get("config.dir");
				if (m_warConfigDir != null && m_warConfigDir.isEmpty()) {
					m_warConfigDir = null;
				}
			}
			m_warProductVersion = _warVersion;
		} catch (IOException e) {
			throw new TraversalException(e);
		}
		return true;

	}
	
	/**
	 * Only the major part counts. "19.2.0" splits to "19", giving 19, which is accepted; "22.1"
	 * and "2.0" are rejected. A non-numeric major part makes Integer.parseInt throw
	 * NumberFormatException, which propagates to the caller.
	 */
	private boolean isValidORDSVersion(String version) {
		if (version == null || version.isEmpty()) {
			return false;
		} else {
			int majVersion = Integer.parseInt(version.split("\\.")[0].toString());
			if( majVersion < ORDS_MIN_VERSION || majVersion > ORDS_MAX_VERSION)
				return false;
		}
		return true;
	}
	
    /**
     * In user mode, any failure in the existence or version checks is rethrown as a
     * TraversalException with its localized message. Rerunning validWarFile here also refreshes
     * the version and config dir that onExit reads. The config folder is checked last, so a war
     * error is reported before a folder error.
     */
    private void validateValues() throws TraversalException {
        // make sure a selection has been made
        if (m_userORDSWarFile.isSelected()) {
        	String msg = "";
        	try {
        		if (checkWarFileExists(m_warChooser.getSelectedFile())) {
        			validWarFile(m_warChooser.getSelectedFile().getPath());
        		}
        	}  catch (Exception e) {
        		msg = e.getLocalizedMessage();
				throw new TraversalException( msg );
			} 
         }
         else if (m_SQLDevORDSWarFile.isSelected()) {
        	 // A selected SQL Developer radio without a stored version means its earlier
        	 // validation never completed.
        	 if( m_sqldev_warVersion == null  ) {
        		 // ERROR - we should have a version but we didn't get one
        		 throw new TraversalException(RestArb.getString("ERROR_SQLDEV_WAR_FILE"));
        	 }
		} else throw new TraversalException("No selection made.");

    	if (m_showConfig) {
    		validConfigLocation();
    	}
	}
    
    public void onEntry( TraversableContext tctx ) {
        tctx.getWizardCallbacks().wizardEnableButtons( false, true, false );
    }

    public void onExit( TraversableContext tctx ) throws TraversalException {
		// Only Next validates and writes the map; going Back leaves the context unchanged.
		if ( tctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL ) {
			validateValues();
            try {
            	// The map is expected to exist already. A missing one leads to an exception that
            	// the catch below turns into a TraversalException, as it does with any other
            	// failure in this block.
            	Map<String, Object> orsMap = (Map<String, Object>)tctx.get("ORDS_PARAMS");
            	
			    File selectedWar = null;
			    String warVersion = null;
			    if (m_SQLDevORDSWarFile.isSelected()) {
			    	selectedWar = new File(m_sqldev_ords_path);
			    	warVersion = m_sqldev_warVersion;
			    	if (m_showConfig) {
			    		orsMap.put("use.sqldev.configdir", true);
			    	}
			    }  else {
			    	selectedWar = new File(m_warChooser.getText());
			    	warVersion = m_warProductVersion;
			    	if (m_showConfig) {
			    		orsMap.put("use.sqldev.configdir", false);
			    	}
			    }
			    
		    	File configDir = null;
			    if (m_showConfig) {
				    configDir = new File(m_configChooser.getText());
				    // Canonical paths make equivalent spellings of one folder compare equal.
				    // Example: going back and pressing Next with the same folder skips the install
				    // type lookup and leaves config.status and config.dir as they were.
				    if (m_prevConfigPath == null || !m_prevConfigPath.getCanonicalPath().equals(configDir.getCanonicalPath())) {
						// determine if install or reconfig
						m_installType = InstallUtils.getInstallType(configDir);
						orsMap.put("config.status", m_installType );
						orsMap.put("config.dir", configDir);
				    }
			    }			    
			    
				// A new war replaces its version and INSTALL_KEY_PARAMS. The parameter map is read
				// from the war file, and the validated version and install type are then written
				// into it.
				if (m_prevWarFile == null || !m_prevWarFile.getCanonicalPath().equals(selectedWar.getCanonicalPath())) {
					// need to reset values based upon the selection
			    	orsMap.put("ords.warfile", selectedWar);
			    	orsMap.put("product.version", warVersion);
					Map<String,Object> paramMap = InstallUtils.getInstallParamsFromFile(selectedWar);
					paramMap.put("product.version", warVersion);
					if (m_showConfig) {
						// used by update param
						orsMap.put("config.dir.update", true);
						paramMap.put("config.status", m_installType.toString());
					}
			    	orsMap.put("INSTALL_KEY_PARAMS", paramMap);
				} 
				// Updated on every forward exit, so the next comparison is against the war just
				// accepted.
				m_prevWarFile = selectedWar;	

				if (m_showConfig) {
					// track any config dir we created that we must delete if operation canceled
					orsMap.put("config.dir.created", createdConfigFolders	);
					m_prevConfigPath = configDir;
				}
            } catch (Exception e) {
				throw new TraversalException(e.getLocalizedMessage());
			}		    

   
		}
    }
 
	public Object getExitTransition()
	{
		// Key of the page the wizard moves to after this one.
		return "Transition.DBConn";
	}
}
