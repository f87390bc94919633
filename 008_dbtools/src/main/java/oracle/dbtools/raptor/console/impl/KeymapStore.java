/*
 * Saves and restores console key bindings as JSON. capture reads four JLine modes through
 * KeyMapSupplier. save and load move the Model to and from a file, by default under HomeFolder's
 * sqlclPath. apply binds each entry back into a console and counts the outcomes in a Result.
 * Entries are keyed by raw key sequence. Display-style keys in angle-bracket notation are filtered
 * out both when capturing and when applying.
 */
package oracle.dbtools.raptor.console.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.raptor.console.ConsoleService;

/**
 * KEYMAP model keyed by raw key sequences.
 *
 * This store does NOT recognize or serialize the legacy "<...>" format;
 * such entries are skipped during capture/apply and reported as detailed messages.
 */
public final class KeymapStore {

    public static final String KEYMAP_FILENAME = "keymap.json";

    public enum ApplyMode { OVERWRITE, SKIP_EXISTING }

    // Indented JSON for easier inspection/editing
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private KeymapStore() {}

    public static Path defaultPath() {
        return HomeFolder.ofSystem().sqlclPath().resolve(KEYMAP_FILENAME);
    }

    /** JSON Model. */
    public static class Model {
        public int version = 1; // flat {mode:{key:action-id}}; modes: emacs|vicmd|viins|visual
        /**
         * Maps each mode name to a map of raw key to action id. LinkedHashMap keeps modes in the
         * order they are inserted when they are written out.
         */
        public Map<String, Map<String,String>> modes = new LinkedHashMap<>();
    }

    /** Capture current bindings to Model (skip virtual return targets like "key_*"). */
    public static Model capture(SqlclConsole console) {
        Model m = new Model();
        // TreeMaps sort each mode's keys, so repeated saves write the same key order.
        Map<String, String> emacs  = new TreeMap<>();
        Map<String, String> vicmd  = new TreeMap<>();
        Map<String, String> viins  = new TreeMap<>();
        Map<String, String> visual = new TreeMap<>();

        KeyMapSupplier supplier = console.createKeyMapSupplier();
        // The same filter runs for each of the four modes. It drops synthetic "key_" tags, which
        // are not widget bindings, the null widget, empty keys and legacy display keys. supply has
        // already removed entries with null or undocumented tags.
        supplier.supply("emacs", e -> {
            String tag = e.getTag(), key = e.getRawKeySeq();
            if (tag != null && !tag.startsWith("key_") && !"cl-null-widget".equals(tag)
                    && key != null && !key.isEmpty() && !looksLikeLegacyDisplayKey(key)) {
                emacs.put(key, tag);
            }
        });
        supplier.supply("vicmd", e -> {
            String tag = e.getTag(), key = e.getRawKeySeq();
            if (tag != null && !tag.startsWith("key_") && !"cl-null-widget".equals(tag)
                    && key != null && !key.isEmpty() && !looksLikeLegacyDisplayKey(key)) {
                vicmd.put(key, tag);
            }
        });
        supplier.supply("viins", e -> {
            String tag = e.getTag(), key = e.getRawKeySeq();
            if (tag != null && !tag.startsWith("key_") && !"cl-null-widget".equals(tag)
                    && key != null && !key.isEmpty() && !looksLikeLegacyDisplayKey(key)) {
                viins.put(key, tag);
            }
        });
        supplier.supply("visual", e -> {
            String tag = e.getTag(), key = e.getRawKeySeq();
            if (tag != null && !tag.startsWith("key_") && !"cl-null-widget".equals(tag)
                    && key != null && !key.isEmpty() && !looksLikeLegacyDisplayKey(key)) {
                visual.put(key, tag);
            }
        });

        m.modes.put("emacs", emacs);
        m.modes.put("vicmd", vicmd);
        m.modes.put("viins", viins);
        m.modes.put("visual", visual);
        return m;
    }

    public static void save(Model m, Path file) throws IOException {
        Path parent = file.getParent();
        // Missing parent directories are created. Files.write with no options creates the file or
        // truncates an existing one.
        if (parent != null) Files.createDirectories(parent);
        byte[] bytes = MAPPER.writeValueAsBytes(m);
        Files.write(file, bytes);
    }

    /** Load JSON; returns null if file does not exist. */
    public static Model load(Path file) throws IOException {
        // A missing file gives null, not an empty Model. Unreadable or malformed JSON throws from
        // readValue.
        if (!Files.exists(file)) return null;
        byte[] bytes = Files.readAllBytes(file);
        return MAPPER.readValue(bytes, Model.class);
    }

    /** Apply a capture/snapshot to current console. With quiet=true no skip details are collected. */
    public static Result apply(Model model, SqlclConsole console, ApplyMode mode, boolean quiet) {
        // A null model or a null mode table gives an all-zero Result with empty details.
        if (model == null || model.modes == null) return new Result();
        int added = 0, updated = 0, skipped = 0;
        List<String> skippedDetails = quiet ? null : new ArrayList<>();

        // Fast lookup of bindable actions from the widget help
        SortedMap<String, String> bindable = console.getWidgetHelp();

        for (Map.Entry<String, Map<String,String>> modeEntry : model.modes.entrySet()) {
            String modeName   = modeEntry.getKey();
            ConsoleService.KeyMapType kmt = toKeyMapType(modeName);
            // An unknown mode name counts as a single skip, however many entries it holds.
            if (kmt == null) {
                skipped++;
                if (skippedDetails != null) skippedDetails.add(msg(modeName, "", "", "unknown mode"));
                continue;
            }

            // A null binding map for a known mode is passed over without being counted.
            if (modeEntry.getValue() == null) continue;
            for (Map.Entry<String,String> e : modeEntry.getValue().entrySet()) {
                String key    = e.getKey();     // raw key sequence
                String action = e.getValue();   // jline widget id

                if (action == null || action.isBlank()) {
                    skipped++;
                    if (skippedDetails != null) skippedDetails.add(msg(modeName, key, action, "empty action-id"));
                    continue;
                }

                // Skip legacy formats early
                if (looksLikeLegacyDisplayKey(key)) {
                    skipped++;
                    if (skippedDetails != null) skippedDetails.add(msg(modeName, key, action, "legacy display key format"));
                    continue;
                }

                // Action must be a known/bindable action
            	if (!(bindable.containsKey(action) || console.hasWidget(action))) {
                    skipped++;
                    if (skippedDetails != null) skippedDetails.add(msg(modeName, key, action, "unknown or not bindable"));
                    continue;
                }

                // A key already bound to the same action is counted nowhere. In SKIP_EXISTING
                // mode, a key bound to a different action is also left alone without counting.
                String existing = getBound(console, kmt, key);
                if (existing != null && Objects.equals(existing, action)) {
                    continue; // already same
                }
                if (existing != null && mode == ApplyMode.SKIP_EXISTING) {
                    continue;
                }

                // Try to bind; then verify it actually took effect
                boolean bindOk = bindKey(console, kmt, key, action);
                // The binding is read back because a true return alone is not taken as proof.
                // Example: nothing bound before, bindKey returns true, and now equals action, so
                // added grows by one. If something was bound before, updated grows instead.
                String now = getBound(console, kmt, key);
                if (bindOk && Objects.equals(now, action)) {
                    if (existing == null) added++; else updated++;
                } else {
                    skipped++;
                    if (skippedDetails != null) skippedDetails.add(msg(modeName, key, action, "invalid or unsupported key"));
                }
            }
        }
        return new Result(added, updated, skipped, skippedDetails == null ? List.of() : skippedDetails);
    }

    public static class Result {
        public final int added, updated, skipped;
        public final List<String> details; // empty if quiet=true
        public Result() { this(0,0,0,List.of()); }
        public Result(int a,int u,int s){ this(a,u,s,List.of()); }
        /**
         * A null details list is replaced with an empty one, so details is never null.
         */
        public Result(int a,int u,int s,List<String> d){ added=a; updated=u; skipped=s; details=(d==null?List.of():d); }
        @Override public String toString(){ return "added="+added+", updated="+updated+", skipped="+skipped; }
    }

    // ---- Helpers ----

    private static String msg(String mode, String key, String action, String reason){
        // Example: ("emacs", "x", null, "empty action-id") gives "emacs: x -> null (empty
        // action-id)". A null mode prints as empty text.
        return String.format("%s: %s -> %s (%s)",
                mode == null ? "" : mode, key, action, reason);
    }

    private static ConsoleService.KeyMapType toKeyMapType(String m) {
        if (m == null) return null;
        // Matching ignores case, so "EMACS" and "emacs" select the same map. toLowerCase uses the
        // default locale.
        switch (m.toLowerCase()) {
            case "emacs":  return ConsoleService.KeyMapType.EMACS;
            case "vicmd":  return ConsoleService.KeyMapType.VI_COMMAND;
            case "viins":  return ConsoleService.KeyMapType.VI_INSERT;
            case "visual": return ConsoleService.KeyMapType.VISUAL;
            default:       return null;
        }
    }

    private static String getBound(SqlclConsole console, ConsoleService.KeyMapType kmt, String seq) {
        return console.getBoundWidget(kmt, seq);
    }

    private static boolean bindKey(SqlclConsole console, ConsoleService.KeyMapType kmt, String seq, String action) {
        return console.bindKey(kmt, seq, action);
    }

    // We consider "<...>" or "^\"-prefixed legacy display notation old & skip them.
    private static boolean looksLikeLegacyDisplayKey(String s) {
        if (s == null || s.isEmpty()) return false;
        // Any key longer than one character that contains '<' or '>' counts as legacy, e.g. "<UP>"
        // or "a>". A lone "<" or ">" is kept as a real key.
        if (s.length() > 1 && (s.indexOf('<') >= 0 || s.indexOf('>') >= 0)) return true; // <UP>, <ALT>a...
        // Also treats a key as legacy when it starts with char 0x1C and contains '>'.
        if (s.charAt(0) == '\u001C' && s.indexOf('>') >= 0) return true;
        return false;
    }
}
