/*
 * Keeps an ordered, process-wide list of request hooks and runs them in three phases:
 * pre-processing, post-processing and file upload. The static block seeds four built-in
 * processors, and register adds more at the front. Each phase method walks the same list and calls
 * only processors that implement that phase's interface. Once one of them returns HANDLED, the
 * rest are not called. File uploads that no processor handles go to one lazily created
 * ApexFileLoader, which all calls share.
 */
package oracle.dbtools.apex.hooks;

import java.io.IOException;
import java.util.ArrayList;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;
import oracle.dbtools.apex.hooks.fileUpload.ApexFileLoader;
import oracle.dbtools.apex.hooks.postProcess.CachedItems;
import oracle.dbtools.apex.hooks.postProcess.FOP2PDF;
import oracle.dbtools.apex.hooks.postProcess.ProcedurePostProcessor;
import oracle.dbtools.apex.hooks.preProcessor.ProcedurePreProcessor;
import oracle.dbtools.common.util.Log;

import org.apache.commons.fileupload.FileItemStream;

public class ProcessorRegistry {
  /**
   * Every phase uses this list, so its order decides which processor gets the first chance to
   * return HANDLED.
   */
  private static ArrayList<IProcessor> _processors = new ArrayList<IProcessor>();
  static {
    _processors.add(new ProcedurePreProcessor());
    _processors.add(new ProcedurePostProcessor());
    _processors.add(new FOP2PDF());
    _processors.add(new CachedItems());
  };
  static private ApexFileLoader apexFileLoader = null;
  
  private static final Log LOG = Log.get(ProcessorRegistry.class);
  
  /**
   * Loads each named class through the thread's context class loader and creates it with its
   * no-argument constructor. Any failure, including a class that does not implement IProcessor
   * (ClassCastException), is logged as a warning and skips only that name; the remaining names
   * still load.
   */
  public static synchronized void register(String[] clsNames){
    for(String name:clsNames){
      try {
        System.out.println("Loading Extension:"+name);
        // each registered processor is put in front of the list,
        // so extensions run before the built-in ones
        _processors.getClass();
        ClassLoader ldr =  Thread.currentThread().getContextClassLoader();
        Class<?> cls = ldr.loadClass(name);                  
        IProcessor processor = (IProcessor) cls.newInstance();
        _processors.add(0, processor);
      } catch (Exception e) {
        if(e!=null && LOG.isLoggable(Log.WARNING)){
          LOG.warning("Could not load extension:"+name+"\nError:\t"+e.getLocalizedMessage());
          LOG.warning(e);
        }
      }
    }
  }
  
  /**
   * Uses the same front-of-list placement as the name-based overload, so the most recently
   * registered processor runs first.
   */
  public static synchronized void register(IProcessor processor){
    _processors.add(0, processor);
  }
  
  /**
   * The result is the status from the last processor called. After a HANDLED the remaining ones
   * are skipped, but a DECLINED from a later processor replaces an earlier non-HANDLED status.
   * With no post-processors the result is DECLINED.
   */
  public static IProcessor.STATUS postProcess(ModApexContext ctx, OWAResults results) {
    IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
    for (IProcessor processor : _processors) {
      if (processor instanceof IPostProcessor && ret != IProcessor.STATUS.HANDLED) {
        ret = ((IPostProcessor) processor).postProcess(ctx, results);
      }
    }
    return ret;
  }

  /**
   * Applies the same chain rule as postProcess to IPreProcessor instances.
   */
  public static IProcessor.STATUS preProcess(ModApexContext ctx) {
    IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
    for (IProcessor processor : _processors) { 
      if (processor instanceof IPreProcessor && ret != IProcessor.STATUS.HANDLED) {
        ret = ((IPreProcessor) processor).preProcess(ctx);
      }
    }
    return ret;
  }
  
  /**
   * An IOException from a processor is logged, and the upload handling ends with the status it had
   * before that call.
   */
  public static IProcessor.STATUS fileUploadPreProcess(ModApexContext ctx, String paramName, String id, FileItemStream file) {
    IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
    for (IProcessor processor : _processors) {
      if (processor instanceof IFileUploadProcessor && ret != IProcessor.STATUS.HANDLED) {
        try {
          ret = ((IFileUploadProcessor) processor).processFile(ctx, paramName, id, file);
        } catch (IOException e) {   
          LOG.warning(e);
          return ret;
        }
      }
    }
    // The fallback loader is created on first need and then kept in the static field. Its own
    // status is not merged into ret, so the caller gets the status from the registered chain.
    if (ret != IProcessor.STATUS.HANDLED) {
      if (apexFileLoader == null) {
        apexFileLoader = new ApexFileLoader();
      }
      try {
        apexFileLoader.processFile(ctx, paramName, id, file);
      } catch (IOException e) {
        LOG.warning(e);
      }
    }
    return ret;
  }
}
