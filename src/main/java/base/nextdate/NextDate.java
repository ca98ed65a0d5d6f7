/*
 * Declares a date widget type that inherits everything from BaseDateWidget unchanged.
 */
package base.nextdate;

import unnamed.BaseDateWidget;

public class NextDate extends BaseDateWidget {
}
