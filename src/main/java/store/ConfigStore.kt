/*
 * Holds a StoreConfig in a public, Java-visible field.
 */
package store

class ConfigStore(@JvmField val config: StoreConfig)
