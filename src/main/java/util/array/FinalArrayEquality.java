package util.array;

/**
 * Final array equality based on length and values
 */
public final class FinalArrayEquality extends ArrayEquality {
}
