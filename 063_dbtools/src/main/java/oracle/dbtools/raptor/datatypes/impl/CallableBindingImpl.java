/*
 * Binds one parameter to a JDBC CallableStatement, keeping the parameter, its data type and its
 * binding mode, and sends each public call through a final method to a protected hook that
 * subclasses supply. Both bind methods store the statement and reset the input and output values,
 * then choose the IN and OUT hooks by the effective mode. getOutput reads through customOutput
 * rather than the outputValue field. Report lines are fixed-width columns built from FMT.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.CallableBinding;
import oracle.dbtools.raptor.datatypes.CallableBindingSplitMode;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;

public abstract class CallableBindingImpl<P extends DataBinding> implements CallableBinding<P>
{

	/**
	 * Pads the bind token to 15 characters, the type string to 15, the mode to 6 and the value to
	 * 40, then ends the line; longer text is not cut, so it pushes later columns right.
	 */
	private static final String FMT = "%1$-15s %2$-15s %3$-6s %4$-40s\n";

	protected final P                      param;
	protected final BindingMode            mode;
	protected final DataType               dataType;
	protected DataValue                   inputValue;
	protected DataValue                   outputValue;

	protected CallableBindingImpl( P param )
	{
		// Takes the data type and mode from the parameter itself; the three-argument constructor
		// lets a subclass give different ones.
		this( param, param.getDataType(), param.getMode() );
	}

	protected CallableBindingImpl( P param, DataType dataType, BindingMode mode )
	{
		this.param = param;
		this.dataType = dataType;
		this.mode = mode;
		inputValue = null;
		outputValue = null;
	}

	@Override
	public final P getParameter()
	{
		return param;
	}

	@Override
	public final DataType getDataType()
	{
		return dataType;
	}

	@Override
	public final BindingMode getMode()
	{
		return mode;
	}

	@Override
	public abstract void setByNameBindToken( String bindToken );
	
	@Override
	public abstract String getByNameBindToken();
	
	@Override
	public abstract void setByPositionBindToken( String bindToken );
	
	@Override
	public abstract String getByPositionBindToken();

	@Override
	public abstract BindingStyle getBindingStyle( BindingMode mode );

	@Override
	public abstract String getBindToken( BindingMode mode );

	@Override
	public final DataValue getInput() throws SQLException
	{
		return inputValue;
	}

	@Override
	public final DataValue getOutput() throws SQLException
	{
		// Returns whatever the subclass produces, not outputValue; this class only ever clears
		// that field.
		return customOutput();
	}

	protected abstract DataValue customOutput() throws SQLException;


	@Override
	public abstract CallableStatement getCallableStatement();

	protected abstract void setCallableStatement( CallableStatement stmt );


	@Override
	public final void bind( CallableStatement stmt, DataValue value ) throws SQLException
	{
		// The statement is stored before the hook runs, and the output is cleared so a result from
		// an earlier bind is not carried over.
		setCallableStatement( stmt );
		inputValue = value;
		outputValue = null;
		customBind( value );
	}

	protected void customBind( DataValue value ) throws SQLException
	{
		// IN_OUT binds the input first and then the output side; any other effective mode binds
		// nothing.
		switch( mode.getEffectiveMode() ) {
			case IN:
				customBindIN( value );
				break;
			case OUT:
				customBindOUT();
				break;
			case IN_OUT:
				customBindIN( value );
				customBindOUT();
				break;
			default:
				break;
		}
	}

	protected abstract void customBindIN( DataValue value ) throws SQLException;

	@Override
	public final void bind( CallableStatement stmt ) throws SQLException
	{
		setCallableStatement( stmt );
		// With no value given, the input is left null.
		inputValue = null;
		outputValue = null;
		customBind();
	}

	protected void customBind() throws SQLException
	{
		// Only the output side is bound here, so an IN binding gets nothing bound by this path.
		switch( mode.getEffectiveMode() ) {
			case OUT:
			case IN_OUT:
				customBindOUT();
				break;
			case IN:
			default:
				break;
		}
	}

	protected abstract void customBindOUT() throws SQLException;


	@Override
	public final PLSQLBoundBlockBuilder getBuilder()
	{
		// Starts a fresh builder; the other overload lets a caller pass in a builder of its own.
		return getBuilder( new PLSQLBoundBlockBuilder() );
	}

	@Override
	public final PLSQLBoundBlockBuilder getBuilder( PLSQLBoundBlockBuilder builder )
	{
		return customBuilder( builder );
	}

	protected abstract PLSQLBoundBlockBuilder customBuilder( PLSQLBoundBlockBuilder builder );

		
	@Override
	public final void reportBinding( StringBuilder buffer, DataValue value )
	{
		customReportBinding( buffer, value );
	}

	@Override
	public final void reportBinding( StringBuilder buffer, String nullToken, DataValue value )
	{
		customReportBinding( buffer, nullToken, value );
	}

	protected void customReportBinding( StringBuilder buffer, DataValue value )
	{
		// Passing null as the token means a missing or OUT value prints as "null" through
		// String.format.
		customReportBinding( buffer, null, value );
	}

	protected abstract void customReportBinding( StringBuilder buffer, String nullToken, DataValue value );

	protected final void reportBinding( StringBuilder buffer, String nullToken, String bindToken, DataType dataType, BindingMode mode, String value )
	{
		// An OUT binding always shows the null token, since it has no input; for other modes a
		// null value shows it too.
		final String debugValue = ( mode == BindingMode.OUT ) ? nullToken : ( value == null ) ? nullToken : value;
			
		// A binding with no token appends no line at all.
		if( bindToken != null ) {
			final String inOut = mode.toString();
			buffer.append( String.format(FMT, bindToken, dataType.getPlainDataTypeString(), inOut, debugValue) );
		}
	}

	@Override
	public boolean isSupported( BindingMode mode )
	{
		// The mode argument is ignored; support depends only on the data type.
		return getDataType().isSupported();
	}


	@Override
	public final CallableBindingSplitMode<P> getSplitModeBinding()
	{
		return customSplitModeBinding();
	}

	protected abstract CallableBindingSplitMode<P> customSplitModeBinding();

}
