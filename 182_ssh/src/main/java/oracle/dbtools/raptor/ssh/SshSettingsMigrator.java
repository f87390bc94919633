/*
 * Carries the SSH store file from an older settings directory into a new one during IDE migration.
 * migrate copies ssh.xml if present, creating the target directory first, and returns each copy
 * error's message. An empty array means nothing failed or there was nothing to copy. There is one
 * category, 0, which always reports itself as selected, and canMigrate checks only that the old
 * ssh.xml exists and is a regular file.
 */
package oracle.dbtools.raptor.ssh;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.migration.Migrator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class SshSettingsMigrator implements Migrator {

	public static final String SSH_ENABLED = "SSH.Enabled";
	public static final String SSH_HOST = "SSH.Host";
	public static final String SSH_PORT = "SSH.Port";
	public static final String SSH_USER = "SSH.User";
	public static final String SSH_LOCAL_FILE = "SSH.LocalFile";
	public static final String SSH_TUNNEL = "SSH.Tunnel";

	
	
	@Override
	public String[] migrate(File fromDir, File toDir) {
		List<String> messages = new ArrayList<String>();
		URL oldFile = URLFactory.newURL(URLFactory.newDirURL(fromDir), "ssh.xml");
		if (URLFileSystem.exists(oldFile)) {
			URL systemDirURL = URLFactory.newDirURL(toDir);
			// The target directory may not exist yet, so it is created before the copy.
			URLFileSystem.mkdirs(systemDirURL);
			URL toFile = URLFactory.newURL(systemDirURL, "ssh.xml");
			try {
				URLFileSystem.copy(oldFile, toFile);
			} catch (IOException e) {
				messages.add(e.getLocalizedMessage());				
			}
		}
		return messages.toArray(new String[0]);
	}

	@Override
	public int[] getMigrationCategories() {
		return new int[] { 0 };
	}

	@Override
	public String getDescription(int categoryId) {
		return null;
	}

	@Override
	public boolean canMigrate(int categoryId, File systemDir) {
		URL oldFile = URLFactory.newURL(URLFactory.newDirURL(systemDir), "ssh.xml");
		boolean exists = URLFileSystem.exists(oldFile);
		return exists && URLFileSystem.isRegularFile(oldFile);
	}

	@Override
	public void setSelected(int categoryId, boolean selected) {
	}

	@Override
	public boolean isSelected(int categoryId) {
		return true;
	}

}
