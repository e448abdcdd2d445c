/*
 * Registers a class behind a Spring ProxyFactoryBean. Subclasses supply named interceptor
 * definitions; the real class is added last as a target bean named with a "Target" suffix. Every
 * definition is registered, and their names, in list order, become the proxy's interceptorNames.
 * The proxy itself is registered under the derived name.
 */
package galrelia;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

public abstract class ProxyFactoryBeanConfigurer implements IBeanConfigurer {

	public String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz) {
		String name = ConfigurerHelper.getName(annotation, clazz);
		// The returned list is copied so that appending the target does not change a list the
		// subclass may keep or share.
		List<NamedBeanDefinition> interceptors = new ArrayList(interceptorStack(name, clazz));
		// The target has to be last: ProxyFactoryBean treats the final name in interceptorNames as
		// the target bean.
		interceptors.add(createTarget(name, clazz));
		// All interceptors and the target are registered before the proxy definition that refers
		// to them by name.
		registerInterceptors(registry, interceptors);
		MutablePropertyValues values = values(interceptors);
		RootBeanDefinition proxyDef = createProxyDefinition(name, annotation, values);
		registry.registerBeanDefinition(name, proxyDef);
		return name;
	}

	protected abstract List<NamedBeanDefinition> interceptorStack(String name, Class<?> clazz);

	private void registerInterceptors(BeanDefinitionRegistry registry, List<NamedBeanDefinition> interceptors) {
		for (NamedBeanDefinition definition : interceptors) {
			definition.register(registry);
		}
	}

	private MutablePropertyValues values(List<NamedBeanDefinition> interceptors) {
		String[] interceptorNames = new String[interceptors.size()];
		for (int i = 0; i < interceptors.size(); i++) {
			interceptorNames[i] = interceptors.get(i).getName();
		}
		MutablePropertyValues values = new MutablePropertyValues();
		// The names stay in list order, which is the order in which the proxy applies the
		// interceptors.
		PropertyValue value = new PropertyValue("interceptorNames", interceptorNames);
		values.addPropertyValue(value);
		return values;
	}

	protected NamedBeanDefinition createTarget(String name, Class<?> clazz) {
		// For example a bean "orderService" gets the target "orderServiceTarget", so it does not
		// clash with the proxy's own name.
		return new NamedBeanDefinition(name + "Target", new RootBeanDefinition(clazz, autowireMode(), checkDependencies()));
	}
	
	protected int autowireMode(){
		return AbstractBeanDefinition.AUTOWIRE_BY_NAME;
	}

	protected boolean checkDependencies(){
		return false;
	}
	
	
	protected RootBeanDefinition createProxyDefinition(String name, Annotation annotation,
			MutablePropertyValues values) {
		// The third argument marks the proxy definition as a singleton.
		return new RootBeanDefinition(ProxyFactoryBean.class, values, true);
	}

}
