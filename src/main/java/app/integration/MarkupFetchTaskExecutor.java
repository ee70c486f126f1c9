/*
 * Schedules fetch tasks on a worker thread it starts on demand, using a double-ended queue.
 * HIGHEST tasks go to the head and preempt the running task, and all other tasks wait at the tail.
 * A successful markup fetch can also prune competing fetches for the same message, and all pending
 * work can be dropped.
 */
package app.integration;

import app.message.InAppMessage;
import io.repro.android.m;

import java.util.Iterator;
import java.util.concurrent.Future;

/**
 * A task executor to fetch message markup and Silver Egg recommendation data.
 */
class MarkupFetchTaskExecutor<V> extends TaskExecutor<V> {

    @Override
    Future<V> enqueue(Task<V> task, TaskPriority priority) {

        final TaskFuture<V> future = new TaskFuture<>();

        final QueuedTask<V> queuedTask = new QueuedTask<>(task, priority, future);

        synchronized (this.queue) {

            m.e("MarkupFetchTaskExecutor#enqueueTask: task = " + queuedTask);

            // Preemption cancels the running task and interrupts the worker thread, which ends a
            // waitBeforeFetch sleep running on it; the new task is then placed first.
            if (queuedTask.priority == TaskPriority.HIGHEST) {
                if (this.runningTask != null) {
                    this.runningTask.cancel();
                    this.thread.interrupt();
                    m.e("MarkupFetchTaskExecutor#enqueueTask: cancelled running task = " + this.runningTask);
                }
                this.queue.offerFirst(queuedTask);
                m.e("MarkupFetchTaskExecutor#enqueueTask: added to head");
            } else {
                this.queue.offerLast(queuedTask);
                m.e("MarkupFetchTaskExecutor#enqueueTask: added to tail");
            }

            // A new worker is made only when there is no thread and none is running; otherwise the
            // task just waits in the queue.
            boolean shouldBeStarted = (thread == null && !isRunning());
            if (shouldBeStarted) {
                this.thread = new Thread(new Worker(), "io.repro.android.message.data.MarkupFetchTaskExecutor#enqueueTask");
                this.thread.start();
            }
        }

        return future;
    }

    /**
     * Called by a task that has just fetched successfully. It cancels a running LOWEST fetch and
     * removes queued fetches for the same message id, but spares any that isSameTask matches with
     * the caller. Other task types and other ids stay.
     */
    void removeStaleTasks(InAppMessage message, MarkupFetchTask task) {
        synchronized (this.queue) {
            // Cancels running message task with lower priority.
            if (this.runningTask != null &&
                    this.runningTask.task instanceof MarkupFetchTask) {
                MarkupFetchTask runningTask = (MarkupFetchTask) this.runningTask.task;
                if (runningTask.getMessage().getId().equals(message.getId())
                        && this.runningTask.priority == TaskPriority.LOWEST
                        && !runningTask.isSameTask(task)) {
                    this.runningTask.cancel();
                }
            }
            // Remove from queue.
            Iterator<QueuedTask<V>> it = this.queue.iterator();
            while (it.hasNext()) {
                Task<V> t = it.next().task;
                if (t instanceof MarkupFetchTask) {
                    final MarkupFetchTask msgTask = (MarkupFetchTask) t;
                    if (msgTask.getMessage().getId().equals(message.getId()) && !msgTask.isSameTask(task)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Runs under the queue lock, so no enqueue can slip in between the cancel and the clear.
     */
    void clearQueue() {
        synchronized (this.queue) {
            if (this.runningTask != null) {
                this.runningTask.cancel();
            }
            this.queue.clear();
        }

        m.e("MarkupFetchTaskExecutor: Cleared fetching queue.");
    }

}
