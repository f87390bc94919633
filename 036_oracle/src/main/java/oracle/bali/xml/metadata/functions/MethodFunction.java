/*
 * Resolves a static Java method from a class name and a "name(Type1, Type2)" or bare "name"
 * string, then calls it reflectively with the given arguments. Lookup is lazy: evaluate,
 * getArgumentTypes and getReturnType each go through _getJavaMethod, which parses the signature on
 * first use and caches the resulting Method. Classes are resolved through the java-class simple
 * type converter. Failures are logged; evaluate rethrows them as MetadataException, while the two
 * type queries return null.
 */
package oracle.bali.xml.metadata.functions;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.metadata.MetadataException;
import oracle.bali.xml.metadata.MetadataFunction;
import oracle.bali.xml.metadata.XmlMetadataConstants;

/**
 *  Handler for function calls that invoke a static java method defined
 *  inside a java class. The argument types are taken from the argument
 *  types of the java method.
 *  The method name and argument signature are given as either
 *  "name(Type1, Type2)" or just "name" for a method without arguments.
 *  Argument type names starting with an uppercase letter are looked up
 *  in java.lang.
 */
public class MethodFunction implements MetadataFunction
{
  public MethodFunction(
    String className,
    String nameAndSig,
    boolean isMacro)
  {
    _className = className;
    _nameAndSig = nameAndSig;
    _isMacro = isMacro;
  }

  public Object evaluate(
    Map implicitObjects,
    Object[] args) 
    throws MetadataException
  {
    
    try
    {
      // A null target works only for a static method; args must match the parameter types in count
      // and type, or invoke throws and the error is wrapped below.
      return _getJavaMethod().invoke(null, args);
    }
    
    catch (Exception e)
    {
      _LOGGER.log(Level.SEVERE, "Unable to evaluate MethodFunction: class " + _className + 
                                " nameAndSig " + _nameAndSig + "\n" + e.getMessage(), e.getCause());
      throw new MetadataException(e.getMessage(), e);
    }
  }
 
  public Class[] getArgumentTypes()
  {
    try
    {
      return _getJavaMethod().getParameterTypes();
    }
    
    catch (Exception e)
    {
      _LOGGER.log(Level.SEVERE, "Unable to getArgTypes MethodFunction: class " + _className + 
                                " nameAndSig" + _nameAndSig+ "\n" + e.getMessage(), e);
    }
    // Reached when the class or method cannot be resolved, so callers must handle a null array.
    return null;
  }
  
  public Class getReturnType()
  {
    try
    {
      return _getJavaMethod().getReturnType();
    }
    
    catch (Exception e)
    {
      _LOGGER.log(Level.SEVERE, "Unable to getReturnType MethodFunction: class " + _className + 
                                " nameAndSig" + _nameAndSig+ "\n" + e.getMessage());
    }
    return null;
  } 

  public boolean isMacro()
  {
    return _isMacro;
  }

  private Method _getJavaMethod() 
    throws ClassNotFoundException, NoSuchMethodException
  {
    // If the converter yields no class, _method stays null and the lookup is retried on every
    // call.
    if (_method == null)
    {
       Class methodClass = _getJavaClass(_className);
       if (methodClass != null)
       {    
         String name = null;
         Class[] argTypes = null;
         int parenIndex = _nameAndSig.indexOf('(');
         if (parenIndex != -1)
         {
           name = _nameAndSig.substring(0, parenIndex);
           
           // get the arguments
           String sigString = _nameAndSig.substring(parenIndex + 1, _nameAndSig.length() - 1);
           // The substring drops the text up to '(' and the final character, so the string is
           // expected to end with ')'; "max(int, int)" gives name "max" and "int, int", while
           // "name()" leaves argTypes null, which getMethod treats as no parameters.
           if (sigString != null && !"".equals(sigString))
           {
             String[] types = sigString.split(",");
             
             if (types != null)
             {
               argTypes = new Class[types.length];
               for (int i = 0; i < types.length; i++)
               {   
                 String type = types[i].trim();

                 // unqualified names starting with uppercase are taken from java.lang
                 if (Character.isUpperCase(type.charAt(0)))
                 {
                   // "String" becomes "java.lang.String", while "int" or "java.util.List" pass
                   // unchanged; an empty entry such as in "f(a,,b)" makes charAt throw
                   // StringIndexOutOfBoundsException.
                   type = "java.lang." + type;
                 }
                 
                 argTypes[i] = _getJavaClass(type);
               }
             }           
           }
         }
         else
         {
           // no parens: look up a method without arguments
           name = _nameAndSig;
         }
         // getMethod finds only public methods, including inherited ones.
         _method = methodClass.getMethod(name, argTypes);       
       }
     }
     return _method;
  }
  
  private Class _getJavaClass(String value)
    throws ClassNotFoundException
  {
    SimpleTypeConverter converter = 
          JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASS);

    try
    {
      return (Class)converter.convertToJavaType(value, null);    
    }
    catch (GrammarException e)
    {
      // Converter failures surface as ClassNotFoundException, so _getJavaMethod declares a single
      // lookup failure type.
      throw new ClassNotFoundException("Class, " + value + ", not found", e);
    }
  }
  
  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.metadata.MetadataEvaluator");
  private String _className;
  private String _nameAndSig;
  /**
   * Cached result of _getJavaMethod, set once the method is found.
   */
  private Method _method;
  private boolean _isMacro;
}
