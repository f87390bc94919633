/*
 * Defines the reusable option groups that AIEnrichCommand attaches to its subcommands, each a
 * Share holding one option built with Factory. Some pairs share an enum id, data type and
 * abbreviation and differ only in the completer, so a subcommand picks the variant it needs.
 */
package oracle.dbtools.extension.aienrichment.command;

import oracle.dbtools.extension.aienrichment.core.completers.ExistingLabelCompleter;
import oracle.dbtools.extension.aienrichment.core.completers.GroupCompleter;
import oracle.dbtools.extension.aienrichment.core.completers.ObjectNameCompleter;
import oracle.dbtools.extension.aienrichment.core.completers.TypeCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;

public class EnrichOptions {

	/**
	 * Short forms kept as string constants; DEBUG_S and VERBOSE_S supply the abbreviations of the
	 * two flag options below.
	 */
	public static final String ANNOTATION_S = "an";
	public static final String INSTALL_S = "i";
	public static final String STATUS_S = "s";
	public static final String DEBUG_S = "d";
	public static final String VERBOSE_S = "v";
	public static final String AUTO_ANNOTATE_S = "aa";

	/**
	 * A boolean flag with a default of false, so it stays off unless given; VERBOSE_O below
	 * follows the same pattern.
	 */
	public static final Share DEBUG_O = Factory.share().add(Factory
			.option(EnrichOptionsEnum.DEBUG).abbrevs(DEBUG_S).dataType(Boolean.class).defaultValue(false).flag().build())
			.build();
	public static final Share VERBOSE_O = Factory.share().add(Factory
			.option(EnrichOptionsEnum.VERBOSE).abbrevs(VERBOSE_S).dataType(Boolean.class)
			.defaultValue(false).flag().build())
			.build();

	/**
	 * Required object type, abbreviated "ot", completed by TypeCompleter; NAME_O pairs it with a
	 * required object name completed by ObjectNameCompleter.
	 */
	public static final Share TYPE_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.TYPE).dataType(String.class).abbrevs("ot")
					.required().completer(new TypeCompleter()).build())
			.build();
	public static final Share NAME_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.NAME).dataType(String.class)
					.abbrevs("on").required().completer(new ObjectNameCompleter()).build())
			.build();
	/**
	 * Required free-text label with no completer, used where a new label is entered.
	 */
	public static final Share LABEL_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.LABEL).dataType(String.class).abbrevs("lab")
					.required().build())
			.build();
	/**
	 * Same id, type and "lab" abbreviation as LABEL_O; only the ExistingLabelCompleter differs.
	 * GROUP_O and EGROUP_O differ from each other in the same way, through GroupCompleter.
	 */
	public static final Share ELABEL_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.LABEL).dataType(String.class).abbrevs("lab")
					.required().completer(new ExistingLabelCompleter()).build())
			.build();
	public static final Share VALUE_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.VALUE).dataType(String.class).abbrevs("val")
					.required().build())
			.build();
	public static final Share GROUP_O = Factory.share().add(
			Factory.option(EnrichOptionsEnum.GROUP).dataType(String.class).abbrevs("g")
					.required().build())
			.build();
	public static final Share EGROUP_O = Factory.share().add(
			Factory.option(EnrichOptionsEnum.GROUP).dataType(String.class).abbrevs("g")
					.required().completer(new GroupCompleter()).build())
			.build();
	/**
	 * Unlike the options above, the prompt, prompt-file, reference and list options carry no
	 * required() call.
	 */
	public static final Share PROMPT_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.PROMPT).dataType(String.class).abbrevs("prompt").build())
			.build();
	public static final Share PROMPT_FILE_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.PROMPT_FILE).dataType(String.class)
					.abbrevs("prompt-file").build())
			.build();

	/**
	 * Two long abbreviations, "reference-file" and "reference", name the same option.
	 */
	public static final Share REFERENCES_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.REFERENCES).dataType(String.class)
					.abbrevs("reference-file", "reference").build())
			.build();
	public static final Share LIST_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.LIST).dataType(String.class)
					.abbrevs("list").build())
			.build();
	public static final Share IGNORE_LIST_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.IGNORE_LIST).dataType(String.class)
					.abbrevs("ignore-list").build())
			.build();
	/**
	 * Required, and in AIEnrichCommand attached only to REPORT.
	 */
	public static final Share OUTPUT_O = Factory.share()
			.add(Factory.option(EnrichOptionsEnum.OUTPUT).dataType(String.class).abbrevs("output")
					.required().build())
			.build();

}
