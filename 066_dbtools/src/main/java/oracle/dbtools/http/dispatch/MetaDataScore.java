/*
 * Records a dispatch match for one class: the class-level metadata, the path template that matched
 * and the HTTP method entry chosen. Settings such as CORS policy and allowed origins are answered
 * by merging the method, template and class levels each time they are asked for.
 */
package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.PathSyntaxPolicy;

public class MetaDataScore extends PatternDispatchScore implements DispatchScore,HasDispatchMetadata,HasCommonMetaData,CrossOriginSharingConstraints {
  MetaDataScore(int priority,DispatchMetaData metadata,PathTemplateMetaData matchedPattern,MethodMetaData matchedMethod) {
    super(metadata.type(),priority,matchedPattern.pattern());
    this.metadata=metadata;
    this.matchedMethod=matchedMethod;
    this.matchedPattern=matchedPattern;
  }
  
  @Override public Iterable<String> allowedOrigins() {
    return common().allowedOrigins();
  }
  
  /**
   * Recomputed on every call. The method's settings are merged with the template's, and the result
   * is then merged with the class's, moving from the most specific level outward.
   */
  @Override public CommonMetaData common() {
    CommonMetaData child=matchedMethod.common();
    CommonMetaData parent=matchedPattern.common();
    CommonMetaData grandParent=metadata.common();
    CommonMetaData mergedChildAndParent=child.merge(parent);
    CommonMetaData merged=mergedChildAndParent.merge(grandParent);
    return merged;
  }
  
  @Override public DispatchMetaData dispatchMetadata() {
    return metadata;
  }
  
  /**
   * Superclass equality is checked first, then the three metadata fields with null-safe
   * comparison. hashCode combines the same fields in the same way.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (!(obj instanceof MetaDataScore)) {
      return false;
    }
    MetaDataScore other=(MetaDataScore)obj;
    if (matchedMethod == null) {
      if (other.matchedMethod != null) {
        return false;
      }
    } else if (!matchedMethod.equals(other.matchedMethod)) {
      return false;
    }
    if (matchedPattern == null) {
      if (other.matchedPattern != null) {
        return false;
      }
    } else if (!matchedPattern.equals(other.matchedPattern)) {
      return false;
    }
    if (metadata == null) {
      if (other.metadata != null) {
        return false;
      }
    } else if (!metadata.equals(other.metadata)) {
      return false;
    }
    return true;
  }
  
  /**
   * The handler recorded on the matched method entry, a do* method or the service method when it
   * was built by MetaDataFactory.
   */
  public Object handle() {
    return matchedMethod.handle();
  }
  
  @Override public int hashCode() {
    final int prime=31;
    int result=super.hashCode();
    result=prime * result + ((matchedMethod == null) ? 0 : matchedMethod.hashCode());
    result=prime * result + ((matchedPattern == null) ? 0 : matchedPattern.hashCode());
    result=prime * result + ((metadata == null) ? 0 : metadata.hashCode());
    return result;
  }
  
  /**
   * Null when the template has no name, because PathTemplateMetaData.Builder turns an empty name
   * into null.
   */
  public String name() {
    return matchedPattern.name();
  }
  
  public PathSyntaxPolicy pathValidation() {
    return matchedPattern.pathValidation();
  }
  
  @Override public CrossOriginSharingPolicy policy() {
    return common().cors();
  }
  
  @Override public String toString() {
    StringBuilder builder=new StringBuilder();
    builder.append("MetaDataScore [matchedMethod=");
    builder.append(matchedMethod);
    builder.append(", matchedPattern=");
    builder.append(matchedPattern);
    builder.append(", metadata=");
    builder.append(metadata);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Upper-case HTTP method name under which the matched entry is keyed.
   */
  String httpMethod() {
    return matchedMethod.name();
  }
  
  private final MethodMetaData matchedMethod;
  private final PathTemplateMetaData matchedPattern;
  private final DispatchMetaData metadata;
}
