/*
 * Tracks the namespace contexts in scope while a DOM subtree is streamed, one context per element.
 * setStartingNamespaceContext must come before init, and init before any pushContext. Each element
 * then takes pushContext, addNamespace and addAttributeName calls, then computeNamespaces, and
 * finally popContext when it ends. computeNamespaces hands the in-scope namespaces and the marked
 * element and attribute names to the builder, which writes a delta into a cache entry.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.NamespaceContextStack;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;

public final class DomInheritedNamespaceManager {

  private NamespaceContextStack namespaceContextStack;
  private NamespaceContext startingNamespaceContext;
  private TokenBuffer nsBuffer = new TokenBuffer();
  private InScopeNamespacesBuilder nsBuilder = new InScopeNamespacesBuilder(BasicTokenFactory.INSTANCE, nsBuffer);

  private List<QNameToken> attributeNames;
  private QNameToken currentElementName;

  public DomInheritedNamespaceManager() {
    startingNamespaceContext = null;
  }

  public void init() {
    namespaceContextStack = new NamespaceContextStack(startingNamespaceContext);
  }

  /**
   * Starts a fresh context for a new element and discards the previous element's namespace buffer
   * and attribute names.
   */
  public void pushContext(QNameToken context) {
    namespaceContextStack.push();

    currentElementName = context;
    nsBuffer.clear();

    if (this.attributeNames != null) {
      this.attributeNames.clear();
    }
  }

  public void setCurrentElementName(QNameToken currentElementName) {
    this.currentElementName = currentElementName;
  }

  public NamespaceContext getContext() {
    return namespaceContextStack.getCurrent();
  }

  public void popContext() {
    namespaceContextStack.pop();
  }

  public void addNamespace(NamespaceToken ns) {
    getContext().addNamespace(ns);
  }

  public void addAttributeName(QNameToken atrrName) {
    if (attributeNames == null) {
      attributeNames = new ArrayList<>();
    }
    attributeNames.add(atrrName);
  }

  /**
   * The buffer is refilled from the current context, then the element name and each recorded
   * attribute name are marked before the builder writes its delta into currentCacheEntry.
   */
  public void computeNamespaces(TokenBuffer currentCacheEntry) {
    getContext().createInScopeNamespaces(nsBuffer);

    nsBuilder.reset(nsBuffer);
    nsBuilder.markNodeName(currentElementName);

    if (attributeNames != null) {
      if (attributeNames.size() > 0) {
        for (int i = 0; i < attributeNames.size(); i++) {
          nsBuilder.markNodeName(attributeNames.get(i));
        }
      }
    }

    nsBuilder.buildDelta(currentCacheEntry);
  }

  /**
   * Takes effect only at the next init, which builds the stack on top of this context.
   */
  public void setStartingNamespaceContext(NamespaceContext namespaceContext) {
    startingNamespaceContext = namespaceContext;
  }
}
