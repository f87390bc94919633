/*
 * Builds the list of help pages for a root command type from each namespace registered in the
 * Settings service, then serves the pages through iteration. Each namespace contributes one page
 * per setting. It also gets an overview page when it has no custom syntax and no setting shares
 * its name. Both page kinds take their text from help containers and setting descriptions in the
 * runner's environment, indent multi-line descriptions by a tab, and build their page path from
 * the root type's name.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.util.help.AbstractPageAssembler;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpStrings;
import oracle.dbtools.raptor.newscriptrunner.util.help.PageAssembler;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Discovers help pages for namespaces and settings, as well as creating
 * the text required to show for the pages.
 */
public final class SettingHelpPageAssembler implements Iterable<PageAssembler> {
    /**
     * The command type the pages are built for; its name starts every page path.
     */
    private final Type rootType;
    /**
     * Filled in the constructor, in namespace order and then setting order.
     */
    private final List<PageAssembler> pages;

    public SettingHelpPageAssembler(Type type, ScriptRunnerContext context) {
        this.rootType = type;
        this.pages = new LinkedList<>();

        final Settings settingsService = context.getService(Settings.class);

        // A setting stored under a one-element path equal to the namespace name prevents the
        // namespace page, and so does custom SET syntax. The namespace's settings still get their
        // own pages.
        for (Namespace namespace : settingsService.getNamespaces()) {
            final Optional<Option<?>> settingWithSameNamespaceName = settingsService.getSetting(SettingPath.of(namespace.getName()));

            if (settingWithSameNamespaceName.isEmpty() &&
                    namespace.getCustomSetSyntax().isEmpty()) {
                pages.add(new NamespaceHelpPage(rootType, namespace, context));
            }

            for (Option<?> setting : namespace.getSettings().values()) {
                pages.add(new SettingHelpPage(rootType, namespace, setting, context));
            }
        }
    }

    @Override
    public Iterator<PageAssembler> iterator() {
        // Iterates the live list, so pages come out in the order they were added.
        return getPages().iterator();
    }

    private List<PageAssembler> getPages() {
        return pages;
    }

    /**
     * Overview page for one namespace: its root help text followed by a list of its settings.
     */
    private static final class NamespaceHelpPage extends AbstractPageAssembler {
        private static final String NEW_LINE = "\n";
        private static final String TAB = "\t";

        private final Type rootType;
        private final Namespace namespace;
        private final ScriptRunnerContext context;

        public NamespaceHelpPage(Type rootType, Namespace namespace, ScriptRunnerContext context) {
            this.rootType = rootType;
            this.namespace = namespace;
            this.context = context;
        }

        @Override
        protected String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics) {
            final StringBuilder buffer = new StringBuilder();
            // This local shadows the field: help text is looked up through the namespace's own
            // root type, while getPagePath uses the command type given at construction.
            final Type rootType = namespace.getRoot();
            final String rootHelpId = rootType.getHelpId().orElse(rootType.getName());

            // Containers are tried in order and the first non-blank text wins; when none has text,
            // the page starts with just the setting list.
            for (HelpContainer helpContainer : namespace.getHelpContainers()) {
                final Optional<String> text = helpContainer.get(rootHelpId, context.getEnvironment());

                if (text.isPresent() && !text.get().isBlank()) {
                    buffer.append(NEW_LINE).append(text.get()).append(NEW_LINE).append(NEW_LINE);
                    break;
                }
            }

            buffer.append(NEW_LINE);
            for (Option<?> setting : namespace.getSettings().values()) {
                // Each entry is tagged NAMESPACE SETTING in upper case between dollar signs. A tab
                // and the description follow, with a tab after each line break so that wrapped
                // lines stay indented.
                final String topic = (namespace.getName() + " " + setting.getName()).toUpperCase();
                buffer.append(TAB).append('$').append(topic).append('$').append(":").append(TAB)
                        .append(namespace.getSettingDescription(setting.getName(), context.getEnvironment())
                                .orElse("")
                                .replace(NEW_LINE, NEW_LINE + TAB)).append(NEW_LINE).append(NEW_LINE);
            }

            return buffer.toString();
        }

        @Override
        public String getPagePath() {
            // Concatenates with no separator: root name SET and namespace abc give SETABC.
            return rootType.getName() + namespace.getName().toUpperCase();
        }
    }

    /**
     * Page for one setting: a syntax line, the indented description and, for settings with
     * SetCapability, the default value.
     */
    private static final class SettingHelpPage extends AbstractPageAssembler {
        private static final String NEW_LINE = "\n";
        private static final String DOUBLE_NEW_LINE = NEW_LINE + NEW_LINE;
        private static final String TAB = "\t";

        private final Type rootType;
        private final Option<?> setting;
        private final Namespace namespace;
        private final ScriptRunnerContext context;

        public SettingHelpPage(Type rootType, Namespace namespace, Option<?> setting, ScriptRunnerContext context) {
            this.rootType = rootType;
            this.namespace = namespace;
            this.setting = setting;
            this.context = context;
        }

        @Override
        protected String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics) {
            final StringBuilder buffer = new StringBuilder();

            // The header is the root name, then the namespace root's syntax in upper case unless
            // the namespace is global, then the setting's syntax with its first hyphen removed.
            buffer.append(rootType.getName()).append(" ");
            if (!namespace.getName().equalsIgnoreCase("global")) {
                buffer.append(namespace.getRoot().getSyntax().get().toUpperCase()).append(" ");
            }

            buffer.append(setting.getSyntax().get().replaceFirst("-", "").toUpperCase());

            // Only the set root type shows a value placeholder: the transformer's format for the
            // locale, or <value> when there is no transformer or its format is blank.
            if ("set".equalsIgnoreCase(rootType.getName())) {
                final Transformer<String, ?> transformer = setting.getTransformer();
                final String transformerFormat = transformer != null ? transformer.getFormat(locale) : null;
                buffer.append(" ");
                if (transformerFormat == null || transformerFormat.isBlank()) {
                    buffer.append("<value>");
                } else {
                    buffer.append(transformerFormat);
                }
            }

            buffer.append(DOUBLE_NEW_LINE);
            buffer.append(TAB);
            // The description lookup also passes a command-specific help id such as SET_FOO, built
            // by getCommandSpecificHelpId.
            buffer.append(namespace.getSettingDescription(setting.getName(), context.getEnvironment(), getCommandSpecificHelpId())
                    .orElse("")
                    .replace(NEW_LINE, NEW_LINE + TAB));
            buffer.append(NEW_LINE);

            // Only settings that carry SetCapability show a default value line.
            if (setting.hasCapability(SetCapability.class)) {
                buffer.append(NEW_LINE);
                buffer.append(TAB).append("Default Value:").append(TAB);
                buffer.append(setting.getDefaultValueAsString());
                buffer.append(NEW_LINE);
            }

            return buffer.toString();
        }

        private String getCommandSpecificHelpId() {
            return rootType.getName().toUpperCase(Locale.ROOT) + "_" + setting.getName().toUpperCase(Locale.ROOT);
        }

        @Override
        public String getPagePath() {
            final SettingPath settingPath;
            // Global settings leave the namespace out of the path, while others use the namespace
            // and then the setting. The full path is upper-cased and appended to the root name.
            if (namespace.getName().equalsIgnoreCase("global")) {
                settingPath = SettingPath.of(setting.getName());
            } else {
                settingPath = SettingPath.of(namespace.getName(), setting.getName());
            }
            return rootType.getName() + settingPath.fullPath().toUpperCase();
        }
    }
}
