/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSSelector): a method named by
 * string, invoked by reflection.
 */
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method name with its parameter types.
 */
public class NSSelector {
	private String name;
	private Class[] types;

	/**
	 * Creates a selector.
	 *
	 * @param name the method name
	 * @param types the parameter types, or null to match the method by name and argument count
	 */
	public NSSelector(String name, Class[] types) {
		this.name = name;
		this.types = types;
	}

	/**
	 * Returns the method name.
	 *
	 * @return the method name
	 */
	public String name() {
		return name;
	}

	/**
	 * Returns the number of parameters the selector takes.
	 *
	 * @return the parameter count
	 */
	public int parameterCount() {
		return types == null ? 0 : types.length;
	}

	/**
	 * Returns whether the target has a method of this name taking this many arguments.
	 *
	 * @param target the object to look at
	 * @param count the argument count
	 * @return whether the method exists
	 */
	public boolean implementedByObject(Object target, int count) {
		return target != null && find(target.getClass(), count) != null;
	}

	/**
	 * Invokes the method on the target.
	 *
	 * @param target the object
	 * @param args the arguments
	 * @return the method's result
	 * @throws IllegalAccessException if the method can't be reached
	 * @throws InvocationTargetException if the method threw
	 */
	public Object invoke(Object target, Object[] args) throws IllegalAccessException, InvocationTargetException {
		Method method = find(target.getClass(), args.length);
		if (method == null) {
			throw new IllegalArgumentException(target.getClass().getName() + " does not respond to " + name);
		}
		return method.invoke(target, args);
	}

	/**
	 * Invokes the method on the target with one argument.
	 *
	 * @param target the object
	 * @param arg the argument
	 * @return the method's result
	 * @throws IllegalAccessException if the method can't be reached
	 * @throws InvocationTargetException if the method threw
	 */
	public Object invoke(Object target, Object arg) throws IllegalAccessException, InvocationTargetException {
		return invoke(target, new Object[] { arg });
	}

	/**
	 * Finds the method in the class or its superclasses: by the exact types first, else by name and
	 * argument count.
	 */
	private Method find(Class type, int count) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				boolean typesMatch = types == null || java.util.Arrays.equals(types, m.getParameterTypes());
				if (m.getName().equals(name) && m.getParameterCount() == count && typesMatch) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		return types == null ? null : new NSSelector(name, null).find(type, count);
	}
}
