/*
 * Declares the command grammar: an MLE base type with create-module and alter-module subcommands,
 * each listing its options. Flags default to false, which lets MLEEngine cast their parsed values
 * straight to Boolean. File options are checked for existence by a FileExists transformer and
 * completed by a file completer, while schema and module name get schema and object completers.
 * MLEEngine reads the parsed values back by the same MLESymbols keys.
 */
package oracle.dbtools.extension.mle.command;

import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.ObjectCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SchemaCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;

public class MLEGrammar {
    public static Type commandType() {
        // Create requires a filename and a module name, defaults the language to "javascript" and
        // declares version with a String data type. Alter takes no filename, language, version,
        // replace or if-not-exists options, and requires only the module name.
        return Factory.type(MLESymbols.MLE)
                .base()
                .add(Factory.type(MLESymbols.CREATE_MODULE)
                        .add(Factory.option(MLESymbols.VERBOSE).flag().defaultValue(false).build())
                        .add(Factory.option(MLESymbols.FILENAME).transformer(new FileExists()).completer(new FileCompleter()).required().build())
                        .add(Factory.option(MLESymbols.LANGUAGE).defaultValue("javascript").build())
                        .add(Factory.option(MLESymbols.VERSION).dataType(String.class).build())
                        .add(Factory.option(MLESymbols.METADATA).build())
                        .add(Factory.option(MLESymbols.METAFILE).transformer(new FileExists()).completer(new FileCompleter()).build())
                        .add(Factory.option(MLESymbols.IF_NOT_EXISTS).flag().defaultValue(false).build())
                        .add(Factory.option(MLESymbols.REPLACE).flag().defaultValue(false).build())
                        .add(Factory.option(MLESymbols.SCHEMA).completer(new SchemaCompleter()).build())
                        .add(Factory.option(MLESymbols.MODULE_NAME).completer(new ObjectCompleter()).required().build()).build())
                .add(Factory.type(MLESymbols.ALTER_MODULE)
                        .add(Factory.option(MLESymbols.VERBOSE).flag().defaultValue(false).build())
                        .add(Factory.option(MLESymbols.METADATA).build())
                        .add(Factory.option(MLESymbols.METAFILE).transformer(new FileExists()).completer(new FileCompleter()).build())
                        .add(Factory.option(MLESymbols.IF_EXISTS).flag().defaultValue(false).build())
                        .add(Factory.option(MLESymbols.SCHEMA).completer(new SchemaCompleter()).build())
                        .add(Factory.option(MLESymbols.MODULE_NAME).completer(new ObjectCompleter()).required().build()).build()).build();
    }

}
