/*
 * Reads langdata configuration parameters from the database and renders them as a bordered console
 * table or as JSON. It also saves JSON to a file and loads a JSON object file back into the
 * database. getLangdataConfig builds the name-to-value map the print and JSON methods consume, and
 * printTable drives longestValPerCol, printRow and splitCell to wrap wide cells. Console output
 * goes through LangDataConfig's current ScriptRunnerContext, which must be set before anything
 * prints.
 */
package oracle.dbtools.extension.langdata.core.utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.langdata.commands.ConfigMessages;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.exceptions.SQLQueryExecutionException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Utility class for managing configuration.
 */
public class ConfigUtils {

    /**
     * The parameter list is refreshed first because the loop reads LangUtils.configParams. Each
     * name then costs one query, and the resulting map may hold null values.
     */
    public static HashMap<String, String> getLangdataConfig(Connection conn) throws SQLQueryExecutionException {
        // Update config param list
        LangUtils.updateConfigParams(conn);

        DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> configParamsList = new HashMap<String, String>();
        for(String param : LangUtils.configParams) {
            HashMap<String, String> binds = new HashMap<String, String>();
            binds.put("param_name", param);
            // The named query is looked up on each pass and run with the current name bound as
            // param_name; its single-column result becomes the value.
            String value = dbUtil.executeReturnOneCol(LangDataQueryUtils.getXMLQueries().getQuery("langdata.getconfigparam", conn).getSql(), binds);
            configParamsList.put(param, value);
        }

        return configParamsList;
    }


    /**
     * Find the longest value length in each column.
     * @param table The input table.
     * @return List of lengths for each column.
     */
    public static List<Integer> longestValPerCol(List<List<String>> table) {
        if (table == null || table.isEmpty()) {
            return Collections.emptyList();
        }
        // Widths are sized and indexed by the header row's column count. Null or empty rows are
        // skipped, and null cells count as length 0.
        int columnCount = table.get(0).size();
        List<Integer> maxWidths = new ArrayList<>(Collections.nCopies(columnCount, 0));
        for (List<String> row : table) {
            if (row == null || row.isEmpty()) continue;
            for (int j = 0; j < row.size(); j++) {
                String col = row.get(j);
                if (col == null) col = "";
                maxWidths.set(j, Math.max(maxWidths.get(j), col.length()));
            }
        }
        return maxWidths;
    }

    /**
     * Split a cell's string into lines according to max width.
     */
    private static String[] splitCell(String cell, int width) {
        if (cell == null) cell = "";
        // Cells are cut into fixed-width slices with no word wrapping: a 10-character cell at
        // width 4 gives ceil(2.5)=3 lines of 4, 4 and 2 characters, while an empty cell gives zero
        // lines.
        int numLines = (int) Math.ceil((double) cell.length() / width);
        String[] lines = new String[numLines];
        for (int i = 0; i < numLines; i++) {
            int start = i * width;
            int end = Math.min(start + width, cell.length());
            lines[i] = cell.substring(start, end);
        }
        return lines;
    }

    /**
     * Pad a string to the right.
     */
    private static String padRight(String s, int n) {
        return String.format("%-" + n + "s", s);
    }

    /**
     * Print a single row, handling multiline cells.
     */
    private static void printRow(List<String> row, List<Integer> maxWidths, int maxColumnWidth) {
        // Split each cell into lines
        int maxLines = 1;
        List<String[]> splitRows = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) {
            String col = row.get(i);
            String[] splitCol = splitCell(col, Math.min(maxWidths.get(i), maxColumnWidth));
            maxLines = Math.max(maxLines, splitCol.length);
            splitRows.add(splitCol);
        }
        // Each slice index prints one line, up to the tallest cell; shorter cells are padded with
        // empty text. Because maxLines starts at 1, a row of empty cells still prints one blank
        // line.
        for (int line = 0; line < maxLines; line++) {
            ScriptRunnerContext context = LangDataConfig.getCurrentContext();
            for (int i = 0; i < row.size(); i++) {
                String[] splitCol = splitRows.get(i);
                String cellLine = (line < splitCol.length) ? splitCol[line] : "";
                context.write(" | " + padRight(cellLine, Math.min(maxWidths.get(i), maxColumnWidth)));
            }
            context.writeln(" |");
        }
    }

    /**
     * Print the table with a header row, fitting the columns to the terminal width.
     */
    public static void printTable(List<List<String>> table) {
        if (table == null || table.isEmpty()) return;
        if (table.get(0) == null || table.get(0).isEmpty()) return;

        ScriptRunnerContext context = LangDataConfig.getCurrentContext();
        int terminalWidth = context.getSQLPlusConsoleReader().getWidth();
        int columns = table.get(0).size();
        // The space left after borders is split evenly: for an 80-wide terminal and 2 columns, (80
        // - 4 - 4) / 2 = 36 characters per cell.
        int maxColumnWidth = (terminalWidth - (columns + 2) - columns * 2) / columns;
        List<Integer> maxWidths = longestValPerCol(table);
        // Each column takes its capped width plus 3 for the " | " prefix. Widths 12 and 50 under a
        // cap of 36 give 15 + 39 = 54, so " +", 53 fill characters and "+" match the 56-character
        // rows ending in " |".
        int wholeWidth = maxWidths.stream().mapToInt(width -> Math.min(width, maxColumnWidth) + 3).sum();
        String headerSeparator = " +" + "=".repeat(wholeWidth - 1) + "+";
        String rowSeparator = " +" + "-".repeat(wholeWidth - 1) + "+";

        context.writeln(headerSeparator);
        for (int rowIndex = 0; rowIndex < table.size(); rowIndex++) {
            List<String> row = table.get(rowIndex);
            printRow(row, maxWidths, maxColumnWidth);
            // The first row is treated as the header and closed by the '=' separator; each later
            // row is followed by a '-' separator.
            if (rowIndex == 0) {
                context.writeln(headerSeparator);
            } else {
                context.writeln(rowSeparator);
            }
        }
    }

    /**
     * Rows follow HashMap iteration order, which is unsorted, and null values are shown as empty
     * cells under the VALUE column.
     */
    public static void printConfigTable(HashMap<String, String> configParams) {
        List<String> header = new ArrayList<String>();
        header.add("SETTING NAME");
        header.add("VALUE");

        List<List<String>> table = new ArrayList<List<String>>();
        table.add(header);
        configParams.forEach((k, v) -> {
            List<String> row = new ArrayList<String>();
            row.add(k);
            if (v == null) {
                row.add("");
            } else {
                row.add(v);
            }
            table.add(row);
        });
        printTable(table);
    }

    /**
     * Pretty-printed JSON is built through Jakarta JSON, with null values written as empty strings
     * so every key is kept.
     */
    public static String getConfigListJson(HashMap<String, String> configParamsList) {
        // Create a JsonObjectBuilder to build the JSON object
        JsonObjectBuilder builder = Json.createObjectBuilder();

        // Add entries to the JSON object
        for (Map.Entry<String, String> entry : configParamsList.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }

        JsonObject jsonObject = builder.build();

        // Define pretty-printing configuration
        Map<String, Object> config = new HashMap<>();
        config.put("jakarta.json.stream.JsonGenerator.prettyPrinting", true);

        // Create a string writer
        StringWriter stringWriter = new StringWriter();

        // Create a JsonWriterFactory with the pretty-printing configuration
        JsonWriterFactory writerFactory = Json.createWriterFactory(config);
        JsonWriter jsonWriter = writerFactory.createWriter(stringWriter);

        // Write the JSON object
        jsonWriter.writeObject(jsonObject);
        // Closing the writer completes the output into the StringWriter before its contents are
        // read.
        jsonWriter.close();

        // Get the JSON string
        String jsonString = stringWriter.toString();

        // Return the JSON string
        return jsonString;
    }

    /**
     * The same object is assembled by hand and written straight to the console. Double quotes are
     * backslash-escaped, and nulls become empty strings.
     */
    public static void printConfigListJson(HashMap<String, String> configParamsList) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\n");

        int count = 0;
        for (Map.Entry<String, String> entry : configParamsList.entrySet()) {
            jsonBuilder.append("  ")
                    .append("\"")
                    .append(entry.getKey().replace("\"", "\\\""))
                    .append("\": \"")
                    .append(entry.getValue() != null ? entry.getValue().replace("\"", "\\\"") : "")
                    .append("\"");
            // The pre-incremented count picks the separator: with 2 entries the first gets ",\n"
            // (1 < 2) and the last gets "\n" (2 < 2 fails). An empty map prints "{\n}".
            if (++count < configParamsList.size()) {
                jsonBuilder.append(",\n");
            } else {
                jsonBuilder.append("\n");
            }
        }

        jsonBuilder.append("}");

        // Get the JSON string
        String jsonString = jsonBuilder.toString();
        LangDataConfig.getCurrentContext().writeln(jsonString);
    }

    /**
     * Missing directories are created, and a failed mkdirs becomes an IOException. The text goes
     * to langdata_config.json inside, replacing any existing file of that name.
     */
    public static void writeJsonToFile(String directory, String jsonList) throws IOException {
        // Create directory if it doesn't exist
        File dir = new File(directory);
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                throw new IOException("Failed to create directory: " + directory);
            }
        }

        // Define file path
        File jsonFile = new File(dir, "langdata_config.json");

        // Write the JSON list to the file
        try (FileWriter writer = new FileWriter(jsonFile)) {
            writer.write(jsonList);
        }
    }

    public static void importConfigFromJsonFile(String filePath, Connection conn) throws LangDataException {
        // The path must be non-null and end in .json in any letter case; the next check then
        // requires an existing regular file, not a directory.
        if(filePath == null || !filePath.toLowerCase().endsWith(".json")) {
            throw new LangDataException(ConfigMessages.getString("JSON_FILE_REQUIRED"));
        }

        File jsonFile = new File(filePath);
        if (!jsonFile.exists() || !jsonFile.isFile()) {
            throw new LangDataException(ConfigMessages.format("INVALID_JSON_FILE_INPUT", filePath));
        }

        try (InputStream fis = new FileInputStream(jsonFile);
             JsonReader reader = Json.createReader(fis)) {

            JsonObject jsonObject;
            try {
                // Any parse failure, including a top-level value that is not an object, becomes an
                // invalid-format LangDataException naming the file.
                jsonObject = reader.readObject();
            } catch(Exception e) {
                throw new LangDataException(ConfigMessages.format("INVALID_JSON_FORMAT", filePath));
            }

            for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet()) {
                String name = entry.getKey();
                // getString with a default returns null for any value that is not a JSON string,
                // so numbers, booleans, nulls and nested objects stop the import here. Updates for
                // earlier keys have already been executed by then.
                String value = jsonObject.getString(name, null);
                // Null does not make sense as values should not be allowed
                // So any keys without value, would indicate an invalid key
                if(value == null) {
                    throw new LangDataException(ConfigMessages.format("NULL_CONFIG_NAME", name));
                }

                // Set config value
                DBUtil dbUtil = DBUtil.getInstance(conn);
                HashMap<String, Object> binds = new HashMap<String, Object>();
                binds.put("config_name", name);
                binds.put("config_value", value);

                // A failed update is only reported, as a stack trace in debug mode or as a message
                // otherwise, and the loop moves on to the next key.
                try {
                    dbUtil.execute(LangDataQueryUtils.getXMLQueries().getQuery("langdata.updateconfig", conn).getSql(), binds);
                    if(LangDataConfig.isVerbose() || LangDataConfig.isDebug()) {
                        LangDataConfig.getCurrentContext().writeln(ConfigMessages.format("IMPORT_NAME_VALUE_VERBOSE", name, value));
                    }

                } catch(Exception e) {
                    if(LangDataConfig.isDebug()) {
                        LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
                    } else {
                        LangDataConfig.getCurrentContext().writeln(ConfigMessages.format("UPDATE_ERROR", name) + e.getLocalizedMessage());
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // A LangDataException raised inside the try is not an IOException, so it passes these
            // handlers unchanged; only file opening and reading errors are rewrapped.
            throw new LangDataException("JSON file not found: " + filePath);
        } catch (IOException e) {
            throw new LangDataException("Error reading JSON file: " + e.getMessage());
        }
    }
}
