package oracle.dbtools.raptor.metrics.panel;

public interface TemplateObjectVisitor<T>
{
    // type of object visitor can process
    public Class<T> getType();

    // action to take
    public void onVisit(Context context, T object);

    // safe visit method, only handles objects of the visitor's type
    public default void visit(Context context, Object object)
    {
        if (getType().isAssignableFrom(object.getClass()))
        {
            onVisit(context, getType().cast(object));
        }
    }
}
