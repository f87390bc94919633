package oracle.ewt.laf.basic;

import java.lang.reflect.Method;

import oracle.ewt.UIDefaults;

/**
 * DeferredValue implementation which instantiates an object based on
 * an instantiation string with the format:
 * <pre>
 *  class name[#method name]|argument
 * </pre>
 *
 * <p>This is equivalent to calling (in the example above):</p>
 * <ol>
 * <li>Class.forName(<i>class name</i>) to load the class object</li>
 * <li><i>class name</i>.<i>method name</i>(UIDefaults, targetObject, "argument")
 *      to request an object stored under the given key; the method name
 *      defaults to "instantiate".</li>
 * </ol>
 */
public class StringInstantiator implements UIDefaults.DeferredValue
{
  /**
   * @param instantiationString Specified class name and string argument
   *  in the format <code>&lt;classname&gt;<b>|</b>&lt;argument&gt;</code>.
   * @param isValueDynamic True if new instances should be created on each
   *  request.
   */
  public StringInstantiator(
    String  instantiationString,
    boolean isValueDynamic)
  {
    _instantiationString = instantiationString;
    _isValueDynamic      = isValueDynamic;
  }

  /**
   * Create an instance of the requested value.
   * @param defaults UIDefaults mapping in which the requested
   *                 object should be cached
   * @param key the registered key with which the requested object
   *            is associated.
   */
  public Object createValue(
    UIDefaults defaults,
    Object key)
  {
    // Loads a class from a "class#method|argument" string and calls a static factory on it; any
    // failure yields null rather than an exception.
    Class      cls    = null;
    Method     method = null;
    Object     value  = null;


    // Parse the input string
    String data = _instantiationString;
    // lastIndexOf means the class part may itself contain '|', but the argument never does.
    int pipeIndex = data.lastIndexOf('|');

    String className;
    String argument = null;

    if (pipeIndex == -1)
    {
      className = data;
      argument  = null;
    }
    else
    {
      className = data.substring(0, pipeIndex);
      argument  = data.substring(pipeIndex + 1);
    }

    //Any method name may follow "#"; otherwise it defaults to
    //"instantiate"
    String methodName="instantiate";
    // '#' is searched only in the part before the last '|', so an argument may contain '#'.
    int poundIndex=className.indexOf('#');
    if (poundIndex!=-1)
    {
      methodName=className.substring(poundIndex+1);
      className=className.substring(0,poundIndex);
    }


    try
    {
      cls = Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      return null;
    }

    try
    {
      method = cls.getMethod(methodName, _PARAM_TYPES);
      // The method must be static, take exactly (UIDefaults, Object, String) and is passed a null
      // argument when no '|' is present.
      value = method.invoke(null, new Object[] { defaults, key, argument });
    } 
    catch (NoSuchMethodException nsme) { } //OK - use defaults
    catch (Throwable e) { } //All other failures also yield null

    return value;
  }

  /**
   * Returns true if requests for value should always trigger recreation
   * of the object, or false if a cached object can be used.
   */
  public boolean isValueDynamic()
  {
    return _isValueDynamic;
  }

  private String  _instantiationString;
  private boolean _isValueDynamic;

  private static final Class[] _PARAM_TYPES =
  { UIDefaults.class, Object.class, String.class };
}
