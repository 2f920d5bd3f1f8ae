/*
 * Collections.sort calls the comparator, which looks up the getter on every compare and casts its
 * result to Comparable. Items with equal keys keep their order, since Collections.sort is stable.
 */
package com.caldadex.xfa.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value its items' named getter returns ("ASC" or "DESC").
 */
public class SortList<T> {

	public void Sort(List<T> list, final String method, final String sort) {
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T a, T b) {
				try {
					Method getter = a.getClass().getMethod(method);
					int result = ((Comparable) getter.invoke(a)).compareTo(getter.invoke(b));
					// Only "DESC", in any case, reverses the order; any other value, null
					// included, sorts ascending.
					return "DESC".equalsIgnoreCase(sort) ? -result : result;
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(method, e);
				}
			}
		});
	}
}
