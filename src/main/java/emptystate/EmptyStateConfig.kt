/*
 * Pairs an empty-state message string resource with an icon-images flag that is off by default.
 */
package emptystate

import androidx.annotation.StringRes

data class EmptyStateConfig(@StringRes val messageRes: Int, val showIconImages: Boolean = false)
