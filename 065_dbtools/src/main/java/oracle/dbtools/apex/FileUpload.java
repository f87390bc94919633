package oracle.dbtools.apex;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.apex.hooks.ProcessorRegistry;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Text;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * Class to handle multi-part file uploading.
 * 
 * Form fields are added to the context, file fields are handed to the registered processors.
 *
 */
public class FileUpload
{
	private static final Log LOG = Log.get(FileUpload.class);
    private final ModApexContext _ctx;

    /**
     * Constructor that takes the context.
     * 
     * @param ctx - the context for this file upload request.
     */
    public FileUpload(ModApexContext ctx)
    {
        _ctx = ctx;
    }
    
    public void loadFiles() throws FileUploadException, IOException
    {
        String lastArg = null;
        
        ServletFileUpload upload = new ServletFileUpload();
        
        // get the max upload size from configuration.
        String max = GlobalConfiguration.globalConfiguration().get("fileupload.max");
        if (max != null && ! max.equals(""))
        {
            try
            {
                // if there's a max upload size defined then we set it on the fileupload.
                long maxLong = Long.parseLong(max);
                upload.setFileSizeMax(maxLong);
            }
            catch (NumberFormatException nfe)
            {
                // wrong number format.
                LOG.warning("Bad number format for max file upload:" + max);
            }
        }
        
        // get the iterator for the items.
        FileItemIterator iter = upload.getItemIterator(_ctx.getHttpServletRequest());
        
        String value = null;
        
        while (iter.hasNext())
        {
        	value = null;
        	
            FileItemStream item = iter.next();
            String name = item.getFieldName();
            InputStream stream = item.openStream();
            
            if (item.isFormField())
            {
            	// form field
                // must append to values
                value = Streams.asString(stream, Text.defaultEncoding());
                _ctx.debug("Form field: " + name + " with value: " + value + " detected.");
                
                if (name.equals("p_arg_names"))
                {
                    lastArg = value;
                }
                // add the arg where name maps to value.
                // this will augment multi value automatically.
                _ctx.addValue(name, value);
            }
            else
            {
                // file field.
                _ctx.debug("File field: " + name + " with file name: " + item.getName() + " detected.");
                ProcessorRegistry.fileUploadPreProcess(_ctx, name, lastArg, item);
            }
        }
    }
    
    class FileItem
    {
    	private final FileItemStream _item;
    	private final String _lastArg;
    	private final String _name;
    	
    	FileItem(String name, String lastArg, FileItemStream item)
    	{
    		_name = name;
    		_lastArg = lastArg;
    		_item = item;
    	}
    	
    	String getName()
    	{
    		return _name;
    	}
    	
    	String getArg()
    	{
    		return _lastArg;
    	}
    	
    	FileItemStream getItem()
    	{
    		return _item;
    	}
    }
}
