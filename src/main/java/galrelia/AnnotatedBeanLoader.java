/*
 * Scans classpath resources matching a location pattern and turns each class file under a package
 * prefix into a class name. It loads that class and looks for an annotation type that has a
 * configurer in the map. That configurer registers the bean, and any aliases the annotation lists
 * are registered for the returned name. The resource loader, pattern, prefix and configurer map
 * must all be set before Spring calls postProcessBeanFactory, which does the whole scan in one
 * pass.
 */
package galrelia;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;

public class AnnotatedBeanLoader implements ResourceLoaderAware, BeanFactoryPostProcessor {
	
	/**
	 * Must be a pattern resolver so one wildcard pattern can return many resources.
	 */
	private ResourcePatternResolver resourceLoader;
	private String locationPattern;
	
	private String packagePrefix;
	/**
	 * Keyed by annotation type; its keys also decide which annotations count in findAnnotation.
	 */
	private Map<Class<?>, IBeanConfigurer> beanConfigurers = new HashMap<Class<?>, IBeanConfigurer>();

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		Resource[] resources = getResources();
		// The dotted package prefix is turned into a path so it can be matched against resource
		// URLs, e.g. "galrelia" becomes "galrelia".
		String pathPrefix = packagePrefix.replace('.', '/');
		for (int i = 0; i < resources.length; i++) {
			Resource resource = resources[i];
			String resourceName = findResourceName(resource, pathPrefix);
			if (resourceName != null) {
				// For example "galrelia/foo/Bar" becomes "galrelia.foo.Bar". A nested class file
				// gives "galrelia.Outer$Inner", which Class.forName accepts as written.
				String className = resourceName.replace('/', '.').trim();
				registerIfAnnotated(beanFactory, className);
			}
		}
	}

	private Resource[] getResources() {
		try {
			return resourceLoader.getResources(locationPattern);
		} catch (IOException e) {
			throw new FatalBeanException("Cannot load resources from '" + locationPattern + "'", e);
		}
	}

	/**
	 * Returns null for resources that do not end in ".class" or do not contain the prefix as a
	 * path segment, so postProcessBeanFactory skips them.
	 */
	private String findResourceName(Resource resource, String pathPrefix) {
		try {
			String path = resource.getURL().getPath();
			// lastIndexOf uses the last occurrence, so a directory above the class root that
			// repeats the prefix does not shift the start. Whole path segments are matched, so a
			// package or class name that only holds the prefix text does not shift it either.
			int index = path.lastIndexOf("/" + pathPrefix + "/");
			if (index != -1 && path.endsWith(".class")) {
				// Skipping the leading slash starts the name at the prefix, e.g.
				// "/app/classes/galrelia/foo/Bar.class" gives "galrelia/foo/Bar.class".
				String resourceName = path.substring(index + 1);
				// Six characters are the length of ".class".
				return resourceName.substring(0, resourceName.length() - 6);
			} else {
				return null;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void registerIfAnnotated(ConfigurableListableBeanFactory beanFactory, String className) {
		// Names that do not load are skipped instead of failing the whole scan.
		if (isClass(className)) {
			Class<?> clazz = loadClass(className);
			Annotation annotation = findAnnotation(clazz);
			if (annotation != null) {
				// The map lookup cannot miss here, because findAnnotation only returns annotations
				// whose type is a key.
				IBeanConfigurer configurer = beanConfigurers.get(annotation.annotationType());
				String name = configurer.register((BeanDefinitionRegistry) beanFactory, annotation, clazz);
				registerAliases(beanFactory, name, annotation);
			}
		}
	}

	private Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void registerAliases(ConfigurableListableBeanFactory beanFactory, String name, Annotation annotation) {
		try {
			// The annotation instance is a runtime proxy that declares the annotation's methods,
			// so getDeclaredMethod finds "aliases" only when the annotation type defines it.
			Method aliasesMethod = annotation.getClass().getDeclaredMethod("aliases");
			String[] aliasNames = (String[]) aliasesMethod.invoke(annotation);
			for (String alias : aliasNames) {
				beanFactory.registerAlias(name, alias);
			}
		} catch (IllegalStateException e) {
			// The registry refuses an alias that is already taken; that is not a missing member.
			throw e;
		} catch (Exception e) {
			//Should be fail-safe, if aliases method wasn't found, so swallow exception and proceed
		}
	}

	private boolean isClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private Annotation findAnnotation(Class<?> clazz) {
		// Returns the first configured annotation found, so only one configurer runs for each
		// class.
		for (Annotation annotation : clazz.getAnnotations()) {
			if (beanConfigurers.containsKey(annotation.annotationType())) {
				return annotation;
			}
		}
		return null;
	}

	public void setResourceLoader(ResourceLoader resourceLoader) {
		// Throws ClassCastException if the loader cannot resolve patterns.
		this.resourceLoader = (ResourcePatternResolver) resourceLoader;
	}

	public void setLocationPattern(String locationPattern) {
		this.locationPattern = locationPattern;
	}

	public void setPackagePrefix(String packagePrefix) {
		this.packagePrefix = packagePrefix;
	}

	public void setBeanConfigurers(Map<Class<?>, IBeanConfigurer> beanConfigurers) {
		this.beanConfigurers = beanConfigurers;
	}

	/**
	 * Keys are fully qualified annotation class names. An unknown name throws
	 * ClassNotFoundException, and the built map replaces any map set earlier.
	 */
	public void setNamedBeanConfigurers(Map<String, IBeanConfigurer> beanConfigurers) throws ClassNotFoundException {
		Map<Class<?>, IBeanConfigurer> configurers = new HashMap<Class<?>, IBeanConfigurer>();
		for (Map.Entry<String, IBeanConfigurer> entry : beanConfigurers.entrySet()) {
			configurers.put(Class.forName(entry.getKey()), entry.getValue());
		}
		setBeanConfigurers(configurers);
	}

	
}
