package oracle.xml.xquery.context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of namespace contexts. Create a default and push/pop as needed.
 */
public final class NamespaceContextStack
{
  List<NamespaceContext> stack = new ArrayList<NamespaceContext>(); 
  int index;
  int size;
  
  public NamespaceContextStack() {
    //need to call push at least once
    index = -1;
    size = 0;
  }
  
  public NamespaceContextStack(NamespaceContext top)
  {
    //start with the given context on top
    stack.add(top);
    index = 0;
    size = 1;
  }

  
  public void push()
  {
    ++index;
    if (index == size) {
      //the bottom context has no parent
      NamespaceContext parent = null;
      if (index != 0)
        parent = stack.get(index-1);
      NamespaceContext ctx = new NamespaceContext(parent);
      stack.add(ctx);
      ++size;
    } else {
       // A reused slot keeps the parent link set when it was first created, which is always the
       // slot below it.
       stack.get(index).clear(); //reuse and clear
       stack.get(index).setActive(true);
    }
  }
  
  public void pop()
  {
    // The popped context stays in the list for reuse by the next push. Popping past the bottom
    // makes getCurrent throw.
    --index;
  }
  
  public NamespaceContext getCurrent()
  {
    return stack.get(index);
  }
}
