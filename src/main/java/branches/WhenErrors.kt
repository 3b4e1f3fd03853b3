/*
 * Raises the exception for a when that matched none of its branches.
 */
package branches

object WhenErrors {
    fun noBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}
