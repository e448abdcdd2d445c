/*
 * Managed bean named "greeting" with two aliases, prepending "Hello, " to its argument.
 */
package example;

@Managed(name = "greeting", aliases = { "salute", "hello" })
public class Greeting {
	public String greet(String who) {
		return "Hello, " + who;
	}
}
