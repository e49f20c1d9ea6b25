package util;

import common.ObjectUtils;

public final class ArrayUtils {

	//Checks whether an integer value exists in an integer array.
	public static boolean containsInt(final int[] data, final int target) {
		// A null array counts as empty and yields false instead of throwing.
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == target) {
					return true;
				}
			}
		}
		return false;
	}


	//Checks whether an array holds an element equal to the target.
	public static <T> boolean containsObject(T[] data, T target) {
		// A null array gives zero iterations, so the result is false.
		int count = (data != null) ? data.length : 0;

		for (int i = 0; i < count; i++) {
			if (ObjectUtils.areEqual(data[i], target)) {
				if (i >= 0) {
					return true;
				}
				break;
			}
		}
		return false;
	}

}
