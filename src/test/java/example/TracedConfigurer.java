/*
 * Gives ProxyFactoryBeanConfigurer a one-element interceptor list for each @Traced class.
 */
package example;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.RootBeanDefinition;

import galrelia.NamedBeanDefinition;
import galrelia.ProxyFactoryBeanConfigurer;

/**
 * Puts one TraceInterceptor, "<name>Trace", in front of each @Traced class.
 */
public class TracedConfigurer extends ProxyFactoryBeanConfigurer {
	protected List<NamedBeanDefinition> interceptorStack(String name, Class<?> clazz) {
		// For bean "adder" this yields an interceptor definition "adderTrace" labelled "adder", so
		// a call records "adder:sum".
		return Collections.singletonList(trace(name + "Trace", name));
	}

	protected NamedBeanDefinition trace(String name, String label) {
		// Passed as a property, so the container calls TraceInterceptor.setLabel when creating the
		// interceptor.
		MutablePropertyValues values = new MutablePropertyValues();
		values.addPropertyValue("label", label);
		return new NamedBeanDefinition(name, new RootBeanDefinition(TraceInterceptor.class, values));
	}
}
