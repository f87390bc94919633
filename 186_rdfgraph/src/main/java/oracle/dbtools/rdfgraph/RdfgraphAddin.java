/*
 * Plugs RDF support into the IDE at startup: initialize registers the RDFModel object type, maps
 * SPARQL file extensions to a text node class, then creates the SPARQL language module. The
 * registry ties the RDFModel type name to the model class and to its validator, builder, lister
 * and DDL generator classes. A SPARQL dockable window is held in a static field and created on
 * first request.
 */
package oracle.dbtools.rdfgraph;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.rdfgraph.dbobjects.RDFModel;
import oracle.dbtools.rdfgraph.dbobjects.RDFModelBuilder;
import oracle.dbtools.rdfgraph.dbobjects.RDFModelLister;
import oracle.dbtools.rdfgraph.dbobjects.RDFModelValidator;
import oracle.dbtools.rdfgraph.dbobjects.RdfDDLGenerator;
import oracle.dbtools.rdfgraph.sparql.SPARQLTextNode;
import oracle.dbtools.rdfgraph.sparql.language.SPARQLLanguageModule;
import oracle.dbtools.rdfgraph.ui.SPARQLDockableWindow;
import oracle.ide.Addin;
import oracle.ide.model.Recognizer;
import oracle.javatools.db.extension.DBObjectRegistry;
import oracle.javatools.db.extension.DatabaseMatcher;

import org.w3c.dom.Document;

public class RdfgraphAddin
  implements Addin {
  private static Map<String, Document> editors = new HashMap<String, Document>(); 
  private static boolean editorsRegistered = false;
  static  SPARQLDockableWindow _dockable;

  public void initialize() {
    registerDBObjects();
    installFactories();
    new SPARQLLanguageModule();
  }

  public static  void registerDBObjects() {
    // The matcher is handed to registerObject below, so the helper classes are registered only for
    // databases this matcher accepts.
    DatabaseMatcher matcher = new DatabaseMatcher("Oracle Database", 
                                                  100, 
                                                  DatabaseMatcher.Comparison.MINIMUM);
    DBObjectRegistry.getInstance().registerClass(RDFModel.TYPE, 
                                                 RDFModel.class);
    DBObjectRegistry.getInstance().registerObject(RDFModel.TYPE, matcher, 
                                                  RDFModelValidator.class, 
                                                  RDFModelBuilder.class, 
                                                  RDFModelLister.class,    
                                                  RdfDDLGenerator.class
                                                  );


  }
  private void installFactories() {
    // Both extensions map to the same node class, so files with either one open as SPARQL text.
    Recognizer.mapExtensionToClass(SPARQLTextNode.EXT, SPARQLTextNode.class);
    Recognizer.mapExtensionToClass(SPARQLTextNode.EXT2, SPARQLTextNode.class);
  }
      public static  SPARQLDockableWindow getSpatialDockable() {
      // Created on the first call and kept in the static field, so every later caller gets the
      // same window.
      if (_dockable == null){
        _dockable =  new SPARQLDockableWindow();      
      }
      
      return _dockable;
      
    }

}
