/*
 * Provides the report tree node for bind variables, backed by a lazily created BindPanel whose
 * rows are rebuilt from the SQL each time the node is selected. The bind names come from every
 * query variant of the SQL node, deduplicated by name. Any bind already known, first from the
 * report model and later from the panel's own rows, keeps its prompt, value and tooltip.
 */
package oracle.dbtools.raptor.report.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

public class BindNode
extends ReportTreeNode
{
	public BindNode( ReportTreeContext context )
	{
		super( context );
	}
	@Override
	public String typeLabel()
	{
		return LABEL;
	}
	@Override
	public BindPanel panel()
	{
		// The panel is built on first access through mergeBinds, so it is filled before it is
		// first shown.
		if ( panel == null )
		{
			mergeBinds();
		}
		return panel;
	}

	@Override
	public void onSelection()
	{
		mergeBinds();
	}

	private void mergeBinds()
	{
		// Known binds come from the model on first use, afterwards from the panel
		Map<String,Bind> modelBinds = new HashMap<String,Bind>();
		// The first merge takes the known binds from every query of the report model, if one
		// exists; a later bind with the same name replaces an earlier one. Later merges take them
		// from the panel instead, so the user's edits survive reselection.
		if ( panel == null )
		{
			panel = new BindPanel();
			if ( context().model() != null)
			{
				Query mainQuery;

				for (Iterator queries = context().model().getQueries().iterator();queries.hasNext();)
				{
					mainQuery =(Query) queries.next();
					for (Bind bind:(List<Bind>) (List<?>) mainQuery.getReportBinds())
					{
						modelBinds.put(bind.getName(), bind);
					}
				}

			}
		} else
		{
			for ( Bind bind: panel.getBinds() )
			{
				modelBinds.put( bind.getName(), bind );
			}
		}
		List<Bind> panelBinds = new ArrayList<Bind>();
		Map<String,String> bindNameHash = new HashMap<String,String>();
		Query mainQuery;
		Bind bind;
		for (Iterator queries = context().sqlNode().queryVariants().iterator();queries.hasNext();)
		{
			mainQuery =(Query) queries.next();
			for (Iterator bindsFromSQL = mainQuery.getReportBindsFromSQL().iterator();bindsFromSQL.hasNext();)
			{
				bind = (Bind) bindsFromSQL.next();
				final String bindName = bind.getName();
				// put returns null only the first time a name is seen, so each bind appears once,
				// in the order of its first appearance across the variants.
				if ( bindNameHash.put( bindName, bindName ) == null )
				{
					// A known bind wins over the one parsed from the SQL. Say the SQL uses :a and
					// :b and only a is known: the panel shows the known a and a fresh b. Known
					// binds that no longer appear in the SQL are dropped.
					Bind knownBind = modelBinds.get( bindName );
					if ( knownBind == null)
					{
						knownBind = bind;
					}
					panelBinds.add( knownBind );
				}
			}
		}
		panel.setBinds( panelBinds );
	}

	private BindPanel panel;
	
	public static final String LABEL = ReportArb.getString("BINDS_NODE"); 
}
