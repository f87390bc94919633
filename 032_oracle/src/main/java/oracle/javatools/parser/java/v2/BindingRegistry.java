package oracle.javatools.parser.java.v2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.InternalConstants;

/**
 The BindingRegistry class encapsulates the means to register bindings.
 You MUST NOT register a binding to the same name twice mapping to TWO
 bindings as there is no enforcement of uniqueness.
 */

public class BindingRegistry
extends CommonUtilities implements InternalConstants
{
  /**
   Indicates no binding is registered as bindings are positive.
   */
  
  public static final int BINDING_invalid = 0;
  
  /**
   Register the binding string name and map it to a unique binding. 
   You SHOULD use your package name as a prefix to ensure uniqueness.
   
   @param name the binding name to register.
   @return the unique binding.
   */
  
  public static int register(String name)
  {
    // Atomic increment, so concurrent callers always get distinct keys. Counting starts at 26,
    // just after the predefined bindings 1 to 25, so the first registered key is 26.
    int key = keyCount.getAndIncrement();
    // the key space is exhausted
    if (key == 2147483637) {
      panic();
    }
    Integer keyInteger = key;
    keyMap.put(keyInteger,name);
    return key;
  }
  
  /**
   Unregister a binding.
   
   @param key the unique binding.
   */
  
  public static void unregister(int key)
  {
    Integer keyInteger = Integer.valueOf(key);
    // Removing a key that is not registered leaves the map unchanged. The counter is not rolled
    // back, so register does not hand this key out again.
    keyMap.remove(keyInteger);
  }
  
  /**
   Lookup a binding. The return will be null if no binding existed.
   
   @param key the unique binding.
   @return the binding name.
   */
  
  public static String lookup(int key)
  {
    return keyMap.get(key);
  }
  
  @CodeSharingSafe("StaticField")
  private static AtomicInteger keyCount = new AtomicInteger(26);
  @CodeSharingSafe("StaticField")
  private static ConcurrentHashMap<Integer,String> keyMap = initKeyMap();
  
  private static ConcurrentHashMap<Integer,String> initKeyMap()
  {
    ConcurrentHashMap<Integer,String> map = new ConcurrentHashMap<Integer,String>();
    
    // predefined bindings 1..25 map to BINDING_words
    for (int i=1; i<26; i++) {
      // Key i maps to BINDING_words[i - 1], so key 1 maps to entry 0. BINDING_words needs at least
      // 25 entries or class initialization fails.
      map.put(i,BINDING_words[i - 1]);
    }
    
    return map;
  }
}
