/*
 * Builds and caches the routing metadata for each dispatchable class, taken from its @Dispatches
 * annotation and its servlet-style handler methods. forType asks a Guava LoadingCache, and on a
 * miss the nested loader parses each PathTemplate into a builder, attaches HTTP methods to every
 * template, and then applies class- or package-level annotations such as Accepts, CORS and
 * Transport to the whole result. HTTP methods come from two sources: do* methods found by walking
 * up the class hierarchy, and names listed in a template's methods attribute, which fall back to
 * the class's service method as handler. Loader failures are unwrapped so callers see the original
 * runtime exception.
 */
package oracle.dbtools.http.dispatch;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.routes.RoutePatternsProvider;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.CORS;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.Documentation;
import oracle.dbtools.plugin.api.http.annotations.FrameOptions;
import oracle.dbtools.plugin.api.http.annotations.PageSize;
import oracle.dbtools.plugin.api.http.annotations.PathSyntaxPolicy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.Transport;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Provides
@ApplicationScoped
public class MetaDataFactory {
  /**
   * Holds one DispatchMetaData per class, computed once by the loader; the builder sets no size or
   * expiry bound, so entries stay for the life of this factory.
   */
  private final LoadingCache<Class<?>,DispatchMetaData> cache;
  /**
   * Prefix stripped from handler names to get the HTTP method name, e.g. doGet becomes GET.
   */
  private static final String DO="do";
  
  @Inject
  public MetaDataFactory(Log log) {
    cache=CacheBuilder.newBuilder().build(new DispatchMetaDataLoader(log));
  }
  
  public DispatchMetaData forType(Class<?> type) {
    try {
      return cache.get(type);
    }    catch(ExecutionException | UncheckedExecutionException e)     {
        Throwable cause=e.getCause();
        // Only runtime causes are rethrown as they are; a checked cause is wrapped together with
        // the Guava exception.
        if (cause instanceof RuntimeException) {
          throw (RuntimeException)cause;
        }
        throw new RuntimeException(e);
      }
  }

  /**
   * Exact parameter list a do* method may have, and the only one serviceMethod looks for.
   */
  private static final Class<?>[] HTTP_SERVLET_PARAMETERS={HttpServletRequest.class,HttpServletResponse.class};
  /**
   * Shared parser turning a template's value into a RoutePattern; bad syntax shows up as
   * IllegalArgumentException, which forPathTemplate rewraps.
   */
  private static final RoutePatterns ROUTE_PATTERNS=new RoutePatternsProvider();
  private static final String SERVICE="service";
  /**
   * Generic servlet signature, also accepted by isHttpMethod but not used in the service lookup.
   */
  private static final Class<?>[] SERVLET_PARAMETERS={ServletRequest.class,ServletResponse.class};
  private static class DispatchMetaDataLoader extends CacheLoader<Class<?>,DispatchMetaData> {
    private final Log log;
    private DispatchMetaDataLoader(Log log) {
      this.log=log;
    }
    
    @Override public DispatchMetaData load(Class<?> type) throws Exception {
      AnnotatedElement target=type;
      DispatchMetaData.Builder builder=DispatchMetaData.builder();
      Dispatches annotation=target.getAnnotation(Dispatches.class);
      if (annotation == null) {
        log.severe(target + " is not annotated with @" + Dispatches.class.getSimpleName());
        throw new IllegalArgumentException(type.getName());
      }
      List<PathTemplateMetaData.Builder> pathTemplates=new ArrayList<>();
      for (PathTemplate pathTemplate : annotation.value()) {
        PathTemplateMetaData.Builder pathTemplateBuilder=forPathTemplate(pathTemplate);
        pathTemplates.add(pathTemplateBuilder);
      }
      methods(type,pathTemplates);
      for (PathTemplateMetaData.Builder pathTemplate : pathTemplates) {
        builder.pathTemplate(pathTemplate.build());
      }
      // Class-level annotations go on the dispatch metadata itself; template- and method-level
      // settings were set on their own builders.
      common(target,builder);
      return builder.build();
    }
    
    /**
     * Each name listed in the template reuses the inferred entry of the same name, keeping its
     * handler and method annotations. A name with no do* method gets a copy of the listed entry
     * with the service method as handler. The service lookup runs on every call, even with no
     * listed names, so the type or a superclass below Object must declare
     * service(HttpServletRequest, HttpServletResponse).
     */
    private void addExplicitMethods(PathTemplateMetaData.Builder pathTemplate,Class<?>type,AssociativeArray<String,MethodMetaData> inferredMethods,MethodMetaData[] explicitMethods) {
      Method service=serviceMethod(type);
      for (MethodMetaData method : explicitMethods) {
        MethodMetaData existing=inferredMethods.get(method.name());
        if (existing == null) {
          method=MethodMetaData.builder(method).handle(service).build();
        } else {
          method=existing;
        }
        // The builder keys methods by name, so this replaces the handler-less placeholder that
        // forPathTemplate added under the same name.
        pathTemplate.add(method);
        log.finest("PathTemplate: " + pathTemplate + " is mapped to HTTP method: " + method.name() + " via: " + method.handle());
      }
    }
    
    /**
     * Adds every inferred method, each already carrying its own handler and annotations.
     */
    private void addInferredMethods(PathTemplateMetaData.Builder pathTemplate,AssociativeArray<String,MethodMetaData> inferredMethods) {
      for (String name : inferredMethods) {
        log.finest("PathTemplate: " + pathTemplate + " is mapped to HTTP method: "+name);
        pathTemplate.add(inferredMethods.get(name));
      }
    }
    
    /**
     * Looks on the element first. For a class only, it falls back to the package when the
     * annotation type may target packages. Methods get no fallback.
     */
    private<T extends Annotation>T annotation(AnnotatedElement target,Class<T> annotationType) {
      T annotation=target.getAnnotation(annotationType);
      if (annotation == null && target instanceof Class && isPackageAnnotation(annotationType)) {
        Package pkg=((Class<?>)target).getPackage();
        if (pkg != null) {
          annotation=pkg.getAnnotation(annotationType);
        }
      }
      return annotation;
    }
    
    /**
     * Copies up to seven annotations onto either a class-level or a method-level builder. An
     * absent annotation leaves that setting untouched.
     */
    private void common(AnnotatedElement target,HasCommonBuilder<?,?> builder) {
      Accepts accepts=annotation(target,Accepts.class);
      if (accepts != null) {
        builder.accepts(accepts.value());
      }
      CORS cors=annotation(target,CORS.class);
      if (cors != null) {
        builder.cors(cors.value());
        builder.allowedOrigins(cors.allowedOrigins());
      }
      Documentation documentation=annotation(target,Documentation.class);
      if (documentation != null) {
        builder.documentation(documentation.value());
      }
      FrameOptions frameOptions=annotation(target,FrameOptions.class);
      if (frameOptions != null) {
        builder.frameOptions(frameOptions.value());
      }
      PageSize pageSize=annotation(target,PageSize.class);
      if (pageSize != null) {
        builder.pageSize(pageSize.value());
      }
      RequiresPrivilege requiresPrivilege=annotation(target,RequiresPrivilege.class);
      if (requiresPrivilege != null) {
        String name=requiresPrivilege.value();
        // A bare privilege name is qualified with the package of the annotated element.
        builder.requiresPrivilege(fullyQualified(target,name));
      }
      Transport transport=annotation(target,Transport.class);
      if (transport != null) {
        builder.transport(transport.value());
      }
    }
    
    /**
     * Copies every attribute of the template onto a new builder. Listed method names are
     * upper-cased and added without a handler until methods fills them in. A pattern syntax error
     * is rethrown with the template's text added.
     */
    private PathTemplateMetaData.Builder forPathTemplate(PathTemplate pathTemplate) {
      try {
        PathTemplateMetaData.Builder builder=PathTemplateMetaData.builder(ROUTE_PATTERNS.routePattern(pathTemplate.value()));
        builder.accepts(pathTemplate.accepts());
        builder.allowedOrigins(pathTemplate.allowedOrigins());
        builder.cors(pathTemplate.cors());
        builder.documentation(pathTemplate.documentation());
        builder.frameOptions(pathTemplate.frameOptions());
        builder.pageSize(pathTemplate.pageSize());
        builder.pagination(pathTemplate.pagination());
        builder.name(pathTemplate.name());
        builder.transport(pathTemplate.transport());
        String protectedBy=pathTemplate.requiresPrivilege();
        if (protectedBy != null) {
          builder.requiresPrivilege(protectedBy);
        }
        PathSyntaxPolicy pathValidation=pathTemplate.pathValidation();
        builder.pathValidation(pathValidation);
        // For example, methods={"get","post"} yields placeholder entries GET and POST.
        for (String method : pathTemplate.methods()) {
          builder.add(MethodMetaData.builder(method.toUpperCase()).build());
        }
        return builder;
      }      catch(IllegalArgumentException e) {
          throw new IllegalArgumentException("Syntax error during parsing pattern of: " + pathTemplate,e);
        }
    }
    
    /**
     * Any name containing a dot is taken as already qualified. Otherwise the name is prefixed with
     * the package of the class, method or package given, so "read" on a class in package a.b
     * becomes "a.b.read". Without a package the name is returned alone.
     */
    private String fullyQualified(AnnotatedElement target,String name) {
      boolean isFullyQualified=name.indexOf('.') != -1;
      if (isFullyQualified) {
        return name;
      }
      Package pkg=null;
      if (target instanceof Package) {
        pkg=(Package)target;
      } else if (target instanceof Class) {
        Class<?> type=(Class<?>)target;
        pkg=type.getPackage();
      } else if (target instanceof Method) {
        Method method=(Method)target;
        pkg=method.getDeclaringClass().getPackage();
      }
      StringBuilder fullyQualified=new StringBuilder();
      if (pkg != null) {
        fullyQualified.append(pkg.getName());
        fullyQualified.append('.');
      }
      fullyQualified.append(name);
      return fullyQualified.toString();
    }
    
    /**
     * Walks from the given class up through its superclasses, stopping at HttpServletBase,
     * HttpServlet or Object, so their own do* methods never count as handlers.
     */
    private void inferredMethods(AssociativeArrays.Builder<String,MethodMetaData> methods,Class<?> type) {
      if (HttpServletBase.class.equals(type)) {
        return;
      }
      if (HttpServlet.class.equals(type)) {
        return;
      }
      if (Object.class.equals(type)) {
        return;
      }
      Iterable<Method> declared=Reflections.declaredMethods(type);
      for (Method method : declared) {
        String httpMethodName=isHttpMethod(method);
        if (httpMethodName != null) {
          // The first match for a name is kept. Subclasses are scanned before their superclasses,
          // so an overriding doGet wins over the inherited one.
          if (methods.get(httpMethodName) == null) {
            methods.add(httpMethodName,metadata(method));
          }
        }
      }
      inferredMethods(methods,type.getSuperclass());
    }
    
    private AssociativeArray<String,MethodMetaData> inferredMethods(Class<?> type) {
      AssociativeArrays.Builder<String,MethodMetaData> methods=AssociativeArrays.builder();
      inferredMethods(methods,type);
      return methods.build();
    }
    
    /**
     * Returns the upper-cased name after "do" for a concrete, void method taking exactly (request,
     * response) in either servlet form; otherwise null. For example doDelete gives DELETE.
     * Visibility is not checked.
     */
    private String isHttpMethod(Method method) {
      if (void.class.equals(method.getReturnType())) {
        int modifiers=method.getModifiers();
        if (!Modifier.isAbstract(modifiers)) {
          Class<?>[] parameterTypes=method.getParameterTypes();
          if (Arrays.equals(HTTP_SERVLET_PARAMETERS,parameterTypes) || Arrays.equals(SERVLET_PARAMETERS,parameterTypes)) {
            String name=method.getName();
            if (name.startsWith(DO)) {
              name=name.substring(DO.length());
              return name.toUpperCase();
            }
          }
        }
      }
      return null;
    }
    
    private boolean isPackageAnnotation(Class<? extends Annotation> annotationType) {
      Target target=annotationType.getAnnotation(Target.class);
      if (target != null) {
        for (ElementType type : target.value()) {
          if (ElementType.PACKAGE == type) {
            return true;
          }
        }
      }
      return false;
    }
    
    /**
     * The method itself becomes the handler, with its own annotations layered onto the entry.
     */
    private MethodMetaData metadata(Method method) {
      String httpMethod=isHttpMethod(method);
      MethodMetaData.Builder builder=MethodMetaData.builder(httpMethod);
      common(method,builder);
      builder.handle(method);
      return builder.build();
    }
    
    /**
     * With a single template, or for a template that lists no methods, all inferred methods are
     * added and then the listed ones. With several templates, a template that lists methods gets
     * only those. For example, with templates A methods={"GET"} and B with none, on a class with
     * doGet and doPost, A maps GET and B maps GET and POST.
     */
    private void methods(Class<?> type,List<PathTemplateMetaData.Builder> pathTemplates) {
      boolean hasMultiplePathTemplates=pathTemplates.size() > 1;
      AssociativeArray<String,MethodMetaData> inferredMethods=inferredMethods(type);
      for (PathTemplateMetaData.Builder pathTemplate : pathTemplates) {
        // Builds a temporary instance only to read the method names listed on the annotation so
        // far.
        MethodMetaData[] explicitMethods=pathTemplate.build().methods();
        if (hasMultiplePathTemplates && explicitMethods.length > 0) {
          addExplicitMethods(pathTemplate,type,inferredMethods,explicitMethods);
        } else {
          addInferredMethods(pathTemplate,inferredMethods);
          addExplicitMethods(pathTemplate,type,inferredMethods,explicitMethods);
        }
        if (pathTemplate.isEmpty()) {
          throw new IllegalStateException("Could not determine supported HTTP methods for:" + pathTemplate.toString() + " on type: " + type);
        }
      }
    }
    
    /**
     * Searches declared methods from the type upward, stopping before Object, so any visibility
     * counts. A missing method is logged and refused; a SecurityException is rewrapped.
     */
    private Method serviceMethod(Class<?> type) {
      Method method=null;
      Class<?> curr=type;
      while (method == null && curr != null && !curr.equals(Object.class)) {
        try {
          method=curr.getDeclaredMethod(SERVICE,HTTP_SERVLET_PARAMETERS);
        }        catch(NoSuchMethodException e)         {
          // not declared here, keep looking in the superclass
          }        catch(SecurityException e)         {
            throw new IllegalStateException(e);
          }
        if (method == null) {
          curr=curr.getSuperclass();
        }
      }
      if (method == null) {
        log.severe(new StringBuilder().append(type).append(" does not declare a ").append(SERVICE).append(" method").toString());
        throw new IllegalStateException();
      }
      return method;
    }
  }
}
