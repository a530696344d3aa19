/*
 * Declares no members, so any class may implement it.
 */
package async

interface Handler
