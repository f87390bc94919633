/*
 * Walks a named JLine key map and turns each bound key sequence into a KeyMapEntry that carries
 * the raw sequence, its bytes, a readable translation, a tag and help text. The constructor fills
 * the lookup tables before any call: exact escape sequences mapped to names such as <UP>, and tags
 * that must produce no entry. supply uses translateKeySequence for the readable form and
 * KeyMapHelp for the doc text. It passes each result to a caller-supplied consumer instead of
 * collecting them. A tag is the widget name for Reference bindings, or "key_" plus the translation
 * for any other binding type.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jline.keymap.KeyMap;
import org.jline.reader.Binding;
import org.jline.reader.LineReader;
import org.jline.reader.Reference;
import org.jline.utils.InfoCmp;

public class KeyMapSupplier {
	private final LineReader reader;
    /**
     * Maps whole raw sequences to display names. translateKeySequence checks this first, so a
     * listed sequence never goes through the per-character escape handling.
     */
    private final Map<String, String> specialKeyTranslations = new HashMap<>();
    /**
     * Tags for which supply emits no entry. Besides the fixed names, it holds tags built at
     * construction from terminal key capabilities that have no special translation.
     */
    private final Set<String> undocumentedTags = new HashSet<>();
    /**
     * Holds translated sequences, not raw ones. supply drops matching bindings before it computes
     * any tag.
     */
    private final Set<String> ignoredKeyTranslations = new HashSet<>();

	public KeyMapSupplier(LineReader reader) {
		super();
		this.reader = reader;
		// The order is required: defineUndocumentedTags reads specialKeyTranslations to find the
		// capability keys that lack a translation, so the special sequences must be defined first.
		defineSpecialKeySequences();
        defineUndocumentedTags();
	}
	
    public void supply(String keyMapName, Consumer<KeyMapEntry> consumer) {
        // keyMapName must name a map that exists in the reader; for any other name the lookup
        // yields null and the next line cannot get bound keys from it.
        KeyMap<Binding> keyMap = reader.getKeyMaps().get(keyMapName);
        Map<String, Binding> boundKeys = keyMap.getBoundKeys();
        for (String keySequence : boundKeys.keySet()) {
            Binding binding = boundKeys.get(keySequence);
            String translatedKeySequence = translateKeySequence(keySequence);
            if (ignoredKeyTranslations.contains(translatedKeySequence))
                continue;
            String tag = null;
            // A self-insert or cl-null-widget reference leaves tag null, so it yields no entry. A
            // non-reference binding gets a synthetic tag from its translation, e.g. Ctrl-P gives
            // "key_^P".
            if (binding instanceof Reference) {
                Reference reference = (Reference) binding;
                if (!"self-insert".equals(reference.name()) && !"cl-null-widget".equals(reference.name())) // Exclude commands that just insert characters and ignored key sequences
                    tag = reference.name();
            } else {
                tag = "key_" + translatedKeySequence;
            }
            // An entry is emitted even when KeyMapHelp has no text for the tag; doc is then null.
            if (null != tag && !undocumentedTags.contains(tag)) {
                String doc = KeyMapHelp.getString(tag);
                if (null != doc) {
                    if ((doc.length() >= 2) && (doc.charAt(0) == '!') && (doc.charAt(doc.length() - 1) == '!')) { // !tag! in the file means the doc is derived from the tag
                        // Default doc is derived from tag:
                        // - key_^P -> ^P
                        // - insert-comment -> insert comment
                        doc = deriveDefaultDoc(tag);
                    }
                }
                // getBytes encodes with the platform default charset.
                consumer.accept(createKeyMapEntry(keySequence, keySequence.getBytes(), translatedKeySequence, tag, doc));
            }
        }
    }
    
    public String translateKeySequence(String keySequence) {
        String specialKey = specialKeyTranslations.get(keySequence);
        if (null != specialKey)
            return specialKey;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keySequence.length(); i++) {
            char key = keySequence.charAt(i);
            int code = (int)key;
    		if (code == ' ') {
    			sb.append("<SP>");
    		}
            else if (code == 27) { // Escape sequences
                if (i + 1 < keySequence.length()) { // Check for single escape or Alt+key combination
                    int nextCode = (int)keySequence.charAt(i+1);
                    // '[' (91) and 'O' (79) start cursor and function-key sequences, so ESC
                    // followed by either becomes <ESC> and is not read as Alt plus that letter.
                    if ((nextCode >= 32) && (nextCode < 127) && (nextCode != 91) && (nextCode != 79)) { // 32(' ') - 126('~'); Exclude control sequences starting with [ or O
                        sb.append("<ALT>");
                        if (nextCode == 32)
                            sb.append("<SP>");
                        else
                            sb.append((char)nextCode);
                        // Skips the character that was folded into the <ALT> form so it is not
                        // emitted a second time.
                        ++i; // The following key has been consumed
                    }
                    else
                        sb.append("<ESC>"); // The rest of the sequence goes through as-is.
                }
                else
                    sb.append("<ESC>"); // An escape end of sequence should be handled as <ESC>.
            }
            else if (code == 127) {
                sb.append("<DEL>");
            }
            else if (code < 32) {
                // Control codes 0–31 become caret notation by adding 64: 0 gives "^@", 1 gives
                // "^A", 31 gives "^_". ESC (27) is handled earlier and never reaches this branch.
                sb.append("^").append((char)(code + 64));
            }
            else {
                sb.append(key);
            }
        }
        return sb.toString();
    }
    
    /**
     * Terminal capability lookups come first, then fixed ANSI forms. A later put for the same raw
     * sequence replaces an earlier one. Capabilities the terminal lacks give null and are dropped
     * by addSpecialKeySequence.
     */
    private void defineSpecialKeySequences() {
    	addSpecialKeySequence(key(InfoCmp.Capability.key_up), "<UP>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_down), "<DOWN>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_left), "<LEFT>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_right), "<RIGHT>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_home), "<HOME>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_end), "<END>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_dc), "<DC>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_dl), "<DL>");
    	addSpecialKeySequence(key(InfoCmp.Capability.key_ic), "<IC>");
    	addSpecialKeySequence(KeyMap.translate("^[[A"), "<UP>");
    	addSpecialKeySequence(KeyMap.translate("^[[B"), "<DOWN>");
    	addSpecialKeySequence(KeyMap.translate("^[[C"), "<RIGHT>");
    	addSpecialKeySequence(KeyMap.translate("^[[D"), "<LEFT>");
    	addSpecialKeySequence(KeyMap.translate("^[OA"), "<UP>");
    	addSpecialKeySequence(KeyMap.translate("^[OB"), "<DOWN>");
    	addSpecialKeySequence(KeyMap.translate("^[OC"), "<RIGHT>");
    	addSpecialKeySequence(KeyMap.translate("^[OD"), "<LEFT>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;3A"), "<ALT><UP>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;3B"), "<ALT><DOWN>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;3C"), "<ALT><RIGHT>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;3D"), "<ALT><LEFT>");
    	// A leading "^" in the display name marks Ctrl, so this reads as Ctrl plus Right.
    	addSpecialKeySequence(KeyMap.translate("^[[5C"), "^<RIGHT>");
    	addSpecialKeySequence(KeyMap.translate("^[[5D"), "^<LEFT>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;5C"), "^<RIGHT>");
    	addSpecialKeySequence(KeyMap.translate("^[[1;5D"), "^<LEFT>");
    	addSpecialKeySequence(KeyMap.alt(key(InfoCmp.Capability.key_right)), "<ALT><RIGHT>");
    	addSpecialKeySequence(KeyMap.alt(key(InfoCmp.Capability.key_left)), "<ALT><LEFT>");
    	// The raw Ctrl-X then r sequence is shown as <ALT>r.
    	addSpecialKeySequence(KeyMap.translate("^Xr"), "<ALT>r");
    	//-- Ignore sequences.
    	ignoredKeyTranslations.add("<ESC>[3;5~");
    }

    /**
     * Reads the sequence from the terminal's capability data. The result may be null, and both
     * addSpecialKeySequence and the capability stream below filter out null.
     */
    private String key(InfoCmp.Capability capability) {
    	return KeyMap.key(this.reader.getTerminal(), capability);
    }
    
    private void addSpecialKeySequence(String keySequence, String keyName) {
    	if (null != keySequence) {
    		specialKeyTranslations.put(keySequence, keyName);
    	}
    }
    
    /**
     * Entries starting with "key_" are stored in translated form to match the tags supply builds.
     * For example, raw ESC O P translates to "<ESC>OP", because 'O' after ESC is not treated as
     * Alt.
     */
    private void defineUndocumentedTags() {
    	// Closing widgets
        undocumentedTags.add("insert-close-paren");
        undocumentedTags.add("insert-close-square");
        undocumentedTags.add("insert-close-curly");
    	// Accept variants
        undocumentedTags.add("accept-line");
        undocumentedTags.add("accept-and-hold");
    	undocumentedTags.add("accept-line-and-down-history");
    	undocumentedTags.add("do-lowercase-version");
    	undocumentedTags.add("edit-and-execute-command");
    	undocumentedTags.add("infer-next-history");
    	undocumentedTags.add("terminal-focus-in");
    	undocumentedTags.add("terminal-focus-out");
    	// History
    	undocumentedTags.add("history-incremental-search-forward");
    	undocumentedTags.add("history-search-backward");
    	undocumentedTags.add("history-search-forward");
    	undocumentedTags.add("vi-history-search-backward");
    	undocumentedTags.add("vi-history-search-forward");
    	undocumentedTags.add("vi-repeat-search");
    	undocumentedTags.add("vi-rev-repeat-search");
    	undocumentedTags.add("vi-fetch-history");
    	// Character search
    	undocumentedTags.add("character-search");
    	undocumentedTags.add("character-search-backward");
    	// Pasting via bracketed paste
    	undocumentedTags.add("begin-paste");
    	// Literal insert
    	undocumentedTags.add("self-insert-unmeta");
    	// Completion
    	undocumentedTags.add("reverse-menu-complete");
    	// VI insert
    	undocumentedTags.add("put-replace-selection");
    	undocumentedTags.add("vi-replace");
    	undocumentedTags.add("vi-substitute");
    	// VI command
    	undocumentedTags.add("vi-goto-column");
    	undocumentedTags.add("vi-insert-comment");
    	undocumentedTags.add("vi-digit-or-beginning-of-line");
    	undocumentedTags.add("vi-repeat-change");
    	undocumentedTags.add("vi-oper-swap-case");
    	
    	undocumentedTags.add("beginning-of-history");
    	undocumentedTags.add("end-of-history");

    	// Function and keypad keys
    	undocumentedTags.add("key_<ESC>OP");
    	undocumentedTags.add("key_<ESC>OQ");
    	undocumentedTags.add("key_<ESC>OR");
    	undocumentedTags.add("key_<ESC>OS");
    	undocumentedTags.add("key_<ESC>OE");
    	undocumentedTags.add("key_<ESC>OM");
    	
    	undocumentedTags.add("<MOUSE>");
    	undocumentedTags.add("cl-collect-garbage");
    	undocumentedTags.add("cl-end-paste");
    	
    	undocumentedTags.add("mouse");
    	undocumentedTags.add("_autopair-insert");
    	undocumentedTags.add("_autopair-close");

    	// Terminal keys sending <ESC>[ sequences that have no special translation
        Stream.of(InfoCmp.Capability.values()).
        filter(c -> c.name().startsWith("key_")).
        map(this::key).
        forEach(k -> {
            // Only capability keys that begin with ESC '[' and have no entry in
            // specialKeyTranslations are added. The tag goes through translateKeySequence so it
            // equals what supply computes, e.g. ESC [ 2 ~ becomes "key_<ESC>[2~".
            if ((null != k) && (!specialKeyTranslations.containsKey(k)) && (k.startsWith(new String(new byte[] {(byte)0x1b, (byte)'[' })))) {
            	// Takes the form of key_<binding>
                undocumentedTags.add("key_" + translateKeySequence(k));
            }
        });
    }
    
    /**
     * Examples: "key_^P" gives "^P"; "insert-comment" gives "insert comment"; "_autopair-insert"
     * loses its leading underscore and gives "autopair insert"; null or "" gives "".
     */
    private String deriveDefaultDoc(String tag) {
        if ((null == tag) || (tag.length() == 0))
            return "";
        String t = tag;
        if (t.startsWith("key_")) {
            t = t.substring(4);
        }
        while (t.startsWith("_"))
            t = t.substring(1);
        t = t.replace('-', ' ').replace('_', ' ').trim();
        return t;
    }
    
    /**
     * Returns an immutable view over the given values. getKeySequence returns the same array that
     * was passed in on every call.
     */
    private KeyMapEntry createKeyMapEntry(String rawKeySequence, byte[] keySequence, String translatedKeySequence, String tag, String doc) {
        return new KeyMapEntry() {
            @Override
			public String getRawKeySeq() {
            	return rawKeySequence;
            }
          @Override
          public byte[] getKeySequence() {
            return keySequence;
          }
          @Override
          public String getTranslatedKeySeq() {
            return translatedKeySequence;
          }
          @Override
          public String getTag() {
            return tag;
          }
          @Override
          public String getDoc() {
              return doc;
            }
        };
    }
    
    public interface KeyMapEntry {
    	String getRawKeySeq(); // The key sequence as bound in the key map
        byte[] getKeySequence();
        String getTranslatedKeySeq();
        String getTag();
        String getDoc();
    }
}
