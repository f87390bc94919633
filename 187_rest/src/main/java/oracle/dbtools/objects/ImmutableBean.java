package oracle.dbtools.objects;

/**
 * Marks a value object whose state is fixed when it is built: to change it, modify() gives a
 * builder holding its values.
 */
public interface ImmutableBean {
}
