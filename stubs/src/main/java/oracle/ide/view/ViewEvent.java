/* Stand-in for the IDE platform's ViewEvent: the view a ViewListener hears of. */
package oracle.ide.view;

public class ViewEvent extends java.util.EventObject {
  public ViewEvent(View view) {
    super(view);
  }

  public View getView() {
    return (View) getSource();
  }
}
