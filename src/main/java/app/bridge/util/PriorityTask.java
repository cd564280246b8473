/*
 * Runnable carrying an integer priority that PriorityComparator orders highest first.
 */
package app.bridge.util;

public abstract class PriorityTask implements Runnable {

    //优先级
    public int priority;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

}
