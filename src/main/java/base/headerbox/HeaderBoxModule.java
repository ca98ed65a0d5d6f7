/*
 * Declares a panel type that inherits all of its behavior from PanelView unchanged.
 */
package base.headerbox;

import unnamed.PanelView;

public class HeaderBoxModule extends PanelView {
}
