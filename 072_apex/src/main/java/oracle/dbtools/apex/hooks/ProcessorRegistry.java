/*
 * Keeps one static, ordered list of processor hooks and dispatches pre-processing, post-processing
 * and file uploads to the hooks that implement the matching interface. The static block seeds five
 * built-in processors in order. Both register methods insert at the front, so later registrations
 * are consulted before earlier ones and before the built-ins. Each dispatch walks the whole list
 * but stops calling hooks once one returns HANDLED. An upload that no hook handles goes to a
 * lazily created ApexFileLoader.
 */
package oracle.dbtools.apex.hooks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;
import oracle.dbtools.apex.hooks.fileUpload.ApexFileLoader;
import oracle.dbtools.apex.hooks.fileUpload.ExcelToCollectionLoader;
import oracle.dbtools.apex.hooks.postProcess.CachedItems;
import oracle.dbtools.apex.hooks.postProcess.FOP2PDF;
import oracle.dbtools.apex.hooks.postProcess.ProcedurePostProcessor;
import oracle.dbtools.apex.hooks.preProcessor.ProcedurePreProcessor;
import oracle.dbtools.common.util.Log;

import org.apache.commons.fileupload.FileItemStream;

public class ProcessorRegistry
{
   private static ArrayList<IProcessor> _processors = new ArrayList<IProcessor>();
   /**
    * Created on the first unhandled upload and reused after that.
    */
   private static ApexFileLoader apexFileLoader;
   /**
    * Classes are loaded through the current thread's context class loader and need a public
    * no-argument constructor. A class that fails to load, construct or cast is logged and skipped,
    * and the remaining names are still loaded.
    */
   public static synchronized void register(String[] clsNames)
   {
      for(String name:clsNames) {
         try {
            System.out.println("Loading Extension:" + name);
            ClassLoader ldr = Thread.currentThread().getContextClassLoader();
            Class<?> cls = ldr.loadClass(name);
            IProcessor processor = (IProcessor)cls.newInstance();
            _processors.add(0, processor); // Most recent first
         } catch(Exception e ) {
        	 if(e != null && LOG.isLoggable(Log.WARNING) ) {
        		 LOG.warning("Could not load extension:" + name + "\nError:\t" + e.getLocalizedMessage());
        		 LOG.warning(e);
        	 }
         }
      }
   }

   public static synchronized void register(IProcessor processor)
   {
     _processors.add(0, processor); // Most recent first
   }

   @SuppressWarnings("rawtypes")
   public static IProcessor.STATUS postProcess(ModApexContext ctx, OWAResults results)
   {
      IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
      Iterator iterator = _processors.iterator();
      while (iterator.hasNext()) {
      	IProcessor processor = (IProcessor)iterator.next();
         if(processor instanceof IPostProcessor) {
            // Once a hook returns HANDLED, the remaining post-processors are not called, though
            // iteration still runs to the end; with no post-processor registered the result is
            // DECLINED.
            if(ret != IProcessor.STATUS.HANDLED) {
               ret = ((IPostProcessor)processor).postProcess(ctx, results);
            }
         }
      }
      return ret;
   }

   @SuppressWarnings("rawtypes")
   public static IProcessor.STATUS preProcess(ModApexContext ctx)
   {
      IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
      Iterator iterator = _processors.iterator();
      while (iterator.hasNext()) {
      	IProcessor processor = (IProcessor)iterator.next();
         if(processor instanceof IPreProcessor) {
            if(ret != IProcessor.STATUS.HANDLED) {
              ret = ((IPreProcessor)processor).preProcess(ctx);
            }
         }
      }
      return ret;
   }

   @SuppressWarnings("rawtypes")
   public static IProcessor.STATUS fileUploadPreProcess(ModApexContext ctx, String paramName, String id, FileItemStream file)
   {
      // Same front-to-back dispatch as preProcess, limited to IFileUploadProcessor hooks.
      IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
      Iterator iterator = _processors.iterator();
      while (iterator.hasNext()) {
      	IProcessor processor = (IProcessor)iterator.next();
         if(processor instanceof IFileUploadProcessor) {
            if(ret != IProcessor.STATUS.HANDLED) {
               try {
                  ret = ((IFileUploadProcessor)processor).processFile(ctx, paramName, id, file);
               } catch(IOException e) {
                  LOG.warning(e);
                  // An IOException from a hook ends dispatch at once with DECLINED and also skips
                  // the ApexFileLoader fallback below.
                  return IProcessor.STATUS.DECLINED;
               }
            }
         }
      }
      // The fallback runs only when no hook handled the file. Its own failure is only logged, and
      // the returned status stays as the hooks left it.
      if(ret!=IProcessor.STATUS.HANDLED) {
        if(apexFileLoader==null) {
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
   
   private final static Log LOG = Log.get(ProcessorRegistry.class);
   
   static {
     // Built-ins in list order; anything registered later goes in front of these.
     _processors.add(new ProcedurePreProcessor());
     _processors.add(new ProcedurePostProcessor());
     _processors.add(new FOP2PDF());
     _processors.add(new CachedItems());
     _processors.add(new ExcelToCollectionLoader());
}
}
