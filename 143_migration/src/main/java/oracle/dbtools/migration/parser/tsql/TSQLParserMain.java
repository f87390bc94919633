/*
 * Plugs the T-SQL grammar into the shared pipeline of AbstractParserMain: it supplies the T-SQL
 * lexer and recognizer, registers a tree walker for each TreeWalkerType, names the output
 * generator and template subgroup, and tells the base class which token types are comments,
 * keywords and literals. setupTranslator fits a TranslationHelper for T-SQL with its own context,
 * variable-name translator, trigger context and operator mapper. The emulation-package methods
 * first make sure a helper has been set up, then delegate to EmulationManager with the SQL Server
 * database-type setting, so the Sybase line in the package spec is replaced.
 */
package oracle.dbtools.migration.parser.tsql;

import antlr.TokenStream;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.RosettaLexer;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;
import oracle.dbtools.migration.parser.grammar.PLSQLFromTSQLGeneration;
import oracle.dbtools.migration.parser.grammar.PLSQLTranslation;
import oracle.dbtools.migration.parser.grammar.PLSQLTreeParser;
import oracle.dbtools.migration.parser.grammar.TSQLDependencyAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLExpressionAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLLexer;
import oracle.dbtools.migration.parser.grammar.TSQLLimitationAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLMetaDataAnalysis;
import oracle.dbtools.migration.parser.grammar.TSQLRecognizer;
import oracle.dbtools.migration.parser.grammar.TSQLStructuralAnalysisPass1;
import oracle.dbtools.migration.parser.grammar.TSQLStructuralAnalysisPass2;
import oracle.dbtools.migration.parser.grammar.TSQLToPLSQL;
import oracle.dbtools.migration.parser.grammar.TSQLTreeParser;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.plugin.AbstractParserMain;
import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TSQLParserMain extends AbstractParserMain {
    
    /**
     * Keys are token type numbers and values are the literal category names handed back by
     * getLiteralTypes; two different token types, 1214 and 1215, both count as string.
     */
    public TSQLParserMain() {
        m_literalTypes.put(1202, "int");
        m_literalTypes.put(1204, "real");
        m_literalTypes.put(1214, "string");
        m_literalTypes.put(1215, "string");
        m_literalTypes.put(1206, "hex");
        m_literalTypes.put(1208, "currency");
        m_variableNameTranslator = new TSQLVariableNameTranslator();
    }
    
    @Override
    public void setupTranslator(String input, TranslationHelper helper, String outputStringTemplate) {
        
        super.setupTranslator(input, helper, outputStringTemplate);
        // Preferences are read from the helper's current context before that context may be
        // replaced, then set again on the current context below, so they carry over to the new
        // TSQLTranslationContext.
        TranslationPreferences prefs = helper.getTranslationContext().getTranslationPreferences((Object) null);
        // TSQLTranslationContext itself extends DefaultTranslationContext, so this test also holds
        // for a context set by an earlier call, and each call installs a fresh one.
        if (helper.getTranslationContext() instanceof DefaultTranslationContext) {
            helper.setTranslationContext(new TSQLTranslationContext()); // assign the TSQL translation context
        }
        // The same translator instance is given to every helper this parser sets up, so its cache
        // of mapped variable names is shared across them.
        helper.setVariableNameTranslator(m_variableNameTranslator);
        helper.getTranslationContext().setPreferences(prefs);
        helper.getTriggerHelper().setTriggerContext( new TSQLTriggerContext());
        helper.getExpressionHelper().setExpressionOperatorMapper(new TSQLExpressionOperatorMapper());
        // getEmulationManager builds a new manager each time, but the name it returns is the
        // constant EMULATIONPKGNAME.
        helper.getTranslationContext().setEmulationPackageName(EmulationManager.getEmulationManager().getEmulationPackageName());
    }
    
    
    protected void setOutputStringTemplateGroup(TreeParser ast, StringTemplateGroup stg) {
        ((PLSQLFromTSQLGeneration)ast).getHelper().getTemplateManager().setTemplateGroup(stg);
    }
    /**
     * Only a PLSQLTranslation walker receives the context; null or any other walker is left
     * untouched. The cast to Object lets the instanceof compile whatever the static relation
     * between TreeParser and PLSQLTranslation is.
     */
    protected void setTreeParserContext(TreeParser tp, ITranslationContext ctx){
    	if(tp != null && (Object)tp instanceof PLSQLTranslation){
    		((PLSQLTranslation)(Object)tp).getHelper().setTranslationContext(ctx);
    	}
    }
    /**
     * Exactly one token type, 1197, is reported as a single-line comment; getMultiLineCommentTypes
     * does the same for 1199.
     */
    protected BitSet getSingleLineCommentTypes() {
        BitSet bs = new BitSet();
        bs.add(1197);
        return bs;
    }
    protected BitSet getMultiLineCommentTypes() {
        BitSet bs = new BitSet();
        bs.add(1199);
        return bs;
    }
    
    @Override
    public int getKeywordTokenType() {
        return 1209;
    }

    @Override
    protected RosettaLexer getLexer(StringReader lineReader) {
        return new TSQLLexer(lineReader);
    }

    @Override
    protected RosettaRecognizer getRecognizer(TokenStream tokens) {
        return new TSQLRecognizer(tokens);
    }

    
    /**
     * Fills the inherited m_treeWalkerMap with a freshly built walker for each TreeWalkerType, so
     * no walker instance is shared between calls.
     */
    @Override
    protected void getTreeWalkers() {
        TSQLTreeParser sourceTreeWalker = new TSQLTreeParser();
        TSQLStructuralAnalysisPass1 sap1 = new TSQLStructuralAnalysisPass1();
        TSQLStructuralAnalysisPass2 sap2 = new TSQLStructuralAnalysisPass2();
        TSQLDependencyAnalysis depAnalyser = new TSQLDependencyAnalysis();
        TSQLLimitationAnalysis limAnalyser = new TSQLLimitationAnalysis();
        TSQLToPLSQL sourceToTargetTransformer = new TSQLToPLSQL();
        PLSQLTreeParser targetTreeWalker = new PLSQLTreeParser();
        this.m_treeWalkerMap.put(TreeWalkerType.SOURCE_TREE_WALKER, sourceTreeWalker);
        this.m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS1, sap1);
        this.m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS2, sap2);
        this.m_treeWalkerMap.put(TreeWalkerType.DEPENDENCY_ANALYSIS, depAnalyser);
        this.m_treeWalkerMap.put(TreeWalkerType.LIMITATION_ANALYSIS, limAnalyser);
        this.m_treeWalkerMap.put(TreeWalkerType.SOURCE_TO_TARGET_TRANSFORMER, sourceToTargetTransformer);
        this.m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_WALKER, targetTreeWalker);
        PLSQLTranslation translator = new PLSQLTranslation();
        this.m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_TRANSLATOR, translator);
        this.m_treeWalkerMap.put(TreeWalkerType.METADATA_ANALYSIS, new TSQLMetaDataAnalysis());
        this.m_treeWalkerMap.put(TreeWalkerType.EXPRESSION_ANALYSIS, new TSQLExpressionAnalysis());
    }
    
    @Override
    protected TreeParser getOutputGenerator() {
        return new PLSQLFromTSQLGeneration();
    }
    @Override
    protected String getTemplateSubgroupName() {
        return "tsql";
    }

    /**
     * tp must be a PLSQLFromTSQLGeneration, such as the one getOutputGenerator returns; any other
     * TreeParser makes the cast throw ClassCastException.
     */
    @Override
    public StringTemplate getOutputStringTemplate(TreeParser tp) {
        return ((PLSQLFromTSQLGeneration) tp).getHelper().getTemplateManager().getOutputStringTemplate();
    }
    
    private TSQLVariableNameTranslator m_variableNameTranslator;
    
    public IVariableNameTranslator getVariableNameTranslator() {
        return this.m_variableNameTranslator;
    }
    
    /**
     * Changing the translator here does not reach a helper that is already set up; it is passed on
     * only by the next setupTranslator call.
     */
    public void setVariableNameTranslator(TSQLVariableNameTranslator variableNameTranslator) {
        this.m_variableNameTranslator = variableNameTranslator;
    }
    HashMap<Integer,String> m_literalTypes = new HashMap<Integer,String>();
    
    @Override
    protected HashMap<Integer, String> getLiteralTypes() {
        return m_literalTypes;
    }
 
	/**
	 * Sets up with empty input and the TargetGeneration template only when no helper exists yet,
	 * so a parser already in use keeps its state. The trigger collection types come from
	 * getTableTriggerSQLDef for the given function names and are added to the spec only when that
	 * result is not blank.
	 */
	public TranslationResult getEmulationPackageForConnection(Object container, TranslationDBObjectReference dbObjectReference, ITranslationContext context, ArrayList<String> emulationFunctionNameList, TranslationHelper helper) throws TranslationException{
    	if (m_helper == null) {
			setupTranslator("", helper, "TargetGeneration");
		}
		return EmulationManager.getEmulationManager().getEmulationPackage(dbObjectReference,container, context,false,EmulationManager.EMULATION_SQLSERVERTYPE_SETTING,getTableTriggerSQLDef(emulationFunctionNameList));
	}
	
	/**
	 * Follows the same steps as the connection variant, passing true instead of false; the
	 * reference here is the one taken from the source.
	 */
	public TranslationResult getEmulationPackageForSchema(Object container,	TranslationDBObjectReference dbObjectReferenceFromSource, ITranslationContext context,ArrayList<String> emulationFunctionNameList, TranslationHelper helper) throws TranslationException {
		if (m_helper == null) {
			setupTranslator("", helper, "TargetGeneration");
		}
		return EmulationManager.getEmulationManager().getEmulationPackage(dbObjectReferenceFromSource,container, context,true,EmulationManager.EMULATION_SQLSERVERTYPE_SETTING,getTableTriggerSQLDef(emulationFunctionNameList));
	}

	/**
	 * Returns spec and body as one slash-separated script, built with the SQL Server setting.
	 */
	public String getEmulationPackage() {
		return EmulationManager.getEmulationManager().getEmulationPackage(EmulationManager.EMULATION_SQLSERVERTYPE_SETTING);
	}
}
