package oracle.dbtools.extension.langdata.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.langdata.core.LangDataConfig;

/**
 * Helpers of the LangData commands: the names of its configuration parameters (read from the
 * installed LangData), its version, the folders it works in, and the copying of its bundled
 * scripts and files.
 */
public final class LangUtils {
    /** The configuration parameters of the installed LangData, as last read. */
    public static List<String> configParams = new ArrayList<>();

    private LangUtils() {
    }

    public static List<String> getConfigParams() {
        return configParams;
    }

    /** Reads the names of the configuration parameters; none when LangData cannot be read. */
    public static void updateConfigParams(Connection conn) {
        List<String> names = new ArrayList<>();
        try {
            List<List<?>> rows = DBUtil.getInstance(conn).executeReturnListofList(
                    LangDataQueryUtils.getXMLQueries().getQuery("langdata.configparams", conn).getSql(), new HashMap<String, Object>());
            if (rows != null) {
                // the first row holds the column names
                for (int i = 1; i < rows.size(); i++) {
                    names.add(String.valueOf(rows.get(i).get(0)));
                }
            }
        } catch (RuntimeException e) {
            // LangData is not installed or not readable: no parameters
        }
        configParams = names;
    }

    /** The installed LangData's version (its VERSION parameter), or null when it is not installed. */
    public static String getLangdataVersion(Connection conn) {
        try {
            Map<String, Object> binds = new HashMap<>();
            binds.put("param_name", "VERSION");
            return DBUtil.getInstance(conn).executeReturnOneCol(
                    LangDataQueryUtils.getXMLQueries().getQuery("langdata.getconfigparam", conn).getSql(), binds);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The folder temporary files go to. */
    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    /** The mount folder given, its {@code ~} taken as the home folder, made absolute. */
    public static String getMountDir(String mountDir) {
        String dir = mountDir;
        if (dir != null && (dir.equals("~") || dir.startsWith("~/"))) {
            dir = System.getProperty("user.home") + dir.substring(1);
        }
        return dir == null ? null : Paths.get(dir).toAbsolutePath().normalize().toString();
    }

    /** The time between the two instants, in milliseconds. */
    public static long getTimeInMilliSeconds(long startTime, long endTime) {
        return endTime - startTime;
    }

    /**
     * Copies the class path folder (a folder of the caller's classes or of its jar) with all it
     * holds to the target folder.
     */
    public static void moveResourceFolderToTemp(Class<?> caller, String folder, Path target) throws IOException, URISyntaxException {
        String name = folder.replace(File.separatorChar, '/');
        URL url = caller.getClassLoader().getResource(name);
        if (url == null) {
            throw new IOException("Resource folder not found: " + name);
        }
        Files.createDirectories(target);
        if ("jar".equals(url.getProtocol())) {
            try (FileSystem fs = FileSystems.newFileSystem(url.toURI(), Map.of())) {
                copyTree(fs.getPath(name), target);
            }
        } else {
            copyTree(Paths.get(url.toURI()), target);
        }
    }

    /** Copies what the source folder holds into the target folder, replacing files there. */
    public static void copyDirectoryContents(Path source, Path target) throws IOException {
        Files.createDirectories(target);
        copyTree(source, target);
    }

    private static void copyTree(Path source, Path target) throws IOException {
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    try (InputStream in = Files.newInputStream(p)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** Writes the output of a script to {@code <name>.log} in the log folder; a failure is reported in debug mode. */
    public static void storeToLogFile(String name, String content, String logDirectory) {
        try {
            Path dir = Paths.get(logDirectory);
            Files.createDirectories(dir);
            Files.write(dir.resolve(name + ".log"), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            if (LangDataConfig.isDebug()) {
                LangDataConfig.getCurrentContext().writeln(e.getMessage());
            }
        }
    }
}
