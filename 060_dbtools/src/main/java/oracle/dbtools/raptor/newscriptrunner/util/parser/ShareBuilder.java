package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

/**
 * Fluent builder of Share objects. Used to capture a number of related
 * Container elements.
 *
 */
public final class ShareBuilder
{
    /**
     * Every with/add call is forwarded to this one builder, and ShareBuilder holds no other state,
     * so a Share carries only what was collected here.
     */
    private final ContainerObjectsBuilder containerObjectsBuilder
            = new ContainerObjectsBuilder();

    /**
     * Add a container of Options and Parameters to the Share.
     *
     * @param container - container to be added.
     * @return ShareBuilder to support fluent pattern.
     */
    public ShareBuilder with(final Container container)
    {
        containerObjectsBuilder.addContainer(container);
        return this;
    }

    /**
     * Add an {@link Option} to the Share.
     *
     * @param option - the Option
     * @return ShareBuilder to support fluent pattern.
     */
    public ShareBuilder add(final Option<?> option)
    {
        containerObjectsBuilder.addOption(option);
        return this;
    }

    /**
     * Add a {@link Parameter} to the Share.
     *
     * @param parameter - the Parameter
     * @return ShareBuilder to support fluent pattern.
     */
    public ShareBuilder add(final Parameter<?> parameter)
    {
        containerObjectsBuilder.addParameter(parameter);
        return this;
    }

    /**
     * Add a HelpContainer to the Share.
     *
     * @param helpContainer - the HelpContainer
     * @return the ShareBuilder to support fluent pattern.
     */
    public ShareBuilder addHelpContainer(final HelpContainer helpContainer)
    {
        containerObjectsBuilder.addHelpContainer(helpContainer);
        return this;
    }

    /**
     * Add a HelpContainer that is generated from the annotations of a specified
     * object. Any such annotations are searched for, and HelpContainer generated
     * from them and added to the Share&apos;s HelpContainers.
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
     * @return the ShareBuilder to support fluent pattern.
     */
    public ShareBuilder addHelpContainerFor(final Object forObject)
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
     * @return the ShareBuilder to support fluent pattern.
     */
    public ShareBuilder addHelpContainerFor(final Object forObject,
            final String bundleName)
    {
        containerObjectsBuilder.addHelpContainerFor(forObject, bundleName);
        return this;
    }

    /**
     * Construct the Share.
     *
     * @return the Share as configured
     */
    public Share build()
    {
        // No validation step follows construction here; the Share is returned as assembled from
        // the collected options, parameters and help containers.
        return new ShareImpl(containerObjectsBuilder.build());
    }

    /**
     * The class is final, so this protected constructor gives package-level access only; code
     * outside the package cannot call it directly.
     */
    protected ShareBuilder()
    {
    }

    /**
     * Implementation of Share built by ShareBuilder.
     */
    private static class ShareImpl implements Share
    {
        private final List<Option<?>> options;
        private final List<Parameter<?>> parameters;
        private final List<HelpContainer> helpContainers;

        private ShareImpl(final ContainerObjectsBuilder.ContainerObjects containerObjects)
        {
            options = containerObjects.getOptions();
            parameters = containerObjects.getParameters();
            // Only helpContainers is wrapped read-only; options and parameters are kept exactly as
            // ContainerObjects returned them, and the getters hand out those same lists.
            helpContainers = Collections.unmodifiableList(containerObjects
                    .getHelpContainers());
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
        public List<HelpContainer> getHelpContainers()
        {
            return helpContainers;
        }

    }
}
