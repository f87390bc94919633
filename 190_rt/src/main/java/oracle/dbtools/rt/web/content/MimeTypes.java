/*
 * Maps a path's file extension to a content type, using a table loaded once, when the class is
 * first used, from a "mime.types" resource beside this class. Each data line names a type followed
 * by its extensions.
 */
package oracle.dbtools.rt.web.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.ContentType;

public class MimeTypes {

	private static final String COMMENT = "^#.*$";

	/**
	 * @return <code>null</code> if there is no extension or the extension is unknown.
	 */
	public static ContentType get(String path) {
		String type = null;
		if (path != null) {
			int lastDot = path.lastIndexOf('.');
			// Only the text after the last dot counts, and it is lowercased: "a.tar.GZ" looks up
			// "gz", while "file." looks up nothing.
			if (lastDot != -1 && lastDot != path.length() - 1) {
				String extension = path.substring(lastDot + 1);
				type = MIME_TYPES.get(extension.toLowerCase());
			}
		}
		return ContentType.contentType(type);
	}

	private static final Map<String, String> MIME_TYPES = new HashMap<>();

	static {
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = MimeTypes.class.getResourceAsStream("mime.types");
			// Without the resource the table stays empty, so every lookup finds no type.
			if (in != null) {
				reader = new BufferedReader(Text.reader(in));
				for (String line = reader.readLine(); null != line; line = reader.readLine()) {
					if (line.matches(COMMENT)) {
						continue;
					}
					String[] segments = line.split("\\s+");
					if (segments.length > 1) {
						// type ext1..n
						String type = segments[0];
						for (int i = 1; i < segments.length; i++) {
							String extension = segments[i].trim().toLowerCase();
							if (!extension.isEmpty()) {
								// A later line naming the same extension replaces the earlier
								// type.
								MIME_TYPES.put(extension, type);
							}
						}
					} // else ignore malformed lines
				}
			}
		} catch (IOException e) {
		} finally {
			Closeables.close(new Closeable[] {reader, in});
		}
	}
}
