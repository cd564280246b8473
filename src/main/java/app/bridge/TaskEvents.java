package app.bridge;

/**
 * Progress events of the download and patch tasks.
 */
class TaskEvents {

    public interface Listener {
        /**
         * Each call carries the task's id and one event string.
         */
        void onTaskEvent(int taskId, String event);
    }
}
