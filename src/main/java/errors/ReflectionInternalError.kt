/*
 * Extends Error, not Exception, so handlers that catch Exception do not stop it.
 */
package errors

class ReflectionInternalError(message: String) : Error(message)
