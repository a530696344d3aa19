/*
 * Accepts a Deferred through resolve() and returns nothing.
 */
package inject

interface Resolver {
    fun resolve(deferred: Deferred)
}
