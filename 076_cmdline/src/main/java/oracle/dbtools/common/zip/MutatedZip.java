package oracle.dbtools.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive read from a stream with the content of one entry replaced (the entry is added if
 * the archive lacks it). The whole archive is read when the stream is created, so the streams
 * given may be closed afterwards.
 */
public class MutatedZip extends FilterInputStream {
	public MutatedZip(final InputStream zip, final String entryName, final InputStream content) throws IOException {
		super(mutate(zip, entryName, content));
	}

	private static InputStream mutate(final InputStream zip, final String entryName, final InputStream content) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean replaced = false;
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			final ZipInputStream in = new ZipInputStream(zip);
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				final ZipEntry copy = new ZipEntry(entry.getName());
				copy.setTime(entry.getTime());
				out.putNextEntry(copy);
				if (entry.getName().equals(entryName)) {
					content.transferTo(out);
					replaced = true;
				} else {
					in.transferTo(out);
				}
				out.closeEntry();
			}
			if (!replaced) {
				out.putNextEntry(new ZipEntry(entryName));
				content.transferTo(out);
				out.closeEntry();
			}
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
