package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.NamespaceCustomSetSyntax;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Finds what a SET names: its namespace, and the settings it sets.
 */
final class SetCommandResolver {
    private final SetCommandParserSupport parserSupport;

    SetCommandResolver(SetCommandParserSupport parserSupport) {
        this.parserSupport = parserSupport;
    }

    /**
     * The namespace the first word names; "global" when the first word is a global setting; none
     * when the SET is not the settings' (another SET command takes it).
     */
    Optional<Namespace> resolveNamespace(Settings settings, String firstToken, String secondToken) {
        if (firstToken == null) {
            return Optional.empty();
        }
        Optional<Namespace> namespace = settings.getNamespace(firstToken);
        if (namespace.isPresent()) {
            return namespace;
        }
        return settings.getNamespace(Settings.GLOBAL).filter(global -> global.getSetting(firstToken) != null);
    }

    /** The paths of the settings the SET names: "namespace name value" and "name value" pairs. */
    Set<SettingPath> resolveReferencedSettingPaths(Settings settings, SettingsContext settingsContext, ISQLCommand cmd) {
        List<Token> tokens = parserSupport.tokenizeTail(settingsContext, cmd);
        Set<SettingPath> paths = new LinkedHashSet<>();
        Namespace active = null;
        for (int i = 0; i < tokens.size(); i++) {
            String word = tokens.get(i).getValue();
            Optional<Namespace> namespace = settings.getNamespace(word);
            if (namespace.isPresent()) {
                active = namespace.get();
                continue;
            }
            Namespace in = active != null ? active : settings.getNamespace(Settings.GLOBAL).orElse(null);
            if (in != null && in.getSetting(word) != null) {
                paths.add(Settings.GLOBAL.equals(in.getName()) ? SettingPath.of(in.getSetting(word).getName())
                        : SettingPath.of(in.getName(), in.getSetting(word).getName()));
                i++; // its value
            }
        }
        return paths;
    }

    NamespaceCustomSetSyntax.ParseOutcome tryParseWithNamespaceSyntax(Settings settings, Namespace namespace,
            List<Token> tokens, int fromIndex, SettingsContext settingsContext) {
        return parserSupport.tryParseWithNamespaceSyntax(namespace, tokens, fromIndex,
                settingsContext.getScriptRunnerContext(), settings);
    }
}
