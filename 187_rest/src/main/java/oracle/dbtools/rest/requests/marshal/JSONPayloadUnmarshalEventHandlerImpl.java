/*
 * Builds a map from the JSON events of one object payload, and hands the value of each property to
 * a delegate handler. The handler itself deals only with the braces and the property names.
 * START_OBJECT opens a fresh map builder, and each name is pushed onto the scope. The event after
 * a name picks a delegate, which keeps receiving events until it produces or rejects. A produced
 * value is stored with its popped name, and END_OBJECT turns the map into the result.
 */
package oracle.dbtools.rest.requests.marshal;

import java.util.List;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.plugin.api.json.JSONToken;

public class JSONPayloadUnmarshalEventHandlerImpl extends JSONRequestUnmarshalEventHandler implements JSONPayloadUnmarshalEventHandler
{
  /**
   * Supplies a fresh map builder at each START_OBJECT.
   */
  private final Maps                                   maps;
  /**
   * Fallback delegate for any property that no parameter handler claims; it is built with this
   * instance as its scope provider.
   */
  private final JSONUnmarshalEventHandler              defaultHandler;
  /**
   * Collects the properties of the object being read; it is null before START_OBJECT and again
   * after END_OBJECT.
   */
  private ImmutableMap.Builder<String,Object>          fields;
  /**
   * Searched in order, so when two handlers accept the same name the earlier one wins.
   */
  private List<JSONParameterUnmarshalEventHandler>     parameterHandlers;
  /**
   * Delegate that currently receives events for one property value, or null when the next event
   * belongs to this handler.
   */
  private JSONUnmarshalEventHandler                    handler;

  public static JSONPayloadUnmarshalEventHandlerImpl.Builder builder()
  {
    return new JSONPayloadUnmarshalEventHandlerImpl.Builder();
  }



  /**
   * Used when no scope provider is given; every delegate is built with this instance as its scope
   * provider.
   */
  protected JSONPayloadUnmarshalEventHandlerImpl(boolean allowFragment, Maps maps, ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders)
  {
    super(allowFragment);
    this.maps = maps;
    this.fields = null;
    this.defaultHandler = JSONDefaultUnmarshalEventHandlerImpl.builder().scopeProvider(this).build();

    final ImmutableList.Builder<JSONParameterUnmarshalEventHandler> parameterHandlers = Immutables.<JSONParameterUnmarshalEventHandler>lists().builder();
    for (JSONParameterUnmarshalEventHandler.Builder parameterHandlerBuilder : parameterHandlerBuilders)
    {
      parameterHandlers.add(parameterHandlerBuilder.scopeProvider(this).build());
    }

    this.parameterHandlers = parameterHandlers.build();

    this.handler = null;
  }

  /**
   * Takes its scope from an enclosing handler; delegates are set up the same way as in the other
   * constructor.
   */
  protected JSONPayloadUnmarshalEventHandlerImpl(JSONUnmarshalScopeProvider scopeProvider, Maps maps, ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders)
  {
    super(scopeProvider);
    this.maps = maps;
    this.fields = null;
    this.defaultHandler = JSONDefaultUnmarshalEventHandlerImpl.builder().scopeProvider(this).build();

    final ImmutableList.Builder<JSONParameterUnmarshalEventHandler> parameterHandlers = Immutables.<JSONParameterUnmarshalEventHandler>lists().builder();
    for (JSONParameterUnmarshalEventHandler.Builder parameterHandlerBuilder : parameterHandlerBuilders)
    {
      parameterHandlers.add(parameterHandlerBuilder.scopeProvider(this).build());
    }
    
    this.parameterHandlers = parameterHandlers.build();
    this.handler = null;
  }

  /**
   * A delegate is chosen only when none is active and the top scope token is a property name. For
   * {"a":1}, the value event after "a" goes to the handler that accepts "a", or to the default
   * one. Its PRODUCED result is rolled up into the map and reported as ACCEPTED. The braces go to
   * super.accept.
   */
  @Override
  public JSONUnmarshalEventHandler.Acceptance accept(JSONToken event)
  {
    JSONUnmarshalEventHandler.Acceptance acceptance = JSONUnmarshalEventHandler.Acceptance.REJECTED;
    if (handler == null && getScopeTokenType() == JSONToken.Type.PROPERTY_NAME)
    {
      final String name = getScopeToken().propertyName();
      for (JSONParameterUnmarshalEventHandler parameterHandler : parameterHandlers)
      {
        if (parameterHandler.acceptsParameter(name))
        {
          handler = parameterHandler;
          break;
        }
      }

      // unknown parameters are handled generically
      if (handler == null)
      {
        handler = defaultHandler;
      }
    }

    if (handler != null)
    {
      acceptance = handler.accept(event);
      // ACCEPTED keeps the delegate for the next event. PRODUCED and any other outcome release it,
      // and that other outcome is passed back unchanged.
      switch (acceptance)
      {
        case ACCEPTED :
          break;
        case PRODUCED :
          acceptance = rollup(acceptance, handler.getResult());
          handler = null;
          break;
        default :
          handler = null;
          break;
      }
    } 
    else
    {
      acceptance = super.accept(event);
    }

    return acceptance;
  }

  /**
   * Anything other than START_OBJECT, END_OBJECT or PROPERTY_NAME is rejected here, because values
   * belong to the delegates; a PROPERTY_NAME leaves the given acceptance unchanged.
   */
  protected JSONUnmarshalEventHandler.Acceptance process(Acceptance acceptance, JSONToken event)
  {
    Object candidate = null;

    switch (event.type())
    {
      case START_OBJECT :
        pushToken(event);
        this.fields = this.maps.builder();
        break;
      case END_OBJECT :
        // With no token in scope there is no open object, so an unmatched END_OBJECT produces
        // nothing.
        if (hasToken())
        {
          popToken();
          // The built map becomes the candidate, and fields is nulled so a
          // later object cannot add to it.
          candidate = fields.build();
          fields = null;
          acceptance = JSONUnmarshalEventHandler.Acceptance.PRODUCED;
        }
        break;
      case PROPERTY_NAME :
        pushToken(event);
        break;
      default :
        acceptance = JSONUnmarshalEventHandler.Acceptance.REJECTED;
        break;
    }

    acceptance = rollup(acceptance, candidate);

    return acceptance;
  }

  /**
   * A produced value under a property name is stored in the map as that name, and the result is
   * reported as ACCEPTED because the object is still open. Any other produced value becomes this
   * handler's result. All other acceptances pass through unchanged.
   */
  protected JSONUnmarshalEventHandler.Acceptance rollup(JSONUnmarshalEventHandler.Acceptance acceptance, Object candidate)
  {
    if (acceptance == JSONUnmarshalEventHandler.Acceptance.PRODUCED)
    {
      if (getScopeTokenType() == JSONToken.Type.PROPERTY_NAME)
      {
        final JSONToken name = popToken();
        fields.add(name.propertyName(), candidate);
        acceptance = JSONUnmarshalEventHandler.Acceptance.ACCEPTED;
      }
      else
      {
        setResult(candidate);
      }
    }

    return acceptance;
  }

  public static class Builder implements JSONPayloadUnmarshalEventHandler.Builder
  {
    private Maps                                         maps; 
    private boolean allowFragment = false;
    private JSONUnmarshalScopeProvider scopeProvider = null;
    /**
     * The default of no parameter handlers sends every property to the default handler.
     */
    private ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders = Immutables.<JSONParameterUnmarshalEventHandler.Builder>lists().empty();

    Builder()
    {
    }

    @Override
    public JSONPayloadUnmarshalEventHandler build()
    {
      // Setting a scope provider or allowFragment clears the other one, so the last call decides
      // which constructor is used.
      if (scopeProvider != null)
      {
        return new JSONPayloadUnmarshalEventHandlerImpl(scopeProvider, maps, parameterHandlerBuilders);
      } 
      else
      {
        return new JSONPayloadUnmarshalEventHandlerImpl(allowFragment, maps, parameterHandlerBuilders);
      }
    }

    @Override
    public JSONPayloadUnmarshalEventHandlerImpl.Builder maps(Maps maps)
    {
      this.maps = maps;
      return this;
    }

    @Override
    public JSONPayloadUnmarshalEventHandlerImpl.Builder scopeProvider(JSONUnmarshalScopeProvider scopeProvider)
    {
      this.scopeProvider = scopeProvider;
      this.allowFragment = false;
      return this;
    }

    @Override
    public JSONPayloadUnmarshalEventHandlerImpl.Builder allowFragment(boolean allowFragment)
    {
      this.allowFragment = allowFragment;
      this.scopeProvider = null;
      return this;
    }

    @Override
    public JSONPayloadUnmarshalEventHandlerImpl.Builder parameterHandlerBuilders(ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders)
    {
      this.parameterHandlerBuilders = parameterHandlerBuilders;
      return this;
    }
  }
}
