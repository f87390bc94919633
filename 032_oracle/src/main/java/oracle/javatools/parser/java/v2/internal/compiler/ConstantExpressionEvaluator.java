/*
 * Computes the compile-time value of Java source expressions and of final variables by walking the
 * expression tree recursively. The public evaluate methods go through evaluateCached, which stores
 * each node's result as a binding on that node and calls evaluateUncached on a miss.
 * evaluateUncached handles variable names, infix chains, literals, unary operators, single-operand
 * nodes, casts and conditionals, and hands each binary step to evaluateInfixExpression. Every
 * value is classified by a small integer type code whose ordering drives numeric promotion, and
 * cast converts between codes. Char values travel internally as CharacterNumber so they can be
 * treated as Numbers, and are turned back into Character before the public methods return.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.HashMap;
import java.util.Map;

import oracle.javatools.parser.java.v2.BindingRegistry;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LiteralExpr;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

/**
 * Provides support for evaluating constant expressions.
 */
public class ConstantExpressionEvaluator {
  /**
   * Key under which results are cached on expression nodes; ConstantValue reports it from
   * getBindingType, and evaluateCached reads it back with getBinding.
   */
  private static final int BINDING_CONSTANT = BindingRegistry.register("audit-constant-value");
  
  // constant type codes
  private static final int TYPE_BYTE = 1;
  /**
   * The codes are ordered byte < char < short < int < long < float < double < boolean < string <
   * invalid, and promotion takes the larger code, so reordering them changes the results of
   * unaryPromotedType, binaryPromotedType, the conditional expression and the shift checks.
   */
  private static final int TYPE_CHAR = 2;
  private static final int TYPE_SHORT = 3;
  private static final int TYPE_INT = 4;
  private static final int TYPE_LONG = 5;
  private static final int TYPE_FLOAT = 6;
  private static final int TYPE_DOUBLE = 7;
  /**
   * Boolean and string rank above double, so pairing either with a number promotes to that code,
   * which each operator then accepts or rejects; for example int + String promotes to TYPE_STRING
   * and concatenates, while true & 1 promotes to TYPE_BOOLEAN and is rejected.
   */
  private static final int TYPE_BOOLEAN = 8;
  private static final int TYPE_STRING = 9;
  /**
   * Largest code, given to null and to unrecognised values or types; because it dominates
   * promotion, any operand of this type makes every binary operator return null.
   */
  private static final int TYPE_INVALID = 10;
  
  /**
   * Evaluates a constant expression to a java.lang.Object.
   * If the expression if not a compile time constant expression,
   * this method will return null.<p>
   * 
   * The returned object type will be correct for the type of
   * the expression.  Note that char values are returned as
   * Character objects <i>not</i> Integer objects.
   * 
   * @param expr the expression
   * 
   * @return the value of the expression, or null
   */
  public static Object evaluate(SourceExpression expr) {
    Object obj = evaluateCached(expr);
    // CharacterNumber is the internal char form; it is unwrapped to Character here so callers see
    // the standard box.
    if (obj instanceof CharacterNumber) {
      obj = ((CharacterNumber)obj).charValue();
    } else if (obj != null && !TYPES.containsKey(obj.getClass())) {
      obj = null;
    } 
    return obj;      
  }
  
  /**
   * Evaluates the constant value of a variable 
   * declaration.<p> 
   * 
   * The returned object type will be correct for the type of
   * the expression.  Note that char values are returned as
   * Character objects <i>not</i> Integer objects.
   * 
   * @param variable the variable declaration
   * 
   * @return the specified variables constant value. Returns null i.f.f. the
   *         specified variable is not constant.
   */
  public static Object evaluate(JavaVariable variable) {
    // A non-final variable yields null before its stored constant is consulted.
    if (!variable.isFinal()) {
      return null;
    }
    
    Object constant = variable.getConstantValue();
    
    if (constant instanceof CharacterNumber) {
      constant = ((CharacterNumber)constant).charValue();
    } 
    else if (constant != null && !TYPES.containsKey(constant.getClass())) {
      constant = null;
    } 
    // Converts the stored value to the declared type, e.g. a constant stored as Integer 1 for a
    // variable declared long becomes Long 1; when cast returns null, as for an unrecognised
    // declared type, the unconverted value is kept.
    Object casted = cast(constant, variable.getResolvedType());
    
    if (casted != null) {
      constant = casted;
    }
    
    return constant;      
  }
  
  /*
   * Evaluates the expression without restricting the result to the known
   * constant types.
   */
  public static Object evaluateUnconstrained(SourceExpression expr) {
    Object obj = evaluateCached(expr);
    // Same cache lookup as evaluate(SourceExpression), but a value of any class survives; only the
    // CharacterNumber unwrapping is applied.
    if (obj instanceof CharacterNumber) {
      obj = ((CharacterNumber)obj).charValue();
    }
    return obj;      
  }
  
  /**
   * Evaluates the expression, and if a constant value is produced,
   * it is then cast to the indicated type as in a cast expression.<p>
   * 
   * The return is the same as that for {@link #evaluate(SourceExpression)}.
   * 
   * @param expr the expression to evaluate
   * @param castToType the type to cast the value of the expression to
   * 
   * @return the cast value, or null
   */
  public static Object evaluate(
    SourceExpression expr,
    JavaType castToType) {
    // The inner evaluate already unwraps chars to Character, which cast accepts; a null or
    // non-constant result maps to TYPE_INVALID and yields null.
    return cast(evaluate(expr), castToType);
  }

  /**
   * Casting method used by {@link #evaluate(SourceExpression,JavaType)}.
   * 
   * @param constantValue the constant value to cast
   * @param castToType the type to cast the value to
   * 
   * @return the cast value, or null
   */
  public static Object cast(Object constantValue, JavaType castToType) {
    // The value's code comes from its runtime class and the target's from its raw name, so a boxed
    // target such as java.lang.Integer converts the same as int.
    int constantType = constantType(constantValue);
    
    switch (constantType(castToType)) {
    // Narrowing to byte keeps the low eight bits of an integral value, e.g. Integer 300 becomes
    // Byte 44, and Double 3.9 becomes Byte 3.
    case TYPE_BYTE:
      switch (constantType) {
      case TYPE_BYTE:
        return constantValue;
      case TYPE_SHORT:
        return Byte.valueOf(((Number)constantValue).byteValue());
      case TYPE_CHAR:
        // A Character is wrapped in CharacterNumber to reach the Number conversions; its byteValue
        // comes from Number's default, which narrows intValue, so 'a' (97) stays 97.
        return Byte.valueOf(new CharacterNumber((Character)constantValue).byteValue());
      case TYPE_INT:
        return Byte.valueOf(((Number)constantValue).byteValue());
      case TYPE_LONG:
        return Byte.valueOf(((Number)constantValue).byteValue());
      case TYPE_FLOAT:
        return Byte.valueOf(((Number)constantValue).byteValue());
      case TYPE_DOUBLE:
        return Byte.valueOf(((Number)constantValue).byteValue());
      default:
        return null;
      }

    case TYPE_SHORT:
      switch (constantType) {
      case TYPE_BYTE:
        return Short.valueOf(((Number)constantValue).shortValue());
      case TYPE_SHORT:
        return constantValue;
      case TYPE_CHAR:
        return Short.valueOf(new CharacterNumber((Character)constantValue).shortValue());
      case TYPE_INT:
        return Short.valueOf(((Number)constantValue).shortValue());
      case TYPE_LONG:
        return Short.valueOf(((Number)constantValue).shortValue());
      case TYPE_FLOAT:
        return Short.valueOf(((Number)constantValue).shortValue());
      case TYPE_DOUBLE:
        return Short.valueOf(((Number)constantValue).shortValue());
      default:
        return null;
      }

    // Numeric sources are narrowed to their own primitive and then cast to char, e.g. Integer 65
    // yields 'A' and Integer -1 yields char 65535.
    case TYPE_CHAR:
      switch (constantType) {
      case TYPE_BYTE:
        return Character.valueOf((char)((Number)constantValue).byteValue());
      case TYPE_SHORT:
        return Character.valueOf((char)((Number)constantValue).shortValue());
      case TYPE_CHAR:
        // Callers pass a Character here, since evaluate unwraps CharacterNumber first, so the
        // value is returned unchanged.
        assert !(constantValue instanceof CharacterNumber);
        return constantValue;
      case TYPE_INT:
        return Character.valueOf((char)((Number)constantValue).intValue());
      case TYPE_LONG:
        return Character.valueOf((char)((Number)constantValue).longValue());
      case TYPE_FLOAT:
        return Character.valueOf((char)((Number)constantValue).floatValue());
      case TYPE_DOUBLE:
        return Character.valueOf((char)((Number)constantValue).doubleValue());
      default:
        return null;
      }

    // Widening from byte, short or char is exact (e.g. 'a' gives Integer 97); long, float and
    // double narrow as a Java cast does, e.g. Long 4294967297 becomes Integer 1.
    case TYPE_INT:
      switch (constantType) {
      case TYPE_BYTE:
        return Integer.valueOf(((Number)constantValue).intValue());
      case TYPE_SHORT:
        return Integer.valueOf(((Number)constantValue).intValue());
      case TYPE_CHAR:
        return Integer.valueOf(new CharacterNumber((Character)constantValue).intValue());
      case TYPE_INT:
        return constantValue;
      case TYPE_LONG:
        return Integer.valueOf(((Number)constantValue).intValue());
      case TYPE_FLOAT:
        return Integer.valueOf(((Number)constantValue).intValue());
      case TYPE_DOUBLE:
        return Integer.valueOf(((Number)constantValue).intValue());
      default:
        return null;
      }

    case TYPE_LONG:
      switch (constantType) {
      case TYPE_BYTE:
        return Long.valueOf(((Number)constantValue).longValue());
      case TYPE_SHORT:
        return Long.valueOf(((Number)constantValue).longValue());
      case TYPE_CHAR:
        return Long.valueOf(new CharacterNumber((Character)constantValue).longValue());
      case TYPE_INT:
        return Long.valueOf(((Number)constantValue).longValue());
      case TYPE_LONG:
        return constantValue;
      case TYPE_FLOAT:
        return Long.valueOf(((Number)constantValue).longValue());
      case TYPE_DOUBLE:
        return Long.valueOf(((Number)constantValue).longValue());
      default:
        return null;
      }

    case TYPE_FLOAT:
      switch (constantType) {
      case TYPE_BYTE:
        return Float.valueOf(((Number)constantValue).floatValue());
      case TYPE_SHORT:
        return Float.valueOf(((Number)constantValue).floatValue());
      case TYPE_CHAR:
        return Float.valueOf(new CharacterNumber((Character)constantValue).floatValue());
      case TYPE_INT:
        return Float.valueOf(((Number)constantValue).floatValue());
      case TYPE_LONG:
        return Float.valueOf(((Number)constantValue).floatValue());
      case TYPE_FLOAT:
        return constantValue;
      case TYPE_DOUBLE:
        return Float.valueOf(((Number)constantValue).floatValue());
      default:
        return null;
      }

    case TYPE_DOUBLE:
      switch (constantType) {
      case TYPE_BYTE:
        return Double.valueOf(((Number)constantValue).doubleValue());
      case TYPE_SHORT:
        return Double.valueOf(((Number)constantValue).doubleValue());
      case TYPE_CHAR:
        return Double.valueOf(new CharacterNumber((Character)constantValue).doubleValue());
      case TYPE_INT:
        return Double.valueOf(((Number)constantValue).doubleValue());
      case TYPE_LONG:
        return Double.valueOf(((Number)constantValue).doubleValue());
      case TYPE_FLOAT:
        return Double.valueOf(((Number)constantValue).doubleValue());
      case TYPE_DOUBLE:
        return constantValue;
      default:
        return null;
      }

    // Boolean and String targets accept only a value that already has that type; nothing converts
    // to or from the numeric codes.
    case TYPE_BOOLEAN:
      switch (constantType) {
      case TYPE_BOOLEAN:
        return constantValue;
      default:
        return null;
      }
    case TYPE_STRING:
        switch (constantType) {
        case TYPE_STRING:
          return constantValue;
        default:
          return null;
        }
    case TYPE_INVALID:
    default:
      return null;
    }
  }

  /*
   * Maps both the classes and the class names to their constant type codes.
   */
  private final static Map TYPES = initTypes();
  /**
   * Builds the lookup keyed both by Class objects and by their fully qualified names;
   * CharacterNumber maps to TYPE_CHAR like Character so internal char values classify correctly,
   * and lookups in this class use the Class keys.
   */
  private static Map initTypes() {
    Map types = new HashMap();
    types.put(Boolean.class, Integer.valueOf(TYPE_BOOLEAN));
    types.put(Byte.class, Integer.valueOf(TYPE_BYTE));
    types.put(Character.class, Integer.valueOf(TYPE_CHAR));
    types.put(CharacterNumber.class, Integer.valueOf(TYPE_CHAR));
    types.put(Short.class, Integer.valueOf(TYPE_SHORT));
    types.put(Integer.class, Integer.valueOf(TYPE_INT));
    types.put(Long.class, Integer.valueOf(TYPE_LONG));
    types.put(Float.class, Integer.valueOf(TYPE_FLOAT));
    types.put(Double.class, Integer.valueOf(TYPE_DOUBLE));
    types.put(String.class, Integer.valueOf(TYPE_STRING));
    types.put(Boolean.class.getName(), Integer.valueOf(TYPE_BOOLEAN));
    types.put(Byte.class.getName(), Integer.valueOf(TYPE_BYTE));
    types.put(Character.class.getName(), Integer.valueOf(TYPE_CHAR));
    types.put(CharacterNumber.class.getName(), Integer.valueOf(TYPE_CHAR));
    types.put(Short.class.getName(), Integer.valueOf(TYPE_SHORT));
    types.put(Integer.class.getName(), Integer.valueOf(TYPE_INT));
    types.put(Long.class.getName(), Integer.valueOf(TYPE_LONG));
    types.put(Float.class.getName(), Integer.valueOf(TYPE_FLOAT));
    types.put(Double.class.getName(), Integer.valueOf(TYPE_DOUBLE));
    types.put(String.class.getName(), Integer.valueOf(TYPE_STRING));
    return types;
  }
  /**
   * null maps to TYPE_INVALID; otherwise the exact runtime class is looked up in TYPES.
   */
  private static int constantType(Object object) {
    if (object == null) {
      return TYPE_INVALID;
    }
    return constantType(object.getClass());
  }

  private static int constantType(Class type) {
    Number number = (Number)TYPES.get(type);
    if (number == null) {
      return TYPE_INVALID;
    } else {
      return number.intValue();
    }
  }
  
  /**
   * Classifies a target type by its raw name, accepting both the primitive keyword and the boxed
   * class name; a null type, a null name or any other name is TYPE_INVALID, and String has only
   * its qualified form because it has no primitive.
   */
  private static int constantType(JavaType type) {
    if (type == null) {
      return TYPE_INVALID;
    }
    
    String name = type.getRawName();
    if (name == null) {
      return TYPE_INVALID;
    }
    
    switch(name) {
    case "byte":
    case "java.lang.Byte":
      return TYPE_BYTE;
    case "short":
    case "java.lang.Short":
      return TYPE_SHORT;
    case "char":
    case "java.lang.Character":
      return TYPE_CHAR;
    case "int":
    case "java.lang.Integer":
      return TYPE_INT;
    case "long":
    case "java.lang.Long":
      return TYPE_LONG;
    case "float":
    case "java.lang.Float":
      return TYPE_FLOAT;
    case "double":
    case "java.lang.Double":
      return TYPE_DOUBLE;
    case "boolean":
    case "java.lang.Boolean":
      return TYPE_BOOLEAN;
    case "java.lang.String":
      return TYPE_STRING;
    default:
      return TYPE_INVALID;
    }
  }
  
  /**
   * Applies unary promotion: codes below int (byte, char, short) become TYPE_INT and higher codes
   * pass through, e.g. TYPE_CHAR gives TYPE_INT while TYPE_BOOLEAN stays TYPE_BOOLEAN.
   */
  private static int unaryPromotedType(int type) {
    return type > TYPE_INT ? type : TYPE_INT;
  }
  
  /**
   * Takes the larger of the two codes with int as the floor, e.g. byte and short give int, int and
   * long give long, and int and String give TYPE_STRING.
   */
  private static int binaryPromotedType(int type1, int type2) {
    int promotedType = TYPE_INT;
    if (type1 > promotedType) promotedType = type1;
    if (type2 > promotedType) promotedType = type2; 
    return promotedType;

  }
  
  /**
   * Carries a char as a Number so the arithmetic paths can call intValue, longValue and the others
   * uniformly; byteValue and shortValue come from Number's defaults, which narrow intValue, and
   * toString yields the character itself for concatenation.
   */
  private static class CharacterNumber extends Number {
    private final char value;
    public CharacterNumber(char value) {
      this.value = value;
    }
    public CharacterNumber(Character value) {
      this.value = value.charValue();
    }
    public char charValue() { return value; }
    public double doubleValue() { return value; }
    public float floatValue() { return value; }
    public int intValue() { return value; }
    public long longValue() { return value; }
    public String toString() { return String.valueOf(value); }
  }
  
  /**
   * Sentinel stored on a node while that node is being evaluated; it is recognised by identity,
   * not by its null value.
   */
  private static final ConstantValue PENDING_VALUE = new ConstantValue(null);

  private static Object evaluateCached(SourceExpression expr) {
    if (expr == null) return null;
    NodeBinding binding = expr.getBinding(BINDING_CONSTANT);
    // A request for a node whose evaluation is still in progress returns null, so a cycle through
    // the same node ends as non-constant instead of recursing forever.
    if (binding == PENDING_VALUE) {
      return null;
    } else if (binding instanceof ConstantValue) {
      return ((ConstantValue)binding).getValue();
    } else {
      // The sentinel is stored before evaluating and replaced afterwards by the real
      // ConstantValue, so a null result is cached too and later calls do not re-evaluate the node.
      expr.setBinding(PENDING_VALUE);
      Object value = evaluateUncached(expr);
      expr.setBinding(new ConstantValue(value));
      return value;
    }
  }
  
  /**
   * Cache entry holding an evaluated result; the assertion checks that a char result is stored as
   * CharacterNumber rather than as Character.
   */
  private static class ConstantValue implements NodeBinding {
    private Object value;
    public ConstantValue(Object value) {
      assert !(value instanceof Character);
      this.value = value;
    }
    public Object getValue(){
      return value;
    }
    public int getBindingType() {
      return BINDING_CONSTANT;
    }
  }

  /**
   * Dispatches on the node's symbol kind and returns the internal form of the value, with chars as
   * CharacterNumber, or null when the node is not constant; operands go through evaluateCached, so
   * subexpressions are cached as well.
   */
  private static Object evaluateUncached(final SourceExpression expr) {
    if (expr == null) {
      return null;
    }
    
    switch (expr.getSymbolKind()) {
    // names resolving to a variable
    case 69 :
    case 77 : {
      // A name is constant only when it resolves to a final variable; any other resolved object,
      // or a non-final variable, gives null.
      JavaHasType object = expr.getResolvedObject();
      if (!(object instanceof JavaVariable)) {
        return null;
      }
      JavaVariable variable = (JavaVariable)object;
      if (!variable.isFinal()) {
        return null;
      }
      
      Object constant = variable.getConstantValue();
      
      // Rewraps a Character so the result keeps the internal char form that the arithmetic and
      // ConstantValue expect.
      if (constant instanceof Character) {
        constant = new CharacterNumber(((Character)constant).charValue());
      }
      
      return constant;
          
    }
    
    // infix expression
    case 70 : {
    
      int operandCount = expr.getOperandCount();
      
      // Operands are folded left to right with the same operator, so a + b + c computes (a + b) +
      // c; e.g. "s" + 1 + 2 gives "s1" then "s12", whereas 1 + 2 + "s" gives 3 then "3s".
      Object left = evaluateCached(expr.getFirstOperand());
      int leftType = constantType(left);
      
      for (int x=1; x<operandCount; x++) {
          
        Object right = evaluateCached(expr.getOperandAt(x));
        int rightType = constantType(right);
        // Promotion is recomputed at each step from the running result's type, since an earlier
        // step can change it, for example from int to String.
        int promotedType = binaryPromotedType(leftType,rightType);
        
        left = evaluateInfixExpression(
          expr.getOperatorCode(),
          leftType,
          rightType,
          promotedType,
          left,
          right);
        
        // A null intermediate result becomes TYPE_INVALID, which makes each later step return null
        // as well.
        leftType = constantType(left);
      }
      return left;
    }
    
    // literal
    case 72 : {
      // The token value selects how the literal is boxed; char literals become CharacterNumber,
      // and an int literal's value is narrowed with an int cast from getInteger.
      LexerLiteral literal = ((LiteralExpr)expr).getLiteral();
      if (literal == null) return null;
      switch (literal.getTokenValue()) {
        case 8 : // int
          return Integer.valueOf((int)literal.getInteger());
        case 9 : // long
          return Long.valueOf(literal.getInteger());
        case 10 : // float
          return Float.valueOf((float)literal.getFloat());
        case 11 : // double
          return Double.valueOf(literal.getFloat());
        case 12 : // boolean
          return (literal.getBoolean() ? Boolean.TRUE : Boolean.FALSE); 
        case 13 : // char
          return new CharacterNumber(literal.getChar());
        case 14 : // string
          return literal.getString();
        default :
          return null;
      }
    }
    
    // unary prefix expression
    case 80 : {
      // The operand type is unary-promoted before the operator is chosen, so a byte, short or char
      // operand is computed and returned as an Integer, e.g. -'a' gives Integer -97.
      Object operand = evaluateCached(expr.getFirstOperand());
      int type = unaryPromotedType(constantType(operand));
      switch (expr.getOperatorCode()) {
        // logical complement
        case 41 :
          // Only a boolean operand qualifies; numeric operands promote to at least int and fall to
          // null.
          switch (type) {
            case TYPE_BOOLEAN :
              return ((Boolean)operand).booleanValue()
                ? Boolean.FALSE : Boolean.TRUE;
            default :
              return null;
          }
        // bitwise complement
        case 9 :
          // After promotion only int and long are accepted; float, double and boolean operands
          // give null.
          switch (type) {
            case TYPE_INT :
              return Integer.valueOf(~((Number)operand).intValue());
              case TYPE_LONG :
                return Long.valueOf(~((Number)operand).longValue());
            default:
              return null;
          }
        // negation
        case 37 :
          switch (type) {
            case TYPE_INT :
              return Integer.valueOf(-((Number)operand).intValue());
            case TYPE_LONG :
              return Long.valueOf(-((Number)operand).longValue());
            case TYPE_FLOAT :
              return Float.valueOf(-((Number)operand).floatValue());
            case TYPE_DOUBLE :
              return Double.valueOf(-((Number)operand).doubleValue());
            default :
              return null;
          }
        // unary plus
        case 44 :
          // Long, float and double operands are returned as they are, while smaller types are
          // rebuilt as Integer to reflect promotion, e.g. +'a' gives Integer 97.
          switch (type) {
            case TYPE_INT :
              return Integer.valueOf(((Number)operand).intValue());
            case TYPE_LONG :
              return operand; 
            case TYPE_FLOAT :
              return operand; 
            case TYPE_DOUBLE :
              return operand; 
            default :
              return null;
          }
        default :
          return null;
      }
    }
    
    // takes the value of its single operand
    case 81 : {
      // Reuses the operand's cached result directly, so the same object comes back with no
      // promotion or conversion.
      return evaluateCached(expr.getFirstOperand());
    }

    // cast expression
    case 79 : {
      // The cast path returns a char as Character; it is wrapped back into CharacterNumber because
      // ConstantValue asserts against storing a Character.
      Object value = evaluate(expr.getSecondOperand(), expr.getResolvedType());
      return value instanceof Character ? new CharacterNumber(((Character)value).charValue()) : value;
    }
    
    // conditional expression
    case 76 : {
      // A non-boolean or missing condition makes the whole expression non-constant; both branches
      // are still evaluated, so a non-constant unchosen branch affects the result through its type
      // code.
      Object condition = evaluateCached(expr.getFirstOperand());
      if (constantType(condition) != TYPE_BOOLEAN) {
        return null;
      }
      
      Object left = evaluateCached(expr.getSecondOperand());
      int leftType = constantType(left);
      
      Object right = evaluateCached(expr.getThirdOperand());
      int rightType = constantType(right);
      
      // cases where we can statically determine result
      Object choice = ((Boolean)condition).booleanValue() ? left : right;
      // Equal type codes need no conversion, e.g. true ? 1 : 2 returns Integer 1, and two null
      // branches return null.
      if (leftType == rightType) {
        return choice;
      }
      
      // otherwise we have to go for constant type conversion
      int lesserType;
      Object greater;
      int greaterType;
      // Orders the branches by type code so the switch below only sees pairs with lesserType below
      // greaterType.
      if (leftType < rightType) {
        lesserType = leftType;
        greater = right;
        greaterType = rightType;
      } else {
        lesserType = rightType;
        greater = left;
        greaterType = leftType;
      }
      // Picks the result type from mixed branch types: byte with short gives short, byte or short
      // with char gives int, and long, float or double widen the chosen value; pairs involving
      // boolean, String or a null branch fall to null, and the InternalError branches are
      // reachable only if the codes are reordered.
      switch (greaterType) {
        case TYPE_SHORT :
          switch (lesserType) {
            case TYPE_BYTE :
              return Short.valueOf(((Number)choice).shortValue());
            case TYPE_CHAR :
              return Integer.valueOf(((Number)choice).intValue());
            default :
              throw new InternalError();
          }
        case TYPE_CHAR :
          switch (lesserType) {
            case TYPE_BYTE :
              return Integer.valueOf(((Number)choice).intValue());
            default :
              throw new InternalError();
          }
        case TYPE_INT : {
          // The int branch's own value decides the type: if it fits the other branch's type the
          // result takes that narrower type, e.g. true ? (byte)1 : 100 gives Byte 1 but true ?
          // (byte)1 : 200 gives Integer 1.
          int value = ((Number)greater).intValue();
          switch (lesserType) {
            case TYPE_BYTE :
              return value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE
                   ? Byte.valueOf(((Number)choice).byteValue())
                   : Integer.valueOf(((Number)choice).intValue());
            case TYPE_SHORT :
              return value >= Short.MIN_VALUE && value <= Short.MAX_VALUE
                   ? Short.valueOf(((Number)choice).shortValue())
                   : Integer.valueOf(((Number)choice).intValue());
            case TYPE_CHAR :
              return value >= Character.MIN_VALUE && value <= Character.MAX_VALUE
                   ? new CharacterNumber((char)((Number)choice).intValue())
                   : Integer.valueOf(((Number)choice).intValue());
            default :
              throw new InternalError();
          }
        }
        case TYPE_LONG :
          return Long.valueOf(((Number)choice).longValue());
        case TYPE_FLOAT :
          return Float.valueOf(((Number)choice).floatValue());
        case TYPE_DOUBLE :
          return Double.valueOf(((Number)choice).doubleValue());
        default :
          return null;
      }

    }
    default : {
      return null;
    }
    }
  }

  /**
   * Applies one binary operator to two already evaluated operands; most operators choose their
   * arithmetic from promotedType, while && and || check the operand types directly and shifts use
   * the left operand's unary promotion, with null returned whenever the types do not fit the
   * operator.
   */
  private static Object evaluateInfixExpression(
    int operatorCode,
    int leftType,
    int rightType,
    int promotedType,
    Object left,
    Object right) {
    switch (operatorCode) {
      
      // bitwise and boolean logical operators
      case 7 : // &
        switch (promotedType) {
          case TYPE_INT :
            return Integer.valueOf(((Number)left).intValue() & ((Number)right).intValue());
          case TYPE_LONG :
            return Long.valueOf(((Number)left).longValue() & ((Number)right).longValue());
          case TYPE_BOOLEAN :
            // Boolean promotion also results when a boolean meets a number, as in true & 1, so
            // both operand codes must match before the values are cast to Boolean.
            return leftType == rightType
              ? ((Boolean)left).booleanValue() & ((Boolean)right).booleanValue() 
                  ? Boolean.TRUE : Boolean.FALSE
              : null;
          default :
            return null;
        }
      case 10 : // |
        switch (promotedType) {
          case TYPE_INT :
            return Integer.valueOf(((Number)left).intValue() | ((Number)right).intValue());
          case TYPE_LONG :
            return Long.valueOf(((Number)left).longValue() | ((Number)right).longValue());
          case TYPE_BOOLEAN :
            return leftType == rightType
              ? ((Boolean)left).booleanValue() | ((Boolean)right).booleanValue() 
                  ? Boolean.TRUE : Boolean.FALSE
              : null;
          default :
            return null;
        }
      case 12 : // ^
        switch (promotedType) {
          case TYPE_INT :
            return Integer.valueOf(((Number)left).intValue() ^ ((Number)right).intValue());
          case TYPE_LONG :
            return Long.valueOf(((Number)left).longValue() ^ ((Number)right).longValue());
          case TYPE_BOOLEAN :
            return leftType == rightType
              ? ((Boolean)left).booleanValue() ^ ((Boolean)right).booleanValue()
                  ? Boolean.TRUE : Boolean.FALSE
              : null;
            default :
              return null;
        }
        
      // equality is based on promotedType
      case 20 : // ==
        switch (promotedType) {
          case TYPE_INT:
            return ((Number)left).intValue() == ((Number)right).intValue() ? Boolean.TRUE
                  : Boolean.FALSE;
          case TYPE_LONG:
            return ((Number)left).longValue() == ((Number)right).longValue() ? Boolean.TRUE
                  : Boolean.FALSE;
          case TYPE_FLOAT:
            return ((Number)left).floatValue() == ((Number)right).floatValue() ? Boolean.TRUE
                  : Boolean.FALSE;
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() == ((Number)right).doubleValue() ? Boolean.TRUE
                  : Boolean.FALSE;
          case TYPE_BOOLEAN:
            return leftType == rightType
                  ? left.equals(right) ? Boolean.TRUE : Boolean.FALSE
                  : null;
          // Strings compare by identity, so the result is TRUE only for the same instance; results
          // of the + case are interned, so two equal concatenations share one instance.
          case TYPE_STRING:
            return leftType == rightType
                  ? left == right ? Boolean.TRUE : Boolean.FALSE
                  : null;
          default:
            return null;
        }
      case 3 : // &&
        // Both operands are already evaluated at this point, so there is no short-circuiting; each
        // must be boolean or the result is null.
        switch (leftType) {
          case TYPE_BOOLEAN :
            return rightType == TYPE_BOOLEAN
              ? ((Boolean)left).booleanValue() && ((Boolean)right).booleanValue()
                  ? Boolean.TRUE : Boolean.FALSE
              : null;
          default :
            return null;
        }
      case 43 : // ||
        switch (leftType) {
          case TYPE_BOOLEAN :
            return rightType == TYPE_BOOLEAN
              ? ((Boolean)left).booleanValue() || ((Boolean)right).booleanValue()
                  ? Boolean.TRUE : Boolean.FALSE
              : null;
          default :
            return null;
        }
      case 42 : // !=
        switch (promotedType) {
          case TYPE_INT:
            return ((Number)left).intValue() != ((Number)right).intValue() ? Boolean.TRUE : Boolean.FALSE;
          case TYPE_LONG:
            return ((Number)left).longValue() != ((Number)right).longValue() ? Boolean.TRUE : Boolean.FALSE;
          case TYPE_FLOAT:
            return ((Number)left).floatValue() != ((Number)right).floatValue() ? Boolean.TRUE : Boolean.FALSE;
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() != ((Number)right).doubleValue() ? Boolean.TRUE
                  : Boolean.FALSE;
          case TYPE_BOOLEAN:
            return leftType == rightType
                  ? left.equals(right) ? Boolean.FALSE : Boolean.TRUE
                  : null;
          case TYPE_STRING:
            return leftType == rightType
                  ? left != right ? Boolean.TRUE : Boolean.FALSE
                  : null;
          default:
            return null;
        }
      
      // relational is based on promotedType
      case 22 : // >
        switch (promotedType) {
          case TYPE_INT:
            // Relational results are autoboxed Booleans; chars compare by code point since
            // promotion makes them at least int.
            return ((Number)left).intValue() > ((Number)right).intValue();
          case TYPE_LONG:
            return ((Number)left).longValue() > ((Number)right).longValue();
          case TYPE_FLOAT:
            return ((Number)left).floatValue() > ((Number)right).floatValue();
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() > ((Number)right).doubleValue();
          default:
            return null;
        }
      case 21 : // >=
        switch (promotedType) {
          case TYPE_INT:
            return ((Number)left).intValue() >= ((Number)right).intValue();
          case TYPE_LONG:
            return ((Number)left).longValue() >= ((Number)right).longValue();
          case TYPE_FLOAT:
            return ((Number)left).floatValue() >= ((Number)right).floatValue();
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() >= ((Number)right).doubleValue();
          default:
            return null;
        }
      case 30 : // <
        switch (promotedType) {
          case TYPE_INT:
            return ((Number)left).intValue() < ((Number)right).intValue();
          case TYPE_LONG:
            return ((Number)left).longValue() < ((Number)right).longValue();
          case TYPE_FLOAT:
            return ((Number)left).floatValue() < ((Number)right).floatValue();
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() < ((Number)right).doubleValue();
          default:
            return null;
        }
      case 25 : // <=
        switch (promotedType) {
          case TYPE_INT:
            return ((Number)left).intValue() <= ((Number)right).intValue();
          case TYPE_LONG:
            return ((Number)left).longValue() <= ((Number)right).longValue();
          case TYPE_FLOAT:
            return ((Number)left).floatValue() <= ((Number)right).floatValue();
          case TYPE_DOUBLE:
            return ((Number)left).doubleValue() <= ((Number)right).doubleValue();
          default:
            return null;
        }
      
      // arithmetic is based on promotedType  
      case 1 : // +
        switch (promotedType) {
          case TYPE_INT:
            return Integer.valueOf(((Number)left).intValue()
                  + ((Number)right).intValue());
          case TYPE_LONG:
            return Long.valueOf(((Number)left).longValue()
                  + ((Number)right).longValue());
          case TYPE_FLOAT:
            return Float.valueOf(((Number)left).floatValue()
                  + ((Number)right).floatValue());
          case TYPE_DOUBLE:
            return Double.valueOf(((Number)left).doubleValue()
                  + ((Number)right).doubleValue());
          case TYPE_STRING:
            // Reached when either operand is a String, since that code outranks the numeric and
            // boolean ones; the empty-string prefix forces string conversion, e.g. "s" + 'c' gives
            // "sc" via CharacterNumber.toString and true + "s" gives "trues".
            return ("" + left + right).intern();
          default:
            return null;
        }
      case 31 : // -
        switch (promotedType) {
          case TYPE_INT:
            return Integer.valueOf(((Number)left).intValue()
                  - ((Number)right).intValue());
          case TYPE_LONG:
            return Long.valueOf(((Number)left).longValue()
                  - ((Number)right).longValue());
          case TYPE_FLOAT:
            return Float.valueOf(((Number)left).floatValue()
                  - ((Number)right).floatValue());
          case TYPE_DOUBLE:
            return Double.valueOf(((Number)left).doubleValue()
                  - ((Number)right).doubleValue());
          default:
            return null;
        }
      case 35 : // *
        switch (promotedType) {
          case TYPE_INT:
            return Integer.valueOf(((Number)left).intValue()
                  * ((Number)right).intValue());
          case TYPE_LONG:
            return Long.valueOf(((Number)left).longValue()
                  * ((Number)right).longValue());
          case TYPE_FLOAT:
            return Float.valueOf(((Number)left).floatValue()
                  * ((Number)right).floatValue());
          case TYPE_DOUBLE:
            return Double.valueOf(((Number)left).doubleValue()
                  * ((Number)right).doubleValue());
          default:
            return null;
        }
      case 17 : // /
        switch (promotedType) {
          case TYPE_INT: {
            // Integer division by zero is not treated as a constant and yields null instead of
            // throwing, e.g. 1 / 0 gives null.
            int rightPrime = ((Number)right).intValue();
            return rightPrime != 0
                   ? Integer.valueOf(((Number)left).intValue() / rightPrime)
                   : null;
          }
          case TYPE_LONG: {
            long rightPrime = ((Number)right).longValue();
            return rightPrime != 0
                   ? Long.valueOf(((Number)left).longValue() / rightPrime)
                   : null;
          }
          case TYPE_FLOAT: {
            float leftPrime = ((Number)left).floatValue();
            float rightPrime = ((Number)right).floatValue();
            // Floating division by zero is resolved by the sign of the dividend: 1.0f / 0 gives
            // positive infinity, -1.0f / 0 negative infinity, and 0.0f / 0 or a NaN dividend gives
            // NaN.
            if (rightPrime == 0) {
              if (leftPrime > 0) return Float.POSITIVE_INFINITY;
              else if (leftPrime < 0) return Float.NEGATIVE_INFINITY;
              else return Float.NaN;
            } else {
              return leftPrime / rightPrime;
            }
          }
          case TYPE_DOUBLE: {
            double leftPrime = ((Number)left).doubleValue();
            double rightPrime = ((Number)right).doubleValue();
            if (rightPrime == 0) {
              if (leftPrime > 0) return Double.POSITIVE_INFINITY;
              else if (leftPrime < 0) return Double.NEGATIVE_INFINITY;
              else return Double.NaN;
            } else {
              return leftPrime / rightPrime;
            }
          }
          default:
            return null;
        }
      case 33 : // %
        switch (promotedType) {
        case TYPE_INT: {
          // Remainder by zero yields null for each numeric type, e.g. 5 % 0 and 5.0 % 0 both give
          // null.
          int rightPrime = ((Number)right).intValue();
          return rightPrime != 0
                 ? Integer.valueOf(((Number)left).intValue() % rightPrime)
                 : null;
        }
        case TYPE_LONG: {
          long rightPrime = ((Number)right).longValue();
          return rightPrime != 0
                 ? Long.valueOf(((Number)left).longValue() % rightPrime)
                 : null;
        }
        case TYPE_FLOAT: {
          float rightPrime = ((Number)right).floatValue();
          return rightPrime != 0
                 ? Float.valueOf(((Number)left).floatValue() % rightPrime)
                 : null;
        }
        case TYPE_DOUBLE: {
          double rightPrime = ((Number)right).doubleValue();
          return rightPrime != 0
                 ? Double.valueOf(((Number)left).doubleValue() % rightPrime)
                 : null;
        }
        default:
          return null;
        }
        
      // shift is based on left-hand unary promotion
      case 28 : // <<
        // The result type follows the left operand alone and the right operand only needs a code
        // from byte to long, its intValue being the distance; e.g. 1 << 40L gives Integer 256
        // because Java masks an int shift distance to five bits, while 1L << 40 gives a Long.
        switch (unaryPromotedType(leftType)) {
          case TYPE_INT :
            return rightType <= TYPE_LONG
                 ? Integer.valueOf(((Number)left).intValue() << ((Number)right).intValue())
                 : null;
          case TYPE_LONG :
            return rightType <= TYPE_LONG
                 ? Long.valueOf(((Number)left).longValue() << ((Number)right).intValue())
                 : null;
          default :
            return null;
        }
      case 51 : // >>
        switch (unaryPromotedType(leftType)) {
          case TYPE_INT :
            return rightType <= TYPE_LONG
                 ? Integer.valueOf(((Number)left).intValue() >> ((Number)right).intValue())
                 : null;
          case TYPE_LONG :
            return rightType <= TYPE_LONG
                 ? Long.valueOf(((Number)left).longValue() >> ((Number)right).intValue())
                 : null;
          default :
            return null;
        }
      case 56 : // >>>
        switch (unaryPromotedType(leftType)) {
          case TYPE_INT :
            return rightType <= TYPE_LONG
                 ? Integer.valueOf(((Number)left).intValue() >>> ((Number)right).intValue())
                 : null;
          case TYPE_LONG :
            return rightType <= TYPE_LONG
                 ? Long.valueOf(((Number)left).longValue() >>> ((Number)right).intValue())
                 : null;
          default :
            return null;
        }
      default :
        return null;
    }
  }
}
