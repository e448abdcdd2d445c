/*
 * Builds the example context, then for each bean definition prints its runtime class and aliases,
 * greets through the autowired Welcome, and sums the parsed arguments through the adder proxy,
 * printing the trace it left.
 */
package example;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts example/context.xml, lists the beans that AnnotatedBeanLoader registered with their
 * aliases, and sums the command-line numbers through the traced proxy.
 */
public class Main {
	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/context.xml");
		for (String name : context.getBeanDefinitionNames()) {
			System.out.println(name + " (" + context.getBean(name).getClass().getName() + ") aliases "
					+ Arrays.asList(context.getAliases(name)));
		}
		Welcome welcome = (Welcome) context.getBean("welcome");
		System.out.println("welcome.greeting: " + welcome.getGreeting().greet("galrelia"));
		int[] numbers = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			// A non-integer argument throws NumberFormatException before the adder is called; with
			// no arguments the empty array sums to 0.
			numbers[i] = Integer.parseInt(args[i]);
		}
		// Cast to the interface, since the bean under "adder" is a JDK proxy and not an Adder.
		Calculator calculator = (Calculator) context.getBean("adder");
		System.out.println("adder.sum(" + Arrays.toString(numbers) + ") = " + calculator.sum(numbers)
				+ ", trace " + TraceInterceptor.TRACE);
		context.close();
	}
}
