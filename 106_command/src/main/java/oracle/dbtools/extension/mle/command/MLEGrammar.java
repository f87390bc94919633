/*
 * Defines the option grammar that MLECommand.createType hands to the parser: a base MLE type with
 * create module and alter module sub-commands, each a set of named options. These settings decide
 * what MLEEngine later reads. Flags default to false, so the engine's Boolean casts get a value
 * when a flag is omitted. File options go through the FileExists transformer and FileCompleter,
 * and module name is required in both sub-commands. Create also requires a file name, limits the
 * bundler to the single value rollup, and defaults language to MLEEngine.defaultLanguage.
 */
package oracle.dbtools.extension.mle.command;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.ObjectCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SchemaCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;

public class MLEGrammar {

    /**
     * A completer whose complete method always returns an empty list, whatever the prefix or
     * options.
     */
    private static class BundlerCompleter implements SemanticCompleter {
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> ret = new LinkedList<>();

            return ret;
        }
    };

    /**
     * Builds a new Type tree on each call. Option names come from MLESymbols.getName, which shows
     * underscores as hyphens, so BUNDLER_CONFIG appears as bundler-config.
     */
    public static Type commandType() {

        // The grammar does not tie options to each other. MLEEngine.executeAlter enforces that
        // exactly one of metadata and metafile is given. MLEEngine.resolveBundling rejects a
        // bundler config when no bundler is given. Version is typed as String, so numeric-looking
        // values reach the engine as text.
        return Factory.type(MLESymbols.MLE).base()

                // create module command
                .add(Factory.type(MLESymbols.CREATE_MODULE)
                        .add(Factory.option(MLESymbols.VERBOSE).flag()
                                .defaultValue(false)
                                .build())
                        .add(Factory.option(MLESymbols.FILENAME)
                                .transformer(new FileExists())
                                .completer(new FileCompleter())
                                .required()
                                .build())
                        .add(Factory.option(MLESymbols.BUNDLER)
                                .transformer(new StringEnum("rollup"))
                                .build())
                        .add(Factory.option(MLESymbols.BUNDLER_CONFIG)
                                .transformer(new FileExists())
                                .completer(new FileCompleter())
                                .build())
                        .add(Factory.option(MLESymbols.LANGUAGE)
                                .defaultValue(MLEEngine.defaultLanguage)
                                .build())
                        .add(Factory.option(MLESymbols.VERSION)
                                .dataType(String.class)
                                .build())
                        .add(Factory.option(MLESymbols.METADATA)
                                .build())
                        .add(Factory.option(MLESymbols.METAFILE)
                                .transformer(new FileExists())
                                .completer(new FileCompleter())
                                .build())
                        .add(Factory.option(MLESymbols.IF_NOT_EXISTS).flag()
                                .defaultValue(false)
                                .build())
                        .add(Factory.option(MLESymbols.REPLACE).flag()
                                .defaultValue(false)
                                .build())
                        .add(Factory.option(MLESymbols.SCHEMA)
                                .completer(new SchemaCompleter())
                                .build())
                        .add(Factory.option(MLESymbols.MODULE_NAME)
                                .completer(new ObjectCompleter())
                                .required()
                                .build())
                        .build())

                // alter module command
                .add(Factory.type(MLESymbols.ALTER_MODULE)
                        .add(Factory.option(MLESymbols.VERBOSE).flag()
                                .defaultValue(false)
                                .build())
                        .add(Factory.option(MLESymbols.METADATA)
                                .build())
                        .add(Factory.option(MLESymbols.METAFILE)
                                .transformer(new FileExists())
                                .completer(new FileCompleter())
                                .build())
                        .add(Factory.option(MLESymbols.IF_EXISTS).flag()
                                .defaultValue(false)
                                .build())
                        .add(Factory.option(MLESymbols.SCHEMA)
                                .completer(new SchemaCompleter())
                                .build())
                        .add(Factory.option(MLESymbols.MODULE_NAME)
                                .completer(new ObjectCompleter())
                                .required()
                                .build())
                        .build())

                .build();
    }
}
