/*
 * Contexts come either from the example XML, through the field, or from code, through start, which
 * wires an AnnotatedBeanLoader with a location pattern, a package prefix and configurers keyed by
 * annotation class before refreshing. The assertions check which classes are registered and under
 * which names, how aliases behave and collide, autowiring, the order of proxy interceptors, and
 * failures for an unknown annotation name or an unreadable location. TraceInterceptor.TRACE is
 * static and shared by every context, so the proxy test clears it before reading it.
 */
package galrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import example.Adder;
import example.Calculator;
import example.Greeting;
import example.Managed;
import example.TraceInterceptor;
import example.Traced;
import example.TracedConfigurer;
import example.Welcome;

/**
 * Runs the loader and its configurers in real contexts, started from the example's XML or from
 * code.
 */
public class AnnotatedBeanLoaderTest {

	/** Carries two keyed annotations: only @Managed, the first, counts, and its name() is empty. */
	@Managed
	@Traced
	public static class Twice implements Calculator {
		public int sum(int[] numbers) {
			return 0;
		}
	}

	/** Its name holds the prefix "galrelia" again after the prefix. */
	@Managed
	public static class Mygalrelia {
	}

	/** Two interceptors, so that their order shows. */
	static class TwoTraces extends TracedConfigurer {
		/**
		 * The first definition in the list is the outermost interceptor and runs first.
		 */
		protected List<NamedBeanDefinition> interceptorStack(String name, Class<?> clazz) {
			return Arrays.asList(trace("outer", "outer"), trace("inner", "inner"));
		}
	}

	/**
	 * The classpath*: prefix searches every class-path root for class files under example.
	 */
	private static final String EXAMPLE = "classpath*:example/**/*.class";

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own freshly
	 * started example context.
	 */
	private final ClassPathXmlApplicationContext example = new ClassPathXmlApplicationContext("example/context.xml");

	private static Map<Class<?>, IBeanConfigurer> keyed(Class<?> annotation, IBeanConfigurer configurer) {
		// A mutable HashMap, so callers can add more keys, as the naming test does with Traced.
		Map<Class<?>, IBeanConfigurer> configurers = new HashMap<Class<?>, IBeanConfigurer>();
		configurers.put(annotation, configurer);
		return configurers;
	}

	private GenericApplicationContext start(String pattern, String prefix, Map<Class<?>, IBeanConfigurer> configurers) {
		return start(new GenericApplicationContext(), pattern, prefix, configurers);
	}

	/**
	 * Takes a prepared context so that a test can change its bean factory first; the loader must
	 * be added before refresh, which runs it as a bean factory post-processor.
	 */
	private GenericApplicationContext start(GenericApplicationContext context, String pattern, String prefix,
			Map<Class<?>, IBeanConfigurer> configurers) {
		AnnotatedBeanLoader loader = new AnnotatedBeanLoader();
		loader.setResourceLoader(context);
		loader.setLocationPattern(pattern);
		loader.setPackagePrefix(prefix);
		loader.setBeanConfigurers(configurers);
		context.addBeanFactoryPostProcessor(loader);
		context.refresh();
		return context;
	}

	private static HashSet<String> set(String... names) {
		// Comparing sets ignores the order in which names are reported.
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void scansAndRegistersOnlyKeyedClassesUnderThePrefix() {
		// "galrelia.AnnotatedBeanLoader#0" is the generated name of the unnamed loader bean in the
		// XML; one @Traced class yields three definitions: the proxy, its target and its
		// interceptor.
		assertEquals(set("galrelia.AnnotatedBeanLoader#0", "greeting", "welcome", "adder", "adderTarget", "adderTrace"),
				set(example.getBeanDefinitionNames()));
		// With only Traced keyed, the @Managed classes Greeting and Welcome are skipped.
		assertEquals(set("adder", "adderTarget", "adderTrace"),
				set(start(EXAMPLE, "example", keyed(Traced.class, new TracedConfigurer())).getBeanDefinitionNames()));
		// Outside the prefix, and under a prefix that reaches above the class root, so that names are not classes.
		assertEquals(0, start(EXAMPLE, "galrelia", keyed(Managed.class, new BasicBeanConfigurer())).getBeanDefinitionCount());
		assertEquals(0, start(EXAMPLE, "test-classes.example", keyed(Managed.class, new BasicBeanConfigurer())).getBeanDefinitionCount());
	}

	@Test
	public void unknownAnnotationNameStopsTheContext() {
		GenericApplicationContext context = new GenericApplicationContext();
		RootBeanDefinition loader = new RootBeanDefinition(AnnotatedBeanLoader.class);
		// Keys here are class names as strings; "example.Missing" cannot be loaded, so the loader
		// bean fails while the context refreshes.
		loader.getPropertyValues().addPropertyValue("namedBeanConfigurers",
				Collections.singletonMap("example.Missing", new BasicBeanConfigurer()));
		context.registerBeanDefinition("loader", loader);
		try {
			context.refresh();
			fail();
		} catch (BeanCreationException e) {
			// contains searches the nested cause chain, so the ClassNotFoundException may sit at
			// any depth.
			assertTrue(e.contains(ClassNotFoundException.class));
		}
	}

	@Test
	public void namesBeansFromTheAnnotationOrTheClass() {
		assertTrue(example.getBean("greeting") instanceof Greeting);
		assertTrue(example.getBean("welcome") instanceof Welcome);
		assertTrue(example.getBean("adder") instanceof Calculator);
		// Twice is named as an inner class and, @Managed coming first, is not proxied; Mygalrelia is found.
		Map<Class<?>, IBeanConfigurer> configurers = keyed(Managed.class, new BasicBeanConfigurer());
		configurers.put(Traced.class, new TracedConfigurer());
		GenericApplicationContext context = start("classpath*:galrelia/**/*.class", "galrelia", configurers);
		// The test class itself and TwoTraces carry no keyed annotation, so only these two names
		// appear.
		assertEquals(set("annotatedBeanLoaderTest.Twice", "annotatedBeanLoaderTest.Mygalrelia"), set(context.getBeanDefinitionNames()));
	}

	@Test
	public void registersTheAnnotationsAliases() {
		assertEquals(set("salute", "hello"), set(example.getAliases("greeting")));
		// An alias resolves to the same singleton instance as the bean name.
		assertSame(example.getBean("greeting"), example.getBean("hello"));
		// "adder" gets no aliases because @Traced has no aliases() to read.
		assertEquals(0, example.getAliases("adder").length);
		// An alias taken by another bean fails the start where aliases may not be overridden.
		GenericApplicationContext strict = new GenericApplicationContext();
		strict.getDefaultListableBeanFactory().setAllowBeanDefinitionOverriding(false);
		strict.registerBeanDefinition("other", new RootBeanDefinition(Object.class));
		// "hello" now points to "other", so registering it again as an alias of "greeting"
		// collides.
		strict.registerAlias("other", "hello");
		try {
			start(strict, EXAMPLE, "example", keyed(Managed.class, new BasicBeanConfigurer()));
			fail();
		} catch (IllegalStateException e) {
			// The message must name the colliding alias.
			assertTrue(e.getMessage().contains("hello"));
		}
	}

	@Test
	public void registersPlainSingletonsAutowiredByName() {
		Welcome welcome = (Welcome) example.getBean("welcome");
		assertSame(welcome, example.getBean("welcome"));
		// Autowiring by name fills the greeting property from the bean named "greeting".
		assertSame(example.getBean("greeting"), welcome.getGreeting());
		BasicBeanConfigurer unwired = new BasicBeanConfigurer() {
			// With AUTOWIRE_NO the greeting setter is never called, so the property stays null.
			protected int autowireMode() {
				return AbstractBeanDefinition.AUTOWIRE_NO;
			}
		};
		assertNull(((Welcome) start(EXAMPLE, "example", keyed(Managed.class, unwired)).getBean("welcome")).getGreeting());
	}

	@Test
	public void proxiesTheTargetThroughItsInterceptorsInOrder() {
		TraceInterceptor.TRACE.clear();
		Calculator adder = (Calculator) example.getBean("adder");
		// A JDK dynamic proxy stands in front of the target.
		assertTrue(Proxy.isProxyClass(adder.getClass()));
		// The call passes the interceptor and reaches Adder: 2 + 3 + 4 = 9.
		assertEquals(9, adder.sum(new int[] { 2, 3, 4 }));
		// One entry: label "adder", method "sum".
		assertEquals(Arrays.asList("adder:sum"), TraceInterceptor.TRACE);
		// The target is registered separately as the plain Adder.
		assertSame(Adder.class, example.getBean("adderTarget").getClass());
		TraceInterceptor.TRACE.clear();
		Calculator twice = (Calculator) start(EXAMPLE, "example", keyed(Traced.class, new TwoTraces())).getBean("adder");
		// An empty array sums to 0 but is traced all the same.
		twice.sum(new int[0]);
		// Outer records before inner, matching the order interceptorStack returned.
		assertEquals(Arrays.asList("outer:sum", "inner:sum"), TraceInterceptor.TRACE);
	}

	@Test
	public void unreadableResourcesFailNamingThePattern() {
		// Points into a jar file that does not exist, so resolving the pattern fails.
		String pattern = "jar:file:missing.jar!/**/*.class";
		try {
			start(pattern, "example", keyed(Managed.class, new BasicBeanConfigurer()));
			fail();
		} catch (FatalBeanException e) {
			// The error must name the pattern that could not be read.
			assertTrue(e.getMessage().contains(pattern));
		}
	}
}
