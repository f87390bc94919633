/*
 * Exports stored connections to an encrypted archive and reads them back. exportConnections zips
 * each named connection's directory, under its identifier, with a manifest into memory; it
 * encrypts that zip and writes it as the single entry of an outer zip. withExtractedArchive
 * reverses this: readSealed takes the entry, decrypt checks its header and opens it, the inner zip
 * is unpacked into a temporary folder, the caller's action runs there, and the folder is removed.
 * listExportedConnections is such an action and reads only the manifest. Both directions derive
 * the AES key the same way from the session secret and a salt carried in the file.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.save.ConnectionsFolderManager;

/**
 * Connections archives (CONNMGR EXPORT, IMPORT of an archive): a zip of the stored connections'
 * directories and a {@code manifest.json} ({@link ExportManifest}), encrypted with the key (a
 * secret of the session): AES-GCM under a key derived from it (PBKDF2, a salt of the file's own).
 * The archive is a zip holding that one encrypted entry, which starts with its magic, the salt and the IV.
 */
public class ConnectionArchiveManager {
    /**
     * The six bytes that begin the sealed entry; decrypt rejects data that does not start with
     * them.
     */
    private static final byte[] MAGIC = { 'D', 'B', 'T', 'C', 'A', '1' };
    private static final String MANIFEST = "manifest.json";
    /**
     * The name of the one entry of the outer zip; readSealed looks only for this name.
     */
    private static final String SEALED = "connections.enc";

    /** What is done with the archive's contents once extracted into a temporary folder. */
    public interface ExtractedArchiveAction<T> {
        /**
         * The folder exists only while apply runs and is deleted as soon as it returns or throws,
         * so results must not keep paths into it.
         */
        T apply(Path extractedDir) throws IOException;
    }

    public static final class ExportOptions {
        private final boolean overwrite;
        private final boolean preserveFolderStructure;
        private final List<String> connectionNames;

        private ExportOptions(Builder b) {
            this.overwrite = b.overwrite;
            this.preserveFolderStructure = b.preserveFolderStructure;
            this.connectionNames = b.connectionNames;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean overwrite;
            private boolean preserveFolderStructure;
            /**
             * With no names given, an export writes a manifest with no connections and reports a
             * count of 0.
             */
            private List<String> connectionNames = new ArrayList<>();

            public Builder overwrite(boolean overwrite) {
                this.overwrite = overwrite;
                return this;
            }

            public Builder preserveFolderStructure(boolean preserve) {
                this.preserveFolderStructure = preserve;
                return this;
            }

            public Builder connectionNames(Collection<String> names) {
                // The names are copied, so later changes to the caller's collection do not reach
                // the built options.
                this.connectionNames = new ArrayList<>(names);
                return this;
            }

            public ExportOptions build() {
                return new ExportOptions(this);
            }
        }
    }

    /** The messages of an export, for the user. */
    public static final class ExportResult {
        private final List<String> messages = new ArrayList<>();

        public List<String> getMessages() {
            return messages;
        }
    }

    /** Writes the named stored connections to the archive. */
    public ExportResult exportConnections(Path archive, TextSecret key, ExportOptions options) {
        ExportResult result = new ExportResult();
        // An existing file without overwrite is only reported; nothing is read or written.
        if (Files.exists(archive) && !options.overwrite) {
            result.messages.add(ConnectionsResources.format("EXPORT_FILE_EXISTS", archive));
            return result;
        }
        ConnectionStorage storage = ConnectionStorage.instance();
        Folder root = options.preserveFolderStructure ? new ConnectionsFolderManager(storage).getRootFolder() : null;
        ExportManifest manifest = new ExportManifest();
        manifest.preserveFolderStructure = options.preserveFolderStructure;
        // The plain zip is built fully in memory first, so a failure here returns before the
        // archive file is created or truncated.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (String name : options.connectionNames) {
                ConnectionReference ref = find(storage, name);
                // An unknown name is reported and skipped; the other names are still exported.
                if (ref == null) {
                    result.messages.add(ConnectionsResources.format("NO_SUCH_CONNECTION", name));
                    continue;
                }
                ConnectionDefinition def = ref.getConnectionDefinition();
                Path dir = def.getConnectionDirectory();
                String id = ref.getConnectionIdentifier().toString();
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        // Each file becomes "<identifier>/<path relative to the connection
                        // directory>", with backslashes turned into forward slashes so Windows
                        // paths give zip-style names.
                        zip.putNextEntry(new ZipEntry(id + "/" + dir.relativize(file).toString().replace('\\', '/')));
                        Files.copy(file, zip);
                        zip.closeEntry();
                    }
                }
                manifest.connections.add(new ExportManifest.ConnectionEntry(name, def.getConnectionType(),
                        root == null ? null : folderOf(root, id, "")));
                result.messages.add(ConnectionsResources.format("EXPORTED_CONNECTION", name));
            }
            zip.putNextEntry(new ZipEntry(MANIFEST));
            // The wrapper keeps a close by the manifest writer from closing the zip, which still
            // needs closeEntry and the outer try's close.
            manifest.writeTo(new NonClosing(zip));
            zip.closeEntry();
        } catch (IOException e) {
            result.messages.add(ConnectionsResources.format("EXPORT_FAILED", archive, e.getMessage()));
            return result;
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(SEALED));
            out.write(encrypt(zipped.toByteArray(), key));
            out.closeEntry();
            // The count is the manifest's entries, so only connections that were found are
            // counted.
            result.messages.add(ConnectionsResources.format("EXPORT_COUNT", manifest.connections.size(), archive));
        } catch (IOException | GeneralSecurityException e) {
            result.messages.add(ConnectionsResources.format("EXPORT_FAILED", archive, e.getMessage()));
        }
        return result;
    }

    /** The connections the archive's manifest lists. */
    public static List<ExportManifest.ConnectionEntry> listExportedConnections(Path archive, TextSecret key) throws IOException {
        return withExtractedArchive(archive, key, dir -> Files.exists(dir.resolve(MANIFEST))
                ? ExportManifest.readFrom(Files.newInputStream(dir.resolve(MANIFEST))).getConnections()
                : new ArrayList<>());
    }

    /** Decrypts and extracts the archive into a temporary folder, runs the action on it, then deletes the folder. */
    public static <T> T withExtractedArchive(Path archive, TextSecret key, ExtractedArchiveAction<T> action) throws IOException {
        byte[] plain;
        try {
            // A missing entry, a bad header, a wrong key (the GCM tag check fails) or a key
            // derivation error all end here as the same wrong-key IOException.
            plain = decrypt(readSealed(archive), key);
        } catch (GeneralSecurityException e) {
            throw new IOException(ConnectionsResources.getString("ARCHIVE_WRONG_KEY"), e);
        }
        Path dir = Files.createTempDirectory("connections");
        try {
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(plain))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    // Each entry is resolved and normalized against the temporary folder; a name
                    // such as "../x" resolves outside it and aborts the extraction.
                    Path target = dir.resolve(e.getName()).normalize();
                    if (!target.startsWith(dir)) {
                        throw new IOException("Bad archive entry " + e.getName());
                    }
                    Files.createDirectories(target.getParent());
                    if (!e.isDirectory()) {
                        // Files.copy without options throws if the target exists, so an archive
                        // with a duplicate entry name fails here.
                        Files.copy(zip, target);
                    }
                }
            }
            return action.apply(dir);
        } finally {
            try (Stream<Path> all = Files.walk(dir)) {
                // Reverse order lists children before their parents, so each directory is already
                // empty when it is deleted; failed deletions are ignored.
                all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** The encrypted entry of the archive (a zip, as the importer recognizes it). */
    private static byte[] readSealed(Path archive) throws IOException {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive.toFile())) {
            ZipEntry entry = zip.getEntry(SEALED);
            if (entry == null) {
                throw new IOException(ConnectionsResources.getString("ARCHIVE_WRONG_KEY"));
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }

    /**
     * Linear scan of every stored directory; the first exact, case-sensitive name match wins, and
     * references that fail to load are skipped.
     */
    private static ConnectionReference find(ConnectionStorage storage, String name) {
        for (String dir : storage.listConnectionDirectories()) {
            ConnectionReference ref = storage.loadConnectionReference(dir);
            if (ref != null && name.equals(ref.getConnectionName())) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns "" when the connection is directly in the given folder, the
     * joined path such as "a/b" for a sub-folder b of a, and null when it is not found anywhere
     * below.
     */
    private static String folderOf(Folder folder, String id, String path) {
        if (folder.getConnections().stream().anyMatch(c -> c.toString().equals(id))) {
            return path;
        }
        for (Map.Entry<String, Folder> e : folder.getSubFolders().entrySet()) {
            String found = folderOf(e.getValue(), id, path.isEmpty() ? e.getKey() : path + "/" + e.getKey());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static javax.crypto.SecretKey derive(TextSecret key, byte[] salt) throws GeneralSecurityException {
        byte[] k;
        try {
            // PBKDF2-HMAC-SHA256 with 65536 iterations and a 256-bit output, so the AES key is 256
            // bits; the same secret and salt always give the same key.
            k = key.map(text -> SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(text.clone(), salt, 65536, 256)).getEncoded());
        } catch (RuntimeException e) {
            // Failures inside the secret's mapping surface as runtime exceptions; wrapping them
            // lets export report EXPORT_FAILED and extraction report a wrong key.
            throw new GeneralSecurityException(e);
        }
        return new SecretKeySpec(k, "AES");
    }

    private static byte[] encrypt(byte[] plain, TextSecret key) throws GeneralSecurityException {
        // A fresh random salt and IV for every export, so two exports with the same key never
        // share a derived key or an IV.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, derive(key, salt), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain);
        // The layout is magic (6) + salt (16) + IV (12) + ciphertext with its 16-byte tag; for
        // example, a 1000-byte zip seals to 6 + 16 + 12 + 1016 = 1050 bytes.
        byte[] out = new byte[MAGIC.length + salt.length + iv.length + body.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        System.arraycopy(salt, 0, out, MAGIC.length, salt.length);
        System.arraycopy(iv, 0, out, MAGIC.length + salt.length, iv.length);
        System.arraycopy(body, 0, out, MAGIC.length + salt.length + iv.length, body.length);
        return out;
    }

    private static byte[] decrypt(byte[] data, TextSecret key) throws GeneralSecurityException {
        // The 34-byte header must be present and start with the magic before any key is derived.
        int head = MAGIC.length + 16 + 12;
        if (data.length < head || !java.util.Arrays.equals(java.util.Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            throw new GeneralSecurityException("Not a connections archive");
        }
        byte[] salt = java.util.Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + 16);
        byte[] iv = java.util.Arrays.copyOfRange(data, MAGIC.length + 16, head);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, derive(key, salt), new GCMParameterSpec(128, iv));
        // doFinal checks the tag over the whole body, so a wrong key or any changed byte throws
        // instead of returning plaintext.
        return cipher.doFinal(data, head, data.length - head);
    }

    /** Keeps the manifest's writer from closing the zip. */
    private static final class NonClosing extends java.io.FilterOutputStream {
        NonClosing(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writing the block straight through avoids FilterOutputStream's default of writing
            // one byte at a time.
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // Closing only flushes; the zip underneath stays open for the rest of the export.
            flush();
        }
    }
}
