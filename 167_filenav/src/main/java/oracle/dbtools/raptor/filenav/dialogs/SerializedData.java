/*
 * Keeps the file filter dialog's prefix and extension choices as one serialized object in
 * "dialogs.serial" under the extension's system directory. getInstance loads it once and caches
 * it; write saves the cached instance back.
 */
package oracle.dbtools.raptor.filenav.dialogs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;

public class SerializedData implements Serializable {
	Set<String> checkboxes = new HashSet<String>();
	String prefix = "APEX";
	
	private static SerializedData instance = null;
	
	/**
	 * Any read failure, such as a missing file, gives the defaults: prefix "APEX" and the pkb, plb
	 * and pls extensions.
	 */
	public static SerializedData getInstance() {
		if (instance == null) {
			try {
			instance = read();
			} catch (Exception e) {
				instance = new SerializedData();
				instance.checkboxes.add("*.pkb");
				instance.checkboxes.add("*.plb");
				instance.checkboxes.add("*.pls");
			}
		}
		return instance;
	}
	
	/**
	 * Write errors are silently ignored.
	 */
	public static void write() {
		// The URL's file part is used as the local path to write to.
		try (FileOutputStream fout = new FileOutputStream(getURL().getFile());
			ObjectOutputStream oos = new ObjectOutputStream(fout)) {
			oos.writeObject(SerializedData.getInstance());
		} catch (IOException e) {
		}
	}
	
	private static SerializedData read() throws IOException, ClassNotFoundException {
		InputStream fin = getURL().openStream();
		try {
			ObjectInputStream ois = new ObjectInputStream(fin);
			SerializedData m = (SerializedData) ois.readObject();
			ois.close();
			
			return m;
		} finally {
			// The raw stream is closed here even when readObject throws.
			fin.close();
		}
	}
	
	private static final String fname = "dialogs.serial";
	
	private static URL getURL() {
		return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.filenavigator"), fname);
	}
}
