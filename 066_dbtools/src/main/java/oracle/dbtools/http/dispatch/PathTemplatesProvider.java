/*
 * Gives handler code the path template that matched the current request. It reads the dispatch
 * score the dispatcher left as a request attribute and matches its route pattern against the
 * request again to recover the path parameters. These are returned with the template's name and
 * pattern text. Parameters are stored raw, and decoding is done afresh on each call that asks for
 * it.
 */
package oracle.dbtools.http.dispatch;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

@Provides
public class PathTemplatesProvider implements PathTemplates {
  @Inject
  public PathTemplatesProvider() {
  }
  
  @Override public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
    // The attribute must already be set for this request. If it is absent or is a different kind
    // of score, the request is refused with IllegalArgumentException; a value that is not a
    // DispatchScore fails the cast.
    DispatchScore score=(DispatchScore)request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
    if (score instanceof MetaDataScore) {
      String name=((MetaDataScore)score).name();
      RoutePattern pattern=((MetaDataScore)score).pattern();
      // Matching is repeated because the score holds only the pattern, not the parameters
      // extracted from it.
      RoutePatternMatch match=pattern.matches(request);
      if (match == null) {
        throw new IllegalStateException("Chosen pattern: " + pattern + " does not match this request");
      }
      // Passes false, as parameters(false) does below, and keeps the result as the raw map.
      MultiMap<String,String> rawParameters=match.parameters(false);
      return new PathTemplateMatchImpl(pattern,name,rawParameters);
    }
    throw new IllegalArgumentException("Request does not contain a " + MetaDataScore.class.getSimpleName() + " attribute");
  }
  
  private static class PathTemplateMatchImpl implements PathTemplateMatch {
    @Override public String name() {
      return name;
    }
    
    @Override public String pattern() {
      return pattern.toString();
    }
    
    /**
     * The no-argument form decodes by default.
     */
    @Override public MultiMap<String,String> parameters() {
      return parameters(true);
    }
    
    /**
     * Decoding builds a new multimap on every call, decoding keys and values with
     * URLEncoding.decode and adding each pair in the order the raw map yields them.
     */
    @Override public MultiMap<String,String> parameters(boolean decode) {
      if (decode) {
        ImmutableMultiMap.Builder<String,String> decoded=Immutables.multiMaps().builder();
        for (Map.Entry<String,String> entry : rawParameters.entries()) {
          String key=URLEncoding.decode(entry.getKey());
          String value=URLEncoding.decode(entry.getValue());
          decoded.add(key,value);
        }
        return decoded.build();
      }
      return rawParameters;
    }
    
    PathTemplateMatchImpl(RoutePattern pattern,String name,MultiMap<String,String> rawParameters) {
      this.pattern=pattern;
      this.name=name;
      this.rawParameters=rawParameters;
    }
    
    private final RoutePattern pattern;
    private final String name;
    private final MultiMap<String,String> rawParameters;
  }
}
