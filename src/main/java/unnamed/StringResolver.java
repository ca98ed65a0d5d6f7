/*
 * Declares one method that returns a string for a given code string.
 */
package unnamed;

public interface StringResolver {

    String translate(String code);

}
