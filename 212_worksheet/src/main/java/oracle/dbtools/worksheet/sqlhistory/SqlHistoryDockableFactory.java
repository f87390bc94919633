/*
 * Gives the IDE docking framework the single SqlHistoryDockable, its default view id and its
 * initial docking position.
 */
package oracle.dbtools.worksheet.sqlhistory;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class SqlHistoryDockableFactory extends AbstractDockableFactory{
	private static	SqlHistoryDockable	_sqlHistoryDockable	= null;
	/**
	 * Created on the first call and reused afterwards, so every docking request gets the same
	 * window.
	 */
	public static SqlHistoryDockable getSqlHistoryDockable(){
		if (_sqlHistoryDockable == null){
			_sqlHistoryDockable = new SqlHistoryDockable();
		}
		return _sqlHistoryDockable;
	}
	@Override
	protected DockableView getDockableImpl() {
		return SqlHistoryDockableFactory.getSqlHistoryDockable();
	}

	@Override
	protected ViewId getDefaultViewId() {
		return new ViewId(SqlHistoryDockable.getViewId());
	}

	@Override
	protected DockingParam createDockingParam() {
		DockingParam p = new DockingParam();
		p.setPosition(3);
		return p;
	}
}
