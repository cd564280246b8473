package app.browser

import app.web.bridge.UrlInterceptor

/**
 * Throws ClassCastException if either element is not a UrlInterceptor; lower priority sorts
 * first.
 */
class PriorityComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as UrlInterceptor).getPriority().compareTo((o2 as UrlInterceptor).getPriority())
    }
}
