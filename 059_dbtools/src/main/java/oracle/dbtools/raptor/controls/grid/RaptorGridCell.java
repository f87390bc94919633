/*
 * Holds one grid value together with a state, SET when loaded and UPDATED once changed, and caches
 * the display string for the widest length computed so far. getDisplayValue reuses the cache, or
 * computes it through stringValue, which formats the value with DataTypesUtil and no connection.
 * Changing the value through setCellData marks it UPDATED and clears the cache.
 */
package oracle.dbtools.raptor.controls.grid;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.StringValuableObject;

public class RaptorGridCell implements Serializable, StringValuableObject
	{
		public enum CellDataState {
			SET, UPDATED
		}

		private Object _cellData;
		private CellDataState _cellDataState;
		private int    _cachedDisplayWidth;
		private String _cachedDisplayValue;
		
		public RaptorGridCell(Object cellData) {
			this(cellData, CellDataState.SET); 
		}

		public RaptorGridCell() {
			this(null);
		}
		
		
		protected RaptorGridCell(Object cellData, CellDataState cellDataState) {
			_cellData = cellData;
			_cellDataState = cellDataState;
			_cachedDisplayWidth = -1;
			_cachedDisplayValue = null;
		}
		
		public final Object getCellData() {
			return _cellData;
		}
		
		public boolean setCellData(Object cellData) {
			// Only a value that differs from the current one changes state, so setting an equal
			// value keeps SET and returns false.
			if (ModelUtil.areDifferent(_cellData, cellData)) {
				setCellData(cellData, CellDataState.UPDATED, true);
				return true;
			}
			return false;
		}
		
		protected void setCellData(Object cellData, CellDataState cellDataState, boolean clearCachedDisplayData) {
			_cellData = cellData;
			_cellDataState = cellDataState;
			if (clearCachedDisplayData) {
				clearCachedDisplayData();
			}
		}
		
		public final CellDataState getCellDataState() {
			return _cellDataState;
		}
		
		/**
		 * Changes only the state; the value and the cached display text stay as they are.
		 */
		public void setCellDataState(CellDataState dataState) {
			_cellDataState = dataState;
		}
		
		public final boolean isUpdated() {
			return (_cellDataState == CellDataState.UPDATED);
		}
		
		public void makeUpdated() {
			setCellDataState(CellDataState.UPDATED);
		}
		
		public void clearCachedDisplayData() {
			clearCachedDisplayData(false);
		}
		
		public void clearCachedDisplayData(boolean forced) {
			if (forced || !forced) {
				_cachedDisplayValue = null;
				_cachedDisplayWidth = -1;
			}
		}
		
		protected final String getCachedDisplayValue() {
			return _cachedDisplayValue;
		}
		
		protected final int getCachedDisplayWidth() {
			return _cachedDisplayWidth;
		}
		
		public final String getDisplayValue(int maxLength) {
			// A negative length means no limit and is treated as Integer.MAX_VALUE.
			final int inputWidth = (maxLength < 0) ? Integer.MAX_VALUE : maxLength; 
			// A cached string serves any width up to the one it was built for: cached at 20, a
			// request for 10 returns it unchanged, while a request for 30 recomputes.
			if (_cachedDisplayWidth >= 0 && inputWidth <= _cachedDisplayWidth) {
				return _cachedDisplayValue;
			}
			try {
				_cachedDisplayValue = computeDisplayValue(inputWidth);
				_cachedDisplayWidth = inputWidth;
			} catch (Exception e) {
				// On failure the width is reset so the next call tries again, and the previous
				// cached string is returned.
				_cachedDisplayWidth = -1;
			}
			return _cachedDisplayValue;
		}
		
		protected String computeDisplayValue(int maxLength) {
			try {
				return stringValue(null, maxLength, false, 3, null);
			} catch (Exception e) {
				// Any formatting error falls back to toString, or null for a null value, so
				// getDisplayValue only sees exceptions from overriding methods.
				return (_cellData != null) ? _cellData.toString() : null;
			}
		}		
		
		@Override
		public String stringValue(Connection conn, int maxlength, boolean clobdb, int flags, FormatType formatType)
				throws SQLException, IOException {
			return DataTypesUtil.stringValue(this._cellData, conn, maxlength, clobdb, flags, formatType);
		}		
}
