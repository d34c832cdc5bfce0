package event

/** One user action on a list item; every action gets its own instance. */
class ItemEvent(val time: Long = System.currentTimeMillis())

interface EventFactory {
    fun create(): ItemEvent

    object Default : EventFactory {
        /**
         * Each call stamps a new event with the current wall-clock milliseconds.
         */
        override fun create() = ItemEvent()
    }
}
