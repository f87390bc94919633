/*
 * Declares the option ids, short abbreviations and built Option definitions for the model command
 * and its subcommands. ModelType assembles these static objects into the command tree, so one
 * instance of each option is reused wherever it is added. Completers from the completers package
 * feed candidates for paths, documents, tables, model names and compartments. Transformers
 * normalise or validate values, and the debug and verbose flags are wrapped in Share objects so
 * every leaf subcommand can attach them.
 */
package oracle.dbtools.extension.model.handler;

import com.oracle.bmc.generativeai.model.ModelCapability;

import java.util.List;

import oracle.dbtools.extension.model.completers.DocumentCompleter;
import oracle.dbtools.extension.model.completers.ModelNameCompleter;
import oracle.dbtools.extension.model.completers.TargetTableCompleter;
import oracle.dbtools.net.commands.completers.CompartmentCompleter;
import oracle.dbtools.net.commands.completers.CompartmentTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;

/**
 * Command options.
 * 
 * <br>
 * The options always starts with '-', whereas that character is not defined
 * here.
 */
public class ModelOptions {

  /**
   * Each constant names one option, and its display name and help id are derived from the constant
   * name by the two overrides below.
   */
  public enum Options implements Id {
    DEBUG,
    VERBOSE,
    PATH,
    TARGET_TABLE,
    MODEL_NAME,
    COMPARTMENT_ID,
    SERVING_TYPE,
    CONFIG_PATH,
    DOCUMENT_ID,
    LIST;

    /**
     * @return Name of the enum constant, but here '-' is used instead of '_'.
     */
    @Override
    public String getName() {
      // For example TARGET_TABLE is shown as "TARGET-TABLE", so users type the option with dashes.
      return Id.super.getName().replace("_", "-");
    }

    public String getHelpId() {
      // Any '-' in the inherited help id is turned back into '_', so help lookups keep the
      // underscored constant form.
      return Id.super.getHelpId().replace("-", "_");
    }
  }

  /*** Sub command section ***/
  public static final String MODEL_S = "model";
  /**
   * The short forms of the subcommand names. ModelType passes them to abbrevs on the matching
   * command types.
   */
  public static final String CONFIG_S = "cfg";
  public static final String INGEST_S = "igt";
  public static final String DELETE_S = "dlt";
  public static final String DOCUMENT_S = "dmt";
  public static final String CHAT_MODEL_S = "cm";
  public static final String EMBEDDING_MODEL_S = "em";
  /*** Option section ***/
  public static final String PATH_S = "fp";
  /**
   * The short forms of the option names, each passed to abbrevs on the Option built below.
   */
  public static final String TARGET_TABLE_S = "tb";
  public static final String MODEL_NAME_S = "mn";
  public static final String COMPARTMENT_ID_S = "ci";
  public static final String SERVING_TYPE_S = "st";
  public static final String CONFIG_PATH_S = "ocp";
  public static final String LIST_S = "ls";
  public static final String DEBUG_S = "de";
  public static final String VERBOSE_S = "v";

  public static final Option<String> PATH_O = Factory.option(Options.PATH)
      .abbrevs(PATH_S)
      .dataType(String.class)
      .completer(new FileCompleter())
      .required()
      .build();

  /**
   * This option is required, and its completer lists the RAG document ids stored in the connected
   * database.
   */
  public static final Option<String> DOCUMENT_ID_O = Factory.option(Options.DOCUMENT_ID)
      .abbrevs(DOCUMENT_S)
      .dataType(String.class)
      .completer(new DocumentCompleter())
      .required()
      .build();

  /**
   * This option is required, and its completer proposes the embedding tables found through the
   * current connection.
   */
  public static final Option<String> TARGET_TABLE_O = Factory.option(Options.TARGET_TABLE)
      .abbrevs(TARGET_TABLE_S)
      .dataType(String.class)
      .completer(new TargetTableCompleter())
      .required()
      .build();

  /**
   * This option and the embedding variant below share the MODEL_NAME id and the "mn" abbreviation.
   * They differ only in which model capabilities their completer filters on: chat or text
   * generation here, text embeddings below. Each is added to a different subcommand, so they never
   * appear together.
   */
  public static final Option<String> CHAT_MODEL_NAME_O = Factory.option(Options.MODEL_NAME)
      .abbrevs(MODEL_NAME_S)
      .completer(new ModelNameCompleter(List.of(ModelCapability.Chat,
          ModelCapability.TextGeneration)))
      .dataType(String.class)
      .required()
      .build();

  public static final Option<String> EMBEDDING_MODEL_NAME_O = Factory.option(Options.MODEL_NAME)
      .abbrevs(MODEL_NAME_S)
      .completer(new ModelNameCompleter(List.of(ModelCapability.TextEmbeddings)))
      .dataType(String.class)
      .required()
      .build();

  /**
   * The completer offers compartment display names, and CompartmentTransformer converts the value
   * the user typed.
   */
  public static final Option<String> COMPARTMENT_ID_O = Factory.option(Options.COMPARTMENT_ID)
      .abbrevs(COMPARTMENT_ID_S)
      .dataType(String.class)
      .completer(CompartmentCompleter.ofDisplayNames())
      .transformer(CompartmentTransformer.create())
      .required()
      .build();

  /**
   * The upper-case transformer is chained before the StringEnum that accepts only ON-DEMAND or
   * DEDICATED, so lower-case input is normalised before that check.
   */
  public static final Option<String> SERVING_TYPE_O = Factory.option(Options.SERVING_TYPE)
      .abbrevs(SERVING_TYPE_S)
      .dataType(String.class)
      .transformer(new ToUpperCase())
      .transformer(new StringEnum(true, "ON-DEMAND", "DEDICATED"))
      .required()
      .build();

  /**
   * This is a boolean flag without a default value, added directly to the config subcommand in
   * ModelType.
   */
  public static final Option<Boolean> LIST_0 = Factory.option(Options.LIST)
      .abbrevs(LIST_S)
      .dataType(Boolean.class)
      .flag()
      .build();

  /**
   * The flag defaults to FALSE and is wrapped in a Share so that each leaf subcommand can include
   * it through with() rather than add().
   */
  public static final Share DEBUG_O = Factory.share()
      .add(Factory.option(Options.DEBUG)
          .abbrevs(DEBUG_S)
          .dataType(Boolean.class)
          .defaultValue(Boolean.FALSE)
          .flag()
          .build())
      .build();

  public static final Share VERBOSE_O = Factory.share()
      .add(Factory.option(Options.VERBOSE)
          .abbrevs(VERBOSE_S)
          .dataType(Boolean.class)
          .defaultValue(Boolean.FALSE)
          .flag()
          .build())
      .build();

  /**
   * Unlike the other string options this one is not marked required; it reuses a FileCompleter for
   * path completion.
   */
  public static final Option<String> CONFIG_PATH_O = Factory.option(Options.CONFIG_PATH)
      .abbrevs(CONFIG_PATH_S)
      .dataType(String.class)
      .completer(new FileCompleter())
      .build();
}
