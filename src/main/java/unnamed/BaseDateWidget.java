package unnamed;

/**
 * The same start as BaseAppWindow, under the date widget's name; adds nothing.
 */
public class BaseDateWidget extends BaseAppWindow {
}
