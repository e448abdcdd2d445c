/*
 * Pairs a bean name with its definition so that a list of them can be registered and their names
 * collected in the same order.
 */
package galrelia;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class NamedBeanDefinition {
	private final String name;
	private final BeanDefinition definition;

	public NamedBeanDefinition(String name, BeanDefinition definition) {
		this.name = name;
		this.definition = definition;
	}

	public void register(BeanDefinitionRegistry registry) {
		registry.registerBeanDefinition(name, definition);
	}

	public String getName() {
		return name;
	}
}
