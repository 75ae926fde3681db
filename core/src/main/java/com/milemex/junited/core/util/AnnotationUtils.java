/*
 * Collects instances of one annotation type for a test Description: the class's annotation first,
 * then the named method's, so callers get at most two, in that order.
 */
package com.milemex.junited.core.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationUtils {

	private final static Logger LOGGER = LoggerFactory.getLogger(AnnotationUtils.class);

	public static <T extends Annotation> List<T> getAnnotations(Class<T> type, Description description) {
		Class<?> testClass = description.getTestClass();
		String methodName = description.getMethodName();
		List<T> result = new ArrayList<>();
		if(testClass.isAnnotationPresent(type))
			result.add(testClass.getAnnotation(type));
		// Suite descriptions have no method name, so only the class annotation can be returned.
		if(methodName == null) return result;
		Method method;
		try {
			// Looks up a public parameterless method, inherited ones included.
			method = testClass.getMethod(methodName);
			if(method.isAnnotationPresent(type))
				result.add(method.getAnnotation(type));
		} catch (NoSuchMethodException | SecurityException ex) {
			// A method that is not public or needs parameters is not found; the error is logged
			// and the class-only result is returned.
			LOGGER.error("", ex);
			return result;
		}
		return result;
	}
}
