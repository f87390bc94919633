package oracle.dbtools.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

public class Directory {
	/**
	 * This will give a list of all the files with the specified list of extrns
	 * within this directory and all sub-directories
	 * 
	 * @param location
	 *            , exts (a "." is prepended when missing, eg "lck" becomes ".lck"),
	 *            if the location passed in is a file, then the list will
	 *            contain only that location
	 * @return a List<String> where each entry is the fully qualified location.
	 * @throws IOException
	 */
	public static List<String> visitor4Directory(String location, String[] exts, ScriptExecutor se) throws IOException {
		return visitor4Directory(location, exts, se, Integer.MAX_VALUE);
	}

	/**
	 * As above, going at most maxDepth levels of sub-directories down (0: this directory only).
	 */
	public static List<String> visitor4Directory(String location, String[] exts, ScriptExecutor se, int maxDepth) throws IOException {
		List<String> ret = new LinkedList<>();
		// if interrupted, return nothing
		if (se != null && se.getInterrupted()) {
			return ret;
		}
		// Each extension is scanned separately, so a file matching two of them, such as "gz" and
		// ".tar.gz" for "a.tar.gz", is listed twice. Files here come before anything from
		// subdirectories.
		for (String ext : exts) {
			for (String f : filesInDirectory(location, ext, se)) {
				// An empty name means location is a file; only location is returned, whatever
				// extensions remain. An empty exts array gives an empty list for a file.
				if (f.equals("")) {
					// file
					ret.add(location);
					return ret;
				} else {
					ret.add(location + "/" + f);
				}
			}
		}
		// now go into the sub directories, skipping symbolic links
		File file = new File(location);

		// Symbolic links are not followed, so a link back up the tree cannot cause endless
		// recursion.
		String[] directories = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				File tmp = new File(current, name);
				boolean isSymbolicLink = Files.isSymbolicLink(tmp.toPath());
				if (isSymbolicLink) { 
					return false;
				} else {
					return tmp.isDirectory();
				}
			}
		});
		// list returns null when location is not a readable directory.
		if (directories != null && 0 < maxDepth) {
			for (String dir : directories) {
				ret.addAll(visitor4Directory(location + "/" + dir, exts, se, maxDepth - 1));
			}
		}
		return ret;
	}

	/**
	 * This will give a list of all the files with the specified extension in
	 * specified directory
	 * 
	 * @param location
	 *            , ext (a "." is prepended when missing, eg "lck" becomes ".lck"),
	 *            if the location passed in is a file, then the List<String> will
	 *            have a single entry only which will be an empty String
	 * @return a List<String> where each entry is the file name, any directories
	 *         are not returned
	 * @throws IOException
	 */
	public static List<String> filesInDirectory(String location, final String ext, ScriptExecutor se)
			throws IOException {
		// if interrupted, return nothing
		if (se != null && se.getInterrupted()) {
			return new LinkedList<>();
		}
		// "lck" becomes ".lck"; any value already containing a dot, such as "tar.gz", is used
		// unchanged.
		final String postfix = ext.contains(".") ? ext : "." + ext;
		// if it is a file, return an empty String to indicate the location was
		// a file
		File file = new File(location);
		if (file.isFile()) {
			return Arrays.asList(new String[] { "" });
		} else {

			String[] files = file.list(new FilenameFilter() {
				@Override
				public boolean accept(File current, String name) {
					if (!name.endsWith(postfix)) {
						return false;
					}
					return new File(current, name).isFile();
				}
			});
			// the location does not exist or cannot be read
			if (files == null) {
				return new LinkedList<>();
			}
			return Arrays.asList(files);
		}
	}
}
