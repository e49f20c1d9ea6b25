package util.array;

import java.util.Arrays;

/**
 * Array equality based on length and values
 */
class ArrayEquality extends EqualityBase {

    /**
     * Test short array equality
     *
     * @param first  first array
     * @param second second array
     * @return true if arrays same length and values
     */
    public static boolean shortArrayEquals(final short[] first, final short[] second) {
        // Two null arrays are equal, and a null array never equals a non-null one. Arrays of
        // different length differ even when they share a prefix, so {1,2} and {1,2,0} are not
        // equal. Two empty arrays are equal. The conditionals pass both arguments through
        // unchanged.
        return Arrays.equals(first == null ? null : first, second == null ? null : second);
    }


    /**
     * Test int array equality
     *
     * @param first  first array
     * @param second second array
     * @return true if arrays same length and values
     */
    public static boolean intArrayEquals(final int[] first, final int[] second) {
        return Arrays.equals(first == null ? null : first, second == null ? null : second);
    }

    /**
     * Test array equality
     *
     * @param first  first array
     * @param second second array
     * @return true if arrays same length and values
     */
    public static boolean byteArrayEquals(final byte[] first, final byte[] second) {
        return Arrays.equals(first == null ? null : first, second == null ? null : second);
    }

    /**
     * Test long array equality
     *
     * @param first  first array
     * @param second second array
     * @return true if arrays same length and values
     */
    public static boolean longArrayEquals(final long[] first, final long[] second) {
        return Arrays.equals(first == null ? null : first, second == null ? null : second);
    }
}
