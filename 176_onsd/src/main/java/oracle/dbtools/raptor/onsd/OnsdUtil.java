/*
 * Maps a key-value store table field type to a class in two ways: the store's value interface that
 * holds such a field, or the plain Java type of its content. Both mappings are instance methods on
 * one lazily created shared object.
 */
package oracle.dbtools.raptor.onsd;

import java.util.List;
import java.util.Map;

import oracle.kv.table.ArrayValue;
import oracle.kv.table.BinaryValue;
import oracle.kv.table.BooleanValue;
import oracle.kv.table.DoubleValue;
import oracle.kv.table.EnumValue;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;
import oracle.kv.table.FixedBinaryValue;
import oracle.kv.table.FloatValue;
import oracle.kv.table.IntegerValue;
import oracle.kv.table.LongValue;
import oracle.kv.table.MapValue;
import oracle.kv.table.RecordValue;
import oracle.kv.table.StringValue;

public class OnsdUtil {

	private static OnsdUtil INSTANCE = null;
	
	private OnsdUtil()
	{}
	/**
	 * Creates the instance on the first call. The inner null check repeats the test under the
	 * class lock, so a thread that waited on the lock does not build a second one.
	 */
	public static OnsdUtil getInstance()
	{
		if (INSTANCE == null)
		{
			synchronized(OnsdUtil.class)
			{
				if (INSTANCE == null)
				{
					INSTANCE = new OnsdUtil();
				}
			}
		}
		return INSTANCE;
	}
	/**
	 * For example, INTEGER gives IntegerValue.class. Types not listed fall to Object.class.
	 */
	public Class<?> getClassForFieldType(FieldDef.Type type)
	{
		// A null type throws NullPointerException here.
		switch (type) {
		case BINARY:
			return BinaryValue.class;
		case BOOLEAN:
			return BooleanValue.class;
		case DOUBLE:
			return DoubleValue.class;
		case ENUM:
			return EnumValue.class;
		case FIXED_BINARY:
			return FixedBinaryValue.class;
		case FLOAT:
			return FloatValue.class;
		case INTEGER:
			return IntegerValue.class;
		case LONG:
			return LongValue.class;
		case STRING:
			return StringValue.class;
		case MAP:
			return MapValue.class;
		case RECORD:
			return RecordValue.class;
		case ARRAY:
			return ArrayValue.class;
		default:
			return Object.class;
		}
	}
	/**
	 * Both BINARY and FIXED_BINARY give byte[], RECORD gives List, ARRAY gives FieldValue[], and
	 * unlisted types give Object.
	 */
	public Class<?> getJavaFieldClass(FieldDef.Type type)
	{
		switch (type) {
		case BINARY:
			return byte[].class;
		case BOOLEAN:
			return Boolean.class;
		case DOUBLE:
			return Double.class;
		case ENUM:
			return Enum.class;
		case FIXED_BINARY:
			return byte[].class;
		case FLOAT:
			return Float.class;
		case INTEGER:
			return Integer.class;
		case LONG:
			return Long.class;
		case STRING:
			return String.class;
		case MAP:
			return Map.class;
		case RECORD:
			return List.class;
		case ARRAY:
			return FieldValue[].class;
		default:
			return Object.class;
		}
	}
}
