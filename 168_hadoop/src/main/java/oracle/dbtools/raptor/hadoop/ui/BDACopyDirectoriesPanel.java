/*
 * Builds a small form with an editable dropdown of Oracle directory names and a directories-only
 * chooser for the destination root, and moves both values into and out of a shared
 * HadoopProperties map. getPanel must run first: it keeps the map, builds the components and
 * preselects the stored or configured directory. The dropdown's list is filled lazily: its action
 * listener runs the all_directories query on the source connection the first time it fires, then
 * removes itself on a later event. onExit writes both choices back to the map.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;

// allows user to choose the Oracle directory and the destination root directory for the copy
public class BDACopyDirectoriesPanel extends JPanel
{

	private static final long serialVersionUID = -4806824652842858395L;
	private JLabel _oraDirLabel;
	private JComboBox<String> _oraDirCmp; // dropdown for Oracle directory value
	private ActionListener _oraDirListener; // listener for dropdown item changes
	private JLabel _destRootLabel;
	private URLFileChooser.URLFileChooserPanel _destRootPanel;
	Vector<String> _oraDirList; // list of available Oracle directories
	/**
	 * Becomes true once the dropdown listener has removed itself; getPanel checks it so it never
	 * re-attaches a listener that is meant to stay off.
	 */
	boolean _oraDirListenerRemoved = false;
	/**
	 * Map handed to getPanel; read for the stored directory and the source connection name, and
	 * written by onExit.
	 */
	private HadoopProperties _hProps;

	public BDACopyDirectoriesPanel()
	{
		// Empty Constructor
	}

	public JPanel getPanel(HadoopProperties hProps)
	{
		_hProps = hProps;

    // Configured fallback, used only when the map holds no ORADIRNAME or an empty one.
    String defaultDir = DBConfig.getInstance().getString("IMPORT_ORA_DIR");
    // A non-empty stored ORADIRNAME takes precedence over the configured default.
    String userDir = (String) _hProps.get(ImportKeys.ORADIRNAME);
    if(userDir==null || userDir.length()<1)
      userDir = defaultDir;

    
		// The components must exist before the selection below can be set.
		build();

    if (userDir != null && userDir.length() >= 1)
    {
      // Removing the listener around setSelectedItem keeps this programmatic selection from firing
      // it, so restoring a saved name does not start the directory query.
      _oraDirCmp.removeActionListener(_oraDirListener);
      _oraDirCmp.setSelectedItem(userDir);
      if (!_oraDirListenerRemoved)
        _oraDirCmp.addActionListener(_oraDirListener);
    }

		return this;
	}

	public void onExit()
	{
	  
	  // The dropdown is editable, so the stored item may be a typed name that is not in the
	  // queried list.
	  _hProps.put(ImportKeys.ORADIRNAME,_oraDirCmp.getSelectedItem());
	  String destRoot = _destRootPanel.getText();
	  _hProps.put(HadoopKeys.DEST_ROOT_DIR, destRoot);
	}

	private void build()
	{
		// removeAll lets build run again without adding the rows twice.
		removeAll();
		setLayout(new BorderLayout(0, 0));

		JPanel pCenter = new JPanel();
		pCenter.setLayout(new GridBagLayout());
		
		int row = 0;
		
		pCenter.add(getDirectoryLabel(), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Only column 1 has horizontal weight, so the dropdown and the chooser take the spare
		// width while the labels keep their preferred size.
		pCenter.add(getDirectoryValue(), new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END,
      GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));	

    ++row;
    pCenter.add(getDestRootLabel(), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
      GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
    pCenter.add(getDestRootPanel(), new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END,
      GridBagConstraints.HORIZONTAL, new Insets(6, 8, 0, 0), 0, 0));

    setLayout(new BorderLayout());

		add(pCenter, BorderLayout.CENTER);
	}

	/**
	 * Replaces _oraDirList before trying to lock the source connection, so a refused lock leaves
	 * an empty but non-null list. Once the lock is held, rows are appended and the finally block
	 * releases the result set and the lock; on SQLException the error is logged and any rows
	 * already read stay in the list.
	 */
	public void getDirectories()
	{
	  ResultSet rs = null;
		_oraDirList = new Vector<String>();
		String connName = (String) _hProps.get(HadoopKeys.SOURCE_CONN_NAME);
		if (!Connections.getInstance().lock(connName)) {
            return;
		}

		try
		{

			rs = DBUtil.getInstance(connName).executeQuery(
					"select DIRECTORY_NAME from all_directories", Collections.emptyMap());

			while (rs.next())
			{
				_oraDirList.add(rs.getString(1));
			}

		}
		catch (SQLException exc)
		{
		    Logger.getLogger(BDACopyDirectoriesPanel.class.getName()).log(Level.WARNING, exc.getMessage(), exc);
		    return;
		}
		finally
		{
		    DBUtil.closeResultSet(rs);
		    Connections.getInstance().unlock(connName);
		}
	}

	protected JLabel getDirectoryLabel()
	{
		if (_oraDirLabel == null)
		{
			_oraDirLabel = new JLabel(oracle.bali.share.nls.StringUtils.stripMnemonic(HadoopWizArb.getString("ORA_DIR")));
			_oraDirLabel.setToolTipText(HadoopWizArb.getString("ORA_DIR_TIP"));
		}
		return _oraDirLabel;
	}
	protected JComboBox<String> getDirectoryValue()
	{
		if (_oraDirCmp == null)
		{
			_oraDirCmp = new JComboBox<String>();

			_oraDirCmp.setEditable(true);
			addOraDirListener();
		}

		return _oraDirCmp;
	}

	private void addOraDirListener()
	{
		// On the first event the list is still null, so it is queried and each name appended. A
		// later event finds a list and removes this listener, setting the flag, so the query runs
		// at most once through this listener.
		_oraDirListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e){
				if (_oraDirList == null)
				{
					getDirectories();

					for (String dir : _oraDirList)
						_oraDirCmp.addItem(dir);

				}
				else if (!_oraDirListenerRemoved)
				{
					_oraDirCmp.removeActionListener(_oraDirListener);
					_oraDirListenerRemoved = true;
				}
			}
		};
		_oraDirCmp.addActionListener(_oraDirListener);
	}

	protected JLabel getDestRootLabel()
	{
		if (_destRootLabel == null)
    {
      _destRootLabel = new JLabel(oracle.bali.share.nls.StringUtils.stripMnemonic(HadoopWizArb.getString("ROOT_DIR")));
    }
		return _destRootLabel;
	}

	protected JComponent getDestRootPanel()
	{
		// Created once, limited to directories, with path context COPYHADOOP.
		if (null == _destRootPanel)
		{
      _destRootPanel = URLFileChooser.createURLFileChooserPanel(1, "", false);
      _destRootPanel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      _destRootPanel.setPathContext("COPYHADOOP");
      
      _destRootPanel.setToolTipText(HadoopWizArb.getString("ROOT_DIR_TIP"));
		}
		return _destRootPanel;
	}

	/**
	 * Reads the chooser directly, so getPanel must have built it first.
	 */
	public String getRootDir()
	{
    return _destRootPanel.getText();
	}

}
