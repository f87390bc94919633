package oracle.dbtools.plugin.api.conf;

/**
 * A setting that a component reads from the configuration, injected under its name.
 */
public interface ConfigurationSetting {
	/**
	 * @return the value used when the configuration does not set it
	 */
	Object defaultValue();

	/**
	 * @return true if the value is read as a password
	 */
	boolean isSecure();

	/**
	 * @return true if the setting belongs to the global settings rather than to a pool's
	 */
	default boolean isGlobal() {
		return false;
	}

	/**
	 * @return the type the text value is converted to
	 */
	Class<?> type();

	/**
	 * @return a builder starting from this setting
	 */
	default Builder modify() {
		return new Builder().defaultValue(defaultValue()).global(isGlobal()).secure(isSecure()).type(type());
	}

	/**
	 * @return a builder of a text setting without a default value
	 */
	static Builder setting() {
		return new Builder();
	}

	/**
	 * @param defaultValue the value used when the configuration does not set it; its class is the
	 *                     setting's type
	 * @return the setting
	 */
	static ConfigurationSetting setting(final Object defaultValue) {
		return new Builder().defaultValue(defaultValue).build();
	}

	/**
	 * Builds a {@link ConfigurationSetting}.
	 */
	final class Builder {
		private Object defaultValue;
		private boolean global;
		private boolean secure;
		private Class<?> type;

		Builder() {
		}

		public ConfigurationSetting build() {
			final Object value = defaultValue;
			final boolean isSecure = secure;
			final boolean isGlobal = global;
			final Class<?> valueType = type != null ? type : value != null ? value.getClass() : String.class;
			return new ConfigurationSetting() {
				@Override
				public Object defaultValue() {
					return value;
				}

				@Override
				public boolean isSecure() {
					return isSecure;
				}

				@Override
				public boolean isGlobal() {
					return isGlobal;
				}

				@Override
				public Class<?> type() {
					return valueType;
				}
			};
		}

		/**
		 * The value used when the configuration does not set it; its class becomes the type unless
		 * a type is given.
		 */
		public Builder defaultValue(final Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		/**
		 * Whether the setting belongs to the global settings rather than to a pool's.
		 */
		public Builder global(final boolean global) {
			this.global = global;
			return this;
		}

		public Builder secure(final boolean secure) {
			this.secure = secure;
			return this;
		}

		Builder type(final Class<?> type) {
			this.type = type;
			return this;
		}
	}
}
