/*
 * Gathers the members of a type or a share in the order they are added: options, parameters,
 * nested types, help containers and at most one grammar. build() snapshots them into
 * ContainerObjects, whose lists do not follow later changes to the builder. validate is run
 * against a built Type and rejects a name used twice.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.help.ResourceBundleHelpContainer;

/**
 * Collects what a type or a share holds: options, parameters, nested types, the grammar of the
 * remaining words, and help containers.
 */
final class ContainerObjectsBuilder
{
   private final List<Option<?>> options = new ArrayList<>();
   private final List<Parameter<?>> parameters = new ArrayList<>();
   private final List<Type> nestedTypes = new ArrayList<>();
   private final List<HelpContainer> helpContainers = new ArrayList<>();
   private Grammar<?> grammar;

   void addContainer(Container container)
   {
      // Only options, parameters and help containers are taken; Container has no nested types or
      // grammar to copy.
      options.addAll(container.getOptions());
      parameters.addAll(container.getParameters());
      helpContainers.addAll(container.getHelpContainers());
   }

   void addOption(Option<?> option)
   {
      options.add(option);
   }

   void addParameter(Parameter<?> parameter)
   {
      parameters.add(parameter);
   }

   void addNestedType(Type type)
   {
      nestedTypes.add(type);
   }

   void setGrammar(Grammar<?> grammar)
   {
      // The last call wins; a null grammar means the remaining words have none.
      this.grammar = grammar;
   }

   void addHelpContainer(HelpContainer helpContainer)
   {
      helpContainers.add(helpContainer);
   }

   /** The help of the object's class (or of the class or enum given): its resource bundle. */
   void addHelpContainerFor(Object forObject)
   {
      // With a null bundle name, the bundle is named after the class.
      helpContainers.add(ResourceBundleHelpContainer.forObject(forObject, null));
   }

   void addHelpContainerFor(Object forObject, String bundleName)
   {
      helpContainers.add(ResourceBundleHelpContainer.forObject(forObject, bundleName));
   }

   ContainerObjects build()
   {
      return new ContainerObjects(this);
   }

   /** Checks the built type: its option names and parameter names are each used once. */
   void validate(Type type)
   {
      // One set covers both options and parameters, so a parameter "name" also clashes with an
      // option synonym "NAME".
      Set<String> names = new HashSet<>();
      for (Option<?> option : type.getOptions())
         for (String synonym : option.getSynonyms().get())
            if (!names.add(synonym))
               throw new IllegalArgumentException("duplicate attribute synonym '" + synonym + "' in type '" + type.getName() + "'");
      for (Parameter<?> parameter : type.getParameters())
         if (!names.add(parameter.getName().toUpperCase()))
            throw new IllegalArgumentException("duplicate attribute synonym '" + parameter.getName() + "' in type '" + type.getName() + "'");
   }

   static final class ContainerObjects
   {
      private final List<Option<?>> options;
      private final List<Parameter<?>> parameters;
      private final List<Type> nestedTypes;
      private final List<HelpContainer> helpContainers;
      private final Grammar<?> grammar;

      private ContainerObjects(ContainerObjectsBuilder builder)
      {
         // List.copyOf gives unmodifiable snapshots that do not follow later changes to the
         // builder.
         options = List.copyOf(builder.options);
         parameters = List.copyOf(builder.parameters);
         nestedTypes = List.copyOf(builder.nestedTypes);
         // Help containers are copied into a modifiable ArrayList, unlike the other lists.
         helpContainers = new ArrayList<>(builder.helpContainers);
         // The grammar may be null when none was set.
         grammar = builder.grammar;
      }

      List<Option<?>> getOptions()
      {
         return options;
      }

      List<Parameter<?>> getParameters()
      {
         return parameters;
      }

      List<Type> getNestedTypes()
      {
         return nestedTypes;
      }

      List<HelpContainer> getHelpContainers()
      {
         return helpContainers;
      }

      Grammar<?> getGrammar()
      {
         return grammar;
      }
   }
}
