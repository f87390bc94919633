package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Collects the rules of a grammar while it is built; references to rules are resolved once all
 * rules are known.
 */
final class GrammarBuildContext
{
   private final Map<String, Rule> rules = new LinkedHashMap<>();
   private final List<Consumer<Function<Id, Rule>>> resolvers = new ArrayList<>();

   void addRule(Rule rule)
   {
      if (rules.put(rule.getId().toString(), rule) != null)
         throw new IllegalArgumentException("duplicate rule: " + rule.getName());
   }

   void addResolver(Consumer<Function<Id, Rule>> resolver)
   {
      resolvers.add(resolver);
   }

   /** Takes a built expression into the grammar. */
   Expression compose(Expression expression)
   {
      return expression;
   }

   /** Resolves the references. */
   void resolve()
   {
      for (Consumer<Function<Id, Rule>> resolver : resolvers)
         resolver.accept(id -> {
            Rule rule = rules.get(id.toString());
            if (rule == null)
               throw new IllegalArgumentException("no such rule: " + id.getName());
            return rule;
         });
   }
}
