/*
 * An empty class, held by ConfigStore as its configuration.
 */
package store

class StoreConfig
