package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * The result of reading words against a grammar: whether they matched, the value read (on the
 * first child of a match), the errors, and the words that could follow. A node reads the words
 * from where its parent stood; a matched child moves the parent on.
 */
public class Node
{
   /** Why the words did not match. */
   public static final class ParseError
   {
      private final String message;

      public ParseError(String message)
      {
         this.message = message;
      }

      public String getMessage()
      {
         return message;
      }
   }

   private final List<Token> tokens;
   private final int start;
   private final boolean trailingWhiteSpace;
   private final Environment environment;
   private final Expression expression;
   private int position;
   private boolean matched;
   private Object value;
   private ParseError parseError;
   private final List<Node> children = new ArrayList<>();
   private final Set<String> completions = new LinkedHashSet<>();
   private final List<SemanticError> semanticErrors = new ArrayList<>();

   Node(List<Token> tokens, int start, boolean trailingWhiteSpace, Environment environment, Expression expression)
   {
      this.tokens = tokens;
      this.start = start;
      this.position = start;
      this.trailingWhiteSpace = trailingWhiteSpace;
      this.environment = environment;
      this.expression = expression;
   }

   /** A node for the expression that reads on from here. */
   Node createChildContext(Expression childExpression)
   {
      return new Node(tokens, position, trailingWhiteSpace, environment, childExpression);
   }

   Environment getEnvironment()
   {
      return environment;
   }

   /** The next word, or null at the end. */
   Token next()
   {
      return position < tokens.size() ? tokens.get(position++) : null;
   }

   boolean hasMoreTokens()
   {
      return position < tokens.size();
   }

   /** Whether the command ends in white space (the last word is finished). */
   boolean hasTrailingWhiteSpace()
   {
      return trailingWhiteSpace;
   }

   /** The words this node read. */
   public List<Token> getTokens()
   {
      return tokens.subList(start, position);
   }

   /** The first word this node read, or the word it stands at; null at the end. */
   public Token getFirstToken()
   {
      return start < tokens.size() ? tokens.get(start) : null;
   }

   /** Whether the node read no word. */
   public boolean isEmpty()
   {
      return position == start;
   }

   void addChildNode(Node child)
   {
      children.add(child);
      position = child.position;
   }

   public List<Node> getChildNodes()
   {
      return Collections.unmodifiableList(children);
   }

   public Node getFirstChild()
   {
      return children.isEmpty() ? null : children.get(0);
   }

   void setValue(Object value)
   {
      this.value = value;
   }

   /** Takes the child's value, turned by the function when one is given. */
   void setValueFrom(Node child, Function<Object, ?> function)
   {
      value = function == null ? child.getValue() : function.apply(child.getValue());
   }

   public Object getValue()
   {
      return value;
   }

   void setMatched()
   {
      matched = true;
      parseError = null;
   }

   public boolean isMatched()
   {
      return matched;
   }

   void setParseError(ParseError parseError)
   {
      this.parseError = parseError;
   }

   /** Fails the node at the word (null: at the end of the command). */
   void setParseErrorUsing(Token token)
   {
      String expected = expression != null ? expression.getSyntax().get() : "";
      parseError = new ParseError(token == null
            ? "missing " + expected
            : "unexpected \"" + token.getRawValue() + "\" at " + token.getStart() + ", expected " + expected);
   }

   public ParseError getParseError()
   {
      return parseError;
   }

   void addCompletion(String completion)
   {
      completions.add(completion);
   }

   void mergeCompletions(Collection<String> more)
   {
      completions.addAll(more);
   }

   public Collection<String> getCompletions()
   {
      return completions;
   }

   void addSemanticError(String message)
   {
      semanticErrors.add(new SemanticError(message));
   }

   void mergeSemanticErrors(List<SemanticError> more)
   {
      semanticErrors.addAll(more);
   }

   public List<SemanticError> getSemanticErrors()
   {
      return semanticErrors;
   }
}
