/*
 * Empty deprecated marker interface that declares no methods for implementers.
 */
package legacy.marker;

@Deprecated
public interface LegacyMarker {
}
