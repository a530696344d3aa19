/*
 * An empty class, held by ClientStore as its backend client.
 */
package backend

class BackendClient
