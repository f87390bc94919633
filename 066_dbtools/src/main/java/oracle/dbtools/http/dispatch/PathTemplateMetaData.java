/*
 * Holds the metadata for one path template: its parsed route pattern, optional name,
 * path-validation policy, common settings and supported HTTP methods. New values come from
 * Builder, which keeps mutable PatternState with methods keyed by name in a TreeMap. Adding a name
 * that is already present replaces that entry, and a built instance lists its methods in sorted
 * name order.
 */
package oracle.dbtools.http.dispatch;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.http.annotations.PathSyntaxPolicy;

public class PathTemplateMetaData implements HasCommonMetaData {
  PathTemplateMetaData(String name,RoutePattern pattern,PathSyntaxPolicy pathValidation,CommonMetaData security,MethodMetaData... methods) {
    this.name=name;
    this.pattern=pattern;
    this.pathValidation=pathValidation;
    this.common=security;
    this.methods=methods;
  }
  
  @Override public CommonMetaData common() {
    return common;
  }
  
  /**
   * Name is not part of equality or hashCode; two templates differing only in name compare equal.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    PathTemplateMetaData other=(PathTemplateMetaData)obj;
    if (common == null) {
      if (other.common != null) {
        return false;
      }
    } else if (!common.equals(other.common)) {
      return false;
    }
    // Element-wise and order-sensitive, but instances built by Builder list methods sorted by
    // name, so the same set of entries compares equal.
    if (!Arrays.equals(methods,other.methods)) {
      return false;
    }
    if (pathValidation != other.pathValidation) {
      return false;
    }
    if (pattern == null) {
      if (other.pattern != null) {
        return false;
      }
    } else if (!pattern.equals(other.pattern)) {
      return false;
    }
    return true;
  }
  
  @Override public int hashCode() {
    final int prime=31;
    int result=1;
    result=prime * result + ((common == null) ? 0 : common.hashCode());
    result=prime * result + Arrays.hashCode(methods);
    result=prime * result + ((pathValidation == null) ? 0 : pathValidation.hashCode());
    result=prime * result + ((pattern == null) ? 0 : pattern.hashCode());
    return result;
  }
  
  public MethodMetaData[] methods() {
    return methods;
  }
  
  public String name() {
    return name;
  }
  
  public PathSyntaxPolicy pathValidation() {
    return pathValidation;
  }
  
  public RoutePattern pattern() {
    return pattern;
  }
  
  /**
   * Produces tab-indented, multi-line text with one appended entry per method.
   */
  @Override public String toString() {
    StringBuilder builder=new StringBuilder();
    builder.append("\t");
    builder.append(pattern);
    builder.append("\n\tcommon: ");
    builder.append(common);
    builder.append("\n\tmethods:\n");
    for (MethodMetaData method : methods) {
      builder.append(method);
    }
    return builder.toString();
  }
  
  public static Builder builder(PathTemplateMetaData existing) {
    return new Builder(existing);
  }
  
  /**
   * Starting point: no name, path check enabled, inherited common defaults and no methods.
   */
  public static Builder builder(RoutePattern pattern) {
    return builder(new PathTemplateMetaData(null,pattern,PathSyntaxPolicy.CHECK,CommonMetaData.INHERIT_DEFAULTS));
  }
  
  public static class Builder extends HasCommonBuilder<PathTemplateMetaData,PatternState> {
    private Builder(PathTemplateMetaData existing) {
      super(existing);
    }
    
    /**
     * Keyed by the method's name, so a second entry named GET replaces the first.
     */
    public Builder add(MethodMetaData method) {
      state().methods.put(method.name(),method);
      modified();
      return this;
    }
    
    /**
     * MetaDataFactory relies on this to refuse a template that ended up with no methods.
     */
    public boolean isEmpty() {
      return state().methods.isEmpty();
    }
    
    public Builder pathValidation(PathSyntaxPolicy pathValidation) {
      state().pathValidation=pathValidation;
      modified();
      return this;
    }
    
    @Override protected PatternState existingState(PathTemplateMetaData instance) {
      return new PatternState(instance.common(),instance.name(),instance.pattern(),instance.pathValidation(),instance.methods());
    }
    
    @Override protected PathTemplateMetaData newInstance(PatternState state,Version version) {
      // Values come out of the TreeMap in ascending name order.
      return new PathTemplateMetaData(state.name,state.pattern,state.pathValidation,state.common(),state.methods.values().toArray(new MethodMetaData[state.methods.size()]));
    }
    
    @Override protected PatternState newState(PatternState existing) {
      // The method entries are copied into the fresh TreeMap of the new state, so later adds don't
      // change the map of the state it came from.
      return new PatternState(existing.common(),existing.name,existing.pattern,existing.pathValidation,existing.methods.values().toArray(new MethodMetaData[existing.methods.size()]));
    }
    
    public Builder name(String name) {
      // A null or empty name is stored as null, so an unnamed template always reports null.
      if (NullOrEmpty.nullOrEmpty(name)) {
        state().name=null;
      } else {
        state().name=name;
      }
      modified();
      return this;
    }
  }
  
  private static class PatternState extends CommonState {
    PatternState(CommonMetaData security,String name,RoutePattern pattern,PathSyntaxPolicy pathValidation,MethodMetaData... methods) {
      super(security);
      this.name=name;
      this.pattern=pattern;
      this.pathValidation=pathValidation;
      for (MethodMetaData method : methods) {
        this.methods.put(method.name(),method);
      }
    }
    
    private final Map<String,MethodMetaData> methods=new TreeMap<>();
    private PathSyntaxPolicy pathValidation=PathSyntaxPolicy.CHECK;
    private final RoutePattern pattern;
    private String name;
  }
  
  private final CommonMetaData common;
  private final MethodMetaData[] methods;
  private final String name;
  private final PathSyntaxPolicy pathValidation;
  private final RoutePattern pattern;
}
