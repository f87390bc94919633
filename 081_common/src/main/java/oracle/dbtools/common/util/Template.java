/*
 * Holds a template string with {name} placeholders, records the placeholder names when it is
 * built, and produces text by replacing each placeholder whose value is supplied. Equality and
 * hashing depend only on the template string. Subclasses can change how names are found or how
 * values are substituted through the protected hooks.
 */
package oracle.dbtools.common.util;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Template {

   public Template(String template) {
      this.template = template;
      this.parameters = getParameters(template);
   }

   public String encode(Map<String, String> values) {
      String text = template;

      // Substitution follows the map's iteration order; a null value leaves its placeholder as it
      // is, and a key with no placeholder changes nothing.
      for (String parameter : values.keySet()) {
         final String value = values.get(parameter);

         text = substituteValue(text, parameter, value);
      }

      return text;
   }

   public String encode(String... values) {
      return encode(Maps.toMap(values));
   }
   
   public boolean containsParameter(String name) {
      return parameters.contains(name);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;

      final Template other = (Template) obj;

      if (template == null) {
         if (other.template != null)
            return false;
      } else if (!template.equals(other.template))
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((template == null) ? 0 : template.hashCode());
      return result;
   }

   public List<String> parameters() {
      return parameters;
   }

   @Override
   public String toString() {
      return template;
   }

   /**
    * This runs from the constructor, so an override runs before any subclass fields are set.
    * PARAM_NAME needs a letter first, then letters, digits, '_', '-' or '.', so {user.id} is found
    * but {1x} is not.
    */
   protected List<String> getParameters(String template) {
      return java.util.Collections.unmodifiableList(Regex.getMatches(PARAM_NAME, template));
   }

   protected final String parameter(int i) {
      return parameters.get(i);
   }

   protected String substituteValue(String text, String parameter, String value) {
      if (value == null)
         return text;

      return text.replace("{" + parameter + "}", value);
   }

   public final static boolean equals(Template first, Template second) {
      return first.equals(second);
   }

   private final static Pattern PARAM_NAME = Pattern.compile("\\{(\\p{Alpha}[\\p{Alnum}_\\-\\.]*)\\}");

   private final List<String> parameters;
   private final String template;

}
