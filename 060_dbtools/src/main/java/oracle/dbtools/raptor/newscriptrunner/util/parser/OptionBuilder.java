package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Fluent builder of {@link Option}s; see {@link Factory#option(Id)}.
 */
public final class OptionBuilder<T> extends AttributeBuilder<T>
{
   private boolean flag;
   private boolean multiValue;
   private final List<Capability> capabilities = new ArrayList<>();
   private RunnerRestrictedLevel.Level restrictionLevel = RunnerRestrictedLevel.Level.NONE;

   OptionBuilder(Id id)
   {
      super(id);
   }

   public OptionBuilder<T> name(String name)
   {
      namePropertiesBuilder.setName(name);
      return this;
   }

   public OptionBuilder<T> abbrevs(String... abbrevs)
   {
      namePropertiesBuilder.setAbbrevs(abbrevs);
      return this;
   }

   public OptionBuilder<T> helpId(String helpId)
   {
      namePropertiesBuilder.setHelpId(helpId);
      return this;
   }

   /** The default help id: the id's. */
   public OptionBuilder<T> helpId()
   {
      namePropertiesBuilder.setHelpId(null);
      return this;
   }

   @SuppressWarnings("unchecked")
   public <X> OptionBuilder<X> dataType(Class<X> dataType)
   {
      OptionBuilder<X> builder = (OptionBuilder<X>)this;
      builder.dataType = dataType;
      return builder;
   }

   /** The transformers that read the value, one after the other. */
   public OptionBuilder<T> transformer(Transformer<?, ?>... transformers)
   {
      setTransformers(transformers);
      return this;
   }

   public OptionBuilder<T> completer(SemanticCompleter... completers)
   {
      addCompleters(completers);
      return this;
   }

   public OptionBuilder<T> defaultValue(T defaultValue)
   {
      this.defaultValue = defaultValue;
      return this;
   }

   public OptionBuilder<T> required()
   {
      this.required = true;
      return this;
   }

   /** The option may be given more than once; the lists its values are read into are joined. */
   public OptionBuilder<T> multiValue()
   {
      this.multiValue = true;
      return this;
   }

   /** The option takes no value: it is set or not (a Boolean). */
   @SuppressWarnings("unchecked")
   public OptionBuilder<T> flag()
   {
      this.flag = true;
      // a flag's value is whether it is set
      this.dataType = (Class<T>)Boolean.class;
      return this;
   }

   /** A way the option (as a setting) can be used: SET, SHOW, STORE... */
   public OptionBuilder<T> capability(Capability capability)
   {
      capabilities.add(capability);
      return this;
   }

   /** Several ways the option can be used. */
   public OptionBuilder<T> capability(Capability capability, Capability... more)
   {
      capabilities.add(capability);
      capabilities.addAll(java.util.Arrays.asList(more));
      return this;
   }

   /** The restricted level from which on the option may not be used. */
   public OptionBuilder<T> restrictionLevel(RunnerRestrictedLevel.Level level)
   {
      this.restrictionLevel = level;
      return this;
   }

   public OptionBuilder<T> restrictionLevel(Restricted.Level level)
   {
      return restrictionLevel(RunnerRestrictedLevel.Level.valueOf(level.name()));
   }

   /**
    * The option, typed as its field declares it (a {@code List<String>} that a list transformer
    * reads, a flag's {@code Boolean}).
    */
   @SuppressWarnings("unchecked")
   public <X> Option<X> build()
   {
      return (Option<X>) new OptionImpl<>(this);
   }

   private static final class OptionImpl<T> extends AttributeImpl<T> implements Option<T>
   {
      private final boolean flag;
      private final boolean multiValue;
      private final List<Capability> capabilities;
      private final RunnerRestrictedLevel.Level restrictionLevel;

      OptionImpl(OptionBuilder<T> builder)
      {
         super(builder);
         flag = builder.flag;
         multiValue = builder.multiValue;
         capabilities = List.copyOf(builder.capabilities);
         restrictionLevel = builder.restrictionLevel;
      }

      @Override
      public boolean isFlag()
      {
         return flag;
      }

      @Override
      public boolean isMultiValue()
      {
         return multiValue;
      }

      @Override
      public boolean hasCapability(Class<? extends Capability> capabilityType)
      {
         for (Capability capability : capabilities)
            if (capabilityType.isInstance(capability))
               return true;
         return false;
      }

      @Override
      public <C extends Capability> List<C> getCapabilities(Class<C> capabilityType)
      {
         List<C> found = new java.util.ArrayList<>();
         for (Capability capability : capabilities)
            if (capabilityType.isInstance(capability))
               found.add(capabilityType.cast(capability));
         return found;
      }

      @Override
      public RunnerRestrictedLevel.Level getRestrictionLevel()
      {
         return restrictionLevel;
      }

      @Override
      public Syntax getSyntax()
      {
         String names = "-" + String.join("|-", getSynonyms().get()).toLowerCase();
         return new Syntax(flag ? names : names + " " + getValueSyntax(), false);
      }
   }
}
