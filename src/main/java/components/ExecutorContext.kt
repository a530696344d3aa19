/*
 * A memberless type that Provider.getExecutor takes as its argument.
 */
package components

interface ExecutorContext
