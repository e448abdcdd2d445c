/*
 * Registers each annotated class as a plain bean definition under the name ConfigurerHelper
 * derives, autowired by name with dependency checking off. Subclasses can change both settings
 * through the two protected hooks.
 */
package galrelia;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class BasicBeanConfigurer implements IBeanConfigurer {

	public String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz) {
		String name = ConfigurerHelper.getName(annotation, clazz);
		RootBeanDefinition def = createBeanDefinition(clazz, annotation);
		registry.registerBeanDefinition(name, def);
		return name;
	}

	protected RootBeanDefinition createBeanDefinition(Class<?> clazz, Annotation annotation) {
		// The class is passed as is, so the bean is instantiated directly from it.
		return new RootBeanDefinition(clazz, autowireMode(), checkDependencies());
	}
	
	protected int autowireMode(){
		return AbstractBeanDefinition.AUTOWIRE_BY_NAME;
	}

	protected boolean checkDependencies(){
		return false;
	}
		
}
