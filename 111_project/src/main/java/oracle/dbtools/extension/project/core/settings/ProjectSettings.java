package oracle.dbtools.extension.project.core.settings;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.wnameless.json.flattener.FlattenMode;
import com.github.wnameless.json.flattener.JsonFlattener;
import com.github.wnameless.json.unflattener.JsonUnflattener;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;

import org.apache.commons.io.FileUtils;

/**
 * ProjectSettings
 */
public class ProjectSettings {
    /**
     * Shared by every method here; loadSystemSettings registers the custom Settings serializer on
     * it and formatJson enables indented output, so those changes affect all later use of this
     * mapper.
     */
    @Getter
    private static final ObjectMapper mapper = new ObjectMapper();
    @Getter
    protected static LinkedHashMap<String, Settings> systemConfigMap = new LinkedHashMap<>();
    @Getter
    protected static Map<String, Object> userConfigMap = new LinkedHashMap<>();

    // The accessors of the @Getter fields, written out: the build runs no annotation processor.
    public static ObjectMapper getMapper() {
        return mapper;
    }

    public static LinkedHashMap<String, Settings> getSystemConfigMap() {
        return systemConfigMap;
    }

    public static Map<String, Object> getUserConfigMap() {
        return userConfigMap;
    }

    /**
     * populate maps from the system settings
     */
    static {
        try {
            // Failures are only reported, so a bad defaults resource leaves both maps empty rather
            // than failing class loading.
            loadSystemSettings();
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
    }

    /**
     * @param key of the config item
     * @return the type of the config item
     * @throws ProjectSettingsException
     */
    public static String getSettingsType(String key) throws ProjectSettingsException {
        try {
            // Any failure, including a null from an unknown key, is reported as TYPE_NOT_FOUND.
            return getSettingsNode(key).getType().toString();
        } catch (Exception e) {
            throw new ProjectSettingsException(StageMessages.format("TYPE_NOT_FOUND", key));
        }
    }

    /**
     * @param key of the config item
     * @return a string listing the allowed values of the item
     */
    public static String getAllowedValues(String key) {
        // Throws NullPointerException for a key with no Settings node.
        return getSettingsNode(key).getAllowedVal();
    }

    /**
     * @param key of the config item
     * returns the entire Settings object in the map for the stated key
     * typically used for populating property boxes
     */
    public static Settings getSettingsNode(String key){
        return systemConfigMap.get(key);
    }

    /**
     * getConfigValue:
     * Gets the config value for a named key
     *
     * @param key of config item
     * @return Object associated with key or null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(String key) {
        try {
            Object o = ProjectSettings.getUserConfigMap().get(key);

            Settings settings = systemConfigMap.get(key);

            // Keys with no system definition always yield null, even when the user map has a value
            // for them.
            if(settings == null) return null;

            if (o == null) {
                // The default value can itself be null, which makes the toString calls below
                // throw; that is caught and null returned.
                o = settings.getDefaultVal();
            }

            switch (settings.getType()) {
                case STRING:
                    return (T) o.toString();
                case INTEGER:
                    if (o instanceof Integer)
                        return (T) o;
                    // A value like "12" is parsed to 12; a non-numeric string throws
                    // NumberFormatException, handled by the generic catch.
                    return (T) Integer.valueOf(o.toString());
                case BOOLEAN:
                    if (o instanceof Boolean)
                        return (T) o;
                    // Boolean.valueOf is lenient: anything other than "true" (ignoring case)
                    // becomes false.
                    return (T) Boolean.valueOf(o.toString());
                case OBJECT:
                    return (T) o;
                case ARRAY:
                default:
                    return (T) o.toString();

            }
        } catch (ClassCastException e) {
            ProjectConfig.getCurrentContext().writeln("Invalid type conversion: " + e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }

        return null;
    }

    /**
     * getConfigValue: get a value in the userConfigMap cast to a class
     *
     * @param key key of item
     * @param clazz class to be cast to
     * @return cast object
     */
    public static <T> T getConfigValue(String key, Class<T> clazz) {
        try {
            Object o = ProjectSettings.getUserConfigMap().get(key);
            if (o == null) {
                Settings value = systemConfigMap.get(key);
                if(value == null) return null;
                o = value.getDefaultVal();
            }
            // A value of a different class returns null rather than being converted, so an Integer
            // stored for a key read as String gives null.
            return (clazz.isInstance(o)) ? clazz.cast(o) : null;
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
        return null;
    }

    /**
     * getConfigSubMap: gets a map of config values where the key starts with matcher
     *
     * e.g.
     * matcher = "one"
     * returns map of values where key starts with one i.e. "one.*"
     *
     * @param matcher String to match start
     * @return Map of matching config values
     */
    public static Map<String, Object> getConfigSubMap(String matcher) {
        try {
            HashMap<String, Object> subMap = new HashMap<>();

            for (String key : userConfigMap.keySet()) {
                // Plain prefix test, so "one" also matches "oneTwo", not only "one.*" keys; only
                // user values are searched, not defaults.
                if (key.startsWith(matcher)) {
                    subMap.put(key, userConfigMap.get(key));
                }
            }

            return subMap;
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }

        return new HashMap<>();
    }

    /**
     * toCamelCase:
     * Converts String so that dashes and underscores are removed and subsequent
     * words are upper cased. So abc-def becomes abcDef
     *
     * @param string String to convert
     * @return converted String
     */
    public static String toCamelCase(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder outString = new StringBuilder();

        char[] charString = string.toCharArray();
        boolean uppercaseNext = false;
        for (char letter : charString) {
            // A run of separators, like "a--b", gives "aB"; a trailing separator is dropped.
            if (letter == '-' || letter == '_') {
                uppercaseNext = true;
            } else {
                if (uppercaseNext) {
                    outString.append(Character.toUpperCase(letter));
                    uppercaseNext = false;
                } else {
                    outString.append(letter);
                }
            }
        }

        return outString.toString();
    }

    /**
     * toKabobCase:
     * Converts String so that upper case words are converted
     * to lower case words separated by underscore
     * So AbcDef becomes abc_def
     *
     * @param string String to convert
     * @return converted String
     */
    public static String toKabobCase(String string) {
        if (string == null) {
            return null;
        }

        // single char
        if (string.length() == 1) {
            // A single character is returned unchanged, so "A" stays "A" though longer strings get
            // a lower-cased first letter.
            return string;
        }

        StringBuilder outString = new StringBuilder();

        char[] charString = string.toCharArray();
        for (int i = 0; i < charString.length; i++) {
            char letter = charString[i];
            if (i == 0) {
                outString.append(Character.toLowerCase(letter));
            } else {
                if (Character.isUpperCase(letter)) {
                    // Each capital starts a new segment, so "ABC" becomes "a_b_c".
                    outString.append('_')
                            .append(Character.toLowerCase(letter));
                } else {
                    outString.append(letter);
                }
            }
        }

        return outString.toString();
    }

    /**
     * loadSystemSettings:
     * Loads the system config items (from JSON) into systemConfigMap
     *
     * @throws IOException
     */
    public static void loadSystemSettings() throws IOException {
        try {
            // Loads once; later calls are no-ops while the map has entries.
            if (systemConfigMap.isEmpty()) {
                // Get resources file
                String json = ProjectFileUtils.getResourcesFileContent(Paths.get("oracle/dbtools/extension/project/commands/init/templates/projectDefaultSettings.json"));

                // The resource is parsed before the custom serializer is registered, so reading
                // uses default deserialization.
                Settings settings = mapper.readValue(json, Settings.class);

                SimpleModule simpleModule = new SimpleModule();
                simpleModule.addSerializer(Settings.class, new SettingSerializer());
                mapper.registerModule(simpleModule);

                // Written through SettingSerializer, which keeps only public ("Y") children, so
                // non-public settings get no user-map entry.
                String userJson = mapper.writeValueAsString(settings);

                // JSON Flattener
                Map<String, Object> uMap = new JsonFlattener(userJson)
                        .withFlattenMode(FlattenMode.KEEP_PRIMITIVE_ARRAYS)
                        .flattenAsMap();

                for (String key : uMap.keySet()) {
                    // replace removes every "root." occurrence, not only the prefix.
                    userConfigMap.put(key.replace("root.", ""), uMap.get(key));
                }
                populateSystemSettingsMap("root", settings.getChildren());
            }
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
    }

    /**
     * loadUserSettings:
     * Loads user settings items from project.config.json into a map
     */
    public static void loadUserSettings() {
        loadUserSettings(ProjectConfig.getCurrentWorkingProjectRoot().toString());
    }

     /**
     * loadUserSettings:
     * Loads user settings items from project.config.json into a map
     */
    public static void loadUserSettings(String root) {
        try {
            if (root == null) {
                ProjectConfig.getCurrentContext().writeln(ProjectMessages.getString("NO_ROOT_FOR_CONFIG"));
                return;
            }

            // Get config file
            Path jsonPath = Paths.get(root, ".dbtools", "project.config.json");

            // Convert config file to string
            String json = FileUtils.readFileToString(jsonPath.toFile(), StandardCharsets.UTF_8);

            // KEEP_PRIMITIVE_ARRAYS keeps arrays of primitives as one list value instead of
            // indexed keys like "a[0]".
            Map<String, Object> tMap = new JsonFlattener(json).withFlattenMode(FlattenMode.KEEP_PRIMITIVE_ARRAYS).flattenAsMap();

            // The file is read before clearing, so a missing or invalid file leaves the previous
            // map untouched.
            userConfigMap.clear();
            userConfigMap.putAll(tMap);

        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugException(e);
        }
    }

    /**
     * saveValue
     * saves a value where the value is a string, need to derive the type from the config json
     *
     * @param key   key to write to
     * @param value new value
     * @throws IOException
     * @throws ProjectSettingsException
     */
    public static void saveValue(String key, String value) throws IOException, ProjectSettingsException {

        saveValue(key, value, getSettingsType(key), ProjectConfig.getCurrentWorkingProjectRoot().toString());
    }

    /**
     * saveValue: saves a value in the current project
     *
     * @param key   key to write to
     * @param value new value
     * @param type  type of config value
     * @throws IOException
     */
    public static void saveValue(String key, String value, String type) throws IOException {
        saveValue(key, value, type, ProjectConfig.getCurrentWorkingProjectRoot().toString());
    }

    /**
     * saveValue: writes config value to JSON
     *
     * @param key   key to write to
     * @param value new value
     * @param type  type of config value
     * @throws IOException
     */
    public static void saveValue(String key, String value, String type, String root) throws IOException {

        updateValue(key, value, type, root);

        writeUserSettings(root);
    }

    /**
     * updateValue: alter a value in the in memory map
     *
     * @param key    key to write to
     * @param value  new value
     * @param type   type of config value
     * @param root root path of project
     */
    public static void updateValue(String key, String value, String type, String root) {
        try {
            // Only loads from disk when the map is empty; after class load it holds defaults, so
            // an existing file is not reread here.
            if (userConfigMap == null || userConfigMap.isEmpty()) {
                loadUserSettings(root);
            }

            // type is matched case-insensitively; a null type throws and is reported by the catch
            // below.
            switch (type.toUpperCase()) {
                case "STRING":
                case "OBJECT":
                    userConfigMap.put(key, value);
                    break;
                case "INTEGER":
                    // A non-numeric value throws NumberFormatException, which is only reported,
                    // leaving the old value in place.
                    userConfigMap.put(key, Integer.parseInt(value));
                    break;
                case "BOOLEAN":
                    userConfigMap.put(key, Boolean.parseBoolean(value));
                    break;
                case "ARRAY":
                    if(value.equals("[]")){
                        List<String> emptyArray = new ArrayList<>();
                        userConfigMap.put(key,emptyArray);
                    } else {
                        //remove the surrounding [...]
                        value = value.replace("[", "");
                        value = value.replace("]", "");
                        List<String> list = Arrays.asList(value.split("\\s*,\\s*"));
                        // The result of this conversion is discarded; the split list itself is
                        // stored.
                        mapper.convertValue(list, mapper.getTypeFactory().constructCollectionType(List.class, String.class));
                        userConfigMap.put(key, list);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type.toUpperCase());
            }
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
    }

    /**
     * writeUserSettings: uses root of current project to write settings
     *
     * @throws IOException
     */
    public static void writeUserSettings() throws IOException {
        writeUserSettings(ProjectConfig.getCurrentWorkingProjectRoot().toString());
    }

    /**
     * writeUserSettings:
     * Writes userConfigMap to JSON
     * @param projectRoot root of project
     * @throws IOException
     */
    public static void writeUserSettings(String projectRoot) throws IOException{
        try{

            // Unflattening turns dotted keys back into nested objects, the inverse of the
            // flattening in loadUserSettings.
            String json = new JsonUnflattener(userConfigMap).withFlattenMode(FlattenMode.KEEP_PRIMITIVE_ARRAYS).unflatten();

            // Get config file
            Path jsonPath = Paths.get(projectRoot, ".dbtools", "project.config.json");

            // Overwrites the whole file with the full in-memory map, defaults included; errors are
            // reported and passed on to the caller.
            FileUtils.writeStringToFile(jsonPath.toFile(), formatJson(json), StandardCharsets.UTF_8);

        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
            if (e instanceof IOException) throw (IOException) e;
            throw new IOException(e);
        }
    }

    /**
     * populateSystemSettingsMap:
     * Auxiliary method for populating the system settings
     *
     * @param parentName Name of parent
     * @param children   list of nodes child of parent
     */
    private static void populateSystemSettingsMap(@NonNull String parentName, @NonNull List<Settings> children) {
        try {
            String name;

            for (Settings child : children) {
                name = parentName + "." + child.getName();

                // Stored under the dotted path, so "root.a.b" becomes key "a.b"; a later duplicate
                // path replaces the earlier node.
                systemConfigMap.put(name.replace("root.", ""), child);
                if (child.getChildren() != null && !child.getChildren().isEmpty()) {
                    // Recursion follows the tree depth with no limit.
                    populateSystemSettingsMap(parentName + "." + child.getName(), child.getChildren());
                }
            }

        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
    }

    /**
     * For settings that are meant to be a list but are cast as a string comma delimited
     * @param keyPath the key path to the setting
     * @return the string as a list
     */
    public static List<String> getSettingAsList(String keyPath){
        Object val = ProjectSettings.getSetting(keyPath);
        if(val instanceof List) {
            // Elements are coerced to strings, so [1, 2] becomes ["1", "2"].
            return mapper.convertValue(val, mapper.getTypeFactory().constructCollectionType(List.class, String.class));
        } else if (val instanceof String) {
            // Comma-separated text like "a , b" gives ["a", "b"]; an empty string gives [""].
            List<String> list = Arrays.asList(val.toString().split("\\s*,\\s*"));
            return mapper.convertValue(list, mapper.getTypeFactory().constructCollectionType(List.class, String.class));
        } else {
            return Collections.emptyList();
        }
    }

    public static Boolean getSettingAsBoolean(String keyPath){
        return mapper.convertValue(ProjectSettings.getSetting(keyPath), Boolean.class);
    }

    public static Number getSettingAsNumber(String keyPath){
        return mapper.convertValue(ProjectSettings.getSetting(keyPath), Number.class);
    }

    public static String getSettingAsString(String keyPath){
        return mapper.convertValue(ProjectSettings.getSetting(keyPath), String.class);
    }

    public static Object getSetting(String keyPath){
        Object userVal = userConfigMap.get(keyPath);
        Settings value = systemConfigMap.get(keyPath);
        if(userVal == null){
            if(value == null) return null;
            return value.getDefaultVal();
        } else {
            // A user value for a non-public ("N") setting is still returned, with only a warning.
            if(value != null && "N".equals(value.getPub())){
                GeneralMessages.warnMessage(VerifyMessages.format("NON_PUBLIC_SETTINGS", keyPath));
            }
            return userVal;
        }
    }

    /**
     * formatJson
     *
     * @param jsonString smallJson String
     * @return Indented json String
     */
    @NonNull
    public static String formatJson(@NonNull String jsonString) throws JsonProcessingException {
        try {
            // Enabling INDENT_OUTPUT here also changes every later write through the shared
            // mapper.
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            ObjectNode node = mapper.readValue(jsonString, ObjectNode.class);
            ObjectWriter writer = mapper.writerWithDefaultPrettyPrinter();
            return writer.writeValueAsString(node);
        } catch (Exception e) {
            ProjectConfig.getCurrentContext().writeln(e.getLocalizedMessage());
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
            // The error is reported and rethrown, so writeUserSettings catches it and writes
            // nothing.
            throw e;
        }
    }

}
