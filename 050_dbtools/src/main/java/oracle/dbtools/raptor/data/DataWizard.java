package oracle.dbtools.raptor.data;

import java.awt.GridLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.ide.Context;
import oracle.ide.Ide;

/**
 * The data import's dialog: the data file to load (the one dropped or given), the table it loads
 * and how (into the table as it stands, or into a table made for it). OK puts the import's
 * settings into the context (IMPORT_PROPERTIES) and, for a cart, into the cart's entry.
 */
public class DataWizard {
	public static final int LOAD_INSERT = 0;
	public static final int LOAD_NEW_TABLE = 2;

	private Context _context = new Context();

	public void setContext(Context context) {
		_context = context;
	}

	public Context getContext() {
		return _context;
	}

	/** Shows the dialog; true when it ended with OK and a file and table were given. */
	public boolean runDialog() {
		ExtractObject eo = (ExtractObject) _context.getProperty("DATA_WIZARD_EXTRACT_OBJECT");
		URL fileUrl = (URL) _context.getProperty("DATA_WIZARD_FILE_URL");
		if (fileUrl == null && eo != null) {
			fileUrl = eo.getUrl();
		}
		JTextField file = new JTextField(fileUrl == null || !"file".equals(fileUrl.getProtocol()) ? "" : filePath(fileUrl), 30);
		String name = fileUrl == null ? "" : new File(fileUrl.getPath()).getName();
		JTextField table = new JTextField(name.contains(".") ? name.substring(0, name.lastIndexOf('.')).toUpperCase() : "", 30);
		JComboBox<String> method = new JComboBox<String>(
				new String[] { DataImportArb.getString("METHOD_INSERT"), DataImportArb.getString("METHOD_NEW_TABLE") });
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
		panel.add(new JLabel(DataImportArb.getString("DATA_FILE")));
		panel.add(file);
		panel.add(new JLabel(DataImportArb.getString("TABLE_NAME")));
		panel.add(table);
		panel.add(new JLabel(DataImportArb.getString("LOAD_METHOD")));
		panel.add(method);
		if (JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, DataImportArb.getString("WIZARD_TITLE"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
				|| file.getText().trim().isEmpty() || table.getText().trim().isEmpty()) {
			return false;
		}
		ImportProperties props = new ImportProperties();
		LoadFile loadFile = new LoadFile();
		loadFile.setName(file.getText().trim());
		props.put(ImportKeys.LOAD_FILE, loadFile);
		props.put(ImportKeys.IS_SOURCE_OSS, false);
		props.put(ImportKeys.TABLE_NAME, table.getText().trim());
		props.put(ImportKeys.LOAD_METHOD, method.getSelectedIndex() == 0 ? LOAD_INSERT : LOAD_NEW_TABLE);
		props.put(ImportKeys.INITIAL_CONFIG_URL, _context.getProperty("DATA_WIZARD_CONFIG_URL"));
		_context.setProperty("IMPORT_PROPERTIES", props);
		if (eo != null) {
			try {
				eo.setUrl(new File(loadFile.getName()).toURI().toURL()); // the file the entry loads
			} catch (java.net.MalformedURLException e) {
				return false;
			}
			eo.setImportProperties(props);
			eo.setTableName(table.getText().trim());
		}
		return true;
	}

	private static String filePath(URL url) {
		try {
			return new File(url.toURI()).getPath();
		} catch (java.net.URISyntaxException | IllegalArgumentException e) {
			return url.getPath();
		}
	}
}
