/*
 * An empty class with no members or state.
 */
package tables

class EntryTable
