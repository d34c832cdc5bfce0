/*
 * Colours read from the current MaterialTheme, so they must be called inside composition. Disabled
 * and secondary text are onSurface at 38% and 60% opacity, and favoriteTint is fixed whatever the
 * theme.
 */
package com.weldaza.fma.core.compose.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object AppColors {
    @Composable fun primary() = MaterialTheme.colors.primary
    @Composable fun onPrimary() = MaterialTheme.colors.onPrimary
    @Composable fun disabled() = MaterialTheme.colors.onSurface.copy(alpha = 0.38f)
    @Composable fun primaryText() = MaterialTheme.colors.onSurface
    @Composable fun secondaryText() = MaterialTheme.colors.onSurface.copy(alpha = 0.6f)
    @Composable fun favoriteTint() = Color(0xFFD32F2F)
}
