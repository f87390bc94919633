package oracle.dbtools.raptor.newscriptrunner.util.parser;

import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Fluent builder of {@link Parameter}s, the values a command takes by position; see
 * {@link Factory#parameter(Id)}.
 */
public final class ParameterBuilder<T> extends AttributeBuilder<T>
{
   ParameterBuilder(Id id)
   {
      super(id);
   }

   public ParameterBuilder<T> name(String name)
   {
      namePropertiesBuilder.setName(name);
      return this;
   }

   public ParameterBuilder<T> helpId(String helpId)
   {
      namePropertiesBuilder.setHelpId(helpId);
      return this;
   }

   /** The default help id: the id's. */
   public ParameterBuilder<T> helpId()
   {
      namePropertiesBuilder.setHelpId(null);
      return this;
   }

   @SuppressWarnings("unchecked")
   public <X> ParameterBuilder<X> dataType(Class<X> dataType)
   {
      ParameterBuilder<X> builder = (ParameterBuilder<X>)this;
      builder.dataType = dataType;
      return builder;
   }

   /** The transformers that read the value, one after the other. */
   public ParameterBuilder<T> transformer(Transformer<?, ?>... transformers)
   {
      setTransformers(transformers);
      return this;
   }

   /** The completers that offer the values. */
   public ParameterBuilder<T> completer(SemanticCompleter... completers)
   {
      addCompleters(completers);
      return this;
   }

   public ParameterBuilder<T> defaultValue(T defaultValue)
   {
      this.defaultValue = defaultValue;
      return this;
   }

   public ParameterBuilder<T> required()
   {
      this.required = true;
      return this;
   }

   /** The built parameter, typed as the caller takes it (the value type is the data type's). */
   @SuppressWarnings("unchecked")
   public <X> Parameter<X> build()
   {
      return (Parameter<X>)new ParameterImpl<>(this);
   }

   private static final class ParameterImpl<T> extends AttributeImpl<T> implements Parameter<T>
   {
      ParameterImpl(ParameterBuilder<T> builder)
      {
         super(builder);
      }

      @Override
      public Syntax getSyntax()
      {
         return new Syntax(getValueSyntax().startsWith("<") ? "<" + getName().toLowerCase() + ">" : getValueSyntax(), false);
      }
   }
}
