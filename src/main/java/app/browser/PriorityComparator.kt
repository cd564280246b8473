package app.browser

import app.web.bridge.UrlInterceptor as PrioritizedHandler

/**
 * Throws ClassCastException if either element is not a PrioritizedHandler; lower priority sorts
 * first.
 */
class PriorityComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as PrioritizedHandler).getPriority().compareTo((o2 as PrioritizedHandler).getPriority())
    }
}
