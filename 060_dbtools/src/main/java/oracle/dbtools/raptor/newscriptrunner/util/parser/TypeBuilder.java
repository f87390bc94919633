package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Fluent builder of Type objects.
 *
 */
public final class TypeBuilder
{
    /**
     * Name, helpId and abbreviations are collected here and only turned into the Type's name,
     * helpId and Synonyms when build() runs.
     */
    private final NamePropertiesBuilder namePropertiesBuilder
            = new NamePropertiesBuilder();
    private final ContainerObjectsBuilder containerObjectsBuilder
            = new ContainerObjectsBuilder();
    /**
     * Fixed at construction; build() passes it to the name properties and TypeImpl copies it as
     * the Type's Id.
     */
    private final Id id;
    /**
     * Defaults to false; base() can only set it to true, and this builder has no call that clears
     * it again.
     */
    private boolean base;
    private final List<ChooseOne> chooseOnes = new java.util.ArrayList<>();

    /**
     * Supply a name for this Type.
     *
     * @param name - the name to be applied.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder name(final String name)
    {
        namePropertiesBuilder.setName(name);
        return this;
    }

    /**
     * Supply a helpId for this Type. By default, the helpId is the same as the
     * Type's id(), but it can be something different.
     *
     * @param helpId - the helpId to be applied.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder helpId(final String helpId)
    {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    /**
     * This method overloads {@link #helpId(String)} to reset the helpId of
     * the Type. With no argument, the default helpId is applied: ie the same as
     * the Type's id() (name of path);
     *
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder helpId()
    {
        // Passing null discards any helpId set earlier, so the default described above applies
        // again.
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    /**
     * Add a HelpContainer to the helpContainers property of the Type being
     * built. The helpContainers property will be populated with the
     * HelpContainer specified and all added {@link HelpContainer}s via this
     * mechanism.
     *
     * @param helpContainer - the HelpContainer that contains the
     * HelpEntries to be applied.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder addHelpContainer(final HelpContainer helpContainer)
    {
        containerObjectsBuilder.addHelpContainer(helpContainer);
        return this;
    }

    /**
     * Add a HelpContainer that is generated from the annotations of a specified
     * object. Any such annotations are searched for, and HelpContainer generated
     * from them and added to the helpContainers property of the Container
     * being built.
     * This is a convenience method that can be used in any of the following ways:
     * <ul>
     * <li>If the specified object has a getClass() method that returns itself,
     * and this is not an Enum, then this getClass() method (returning the Class
     * of the specified object) is used as the Annotated object from which
     * the HelpContainer is generated.</li>
     * <li>If the specified object has a getClass() method that returns itself,
     * and this is an Enum, then this specified object is used as the Annotated
     * object from which the HelpContainer is generated.</li>
     * <li>If the specified object does not have a getClass() method that returns
     * itself, and is either a Class or an Enum, then the specified object itself
     * (not a call of its getClass() method) is used as the Annotated object.
     * </li>
     * <li>If none of the above, then the getClass() method (returning the Class
     * of the specified object) is used as the Annotated object.</li>
     * </ul>
     * The method <code>getClass()</code> is called reflectively.
     *
     * @param forObject - the object from which the generated HelpContainer has
     * been created, or the Class referring to a object.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder addHelpContainerFor(final Object forObject)
    {
        containerObjectsBuilder.addHelpContainerFor(forObject);
        return this;
    }

    /**
     * Works in the same way as {@link #addHelpContainerFor(Object)}, but uses
     * a specified ResourceBundle name.
     *
     * @param forObject - the object from which the generated HelpContainer has
     * been created, or the Class referring to a object.
     * @param bundleName - the name of the ResourceBundle to be used.
     * @return the TypeBuilder to support fluent pattern.
     */
    public TypeBuilder addHelpContainerFor(final Object forObject,
            final String bundleName)
    {
        containerObjectsBuilder.addHelpContainerFor(forObject, bundleName);
        return this;
    }

    /**
     * Supply abbreviations for the name.
     *
     * @param abbrevs - the usual varargs (or an array).
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder abbrevs(final String... abbrevs)
    {
        namePropertiesBuilder.setAbbrevs(abbrevs);
        return this;
    }

    /**
     * Add a container of Options and Parameters to the Type being built.
     *
     * @param container - container to be added.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder with(final Container container)
    {
        containerObjectsBuilder.addContainer(container);
        return this;
    }

    /**
     * Supply the Grammar to be attached to a Type.
     *
     * @param grammar - the Grammar to be attached to a Type.
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder set(final Grammar<?> grammar)
    {
        containerObjectsBuilder.setGrammar(grammar);
        return this;
    }

    /**
     * Generate a grammar that ensures that the specified literal has a
     * correct value decorated with a helpId and not merely an arbitrary token.
     *
     * @param id - the Id for the NamedItem to which this object applies
     * (for this case, Type) that provides the necessary name and helpId
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
     public TypeBuilder setLiteralGrammar(final Id id)
    {
        set(Factory
                .grammar()
                .dataType(String.class)
                .defaultValue("")
                .add(
                        Factory
                                .rule(id)
                                .eq(Factory.seq(this::literalTransformer,
                                        Factory.literal(id.getName())
                                        .helpId(id.getHelpId())))
                                .helpId())
                .build());
        // The grammar just set has String as its data type and one rule for the id whose only
        // element is the literal id.getName(), carrying the id's helpId; literalTransformer turns
        // a match into that String.
        return this;
    }

    /**
     * Add an Option to the Type being built.
     *
     * @param option - the Option
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder add(final Option<?> option)
    {
        containerObjectsBuilder.addOption(option);
        return this;
    }

    /**
     * Add a Parameter to the Type being built.
     *
     * @param parameter - the Parameter
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder add(final Parameter<?> parameter)
    {
        containerObjectsBuilder.addParameter(parameter);
        return this;
    }

    /**
     * Add a nested Type to the Container being built.
     *
     * @param nestedType - the nested Type
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder add(final Type nestedType)
    {
        containerObjectsBuilder.addNestedType(nestedType);
        return this;
    }

    /**
     * Add a group of options of which a command may give at most one.
     *
     * @param chooseOne - the options' group
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder add(final ChooseOne chooseOne)
    {
        chooseOnes.add(chooseOne);
        return this;
    }

    /**
     * Tell this TypeBuilder that the Type being built should be a Base Type.
     *
     * @return an updated instance of TypeBuilder to support fluent pattern.
     */
    public TypeBuilder base()
    {
        this.base = true;
        return this;
    }

    /**
     * Construct the Type.
     *
     * @return the Type as configured
     */
    public Type build()
    {
        // The Type is created first so that validate receives the finished object, with name, id
        // and contents together, before it leaves build().
        final Type type = new TypeImpl(this, namePropertiesBuilder
                        .build(id,true), containerObjectsBuilder.build());
        containerObjectsBuilder.validate(type);
        return type;
    }

    /**
     * The class is final, so this protected constructor gives package-level access only; every
     * Type must be given its Id here.
     */
    protected TypeBuilder(final Id id)
    {
        this.id = id;
    }

    /**
     * The transformer used by a Factory.literal. It simply picks up the
     * first, and only, Node and uses its value as the value of this
     * Type.
     *
     * @param childNodes - the child nodes of the Type node.
     * @param context - not used.
     * @param environment - not used.
     * @return the value of the first child (the Literal), which is a String.
     */
    private String literalTransformer(final List<Node> childNodes,
            final TransformContext context, final Environment environment)
    {
        // Relies on the literal grammar yielding exactly one child holding a String. An empty list
        // throws IndexOutOfBoundsException, and a non-String value throws ClassCastException.
        return (String) childNodes.get(0).getValue();
    }

    /**
     * Implementation of Type built by TypeBuilder.
     *
     */
    private static class TypeImpl implements Type
    {
        private final Id id;
        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;
        private final Grammar<?> grammar;
        private final List<Option<?>> options;
        private final List<Parameter<?>> parameters;
        private final List<Type> nestedTypes;
        private final List<HelpContainer> helpContainers;
        private final boolean base;
        private final List<ChooseOne> chooseOnes;

        private TypeImpl(final TypeBuilder builder,
                final NamePropertiesBuilder.NameProperties nameProperties,
                final ContainerObjectsBuilder.ContainerObjects containerObjects)
        {
            // The builder itself is not kept. base is copied as a boolean here, so calling base()
            // on the builder after build() does not change this Type.
            id = builder.id;
            grammar = containerObjects.getGrammar();
            options = containerObjects.getOptions();
            parameters = containerObjects.getParameters();
            nestedTypes = containerObjects.getNestedTypes();
            // Only helpContainers is wrapped read-only; grammar, options, parameters and
            // nestedTypes are kept as ContainerObjects returned them.
            helpContainers = Collections.unmodifiableList(
                    containerObjects.getHelpContainers());
            name = nameProperties.getName();
            helpId = nameProperties.getHelpId();
            synonyms = nameProperties.getSynonyms();
            base = builder.base;
            chooseOnes = Collections.unmodifiableList(new java.util.ArrayList<>(builder.chooseOnes));
        }

        @Override
        public Id getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public Optional<String> getHelpId()
        {
            return helpId;
        }

        @Override
        public Syntax getSyntax()
        {
            // Not stored separately; derived from the Synonyms on each call.
            return synonyms.getNameSyntax();
        }

        @Override
        public Synonyms getSynonyms()
        {
            return synonyms;
        }

        @Override
        public Grammar<?> getGrammar()
        {
            return grammar;
        }

        @Override
        public List<Option<?>> getOptions()
        {
            return options;
        }

        @Override
        public List<Parameter<?>> getParameters()
        {
            return parameters;
        }
        @Override
        public List<Type> getNestedTypes()
        {
            return nestedTypes;
        }

        @Override
        public List<HelpContainer> getHelpContainers()
        {
            return helpContainers;
        }

        @Override
        public boolean isBase()
        {
            return base;
        }

        @Override
        public List<ChooseOne> getChooseOnes()
        {
            return chooseOnes;
        }

    }
}
