/*
 * Plugs the MS Access grammar into the generic parser pipeline. It supplies the lexer and
 * recognizer, the tree walkers registered by pipeline stage, the PL/SQL output generator and its
 * template subgroup, and the comment token types. setupTranslator must run before translation,
 * because it swaps in the Access data-type context and installs the variable name translator on
 * the helper. Procedures skip the pipeline and come back as commented stubs. Emulation package
 * requests are passed to the shared EmulationManager instance.
 */
package oracle.dbtools.migration.parser.msaccess;

import antlr.TokenStream;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.RosettaLexer;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;
import oracle.dbtools.migration.parser.grammar.AccessDependencyAnalysis;
import oracle.dbtools.migration.parser.grammar.AccessExpressionAnalysis;
import oracle.dbtools.migration.parser.grammar.AccessLexer;
import oracle.dbtools.migration.parser.grammar.AccessLimitationAnalysis;
import oracle.dbtools.migration.parser.grammar.AccessMetaDataAnalysis;
import oracle.dbtools.migration.parser.grammar.AccessRecognizer;
import oracle.dbtools.migration.parser.grammar.AccessStructuralAnalysisPass1;
import oracle.dbtools.migration.parser.grammar.AccessStructuralAnalysisPass2;
import oracle.dbtools.migration.parser.grammar.AccessToPLSQL;
import oracle.dbtools.migration.parser.grammar.AccessTreeParser;
import oracle.dbtools.migration.parser.grammar.PLSQLFromAccessGeneration;
import oracle.dbtools.migration.parser.grammar.PLSQLFromAccessTranslation;
import oracle.dbtools.migration.parser.grammar.PLSQLFromAccessTreeParser;
import oracle.dbtools.migration.parser.grammar.PLSQLTranslation;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.plugin.AbstractParserMain;
import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.exceptions.TranslationObjectNotFoundException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class MSAccessParserMain extends AbstractParserMain
{

  private MSAccessVariableNameTranslator m_variableNameTranslator = new MSAccessVariableNameTranslator();

  /**
   * Only a plain default context is wrapped; a context of any other class is left in place. The
   * translator and emulation package name are then set on whichever context the helper ends up
   * holding.
   */
  @Override
  public void setupTranslator(String id, TranslationHelper helper, String pType){
    super.setupTranslator( id, helper, pType);

    if (helper.getTranslationContext() instanceof DefaultTranslationContext)
      helper.setTranslationContext(new MSAccessTranslationContext(helper.getTranslationContext()));
    helper.setVariableNameTranslator(m_variableNameTranslator);
    helper.getTranslationContext().setEmulationPackageName(EmulationManager.getEmulationManager().getEmulationPackageName());
  }

  protected void setOutputStringTemplateGroup(TreeParser outputGenerator, StringTemplateGroup templateGroup)
  {
    // The cast assumes the generator was built by getOutputGenerator; any other TreeParser type
    // throws ClassCastException here.
    PLSQLFromAccessGeneration ofmg = (PLSQLFromAccessGeneration)outputGenerator;
    ofmg.getHelper().getTemplateManager().setTemplateGroup(templateGroup);
  }

  protected void setTreeParserContext(TreeParser walker, ITranslationContext context)
  {
    // Walkers that are not PLSQLTranslation instances are skipped, so they keep whatever context
    // they already had.
    if ((walker != null) && (walker instanceof PLSQLTranslation))
      ((PLSQLTranslation)walker).getHelper().setTranslationContext(context);
  }

  /**
   * Each call builds a new set holding one token type, which the base class treats as a
   * single-line comment.
   */
  protected BitSet getSingleLineCommentTypes()
  {
    BitSet singleLineCommentTypes = new BitSet();
    singleLineCommentTypes.add(1197);
    return singleLineCommentTypes;
  }

  protected BitSet getMultiLineCommentTypes()
  {
    BitSet multiLineCommentTypes = new BitSet();
    multiLineCommentTypes.add(1199);
    return multiLineCommentTypes;
  }

  public int getKeywordTokenType() {
  	return 1209;
  }
  
  protected RosettaLexer getLexer(StringReader reader)
  {
    AccessLexer lX = new AccessLexer(reader);
    return lX;
  }

  protected RosettaRecognizer getRecognizer(TokenStream tStream)
  {
    AccessRecognizer fP = new AccessRecognizer(tStream);
    return fP;
  }

  /**
   * Fills the inherited map with one new walker per pipeline stage, keyed by stage type. Calling
   * it again replaces every entry with fresh instances, so state left by earlier walks is not
   * carried over.
   */
  protected void getTreeWalkers()
  {
    AccessTreeParser atwSource = new AccessTreeParser();
    AccessStructuralAnalysisPass1 stWalkerPass1 = new AccessStructuralAnalysisPass1();
    AccessStructuralAnalysisPass2 stWalkerPass2 = new AccessStructuralAnalysisPass2();
    AccessDependencyAnalysis daWalker = new AccessDependencyAnalysis();
    AccessLimitationAnalysis laWalker = new AccessLimitationAnalysis();
    AccessToPLSQL fts = new AccessToPLSQL();
    PLSQLFromAccessTreeParser ptwTarget = new PLSQLFromAccessTreeParser();
    m_treeWalkerMap.put(TreeWalkerType.SOURCE_TREE_WALKER, atwSource);
    m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS1, stWalkerPass1);
    m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS2, stWalkerPass2);
    m_treeWalkerMap.put(TreeWalkerType.DEPENDENCY_ANALYSIS, daWalker);
    m_treeWalkerMap.put(TreeWalkerType.LIMITATION_ANALYSIS, laWalker);
    m_treeWalkerMap.put(TreeWalkerType.SOURCE_TO_TARGET_TRANSFORMER, fts);
    m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_WALKER, ptwTarget);

    // The target translator is registered separately from the source-to-target transformer, and
    // the two run as distinct stages.
    PLSQLFromAccessTranslation interT = new PLSQLFromAccessTranslation();
    m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_TRANSLATOR, interT);
 
    //- Add the MetaData Analysis
    m_treeWalkerMap.put(TreeWalkerType.METADATA_ANALYSIS, new AccessMetaDataAnalysis());

    //- Expression Analysis
    m_treeWalkerMap.put(TreeWalkerType.EXPRESSION_ANALYSIS, new AccessExpressionAnalysis());
    
  }

  protected TreeParser getOutputGenerator()
  {
    PLSQLFromAccessGeneration ofmg = new PLSQLFromAccessGeneration();
    return ofmg;
  }

  /**
   * Selects the template subgroup used for Access output within the loaded template group.
   */
  protected String getTemplateSubgroupName()
  {
    return "msaccess";
  }

  public StringTemplate getOutputStringTemplate(TreeParser outputGenerator)
  {
    PLSQLFromAccessGeneration ofmg = (PLSQLFromAccessGeneration)outputGenerator;
    return ofmg.getHelper().getTemplateManager().getOutputStringTemplate();
  }

  public IVariableNameTranslator getVariableNameTranslator()
  {
    return m_variableNameTranslator;
  }

  /**
   * setupTranslator hands the current field value to the helper. Replacing it afterwards therefore
   * affects only helpers set up later.
   */
  public void setVariableNameTranslator(MSAccessVariableNameTranslator variableNameTranslator) {
    m_variableNameTranslator = variableNameTranslator;
  }
  /**
   * Wraps procedures in a stub that needs manual translation, calls the super for others
   */
  public TranslationResult translate(TranslationDBObject dbusIn, ITranslationContext context, ITranslationLogging println, ITranslationManager manager, TranslationSession det) throws TranslationException {
  	TranslationObjectType TYPE = dbusIn.getType();
  	// Only PROCEDURE_TYPE objects take this branch; every other type goes through the full parse
  	// and translate pipeline in the superclass.
  	if (TYPE.equals(TranslationObjectType.PROCEDURE_TYPE)) {
  		// procedures are not translated, the source is kept as a comment in an empty body
  		TranslationDBObjectReference tdbr = null;
  		try {
  			// A failed lookup is logged as a warning with the first stack frame and is otherwise
  			// ignored, so translation goes on.
  			tdbr = context.getTargetDBObjectReference(dbusIn.getDBObjectReference(), dbusIn.getOMWBObj());
  		} catch (TranslationObjectNotFoundException e) {
  			Logger lgr = Logger.getLogger(this.getClass().getName());
  			lgr.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
  		}

  		if (tdbr == null)
  			tdbr = dbusIn.getDBObjectReference(); // fall back to the source reference
  		// dbusOut is the same object as dbusIn, so the input is changed in place. Because the name
  		// is set first, dbusIn.getObjName() in the END clause already returns the target name. For
  		// example, a source Proc1 mapped to PROC1 yields "CREATE OR REPLACE PROCEDURE PROC1 AS ...
  		// END PROC1;", with the original DDL kept inside a block comment.
  		TranslationDBObject dbusOut = dbusIn;
  		dbusOut.setObjName(tdbr.getObjName());
  		dbusOut.setDdl("CREATE OR REPLACE PROCEDURE " + tdbr.getObjName()
  				+ " AS \n BEGIN\n\n/********* TODO MANUAL TRANSLATION REQUIRED *********\n\n" + dbusIn.getDdl()
  				+ "\n\n*****************************************************/\n  NULL;\nEND " + dbusIn.getObjName()
  				+ ";");
  		// No extra objects or other result parts are attached; only the stub object is returned.
  		return new TranslationResult(dbusOut, null, null);
  	}		
  	else
  		return super.translate(dbusIn, context, println, manager, det);
  }

	@Override
	public TranslationResult getEmulationPackageForConnection(Object connectionObj, TranslationDBObjectReference requiredObject, ITranslationContext context, ArrayList<String> realObjs, TranslationHelper helper) throws TranslationException {
		// Stores the helper in the inherited field before delegating. The final flag is false here
		// and true in the schema variant, and that flag is the only difference between the two
		// calls.
		m_helper=helper;
		return EmulationManager.getEmulationManager().getEmulationPackage(requiredObject, connectionObj, context, false);
	}
	@Override
	public TranslationResult getEmulationPackageForSchema(Object connectionObj, TranslationDBObjectReference requiredObject, ITranslationContext context, ArrayList<String> realObjs, TranslationHelper helper) throws TranslationException {
		m_helper=helper;

	  return EmulationManager.getEmulationManager().getEmulationPackage(requiredObject, connectionObj, context, true);
	}

	@Override
	public String getEmulationPackage() {
		 // Called with no object, connection or context. It expects at least one extra object and
		 // joins the package DDL and the first extra object's DDL with a "/" line, which SQL*Plus
		 // reads as a block terminator.
		 TranslationResult tr = EmulationManager.getEmulationManager().getEmulationPackage(null, null, null, false);
		 StringBuffer sb = new StringBuffer();
		 sb.append(tr.getTargetObject().getDdl());
		 sb.append("\n/\n");
		 sb.append(((TranslationDBObject) tr.getExtraObjects().get(0)).getDdl());
		 return sb.toString();
	}
}
