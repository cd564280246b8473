/*
 * Orders PriorityTask objects by descending priority: p1=1 and p2=5 give 4, so p2 sorts first.
 */
package app.bridge.util;

import java.util.Comparator;

public class PriorityComparator<T extends PriorityTask> implements Comparator {

    //优先级
    @Override
    public int compare(Object o1, Object o2) {
        PriorityTask p1 = (PriorityTask) o1;
        PriorityTask p2 = (PriorityTask) o2;
        return p2.priority - p1.priority;
    }

}
