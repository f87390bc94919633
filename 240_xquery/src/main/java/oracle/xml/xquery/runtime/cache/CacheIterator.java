/*
 * Returns the results of a function call, from a data cache where one exists and from the
 * function's own expression otherwise. Sub-iterator 0 supplies the function's QName, sub-iterator
 * 1 the expression that computes the result, and sub-iterators 2 onward the call arguments. The
 * first fetchNext after open chooses the source, fills in an audit record and opens m_current.
 * Later calls only pull tokens from m_current. On a cache miss the results are buffered, stored in
 * the cache and then replayed from the buffer.
 */
package oracle.xml.xquery.runtime.cache;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.cache.Cache;
import oracle.xml.xquery.cache.CacheProvider;
import oracle.xml.xquery.cache.CachedContent;
import oracle.xml.xquery.cache.InvocationId;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.FunctionId;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class CacheIterator extends FirstOrderIterator {
   /**
    * The three constants equal the sub-iterator positions that fetchNext and getFunctionId read as
    * literal indices.
    */
   public static final int CACHE_ID = 0;
   public static final int FUNCTION = 1;
   public static final int PARAM = 2;
   /**
    * State codes used as literals in m_state. Open sets ST_FIRST, the first fetch moves to
    * ST_NEXT, and exhaustion or close moves to ST_DONE.
    */
   private static final int ST_ILLEGAL = -1;
   private static final int ST_DONE = 0;
   private static final int ST_FIRST = 1;
   private static final int ST_NEXT = 2;
   private int m_state = -1;
   /**
    * This is the iterator that results are currently drawn from. It is set on the first fetch and
    * stays null in ST_FIRST, which close relies on.
    */
   private TokenIterator m_current;
   private AuditEvent _aevent;

   public CacheIterator(Context ctx, Context statCtx, TokenIterator[] subIters) {
      super(ctx, statCtx, subIters);
   }

   public final void open() throws XQueryException {
      this.genericOpen();
      this.m_state = 1;
      this._aevent = this.m_context.getAuditEvent();
   }

   /**
    * All lookup and cache-filling work runs once, in the ST_FIRST branch. The ST_NEXT branch falls
    * through to the shared hasNext/next tail at the bottom.
    */
   protected final Token fetchNext() throws XQueryException {
      CacheProvider cp;
      FunctionId refFunction;
      switch (this.m_state) {
         case 0:
            return null;
         case 2:
            break;
         case 1:
            refFunction = this.getFunctionId();
            cp = ((BasicExtension)this.m_context.getProductExtension()).getCachingProvider().getDataCachingProvider();
            // With no data caching provider, or no cache for this function, c is null and the call
            // is not cached.
            Cache c = cp != null ? cp.getCache(refFunction) : null;
            AuditRecord cre = new AuditRecord();
            if (this._aevent.isAudited(AuditProperties.QUERY_CACHE_DATA_FUNCTIONID)) {
               cre.add(AuditProperties.QUERY_CACHE_DATA_FUNCTIONID, refFunction.name().toString());
            }

            if (c == null) {
               // The function expression is streamed directly. It is opened together with the
               // other sources after the audit record is added.
               this.m_current = this.m_subIters[1];
               cre.offer(this._aevent, AuditProperties.QUERY_CACHE_DATA_RETRIEVED, Boolean.FALSE);
            } else {
               // The argument count comes from the function id, which getFunctionId sets to the
               // sub-iterator count minus 2. For example, 5 sub-iterators give 3 arguments at
               // indices 2, 3 and 4.
               TokenIterator[] callParams = new TokenIterator[refFunction.arity()];

               for(int cc = 0; cc < refFunction.arity(); ++cc) {
                  callParams[cc] = this.m_subIters[2 + cc];
               }

               InvocationId invocationId = new InvocationId(refFunction, callParams, this.m_context, cp.useIdentityKey(refFunction), (long[])null);
               CachedContent content = null;
               int reduceCacheTTL = this.m_context.getReduceCacheTTL();
               // a TTL of -1 forces a refresh, so the cache lookup is skipped
               if (reduceCacheTTL != -1) {
                  boolean am = this._aevent.isAudited(AuditProperties.QUERY_CACHE_DATA_TIME);
                  // The clock is read only when lookup time is audited. Otherwise st stays 0 and
                  // is never used.
                  long st = am ? System.currentTimeMillis() : 0L;
                  content = c.get(invocationId, reduceCacheTTL);
                  if (am) {
                     long lookupTime = System.currentTimeMillis() - st;
                     cre.add(AuditProperties.QUERY_CACHE_DATA_TIME, lookupTime);
                  }
               } else {
                  cre.offer(this._aevent, AuditProperties.QUERY_CACHE_DATA_FORCEDREFRESH, Boolean.TRUE);
               }

               // Content is also null on a forced refresh, because the lookup was skipped. The
               // function is then always re-evaluated and its result overwrites the cache entry.
               if (content == null) {
                  cre.offer(this._aevent, AuditProperties.QUERY_CACHE_DATA_RETRIEVED, Boolean.FALSE);
                  // The whole result is read into a buffer before any token is returned. This lets
                  // one copy go into the cache while the caller reads a second iterator over the
                  // same buffer.
                  TokenBuffer b = new TokenBuffer();
                  this.m_subIters[1].open();
                  b.addAll(this.m_subIters[1]);
                  this.m_subIters[1].close();
                  c.put(invocationId, new CachedContent(b.iterator()));
                  this.m_current = b.iterator();
               } else {
                  cre.offer(this._aevent, AuditProperties.QUERY_CACHE_DATA_RETRIEVED, Boolean.TRUE);
                  if (this._aevent.isAudited(AuditProperties.QUERY_CACHE_DATA_REMAINTTL)) {
                     long ttl = content.getTTL();
                     // A TTL of -1 is not reported. Other values are narrowed to int for the audit
                     // record.
                     if (ttl != -1L) {
                        cre.offer(this._aevent, AuditProperties.QUERY_CACHE_DATA_REMAINTTL, (int)ttl);
                     }
                  }

                  this.m_current = content.getIterator(this.m_context, this.m_staticContext, this.m_tokenFactory);
               }
            }

            this._aevent.add(cre);
            this.m_current.open();
            this.m_state = 2;
            break;
         default:
            throw new IllegalStateException();
      }

      // When the source runs out, the state becomes ST_DONE, so later calls return null without
      // touching m_current.
      if (this.m_current.hasNext()) {
         return this.m_current.next();
      } else {
         this.m_state = 0;
         return null;
      }
   }

   /**
    * The name sub-iterator is opened and closed here, and only its first token is read. That token
    * must be a QNameToken.
    */
   private FunctionId getFunctionId() throws XQueryException {
      this.m_subIters[0].open();
      QNameToken nameToken = (QNameToken)this.m_subIters[0].next();
      this.m_subIters[0].close();
      FunctionId functionId = new FunctionId(nameToken.asQName(), this.m_subIters.length - 2);
      return functionId;
   }

   /**
    * In ST_FIRST no fetch has run, so m_current was never set and there is nothing to close.
    */
   public final void close() throws XQueryException {
      if (this.m_state != 1) {
         this.m_current.close();
         this.m_current = null;
      }

      this.m_state = 0;
      this.genericClose();
   }
}
