// Stand-in for the maker's application-language compiler (not served by any registry): it reads the
// application's source files (*.apx) and checks their structure: brackets ( [ { that close in
// order, strings ('...' or "...") and block comments (/* */) that end, "--" line comments; an empty
// file is a warning. It knows one version of the application description, makes no installation
// script (the application builder's import API is not rebuilt here), and writes a starter
// application in the form it checks.
package oracle.apexlang.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.apexlang.metametadata.Metametadata;

public class APEXLangCompiler {
    private static final String VERSION = "1.0";
    private static final String BUILD_ID = "1.0.0";
    private static final APEXLangCompiler INSTANCE = new APEXLangCompiler();

    private final Metametadata metametadata = new Metametadata();

    private APEXLangCompiler() {
    }

    public static APEXLangCompiler getInstance() {
        return INSTANCE;
    }

    /** The compiler of that version; this stand-in knows one, so any other gives it too. */
    public static APEXLangCompiler getInstance(String mmdVersion) {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getBuildID() {
        return BUILD_ID;
    }

    public Metametadata getMetametadata() {
        return metametadata;
    }

    public boolean isSingleFileImportSupported() {
        return true;
    }

    /** The application's properties a deployment may set (alias, name, image prefix, proxy, schema). */
    public List<DeploymentFileProperty> getDeploymentFileProperties() {
        return List.of(
                new DeploymentFileProperty(1, "app", 1, "alias", "alias", "apex_application_install.get_application_alias"),
                new DeploymentFileProperty(1, "app", 2, "name", "name", "apex_application_install.get_application_name"),
                new DeploymentFileProperty(1, "app", 3, "imagePrefix", "image-prefix", "apex_application_install.get_image_prefix"),
                new DeploymentFileProperty(1, "app", 4, "proxy", "proxy", "apex_application_install.get_proxy"),
                new DeploymentFileProperty(1, "app", 5, "schema", "schema", "apex_application_install.get_schema"));
    }

    public APEXLangCompilationResult compile(Map<String, APEXAppFile> files) {
        return compile(files, (Map<String, DeploymentValue>) null);
    }

    public APEXLangCompilationResult compile(Map<String, APEXAppFile> files, Map<String, DeploymentValue> deploymentInfo) {
        List<APEXLangSyntaxError> errors = new ArrayList<>();
        List<APEXLangWarning> warnings = new ArrayList<>();
        List<Component> components = new ArrayList<>();
        for (Map.Entry<String, APEXAppFile> file : new TreeMap<>(files).entrySet()) {
            if (file.getKey().endsWith(".apx")) {
                int before = errors.size();
                check(file.getKey(), file.getValue().getContent(), errors, warnings);
                if (errors.size() == before) {
                    new ComponentReader(file.getKey(), file.getValue().getContent(), components).read();
                }
            }
        }
        return new APEXLangCompilationResult(errors.toArray(new APEXLangSyntaxError[0]),
                warnings.toArray(new APEXLangWarning[0]), new LinkedHashMap<>(), components);
    }

    public APEXLangCompilationResult compile(Map<String, APEXAppFile> files, APEXLangCompilerContext context,
            Map<String, DeploymentValue> deploymentInfo, String preImport, String postImport, boolean skipTranspile) {
        return compile(files, deploymentInfo);
    }

    public APEXLangCompilationResult compile(InputStream zip, ZipSafetyLimits limits) throws IOException {
        return compile(zip, null, limits);
    }

    /** Compiles the *.apx entries of a zipped application, read within the limits. */
    public APEXLangCompilationResult compile(InputStream zip, Map<String, DeploymentValue> deploymentInfo, ZipSafetyLimits limits)
            throws IOException {
        Map<String, APEXAppFile> files = new TreeMap<>();
        int entries = 0;
        long total = 0;
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (++entries > limits.getMaxEntries()) {
                    throw new ZipSafetyLimitException("More than " + limits.getMaxEntries() + " entries");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                    total += n;
                    if (bytes.size() > limits.getMaxEntryBytes() || total > limits.getMaxTotalBytes()) {
                        throw new ZipSafetyLimitException("Entry " + entry.getName() + " goes beyond the size limits");
                    }
                }
                if (!entry.isDirectory() && entry.getName().endsWith(".apx")) {
                    files.put(entry.getName(), new APEXAppFile(bytes.toString(StandardCharsets.UTF_8)));
                }
            }
        }
        return compile(files, deploymentInfo);
    }

    /** The database's error on import, as the import reports it. */
    public static APEXLangSyntaxError processImportError(SQLException e, String plsqlBlock) {
        return new APEXLangSyntaxError("import", 0, 0, APEXLangSyntaxError.ErrorType.IMPORT, e.getMessage());
    }

    /**
     * Writes a starter application into the folder: application.apx with its name, alias and
     * schema, and .apex/apexlang.json with the version of its description.
     */
    public static void writeStarterAppFiles(String version, String outputPath, String appName, String alias, String schema)
            throws IOException {
        Path folder = Path.of(outputPath);
        Files.createDirectories(folder.resolve(".apex"));
        String name = appName != null && !appName.isBlank() ? appName : "Starter Application";
        StringBuilder app = new StringBuilder("-- ").append(name).append('\n')
                .append("application {\n")
                .append("  name = \"").append(name.replace("\"", "\"\"")).append("\"\n")
                .append("  alias = \"").append(alias != null && !alias.isBlank() ? alias : APEXLangStarterApp.DEFAULT_APP_ALIAS).append("\"\n");
        if (schema != null && !schema.isBlank()) {
            app.append("  schema = \"").append(schema.toUpperCase()).append("\"\n");
        }
        app.append("  pages [\n    page { id = 1  name = \"Home\" }\n  ]\n}\n");
        Files.writeString(folder.resolve("application.apx"), app, StandardCharsets.UTF_8);
        Files.writeString(folder.resolve(".apex").resolve("apexlang.json"),
                "{\"mmdVersion\": \"" + (version != null ? version : VERSION) + "\"}\n", StandardCharsets.UTF_8);
    }

    private static void check(String filename, String text, List<APEXLangSyntaxError> errors, List<APEXLangWarning> warnings) {
        if (text.isBlank()) {
            warnings.add(new APEXLangWarning(filename, 1, 1, APEXLangWarning.WarningType.EMPTY_FILE, "The file is empty"));
            return;
        }
        Deque<int[]> open = new ArrayDeque<>(); // {bracket, line, column}
        int line = 1;
        int column = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            column++;
            if (c == '\n') {
                line++;
                column = 0;
            } else if (c == '-' && i + 1 < text.length() && text.charAt(i + 1) == '-') {
                int end = text.indexOf('\n', i);
                if (end < 0) {
                    break;
                }
                column += end - i - 1;
                i = end - 1;
            } else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
                int startLine = line;
                int startColumn = column;
                int end = text.indexOf("*/", i + 2);
                if (end < 0) {
                    errors.add(new APEXLangSyntaxError(filename, startLine, startColumn, APEXLangSyntaxError.ErrorType.SYNTAX,
                            "The comment is not closed"));
                    return;
                }
                for (int j = i; j < end + 2; j++) {
                    if (text.charAt(j) == '\n') {
                        line++;
                        column = 0;
                    } else {
                        column++;
                    }
                }
                column--;
                i = end + 1;
            } else if (c == '\'' || c == '"') {
                int startLine = line;
                int startColumn = column;
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c && text.charAt(j) != '\n') {
                    j++;
                }
                if (j >= text.length() || text.charAt(j) == '\n') {
                    errors.add(new APEXLangSyntaxError(filename, startLine, startColumn, APEXLangSyntaxError.ErrorType.SYNTAX,
                            "The string is not closed"));
                    return;
                }
                column += j - i;
                i = j;
            } else if (c == '(' || c == '[' || c == '{') {
                open.push(new int[] { c, line, column });
            } else if (c == ')' || c == ']' || c == '}') {
                char expected = open.isEmpty() ? 0 : closing((char) open.peek()[0]);
                if (c != expected) {
                    errors.add(new APEXLangSyntaxError(filename, line, column, APEXLangSyntaxError.ErrorType.SYNTAX,
                            expected == 0 ? "Unexpected '" + c + "'" : "Unexpected '" + c + "', expected '" + expected + "'"));
                    return;
                }
                open.pop();
            }
        }
        if (!open.isEmpty()) {
            int[] first = open.peek();
            errors.add(new APEXLangSyntaxError(filename, first[1], first[2], APEXLangSyntaxError.ErrorType.SYNTAX,
                    "'" + (char) first[0] + "' is not closed"));
        }
    }

    private static char closing(char bracket) {
        return bracket == '(' ? ')' : bracket == '[' ? ']' : '}';
    }
}
