/*
 * Pairs a binding-type code with an arbitrary object so a Sym can carry it as a NodeBinding; both
 * are set once at construction and only read afterwards.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.model.NodeBinding;

/**
 * Holds a reference to a JavaObject for binding.
 *
 *
 * @see Sym#setInternalBinding(InternalBinding)
 */
public class ObjectBinding<T> implements NodeBinding
{
  private T object;
  private int bindingType;

  public ObjectBinding(int bindingType, T object)
  {
    this.object = object;
    this.bindingType = bindingType;
  }

  public T getObject()
  {
    return object;
  }

  @Override
  public int getBindingType()
  {
    return bindingType;
  }
}
