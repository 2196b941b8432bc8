/*
 * Declares an empty outer interface that nests an empty ErrorListener interface; neither declares
 * any methods.
 */
package media.cache;

public interface CacheCallbacks {
    public interface ErrorListener {
    }
}
