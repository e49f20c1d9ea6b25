/*
 * Builds read-only maps and sets from fixed arguments or arrays. Empty and one-element array
 * inputs use the shared Collections empty and singleton forms. Larger inputs fill a mutable
 * CompactMap or CompactSet up to 256 entries, or a HashMap or HashSet beyond that. The result is
 * wrapped as unmodifiable, so callers cannot add or remove entries.
 */
package util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CollectionFactory {

	public static <K,V> Map<K, V> mapOf(K k1, V v1, K k2, V v2, K k3, V v3) {
		// If a key repeats, the Map contract keeps the last value put.
		Map<K, V> map = newMapWithCapacity(3, false);
		map.put(k1, v1);
		map.put(k2, v2);
		map.put(k3, v3);
		return Collections.unmodifiableMap(map);
	}

	public static <K, V> Map<K, V> mapOfArrays(K[] keys, V[] values) {
		int len = keys.length;
		int len2 = values.length;
		// For 2 keys and 3 values this throws with "2 != 3"; a null array fails earlier with a
		// NullPointerException on length.
		if (len != len2) {
			throw new IllegalArgumentException("Key and values array lengths not equal: " + len
					 + " != " + len2);
		}
		Map<K, V> map;
		switch (len) {
			case 0:
				return Collections.EMPTY_MAP;
			case 1:
				return Collections.singletonMap(keys[0], values[0]);
			default:
				map = newMapWithCapacity(len, false);
				for (int i = 0; i < keys.length; i++) {
					map.put(keys[i], values[i]);
				}
				return Collections.unmodifiableMap(map);
		}
	}

	@Deprecated
	public static <T> Set<T> setOf(T t1, T t2, T t3) {
		Set<T> set = newSetWithCapacity(3, false);
		set.add(t1);
		set.add(t2);
		set.add(t3);
		return Collections.unmodifiableSet(set);
	}

	@Deprecated
	public static <T> Set<T> setOfArray(T... array) {
		// Sizes 0 to 4 get dedicated branches; duplicates collapse, so an array of a and a gives a
		// one-element set.
		switch (array.length) {
			case 0:
				return Collections.EMPTY_SET;
			case 1:
				return Collections.singleton(array[0]);
			case 2: {
				T t1 = array[0];
				T t2 = array[1];
				Set<T> set = newSetWithCapacity(2, false);
				set.add(t1);
				set.add(t2);
				return Collections.unmodifiableSet(set);
			}
			case 3:
				return setOf(array[0], array[1], array[2]);
			case 4: {
				T t1 = array[0];
				T t2 = array[1];
				T t3 = array[2];
				T t4 = array[3];
				Set<T> set = newSetWithCapacity(4, false);
				set.add(t1);
				set.add(t2);
				set.add(t3);
				set.add(t4);
				return Collections.unmodifiableSet(set);
			}
		}
		Set<T> set = newSetWithCapacity(array.length, false);
		Collections.addAll(set, array);
		return Collections.unmodifiableSet(set);
	}


	//Returns a new mutable map sized for the given capacity; small maps use the compact implementation.
	private static Map newMapWithCapacity(int capacity, boolean identityBased) {
		if (capacity <= 256) {
			return new collection.CompactMap<>(capacity);
		}

		// For 300 entries HashMap rounds the table up to 512 and, with load factor 1.0, resizes
		// only past 512 entries, so all 300 fit without rehashing.
		return new HashMap<>(capacity, 1.0f);
	}
	

	//Returns a new mutable set sized for the given capacity; small sets use the compact implementation.
	private static Set newSetWithCapacity(int capacity, boolean identityBased) {
		// identityBased picks a threshold of 128 instead of 256 and a load factor of 0.75 instead
		// of 1.0; every caller here passes false.
		int saf = identityBased ? 128 : 256;

		if (capacity <= saf) {
			return new collection.CompactSet<>(capacity);
		}

		float loadFactor = identityBased ? 0.75f : 1.0f;
		return new HashSet<>(capacity, loadFactor);
	}

}
