/*
 * Applies in-place updates to a store of linked node tokens: inserting token sequences before,
 * after or inside a node, deleting, renaming, and replacing nodes, values or element content. Each
 * node points to its parent, its first content token and its left and right siblings, and every
 * edit rewires those pointers directly. Edits call removeType to drop type annotations up the
 * ancestor chain, and may record namespace bindings per node in propagationLists. finalizeChanges
 * must run after a batch of edits: it clears m_idIndex, pushes the recorded bindings down to
 * descendants, merges or removes text tokens, and then renumbers positions and sizes across
 * m_roots.
 */
package oracle.xml.xquery.storeimpl.adv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.store.MutableDataSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_BooleanToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AdvMutableSource extends AdvSource implements MutableDataSource
{
  /**
   * Pending namespace propagation, keyed by the node whose bindings were recorded; lists are
   * created lazily by getNamespacePropList, consumed by propagateNamespaces during finalizeChanges
   * and cleared there, so each batch starts empty.
   */
  Map<AdvStoreNodeToken, List<NamespaceBinding>> propagationLists;


  public AdvMutableSource(DataSourceIdManager provider)
  {
    // Takes a fresh id from the provider and delegates to the two-argument constructor.
    this(provider, provider.create());
  }

  public AdvMutableSource(DataSourceIdManager provider, int id)
  {
    super(provider, id);
    propagationLists = new HashMap<AdvStoreNodeToken, List<NamespaceBinding>>();
  }

  public void insertAfter(Identifier nodeId, TokenIterator tokens, boolean propagate)
    throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;
    AdvStoreNodeToken parent = node.getParent();
    AdvStoreNodeToken right = node.getRight();
    // The parent's untyped status is read before removeType can change it, so the new tokens are
    // built against the parent's type as it was before the edit.
    List roots = appendInternal(tokens, this.isUntyped(parent), parent);
    if (this.containsElementOrText(roots))
      this.removeType(parent);
    // The token stream must yield at least one root, since both ends of the new sequence are taken
    // from the list; only those two ends are linked to the neighbours here.
    AdvStoreNodeToken firstToken = (AdvStoreNodeToken)roots.get(0);
    AdvStoreNodeToken lastToken = (AdvStoreNodeToken)roots.get(roots.size() - 1);

    // When node was the last sibling there is nothing to the right, and the new sequence simply
    // becomes the tail.
    if (right != null)
    {
      lastToken.setRight(right);
      right.setLeft(lastToken);
    }

    node.setRight(firstToken);
    firstToken.setLeft(node);
    if (propagate)
      this.markAllForPropagation(parent);
  }

  public void insertBefore(Identifier nodeId, TokenIterator tokens, boolean propagate)
    throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;
    AdvStoreNodeToken parent = node.getParent();
    AdvStoreNodeToken left = node.getLeft();
    List roots = appendInternal(tokens, this.isUntyped(parent), parent);
    if (this.containsElementOrText(roots))
      this.removeType(parent);
    AdvStoreNodeToken firstToken = (AdvStoreNodeToken)roots.get(0);
    AdvStoreNodeToken lastToken = (AdvStoreNodeToken)roots.get(roots.size() - 1);

    // With no left sibling, node was the parent's first content, so the new first token takes that
    // place.
    if (left == null)
    {
      parent.setFirstContent(firstToken);
    }
    else
    {
      left.setRight(firstToken);
      firstToken.setLeft(left);
    }

    node.setLeft(lastToken);
    lastToken.setRight(node);
    if (propagate)
      this.markAllForPropagation(parent);
  }


  /**
   * Propagation starts at the children of each recorded node, never the node itself, because the
   * recorded bindings are already in scope on that node.
   */
  private void propagateNamespaces()
  {
    Iterator<Entry<AdvStoreNodeToken, List<NamespaceBinding>>> i =
      this.propagationLists.entrySet().iterator();
    while (i.hasNext())
    {
      Entry<AdvStoreNodeToken, List<NamespaceBinding>> next =  i.next();
      // add propagating namespaces to children
      AdvStoreNodeToken root = next.getKey();
      List propList = next.getValue();
      AdvStoreNodeToken child = this.getFirstChild(root);
      while (child != null)
      {
        this.propagateNamespaces(child, propList);
        child = this.getNextSibling(child);
      }
    }
    this.propagationLists.clear();
  }

  /**
   * Recursive step, which does nothing unless the node's effective kind is 20483. Bindings are
   * keyed by prefix, with a null prefix mapped to the empty string, so a later binding for the
   * same prefix replaces an earlier one. The prefix of the node's own name and the prefixes of its
   * leading content tokens are removed; the rest are inserted here and passed on, so a prefix
   * redeclared on a node stops flowing below it. Example: outer {p, q} on a node named p:x whose
   * leading token has prefix q leaves nothing, and the walk returns early.
   */
  private void propagateNamespaces(AdvStoreNodeToken root,
    Collection<NamespaceBinding> outer)
  {
    short rootKind = Token.Kind.getEffectiveKind(root);
    if (rootKind != 20483)
      return;

    // compute the set of all propagating namespaces that should be added to
    // the children
    Map<String, NamespaceBinding> propagatedNsps = new HashMap<String, NamespaceBinding>();
    Iterator<NamespaceBinding> c = outer.iterator();
    while (c.hasNext())
    {
      NamespaceBinding nsb = c.next();
      propagatedNsps.put(nsb.getPrefix()==null?"":nsb.getPrefix(), nsb);
    }

    NamespaceBinding rootQName = ((FullNodeToken)root).getQName();
    propagatedNsps.remove(rootQName.getPrefix()==null?"":rootQName.getPrefix());

    // remove the namespaces defined in root
    AdvStoreNodeToken child = root.getFirstContent();
    // Only the leading run of tokens of kind 4098 or 20481 is inspected; the first token of
    // another kind ends the scan, and the scan also stops early once nothing is left to remove.
    while (child != null && propagatedNsps.size() > 0)
    {
      short childKind = Token.Kind.getEffectiveKind(child);
      NamespaceBinding curr;
      if (childKind == 4098)
        curr = (NamespaceToken)child;
      else if (childKind == 20481)
        curr = ((FullNodeToken)child).getQName();
      else
        break;
      propagatedNsps.remove(curr.getPrefix()==null?"":curr.getPrefix());
      child = child.getRight();
    }

    if (propagatedNsps.size() == 0)
      return;
    // add propagating namespaces to children
    Collection<NamespaceBinding> newPropList = propagatedNsps.values();
    this.insertNamespaces(root, newPropList);
    child = this.getFirstChild(root);
    while (child != null)
    {
      this.propagateNamespaces(child, newPropList);
      child = this.getNextSibling(child);
    }
  }

  /**
   * New namespace tokens go in front of the existing content, in the iteration order of
   * nsBindings: the first becomes the first content, and each later one is linked after the
   * previous new token. Their positions are left unset until fixIdsAndSize runs.
   */
  private void insertNamespaces(AdvStoreNodeToken root,
                                Collection<NamespaceBinding> nsBindings)
  {
    // add new namespaces to root
    AdvStoreNodeToken left = null;
    Iterator<NamespaceBinding> c = nsBindings.iterator();
    while (c.hasNext())
    {
      NamespaceBinding nsb = c.next();
      AdvStoreNamespaceToken newNsToken = new AdvStoreNamespaceToken(this, nsb);
      newNsToken.setParent(root);
      if (left == null)
      {
        AdvStoreNodeToken first = root.getFirstContent();
        newNsToken.setRight(first);
        if (first != null)
          first.setLeft(newNsToken);
        root.setFirstContent(newNsToken);
      }
      else
      {
        AdvStoreNodeToken right = left.getRight();
        if (right != null)
          right.setLeft(newNsToken);
        newNsToken.setRight(right);
        newNsToken.setLeft(left);
        left.setRight(newNsToken);
      }
      left = newNsToken;
    }
  }


  /**
   * The target node itself is marked for propagation, since the new content sits directly under
   * it.
   */
  public final void insertIntoAsFirst(Identifier nodeId, TokenIterator tokens,
    boolean propagate) throws XQueryException
  {
    this.insertIntoAsFirstInternal(nodeId, tokens);
    if (propagate)
      this.markAllForPropagation((AdvStoreNodeToken)nodeId);
  }


  /**
   * New content goes after the leading tokens found by getLastAttr and before the old first child,
   * so those leading tokens stay at the front. Propagation is left to the callers.
   */
  private final void insertIntoAsFirstInternal(Identifier nodeId,
    TokenIterator tokens)
    throws XQueryException
  {
    AdvStoreNodeToken root = (AdvStoreNodeToken)nodeId;

    // search for the last attribute
    AdvStoreNodeToken lastAttribute = getLastAttr(root);

    // The old first child is captured before appendInternal runs so it can be linked after the
    // last new root.
    AdvStoreNodeToken oldFirst = lastAttribute == null ?
      root.getFirstContent() : lastAttribute.getRight();

    // insert
    List roots = appendInternal(tokens, this.isUntyped(root), root);
    if (this.containsElementOrText(roots))
      this.removeType(root);
    AdvStoreNodeToken newFirst = (AdvStoreNodeToken)roots.get(0);
    AdvStoreNodeToken newLast = (AdvStoreNodeToken)roots.get(roots.size()-1);

    if (lastAttribute == null)
    {
      root.setFirstContent(newFirst);
    }
    else
    {
      lastAttribute.setRight(newFirst);
      newFirst.setLeft(lastAttribute);
    }

    if (oldFirst != null)
    {
      oldFirst.setLeft(newLast);
      newLast.setRight(oldFirst);
    }
    return;
  }

  public final void insertIntoAsLast(Identifier nodeId, TokenIterator tokens,
    boolean propagate) throws XQueryException
  {
    AdvStoreNodeToken root = (AdvStoreNodeToken)nodeId;
    // Walks the sibling chain from the first content to find the current last token.
    AdvStoreNodeToken oldLast = root.getFirstContent();
    while (oldLast != null && oldLast.getRight() != null)
      oldLast = oldLast.getRight();
    List roots = appendInternal(tokens, this.isUntyped(root), root);
    if (this.containsElementOrText(roots))
      this.removeType(root);
    AdvStoreNodeToken newFirst = (AdvStoreNodeToken)roots.get(0);
    if (oldLast != null)
    {
      oldLast.setRight(newFirst);
      newFirst.setLeft(oldLast);
    }

    if (propagate)
      this.markAllForPropagation(root);
  }

  /**
   * Reuses the as-first insertion so the new tokens join the leading run ahead of the children,
   * and always drops the element's type. For propagation the attrs iterator is opened a second
   * time and read again, so it must support being reopened after appendInternal has read it;
   * QNames of tokens of kind 4101 or 20481 are recorded.
   */
  public final void insertAttributes(Identifier nodeId, TokenIterator attrs,
    boolean propagate) throws XQueryException
  {
    this.insertIntoAsFirstInternal(nodeId, attrs);

    AdvStoreNodeToken parent = (AdvStoreNodeToken)nodeId;
    this.removeType(parent);

    if (propagate)
    {
      List propList = this.getNamespacePropList(parent);
      attrs.open();
      while (attrs.hasNext())
      {
        Token token = attrs.next();
        if (token.getKind() == 4101)
          this.markNamespace(propList, ((FullNodeToken)token).getQName());
        else
        if (token.getKind() == 20481)
          this.markNamespace(propList, ((BeginAttributeToken)token).getQName());
      }
      attrs.close();
    }
  }

  /**
   * A node without a parent is left as it is. The node is unlinked first. If its effective kind is
   * 20481 and its prefixed name is not already bound on the parent, a namespace token for that
   * binding is added to the parent so the prefix stays declared there.
   */
  public final void delete(Identifier nodeId) throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;
    AdvStoreNodeToken parent = node.getParent();
    if (parent == null)
      return;

    this.deleteInternal(node);

    // if the namespace of a deleted attribute is not defined in the parent, add it
    if (Token.Kind.getEffectiveKind(node) == 20481)
    {
      NamespaceBinding qName = ((FullNodeToken)node).getQName();
      if (qName.getPrefix() != null && !this.hasDefinition((AdvStoreElementToken)parent, qName))
      {
        insertNamespaces(parent, Collections.singleton(qName));
      }
    }

    // The parent's type is dropped only when the parent has kind 20483 and the removed node has
    // kind 20483, 4100 or 20481.
    if (Token.Kind.getEffectiveKind(parent) == 20483)
    {
      short nodeKind = Token.Kind.getEffectiveKind(node);
      if (nodeKind == 20483 ||
        nodeKind == 4100 ||
        nodeKind == 20481)
      {
        this.removeType(parent);
      }
    }
  }

  /**
   * Only kinds 20483, 20481 and 4099 are renamed, and any other kind is ignored. For the first two
   * kinds the type is dropped. When the old binding would no longer be declared, it is kept as an
   * explicit namespace token, on the element itself or on the attribute's parent. For the
   * attribute case the namespace work happens only when the node has a parent.
   */
  public void rename(Identifier nodeId, QNameToken qName, boolean propagate)
    throws XQueryException
  {
    AdvStoreNodeToken inView = (AdvStoreNodeToken)nodeId;
    short kind = Token.Kind.getEffectiveKind(inView);
    if (kind == 20483)
    {
      AdvStoreElementToken element = (AdvStoreElementToken)inView;
      NamespaceBinding oldQName = element.getQName();
      element.setQName(qName);
      this.removeType(inView);
      // the namespace for the old name is not defined in the element, then add it
      if (!Pair.nullEquals(oldQName.getPrefix(), qName.getPrefix()) &&
        !qName.equals(oldQName) &&
        !hasDefinition((AdvStoreElementToken)inView, oldQName))
      {
        this.insertNamespaces(inView, Collections.singleton(oldQName));
      }
      if(propagate)
      {
        List propList = this.getNamespacePropList(inView);
        this.markNamespace(propList, qName);
      }
    }
    else if (kind == 20481)
    {
      AdvStoreAttributeToken attribute = (AdvStoreAttributeToken)inView;
      NamespaceBinding oldQName = attribute.getQName();
      attribute.setQName(qName);
      this.removeType(inView);
      if(inView.getParent() != null)
      {
        // the namespace for the old name is not defined in the parent, then add it
        if (oldQName.getPrefix() != null &&
          !bindingsEqual(qName, oldQName) &&
          !hasDefinition((AdvStoreElementToken)inView.getParent(), oldQName))
        {
          insertNamespaces(inView.getParent(), Collections.singleton(oldQName));
        }
        if (propagate)
        {
          List propList = this.getNamespacePropList(inView.getParent());
          this.markNamespace(propList, qName);
        }
      }
    }
    else if (kind == 4099)
    {
      AdvStorePIToken pi = (AdvStorePIToken)inView;
      pi.setQName(qName);
    }
  }

  /**
   * Keeps propList free of duplicates: unprefixed bindings are ignored, and a binding is added
   * only if no entry has both the same prefix and the same URI.
   */
  private void markNamespace(List<NamespaceBinding> propList, NamespaceBinding nspace)
  {
    if (nspace.getPrefix() == null)
      return;
    Iterator<NamespaceBinding> p = propList.iterator();
    while (p.hasNext())
    {
      NamespaceBinding next = p.next();
      if (nspace.getPrefix().equals(next.getPrefix()) &&
          nspace.getURI().equals(next.getURI()))
        return;
    }
    propList.add(nspace);
  }

  /**
   * Builds the replacement under the parent, then splices it between the old node's neighbours. An
   * empty replacement just removes the node. The old node ends with no parent and no sibling
   * links.
   */
  public final void replaceNode(Identifier nodeId, TokenIterator tokens,
    boolean propagate) throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;
    AdvStoreNodeToken parent = getParent(node);
    List roots = appendInternal(tokens, this.isUntyped(parent), parent);
    boolean elemOrText = this.containsElementOrText(roots);

    // link neighbors to given tokens
    node.setParent(null);
    AdvStoreNodeToken left = node.getLeft();
    AdvStoreNodeToken right = node.getRight();
    AdvStoreNodeToken firstChild = parent.getFirstContent();

    // With no replacement roots, the neighbours are joined to each other, and the parent's first
    // content moves to the right sibling if node was first.
    if (roots.size() == 0)
    {
      if (firstChild == node)
        parent.setFirstContent(right);
      if (left != null)
        left.setRight(right);
      if (right != null)
        right.setLeft(left);
    }
    else
    {
      if (firstChild == node)
        parent.setFirstContent((AdvStoreNodeToken)roots.get(0));
      if (left != null)
      {
        AdvStoreNodeToken newF = (AdvStoreNodeToken)roots.get(0);
        left.setRight(newF);
        newF.setLeft(left);
      }
      if (right != null)
      {
        AdvStoreNodeToken newL =(AdvStoreNodeToken)roots.get(roots.size()-1);
        right.setLeft(newL);
        newL.setRight(right);
      }
    }
    node.setLeft(null);
    node.setRight(null);

    // if the replaced node is an element, attribute or text, or any of the
    // roots is an element or a text, the type of the parent must be removed
    short nodeKind = Token.Kind.getEffectiveKind(node);
    // The parent's type is dropped when the replaced node has kind 20483, 20481 or 4100, or when
    // any new root has kind 20483 or 4100.
    if (nodeKind == 20483 ||
        nodeKind == 20481 ||
        nodeKind == 4100 ||
        elemOrText)
    {
      this.removeType(parent);
    }
    // handle namespaces
    if (nodeKind == 20481)
    {
      NamespaceBinding qName = ((FullNodeToken)node).getQName();
      // the namespace must be defined in the element if it is not there
      if (qName.getPrefix() != null &&
          !this.hasDefinition((AdvStoreElementToken)parent, qName) )
      {
        this.insertNamespaces(parent, Collections.singleton(qName));
      }
    }
    // Propagation is recorded only when the replaced node has kind 20481; each new root is then
    // cast to FullNodeToken for its QName.
    if (propagate && nodeKind == 20481)
    {
      List propList = this.getNamespacePropList(parent);
      Iterator<AdvStoreNodeToken> r = roots.iterator();
      while (r.hasNext())
        this.markNamespace(propList,((FullNodeToken)r.next()).getQName());
    }
  }

  /**
   * Records, for a node of kind 20483, its own QName (added directly, without the duplicate and
   * prefix checks of markNamespace) and then the bindings of its leading run of kind 4098 and
   * 20481 tokens.
   */
  private void markAllForPropagation(AdvStoreNodeToken root)
  {
    if (Token.Kind.getEffectiveKind(root) != 20483)
      return;
    List propList = this.getNamespacePropList(root);
    propList.add(((FullNodeToken)root).getQName());
    NamespaceBinding nspace;
    AdvStoreNodeToken token = root.getFirstContent();
    while (token != null)
    {
      short kind = Token.Kind.getEffectiveKind(token);
      if (kind == 4098)
        nspace = ((NamespaceToken)token);
      else
      if (kind == 20481)
        nspace = ((FullNodeToken)token).getQName();
      else
        break; // all propagating namespaces have already been added
      this.markNamespace(propList, nspace);
      token = token.getRight();
    }
  }

  /**
   * Returns the list for node, creating and registering an empty one on first use so later calls
   * add to the same list.
   */
  private final List<NamespaceBinding> getNamespacePropList(AdvStoreNodeToken node)
  {
    List<NamespaceBinding> propList = this.propagationLists.get(node);
    if (propList == null)
    {
      propList = new ArrayList<NamespaceBinding>();
      this.propagationLists.put(node, propList);
    }
    return propList;
  }

  /**
   * Compares both URI and prefix with Pair.nullEquals, so two null prefixes are equal.
   */
  private static boolean bindingsEqual(NamespaceBinding left, NamespaceBinding right)
  {
    return Pair.nullEquals(left.getURI(), right.getURI()) &&
           Pair.nullEquals(left.getPrefix(), right.getPrefix());
  }

  /**
   * A binding counts as defined if it matches the element's own name, or any token in the leading
   * run of kind 4098 (compared with NamespaceBinding.equals) or kind 20481 (compared by URI and
   * prefix). The scan ends at the first token of another kind.
   */
  private boolean hasDefinition(AdvStoreElementToken root, NamespaceBinding nspace)
  {
    if (bindingsEqual(nspace, root.getQName()))
      return true;
    AdvStoreNodeToken child = root.getFirstContent();
    NamespaceBinding curr;
    while (child != null)
    {
      short childKind = Token.Kind.getEffectiveKind(child);
      if (childKind == 4098)
      {
        if (nspace.equals(child))
          return true;
      }
      else if (childKind == 20481)
      {
        curr = ((FullNodeToken)child).getQName();
        if (bindingsEqual(nspace, curr))
          return true;
      }
      else break;
      child = child.getRight();
    }
    return false;
  }

  public void replaceValue(Identifier nodeId, String stringValue)
    throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;
    short kind = Token.Kind.getEffectiveKind(node);
    TokenFactory factory = BasicTokenFactory.INSTANCE;
    // removeType runs first, rewriting the value from the old string value; the value is then
    // cleared and replaced by a single untyped atomic of the new string.
    if (kind == 20481)
    {
      AdvStoreAttributeToken attribute = (AdvStoreAttributeToken)node;
      this.removeType(node);
      attribute.clearValue();
      attribute.addValue(factory.createUntypedAtomic(stringValue));
    }
    else if (kind == 4099)
    {
      AdvStorePIToken pi = (AdvStorePIToken)node;
      pi.setStringContent(factory.createString(stringValue));
    }
    else if (kind == 4097)
    {
      AdvStoreCommentToken comment = (AdvStoreCommentToken)node;
      comment.setContent(factory.createString(stringValue));
    }
    else if (kind == 4100)
    {
      AdvStoreTextToken text = (AdvStoreTextToken)node;
      text.setContent(stringValue.toCharArray());
      AdvStoreNodeToken parent = this.getParent(node);
      if (parent != null)
        this.removeType(parent);
    }
  }

  /**
   * Keeps the leading tokens found by getLastAttr and replaces everything after them with one new
   * text token, or with nothing when value is null. An empty string still creates a text token,
   * which normalizeText later removes. The new token's position comes from m_nodeCount until
   * fixIdsAndSize renumbers it.
   */
  public void replaceElementContent(Identifier nodeId, String value)
    throws XQueryException
  {
    AdvStoreNodeToken node = (AdvStoreNodeToken)nodeId;

    // find the last attribute
    AdvStoreNodeToken lastAttribute = getLastAttr(node);
    AdvStoreNodeToken firstContent = lastAttribute != null ?
      lastAttribute.getRight() : node.getFirstContent();
    this.removeType(node);

    if (value != null)
    {
      char[] ch = value.toCharArray();
      AdvStoreTextToken newText = new AdvStoreTextToken(this, ch);
      newText.setPos(m_nodeCount++);
      newText.setParent(node);

      if (lastAttribute == null)
        node.setFirstContent(newText);
      else
      {
        lastAttribute.setRight(newText);
        newText.setLeft(lastAttribute);
      }
    }
    else if (lastAttribute != null)
      lastAttribute.setRight(null);
    else
      node.setFirstContent(null);

    // detach the old content nodes from the element
    AdvStoreNodeToken ch = firstContent;
    // Old content is detached only by clearing each parent pointer; the old tokens keep their
    // sibling links to one another.
    while (ch != null)
    {
      ch.setParent(null);
      ch = ch.getRight();
    }
  }


  /**
   * Order matters: namespace tokens are inserted and text is merged or removed before renumbering,
   * so positions and sizes cover exactly the final tree.
   */
  public void finalizeChanges() throws XQueryException
  {
    this.m_idIndex = null;
    this.propagateNamespaces();
    this.normalizeText();
    this.fixIdsAndSize();
  }

  private void fixIdsAndSize()
  {
    // Positions start at 1, and each root of m_roots takes the next block, whose length is its
    // subtree size plus one.
    int currentPos = 1;
    for (int i=0; i<m_roots.size(); ++i)
    {
      int s = fixIdsAndSize((AdvStoreNodeToken)m_roots.get(i), currentPos);
      currentPos += s;
    }
  }

  /**
   * Numbers in pre-order: node gets currentPos, its first child currentPos+1, and each later child
   * the position after the previous child's subtree. The returned value counts node plus all its
   * descendants; the descendant count is stored only for kinds 20483 and 20482. Example: a node at
   * 1 with two leaf children gives the children 2 and 3, stores size 2 and returns 3.
   */
  private int fixIdsAndSize(AdvStoreNodeToken node, int currentPos)
  {
    AdvStoreNodeToken child;
    int size = 0;
    child = node.getFirstContent();
    while (child != null)
    {
      size += fixIdsAndSize(child, currentPos+size+1);
      child = child.getRight();
    }

    short kind = Token.Kind.getEffectiveKind(node);
    if (kind == 20483 ||
        kind == 20482)
    {
      node.setSize(size);
    }
    node.setPos(currentPos);
    return size+1;
  }

  /**
   * Walks in document order from the first root only, using nextNode. Empty text tokens are
   * deleted, and a text token whose right sibling is also kind 4100 absorbs it. The loop stays on
   * the same token after a merge, so "a","b","c" becomes "ab" and then "abc".
   */
  public void normalizeText() throws XQueryException
  {
    // normalize
    AdvStoreNodeToken token = ((AdvStoreNodeToken)m_roots.get(0));
    while (token != null)
    {
      if (token.getKind() == 4100)
      {
        AdvStoreTextToken textToken = (AdvStoreTextToken)token;
        String textValue = textToken.getContent().getStringValue();

        // remove empty text nodes
        if (textValue.equals(""))
        {
          AdvStoreNodeToken old = token;
          // The successor is found before deletion, because deleteInternal clears the parent
          // pointer that nextNode needs in order to climb.
          token = nextNode(token);
          deleteInternal(old);
          continue;
        }
        else if ((token.getRight() != null) && (token.getRight().getKind() == 4100))
        {
          Token next = token.getRight();
          String textValue2 = ((TextToken)next).getContent().getStringValue();

          String newText;
          newText = textValue + textValue2;
          deleteInternal(token.getRight());
          textToken.setContent(newText.toCharArray());
          continue;
        }
      }
      token = nextNode(token);
    }
    return;
  }

  /**
   * Unlinks node from its siblings, and from the parent's first content when it was first. The
   * node is then added to m_roots unless an equal entry is already there, so detached subtrees
   * stay in the root list and are still numbered by fixIdsAndSize; finally its parent pointer is
   * cleared.
   */
  private final void deleteInternal(AdvStoreNodeToken node) throws XQueryException
  {
    AdvStoreNodeToken parent = node.getParent();
    //remove from parent and/or siblings
    // if the first child of parent change fitst child
    if (node.getLeft() == null)
    {
      if (parent != null)
        parent.setFirstContent(node.getRight());
    }
    else
    {
      node.getLeft().setRight(node.getRight());
    }
    if (node.getRight() != null)
      node.getRight().setLeft(node.getLeft());

    boolean isNew = false;
    for (int i=0; i<m_roots.size(); ++i)
    {
      if (((AdvStoreNodeToken)m_roots.get(i)).equals(node))
      {
        isNew = true;
        break;
      }
    }
    if (!isNew)
      m_roots.add(node);
    node.setParent(null);
  }

  /**
   * Pre-order successor: the first content token if there is one, otherwise the right sibling of
   * the nearest node, starting at node itself and climbing through parents, that has one; null at
   * the end of the tree.
   */
  private final AdvStoreNodeToken nextNode(AdvStoreNodeToken node)
  {
    AdvStoreNodeToken first = node.getFirstContent();
    AdvStoreNodeToken m_current = node;
    if (first != null)
      return first;

    // find next right sibling
    while ((m_current != null) && (m_current.getRight() == null))
      m_current = m_current.getParent();

    if (m_current != null)
      return m_current.getRight();
    else
      return null;
  }

  /**
   * Returns the last token of the leading run for which notChild holds, or null when the first
   * content fails that test or there is no content.
   */
  private final AdvStoreNodeToken getLastAttr(AdvStoreNodeToken node)
  {
    AdvStoreNodeToken lastAttribute = null;
    AdvStoreNodeToken firstContent = node.getFirstContent();
    while (firstContent != null && notChild(firstContent))
    {
      lastAttribute = firstContent;
      firstContent = firstContent.getRight();
    }
    return lastAttribute;
  }

  /**
   * True as soon as any root has effective kind 20483 or 4100.
   */
  private final boolean containsElementOrText(List<AdvStoreNodeToken> roots)
  {
    boolean elemOrText = false;
    Iterator<AdvStoreNodeToken> r = roots.iterator();
    while (r.hasNext())
    {
      AdvStoreNodeToken token = r.next();
      short kind = Token.Kind.getEffectiveKind(token);
      if (kind == 20483 ||
          kind == 4100)
      {
        elemOrText = true;
        break;
      }
    }
    return elemOrText;
  }

  private final void removeType(AdvStoreNodeToken node) throws XQueryException
  {
    short kind = Token.Kind.getEffectiveKind(node);
    // For kind 20483, an element that is not UNTYPED becomes ANYTYPE and the removal continues to
    // its parent; an element already UNTYPED stops the upward walk. Either way its typed value is
    // cleared and nilled is set to false.
    if (kind == 20483)
    {
      AdvStoreElementToken element = (AdvStoreElementToken)node;
      if (!XMLSchemaType.UNTYPED.equals(element.getTypeQName()))
      {
        element.setType(XQueryType.ANYTYPE.profile());
        AdvStoreNodeToken parent = this.getParent(node);
        if (parent != null)
          this.removeType(parent);
      }
      element.clearValue();
      element.setNilled(Basic_BooleanToken.FALSE);
    }
    else if (kind == 20481)
    {
      AdvStoreAttributeToken attribute = (AdvStoreAttributeToken)node;
      this.replaceAttrTypedValue(attribute, node);
      attribute.setType(XQueryType.UNTYPEDATOMIC.profile());
      AdvStoreNodeToken parent = this.getParent(node);
      if (parent != null)
        this.removeType(parent);
    }
  }

  private void replaceAttrTypedValue(AdvStoreAttributeToken origin, AdvStoreNodeToken node)
    throws XQueryException
  {
    // The string value is read before clearValue, because it is computed from the attribute's
    // current content.
    String stringValue = getStringValue(origin);
    UntypedAtomicToken untypedAtomic =
      BasicTokenFactory.INSTANCE.createUntypedAtomic(stringValue);
    origin.clearValue();
    origin.addValue(untypedAtomic);
  }

  private boolean isUntyped(AdvStoreNodeToken node)
  {
    return XMLSchemaType.UNTYPED.equals(node.getTypeQName());
  }

  private String getStringValue(AdvStoreAttributeToken node) throws XQueryException
  {
    // The first token of the attribute's source is read and discarded before the rest of the
    // stream is handed to StringValue.Attribute.getStringValue.
    TokenIterator source = node.getSource(false);
    source.open();
    source.next();
    String stringValue = StringValue.Attribute.getStringValue(source);
    source.close();
    return stringValue;
  }

  /**
   * Two sources are the same only if they are the same object.
   */
  public boolean isSameSource(MutableDataSource other)
  {
    return other == this;
  }

}
