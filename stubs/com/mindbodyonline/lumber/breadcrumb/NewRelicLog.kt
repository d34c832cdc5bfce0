// Stand-in for the monitoring service's client library, which is not served: it keeps the
// breadcrumbs and analytics events that the app hands it, in order, instead of sending them.
package com.mindbodyonline.lumber.breadcrumb

object NewRelicLog {
    enum class BreadcrumbType { SCREEN_VIEW, FEATURE }

    val breadcrumbs = mutableListOf<Pair<BreadcrumbType, Map<String, Any?>>>()

    fun recordBreadcrumb(type: BreadcrumbType, attributes: Map<String, Any?>) {
        synchronized(breadcrumbs) { breadcrumbs.add(type to attributes) }
    }
}
