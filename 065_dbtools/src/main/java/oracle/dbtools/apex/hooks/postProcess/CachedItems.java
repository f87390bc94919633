/*
 * Caches and replays file downloads. On a download response, postProcess has the OWA write the
 * file, to a temp file when caching is allowed, and registers it with the CacheManager singleton
 * under the URI-plus-query key together with the response headers. On a later request, preProcess
 * looks up the same key. It answers 304 when If-Modified-Since equals the cached last-modified
 * time. Otherwise it replays the stored headers and streams the file bytes. The two methods share
 * state only through CacheManager, so preProcess can serve only keys that an earlier postProcess
 * added.
 */
package oracle.dbtools.apex.hooks.postProcess;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.Header;
import oracle.dbtools.apex.HeaderUtils;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;
import oracle.dbtools.apex.cache.CacheFile;
import oracle.dbtools.apex.cache.CacheInfo;
import oracle.dbtools.apex.cache.CacheManager;
import oracle.dbtools.apex.hooks.IPostProcessor;
import oracle.dbtools.apex.hooks.IPreProcessor;
import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;

/**
 * Handles processing of files in {@link CacheManager} : both posting/caching files and returning files
 */
public class CachedItems implements IPostProcessor, IPreProcessor {

	/**
	 * HTTP date pattern; it is parsed with Locale.US so day and month names are read in English
	 * whatever the server locale.
	 */
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

	/**
	 * Cache key is the request URI with the raw query string appended after a '?', so "/f" +
	 * "p=1" becomes "/f?p=1". Requests differing only in query string get distinct keys.
	 */
	private String requestPath(HttpServletRequest req) {
		final StringBuilder b = new StringBuilder(req.getRequestURI());
		final String qs =req.getQueryString();
		if (qs!=null) {
			b.append('?').append(qs);
		}
		return b.toString();
	}
	
	@Override
	public IProcessor.STATUS postProcess(ModApexContext ctx, OWAResults results) {
		// Only file downloads are handled here; every other response returns DECLINED so other
		// post processors can act on it.
		if (ctx.getOWA().isFileDownload()) {

			if (ctx.isDebug())
				ctx.debug("\n CachedItems.postProcess() File Download\n");
				
			String tempFileName = null;

			File tmpFile;
			boolean cache = false;
			try {
				final String requestPath = requestPath(ctx.getHttpServletRequest());
				// Caching needs both the context flag and CacheManager approval of the bare URI,
				// without the query string, even though the cache key includes the query.
				if (requestPath != null && ctx.isCacheFiles() && CacheManager.getInstance().isCachingAllowed(ctx.getHttpServletRequest().getRequestURI())) {
					cache = true;
					final ArrayList<Header> headers = results.getHeaders();
					// Any one header matching "no-cache" vetoes caching, and later headers cannot
					// turn it back on.
					for (final Header h : headers) {
						if (h.matches("no-cache")) {
							cache = false;
						}
					}
				}
				if (cache) {
					tempFileName = CacheFile.getCacheTempFileName();
				}
				// When not caching, tempFileName is still null and the downloaded file is never
				// added to the cache.
				tmpFile = ctx.getOWA().downloadFile(tempFileName);
				ctx.getHttpServletResponse().setStatus(HttpServletResponse.SC_OK);
				if (cache) {
					String uri = ctx.getHttpServletRequest().getRequestURI();
					// The procedure name is the text after the last '/', so "/apex/f" gives "f"; a
					// URI with no '/' yields the whole URI because lastIndexOf returns -1.
					final String procName = uri.substring(uri.lastIndexOf("/") + 1);
					CacheManager.getInstance().add(requestPath, tmpFile, results.getHeaders(), procName);
				}
			} catch (final IOException e) {
				// The error is only logged and HANDLED is still returned, so no other processor
				// serves this download.
				LOG.warning(e);
			} 

			return IProcessor.STATUS.HANDLED;
		}
		return IProcessor.STATUS.DECLINED;
	}

	@Override
	public IProcessor.STATUS preProcess(ModApexContext ctx) {
		// streamFile sets status 304 itself when the if-modified-since date matches.
		final IProcessor.STATUS ret = streamFile(ctx);
		return ret;
	}

	/**
	 * A cache miss or missing file returns DECLINED, letting the request be processed normally.
	 */
	private IProcessor.STATUS streamFile(ModApexContext ctx) {
		IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
		
		final String requestPath = requestPath(ctx.getHttpServletRequest());
		final CacheManager _cacheMgr = CacheManager.getInstance();
		if (requestPath == null || !_cacheMgr.isKeyFound(requestPath)) {
			return ret;
		}

		if (ctx.isDebug()) {
			ctx.debug("\n CachedItems.preProcess() File Download\n" + "Found path: "+requestPath);
		}

		final CacheInfo cacheInfo = _cacheMgr.getCacheInfo(requestPath);

		final File file = (cacheInfo == null) ? null : cacheInfo.getFile();
		if (file==null) {
			return ret;
		}
		// Date must match DATE_FORMAT exactly in the US locale; an unparsable value only goes
		// to debug output and the file is streamed.
		final String modifiedSince = ctx.getHttpServletRequest().getHeader("if-modified-since"); 
		if (modifiedSince!=null){
				final SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				try {
					final Date d = sf.parse(modifiedSince);
					// Exact millisecond equality, not an at-or-after test, so any other date falls
					// through to streaming the file.
					if (d.getTime() == cacheInfo.getLastModified()) {
						ctx.getHttpServletResponse().setStatus(HttpServletResponse.SC_NOT_MODIFIED);
						return IProcessor.STATUS.HANDLED;
					}
				} catch (final ParseException e) {
					ctx.debug(e.getLocalizedMessage());
				}
		}

		BufferedInputStream in=null;
		try {

			// Stored headers are applied before any body bytes are written.
			HeaderUtils.processResponseHeaders(_cacheMgr.getResponseHeaders(requestPath),ctx);

			in = new BufferedInputStream(Files.inputStream(file));
			// Each pass writes only cnt bytes, since the final read may fill the 8192-byte buffer
			// partly.
			final byte[] buff = new byte[8192];
			int cnt = -1;
			while ((cnt = in.read(buff)) != -1) {
				ctx.write(buff, cnt);
			}
			
			ret = IProcessor.STATUS.HANDLED;
		} catch (final FileNotFoundException e) {
			LOG.warning(e);
		} catch (final IOException e) {
			LOG.warning(e); // have an exception, didn't finish processing the file
			return ret;
		} finally {
			// Runs on every exit path, including the early return in the IOException branch.
			Closeables.close(in, ctx);
		}
		return ret;
	}

	private static final Log LOG = Log.get(CachedItems.class);
}
