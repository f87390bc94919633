/*
 * Connects the Sybase grammar to the shared parsing pipeline of AbstractParserMain. The lexer and
 * recognizer built here turn source text into a tree, the tree walkers registered under each
 * TreeWalkerType analyse and transform that tree, and SybaseGeneration renders the output through
 * a StringTemplate group. setupTranslator prepares the shared TranslationHelper with a Sybase
 * context, variable name translator, trigger context and operator mapper. The emulation-package
 * methods call setupTranslator themselves when no helper exists yet. Fixed token type numbers for
 * literals, comments and keywords are supplied here for the base class to use.
 */
package oracle.dbtools.migration.parser.sybase;

import antlr.TokenStream;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.RosettaLexer;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;
import oracle.dbtools.migration.parser.grammar.PLSQLFromSybaseTreeParser;
import oracle.dbtools.migration.parser.grammar.PLSQLTranslation;
import oracle.dbtools.migration.parser.grammar.SybaseDependencyAnalysis;
import oracle.dbtools.migration.parser.grammar.SybaseExpressionAnalysis;
import oracle.dbtools.migration.parser.grammar.SybaseGeneration;
import oracle.dbtools.migration.parser.grammar.SybaseLexer;
import oracle.dbtools.migration.parser.grammar.SybaseLimitationAnalysis;
import oracle.dbtools.migration.parser.grammar.SybaseMetaDataAnalysis;
import oracle.dbtools.migration.parser.grammar.SybaseRecognizer;
import oracle.dbtools.migration.parser.grammar.SybaseStructuralAnalysisPass1;
import oracle.dbtools.migration.parser.grammar.SybaseStructuralAnalysisPass2;
import oracle.dbtools.migration.parser.grammar.SybaseToPLSQL;
import oracle.dbtools.migration.parser.grammar.SybaseTransformation;
import oracle.dbtools.migration.parser.grammar.SybaseTreeParser;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.plugin.AbstractParserMain;
import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;
import oracle.dbtools.migration.parser.tsql.EmulationManager;
import oracle.dbtools.migration.parser.tsql.TSQLExpressionOperatorMapper;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class SybaseParserMain extends AbstractParserMain
{
    /**
     * Created once in the constructor and handed to the helper on every setupTranslator call, so
     * all variable name translation goes through this one object unless setVariableNameTranslator
     * swaps it.
     */
    private SybaseVariableNameTranslator m_variableNameTranslator;


  public SybaseParserMain()
  {
    // Field initializers run after super() returns and before the rest of this body, so
    // m_literalTypes already exists for the puts that follow.
    super();
    // literal token types of the Sybase grammar mapped to their literal kind
    m_literalTypes.put(1202, "int"); 
    m_literalTypes.put(1204, "real");
    m_literalTypes.put(1214, "string");
    // Two distinct token types both map to the "string" kind.
    m_literalTypes.put(1215, "string");
    m_literalTypes.put(1206, "hex");
    m_literalTypes.put(1208, "currency");
      m_variableNameTranslator = new SybaseVariableNameTranslator();
  }

  @Override
  public void setupTranslator(String sourceModel, TranslationHelper helper, String targetModel)
  {
    super.setupTranslator(sourceModel, helper, targetModel);
    // Preferences are read from the helper's current context before that context may be swapped,
    // then reapplied below, so a replaced context keeps the caller's settings.
    TranslationPreferences prefs = helper.getTranslationContext().getTranslationPreferences(null);
    // SybaseTranslationContext extends DefaultTranslationContext, so this test also holds for a
    // context installed by an earlier call, and each call installs a fresh one; a context of any
    // other type is kept.
    if (helper.getTranslationContext() instanceof DefaultTranslationContext)
    {
        helper.setTranslationContext(new SybaseTranslationContext());
    }
    helper.setVariableNameTranslator(m_variableNameTranslator);
      helper.getTranslationContext().setPreferences(prefs);
      // The trigger context and the operator mapper are replaced with new instances on every call.
      helper.getTriggerHelper().setTriggerContext(new SybaseTriggerContext());
      helper.getExpressionHelper().setExpressionOperatorMapper(new TSQLExpressionOperatorMapper());
      // The package name comes from the same EmulationManager singleton that builds the emulation
      // packages in the methods below.
      helper.getTranslationContext().setEmulationPackageName(EmulationManager.getEmulationManager().getEmulationPackageName());
  }

  /**
   * The cast requires the generator to be a SybaseGeneration, which is what getOutputGenerator
   * creates; any other TreeParser throws ClassCastException.
   */
  protected void setOutputStringTemplateGroup(TreeParser output_generator,
      StringTemplateGroup m_Group)
  {
     ((SybaseGeneration) output_generator).getHelper().getTemplateManager().setTemplateGroup(m_Group);
  }
  
  protected void setTreeParserContext(TreeParser output_generator, ITranslationContext context2)
  {
      // A null walker, or one that is not a PLSQLTranslation, is skipped without error and gets no
      // context.
      if(output_generator != null)
      {
          if(output_generator instanceof PLSQLTranslation)
          {
              ((PLSQLTranslation)output_generator).getHelper().setTranslationContext(context2);
          }
      }
  }
  
    protected BitSet getSingleLineCommentTypes()
    {
        // token type of single line comments
        BitSet ret = new BitSet();
        ret.add(1197);
        return ret;
    }

    protected BitSet getMultiLineCommentTypes()
    {
        // token type of multi line comments
        BitSet ret = new BitSet();
        ret.add(1199);
        return ret;
    }

    public int getKeywordTokenType()
    {
        return 1209;
    }

    /**
     * Each call builds a new lexer over the given reader, and getRecognizer wraps whatever token
     * stream it receives.
     */
    protected RosettaLexer getLexer(StringReader stringReader)
    {
        return new SybaseLexer(stringReader);
    }


    protected RosettaRecognizer getRecognizer(TokenStream lexer)
    {
        return new SybaseRecognizer(lexer);
    }


  /**
   * Creates new walker instances on every call and stores them in m_treeWalkerMap. The
   * TreeWalkerType key, not the local variable name, decides the role each walker plays, and a
   * repeated call replaces the earlier entries.
   */
  protected void getTreeWalkers()
  {
      TreeParser pre_generation = new SybaseTreeParser();
      TreeParser dependency = new SybaseStructuralAnalysisPass1();
      TreeParser constraint = new SybaseStructuralAnalysisPass2();
      TreeParser control = new SybaseDependencyAnalysis();
      TreeParser limitation = new SybaseLimitationAnalysis();
      TreeParser transform = new SybaseToPLSQL();
      TreeParser oracleTranslation = new PLSQLFromSybaseTreeParser();
      
      m_treeWalkerMap.put(TreeWalkerType.SOURCE_TREE_WALKER, pre_generation);
      m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS1, dependency);
      m_treeWalkerMap.put(TreeWalkerType.STRUCTURAL_ANALYSIS_PASS2, constraint);
      m_treeWalkerMap.put(TreeWalkerType.DEPENDENCY_ANALYSIS, control);
      m_treeWalkerMap.put(TreeWalkerType.LIMITATION_ANALYSIS, limitation);
      m_treeWalkerMap.put(TreeWalkerType.SOURCE_TO_TARGET_TRANSFORMER, transform);
      m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_WALKER, oracleTranslation);
      
      TreeParser transform2 = new SybaseTransformation();
      // psr is only an alias, so the SybaseTransformation instance itself becomes the
      // TARGET_TREE_TRANSLATOR.
      TreeParser psr = transform2;
      m_treeWalkerMap.put(TreeWalkerType.TARGET_TREE_TRANSLATOR, psr);
      m_treeWalkerMap.put(TreeWalkerType.METADATA_ANALYSIS, new SybaseMetaDataAnalysis());
      m_treeWalkerMap.put(TreeWalkerType.EXPRESSION_ANALYSIS, new SybaseExpressionAnalysis());
  }
  
  
    protected TreeParser getOutputGenerator()
    {
        return new SybaseGeneration();
    }

    protected String getTemplateSubgroupName()
    {
        return "sybase";
    }

    /**
     * Reads the template back from the same template manager that setOutputStringTemplateGroup
     * fills, and carries the same SybaseGeneration cast requirement.
     */
    public StringTemplate getOutputStringTemplate(TreeParser to)
    {
        SybaseGeneration tp = (SybaseGeneration) to;
        return tp.getHelper().getTemplateManager().getOutputStringTemplate();
    }
    public IVariableNameTranslator getVariableNameTranslator()
    {
        return m_variableNameTranslator;
    }

    public void setVariableNameTranslator(SybaseVariableNameTranslator m_variableNameTranslator)
    {
        this.m_variableNameTranslator = m_variableNameTranslator;
    }
    
    public  TranslationResult getEmulationPackageForConnection(Object source, TranslationDBObjectReference from, ITranslationContext context, ArrayList<String> schemas, TranslationHelper helperFrom) throws TranslationException
    {

        // Lazy setup uses an empty source model and "TargetGeneration" as the target, so this
        // method can be called before any translation has configured the helper.
        if (m_helper == null)
        {
            setupTranslator("", helperFrom, "TargetGeneration");
        }
        
        // The false flag here and true in getEmulationPackageForSchema are the only difference
        // between the two calls. Both pass the declaration line that sets DATABASE_TYPE and the
        // trigger SQL built from the given schemas.
        return  EmulationManager.getEmulationManager().getEmulationPackage ( from, source,  context,  false,
               "DATABASE_TYPE       VARCHAR2(10)  :=  SYBASE;" ,  getTableTriggerSQLDef(schemas));
    }

    public  TranslationResult getEmulationPackageForSchema(Object source, TranslationDBObjectReference from, ITranslationContext context, ArrayList<String> schemas, TranslationHelper helperFrom) throws TranslationException
    {
        if (m_helper == null)
        {
             setupTranslator("", helperFrom, "TargetGeneration");
        }
        
        TranslationResult rcs = EmulationManager.getEmulationManager().getEmulationPackage( from, source,  context,  true,
                                                                   "DATABASE_TYPE       VARCHAR2(10)  :=  SYBASE;" , getTableTriggerSQLDef(schemas));
        return  rcs;
 
    }
    public  String  getEmulationPackage()
    {
        // Needs no helper setup and passes only the DATABASE_TYPE declaration line, with no schema
        // or trigger input.
        return    EmulationManager.getEmulationManager().getEmulationPackage("DATABASE_TYPE       VARCHAR2(10)  :=  SYBASE;");
    }

  /**
   * Maps token type to literal kind and is filled by the constructor; getLiteralTypes returns this
   * live map, so any changes a caller makes to it are visible to this object.
   */
  HashMap<Integer, String> m_literalTypes = new HashMap<Integer,String>();
  protected HashMap<Integer, String> getLiteralTypes()
  {
      return m_literalTypes;
  }


  
}
