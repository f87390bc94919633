/*
 * Keeps a named realm of users in a text file with one user per line, in the form
 * name;encoded-salt-and-hash;group1,group2. An in-memory map caches the parsed users and is shared
 * by lookups and writes. Both user(String) and createUser lock on the instance. createUser reloads
 * the file, adds or replaces one user and rewrites every cached user. user(String) rereads the
 * file only when the name is not already cached.
 */
package oracle.dbtools.standalone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.util.Files;

class FileCredentialsStore implements Realm {

    private FileCredentialsStore(String name, Path file) {
        this.file = file;
        this.name = name;
    }

    @Override
    public void createUser(String name, char[] credentials, String... groups) throws IOException {
        synchronized (this) {
            // Reloading first means users written by other instances are kept when the whole file
            // is rewritten below.
            if (Files.exists(file)) {
                try {
                    read();
                } catch (UncheckedIOException e) {
                    // read() wraps IOException unchecked, so it is unwrapped here to fit the
                    // declared throws IOException.
                    throw e.getCause();
                }
            } else {
                Files.mkdirs(file.toAbsolutePath().getParent());
                Files.createFile(file);
            }
            FileUser user = user(name, credentials, groups);
            // A duplicate name replaces the earlier entry, so the rewritten file has one line per
            // name.
            allUsers.put(name, user);
            OutputStream out = null;
            OutputStreamWriter writer = null;
            try {
                out = new BufferedOutputStream(Files.outputStream(file));
                writer = new OutputStreamWriter(out, SSHA.UTF8);
                for (FileUser fileUser : allUsers.values()) {
                    write(writer, fileUser);
                }
            } finally {
                close(writer, out);
            }
        }
    }

    /**
     * Writes a line such as alice;<encoded>;admin,dev. Null or empty groups leave the third field
     * empty.
     */
    protected void write(OutputStreamWriter writer, FileUser user) throws IOException {
        writer.append(user.getName());
        writer.append(FIELD_SEP);
        String ssha = SSHA.encode(user.getSalt(), user.getHash());
        writer.append(ssha);
        writer.append(FIELD_SEP);
        String[] grps = user.getGroups();
        if (grps != null) {
            for (int grp = 0; grp < grps.length; grp++) {
                if (grp > 0) {
                    writer.append(GROUP_SEP);
                }
                writer.append(grps[grp]);
            }
        }
        writer.append("\n");
    }

    /**
     * SSHA.encode returns a two-element array holding the salt first and the hash second.
     */
    protected FileUser user(String name, char[] credentials, String... groups) {
        byte[][] saltAndHash = SSHA.encode(credentials);
        byte[] salt = saltAndHash[0];
        byte[] hash = saltAndHash[1];
        FileUser user = new FileUser(name, salt, hash, groups);
        return user;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public User user(String name) {
        User user = null;
        // This locks on the instance, as createUser does, so the two exclude each other.
        synchronized (this) {
            // A cached hit returns without touching the file. Only a miss triggers a reload.
            user = allUsers.get(name);
            if (user == null) {
                try {
                    read();
                } catch (UncheckedIOException e) {
                }
                user = allUsers.get(name);
            }
        }
        return user;
    }

    private void read() {
        if (Files.exists(file)) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                in = new BufferedInputStream(Files.inputStream(file));
                reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8));
                HashMap<String, FileUser> users = new HashMap<>();
                // Lines matching COMMENT, which allows leading whitespace before #, are skipped.
                // Lines with fewer than two fields are also skipped.
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    if (!line.matches(COMMENT)) {
                        String[] parts = line.split(FIELD_SEP);
                        if (parts.length >= 2) {
                            String name = parts[0];
                            // SSHA.decode fills this 64-byte buffer with the hash and returns the
                            // salt.
                            byte[] hash = new byte[64];
                            byte[] salt = SSHA.decode(parts[1], hash);
                            String[] groups = new String[0];
                            // For "bob;x;" the trailing empty field is dropped by split, so bob
                            // gets an empty group array.
                            if (parts.length > 2) {
                                groups = parts[2].split(GROUP_SEP);
                            }
                            users.put(name, new FileUser(name, salt, hash, groups));
                        }
                    }
                }
                // The map is replaced only after the whole file has parsed, so a failure midway
                // keeps the old contents.
                allUsers.clear();
                allUsers.putAll(users);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                close(reader, in);
            }
        }
    }

    public static Realm realm(String name, Path file) {
        return new FileCredentialsStore(name, file);
    }

    /**
     * Null entries are skipped and close failures are swallowed, so every stream gets a close
     * attempt.
     */
    private static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private final ConcurrentHashMap<String, FileUser> allUsers = new ConcurrentHashMap<>();
    private final Path file;
    private final String name;

    private static final String COMMENT = "^\\s*#.*$";
    private static final String FIELD_SEP = ";";
    private static final String GROUP_SEP = ",";
}
