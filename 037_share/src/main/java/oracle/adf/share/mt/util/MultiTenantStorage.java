/*
 * Holds either one value per tenant or a single value, behind get, set and remove. The constructor
 * chooses a tenant-keyed map when CloudHelper reports multitenancy supportable, otherwise one
 * atomically swapped holder. Both keep values in Holder objects built by newHolder, which replaces
 * a null value with initialValue() and, at FINER logging, builds a DiagnosticHolder that checks
 * the tenant on each read.
 */
package oracle.adf.share.mt.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfinternal.share.release.Function;
import oracle.adfinternal.share.release.ReleaseAdapter;

/**
 * MultiTenantStorage is a class to store data in a multi-tenant aware way.
 * When multitenancy is supported, values are kept in a Map keyed by tenant;
 * otherwise a single value is held.
 */
public class MultiTenantStorage<T>
{
  protected static final Logger logger = Logger.getLogger(MultiTenantStorage.class.getName());

  private final ValueStorage<T> valueStorage;

  public MultiTenantStorage()
  {
    // Overrides of initValueStorage run before subclass fields are set; mtsFunc is already set,
    // because field initializers run before this body.
    valueStorage = initValueStorage();
  }

  protected ValueStorage<T> initValueStorage()
  {
    return CloudHelper.isMultitenancySupportable() ?
        new MultiValueStorage<T>() : new SingleValueStorage<T>();
  }

  public T get()
  {
    return valueStorage.getValue(this);
  }

  public T set(final T newValue)
  {
    // Returns the previous value or null; set(null) stores initialValue(), because the Holder
    // constructor substitutes it.
    return valueStorage.setValue(newValue, this);
  }

  public T remove()
  {
    return valueStorage.removeValue();
  }

  /**
   * Returns the value used when a holder is created without a value,
   * e.g. on the first {@link #get} or after {@link #remove}.
   *
   * <p>This implementation simply returns {@code null}; subclasses may
   * override it to supply a different initial value.
   *
   * @return the initial value
   */
  protected T initialValue()
  {
    return null;
  }

  interface ValueStorage<T>
  {
    T getValue(final MultiTenantStorage<T> mts);
    T setValue(final T newValue, final MultiTenantStorage<T> mts);
    T removeValue();
  }

  protected static final class SingleValueStorage<T>
    implements ValueStorage<T>
  {
    private volatile Holder<T> holder;

    private static AtomicReferenceFieldUpdater<SingleValueStorage, Holder> holderUpdater =
      AtomicReferenceFieldUpdater.newUpdater(SingleValueStorage.class, Holder.class, "holder");

    public T getValue(final MultiTenantStorage<T> mts)
    {
      if (holder == null)
      {
        // Only the first compare-and-set on a null field succeeds, so concurrent first reads share
        // the winner's holder. If remove runs in between, the re-read sees null and null is
        // returned.
        holderUpdater.compareAndSet(this, null, mts.newHolder(null, null));
      }
      final Holder<T> h = holder;
      return (h != null) ? h.getValue() : null;
    }

    public T setValue(final T newValue, final MultiTenantStorage<T> mts)
    {
      // getAndSet hands back the replaced holder, so set("b") after set("a") returns "a".
      final Holder<T> prev = holderUpdater.getAndSet(this, mts.newHolder(newValue, null));
      return (prev != null) ? prev.getValue() : null;
    }

    public T removeValue()
    {
      final Holder<T> prev = holderUpdater.getAndSet(this, null);
      return (prev != null) ? prev.getValue() : null;
    }
  }

  protected static class MultiValueStorage<T>
    implements ValueStorage<T>
  {
    private static final int INITIAL_HOLDERS_SIZE = 2;
    private ConcurrentHashMap<Object, Holder<T>> mtHolders;

    public MultiValueStorage()
    {
      // ConcurrentHashMap rejects null keys, so the tenant key must never be null.
      mtHolders =  new ConcurrentHashMap<Object, Holder<T>>(INITIAL_HOLDERS_SIZE);
    }

    public T getValue(final MultiTenantStorage<T> mts)
    {
      final Object key = getStripingKey();
      // mtsFunc builds a holder holding initialValue() only for a tenant key not yet in the map.
      Holder<T> h = ReleaseAdapter.getInstance().computeIfAbsent(mtHolders, key, mts.mtsFunc);
      return h.getValue();
    }

    public T setValue(final T newValue, final MultiTenantStorage<T> mts)
    {
      final Object key = getStripingKey();
      Holder<T> h = mtHolders.put(key, mts.newHolder(newValue, key));
      return (h == null) ? null : h.getValue();
    }

    public T removeValue()
    {
      Holder<T> h = mtHolders.remove(getStripingKey());
      return (h == null) ? null : h.getValue();
    }

    protected Object getStripingKey()
    {
      return CloudHelper.getTenantKeyOrThrow();
    }
  }

  protected static class Holder<T>
  {
    protected final T value;

    public Holder(final T value,  final MultiTenantStorage<T> mts)
    {
      // initialValue() is called once per holder created without a value.
      this.value = (value != null) ? value : mts.initialValue();
    }

    public T getValue()
    {
      return value;
    }
  }

  protected static class DiagnosticHolder<T>
    extends Holder<T>
  {
    private final Throwable createdBy = new Throwable("Created By");
    private final Object key;
    private T originalValue;

    public DiagnosticHolder(final T value, final MultiTenantStorage<T> mts,
      final Object key)
    {
      super(value, mts);
      this.key = key;
      // Records the argument before initialValue() replaces it, so it is null for holders created
      // empty.
      originalValue = value;

      if (logger.isLoggable(Level.FINEST))
      {
        logger.finest("" + this);
      }
    }

    @Override
    public T getValue()
    {
      // This is a reference comparison: on the first read a null original adopts the value that
      // initialValue() supplied, and any other mismatch throws.
      if (originalValue != value)
      {
        if (originalValue != null)
        {
          throw new IllegalStateException(new Throwable("Value changed after " +
            "Holder created, value=" + value + ", original=" + originalValue, createdBy));
        }
        originalValue = value;
      }

      // Holders from SingleValueStorage have a null key and skip this check; a tenant holder read
      // under another tenant key throws.
      if (key != null)
      {
        final Object curKey = getStripingKey();
        if (!key.equals(curKey))
        {
          throw new IllegalStateException(new Throwable("Wrong tenant being used" +
            ", curKey=" + curKey + ", key=" + key, createdBy));
        }
      }
      return value;
    }

    protected Object getStripingKey()
    {
      return CloudHelper.getTenantKeyOrThrow();
    }

    @Override
    public String toString()
    {
      StringBuilder buf = new StringBuilder();
      // Holder does not override toString, so Object's class-and-hash text comes first, then the
      // key and one indented line per creation frame.
      buf.append(super.toString());
      buf.append(", key=");
      buf.append(key);
      buf.append("\n");
      for (StackTraceElement elem : createdBy.getStackTrace())
      {
        buf.append("  ");
        buf.append(elem.toString());
        buf.append("\n");
      }
      return buf.toString();
    }
  }

  private final Function mtsFunc = new Function<Object, Holder<T>>() {
    @Override
    public Holder<T> apply(final Object k)
    {
      return MultiTenantStorage.this.newHolder(null, k);
    }
  };

  protected Holder<T> newHolder(final T value, final Object key)
  {
    // The level is checked per holder, so a later change affects only new holders.
    return logger.isLoggable(Level.FINER) ?
      new DiagnosticHolder<T>(value, this, key) : new Holder<T>(value, this);
  }
}
