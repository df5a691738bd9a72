/*
 * Marker interface with no methods; CacheLoader implements it.
 */
package unnamed;

interface ResourceLoader {
}
