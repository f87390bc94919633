package oracle.dbtools.raptor.utils;

/**
 * A name with an optional alias that stands for it (a column name made unique, e.g. ID_1 for a
 * second ID). Two names are equal when they show the same: the alias, or the name when it has none.
 */
public class AliasedName implements Cloneable {
    protected String _originalName;
    protected String _aliasName;

    public AliasedName(String original) {
        _originalName = original;
    }

    public String getOriginal() {
        return _originalName;
    }

    /** The alias, or the original name when there is none. */
    public String getAlias() {
        return _aliasName != null ? _aliasName : _originalName;
    }

    public void setAlias(String alias) {
        _aliasName = alias;
    }

    @Override
    public AliasedName clone() throws CloneNotSupportedException {
        return (AliasedName) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AliasedName) {
            return java.util.Objects.equals(getAlias(), ((AliasedName) o).getAlias());
        }
        return o instanceof String && o.equals(getAlias());
    }

    @Override
    public int hashCode() {
        return getAlias() == null ? 0 : getAlias().hashCode();
    }

    @Override
    public String toString() {
        return getAlias();
    }
}
