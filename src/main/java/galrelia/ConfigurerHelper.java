/*
 * Derives a bean name from the annotation's "name" member when it has one and it is non-empty.
 * Otherwise it uses the class's short name with its first letter lowercased.
 */
package galrelia;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ConfigurerHelper {
	public static String getName(Annotation annotation, Class<?> clazz) {
		Method nameMethod = getNameMethod(annotation);
		String name = getNameFromMethod(annotation, nameMethod);
		// A missing member gives null and an empty value gives a zero length, so both fall back to
		// the class-based name.
		if (name == null || name.length() == 0) {
			name = createName(clazz);
		}
		return name;
	}

	private static String getNameFromMethod(Annotation annotation, Method nameMethod) {
		if (nameMethod != null) {			
			try {
				return (String) nameMethod.invoke(annotation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	private static Method getNameMethod(Annotation annotation) {
		try {
			// Annotation types without a "name" member are allowed and give null.
			return annotation.getClass().getDeclaredMethod("name");
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String createName(Class<?> clazz) {
		String name = getShortClassName(clazz);
		// For example "galrelia.foo.OrderService" gives "orderService".
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private static String getShortClassName(Class<?> clazz) {
		char[] chars = clazz.getName().toCharArray();
		int lastDot = 0;
		// One pass records the start after the last dot and turns each '$' into '.', e.g.
		// "galrelia.Outer$Inner" gives "Outer.Inner" and then "outer.Inner".
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '.') {
				lastDot = i+1;
			} else if(chars[i] == '$'){
				chars[i] = '.';
			}
		}
		return new String(chars, lastDot, chars.length - lastDot);
	}

}
