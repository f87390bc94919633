/*
 * Parses a command string against a tree of Type definitions, and reuses the same pass to gather
 * completions for partly typed input. The constructor turns the root type into a tree of
 * TypeContainer and TypeNode objects, checks each definition, and throws if any check fails. Each
 * call to parse or getCompletions makes a new ParsedCommandImpl. It tokenizes the command, follows
 * the command path down through nested types, and reads options and positional parameters. It then
 * fills in defaults, checks required and mutually exclusive options, and hands any leftover tokens
 * to the type's grammar. Errors go to a consumer and mark the parse as failed. Completions are
 * collected only when a collection was supplied.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.SQLPLUSTokenizer;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Tokenizer;

/**
 * A {@code Parser} parses commands according to a type.
 *
 */
public class Parser
{
   /**
    * Root of the type tree; its typeMap maps the synonyms of the single top-level type to that
    * type's node.
    */
   private final TypeContainer rootContainer;
   private final Tokenizer tokenizer;
   private final Environment environment;

   /**
    * Constructs a {@code Parser} for the given type with the given environment.
    *
    * @param type
    *           The type.
    * @param environment
    *           The environment.
    * @throws IllegalArgumentException
    *            if the type is inconsistent.
    */
   public Parser(Type type, Environment environment)
   {
      // Uses a SQLPLUSTokenizer when no tokenizer is given.
      this(type, new SQLPLUSTokenizer(), environment);
   }

   /**
    * Constructs a {@code Parser} for the given type with the given environment and given tokenizer.
    *
    * @param type
    *           The type.
    * @param tokenizer
    *           The tokenizer.
    * @param environment
    *           The environment.
    * @throws IllegalArgumentException
    *            if the type is inconsistent.
    */
   public Parser(Type type, Tokenizer tokenizer, Environment environment)
   {
      this.tokenizer = tokenizer;
      this.environment = environment;

      // Definition errors from the whole tree are appended here, one per line, so one exception
      // reports every inconsistency at once.
      StringBuilder errorBuff = new StringBuilder();
      // Building the root container recursively builds a TypeNode for the given type and for every
      // type nested under it.
      rootContainer = new TypeContainer("<root>", Collections.singletonList(type), errorBuff);
      if (errorBuff.length() > 0)
         throw new IllegalArgumentException(errorBuff.toString());
   }

   /**
    * Parses the command.
    * This method only returns a {@link ParsedCommand} when the command has been successfully parsed,
    * that is no parse or definition errors have been reported to the errorConsumer, and there are no missing required options or parameters.
    *
    * @param command
    *           The command.
    * @param errorConsumer
    *           The consumer that takes all reported parse and definition errors.
    * @return The {@link ParsedCommand} or <code>Optional.empty()</code> if an error has occurred.
    */
   public Optional<ParsedCommand> parse(String command, Consumer<String> errorConsumer)
   {
      if (command == null)
         throw new IllegalArgumentException("command may not be null or empty");

      if (errorConsumer == null)
         throw new IllegalArgumentException("errorConsumer may not be null");

      // An empty command gives Optional.empty() without reporting anything to the consumer.
      if (!command.isEmpty())
      {
         // Passing null for completions turns off all completion gathering during the parse.
         ParsedCommandImpl parsedCommand = new ParsedCommandImpl(command, errorConsumer, null);

         if (parsedCommand.parse())
            return Optional.of(parsedCommand);
      }

      return Optional.empty();
   }

   /**
    * Gets the completions.
    * The set of completions depends on where the command is in its completion.
    *
    * @param command
    *           The command.
    * @return The collection of completions.
    */
   public Collection<String> getCompletions(String command)
   {
      if (command == null)
         throw new IllegalArgumentException("command may not be null or empty");

      // Errors are collected only to satisfy the parse and are then dropped; completions are
      // returned even when the parse fails.
      List<String> errors = new ArrayList<>();
      List<String> completions = new ArrayList<>();

      if (!command.isEmpty())
      {
         ParsedCommandImpl parsedCommand = new ParsedCommandImpl(command, errors::add, completions);
         parsedCommand.parse();
      }

      return completions;
   }

   /**
    * Holds the state of one parse; the getters read what parse() leaves in these fields, so
    * parse() must run first.
    */
   private class ParsedCommandImpl implements ParsedCommand
   {
      private final String command;
      private final Consumer<String> errorConsumer;
      private final Collection<String> completions;

      /**
       * Ids of the flags that were actually written in the command; defaulted flags are not added.
       */
      private final Set<String> flagsSet = new HashSet<>();
      /**
       * Case-insensitive keys let lookups by Id.toString() match whatever the case. Step 3 of
       * parse puts an entry here for every option of the type, given or defaulted.
       */
      private final Map<String, Object> optionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      private final Map<String, Object> parameterValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      /**
       * Raw text only for options written in the command; a repeated multi-value option has its
       * texts joined with commas.
       */
      private final Map<String, String> rawOptionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      /**
       * The last recognised option token; when several options are given, the last one is kept.
       */
      private Option<Object> selectedOption;
      private Object grammarValue;
      private List<Token> tokens = Collections.emptyList();
      private String path;
      private TypeNode typeNode;
      private boolean hasErrors;

      ParsedCommandImpl(String command, Consumer<String> errorConsumer, Collection<String> completions)
      {
         this.command = command;
         this.errorConsumer = errorConsumer;
         this.completions = completions;
      }

      @Override
      public String getCommand()
      {
         return command;
      }

      @Override
      public Type getType()
      {
         return typeNode.type;
      }

      @Override
      public List<Token> getTokens()
      {
         return tokens;
      }

      @Override
      public String getPath()
      {
         return path;
      }

      @Override
      public boolean isFlagSet(Id flagId)
      {
         // optionMap is keyed by synonym and is looked up with the upper-cased flag name. A name
         // that is not a flag throws here, whereas hasFlag just returns false.
         Option<?> option = typeNode.optionMap.get(flagId.getName().toUpperCase(java.util.Locale.ROOT));
         if (option == null || !option.isFlag())
            throw new IllegalArgumentException("no such flag: " + flagId);

         // Only flags written in the command are in flagsSet, so this is false for any flag left
         // out, whatever its default value.
         return flagsSet.contains(flagId.toString());
      }

      @Override
      public boolean hasFlag(Id flagId)
      {
         Option<?> option = typeNode.optionMap.get(flagId.getName().toUpperCase(java.util.Locale.ROOT));
         return option != null && option.isFlag();
      }

      @Override
      public String getRawOptionValue(Id optionId)
      {
         // Gives null for an option that was not written in the command.
         return rawOptionValuesMap.get(optionId.toString());
      }

      @Override
      public Option<Object> getSelectedOption()
      {
         return selectedOption;
      }

      @Override
      public Map<String, Object> getParameters()
      {
         return Collections.unmodifiableMap(parameterValuesMap);
      }

      @Override
      public String getFormattedValues()
      {
         return toString();
      }

      @SuppressWarnings("unchecked")
      @Override
      public <T> T getOptionValue(Id optionId)
      {
         // containsKey tells an option stored with a null default apart from an unknown option id.
         if (optionValuesMap.containsKey(optionId.toString()))
            return (T)optionValuesMap.get(optionId.toString());

         throw new IllegalArgumentException("no such option: " + optionId);
      }

      @Override
      public Map<String, Object> getOptions()
      {
         return Collections.unmodifiableMap(optionValuesMap);
      }

      @SuppressWarnings("unchecked")
      @Override
      public <T> T getParameterValue(Id parameterId)
      {
         // As for options: after parse, every parameter of the type has an entry, possibly null,
         // and an id not in the map throws.
         if (parameterValuesMap.containsKey(parameterId.toString()))
            return (T)parameterValuesMap.get(parameterId.toString());

         throw new IllegalArgumentException("no such parameter: " + parameterId);
      }

      @SuppressWarnings("unchecked")
      @Override
      public <T> T getGrammarValue()
      {
         return (T)grammarValue;
      }

      @Override
      public String toString()
      {
         StringBuilder sb = new StringBuilder();
         sb.append(path);
         sb.append("\nOptions:").append(idMapToString(optionValuesMap));
         sb.append("\nParameters:").append(idMapToString(parameterValuesMap));
         sb.append("\nGrammar:").append(objectToString(grammarValue));
         return sb.toString();
      }

      private boolean parse()
      {
         tokens = tokenizer.tokenize(command, environment.getLocale(), errorConsumer);
         int tokenNo = 0;

         // A command made only of whitespace yields no tokens; the parse fails without reporting
         // an error.
         if (tokens.isEmpty())
            return false;

         int numTokens = tokens.size();
         // True when the last token ends before the end of its line, that is, the user typed a
         // space after it. Completion then proposes the next item instead of finishing the current
         // word. Example: "show " gives a token ending at 4 on a line of length 5, so the result
         // is true.
         boolean hasTrailingWhiteSpace = tokens.get(numTokens - 1).getEnd() < tokens.get(numTokens - 1).getLine().length();

         /////////////////////////////////////////////////
         // 1. Parse syntax of sequence of command path.
         /////////////////////////////////////////////////

         StringBuilder pathBuf = new StringBuilder();
         TypeContainer container = rootContainer;

         boolean foundCommand = false;
         // Each SYMBOL token that names a child type descends one level. The loop stops at the
         // first non-symbol, the first unknown name, or the end of the tokens. Example: with A
         // containing B, "a b x" matches A and then B, leaving tokenNo on x and the path "A/B/".
         while (!foundCommand)
         {
            Token token = tokens.get(tokenNo);

            if (token.getType() == Token.Type.SYMBOL)
            {
               // The token is upper-cased with the default locale before lookup in the synonym
               // map.
               TypeNode nestedTypeNode = container.typeMap.get(token.getValue().toUpperCase());
               if (nestedTypeNode != null)
               {
                  // containerName is already upper-cased, so the path reads like "A/B/".
                  pathBuf.append(nestedTypeNode.containerName).append('/');
                  typeNode = nestedTypeNode;
                  container = nestedTypeNode;
                  tokenNo++;
                  // Running out of tokens ends the walk, which keeps tokens.get from going past
                  // the list.
                  foundCommand = tokenNo >= tokens.size();
               }
               else
                  foundCommand = true;
            }
            else
            {
               foundCommand = true;
            }
         }

         // The first token named no top-level type, or was not a symbol at all.
         if (typeNode == null)
         {
            reportSyntaxError(tokenNo < tokens.size() ? tokens.get(tokenNo) : null, Messages.Key.UNRECOGNIZED_COMMAND);
         }
         else
         {
            // complete command path
            if (completions != null)
            {
               // After a completed path followed by a space, every nested type's name is offered.
               if (hasTrailingWhiteSpace)
               {
                  if (tokenNo == numTokens)
                  {
                     for (Type nestedType : typeNode.type.getNestedTypes())
                        completions.add(nestedType.getName());
                  }
               }
               else
               {
                  // The path consumed every token and the user is still typing, so the name of the
                  // type just matched is offered.
                  if (tokenNo == numTokens)
                  {
                     completions.add(typeNode.type.getName());
                  }
                  else if (tokenNo == numTokens - 1)
                  {
                     // The last token failed to match, so nested types whose synonyms fit the
                     // partial word are offered.
                     for (Type nestedType : typeNode.type.getNestedTypes())
                     {
                        if (nestedType.getSynonyms().startsWith(tokens.get(tokenNo).getValue()))
                           completions.add(nestedType.getName());
                     }
                  }
               }
            }

            // A path that stops at a base type is reported with BASE_COMMAND.
            if (typeNode.type.isBase())
            {
               reportSyntaxError(tokenNo < tokens.size() ? tokens.get(tokenNo) : null, Messages.Key.BASE_COMMAND);
            }
         }

         // Options and parameters are read only when the command path was accepted.
         if (!hasErrors)
         {
            /////////////////////////////////////////////////
            // 2. Parse syntax of options and parameters.
            /////////////////////////////////////////////////

            this.path = pathBuf.toString();

            // Values actually given in the command. These are kept apart from the final maps so
            // that steps 3 and 4 can tell given values from defaults.
            Map<String, Object> transformedOptionsMap = new HashMap<>();
            Map<String, Object> transformedParametersMap = new HashMap<>();
            int paramCount = 0;
            // Set when a token arrives after all parameters are filled and the type has a grammar;
            // holds the tokens for step 5.
            List<Token> remainderTokens = null;
            // True only when a lone "-" is the final token. It drives the offering of option names
            // and the ZERO_LENGTH_OPTION error.
            boolean lastTokenIsHyphen = false;

            while (tokenNo < tokens.size())
            {
               Token token = tokens.get(tokenNo++);
               String value = token.getValue();

               // A LITERAL token that begins with '-' counts as a parameter value, not as an
               // option.
               if (token.getType() == Token.Type.SYMBOL && value.startsWith("-"))
               {
                  /////////////////////////////////////////////////
                  // 2.1 Parse a token representing an option.

                  if (value.length() < 2)
                  {
                     // A lone "-" that is not the final token is skipped without any error.
                     lastTokenIsHyphen = (tokenNo == tokens.size());
                     continue;
                  }

                  // Splits the name from an inline value at ':' or '='. Example: "-format=csv"
                  // gives ["format", "csv"]; "-a:b:c" gives three fields and an
                  // INVALID_OPTION_SYNTAX error.
                  String[] valueFields = value.substring(1).split("[:=]");
                  String rawItemName = valueFields[0];

                  //////////////////////////////////
                  // 2.1.1 Parse the option syntax.

                  Option<?> option = typeNode.optionMap.get(rawItemName.toUpperCase());
                  if (option != null)
                  {
                     // While the option name itself is the word being typed, offer its full name.
                     if (completions != null &&
                         valueFields.length == 1 &&
                         tokenNo == tokens.size() &&
                         !hasErrors &&
                         !hasTrailingWhiteSpace)
                        completions.add("-" + option.getName());

                     Token optionValueToken = null;
                     String rawValue;

                     if (option.isFlag())
                     {
                        // A flag takes no value; its presence is passed to the transformer as
                        // "true".
                        rawValue = "true";
                        if (valueFields.length > 1)
                           reportSyntaxError(token, Messages.Key.INVALID_FLAG_SYNTAX);
                     }
                     else
                     {
                        if (valueFields.length == 1)
                        {
                           // With no inline value, the next token is consumed as the value.
                           if (tokenNo < tokens.size())
                           {
                              optionValueToken = tokens.get(tokenNo++);

                              // A following non-literal token that begins with '-' gives an empty
                              // value, which is reported below as a missing value.
                              if (optionValueToken.getType() != Token.Type.LITERAL && optionValueToken.getValue().startsWith("-"))
                                 rawValue = "";
                              else
                              {
                                 String optionValue = optionValueToken.getValue();
                                 rawValue = optionValue;
                              }
                           }
                           else
                           {
                              // At the end of input, a trailing space gives "" so that the
                              // transformer can still offer value completions; with no space the
                              // value is null and the transform is skipped. Both cases report
                              // MISSING_OPTION_VALUE.
                              rawValue = hasTrailingWhiteSpace ? "" : null;
                           }
                        }
                        else
                        {
                           // An inline value is located at the option token itself when errors are
                           // reported.
                           optionValueToken = token;
                           rawValue = valueFields[1];
                           if (valueFields.length > 2)
                              reportSyntaxError(token, Messages.Key.INVALID_OPTION_SYNTAX);
                        }
                     }

                     ////////////////////////////////////////////////
                     // 2.1.2 Transform the raw value to some object.

                     Object transformedValue = null;

                     // Completions from the transformer are kept only for the final token, and
                     // only when the cursor sits on the value: an empty value after a space, or a
                     // non-empty value with no trailing space.
                     if (rawValue != null)
                     {
                        if (completions != null &&
                            tokenNo == tokens.size() &&
                            !hasErrors &&
                            (rawValue.isEmpty() && hasTrailingWhiteSpace ||
                             !rawValue.isEmpty() && !hasTrailingWhiteSpace))
                           transformedValue = transform(option, optionValueToken, rawValue, true);
                        else
                           transformedValue = transform(option, optionValueToken, rawValue, false);
                     }

                     ////////////////////////////////////////////

                     if (rawValue == null || rawValue.isEmpty())
                        reportSyntaxError(token, Messages.Key.MISSING_OPTION_VALUE);

                     String optionKey = option.getId().toString();
                     // a multi-value option given again adds its values to those given before
                     if (option.isMultiValue() && transformedValue instanceof List && transformedOptionsMap.get(optionKey) instanceof List)
                     {
                        // Example: "-c a -c b", with each value transformed to a one-element list,
                        // stores [a, b] and the raw text "a,b".
                        List<Object> joined = new ArrayList<>((List<?>)transformedOptionsMap.get(optionKey));
                        joined.addAll((List<?>)transformedValue);
                        transformedValue = joined;
                        rawValue = rawOptionValuesMap.get(optionKey) + "," + rawValue;
                     }
                     transformedOptionsMap.put(optionKey, transformedValue);
                     rawOptionValuesMap.put(optionKey, rawValue);
                     // Each recognised option overwrites selectedOption, so it ends as the last
                     // one parsed.
                     selectedOption = (Option<Object>)option;
                  }
                  else
                  {
                     // For an unknown partial name in the final position, offer every option of
                     // the type whose synonyms fit it.
                     if (completions != null &&
                         tokenNo == tokens.size() &&
                         !hasErrors &&
                         !hasTrailingWhiteSpace)
                     {
                        String anyOptionName = value.substring(1);

                        for (Option anyOption : typeNode.options)
                           if (anyOption.getSynonyms().startsWith(anyOptionName))
                              completions.add("-" + anyOption.getName());
                     }

                     reportSyntaxError(token, Messages.Key.UNRECOGNIZED_OPTION);
                  }
               }
               else
               {
                  /////////////////////////////////////////////////
                  // 2.2 Parse a token representing a parameter.

                  if (typeNode.parameters.size() > paramCount)
                  {
                     // Parameters are filled in order; paramCount is the index of the next
                     // unfilled one.
                     @SuppressWarnings("unchecked")
                     Parameter<Object> parameter = typeNode.parameters.get(paramCount++);
                     String rawValue = token.getValue();

                     ////////////////////////////////////////////////
                     // 2.2.1 Transform the raw value to some object.

                     Object transformedValue;

                     // Value completions are kept only when this is the final token and no space
                     // follows it.
                     if (completions != null &&
                         tokenNo == tokens.size() &&
                         !hasErrors &&
                         !hasTrailingWhiteSpace)
                        transformedValue = transform(parameter, token, rawValue, true);
                     else
                        transformedValue = transform(parameter, token, rawValue, false);

                     ////////////////////////////////////////////

                     transformedParametersMap.put(parameter.getId().toString(), transformedValue);
                  }
                  else if (typeNode.grammar != null)
                  {
                     // tokenNo has already moved past this token, so the sublist starts at tokenNo
                     // - 1 to include it. Setting tokenNo to the size ends the loop, so later
                     // option-like tokens also go to the grammar.
                     remainderTokens = tokens.subList(tokenNo - 1, tokens.size());
                     tokenNo = tokens.size();
                  }
                  else
                  {
                     // An extra token with no parameter slot left and no grammar to take it.
                     reportSyntaxError(token, Messages.Key.UNEXPECTED_TOKEN);
                  }
               }
            }

            /////////////////////////////////////////////////
            // 3. Insert defaults.
            /////////////////////////////////////////////////

            for (Option option : typeNode.options)
            {
               // Every option of the type gets a value in optionValuesMap: the given one, or its
               // default.
               String optionId = option.getId().toString();
               Object value;

               if (transformedOptionsMap.containsKey(optionId))
               {
                  value = transformedOptionsMap.get(optionId);

                  if (option.isFlag())
                     flagsSet.add(optionId);
               }
               else
               {
                  String optionName = option.getName();
                  // For options not given: after a trailing space, offer all of them unless the
                  // rest went to the grammar or the input ended in a lone "-"; with no trailing
                  // space, offer them only right after a lone "-".
                  if (completions != null && !hasErrors)
                  {
                     if (hasTrailingWhiteSpace)
                     {
                        if (remainderTokens == null && !lastTokenIsHyphen)
                           completions.add("-" + optionName);
                     }
                     else
                     {
                        if (lastTokenIsHyphen)
                           completions.add("-" + optionName);
                     }
                  }

                  value = option.getDefaultValue();
               }

               // A transformer that returns the wrong class is a definition problem, so it throws
               // instead of reporting a parse error.
               if (value != null && !option.getDataType().isAssignableFrom(value.getClass()))
                  throw new IllegalArgumentException("transformed value has type that is inconsistent with the type of option with name " + option.getName());

               optionValuesMap.put(optionId, value);
            }

            // This is reported only after the loop above, because that loop offers option names
            // only while hasErrors is still false.
            if (lastTokenIsHyphen)
               reportSyntaxError(tokens.get(tokens.size() - 1), Messages.Key.ZERO_LENGTH_OPTION);

            /////////////////////////////////////////////////

            Parameter<?> firstUnspecifiedParameter = null;

            // Records the first parameter with no value given; it drives parameter completion and
            // decides whether step 5 parses the grammar.
            for (Parameter<?> parameter : typeNode.parameters)
            {
               String parameterId = parameter.getId().toString();
               Object value;

               if (transformedParametersMap.containsKey(parameterId))
               {
                  value = transformedParametersMap.get(parameterId);
               }
               else
               {
                  if (firstUnspecifiedParameter == null)
                     firstUnspecifiedParameter = parameter;

                  value = parameter.getDefaultValue();
               }

               if (value != null && !parameter.getDataType().isAssignableFrom(value.getClass()))
                  throw new IllegalArgumentException("transformed value has type that is inconsistent with the type of parameter with name " + parameter.getName());

               parameterValuesMap.put(parameterId, value);
            }

            // After a trailing space, the first missing parameter's transformer is run on "" with
            // a null error sink, only to collect its completions.
            if (firstUnspecifiedParameter != null && completions != null && !hasErrors && remainderTokens == null && hasTrailingWhiteSpace)
               firstUnspecifiedParameter.getTransformer().transform("", new TransformContextImpl(null, completions::add), environment);

            /////////////////////////////////////////////////
            // 4. Ensure all required attributes are present.
            /////////////////////////////////////////////////

            for (Option option : typeNode.options)
            {
               String optionId = option.getId().toString();

               // Required options have no default, as TypeNode enforces, so their absence here
               // means the command omitted them.
               if (option.isRequired() && !transformedOptionsMap.containsKey(optionId))
                  reportSemanticError(Messages.Key.REQUIRED_OPTION, option.getName());
            }

            for (Parameter<?> parameter : typeNode.parameters)
            {
               String parameterId = parameter.getId().toString();

               if (parameter.isRequired() && !transformedParametersMap.containsKey(parameterId))
                  reportSemanticError(Messages.Key.REQUIRED_PARAMETER, parameter.getName());
            }

            // At most one option from each ChooseOne group may be given. Example: if -a and -b
            // share a group, "-a -b" reports CONFLICTING_OPTIONS with "a, b".
            for (ChooseOne chooseOne : typeNode.type.getChooseOnes())
            {
               List<String> given = new ArrayList<>();
               for (Option option : typeNode.options)
               {
                  if (chooseOne.getIds().contains(option.getId()) && transformedOptionsMap.containsKey(option.getId().toString()))
                     given.add(option.getName());
               }
               if (given.size() > 1)
                  reportSemanticError(Messages.Key.CONFLICTING_OPTIONS, String.join(", ", given));
            }

            /////////////////////////////////////////////////
            // 5. Parse the remainder against the grammar.
            /////////////////////////////////////////////////

            if (typeNode.grammar != null)
            {
               Object value;

               // The grammar runs only when every parameter was supplied, since leftover tokens
               // are collected only once the parameters are used up.
               if (firstUnspecifiedParameter == null)
               {
                  if (remainderTokens != null)
                  {
                     // Once an error has been reported, the grammar's completions are dropped but
                     // its errors are still reported.
                     if (!hasErrors)
                        value = parseGrammar(typeNode.grammar, remainderTokens, this::reportError, this::addCompletion);
                     else
                        value = parseGrammar(typeNode.grammar, remainderTokens, this::reportError, completion -> {
                        });
                  }
                  else
                  {
                     // With no remaining tokens, an empty list is parsed only to collect
                     // completions after a trailing space; its errors are discarded.
                     if (hasTrailingWhiteSpace && !hasErrors)
                        parseGrammar(typeNode.grammar, Collections.EMPTY_LIST, error -> {
                        }, this::addCompletion);

                     value = typeNode.grammar.getDefaultValue();

                     if (typeNode.grammar.isRequired())
                        reportSemanticError(Messages.Key.MISSING_TOKEN, typeNode.type.getName());
                  }

                  if (value != null && !typeNode.grammar.getDataType().isAssignableFrom(value.getClass()))
                     throw new IllegalArgumentException("transformed value has type '" + value.getClass().getSimpleName() +
                                                        " ' inconsistent with the grammar type '" +
                                                        typeNode.grammar.getDataType().getSimpleName());

                  grammarValue = value;
               }
               else if (typeNode.grammar.isRequired())
               {
                  // Missing parameters mean no remainder could have been collected, so a required
                  // grammar is reported as missing.
                  reportSemanticError(Messages.Key.MISSING_TOKEN, typeNode.type.getName());
               }
            }
         }

         return !hasErrors;
      }

      /**
       * Returns the value of the first child of a matched node, or null after forwarding the parse
       * error and semantic errors. Completions are forwarded in both cases.
       */
      private Object parseGrammar(Grammar grammar, List<Token> tokens, Consumer<String> errorConsumer, Consumer<String> completionConsumer)
      {
         Object value = null;

         Node node = grammar.parse(tokens, environment);
         if (node.isMatched())
         {
            value = node.getFirstChild().getValue();
         }
         else
         {
            errorConsumer.accept(node.getParseError().getMessage());
            for (SemanticError semanticError : node.getSemanticErrors())
               errorConsumer.accept(semanticError.getMessage());
         }
         for (String completion : node.getCompletions())
            completionConsumer.accept(completion);

         return value;
      }

      /**
       * The attribute's transformer reports into a local list, which is then folded into one
       * FORMAT_ERROR message. When keepCompletions is false, a null completion sink is passed.
       */
      private Object transform(Attribute<?> attribute, Token token, String rawValue, boolean keepCompletions)
      {
         List<String> errors = new ArrayList<>();
         Object value = attribute.getTransformer().transform(rawValue, new TransformContextImpl(errors::add, keepCompletions ? completions::add : null), environment);

         if (!errors.isEmpty())
         {
            // Example: errors ["bad", "worse"] become "  bad\n  worse". The position is the
            // token's start, or the command length when there is no token.
            String detailMessage = "  " + String.join("\n  ", errors);

            reportError(MessageFormat.format(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()),
                                      rawValue,
                                      token != null ? token.getStart() : command.length(),
                                      attribute.getSyntax().get(),
                                      detailMessage));
         }

         return value;
      }

      /**
       * Semantic errors have no token position; the message key is formatted with the given
       * arguments.
       */
      private void reportSemanticError(Messages.Key cause, Object... args)
      {
         reportError(MessageFormat.format(Messages.getString(cause, environment.getLocale()), args));
      }

      /**
       * Looks up the localised text for the key, then formats it as a syntax error.
       */
      private void reportSyntaxError(Token token, Messages.Key cause)
      {
         reportSyntaxError(token, Messages.getString(cause, environment.getLocale()));
      }

      /**
       * Formats with the token's raw text and start offset, or "<eol>" and the command length when
       * the token is null.
       */
      private void reportSyntaxError(Token token, String message)
      {
         reportError(MessageFormat.format(Messages.getString(Messages.Key.SYNTAX_ERROR, environment.getLocale()),
                                          token != null ? token.getRawValue() : "<eol>",
                                          token != null ? token.getStart() : command.length(),
                                          message));
      }

      /**
       * Every reported error sets hasErrors. parse() returns its negation, and several completion
       * steps check it.
       */
      private void reportError(String message)
      {
         errorConsumer.accept(message);
         hasErrors = true;
      }

      /**
       * Does nothing when the parse is not gathering completions.
       */
      private void addCompletion(String completion)
      {
         if (completions != null)
            completions.add(completion);
      }
   }

   /**
    * Maps every synonym of each child type to that type's node. Each TypeNode builds its own
    * children in its constructor, so the whole tree exists once the root is built. A duplicate
    * synonym among siblings is recorded, and the later type replaces the earlier one in the map.
    */
   private class TypeContainer
   {
      String containerName;
      Map<String, TypeNode> typeMap = new HashMap<>();

      TypeContainer(String containerName, List<Type> types, StringBuilder errorBuff)
      {
         // The upper-cased name is what the parser appends to the command path.
         this.containerName = containerName.toUpperCase();

         for (Type type : types)
         {
            TypeNode nestedTypeNode = new TypeNode(type, errorBuff);

            for (String synonym : type.getSynonyms().get())
            {
               if (typeMap.put(synonym, nestedTypeNode) != null)
                  addDefinitionError(errorBuff, "duplicate type synonym for {0}: {1}", containerName, synonym);
            }
         }
      }
   }

   /**
    * A node for one Type: its options keyed by synonym, its options and parameters in declared
    * order, and its grammar. The constructor records every definition rule the type breaks.
    */
   private class TypeNode extends TypeContainer
   {
      Type type;
      Grammar<?> grammar;
      Map<String, Option> optionMap = new HashMap<>();
      List<Option> options = new ArrayList<>();
      List<Parameter> parameters = new ArrayList<>();

      TypeNode(Type type, StringBuilder errorBuff)
      {
         super(type.getName(), type.getNestedTypes(), errorBuff);
         this.type = type;

         // A base type must have nested types and no options or parameters.
         if (type.isBase())
         {
            if (type.getNestedTypes().isEmpty())
               addDefinitionError(errorBuff, "leaf type may not be base: {0}", type.getName());

            if (!type.getOptions().isEmpty() || !type.getParameters().isEmpty())
               addDefinitionError(errorBuff, "base type may not contain either options or attributes: {0}", type.getName());
         }

         // Option synonyms and upper-cased parameter names share one namespace within a type.
         Set<String> attributeSynonymSet = new HashSet<>();

         for (Option option : type.getOptions())
         {
            if (option.isRequired() && option.getDefaultValue() != null)
               addDefinitionError(errorBuff, "required option may not have a default value: {0}", option.getName());

            for (String synonym : option.getSynonyms().get())
            {
               if (!attributeSynonymSet.add(synonym))
                  addDefinitionError(errorBuff, "duplicate attribute synonym ''{0}'' in type ''{1}''", synonym, type.getName());
               // A repeated synonym is still stored, replacing the earlier option in the map.
               optionMap.put(synonym, option);
            }

            options.add(option);
         }

         grammar = type.getGrammar();

         // Parameters are filled by position, so once an optional one appears every later one must
         // be optional too. Example: required A, optional B, required C reports an error for C.
         int paramCount = type.getParameters().size();
         boolean optionalParam = false;

         for (int p = 0; p < paramCount; p++)
         {
            Parameter parameter = type.getParameters().get(p);

            if (parameter.isRequired() && parameter.getDefaultValue() != null)
               addDefinitionError(errorBuff, "required parameter may not have a default value: {0}", parameter.getName());

            String parameterName = parameter.getName().toUpperCase();
            if (!attributeSynonymSet.add(parameterName))
               addDefinitionError(errorBuff, "duplicate attribute synonym ''{0}'' in type ''{1}''", parameterName, type.getName());

            if (optionalParam)
            {
               if (parameter.isRequired())
                  addDefinitionError(errorBuff, "parameters following an optional parameter must also be optional: ''{0}'' in type ''{1}''", parameter.getName(), type.getName());
            }
            else if (!parameter.isRequired())
            {
               optionalParam = true;
            }

            parameters.add(parameter);
         }

         // A type with optional parameters may not require a grammar remainder.
         if (optionalParam && grammar != null && grammar.isRequired())
            addDefinitionError(errorBuff, "remainder must be optional is there are optional parameters: in type ''{0}''", type.getName());
      }
   }

   /**
    * Re-sorts the entries by natural key order and prints each as "    id -> value", with null
    * shown as empty. Example: {b=2, a=null} gives the lines "a -> " then "b -> 2" inside brackets.
    */
   private String idMapToString(Map<String, ?> idMap)
   {
      Map<String, ?> sortedIdMap = new TreeMap<>(idMap);
      StringBuilder sb = new StringBuilder();
      sb.append("\n  [\n");
      for (String id : sortedIdMap.keySet())
      {
         Object value = sortedIdMap.get(id);
         sb.append("    ").append(id).append(" -> ").append(value != null ? value.toString() : "").append("\n");
      }
      sb.append("  ]");

      return sb.toString();
   }

   /**
    * Prints the value indented inside brackets, or empty brackets for null.
    */
   private String objectToString(Object object)
   {
      StringBuilder sb = new StringBuilder();
      sb.append("\n  [\n");
      if (object != null)
         sb.append("    ").append(object.toString());
      sb.append("\n  ]");

      return sb.toString();
   }

   /**
    * The message goes through MessageFormat, so doubled single quotes such as ''{0}'' print as
    * literal quotes around the argument.
    */
   private void addDefinitionError(StringBuilder errorBuff, String message, Object... args)
   {
      errorBuff.append(MessageFormat.format(message, args)).append("\n");
   }
}
