/*
 * Logs under the FMA tag and forwards breadcrumbs to the monitoring client with their source's
 * name.
 */
package logging

import android.util.Log
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog

object Logger {
    fun log(message: String) = Log.i("FMA", message)

    fun error(error: Throwable, message: String) = Log.e("FMA", message, error)
}

class LogSource(val name: String, val logger: Logger = Logger)

object EventFactory {
    val logSource = LogSource("fma")
}

/**
 * Plus keeps the right-hand pair, so any "source" key already in attributes is overwritten.
 */
fun Logger.logBreadcrumb(type: NewRelicLog.BreadcrumbType, attributes: Map<String, Any?>, source: LogSource) =
    NewRelicLog.recordBreadcrumb(type, attributes + ("source" to source.name))
