/*
 * Compiles one APEXlang source text through the application state, turns the compiled components
 * into a tree of document nodes, and answers editor queries against that tree: outline,
 * completion, hover, references, rename, diagnostics and code actions. The constructor must run
 * its steps in order: the line offset table first, then compilation, then the node tree, then the
 * embedded-language node list, the page id and the page alias property id. Most queries start by
 * calling getNodeAtOffset, which walks down to the deepest node that contains an absolute offset,
 * and then branch on that node's type. Offsets are turned into one-based lines through the offset
 * table, and every range handed to callers uses zero-based lines.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.apexlang.core.APEXLangAlert;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.APEXLangReferenceDataType;
import oracle.apexlang.core.APEXLangSuggestion;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangSyntaxError.ErrorType;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentGroup;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Location;
import oracle.apexlang.core.Position;
import oracle.apexlang.core.Range;
import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.ComponentType.ComponentProperty;
import oracle.apexlang.metametadata.ComponentType.Parents;
import oracle.apexlang.metametadata.Group;
import oracle.apexlang.metametadata.LOV;
import oracle.apexlang.metametadata.LOV.LOVType;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.apexlang.metametadata.PropertyType;
import oracle.apexlang.metametadata.PropertyType.APEXPropertyDataType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDocumentNode.Builder;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDocumentNode.NodeType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangFileUpdate.UpdateType;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangMessage.Status;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;

public class APEXLangDocumentState {

  /**
   * These numbers are the Language Server Protocol CompletionItemKind values for Snippet,
   * EnumMember and Constant, which are set on the completion items built below.
   */
  private static final int CompletionItemKind_Snippet = 15;
  private static final int CompletionItemKind_EnumMember = 20;
  private static final int CompletionItemKind_Constant = 21;

  /**
   * Language Server Protocol InsertTextFormat value that marks insert text as a snippet with $n
   * tab stops and ${n|a,b|} choices.
   */
  private static final int InsertTextFormat_Snippet = 2;

  /**
   * Template substitution token that getHoverItem answers with the owning template type instead of
   * a message lookup.
   */
  private static final String DEFAULT = "DEFAULT";
  
  /**
   * Singular name of the page component type; the constructor also compares it with the name of
   * the single top-level node.
   */
  private static final String PAGE = "page";
  private static final String ALIAS = "alias";
  private static final String QUICKFIX = "quickfix";
  private static final String REFACTOR = "refactor";
  /**
   * The resolve-data prefixes are followed by a decimal offset, for example "extract:120", which
   * codeActionResolve strips and parses back.
   */
  private static final String EXTRACT_EMBEDDED_KEY = "extract:";
  private static final String INLINE_EMBEDDED_KEY = "inline:";
  private static final String PLSQL_LANGUAGE = "plsql";
  private static final String PLSQL_FILE_EXTENSION = "pls";
  private static final String JAVASCRIPT_LANGUAGE = "javascript";
  private static final String JAVASCRIPT_FILE_EXTENSION = "js";
  /**
   * A source key made of a property name plus this suffix, for example "code" becomes "codeFile",
   * marks a value that names an external file instead of holding embedded code.
   */
  private static final String FILE_REFERENCE_PROPERTY_SUFFIX = "File";
  /**
   * Document version that is stamped on every in-place EDIT update, so the client can reject edits
   * made against stale text.
   */
  private final int version;

  /**
   * Top-most nodes that carry embedded code in some language, collected from the tree by
   * addLanguageNodes; it is null when the protected constructor is used.
   */
  private final List<APEXLangDocumentNode> languageNodes;
  /**
   * Numeric page id, set only when the document holds exactly one top-level page node whose detail
   * parses as a number.
   */
  private final Integer pageId;

  private final String text;
  private final URI uri;
  private final APEXLangApplicationState applicationState;
  private final List<Integer> offsets;
  private APEXLangCompilationResult compilationResult;
  private final Metametadata metaMetaData;
  /**
   * Id of the page component type's property named alias; getPageInfo uses it to find the alias
   * parameter.
   */
  private final String pageAliasPropertyId;
  private APEXLangDocumentNode rootNode;
  private final Locale locale;

  /**
   * The order matters: convertRange needs offsets, buildNodes needs metaMetaData and the
   * compilation result, and addLanguageNodes and the page checks need rootNode.
   */
  public APEXLangDocumentState(String text, int version, URI uri, APEXLangApplicationState applicationState, Locale locale, System.Logger logger) {
    this.text = text;
    this.offsets = buildOffsets(text);
    this.version = version;
    this.uri = uri;
    this.applicationState = applicationState;
    this.metaMetaData = applicationState.getMetaMetaData();
    this.compilationResult = applicationState.compile(uri, text, logger);
    this.locale = locale;

    APEXLangDocumentNode.Builder builder = APEXLangDocumentNode.builder();
    // The identity-based set holds the components on the current recursion path so that cycles
    // stop; the null component asks for the file's top-level components.
    buildNodes(builder, null, Collections.newSetFromMap(new IdentityHashMap<>()));
    this.rootNode = builder.build();

    this.languageNodes = new ArrayList<>();
    addLanguageNodes(rootNode);

    Integer pageId = null;
    // A page id is read only when the file holds a single top-level node, which must be the page.
    if(rootNode.children().size() == 1) {
      APEXLangDocumentNode node = rootNode.children().get(0);
      if(PAGE.equals(node.name())) {
        String id = node.detail();
        // Surrounding quotes are stripped, so a detail of "\"10\"" becomes "10"; a lone quote
        // character is left as it is.
        if(id.length() > 1 && id.startsWith("\"") && id.endsWith("\"")) {
          id = node.detail().substring(1, node.detail().length() - 1);
        }
        try {
          // The id is parsed as a double and truncated, so "10" and "10.0" both give 10; text that
          // is not a number leaves pageId null.
          Double d = Double.parseDouble(id);
          pageId = d.intValue();
        } catch (NumberFormatException e) {}
      }
    }
    this.pageId = pageId;

    // This stays empty when no page component type exists, and becomes null when the page type has
    // no property named alias.
    String pageAliasPropertyId = "";
    ComponentType pageCompType = metaMetaData.getComponentTypes().entrySet().stream()
        .filter(entry -> PAGE.equals(entry.getValue().getName().getSingular()))
        .map(entry -> entry.getValue())
        .findFirst().orElse(null);

    if(pageCompType != null) {
      pageAliasPropertyId = pageCompType.getProperties().entrySet().stream()
          .filter(entry -> ALIAS.equals(entry.getValue().getPropertyName()))
          .map(entry -> entry.getKey())
          .findFirst().orElse(null);
    }
    this.pageAliasPropertyId = pageAliasPropertyId;
  }

  /**
   * A null locale makes getLocalizedMessage fall back to English text.
   */
  @Deprecated public APEXLangDocumentState(String text, int version, URI uri,
      APEXLangApplicationState applicationState, System.Logger logger) {
    this(text, version, uri, applicationState, null, logger);
  }
  /**
   * Each line's start offset is the running sum of the earlier lines' lengths plus one for each
   * newline, so "ab\ncd" gives [0, 3]. It splits this.text, so the field must be assigned before
   * the call; String.split drops trailing empty strings, so trailing blank lines add no entries.
   */
  private List<Integer> buildOffsets(String text) {
    if(text != null) {
      String[] lines = this.text.split("\n");
      AtomicInteger atomicInteger = new AtomicInteger(0);
      return Arrays.stream(lines)
        .map(line -> atomicInteger.getAndAdd(line.length() + 1))
        .collect(Collectors.toUnmodifiableList());
    }
    return null;
  }

  /**
   * Only text, offsets and version are set here; compilation, node tree, metadata and application
   * state stay null, so only the offset and position helpers depend on nothing but these fields.
   */
  protected APEXLangDocumentState(int version, String text) {
    this.text = text;
    this.offsets = buildOffsets(text);
    this.version = version;
    this.languageNodes = null;
    this.pageId = null;
    this.uri = null;
    this.applicationState = null;
    this.compilationResult = null;
    this.metaMetaData = null;
    this.pageAliasPropertyId = null;
    this.locale = null;
  }

  public int getVersion() {
    return version;
  }

  /**
   * Returns every component from the last compilation, or an empty list when there is no
   * compilation result.
   */
  Collection<Component> getComponents() {
    if(compilationResult != null) {
      return compilationResult.getComponentsParameters();
    } else {
      return List.of();
    }
  }

  public List<APEXLangDocumentNode> getLanguageNodes() {
    return Collections.unmodifiableList(languageNodes);
  }

  public Integer getPageId() {
    return pageId;
  }

  public APEXLangDocumentNode getRootNode() {
    return rootNode;
  }

  /**
   * Linear scan for the last line whose start is at or before the offset; it returns a one-based
   * line and a zero-based column. With offsets [0, 3, 7], offset 5 falls on line index 1 and gives
   * Position(2, 2); an offset past the end lands on the last line with a column beyond its length.
   */
  Position getPosition(int offset) {
    int line = 0;
    while(line < offsets.size() - 1 && offsets.get(line + 1) <= offset) {
      line++;
    }
    int column = offset - offsets.get(line);
    return new Position(line + 1, column);
  }

  /**
   * The inverse of getPosition: the line is one-based and the column is added to that line's start
   * offset; a line outside the table throws IndexOutOfBoundsException.
   */
  public int getOffset(int line, int column) {
    return offsets.get(line - 1) + column;
  }

  /**
   * Builds the children of parentNode for one component: first a GROUP node with a GROUP_NAME
   * child for each group of every related component, then a property node for each in-source
   * parameter, placed under its group node or, for implicit groups, directly under parentNode, and
   * finally a COMPONENT node for each child component in this file, recursing into each one.
   */
  private void buildNodes(Builder parentNode,
      Component component, Set<Component> activeComponents) {
    // Set.add returns false when the component is already on the current path; the finally block
    // removes it again, so a component can still appear under separate branches.
    if(component != null && !activeComponents.add(component)) { // ignore circular relationships
      return;
    }
    try {
      List<Component> relatedComponents = List.of();
      if(component != null) {
        relatedComponents = component.getAllRelatedComponents();
        // Group nodes are keyed by group name for the property pass below; when two groups share a
        // name, the later one replaces the earlier in the map, although both nodes are created.
        Map<String, APEXLangDocumentNode.Builder> groupNodes = new HashMap<>();
        for(Component relatedComponent : relatedComponents) {
          List<ComponentGroup> componentGroups = relatedComponent.getComponentGroups();
          if(componentGroups != null) {
            for(ComponentGroup componentGroup : componentGroups) {
              String groupName = componentGroup.getName();
              APEXLangDocumentNode.Builder groupNode = parentNode.newChild()
                  .nodeType(NodeType.GROUP)
                  .name(groupName)
                  .range(convertRange(componentGroup.getRange()))
                  .startOffset(componentGroup.getRange().getStart())
                  .endOffset(componentGroup.getRange().getEnd())
                  .component(relatedComponent);
              groupNode.newChild()
                  .nodeType(NodeType.GROUP_NAME)
                  .name(groupName)
                  .range(convertRange(componentGroup.getNameRange()))
                  .startOffset(componentGroup.getNameRange().getStart())
                  .endOffset(componentGroup.getNameRange().getEnd())
                  .component(relatedComponent);

              groupNodes.put(groupName, groupNode);
            }
          }
        }

        for(Component relatedComponent : relatedComponents) {
          for(Map.Entry<String, ComponentParameter> entry : relatedComponent.getParameters().entrySet()) {
            String propertyId = entry.getKey();
            ComponentParameter componentParameter = entry.getValue();
            // Parameters that are not written in the source, and the external identifier, get no
            // property node; the identifier is shown instead as COMPONENT_TYPE and COMPONENT_NAME
            // children of the component node.
            if(!componentParameter.isInSource() || componentParameter.isExternalIdentifier()) {
              continue;
            }
            Property property = componentParameter.getProperty();

            // An unknown group id gives a null group name, and looking up that name finds no node,
            // so the property is skipped by the check below.
            Group group = metaMetaData.getGroups().get(property.getGroupId());
            String groupName = group == null ? null : group.getName();

            Builder propParentNode;
            if(componentParameter.isImplicitGroup()) {
              propParentNode = parentNode;
            } else {
              propParentNode = groupNodes.get(groupName);
            }
            // A property whose group has no group node in this text is left out of the tree.
            if(propParentNode == null) {
              continue;
            }
            // The property node spans the whole parameter, key and value; its node type is set
            // below once the value's shape is known.
            APEXLangDocumentNode.Builder propNode = propParentNode.newChild() // create the property name
                .component(relatedComponent)
                .componentParameter(componentParameter)
                .propertyId(propertyId)
                .property(property)
                .name(property.getName())
                .range(convertRange(componentParameter.getRange()))
                .startOffset(componentParameter.getRange().getStart())
                .endOffset(componentParameter.getRange().getEnd());

            Range valueRange = componentParameter.getValueRange();
            // Raw source text of the value, brackets, braces and quotes included, used to decide
            // the node type.
            String value = text.substring(valueRange.getStart(), valueRange.getEnd());

            // The property's own delimiter wins; otherwise the property type's default is used,
            // and null means the property takes a single value.
            String multiValueDelimiter = property.getMultiValueDelimiter();
            if(multiValueDelimiter == null) {
              multiValueDelimiter = metaMetaData.getPropertyTypes().get(property.getType()).getDefaultMultiValueDelimiter();
            }

            propNode.newChild() // property name text
                .range(convertRange(componentParameter.getKeyRange()))
                .startOffset(componentParameter.getKeyRange().getStart())
                .endOffset(componentParameter.getKeyRange().getEnd())
                .component(relatedComponent)
                .componentParameter(componentParameter)
                .propertyId(propertyId)
                .property(property)
                .nodeType(NodeType.PROPERTY_NAME)
                .name(property.getName())
                ;
            // A bracketed value is split on the delimiter (a regex, since String.split is used),
            // and each non-blank chunk becomes a TEXT_PROPERTY child. For "[a, b]" with delimiter
            // "," the chunks are "a" and " b": "a" starts one past the value start, the offset
            // then advances by 1 + 1, and the leading space of " b" puts "b" four past the value
            // start.
            if(value.startsWith("[") && value.endsWith("]") && multiValueDelimiter != null) {
              propNode.nodeType(NodeType.ARRAY_PROPERTY);
              String[] chunks = value.substring(1, value.length() - 1).split(multiValueDelimiter);
              int additionalOffset = componentParameter.getValueRange().getStart() + 1;
              for(String chunk : chunks) {
                // add sub-item
                if(!chunk.trim().isEmpty()) {
                  // The group captures the first non-whitespace character, so the item range
                  // starts there and spans the trimmed chunk, leaving out surrounding spaces.
                  Pattern p = Pattern.compile("^\\s*(.).*");
                  Matcher m = p.matcher(chunk);
                  if(m.matches()) {
                    String name = chunk.trim();
                    int start = additionalOffset + m.start(1);
                    int end = start + name.length();
                    propNode.newChild()
                        .nodeType(NodeType.TEXT_PROPERTY)
                        .component(relatedComponent)
                        .componentParameter(componentParameter)
                        .propertyId(propertyId)
                        .property(property)
                        .name(name)
                        .range(convertRange(new Range(start, end)))
                        .startOffset(start)
                        .endOffset(end)
                        ;
                  }
                }
                // The running offset advances by the raw chunk plus the delimiter's literal
                // length, which keeps later items aligned with the source text.
                additionalOffset += chunk.length() + multiValueDelimiter.length();
              }
            } else if(value.startsWith("{") && value.endsWith("}") && value.contains("\n")) {
              propNode.nodeType(NodeType.COMPLEX_TYPE_PROPERTY);
            } else {
              // Any other value is a plain text property whose detail is the raw value; it is then
              // narrowed to an LOV, numeric or boolean property.
              propNode.nodeType(NodeType.TEXT_PROPERTY)
              .detail(value);
              if(property.getLov() != null) {
                propNode.nodeType(NodeType.LOV_PROPERTY);
              } else {
                PropertyType.APEXPropertyDataType dataType = metaMetaData.getPropertyTypes().get(property.getType()).getDataType();
                // The data-type enum is compared by its constant name, ignoring case.
                String dataTypeName = dataType == null ? "" : dataType.name();
                if("integer".equalsIgnoreCase(dataTypeName) || "number".equalsIgnoreCase(dataTypeName)) {
                  propNode.nodeType(NodeType.NUMERIC_PROPERTY);
                } else if("boolean".equalsIgnoreCase(dataTypeName)) {
                  propNode.nodeType(NodeType.BOOLEAN_PROPERTY);
                }
              }

              // A property type with a language holds embedded code. When the key written in the
              // source is the property name plus "File", the value instead names a file;
              // addLanguageNodes skips such nodes and the inline refactor acts on them.
              String language = metaMetaData.getPropertyTypes().get(property.getType()).getLanguage();
              boolean languageFileRef = false;
              if(language != null) {
                String srcPropName = text.substring(componentParameter.getKeyRange().getStart(),
                    componentParameter.getKeyRange().getEnd());
                String nodePropName = componentParameter.getProperty().getName();
                if(srcPropName.equals(nodePropName + FILE_REFERENCE_PROPERTY_SUFFIX)) {
                  languageFileRef = true;
                }
              }
              
              // The value child is named with the parameter's parsed value rather than the raw
              // text, and it carries the language flags used by completion, hover and code
              // actions.
              propNode.newChild() // property value text
                .range(convertRange(componentParameter.getValueRange()))
                .startOffset(componentParameter.getValueRange().getStart())
                .endOffset(componentParameter.getValueRange().getEnd())
                .component(relatedComponent)
                .componentParameter(componentParameter)
                .property(property)
                .propertyId(propertyId)
                .language(language)
                .languageFileRef(languageFileRef)
                .nodeType(NodeType.PROPERTY_VALUE)
                .name(componentParameter.getValue())
                ;
            }
          }
        }
      }
  
      // Relative path of this document within the application, compared with each component's
      // filename so that only components defined in this file become nodes.
      String filename = applicationState.getRelativeFilePath(uri.getPath());
      // outline nodes

      Set<Component> kids = new HashSet<>();
      // Under a component, the children are the in-file children of any related component; at the
      // root, they are in-file components whose parent is absent or lives in another file, which
      // are the file's top-level components.
      if(component != null) {
        relatedComponents.stream()
          .forEach(c -> kids.addAll(
            c.getChildrenList().stream()
              .filter(c2 -> filename.equals(c2.getFilename()))
              .collect(Collectors.toUnmodifiableList())
          ));
      } else {
        getComponents().stream().filter(c -> filename.equals(c.getFilename())
            &&(c.getParent() == null || !filename.equals(c.getParent().getFilename())))
          .forEach(c2 -> kids.add(c2));
      }
      // Children already on the recursion path are skipped here as well, so a cycle adds no node
      // for the repeated component.
      kids.stream().filter(childComponent -> !activeComponents.contains(childComponent))
      .forEach(childComponent -> {
          APEXLangDocumentNode.Builder componentNode = parentNode.newChild();
          componentNode.component(childComponent);
          componentNode.nodeType(NodeType.COMPONENT);

          // The node is named with the component type's singular name, for example "page".
          String componentName = metaMetaData.getComponentTypes().get(childComponent.getTypeId()).getName().getSingular();
          componentNode.name(componentName);

          int componentStart = childComponent.getRange().getStart();
          int componentEnd = childComponent.getRange().getEnd();

          // The range end is treated as inclusive, hence the + 1, and trimming moves the node's
          // start past leading whitespace and ends it at the last non-blank character; text "
          // page (...)\n" moves the start forward by 2.
          String fullText = text.substring(componentStart, componentEnd + 1);
          String compText = fullText.trim();
          componentStart += fullText.indexOf(compText);
          componentEnd = componentStart + compText.length();

          componentNode.range(convertRange(new Range(componentStart, componentEnd)));
          componentNode.startOffset(componentStart);
          componentNode.endOffset(componentEnd);

          // When the external identifier is a written parameter, the detail is its raw value text,
          // and the key and value ranges get COMPONENT_TYPE and COMPONENT_NAME children for
          // references and rename.
          ComponentParameter externalIdParameter = childComponent.getParameters().get(childComponent.getExternalIdentifierPropertyId());

          if(externalIdParameter != null) {
            Range range = externalIdParameter.getValueRange();
            componentNode.detail(text.substring(range.getStart(), range.getEnd()));
            componentNode.newChild().range(convertRange(externalIdParameter.getKeyRange()))
                .startOffset(externalIdParameter.getKeyRange().getStart())
                .endOffset(externalIdParameter.getKeyRange().getEnd())
                .componentParameter(externalIdParameter)
                .component(childComponent)
                .nodeType(NodeType.COMPONENT_TYPE)
                .name(componentName);
            componentNode.newChild().range(convertRange(externalIdParameter.getValueRange()))
                .startOffset(externalIdParameter.getValueRange().getStart())
                .endOffset(externalIdParameter.getValueRange().getEnd())
                .componentParameter(externalIdParameter)
                .component(childComponent)
                .nodeType(NodeType.COMPONENT_NAME)
                .name(externalIdParameter.getValue());
          } else {
            // Otherwise the detail falls back to the identifier the component reports itself.
            componentNode.detail(childComponent.getExternalIdentifier());
          }
          // The recursive call runs while the current component is still in activeComponents,
          // which is what breaks cycles.
          buildNodes(componentNode, childComponent, activeComponents);
      });
    } finally {
      if(component != null) {
        activeComponents.remove(component);
      }
    }
  }

  public APEXLangDocumentNode getNodeAtOffset(int offset) {
    return getNodeAtOffset(offset, getRootNode());
  }

  /**
   * Picks the first child whose range contains the offset, both ends inclusive, so at a boundary
   * shared by two siblings the earlier one wins; it descends until no child matches and returns
   * the root when none does.
   */
  private APEXLangDocumentNode getNodeAtOffset(int offset, APEXLangDocumentNode parent) {
    Optional<APEXLangDocumentNode> node = parent.children().stream()
        .filter(n -> n.startOffset() <= offset && n.endOffset() >= offset).findFirst();
    if(node.isPresent()) {
      return getNodeAtOffset(offset, node.get());
    }
    return parent;
  }

  /**
   * Collects the top-most nodes with an embedded language and does not descend into them;
   * file-reference nodes are not collected, and their children are searched instead.
   */
  private void addLanguageNodes(APEXLangDocumentNode node) {
    String lang = node.language();
    List<APEXLangDocumentNode> children = node.children();
    if(lang != null && !node.languageFileRef()) {
      languageNodes.add(node);
    } else if(children!= null && children.size() > 0) {
      children.forEach(c -> addLanguageNodes(c));
    }
  }

  /**
   * Resolves only the value of an LOV property whose LOV type is COMPONENT. The application state
   * gives the target position with a one-based line, which is made zero-based; the end column is
   * the start column plus the length of the referencing parameter's range, so a column of 4 and a
   * range of 100..112 give an end of 16. Any other node gives null.
   */
  public APEXLangLocation getReferencedLocationAt(int offset) {
    APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
    if(nodeAtOffset.language() == null &&
      nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE &&
      nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY) {
      if(isComponentReference(nodeAtOffset.property())) {
        Location location = applicationState.getReferenceLocation(nodeAtOffset.propertyId(), nodeAtOffset.componentParameter());
        if(location != null) {
          int line = location.getPostion().getLine() -1;
          Integer character = location.getPostion().getCharacter();

          Range apexlangRange = nodeAtOffset.componentParameter().getRange();
          int endChar = character + apexlangRange.getEnd() - apexlangRange.getStart();

          APEXLangRange range = APEXLangRange.builder()
            .start(APEXLangPosition.builder().line(line).character(character).build())
            .end(APEXLangPosition.builder().line(line).character(endChar).build())
            .build();

          return APEXLangLocation.builder().path(location.getFilePath()).range(range).build();
        }
      }
    }
    return null;
  }

  /**
   * Inside embedded code this returns an empty list. Otherwise the compiler's suggestions are
   * turned into items; when there are none, the code falls back to completing a substitution
   * variable that is being typed.
   */
  public List<APEXLangCompletionItem> getCompletionItems(int offset) {
    APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);

    if(nodeAtOffset.language() == null) {
      List<APEXLangCompletionItem> results = new ArrayList<>();
      List<APEXLangSuggestion> suggestions = applicationState.getSuggestions(uri, text, offset);
      if(!suggestions.isEmpty()) {
        for(APEXLangSuggestion suggestion : suggestions) {
          APEXLangCompletionItem.Builder builder = APEXLangCompletionItem.builder()
              .choice(suggestion.getValue())
              .detail(getLocalizedMessage(suggestion.getDescriptionMap()))
              .documentation(APEXLangUtils.htmlToMarkDown(
                  getLocalizedMessage(suggestion.getHelpTextMap())));

          APEXLangSuggestion.SuggestionType suggestionType = suggestion.getType();
          StringBuilder insertTextBuilder = new StringBuilder();
          // Value suggestions insert their value verbatim; every other type becomes a snippet with
          // tab stops.
          if(suggestionType == APEXLangSuggestion.SuggestionType.VALUE) {
            builder.type(CompletionItemKind_EnumMember);
            insertTextBuilder.append(suggestion.getValue());
          } else {
            builder.type(CompletionItemKind_Snippet)
            .insertTextFormat(InsertTextFormat_Snippet);
            if(suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_CURRENT_GROUP ||
                suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_NEW_GROUP ||
                suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
              addPropertyToSnippet(insertTextBuilder, 0, suggestion);
              if(suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
                // An existing-group suggestion has the form "group.property"; the command set up
                // below moves the new property into that group's node among the direct children of
                // the node at the cursor.
                String[] groupAndProp = suggestion.getValue().split("\\.");
                String groupName = groupAndProp[0];
                String propertyName = groupAndProp[1];
                APEXLangDocumentNode groupNode = null;
                for(APEXLangDocumentNode node : nodeAtOffset.children()) {
                  if(node.nodeType() == NodeType.GROUP
                      && node.children().stream().filter(n -> n.nodeType().equals(NodeType.GROUP_NAME)
                          && n.name().equals(groupName)).findFirst().isPresent()) {
                    groupNode = node;
                    break;
                  }
                  if(groupNode != null) {
                    break;
                  }
                }
                if(groupNode != null) {
                  // The command gets the group's last line (one-based, from getPosition) and the
                  // group's start column plus 4 as the indent for the moved property; the extra
                  // "true" argument is sent when the suggestion carries value choices.
                  Position startPos = getPosition(groupNode.startOffset());
                  int character = startPos.getCharacter();
                  character+= 4;
                  Position endPos = getPosition(groupNode.endOffset());
                  Integer line = endPos.getLine();
                  builder.commandTitle("Move To Group")
                    .commandId("sqldeveloper.apexlang.moveToGroup")
                    .addCommandArgs(line)
                    .addCommandArgs(character)
                    .addCommandArgs(propertyName);
                  if(!suggestion.getChildren().isEmpty()) {
                    builder.addCommandArgs("true");
                  }
                }
              }
            } else if(suggestionType == APEXLangSuggestion.SuggestionType.GROUP) {
              // A new group expands to "name {", a tabbed line holding $0, the snippet's final
              // cursor, and "}".
              insertTextBuilder.append(suggestion.getValue()).append(" {\n\t$0\n}");
            } else if(suggestionType == APEXLangSuggestion.SuggestionType.COMPONENT){
              Property identifierProperty = suggestion.getProperty();
              String textCase = identifierProperty == null ? null : identifierProperty.getTextCase();
              // Builds a placeholder identifier from the type name: "region" gives "new Region
              // Id", which becomes "NEW_REGION_ID" for UPPER, "new_region_id" for LOWER, and
              // "newRegionId" otherwise.
              String externalIdentifier = "new " +
                  suggestion.getValue().substring(0, 1).toUpperCase(Locale.ROOT) + suggestion.getValue().substring(1) + " Id";
              if("UPPER".equals(textCase)) {
                externalIdentifier = externalIdentifier.toUpperCase(Locale.ROOT).replaceAll(" ", "_");
              } else if("LOWER".equals(textCase)) {
                externalIdentifier = externalIdentifier.toLowerCase(Locale.ROOT).replaceAll(" ", "_");
              } else {
                externalIdentifier = externalIdentifier.replaceAll(" ", "");
              }
              // The component snippet is "type ${1:identifier} (", then the current-group
              // properties, then the nested groups with their properties, then ")"; tab stop 1
              // belongs to the identifier, so property stops start at 2.
              insertTextBuilder.append(suggestion.getValue())
              .append(" ${1:").append(externalIdentifier).append("} (");
              int tabStop = 1;
              for(APEXLangSuggestion sub : suggestion.getChildren()) {
                if(sub.getType() == APEXLangSuggestion.SuggestionType.PROPERTY_IN_CURRENT_GROUP) {
                  insertTextBuilder.append("\n\t");
                  tabStop = addPropertyToSnippet(insertTextBuilder, tabStop, sub);
                }
              }

              for(APEXLangSuggestion sub : suggestion.getChildren()) {
                if(sub.getType() == APEXLangSuggestion.SuggestionType.GROUP) {
                  insertTextBuilder.append("\n\t").append(sub.getValue()).append(" {");
                  for(APEXLangSuggestion sub2 : sub.getChildren()) {
                    insertTextBuilder.append("\n\t\t");
                    tabStop = addPropertyToSnippet(insertTextBuilder, tabStop, sub2);
                  }
                  insertTextBuilder.append("\n\t}");
                }
              }
              insertTextBuilder.append("\n)");
            } else {
              // Each suggestion type must be handled above; any new type fails here rather than
              // producing an empty snippet.
              throw new IllegalStateException("Unknown SuggestionType");
            }
          }
          results.add(builder.insertText(insertTextBuilder.toString()).build());
        }
      } else {
        // Substitution completion runs only when the cursor sits in a STRING value on a recognised
        // bind, PL/SQL argument, substitution or template token.
        SubstitutionToken substitutionToken = getSubstitutionToken(nodeAtOffset, offset);
        if(substitutionToken != null) {
          ArrayList<String> matches = new ArrayList<>();
          // look for matching substitution definitions
          applicationState.getApexSubstitutionDefinitions().forEach((key, options) -> {
            // Only the part of the token before the cursor is matched: token "APP_USER" starting
            // at 10 with the cursor at 13 gives the prefix "APP", and every definition key with
            // that prefix whose option flag fits the token type is offered.
            String leftOfOffset = substitutionToken.token.substring(0, offset - substitutionToken.startOffset);
            if(key.startsWith(leftOfOffset)) {
              switch(substitutionToken.type) {
                case BIND_VARIABLE:
                  if(Boolean.TRUE.equals(options.get("bind"))) {
                    matches.add(key);
                  }
                  break;
                case PLSQL_ARG:
                  if(Boolean.TRUE.equals(options.get("plsql"))) {
                    matches.add(key);
                  }
                  break;
                case SUBSTITUTION:
                  if(Boolean.TRUE.equals(options.get("substitution"))) {
                    matches.add(key);
                  }
                  break;
                case TEMPLATE_SUBSTITUTION:
                  if(Boolean.TRUE.equals(options.get("template"))) {
                    matches.add(key);
                  }
                  break;
              }
            }
          });
          matches.forEach(match -> {
            String messageKey = match;
            // APP_AJAX_X01 through APP_AJAX_X10 share a single documentation message key.
            if(messageKey.matches("APP_AJAX_X(0[1-9]|10)")) {
              messageKey = "APP_AJAX_Xnn";
            }
            APEXLangCompletionItem.Builder substitutionBuilder = APEXLangCompletionItem.builder().type(CompletionItemKind_Constant)
                .choice(match)
                .detail(ApexLangMessages.get("SUBSTITUTION_VARIABLE"))
                .documentation(ApexLangMessages.get(messageKey));
            // The insert text closes the construct for the token type: nothing for a bind
            // variable, "')" for a V or NV argument, "." for a substitution and "#" for a template
            // substitution.
            switch(substitutionToken.type) {
              case BIND_VARIABLE:
                substitutionBuilder.insertText(match);
                break;
              case PLSQL_ARG:
                substitutionBuilder.insertText(match + "')");
                break;
              case SUBSTITUTION:
                substitutionBuilder.insertText(match + ".");
                break;
              case TEMPLATE_SUBSTITUTION:
                substitutionBuilder.insertText(match + "#");
                break;
            }
            results.add(substitutionBuilder.build());
          });
        }
      }
      return results;
    }
    return List.of();
  }

  /**
   * Appends "name: " and a placeholder for one property suggestion, and returns the last tab stop
   * used so the caller can keep numbering. Without value choices the placeholder is a fenced code
   * block for multi-line language types, a bracketed list for multi-value types, or a plain $n; a
   * single choice is written literally; several choices become a snippet choice, so "Y" and "N"
   * starting from stop 0 give "${1|Y,N|}".
   */
  private int addPropertyToSnippet(StringBuilder stringBuilder,
      int startTabStop, APEXLangSuggestion suggestion) {
    int tabStop = startTabStop;
    String groupName = "";
    String propName = suggestion.getValue();
    boolean addGroup = false;
    APEXLangSuggestion.SuggestionType suggestionType = suggestion.getType();
    // Suggestions in a new or existing group carry "group.property" and are wrapped in their own
    // "group {" ... "}" block.
    if(suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_NEW_GROUP
        || suggestionType == APEXLangSuggestion.SuggestionType.PROPERTY_IN_EXISTING_GROUP) {
      int dotPos = propName.indexOf(".");
      groupName = propName.substring(0, dotPos);
      propName = propName.substring(dotPos + 1);
      addGroup = true;
      stringBuilder.append(groupName).append(" {\n\t");
    }
    stringBuilder.append(propName).append(": ");
    if(suggestion.getChildren().isEmpty()) {
      Property property = suggestion.getProperty();
      PropertyType propertyType = null;
      if(property != null) {
        propertyType = applicationState.getMetaMetaData().getPropertyTypes().get(
            property.getType());
      }
      if(propertyType != null) {
        if(propertyType.getLanguage() != null && propertyType.isMultiLine()) {
          stringBuilder.append("```").append(propertyType.getLanguage())
          .append("\n\t$").append(++tabStop)
          .append("\n```");
        }  else if(property.getMultiValueDelimiter() != null
            || propertyType.getDefaultMultiValueDelimiter() != null) {
          stringBuilder.append("[")
          .append("\n\t$").append(++tabStop)
          .append("\n]");
        } else {
          stringBuilder.append("$").append(++tabStop);
        }
      } else {
        stringBuilder.append("$").append(++tabStop);
      }
    } else if(suggestion.getChildren().size() == 1) {
      stringBuilder.append(suggestion.getChildren().get(0).getValue());
    } else {
      stringBuilder.append("${").append(++tabStop);
      String sep = "|";

      for(APEXLangSuggestion sub : suggestion.getChildren()) {
        stringBuilder.append(sep).append(sub.getValue());
        sep = ",";
      }
      stringBuilder.append("|}");
    }
    if(addGroup) {
      stringBuilder.append("\n}");
    }
    return tabStop;
  }

  /**
   * Copies the tree without name and value leaf nodes, parameters not written in the source and
   * external identifier parameters, leaving components, groups and properties for the outline;
   * nodes without a type are kept.
   */
  public List<APEXLangDocumentNode> getOutlineNodes() {
    Set<APEXLangDocumentNode.NodeType> skip = Set.of(NodeType.COMPONENT_NAME, NodeType.GROUP_NAME,
        NodeType.PROPERTY_NAME, NodeType.PROPERTY_VALUE);

    APEXLangDocumentNode clonedRoot = getRootNode().clone(node -> {
      boolean skipNode = (node.nodeType() != null && (skip.contains(node.nodeType())
          || (node.componentParameter() != null && !node.componentParameter().isInSource())
          || (node.componentParameter() != null && node.componentParameter().isExternalIdentifier())));
      return !skipNode;
    });

    return clonedRoot.children();
  }

  /**
   * Rewrites the text so that each opening ``` fence carries the language of the node that starts
   * on the next line. The fence state flips on every line containing ```, so alternate fences open
   * and close; getOffset(lineNo + 2, 0) converts the zero-based index of the following line to its
   * one-based number. At an opening fence, anything after the ``` on that line is replaced by the
   * language or by nothing.
   */
  public String addLanguageTags() {
    boolean addLanguages = true;
    StringBuilder stringBuilder = new StringBuilder();
    boolean inMLT = false;
    String[] lines = text.split("\n");
    for(int lineNo = 0; lineNo < lines.length; lineNo++) {
      String line = lines[lineNo];
      int mltPos = line.indexOf("```");
      if(mltPos >= 0) {
        inMLT = !inMLT;
        if(inMLT) {
          int offset = getOffset(lineNo + 2, 0);
          String lang = "";
          if(addLanguages) {
            APEXLangDocumentNode node = getNodeAtOffset(offset);
            String language = node.language();
            if(language != null) {
              lang = language;
            }
          }
          line = line.substring(0, mltPos + 3) + lang;
        }
      }
      stringBuilder.append(line);
      if(lineNo < lines.length - 1) {
        stringBuilder.append("\n");
      }
    }
    // split dropped the trailing empty string, so a final newline is restored here.
    if(text.endsWith("\n")) {
      stringBuilder.append("\n");
    }
    return stringBuilder.toString();
  }

  /**
   * A null status returns errors and warnings together. Compiler errors and warnings are limited
   * to this file, import errors for this file are added to the errors, and each alert is converted
   * to a message by the application state.
   */
  public List<APEXLangMessage> getMessages(Status status) {
    List<APEXLangAlert> errors = new ArrayList<>();

    if(compilationResult != null) {
      String filename = applicationState.getRelativeFilePath(uri.getPath());
      if(status == Status.Error || status == null) {
        for(APEXLangSyntaxError alert : compilationResult.getErrors()) {
          if(filename.equals(alert.getFilename())) {
            errors.add(alert);
          }
        }
        List<APEXLangSyntaxError> importErrors = applicationState.getImportErrors(applicationState.getRelativeFilePath(uri.getPath()));
        if(importErrors.size() > 0) {
          errors.addAll(importErrors);
        }
      }
      if(status == Status.Warning || status == null) {
        for(APEXLangAlert alert : compilationResult.getWarnings()) {
          if(filename.equals(alert.getFilename())) {
            errors.add(alert);
          }
        }
      }
    }
    return errors.stream()
        .map(alert -> applicationState.convertAlertToMessage(alert))
        .collect(Collectors.toUnmodifiableList());
  }

  /**
   * token is the variable text, startOffset its absolute start in the document, type the kind of
   * construct, and complete is true when the closing delimiter follows the token.
   */
  private static class SubstitutionToken {
    String token;
    int startOffset;
    SubstitutionType type;
    boolean complete;
  }

  private enum SubstitutionType {
    BIND_VARIABLE,
    PLSQL_ARG,
    SUBSTITUTION,
    TEMPLATE_SUBSTITUTION
  }

  /**
   * Compiles the whole application with the open files' text and collects locations matching the
   * node under the cursor. A reference to a component is first swapped for a synthetic
   * COMPONENT_NAME node of the referenced component, so the search runs as if started on the
   * declaration. The declaration is added first, then every in-source parameter of every component
   * is checked against the rule for the node type.
   */
  public List<APEXLangLocation> getReferences(int offset, Map<URI, String> openFiles) {
    List<APEXLangLocation> references = new ArrayList<>();
    APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
    if(nodeAtOffset.nodeType() == NodeType.COMPONENT_TYPE
        || nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME
        || nodeAtOffset.nodeType() == NodeType.PROPERTY_NAME
        || nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE
        ) {
      APEXLangCompilationResult result = applicationState.compileApplication(openFiles);
      if(nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE && (nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY)
          && isComponentReference(nodeAtOffset.parent().property())
          && nodeAtOffset.componentParameter().getData() instanceof APEXLangReferenceDataType) {
        APEXLangReferenceDataType referenceDataType = (APEXLangReferenceDataType)nodeAtOffset.componentParameter().getData();
        Component component = referenceDataType.getReferencedComponent();
        String externalIdentifierPropertyId = component.getExternalIdentifierPropertyId();
        for(Map.Entry<String, ComponentParameter> d : component.getParameters().entrySet()) {
          String propId = d.getKey();
          ComponentParameter cp = d.getValue();
          Property property = cp.getProperty();
          if(propId.equals(externalIdentifierPropertyId)) {
            // check value to ensure it's the same as the reference or the following find will fail
            String compValue = cp.getValue();
            String referencedValue = nodeAtOffset.componentParameter().getValue();
            // The swap happens only when the referenced component's identifier value equals the
            // text of the reference.
            if(compValue.equals(referencedValue)) {
              nodeAtOffset = APEXLangDocumentNode.builder()
                  .component(component)
                  .componentParameter(d.getValue())
                  .nodeType(NodeType.COMPONENT_NAME)
                  .property(property)
                  .propertyId(propId)
                  .build();
              break;
            }
          }
        }
      }
      if(nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
        addToReferences(references, nodeAtOffset.component(), nodeAtOffset.componentParameter());
      }
      for(Component component : result.getComponentsParameters()) {
        for(Map.Entry<String, ComponentParameter> d : component.getParameters().entrySet()) {
          ComponentParameter componentParameter = d.getValue();
          if(componentParameter.isInSource()) {
            Property property = componentParameter.getProperty();
            LOV lov = property.getLov();
            switch(nodeAtOffset.nodeType()) {
              // A component name matches parameters whose LOV points at the same component type
              // and whose value equals the identifier.
              case COMPONENT_NAME:
                if(lov != null && lov.getComponentTypeId() != null &&
                lov.getComponentTypeId().equals(nodeAtOffset.component().getTypeId())
                  && componentParameter.getValue() != null
                  && componentParameter.getValue().equals(

                    nodeAtOffset.componentParameter().getValue())) {
                  addToReferences(references, component, componentParameter);
                }
                break;
              case LOV_PROPERTY:
                if(lov != null && lov.getValues() != null && !lov.getValues().isEmpty()
                  && nodeAtOffset.property().getLov() == lov
                  && componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
                  addToReferences(references, component, componentParameter);
                }
                break;

              // A value matches parameters of the same property type with an equal value.
              case PROPERTY_VALUE:
                if(nodeAtOffset.property().getType().equals(property.getType())
                    && componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
                  addToReferences(references, component, componentParameter);
                }
                break;
              // A property name matches parameters of the same property with an equal value, and
              // the key range is reported instead of the value range.
              case PROPERTY_NAME:
                if(nodeAtOffset.property().equals(property)
                    && componentParameter.getValue().equals(nodeAtOffset.componentParameter().getValue())) {
                  addToReferences(references, component, componentParameter, true);
                }
                break;
            }
          }
        }
      }
    }
    return references;
  }

  /**
   * Is the node at this offset OK to rename?
   * Will be used for COMPONENT_NAME and PROPERTY VALUE with LOV TYPE of COMPONENT
   * @param offset
   * @return Range (excluding the @ prefix for IDs) if it can be renamed, null if not
   */
  public APEXLangRange getRenameRangeAtOffset(int offset) {
    // A component reference can be renamed only when its text starts with "@" but not "@/"; the
    // returned range starts after the "@", so "@main" at offsets 50..55 gives 51..55, and anything
    // else gives null.
    Integer startOffset = null;
    Integer endOffset = null;
    APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
    if(nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
      startOffset = nodeAtOffset.startOffset();
      endOffset = nodeAtOffset.endOffset();
    } else if(nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE && (nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY)
        && isComponentReference(nodeAtOffset.property())) {
      startOffset = nodeAtOffset.startOffset();
      endOffset = nodeAtOffset.endOffset();
      String text = this.text;
      if(text.substring(startOffset, startOffset + 1).equals("@")
        && !text.substring(startOffset, startOffset + 2).equals("@/")) {
        startOffset = startOffset + 1;
      } else {
        startOffset = null;
        endOffset = null;
      }
    }
    if(startOffset != null && endOffset != null) {
      Position start = getPosition(startOffset);
      Position end = getPosition(endOffset);
      return APEXLangRange.of(start.getLine() - 1, start.getCharacter(), end.getLine() - 1,
          end.getCharacter());
    }
    return null;
  }

  /**
   * Get all the locations that should be edited for a rename
   * @param offset offset of the name to get locations for
   * @param openFiles files that are open
   * @return List of APEXLangLocations that need to be renamed.
   */
  public List<APEXLangLocation> getRenameLocations(int offset, Map<URI, String> openFiles) {
    // References on the declaration's line keep their start column, while every other reference is
    // moved one character right to leave its leading "@" untouched. The declaration line is keyed
    // as "path:line", taken from the referenced location or, on a component name, from this
    // document's URI.
    APEXLangLocation idLocation = getReferencedLocationAt(offset);
    List<APEXLangLocation> refs = getReferences(offset, openFiles);
    String idLine;

    if(idLocation == null) {
      APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
      if(nodeAtOffset.nodeType() == NodeType.COMPONENT_NAME) {
        int line = nodeAtOffset.range().start().line();
        idLine = this.uri.toString() + ":" + line;
      } else {
        idLine = "";
      }
    } else {
      idLine = idLocation.path() + ":" + idLocation.range().start().line();
    }
    List<APEXLangLocation> ret = new ArrayList<>();
    refs.forEach(identifierLocation -> {
      String refLine = identifierLocation.path() + ":" + identifierLocation.range().start().line();
      int charOffset = 0;
      // don't remove the @ on the declaration
      if(!refLine.equals(idLine)) {
        charOffset = 1;
      }
      APEXLangRange range = APEXLangRange.of(identifierLocation.range().start().line(),
          identifierLocation.range().start().character() + charOffset,
          identifierLocation.range().end().line(),
          identifierLocation.range().end().character()
          );
      ret.add(APEXLangLocation.builder().path(identifierLocation.path()).range(range).build());
    });
    return ret;
  }

  /**
   * Cleanse rename name before doing the edits
   * @param newName Name to be used
   * @param range Range of old name to be replaced
   * @return Cleansed new name
   */
  public String sanitizeName(String newName, APEXLangRange range) {
    // get the old value (last part)
    int startOffset = getOffset(range.start().line() + 1, range.start().character());
    int endOffset = getOffset(range.end().line() + 1, range.end().character());
    String oldName = text.substring(startOffset, endOffset);
    String sanitizedName;
    // A new name that is not already quoted but needs quotes is wrapped, so a]b becomes "a]b".
    // When the new name ends up unquoted and the old name was quoted only for style, the quotes
    // are kept: old "main" with new home gives "home".
    if(!valueIsQuoted(newName) && valueNeedsQuotes(newName)) {
      sanitizedName = "\"" + newName + "\"";
    } else {
      sanitizedName = newName;
    }
    // respect if parameter was quoted
    if(valueIsQuoted(sanitizedName)) {
      return sanitizedName;
    } else if(valueIsQuoted(oldName) && !valueNeedsQuotes(oldName.substring(1,oldName.length()-1))) {
      // old value was quoted, so keep the quotes
      return "\"" + sanitizedName + "\"";
    }
    return sanitizedName;
  }

  /**
   * The length check keeps a lone quote character from counting as a quoted value.
   */
  private boolean valueIsQuoted(String newName) {
    return newName.startsWith("\"") && newName.endsWith("\"") && newName.length() > 1;
  }

  /**
   * Quotes are needed for a stray quote at either end, or for "]", "```" or "//" anywhere in the
   * name.
   */
  private boolean valueNeedsQuotes(String newName) {
    return !(valueIsQuoted(newName)) &&
        (newName.startsWith("\"") || newName.endsWith("\"") || newName.contains("]") || newName.contains("```") || newName.contains("//"));
  }

  /**
   * Builds a single-line range from the parameter's one-based line and column plus the value's
   * offset from the parameter start: column 4, parameter start 100 and value 106..112 give
   * characters 10..16.
   */
  private APEXLangRange getValueRange(ComponentParameter componentParameter) {
    return APEXLangRange.of(componentParameter.getLine() -1,
        componentParameter.getColumn() + componentParameter.getValueRange().getStart() - componentParameter.getRange().getStart(),
        componentParameter.getLine() -1,
        componentParameter.getColumn() + componentParameter.getValueRange().getEnd() - componentParameter.getRange().getStart());
  }

  /**
   * Same calculation as getValueRange, measured over the key range.
   */
  private APEXLangRange getKeyRange(ComponentParameter componentParameter) {
    return APEXLangRange.of(componentParameter.getLine() -1,
        componentParameter.getColumn() + componentParameter.getKeyRange().getStart() - componentParameter.getRange().getStart(),
        componentParameter.getLine() -1,
        componentParameter.getColumn() + componentParameter.getKeyRange().getEnd() - componentParameter.getRange().getStart());
  }

  private void addToReferences(List<APEXLangLocation> references, Component component,
      ComponentParameter componentParameter) {
    addToReferences(references, component, componentParameter, false);
  }

  private void addToReferences(List<APEXLangLocation> references, Component component,
      ComponentParameter componentParameter, boolean key) {
    // The location path is the URI of the component's own file, which may differ from this
    // document.
    APEXLangRange range = key ? getKeyRange(componentParameter) : getValueRange(componentParameter);
    String path = applicationState.getUri(component.getFilename()).toString();
    APEXLangLocation loc = APEXLangLocation.builder().path(path).range(range).build();
    references.add(loc);
  }

  /**
   * True only when the property's LOV exists and its type value is "COMPONENT"; a missing LOV or
   * type gives false.
   */
  private boolean isComponentReference(Property property) {
    LOV lov = property.getLov();
    LOVType lovType = lov == null ? null : lov.getType();
    String value = lovType == null ? null : lovType.getValue();
    return "COMPONENT".equals(value);
  }

  /**
   * Converts absolute offsets to zero-based lines and zero-based columns; a null range gives null.
   */
  private APEXLangRange convertRange(Range range) {
    if(range != null) {
      Position start = getPosition(range.getStart());
      Position end = getPosition(range.getEnd());
      return APEXLangRange.of(start.getLine() - 1, start.getCharacter(), end.getLine() - 1,
          end.getCharacter());
    } else {
      return null;
    }
  }

  /**
   * Returns false as soon as any top-level component's type does not support importing a file;
   * with no top-level nodes it returns true.
   */
  public boolean supportsImportFile() {
    boolean supportsImportFile = true;
    for(APEXLangDocumentNode node : rootNode.children()) {
      if(!applicationState.supportsImportFile(node.component().getTypeId())) {
        supportsImportFile = false;
        break;
      }
    }
    return supportsImportFile;
  }

  /**
   * Hover text depends on the node: a property name shows its label and help text joined by blank
   * lines; a value on a complete substitution token shows that variable's message, with the range
   * narrowed to the token; any other value of an LOV property reuses the matching completion
   * item's detail and documentation. Other nodes give null.
   */
  public APEXLangHoverItem getHoverItem(int offset) {
    APEXLangDocumentNode nodeAtOffset = getNodeAtOffset(offset);
    Position startPos = getPosition(nodeAtOffset.startOffset());
    Position endPos = getPosition(nodeAtOffset.endOffset());

    String contents = null;
    if(nodeAtOffset.nodeType() == NodeType.PROPERTY_NAME) {
      StringBuilder sb = new StringBuilder();
      if(nodeAtOffset.property().getLabel() != null) {
        sb.append(getLocalizedMessage(nodeAtOffset.property().getLabel()));
      }
      for(Entry<String, ComponentProperty> entry : nodeAtOffset.component().getComponentType().getProperties().entrySet()) {
        if(entry.getKey().equals(nodeAtOffset.propertyId()) && entry.getValue() != null && entry.getValue().getHelpText() != null) {
          if(sb.length() > 0) {
            sb.append("<br><br>");
          }
          sb.append(getLocalizedMessage(entry.getValue().getHelpText()));
          break;
        }
      }
      if(sb.length() > 0) {
        contents = APEXLangUtils.htmlToMarkDown(sb.toString());
      }
    } else if(nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE) {
      SubstitutionToken substitutionToken = getSubstitutionToken(nodeAtOffset, offset);
      if(substitutionToken != null && substitutionToken.complete) {
        // The typed token is replaced by the definition key the application state maps it to
        // before any message lookup.
        substitutionToken.token = applicationState.getApexSubstitutionDefinitionKey(substitutionToken.token);
        if(substitutionToken.type == SubstitutionType.TEMPLATE_SUBSTITUTION && DEFAULT.equals(substitutionToken.token)) {
          String templateType = getDefaultTemplateOptionType(nodeAtOffset);
          if(templateType != null) {
            contents = ApexLangMessages.format("DEFAULT", templateType);
          }
        } else {
          if(substitutionToken.type != null) {
            if(applicationState.getApexSubstitutionDefinitions().containsKey(substitutionToken.token)) {
              contents = ApexLangMessages.get(substitutionToken.token);
            }
          }
        }
        startPos = getPosition(substitutionToken.startOffset);
        endPos = getPosition(substitutionToken.startOffset + substitutionToken.token.length());
      } else {
        if(nodeAtOffset.parent().nodeType() == NodeType.LOV_PROPERTY) {
          String currVal = text.substring(nodeAtOffset.startOffset(), nodeAtOffset.endOffset());
          List<APEXLangCompletionItem> items = getCompletionItems(offset);
          // The current value matches an item by its insert text, or by its choice when there is
          // no insert text.
          Optional<APEXLangCompletionItem> item = items.stream().filter(i -> {
            String text = i.insertText();
            if(text == null) {
              text = i.choice();
            }
            return currVal.equals(text);
          }).findFirst();
          if(item.isPresent()) {
            contents = item.get().detail();
            String doc = item.get().documentation();
            if(doc != null) {
              if(contents == null) {
                contents = doc;
              } else {
                contents += "\n\n" + doc;
              }
            }
          }
        }
      }
    }
    // Hover ranges shift only the line down by one, like convertRange.
    if(contents != null) {
      APEXLangRange range = APEXLangRange.builder()
          .start(APEXLangPosition.builder()
              .line(startPos.getLine() -1).character(startPos.getCharacter()).build())
          .end(APEXLangPosition.builder().line(endPos.getLine() -1).character(endPos.getCharacter()).build())
          .build();
      return APEXLangHoverItem.builder().range(range).markdownText(contents).build();
    } else {
      return null;
    }
    
  }
  /**
   * Only STRING-typed values are scanned. Delimiters are returned as tokens, and the last four
   * non-blank tokens up to the cursor are kept in tokens[0..3], with tokens[3] the token at the
   * cursor, plus the next two in tokens[4..5]. ":APP_USER" gives ":" and "APP_USER" (a bind
   * variable), "&APP_ID." gives "&", "APP_ID" and "." (a complete substitution), and "V('APP_ID')"
   * fills all six slots.
   */
  private SubstitutionToken getSubstitutionToken(APEXLangDocumentNode nodeAtOffset, int offset) {
    SubstitutionToken substitutionToken = null;
    if(nodeAtOffset != null && nodeAtOffset.range() != null
        && (nodeAtOffset.nodeType() == NodeType.PROPERTY_VALUE || nodeAtOffset.nodeType() == NodeType.ARRAY_PROPERTY)) {
      Property property = nodeAtOffset.property();
      if(property != null) {
        APEXPropertyDataType dataType = metaMetaData.getPropertyTypes().get(property.getType()).getDataType();
        if(APEXPropertyDataType.STRING.equals(dataType)) {
          int start = nodeAtOffset.startOffset();
          int end = nodeAtOffset.endOffset();
          String nodeString = text.substring(start, end);
          StringTokenizer tokenizer = new StringTokenizer(nodeString," \t\n\r:;.,<>{}[]()~'\"&^%#@!+-=*/", true);
          int pos = start;
          String[] tokens = { "", "", "", "", "", ""};
          // The loop also consumes the token that contains the cursor, so pos ends at that token's
          // end, which is where the start offset is computed from.
          while(tokenizer.hasMoreTokens() && pos < offset && pos < end) {
            String token = tokenizer.nextToken();
            pos += token.length();
            if(!token.matches("\\s")) {
              tokens[0] = tokens[1];
              tokens[1] = tokens[2];
              tokens[2] = tokens[3];
              tokens[3] = token;
            }
          }
          int i = 4;
          while(i < 6 && tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if(!token.matches("\\s")) {
              tokens[i++] = token;
            }
          }
          SubstitutionType type = null;
          boolean complete = false;
          if (":".equals(tokens[2])) {
            type = SubstitutionType.BIND_VARIABLE;
            complete = true;
          } else if (("V".equals(tokens[0].toUpperCase(Locale.ROOT)) || "NV".equals(tokens[0].toUpperCase(Locale.ROOT))) && "(".equals(tokens[1]) && "'".equals(tokens[2])) {
            type = SubstitutionType.PLSQL_ARG;
            if ("'".equals(tokens[4]) && ")".equals(tokens[5])) {
              complete = true;
            }
          } else if ("&".equals(tokens[2])) {
            type = SubstitutionType.SUBSTITUTION;
            if (".".equals(tokens[4])) {
              complete = true;
            }
          } else if ("#".equals(tokens[2])) {
            type = SubstitutionType.TEMPLATE_SUBSTITUTION;
            if ("#".equals(tokens[4])) {
              complete = true;
            }
          }
          if(type != null) {
            substitutionToken = new SubstitutionToken();
            substitutionToken.token = tokens[3];
            // The token's start is its end position minus its length.
            substitutionToken.startOffset = pos - substitutionToken.token.length();
            substitutionToken.type = type;
            substitutionToken.complete = complete;
          }

        }
      }
    }
    return substitutionToken;
  }

  /**
   * Finds the property's id by identity in the metadata, then follows its first parent property's
   * LOV to a component type and returns that type's localized singular title; any missing link
   * gives null.
   */
  private String getDefaultTemplateOptionType(APEXLangDocumentNode nodeAtOffset) {
    String propertyId = metaMetaData.getProperties().keySet().stream()
        .filter(k -> metaMetaData.getProperties().get(k) == nodeAtOffset.property()).findFirst().orElse(null);
    if(propertyId != null) {
      ComponentProperty componentProperty = nodeAtOffset.component().getComponentType().getProperties().get(propertyId);
      Parents[] parents = componentProperty == null ? null : componentProperty.getParents();
      String par0propId = parents == null || parents.length == 0 ? null : parents[0].getPropertyId();
      Property par0prop = par0propId == null ? null : metaMetaData.getProperties().get(par0propId);
      String compTypeId = par0prop == null ? null : par0prop.getLov().getComponentTypeId();
      ComponentType componentType = compTypeId == null ? null : metaMetaData.getComponentTypes().get(compTypeId);
      return componentType == null ? null : getLocalizedMessage(componentType.getTitle().getSingular());
    }
    return null;
  }
  
  /**
   * Uses the locale's language, or "en" when there is no locale or no entry for it; the result is
   * null when English is missing too.
   */
  private String getLocalizedMessage(Map<String, String> messageMap) {
    if(messageMap != null) {
      String lang = locale == null ? "en" : locale.getLanguage();
      if(!messageMap.containsKey(lang)) {
        lang = "en";
      }
      return messageMap.get(lang);
    }
    return null;
  }

  /**
   * Quick fixes apply to diagnostics on the requested start line: a case error replaces the value
   * from the colon to the end of the line with the case changed, and a page number or alias
   * mismatch offers a file rename plus an edit of the number or alias. Refactors offer to extract
   * embedded code that spans more than two lines, or to inline a file reference.
   */
  public List<APEXLangCodeActionItem> getCodeActionItems(APEXLangRange range, List<String> only) {
    ArrayList<APEXLangCodeActionItem> results = new ArrayList<>();
    if(acceptableActionType(only, QUICKFIX)) {
      List<APEXLangMessage> diagnostics = getMessages(null);
      if(diagnostics != null && !diagnostics.isEmpty()) {
        for(APEXLangMessage diagnostic : diagnostics) {
          if(diagnostic.startLine() != range.start().line()) {
            continue;
          }
          if(diagnostic.errorType() == ErrorType.VALUE_NOT_LOWERCASE
              || diagnostic.errorType() == ErrorType.VALUE_NOT_UPPERCASE) {
            Integer startLine = offsets.get(range.start().line());
            // The line's end is the next line's start minus the newline, so a next line must exist
            // in the offset table.
            int endLine = offsets.get(range.start().line() + 1) -1;
            String line = text.substring(startLine, endLine);
            int colonPos = line.indexOf(":");
            if(colonPos > 0) {
              // The replaced text starts at the colon, which keeps the same character whatever the
              // case.
              String originalText = text.substring(startLine + colonPos, endLine);
              Range valueRange = new Range(startLine + colonPos, endLine);
              String newText;
              String title;
              if(diagnostic.errorType() == ErrorType.VALUE_NOT_LOWERCASE) {
                newText = originalText.toLowerCase(Locale.ROOT);
                title = ApexLangMessages.get("REPLACE_WITH_LOWERCASE");
              } else {
                newText = originalText.toUpperCase(Locale.ROOT);
                title = ApexLangMessages.get("REPLACE_WITH_UPPERCASE");
              }
              APEXLangFileUpdate edit = APEXLangFileUpdate.builder().uri(uri).version(version)
                  .updateType(UpdateType.EDIT)
                  .range(convertRange(valueRange))
                  .text(newText)
                  .build();

                APEXLangCodeActionItem updateItem = APEXLangCodeActionItem.builder()
                    .title(title)
                    .kind(QUICKFIX)
                    .addUpdate(edit)
                    .build();
              results.add(updateItem);
            }
          } else {
            String message = diagnostic.message();
            if(APEXLangCompiler.PAGE_ALIAS_DOES_NOT_MATCH.equals(message) ||
                APEXLangCompiler.PAGE_NUMBER_DOES_NOT_MATCH.equals(message)) {
              PageInfo pageInfo = getPageInfo();
              if(pageInfo != null && pageInfo.pageNumberNode != null) {
                String newName = getExpectedFilename(pageInfo);
                APEXLangFileUpdate rename = APEXLangFileUpdate.builder().uri(uri).updateType(UpdateType.RENAME)
                    .newUri(uri.resolve(newName)).build();
                APEXLangCodeActionItem renameFileItem = APEXLangCodeActionItem.builder()
                    .title(ApexLangMessages.get("RENAME_FILE"))
                    .kind(QUICKFIX)
                    .addUpdate(rename)
                    .build();
                results.add(renameFileItem);
                if(APEXLangCompiler.PAGE_NUMBER_DOES_NOT_MATCH.equals(message)) {
                  APEXLangFileUpdate edit = APEXLangFileUpdate.builder().uri(uri).version(version)
                      .updateType(UpdateType.EDIT)
                      .range(pageInfo.pageNumberNode.range())
                      .text(pageInfo.pageNumberInFileName.toString())
                      .build();
                    APEXLangCodeActionItem updateItem = APEXLangCodeActionItem.builder()
                        .title(ApexLangMessages.get("UPDATE_PAGE_NUMBER"))
                        .kind(QUICKFIX)
                        .addUpdate(edit)
                        .build();
                  results.add(updateItem);
                } else if(APEXLangCompiler.PAGE_ALIAS_DOES_NOT_MATCH.equals(message)) {
                  APEXLangFileUpdate edit = APEXLangFileUpdate.builder().uri(uri).version(version)
                      .updateType(UpdateType.EDIT)
                      .range(pageInfo.pageAliasNode.range())
                      .text(pageInfo.pageAliasInFileName.toUpperCase(Locale.ROOT))
                      .build();
                    APEXLangCodeActionItem updateItem = APEXLangCodeActionItem.builder()
                        .title(ApexLangMessages.get("UPDATE_PAGE_ALIAS"))
                        .kind(QUICKFIX)
                        .addUpdate(edit)
                        .build();
                  results.add(updateItem);
                }
              }
            }
          }
        }
      }
    }
    if(acceptableActionType(only, REFACTOR)) {
      // The selection start is zero-based, so the line is increased by one before getOffset.
      int offset = getOffset(range.start().line() + 1, range.start().character());
      APEXLangDocumentNode node = getNodeAtOffset(offset);
      if(node.language() != null && (node.range().end().line() - node.range().start().line() > 2)) {
        APEXLangCodeActionItem outlineAction = APEXLangCodeActionItem.builder()
            .title(ApexLangMessages.get("EXTRACT_EMBEDDED")).kind(REFACTOR).resolveData(EXTRACT_EMBEDDED_KEY + offset).build();
        results.add(outlineAction);
      } else if (node.languageFileRef()) {
        APEXLangCodeActionItem outlineAction = APEXLangCodeActionItem.builder()
            .title(ApexLangMessages.get("INLINE_EMBEDDED")).kind(REFACTOR).resolveData(INLINE_EMBEDDED_KEY + offset).build();
        results.add(outlineAction);
      }
    }

    return results;
  }
  /**
   * Builds the edits for an action returned by getCompletionItems' code action counterpart, using
   * the offset kept in resolveData; null is returned when the node no longer qualifies or the file
   * cannot be read.
   */
  public APEXLangCodeActionItem codeActionResolve(APEXLangCodeActionItem incomplete) {
    String resolveData = incomplete.resolveData();
    if(resolveData != null && resolveData.startsWith(EXTRACT_EMBEDDED_KEY)) {
      int offset = Integer.parseInt(resolveData.substring(EXTRACT_EMBEDDED_KEY.length()));
      APEXLangDocumentNode node = getNodeAtOffset(offset);
      if(node.language() != null && !node.languageFileRef() &&
          (node.range().end().line() - node.range().start().line() > 2)) {
        String extension;
        // plsql maps to .pls, any language starting with javascript to .js, and any other language
        // is used as the extension.
        if (node.language().equals(PLSQL_LANGUAGE)) {
          extension = PLSQL_FILE_EXTENSION;
        } else if (node.language().startsWith(JAVASCRIPT_LANGUAGE)) {
          extension = JAVASCRIPT_FILE_EXTENSION;
        } else {
          extension = node.language();
        }
        String owningFilename = Path.of(this.uri).toFile().getName();
        if(owningFilename.indexOf(".") > 0) {
          owningFilename = owningFilename.substring(0, owningFilename.lastIndexOf("."));   // strip the apx extension
        }
        String propName = node.parent().name();
        // The new file name is the owning file's base name plus the capitalised property name:
        // "p00010.apx" with "source" gives "p00010Source.pls".
        String prefix = owningFilename + propName.substring(0,1).toUpperCase(Locale.ROOT) + propName.substring(1);
        
        List<String> existingFiles = Arrays.stream(Path.of(uri).getParent().toFile().list()).collect(Collectors.toUnmodifiableList());
        
        int suffix = 1;
        String filename = prefix + "." + extension;
        while(existingFiles.contains(filename)) {
          suffix++;
          // The counter is bumped before the first retry, so collisions try "p00010Source02.pls",
          // then 03, and no 01 is ever produced.
          filename = prefix + String.format("%02d", suffix) + "." + extension;
        }
        // The three updates create the file, insert the embedded value at its start, and replace
        // the whole property in this document with "nameFile: filename".
        String newPropNameValue = node.property().getName() + FILE_REFERENCE_PROPERTY_SUFFIX + ": " + filename;
        URI newUri = uri.resolve(filename);
        return APEXLangCodeActionItem.builder()
            .title(incomplete.title())
            .kind(incomplete.kind())
            .addUpdate(APEXLangFileUpdate.builder().uri(newUri).updateType(UpdateType.CREATE).build())
            .addUpdate(APEXLangFileUpdate.builder().uri(newUri).version(1).updateType(UpdateType.EDIT)
                .range(APEXLangRange.of(0, 0, 0, 0))
                .text(node.componentParameter().getValue()).build())
            .addUpdate(APEXLangFileUpdate.builder().uri(uri).version(version).updateType(UpdateType.EDIT)
                .range(node.parent().range())
                .text(newPropNameValue).build())
            .build();
      }
    } else if(resolveData != null && resolveData.startsWith(INLINE_EMBEDDED_KEY)) {
      int offset = Integer.parseInt(resolveData.substring(INLINE_EMBEDDED_KEY.length()));
      APEXLangDocumentNode node = getNodeAtOffset(offset);
      if(node.languageFileRef()) {
        // The referenced file is resolved against this document's directory using the raw value
        // text stored as the property's detail.
        Path contentFilePath = Path.of(uri.resolve(".")).resolve(node.parent().detail());
        File contentFile = contentFilePath.toFile();
        if(contentFile.exists()) {
          List<String> lines = null;
          try {
            lines = Files.readAllLines(contentFilePath);
          } catch(IOException e) {
            lines = null;
          }
          if(lines != null) {
            APEXLangRange range = convertRange(node.componentParameter().getRange());
            // Each inlined line is indented to the property's column plus 4, and the content is
            // wrapped in a ``` fence tagged with the language.
            int indent = range.start().character() + 4;
            String padding = String.format("%" + indent + "s", "");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(node.property().getName())
                .append(": ```").append(node.language()).append("\n");
            for(String line : lines) {
              stringBuilder.append(padding).append(line).append("\n");
            }
            stringBuilder.append(padding).append("```");
            return APEXLangCodeActionItem.builder()
                .title(incomplete.title())
                .kind(incomplete.kind())
                .addUpdate(APEXLangFileUpdate.builder().uri(contentFilePath.toUri()).updateType(UpdateType.DELETE).build())
                .addUpdate(APEXLangFileUpdate.builder().uri(uri).version(version).updateType(UpdateType.EDIT)
                    .range(node.parent().range())
                    .text(stringBuilder.toString()).build())
                .build();
          }
        }
      }
    }
    return null;
  }

  /**
   * A null or empty filter accepts every action kind.
   */
  private boolean acceptableActionType(List<String> only, String type) {
    return only == null || only.size() == 0 || only.contains(type);
  }

  /**
   * Compares the page number and alias written in the source with those in the file name, and
   * keeps the nodes that quick-fix edits replace.
   */
  private class PageInfo {
    private Integer pageNumberInFileName;
    private Integer pageNumberInSource;
    private String pageAliasInFileName;
    private String pageAliasInSource;
    private APEXLangDocumentNode pageNumberNode;
    private APEXLangDocumentNode pageAliasNode;
  }

  /**
   * Returns null when there is no page id. The page number node is the page's COMPONENT_NAME
   * child; the alias node is the PROPERTY_VALUE sibling of the node found at the alias parameter's
   * line and column. The number and alias from the file name come from the compiler's page file
   * name pattern, groups 1 and 2.
   */
  private PageInfo getPageInfo() {
    Integer pageInSource = getPageId();
    if(pageInSource != null) {
      PageInfo info = new PageInfo();
      info.pageNumberInSource = pageInSource;
      if(rootNode.children().size() == 1) {
        APEXLangDocumentNode pageNode = rootNode.children().get(0);
        info.pageNumberNode = pageNode.children().stream()
            .filter(n -> n.nodeType() == NodeType.COMPONENT_NAME).findFirst().orElse(null);
        ComponentParameter aliasComParam = pageNode.component().getParameters().get(pageAliasPropertyId);
        if(aliasComParam != null) {
          APEXLangDocumentNode aliasNode = getNodeAtOffset(getOffset(aliasComParam.getLine(), aliasComParam.getColumn()));
          info.pageAliasNode = aliasNode.parent().children().stream()
              .filter(n -> n.nodeType() == NodeType.PROPERTY_VALUE).findFirst().orElse(null);
          info.pageAliasInSource = info.pageAliasNode == null ? null : info.pageAliasNode.name();
        }
      }
      String filename = Path.of(uri).getFileName().toString();
      Matcher matcher = APEXLangCompiler.PAGE_FILENAME_PATTERN.matcher(filename);
      if(matcher.matches()) {
        try {
          info.pageNumberInFileName = Integer.parseInt(matcher.group(1));

        } catch(NumberFormatException e) {}
        info.pageAliasInFileName = matcher.group(2);
        // strip a leading underscore or dash
        if(info.pageAliasInFileName != null && (info.pageAliasInFileName.startsWith("_") || info.pageAliasInFileName.startsWith("-"))) {
          info.pageAliasInFileName = info.pageAliasInFileName.substring(1);
        }
      }
      return info;
    }
    return null;
  }

  /**
   * Page numbers are zero-padded to five digits and the alias is lower-cased: page 10 with alias
   * "HOME" gives "p00010-home.apx", and page 123456 without an alias gives "p123456.apx".
   */
  private String getExpectedFilename(PageInfo pageInfo) {
    Integer pageId = getPageId();
    String pageIdString = pageId.toString();
    if(pageIdString.length() < 5) {
      pageIdString = String.format("%05d", pageId);
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("p").append(pageIdString);
    if(pageInfo.pageAliasInSource != null) {
      stringBuilder.append("-").append(pageInfo.pageAliasInSource.toLowerCase(Locale.ROOT));
    }
    stringBuilder.append(".apx");

    return stringBuilder.toString();
  }
}
