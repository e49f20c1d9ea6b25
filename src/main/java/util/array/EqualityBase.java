package util.array;

/**
 * Base class of the array equality helpers.
 */
class EqualityBase {
}
