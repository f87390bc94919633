/*
 * Base component for tool tips. It lays out content in the centre of a BorderLayout, takes its
 * border painter from the installed UI, and reports the tool-tip accessible role. Subclasses
 * supply setToolTipValue and use setContent to place what is shown.
 */
package oracle.ewt.popup;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

import oracle.ewt.EwtComponent;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.plaf.ComponentUI;

public abstract class AbstractToolTip
	extends EwtComponent
	implements ToolTip
{
	/**
	 * Sets the contents of the tool-tip.
	 * @param value the contents to display.
	 */
	public abstract void setToolTipValue(Object value);

	protected AbstractToolTip()
	{
		setLayout(new BorderLayout());
	}

	public Object getUIClassID()
	{
		return "ToolTipUI";
	}


  protected void setUI(ComponentUI ui)
  {
    super.setUI(ui);
    // With a null UI the previous border painter is kept.
    if (ui != null)
    {
      setBorderPainter(ui.getDefaultBorderPainter(this));
    }
  }

	protected void setContent(Component content)
	{
		add(content, BorderLayout.CENTER);
	}

	/**
	 * The accessible context reports the tool-tip role for this component.
	 */
	protected AccessibleContext createAccessibleContext()
	{
		return new Access();
	}

	private class Access
		extends AccessibleLWComponent
	{
		public Access()
		{
			super(AbstractToolTip.this);
		}

		public AccessibleRole getAccessibleRole()
		{
			return AccessibleRole.TOOL_TIP;
		}
	}
}
