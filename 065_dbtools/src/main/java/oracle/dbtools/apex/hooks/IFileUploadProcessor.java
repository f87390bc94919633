package oracle.dbtools.apex.hooks;

import org.apache.commons.fileupload.FileItemStream;

import oracle.dbtools.apex.ModApexContext;

/**
 * A hook that stores a file uploaded with a request.
 */
public interface IFileUploadProcessor extends IProcessor {
  STATUS processFile(ModApexContext ctx, String paramName, String id, FileItemStream file) throws java.io.IOException;
}
