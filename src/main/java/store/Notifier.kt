/*
 * Declares no members, so any class may implement it.
 */
package store

interface Notifier
