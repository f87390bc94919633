package oracle.dbtools.rest.requests.marshal;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;

/**
 * Interface for an event handler that populates a {@code Map<String,Object>}
 * representing a request payloads that may have some predefined parameters and
 * accept any other parameters that are unknown.
 * 
 * Instances of this interface are designed to be reusable in order to reduce
 * the number of object instances that may need to be created as part of the
 * marshaling and unmarshaling process. Methods within this interface hold on to
 * the state necessary to assist with the unmarshaling of a request payload and
 * those methods are designed to leverage that state in order to incrementally
 * build a {@code Map<String,Object>} instance based on the events that are
 * produced from a JSON request payload.
 * 
 * Callers are responsible for calling one of the methods defined within this
 * interface with every event that is generated from any JSON tokenizer. The
 * result of calling one of the methods will indicate if the handler accepted
 * the JSON token and was able to incorporate the data into the
 * {@code Map<String,Object> fields} or if the event was rejected for some
 * reason. Callers will know when a {@code Map<String,Object} has been produced
 * when the method returns a value of {@link Acceptance#PRODUCED}.
 * 
 * Callers also have the ability to reset the state of the handler to a default
 * state by calling the {@link #clear()} method.
 */
public interface JSONPayloadUnmarshalEventHandler extends JSONUnmarshalEventHandler
{
  /**
   * Interface for constructing instances of
   * {@link JSONPayloadUnmarshalEventHandler} with customized configuration. In
   * order to reduce the number of times a instance needs to be allocated,
   * instances created from a builder are reused, meaning each time the
   * {@link #clear()} method is called, the state used by the instance is
   * flushed. Callers should not treat instances created by the builder as a
   * final object. It should be assumed that every object instance is
   * transitional and it's methods may be called with the understanding that the
   * object instance might be release back into the pool and reused for the same
   * or another request.
   */
  public interface Builder extends JSONUnmarshalEventHandler.Builder
  {
    /**
     * Create an instance based on the configuration of the builder.
     * 
     * @return a instance based on the configuration of the builder.
     */
    public JSONPayloadUnmarshalEventHandler build();

    /**
     * Set the maps instance used for creating {@link Map} instances from
     * property names and corresponding values.
     * 
     * @param maps an instance of {@link Maps} for creating {@link Map}
     *          instances.
     * @return this builder.
     */
    public Builder maps(Maps maps);

    /**
     * Set the scope provider that should be used for this handler. This is used
     * when this handler is being defined within the scope of a compound handler
     * such as the marshaling handler that is handling marshaling of a large
     * composite object that is made up of lists and other nested composite
     * objects.
     * 
     * @param scopeProvider the scope provider for this handler.
     * @return this builder.
     */
    public Builder scopeProvider(JSONUnmarshalScopeProvider scopeProvider);

    /**
     * Set whether or not the handler should be acting as a fragment handler, or
     * if it is being used to handle an object that is embedded in another
     * payload.
     * 
     * @param allowFragment true if this handler is being used to process a
     *          fragment and not a complete root object; false otherwise.
     * @return this builder.
     */
    public Builder allowFragment(boolean allowFragment);

    /**
     * Set a list of builders that can products handlers that are used to handle
     * named parameters that are accepted by the handler. When a property name
     * is encountered, if the name of the parameter is accepted by one of the
     * parameter handlers, then that parameter handler is used to process the
     * data associated with the parameter. If no parameter handler is found
     * capable of accepting the parameter, then a generic value handler will be
     * used instead. Parameters that are accepted by the handler and produce a
     * valid result, the parameter will be included in the list of parameters
     * that are output by the handler.
     * 
     * @param parameterHandlerBuilders a list of parameter handler builders that
     *          can provide parameter handler instances configured to process a
     *          parameter.
     * @return this builder.
     */
    public Builder parameterHandlerBuilders(ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders);
  }
}
