// Stand-in for the cloud SDK (the maker's library, not served): reads a profile of an INI style
// configuration file ("[PROFILE]" sections of "key=value" lines; DEFAULT is the fallback).
package com.oracle.bmc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ConfigFileReader {
    private ConfigFileReader() {
    }

    public static ConfigFile parse(String configFile) throws IOException {
        return parse(configFile, null);
    }

    public static ConfigFile parse(String configFile, String profile) throws IOException {
        String path = configFile.startsWith("~") ? System.getProperty("user.home") + configFile.substring(1) : configFile;
        Map<String, Map<String, String>> sections = new HashMap<>();
        // Keys before any section header go into DEFAULT in this stub, whereas the cloud SDK
        // throws IllegalStateException for them.
        String section = "DEFAULT";
        for (String line : Files.readAllLines(Paths.get(path))) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            if (l.startsWith("[") && l.endsWith("]")) {
                section = l.substring(1, l.length() - 1).trim();
            } else if (l.contains("=")) {
                int eq = l.indexOf('=');
                sections.computeIfAbsent(section, k -> new HashMap<>()).put(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
            }
        }
        String p = profile == null ? "DEFAULT" : profile;
        if (!sections.containsKey(p)) {
            throw new IllegalArgumentException("No profile named " + p + " in " + configFile);
        }
        return new ConfigFile(sections.get(p), sections.getOrDefault("DEFAULT", Map.of()));
    }

    public static final class ConfigFile {
        private final Map<String, String> values;
        private final Map<String, String> defaults;

        ConfigFile(Map<String, String> values, Map<String, String> defaults) {
            this.values = values;
            this.defaults = defaults;
        }

        public String get(String key) {
            String v = values.get(key);
            return v != null ? v : defaults.get(key);
        }
    }
}
