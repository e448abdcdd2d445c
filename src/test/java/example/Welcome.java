package example;

/**
 * Gets the bean named "greeting" autowired by name.
 */
@Managed
public class Welcome {
	private Greeting greeting;

	public Greeting getGreeting() {
		return greeting;
	}

	public void setGreeting(Greeting greeting) {
		this.greeting = greeting;
	}
}
