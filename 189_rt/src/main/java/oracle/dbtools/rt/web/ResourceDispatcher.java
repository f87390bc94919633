/*
 * Declares a two-step dispatch contract: canDispatch rates how well an implementation can serve a
 * request, and dispatch receives a Score together with the request and produces the HttpResource.
 * Score is an immutable value that holds the match strength, the resource type, the security
 * configuration, an opaque handle for the dispatcher's own use, and the CORS settings. The shared
 * NO_MATCH constant and Score.isMatch are how callers tell a real match from a miss.
 */
package oracle.dbtools.rt.web;

import java.io.IOException;
import java.util.Collections;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.rt.authentication.SecurityConfig;
import oracle.dbtools.rt.authentication.SecurityConfigs;

public interface ResourceDispatcher {
  
  Score canDispatch(RequestEntity request);
  
  HttpResource dispatch(Score score, RequestEntity request) throws IOException;
  
  /**
   * Sentinel for a miss: score -1, no type or handle, SecurityConfigs.NONE, an empty origin list
   * and CORS off.
   */
  public static final Score NO_MATCH = new Score(null, -1, SecurityConfigs.NONE, null, Iterables.empty(), false);
  
  
  class Score {
    
    /**
     * Passes an empty origin list, so isCorsEnabled can only be true here when the resource counts
     * as public.
     */
    public Score(final DispatchableResourceType type, final int score, final SecurityConfig scope, final Object handle, final boolean corsEnabled) {
      this(type, score, scope, handle, Collections.<String>emptyList(), corsEnabled);
    }
    
    public Score(final DispatchableResourceType type, final int score, final SecurityConfig scope, final Object handle, final Iterable<String> originsAllowed, final boolean corsEnabled) {
      this.type = type;
      this.score = score;
      this.scope = scope;
      this.handle = handle;
      this.originsAllowed = originsAllowed;
      this.corsEnabled = corsEnabled;
    }
    
    /**
     * Always sets the CORS flag; with no origins passed, the effective answer from isCorsEnabled
     * still depends on the resource being public.
     */
    public Score(final DispatchableResourceType type, final int score, final SecurityConfig scope, final Object handle, final String... allowedOrigins) {
      this(type, score, scope, handle, Iterables.iterable(allowedOrigins), true);
    }
    
    public Object handle() {
      return handle;
    }
    
    /**
     * The stored flag alone is not enough. For example, corsEnabled true on a non-public resource
     * with no allowed origins yields false, while the same score with one allowed origin yields
     * true.
     */
    public boolean isCorsEnabled() {
      final boolean isPublic = RequestDispatchers.isPublicResource(this);
      final boolean hasOrigins = !NullOrEmpty.nullOrEmpty(originsAllowed());
      return corsEnabled && (isPublic || hasOrigins);
    }
    
    public Iterable<String> originsAllowed() {
      return originsAllowed;
    }
    
    public int score() {
      return score;
    }
    
    public SecurityConfig securityRealm() {
      return scope;
    }
    
    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder();
      builder.append("Score [handle=");
      builder.append(handle);
      builder.append(", score=");
      builder.append(score);
      builder.append(", scope=");
      builder.append(scope);
      builder.append(", originsAllowed=");
      builder.append(originsAllowed);
      builder.append(", corsEnabled=");
      builder.append(corsEnabled);
      builder.append("]");
      return builder.toString();
    }
    
    public DispatchableResourceType type() {
      return type;
    }
    
    private final boolean corsEnabled;
    private final Object handle;
    private final Iterable<String> originsAllowed;
    private final SecurityConfig scope;
    private final int score;
    private final DispatchableResourceType type;
    
    /**
     * A score counts as a miss in three cases: it is null, it is the NO_MATCH instance itself, or
     * it is any other Score whose value is -1.
     */
    public static boolean isMatch(final Score score) {
      return score != null && score != NO_MATCH && score.score != -1;
    }
  }
}
