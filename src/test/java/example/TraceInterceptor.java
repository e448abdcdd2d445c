package example;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Adds "label:method" to TRACE for each call that passes, then hands the call on.
 */
public class TraceInterceptor implements MethodInterceptor {
	public static final List<String> TRACE = new ArrayList<String>();
	private String label;

	public void setLabel(String label) {
		this.label = label;
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		TRACE.add(label + ":" + invocation.getMethod().getName());
		return invocation.proceed();
	}
}
