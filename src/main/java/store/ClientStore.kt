/*
 * Holds a BackendClient in a public, Java-visible field.
 */
package store

import backend.BackendClient

class ClientStore(@JvmField val client: BackendClient)
