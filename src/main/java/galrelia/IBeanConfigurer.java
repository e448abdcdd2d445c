package galrelia;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Registers an annotated class in the registry and returns the name it was registered under.
 */
public interface IBeanConfigurer {

	String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz);

}
