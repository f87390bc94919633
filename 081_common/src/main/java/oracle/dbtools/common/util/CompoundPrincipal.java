package oracle.dbtools.common.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Wraps multiple {@link Principal}s.
 * <p>
 * A {@link CompoundPrincipal} is a place to store multiple identities.
 * <p>
 * A {@link CompoundPrincipal} is <em>not</em> thread safe.
 */
public class CompoundPrincipal implements Principal, Iterable<Principal>
{
	public static CompoundPrincipal anonymous()
	{
		return external(AnonymousPrincipal.ANONYMOUS);
	}

	public static CompoundPrincipal compound(
			final Iterable<Principal> principals)
	{
		final CompoundPrincipal result;
		// Null or empty input yields null rather than an empty compound.
		if(NullOrEmpty.nullOrEmpty(principals))
		{
			result = null;
		}
		else if(principals instanceof CompoundPrincipal)
		{
			// An existing CompoundPrincipal is returned as is, not wrapped again.
			result = (CompoundPrincipal)principals;
		}
		else
		{
			result = new CompoundPrincipal(principals);
		}
		return result;
	}

	public static CompoundPrincipal compound(final Principal... principals)
	{
		return compound(Iterables.iterable(principals));
	}

	public static CompoundPrincipal external(final Principal external)
	{
		return compound(Iterables.iterable(new Principal[]{external}));
	}

	private CompoundPrincipal(final Iterable<Principal> principals)
	{
		Iterables.add(this.principals, principals);
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean result = false;
		if(obj instanceof CompoundPrincipal)
		{
			// Compares through iterator(), so an empty compound compares as if it held only the
			// anonymous principal.
			result = Iterables.equals(this, (CompoundPrincipal)obj);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Hashes the distinct principals seen through iterator(), independent of order, so equal
		// compounds always hash alike.
		final Collection<Principal> distinct = new LinkedHashSet<Principal>();
		for(final Principal principal : this)
		{
			distinct.add(principal);
		}
		return distinct.hashCode();
	}

	@Override
	public String getName()
	{
		// Reads the stored list directly, so the name comes from the first stored principal, not
		// from the anonymous fallback used by iterator().
		return primary().getName();
	}

	public CompoundPrincipal identifiedAs(final Iterable<Principal> principals)
	{
		final CompoundPrincipal result;
		if(NullOrEmpty.nullOrEmpty(principals))
		{
			result = this;
		}
		else
		{
			// The given principals come first, so the first of them becomes the new primary. The
			// old primary is dropped, and the old non-primary principals follow unless equal to
			// one already given. A new instance is returned and this one is unchanged.
			final Iterable<Principal> nonPrimary = Iterables.subsequent(this);
			final Iterable<Principal> merged = Iterables.merge(principals, nonPrimary);
			result = new CompoundPrincipal(merged);
		}
		return result;
	}

	@Override
	public Iterator<Principal> iterator()
	{
		if(this.principals.isEmpty())
		{
			// An empty compound iterates as the single anonymous principal, so principal(type) and
			// principals(type) can find it.
			return Iterators.iterator(new Principal[]{AnonymousPrincipal.ANONYMOUS});
		}
		return this.principals.iterator();
	}

	public Principal primary()
	{
		return Iterables.first(this.principals);
	}

	public <T extends Principal> T principal(final Class<T> type)
	{
		return Iterators.nextOrNull(principals(type));
	}

	public <T extends Principal> Iterator<T> principals(final Class<T> type) {
		return new IsAssignableFrom<T>(iterator(), type);
	}

	/**
	 * Replaces any existing {@link Principal}s of a specific type.
	 * <p>
	 * @param typesOf must not be <code>null</code>.
	 * @return this, when newPrincipal is <code>null</code>. Otherwise the
	 *         {@link Principal}s with those of the given type replaced by the
	 *         new {@link Principal}, or with the new {@link Principal} added
	 *         at the end when none matched.
	 */
	public CompoundPrincipal replace(
			final Class<? extends Principal> typesOf, final Principal newPrincipal)
	{
		final CompoundPrincipal result;
		if(null == newPrincipal)
		{
			result = this;
		}
		else
		{
			final Collection<Principal> existingPrincipals = this.principals;
			boolean replaced = false;
			// Because this is a set, several matching principals collapse into one copy of
			// newPrincipal at the position of the first match. Equal principals also collapse.
			final Collection<Principal> mergedPrincipals = new LinkedHashSet<Principal>(existingPrincipals.size() + 1);
			for(final Principal existing : existingPrincipals)
			{
				final boolean matched = typesOf.isAssignableFrom(existing.getClass());
				if(matched)
				{
					// Add the new; discard the existing
					replaced = true;
					mergedPrincipals.add(newPrincipal);
				}
				else
				{
					mergedPrincipals.add(existing);
				}
			}
			if(!replaced)
			{
				mergedPrincipals.add(newPrincipal);
			}
			// Never null here, because mergedPrincipals always holds newPrincipal.
			result = compound(mergedPrincipals);
		}
		return result;
	}

	@Override
	public String toString()
	{
		return Iterables.asString(this);
	}

	/**
	 * List order matters: the first element is the primary and is what getName reports.
	 */
	private final Collection<Principal> principals = new ArrayList<Principal>();

	private static final class IsAssignableFrom<T> extends
			M2NIterator<Principal, T>
	{
		private final Class<T> type;

		private IsAssignableFrom(final Iterator<Principal> iter,
				final Class<T> type)
		{
			super(iter);
			this.type = type;
		}

		@Override
		protected void process(final Principal item)
		{
			if(this.type.isAssignableFrom(item.getClass()))
			{
				add(this.type.cast(item));
			}
		}
	}
}
