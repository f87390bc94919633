/*
 * Produces seed bytes by mixing the current time, free and total memory, a long built from the
 * local address bytes and the host-name bytes through the `_mixer` object. The result is then
 * XORed with bytes from a pool of `Random` generators. The constructor looks up the local host and
 * sizes both work buffers to at least 64 bytes. It then starts a chain of `SecureRandom`
 * instances, each seeded on its own daemon thread; each one is stored in `_srnd`, and the last one
 * to finish sets `_mixDone`. `nextBytes` fills the caller's array in chunks from
 * `getSystemEntropy`, which picks one of seven `mixEntropy` routines at random. Until `_mixDone`
 * is set, a multiplicative hash over `_rot` stands in for the pool.
 */
package oracle.spatial.security;

import java.net.InetAddress;
import java.security.PrivilegedAction;

final class SeedGenerator
 {
  /**
   * Byte width of a long; `mixEntropy3` clears exactly this many scratch bytes.
   */
  private static final int BLOCKSIZE = 8;

  /**
   * Multiplier for the fallback hash in `nextBytes`; also the base of the `_rot` seed.
   */
  private static final long KNUTH = 2654435761L;

  /**
   * Read and written only through the synchronized `isDone` and `setDone`, because it is set from
   * a seeding thread.
   */
  private boolean _mixDone = false;

  private java.util.Random _random;

  private ORC _mixer = new ORC();

  /**
   * False until the first `initMixer` call; it picks `_mixer.i` on that call and `_mixer.r` on
   * every later one.
   */
  private boolean _init = false;

  /**
   * Front of this buffer holds the current chunk; each `mixEntropy` routine returns how many
   * leading bytes are valid.
   */
  private byte[] _entropy;

  private byte[] _scratch;

  private Runtime _runtime = Runtime.getRuntime();

  private byte[] _hstbuf;

  /**
   * Slots are filled in index order by `addRand`. `setDone` runs only after the last slot, so when
   * `isDone` is true every slot is set.
   */
  private java.util.Random[] _srnd;

  /**
   * Round-robin position in `_srnd` for `nextInt`.
   */
  private int _cursor = 0;

  /**
   * Local address bytes folded by `toLong`; the constructor sets a fixed fallback when none is
   * found.
   */
  private long _laddr;

  private int _count = 1;

  /**
   * State of the fallback hash, advanced once per output byte.
   */
  private long _rot;

  /**
   * Looks up the local host address and name; any exception is swallowed, leaving both fields
   * null.
   */
  class myPA implements PrivilegedAction
   {
    private InetAddress m_addr;

    private String m_host;

    final public InetAddress getAddr() { return m_addr; }

    final public String getHost() { return m_host; }

    final public Object run()
     {
      try
       {
        m_addr = InetAddress.getLocalHost();
        m_host = m_addr.getHostName(); }
      catch(Exception e)
       {}
      return null; }}

  // Seeds one SecureRandom on a daemon thread, then hands over to the next in the chain.
  class invokeSunRnd
   implements Runnable
   {
    private java.util.Random _sr;

    private int _index;

    invokeSunRnd
     _next;
    public void
     run()
     {
      // First use makes the `SecureRandom` seed itself on this background thread before it is
      // published.
      _sr.nextInt();
      done(); }
    void
     done()
     {
      SeedGenerator.this.addRand(_index, _sr);
      // Passes control to the next link from this thread, so instances are seeded one after
      // another, never in parallel.
      if (_next != null) _next.go();
      else SeedGenerator.this.setDone(); }
    void
     go()
     {
      try
       {
        // Asks the SUN provider for SHA1PRNG; any failure falls back to the default
        // `SecureRandom`.
        _sr = java.security.SecureRandom.getInstance("SHA1PRNG", "SUN"); }
      catch(Throwable t)
       {
        _sr = new java.security.SecureRandom(); }
      try
       {
        Thread thr = new Thread(this);
        thr.setDaemon(true);
        thr.start(); }
      catch(Throwable t)
       {
        // If no thread can be started, the instance is registered at once, unseeded, so the chain
        // still reaches `setDone`.
        done(); }}
    invokeSunRnd
     (invokeSunRnd this_next,
      int i_index)
     {
      _next = this_next;
      _index = i_index; }}

  final int
   nextInt
   (int i_range)
   {
    // Cycles through the pool; with three generators the cursor runs 0, 1, 2, 0.
    int i_rc = _srnd[_cursor++].nextInt(i_range);
    if (_cursor >= _srnd.length) _cursor = 0;
    return i_rc; }

  final synchronized boolean
   isDone()
   { return _mixDone; }

  final synchronized void
   setDone()
   { _mixDone = true; }

  final synchronized void
   addRand
   (int i_index,
    java.util.Random r)
   { _srnd[i_index] = r; }

  SeedGenerator
   (int i_randomcount)
   {
    try
     {
      myPA mpa = new myPA();
      // Runs the lookup directly on the calling thread.
      mpa.run();
      if (mpa.getAddr() != null)
       _laddr = toLong(mpa.getAddr().getAddress());
      if (mpa.getHost() != null)
       _hstbuf = mpa.getHost().getBytes(); }
    catch(Exception ignore)
     {}
    // Fallback when no address was obtained or it converted to zero.
    if (_laddr == 0) _laddr = 2130706433L;
    if (_hstbuf == null) _hstbuf = "localhost".getBytes();
    // A 9-byte host name gives 64-byte buffers; a 100-byte name gives 100-byte buffers.
    int i_blocklen = _hstbuf.length > 64 ? _hstbuf.length : 64;
    _entropy = new byte[i_blocklen];
    _scratch = new byte[i_blocklen];
    _rot = KNUTH + System.currentTimeMillis();
    _random = new java.util.Random(5L + ~System.currentTimeMillis());
    // A count of zero or less makes the pool just `_random` and marks mixing done straight away.
    if (i_randomcount <= 0)
     {
      _mixDone = true;
      _srnd = new java.util.Random[1];
      _srnd[0] = _random;
      _cursor = 0; }
    else
     {
      invokeSunRnd isr = null;
      _srnd = new java.util.Random[i_randomcount];
      // Builds the chain backwards. With a count of 3 the head has index 0 and links to 1, then 2,
      // and `go` starts at 0.
      while(i_randomcount-- > 0)
       isr = new invokeSunRnd(isr, i_randomcount);
      isr.go(); }}

  private final void
   initMixer
   (byte[] ba_entropy,
    int i_length)
   {
    // First call uses `_mixer.i`, later calls `_mixer.r`.
    if (!_init) _mixer.i(ba_entropy, i_length);
    else _mixer.r(ba_entropy, i_length);
    _init = true; }

  final void
   nextBytes
   (byte[] InOut_ba)
   {
    int i_offset = 0;
    int i_size;
    for(int i_length = InOut_ba.length;
        i_length > 0;
        i_length -= i_size)
     {
      // Per-chunk key byte derived from the write offset; at offset 0, ~0 % 257 is -1, giving
      // 0xFF.
      int i_key = ~i_offset % 257;
      // Chunk size is at least 4 because `getSystemEntropy` ends with a 4-byte XOR, so the loop
      // always ends.
      i_size = getSystemEntropy((byte)i_key);
      if (i_size > i_length) i_size = i_length;
      System.arraycopy(_entropy, 0, InOut_ba, i_offset, i_size);
      i_offset += i_size; }
    // Once seeding is done, each byte is XORed with one byte from the pool; before that the `_rot`
    // hash is used.
    if (isDone()) for(i_offset=0; i_offset<InOut_ba.length; i_offset++)
     InOut_ba[i_offset] ^= (byte)nextInt(256);
    // SecureRandom seeding not finished yet: fall back to a multiplicative hash
    else for(i_offset=0; i_offset<InOut_ba.length; i_offset++)
     { _rot = ~(_rot + _count++) * KNUTH; InOut_ba[i_offset] ^= (byte)((_rot >> 5) ^ (_rot >> 15)); }
    // A final pass of the mixer runs over the whole output.
    _mixer.x(InOut_ba, InOut_ba.length); }

  private final int
   getSystemEntropy
   (byte b_key)
   {
    int i_index = 0;
    // Fixed prefix: time at bytes 0–7, a random long at 8–15 and the key at 16, so each routine
    // starts at index 17.
    i_index = long2bytes(_entropy, i_index, System.currentTimeMillis());
    i_index = long2bytes(_entropy, i_index, _random.nextLong());
    _entropy[i_index++] = b_key;
    // `nextInt(7)` yields 0–6, so the default branch handles 6.
    switch(_random.nextInt(7))
     {
      case 0: i_index = mixEntropy0(i_index); break;
      case 1: i_index = mixEntropy1(i_index); break;
      case 2: i_index = mixEntropy2(i_index); break;
      case 3: i_index = mixEntropy3(i_index); break;
      case 4: i_index = mixEntropy4(i_index); break;
      case 5: i_index = mixEntropy5(i_index); break;
      default: i_index = mixEntropy6(i_index); break; }
    // XORs a random int into bytes 0–3; the return value is the larger of the routine's length and
    // 4.
    i_index = xorbytes(_entropy, i_index,
     _scratch, int2bytes(_scratch, 0, _random.nextInt()));
    return i_index; }

  private final int
   mixEntropy6
   (int i_index)
   {
    // Appends the scratch bytes (a long, then as many host bytes as fit) by XOR into the front of
    // `_entropy`.
    initMixer(_entropy, i_index);
    int i_scratch = 0;
    int i_offset =
     long2bytes(_scratch, i_scratch,
      (_random.nextLong() ^ _runtime.freeMemory()) + _laddr);
    i_offset = getHostName(_scratch, i_offset);
    _mixer.x(_scratch, i_offset);
    return xorbytes(_entropy, i_index, _scratch, i_offset); }

  private final int
   mixEntropy5
   (int i_index)
   {
    int i_scratch = 0;
    int i_offset =
     long2bytes(_scratch, i_scratch,
      _runtime.freeMemory() + toLong(_entropy));
    initMixer(_scratch, i_offset);
    i_offset =
     long2bytes(_scratch, i_offset,
      (_laddr * _random.nextInt()) + _runtime.totalMemory());
    _mixer.x(_scratch, i_offset);
    // Copies the front of `_entropy` into `_hstbuf`, so later host-name reads see these bytes.
    System.arraycopy(_entropy, 0, _hstbuf, 0, _hstbuf.length);
    // Raises the valid length to at least the host-buffer length.
    if (i_index < _hstbuf.length) i_index = _hstbuf.length;
    return xorbytes(_entropy, i_index, _scratch, i_offset); }

  private final int
   mixEntropy4
   (int i_index)
   {
    initMixer(_entropy, i_index);
    long l_value = (~_laddr % _random.nextLong()) ^ (_runtime.freeMemory() + _laddr);
    // Overwrites from offset 0, so the valid length drops to 8 and the earlier bytes are dropped.
    i_index = long2bytes(_entropy, 0, l_value);
    _mixer.x(_entropy, i_index);
    return i_index; }

  private final int
   mixEntropy3
   (int i_index)
   {
    int i_scratch = 0;
    i_scratch += long2bytes(_scratch, i_scratch, _random.nextLong());
    initMixer(_scratch, i_scratch);
    long l_value = (System.currentTimeMillis() ^ _runtime.freeMemory()) | _laddr;
    i_scratch = long2bytes(_scratch, 0, l_value);
    i_index = xorbytes(_entropy, i_index, _scratch, i_scratch);
    _mixer.x(_entropy, i_index);
    i_scratch = BLOCKSIZE;
    // Clears the first 8 scratch bytes; the mixer's output on them is then XORed in.
    for(int i=BLOCKSIZE; i-- > 0; ) _scratch[i] = 0;
    _mixer.x(_scratch, i_scratch);
    return xorbytes(_entropy, i_index, _scratch, i_scratch); }

  private final int
   mixEntropy2
   (int i_index)
   {
    int i_scratch = 0;
    i_scratch =
     long2bytes(_scratch, i_scratch,
      System.currentTimeMillis() + _laddr);
    initMixer(_scratch, i_scratch);
    long l_value = (_random.nextLong() + toLong(_hstbuf)) * _runtime.totalMemory();
    // Reuses the scratch start, overwriting the long that was just passed to `initMixer`.
    i_scratch = long2bytes(_scratch, 0, l_value);
    return xorbytes(_entropy, i_index, _scratch, i_scratch); }

  private final int
   mixEntropy1
   (int i_index)
   {
    int i_scratch = 0;
    i_scratch = long2bytes(_scratch, i_scratch, _random.nextLong());
    initMixer(_scratch, i_scratch);
    long l_timestamp = System.currentTimeMillis();
    long l_modrand = l_timestamp + _runtime.freeMemory();
    // Appends two longs after the current data, so 17 valid bytes become 33.
    i_index = long2bytes(_entropy, i_index, (_laddr + l_timestamp) % l_modrand);
    i_index = long2bytes(_entropy, i_index, l_modrand);
    _mixer.x(_entropy, i_index);
    return i_index; }

  private final int
   mixEntropy0
   (int i_index)
   {
    int i_scratch = 0;
    // Saves the current data, rewrites 32 bytes from the start, then XORs the saved bytes back;
    // the result is the larger of 32 and the saved length.
    System.arraycopy(_entropy, i_scratch, _scratch, i_scratch, i_index);
    i_scratch = i_index;
    i_index = long2bytes(_entropy, 0, _laddr);
    i_index = long2bytes(_entropy, i_index, System.currentTimeMillis());
    i_index = long2bytes(_entropy, i_index, _runtime.freeMemory());
    i_index = long2bytes(_entropy, i_index, _random.nextLong());
    _mixer.x(_entropy, i_index);
    i_index = xorbytes(_entropy, i_index, _scratch, i_scratch);
    return i_index; }

  private final int
   getHostName
   (byte[] InOut_ba,
    int i_offset)
   {
    // Copies as many host bytes as fit after the offset. With 64-byte scratch, offset 8 and a
    // 9-byte host, it returns 17.
    int i_space = InOut_ba.length - i_offset;
    int i_len = _hstbuf.length > i_space ? i_space : _hstbuf.length;
    System.arraycopy(_hstbuf, 0, InOut_ba, i_offset, i_len);
    return i_offset + i_len; }

  private final static long
   toLong
   (byte[] ba_array)
   {
    long l_rc = 0L;
    // The first 8 bytes are read big-endian. Extra bytes, as in a 16-byte address, are XORed in at
    // byte position `i & 7`, so byte 9 lands at bits 8–15.
    int i_len = ba_array.length > 8 ? 8 : ba_array.length;
    for(int i=0; i<i_len; i++)
     l_rc = (l_rc << 8) | (ba_array[i] & 0xff);
    if (i_len < ba_array.length) for(int i=i_len; i<ba_array.length; i++)
     l_rc ^= ((long)(0xff & ba_array[i])) << ((i & 7) << 3);
    return l_rc; }

  private final static int
   long2bytes
   (byte[] InOut_ba,
    int i_offset,
    long l_value)
   {
    // Writes little-endian and stops at the array end; it returns the end offset, not a count. At
    // offset 60 of 64 it writes 4 bytes and returns 64.
    int i_index = i_offset, i_len = i_index + 8;
    if (i_len > InOut_ba.length) i_len = InOut_ba.length;
    while(i_index < i_len)
     { InOut_ba[i_index++] = (byte)(l_value & 0xff); l_value >>= 8; }
    return i_len; }

  private final static int
   int2bytes
   (byte[] InOut_ba,
    int i_offset,
    int i_value)
   {
    // Same as `long2bytes` for 4 bytes.
    int i_index = i_offset, i_len = i_index + 4;
    if (i_len > InOut_ba.length) i_len = InOut_ba.length;
    while(i_index < i_len)
     { InOut_ba[i_index++] = (byte)(i_value & 0xff); i_value >>= 8; }
    return i_len; }

  private final static int
   xorbytes
   (byte[] InOut_ba0, int i_len0,
    byte[] InOut_ba1, int i_len1)
   {
    int i_firstlen, i_lastlen;
    if (i_len0 < i_len1)
     { i_firstlen = i_len0; i_lastlen = i_len1; }
    else { i_firstlen = i_len1; i_lastlen = i_len0; }
    // Always XORs from index 0 of both arrays, over the shorter length. With lengths 17 and 4 it
    // touches bytes 0–3 and returns 17.
    for(int i=0; i<i_firstlen; i++)
     InOut_ba0[i] ^= InOut_ba1[i];
    return i_lastlen; }}
