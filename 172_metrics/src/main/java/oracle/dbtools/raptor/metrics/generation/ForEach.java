/*
 * Repeats its child elements once per row of a bound row list and joins the outputs in row order.
 * It waits until the list reports itself available, copies and optionally sorts the rows, then
 * runs the children through aggregateGenerate once per row. Each run gets a copied parameter map
 * that adds the row under its alias and, when id and parent id columns are set, a tree level and
 * an indent. An empty list renders the separate empty element list instead.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.BoundListDataObject;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;

public class ForEach extends AbstractContainerElement
{
	/**
	 * Source of the rows; generate reads its availability flag and aggregateRows casts it to a
	 * list of DXRow, so it must be set before generation.
	 */
	private final ObjectProperty<BoundListDataObject> inProperty = new SimpleObjectProperty<>( this, "in" );
	
	public BoundListDataObject getIn() { return inProperty.get(); }
	public void setIn( BoundListDataObject in ) { inProperty.set( in ); }
	public ObjectProperty<BoundListDataObject> inProperty() { return inProperty; }
	
	/**
	 * Key under which each row is placed in the per-row parameters, so children can reach its
	 * columns with paths such as row.NAME.
	 */
	private final StringProperty rowAliasProperty = new SimpleStringProperty( this, "rowAlias", "row" );
	
	public String getRowAlias() { return rowAliasProperty.get(); }
	public void setRowAlias( String rowAlias ) { rowAliasProperty.set( rowAlias ); }
	public StringProperty rowAliasProperty() { return rowAliasProperty; }
	
	/**
	 * Dot-separated column list, each name optionally prefixed by + or -; null or empty leaves the
	 * rows in list order.
	 */
	private final StringProperty sortByProperty = new SimpleStringProperty( this, "sortBy", null );
	
	public String getSortBy() { return sortByProperty.get(); }
	public void setSortBy( String sortBy ) { sortByProperty.set( sortBy ); }
	public StringProperty sortByProperty() { return sortByProperty; }
	
	/**
	 * Together with the parent id column, this turns on the level and indent parameters; if either
	 * is null or missing from the first row, no level is computed.
	 */
	private final StringProperty idColumnNameProperty = new SimpleStringProperty( this, "idColumnName", null );
	
	public String getIdColumnName() { return idColumnNameProperty.get(); }
	public void setIdColumnName( String columnName ) { idColumnNameProperty.set( columnName ); }
	public StringProperty idColumnNameProperty() { return idColumnNameProperty; }
	
	private final StringProperty parentIdColumnNameProperty = new SimpleStringProperty( this, "parentIdColumnName", null );
	
	public String getParentIdColumnName() { return parentIdColumnNameProperty.get(); }
	public void setParentIdColumnName( String columnName ) { parentIdColumnNameProperty.set( columnName ); }
	public StringProperty parentIdColumnNameProperty() { return parentIdColumnNameProperty; }
	
	private final StringProperty perLevelIndentProperty = new SimpleStringProperty( this, "perLevelIndent", "\t" );
	
	public String getPerLevelIndent() { return perLevelIndentProperty.get(); }
	public void setPerLevelIndent( String perLevelIndent ) { perLevelIndentProperty.set( perLevelIndent ); }
	public StringProperty perLevelIndentProperty() { return perLevelIndentProperty; }
	
	/**
	 * Parameter names for the computed indent and level; setting either to null leaves that
	 * parameter out.
	 */
	private final StringProperty indentParameterNameProperty = new SimpleStringProperty( this, "indentParameterName", "indent" );
	
	public String getIndentParameterName() { return indentParameterNameProperty.get(); }
	public void setIndentParameterName( String indentParameterName ) { indentParameterNameProperty.set( indentParameterName ); }
	public StringProperty indentParameterNameProperty() { return indentParameterNameProperty; }
	
	private final StringProperty levelParameterNameProperty = new SimpleStringProperty( this, "levelParameterName", "level" );
	
	public String getLevelParameterName() { return levelParameterNameProperty.get(); }
	public void setILevelParameterName( String levelParameterName ) { levelParameterNameProperty.set( levelParameterName ); }
	public void setLevelParameterName( String levelParameterName ) { levelParameterNameProperty.set( levelParameterName ); }
	public StringProperty levelParameterNameProperty() { return levelParameterNameProperty; }
	
	/**
	 * Rendered with the outer parameters unchanged when the row list is empty.
	 */
	private final ObservableList<AbstractGenerationElement> emptyElements = FXCollections.observableArrayList();

	public ObservableList<AbstractGenerationElement> getEmpty() 
	{
		return emptyElements;
	}

	/**
	 * Always false, because rows may arrive only after the list becomes available; any container
	 * that aggregates over this element therefore reports false too.
	 */
	@Override
	boolean isSynchronous()
	{
		return false;
	}

	@Override
	void generate(Consumer<GenerationResult> resultConsumer)
	{
		// When the list is not yet available, the result is delivered later from the listener
		// rather than before generate returns.
		final BooleanExpression availableProperty = getIn().availableProperty();
		
		if( availableProperty.get() )
		{
			aggregateRows( resultConsumer );
		}
		else
		{
			// Runs the rows once, when the list first becomes available, and then removes itself.
			availableProperty.addListener( new InvalidationListener()
			{
				@Override
				public void invalidated( Observable obs )
				{
					if( availableProperty.get() )
					{
						availableProperty.removeListener( this );
						aggregateRows( resultConsumer );
					}
				}
			} );
		}
	}

	private void aggregateRows( Consumer<GenerationResult> resultConsumer )
	{
		// Copying the list lets sortRows reorder the rows without changing the bound list's own
		// value.
		final List<DXRow> rows = new ArrayList<>(((GenericListDataObject<DXRow>)getIn()).valueProperty());
		
		if( rows.isEmpty() )
		{
			// An empty list of empty elements also yields an empty successful result.
			aggregateGenerate( getEmpty(), getGenerationSettings(), getGenerationParameters(), resultConsumer );
		}
		else
		{
			sortRows( rows );
			
			// Row results are stored by index and counted down as in aggregateGenerate, so the
			// caller gets the joined text only after the last row finishes.
			final GenerationResult[] results = new GenerationResult[rows.size()];
			final int[] rcCount = new int[] { results.length };
			final Map<Comparable<?>,DXRow> rowMap = createRowMap( rows );

			int incrementingIndex = 0;
			
			for( DXRow row : rows )
			{
				final int index = incrementingIndex++;
				
				// All rows share the same child elements, which aggregateGenerate resets with that
				// row's parameters before running them.
				aggregateGenerate( getElements(), getGenerationSettings(), createRowGenerationParameters( rowMap, row ), result -> {
					results[index] = result;

					if( --rcCount[0] == 0 )
					{
						resultConsumer.accept( aggregateGenerationResults( results ) );
					}
				} );
			}
		}
	}

	private Map<String,Object> createRowGenerationParameters( Map<Comparable<?>,DXRow> rowMap, DXRow row )
	{
		// A fresh copy keeps one row's additions out of the outer map and out of the other rows.
		Map<String,Object> generationParameters = new HashMap<>( getGenerationParameters() );
		
		if( rowMap != null )
		{
			final String parentIdColumnName = getParentIdColumnName();
			
			int level = 0;
		
			// Counts ancestors by following parent ids through rowMap, and the rowMap.size() bound
			// stops the walk on a cycle. For example, if C has parent B and B has parent A, which
			// has none, C gets level 2 and, with the default tab, an indent of two tabs.
			for( DXRow parentRow = getParent( rowMap, parentIdColumnName, row ); parentRow != null && level < rowMap.size(); parentRow = getParent( rowMap, parentIdColumnName, parentRow ) )
			{
				++level;
			}
			
			final String levelParameterName = getLevelParameterName();
		
			if( levelParameterName != null )
			{
				generationParameters.put( levelParameterName, level );
			}
			
			final String indentParameterName = getIndentParameterName();
			
			if( indentParameterName != null )
			{
				generationParameters.put( indentParameterName, calculateIndent( level ) );
			}
		}
		
		// Added last, so the row replaces any outer parameter, level or indent that has the same
		// name.
		generationParameters.put( getRowAlias(), row );
		
		return generationParameters;
	}

	
	private class SortColumn
	{
		String columnName;
		boolean descending;
		
		SortColumn( String columnName, boolean descending )
		{
			this.columnName = columnName;
			this.descending = descending;
		}
	}
	
	/**
	 * Built by getSortColumns from sortBy and the first row on the first sort, then reused by
	 * later generations of this instance.
	 */
	private List<SortColumn> sortNames;
	
	private void sortRows( List<DXRow> rows )
	{
		if( !rows.isEmpty() )
		{
			final List<SortColumn> sortColumns = getSortColumns( rows.get( 0 ) );
			
			if( !sortColumns.isEmpty() )
			{
				// Compares column by column in sortBy order; the first non-zero result decides,
				// with its sign flipped for descending columns. A null value on either side counts
				// as equal for that column. Collections.sort is stable, so rows that tie keep
				// their list order.
				Collections.sort( rows, ( r1, r2 ) -> {
					for( SortColumn sortColumn : sortColumns )
					{
						final Comparable<Object> c1 = (Comparable<Object>)r1.get( sortColumn.columnName ).get();
						final Comparable<Object> c2 = (Comparable<Object>)r2.get( sortColumn.columnName ).get();
						
						final int c;
						
						if( c1 == null || c2 == null )
						{
							c = 0;
						}
						else
						{
							c = c1.compareTo( c2 );
							
							if( c != 0 )
							{
								return sortColumn.descending ? -c : c;
							}
						}
					}
					
					return 0;
				} );
			}
		}
	}

	private List<SortColumn> getSortColumns( DXRow row )
	{
		if( sortNames == null )
		{
			final String sortBy = getSortBy();
			// For example, '-SIZE . NAME' yields SIZE descending, then NAME ascending.
			final String[] localNames = sortBy == null || sortBy.isEmpty() ? new String[0] : getSortBy().split( "\\s*\\.\\s*" );
			
			sortNames = new ArrayList<>();
			
			for( String localName : localNames )
			{
				final String columnName;
				final boolean descending;
				
				if( localName.startsWith( "+" ) )
				{
					columnName = localName.substring( 1 );
					descending = false;
				}
				else if( localName.startsWith( "-" ) )
				{
					columnName = localName.substring( 1 );
					descending = true;
				}
				else
				{
					columnName = localName;
					descending = false;
				}
				
				// Columns the first row lacks are logged and dropped.
				if( row.get( columnName ) == null )
				{
					Logger.getLogger( getClass().getName() ).log( Level.WARNING, "sort column name ''{0}'' not found", columnName );
				}
				else
				{
					sortNames.add( new SortColumn( columnName, descending ) );
				}
			}
		}
		
		return sortNames;
	}

	/**
	 * Maps each row's id value to its row. It returns null when either column name is unset or
	 * absent from the first row. If two rows share an id, the later row wins.
	 */
	private Map<Comparable<?>,DXRow> createRowMap( List<DXRow> rows )
	{
		Map<Comparable<?>,DXRow> rowMap = null;
		
		if( !rows.isEmpty() )
		{
			final String idColumnName = getIdColumnName();
			final String parentIdColumnName = getParentIdColumnName();
		
			if( idColumnName != null && parentIdColumnName != null )
			{
				final DXRow row1 = rows.get( 0 );
				
				if( row1.get( idColumnName ) == null || row1.get( parentIdColumnName ) == null )
				{
					Logger.getLogger( getClass().getName() ).log( Level.WARNING, "either or both of columns ''{0}'' and ''{1}'' not found", new Object[]{ idColumnName, parentIdColumnName } );
				}
				else
				{
					rowMap = new HashMap<>();
					
					for( DXRow row : rows )
					{
						rowMap.put( (Comparable<?>)row.get( idColumnName ).get(), row );
					}
				}
			}
		}
		
		return rowMap;
	}
	
	/**
	 * Returns null when the row lacks the column, the parent id is null, or no row has that id,
	 * which ends the level walk.
	 */
	private DXRow getParent( Map<Comparable<?>,DXRow> rowMap, String parentColumnName, DXRow row )
	{
		DXRow localParentRow = null;
		final ObjectProperty<Object> parentIdProperty = row.get( parentColumnName );

		if( parentIdProperty != null )
		{
			final Comparable<?> parentId = (Comparable<?>)parentIdProperty.get();
			
			if( parentId != null )
			{
				localParentRow = rowMap.get( parentId );
			}
		}
		
		return localParentRow;
	}
	
	/**
	 * Repeats perLevelIndent level times; level 0 gives an empty string.
	 */
	private String calculateIndent( int level )
	{
		final String perLevelIndent = getPerLevelIndent();
		final StringBuilder sb = new StringBuilder();
		
		for( int i = 0; i < level; i++ )
		{
			sb.append( perLevelIndent );
		}
		
		return sb.toString();
	}
	
}
