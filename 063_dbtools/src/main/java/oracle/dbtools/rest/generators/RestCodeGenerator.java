/*
 * Renders named StringTemplate templates from the "ordsgen" group into strings, filling them from
 * a property map. The single shared instance's constructor registers, for the whole StringTemplate
 * library, a loader that reads group files from the class path and the angle-bracket lexer. The
 * group itself is loaded only when getTemplateGroup first finds it unset. getTemplate then looks
 * up a template, applies the attributes and returns the rendered text.
 */
package oracle.dbtools.rest.generators;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.NoIndentWriter;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.StringTemplateGroupLoader;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class RestCodeGenerator {
    // Lazily created singleton (double-checked locking)
    private volatile static RestCodeGenerator _instance = null;
    
    /**
     * Group name handed to the registered loader, which resolves it to a file under the templates
     * resource directory.
     */
    private static final String DEFAULT_ORDS_GROUP = "ordsgen"; 
    
    private StringTemplateGroup m_templateGroup;
 
    public static RestCodeGenerator getInstance() {
        if (_instance == null) {
            synchronized (RestCodeGenerator.class) {
                if (_instance == null) {
                    _instance = new RestCodeGenerator();
                }
            }
        }
        return _instance;
    }
    
    private RestCodeGenerator() {
        loadTemplates();
    }
    
    private void loadTemplates() {
        final StringTemplateGroupLoader loader = new RestGroupLoader("oracle/dbtools/rest/generators/templates", getClass().getClassLoader());
        // Both registrations are static, so every later StringTemplateGroup.loadGroup call in the
        // same class loader uses this loader and lexer.
        StringTemplateGroup.registerGroupLoader(loader);
        StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
    }

    
    protected void loadGroup() {
        m_templateGroup = StringTemplateGroup.loadGroup(DEFAULT_ORDS_GROUP);
    }

    protected void loadGroup(String ordsVer) {
        m_templateGroup = StringTemplateGroup.loadGroup(DEFAULT_ORDS_GROUP);
    }

    
    
    protected StringTemplateGroup getTemplateGroup() {
        if (m_templateGroup == null) {
            loadGroup();
        }
        return m_templateGroup;
    }
    
    /**
     * Returns null when the group has no template of that name; an IOException while writing is
     * only logged, and the template text is still returned.
     */
    protected String getTemplate(final String templateName, final Map<String, Object> properties) {

        final StringTemplate st = getTemplateGroup().lookupTemplate(templateName);

        if(st != null){
            st.setAttributes(properties);
            
            final NoIndentWriter out = new NoIndentWriter(new StringWriter(30));
      
            try {
              st.write(out);
            } 
            catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
            }
    
            return st.toString();
        }
        return null;
      }

      private class RestGroupLoader extends CommonGroupLoader {

          private ClassLoader m_cl;
          public RestGroupLoader(final String dir, final ClassLoader cl) {
              super(dir, null);
              assert (cl != null);
              m_cl = cl;
          }

          /**
           * Tries each directory the parent loader holds, in order, and opens the first class-path
           * resource found as dir/name; returns null if none exists.
           */
          protected BufferedReader locate(String name) throws IOException {
              for (Object o : this.dirs) {
                  String dir = (String)o;
                  String fName = dir+"/"+name;
                  
                  final InputStream is = m_cl.getResourceAsStream(fName);
          
                  if (is != null) {
                      return new BufferedReader(this.getInputStreamReader(is));
                  }
              }

              return null;
          }
      }
}
