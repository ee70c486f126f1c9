/*
 * Runs queued tasks one at a time on a single background worker thread, and hands each caller a
 * Future for its result. The queue, runningTask and thread are shared by enqueue,
 * cancelPrecachingTasks and the worker, and are changed only while holding the queue's monitor.
 * Tasks that isSameTask deems equal are merged rather than queued twice, so one execution
 * completes every Future attached to them. A HIGHEST task preempts the running one, which is
 * cancelled and pushed back to run again right after it. cancelPrecachingTasks drops every LOWEST
 * task.
 */
package app.integration;

import io.repro.android.d_2;
import io.repro.android.m;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import util001.framework.init.StringConstants;

/**
 * TaskExecutor has task queue that is executed in sequence using one worker thread.
 */
class TaskExecutor<V> {

    /**
     * isSameTask drives QueuedTask.equals, so queue.contains and indexOf rely on it; hashCode is
     * declared because QueuedTask.hashCode delegates to it, and equal tasks must return equal
     * hashes.
     */
    interface Task<V> {
        V execute();
        boolean isSameTask(Task another);
        void cancel();
        int hashCode();
    }

    enum TaskPriority { HIGHEST, LOWEST }

    protected Thread thread;
    protected final LinkedList<QueuedTask<V>> queue = new LinkedList<>();
    /**
     * The task whose execute call is in progress, or null; cancelPrecachingTasks can null it while
     * execute is still running, which makes the worker discard that result.
     */
    protected QueuedTask<V> runningTask;

    private boolean running = false;

    Future<V> enqueue(Task<V> task, TaskPriority priority) {
        TaskFuture<V> future = new TaskFuture<>();
        QueuedTask<V> queuedTask = new QueuedTask<>(task, priority, future);

        synchronized (queue) {
            m.e("enqueueTask: task = " + queuedTask);

            // If runningTask is equal to given new task, merge to the runningTask
            if (runningTask != null && runningTask.equals(queuedTask)) {
                runningTask.merge(queuedTask);
                m.e("enqueueTask: merged to running task = " + runningTask);

            // If new task is "highest" priority then add it to top of queue
            } else if (queuedTask.priority == TaskPriority.HIGHEST) {
                // Cancel the running task and push it back to the head of the queue.
                if (runningTask != null && !runningTask.isCancelled() && runningTask.cancel()) {
                    queue.offerFirst(runningTask);
                    m.e("enqueueTask: cancelled running task = " + runningTask);
                }
                // If the same task was already added to the queue, merge it.
                if (queue.contains(queuedTask)) {
                    int index = queue.indexOf(queuedTask);
                    QueuedTask<V> existed = queue.remove(index);
                    // The new task absorbs the queued copy's futures and takes its place at the
                    // head; merge sets the old entry's listeners to null, and that entry is
                    // dropped.
                    queuedTask.merge(existed);
                    m.e("enqueueTask: merged another task = " + queuedTask);
                }
                // Add to first of the queue
                queue.offerFirst(queuedTask);
                m.e("enqueueTask: added to head");

            // If new task is "lowest" priority then add it bottom of queue unless already added
            } else if (queuedTask.priority == TaskPriority.LOWEST) {
                // A duplicate LOWEST request keeps the existing entry's position and only adds its
                // futures; an existing HIGHEST entry stays HIGHEST.
                if (!queue.contains(queuedTask)) {
                    queue.offerLast(queuedTask);
                    m.e("enqueueTask: added to tail");
                } else {
                    int index = queue.indexOf(queuedTask);
                    QueuedTask<V> existed = queue.get(index);
                    existed.merge(queuedTask);
                    m.e("enqueueTask: merged by another task = " + existed);
                }
            }

            // The worker clears thread under this same lock when it finds the queue empty, so a
            // task added here is either seen by the live worker or starts a new one.
            if (thread == null && !isRunning()) {
                thread = new Thread(new Worker(), "io.repro.android.message.data.TaskExecutor#enqueueTask");
                thread.start();
            }
        }

        return future;
    }

    public void cancelPrecachingTasks() {
        synchronized (queue) {
            // Cancel running task that priority is LOWEST
            if (runningTask != null && runningTask.priority == TaskPriority.LOWEST) {
                m.b("TaskExecutor#cancelPrecachingTasks: Cancelled a running precaching-task. " + runningTask);
                runningTask.cancel();
                runningTask = null;
            }

            // Removing through the iterator drops entries while walking the list without a
            // ConcurrentModificationException.
            for (Iterator<QueuedTask<V>> iterator = queue.iterator(); iterator.hasNext(); ) {
                QueuedTask task = iterator.next();
                if (task.priority == TaskPriority.LOWEST) {
                    m.b("TaskExecutor#cancelPrecachingTasks: Cancelled a precaching-task. " + task);

                    task.cancel();
                    iterator.remove();
                }
            }
        }
    }

    protected synchronized boolean isRunning() {
        return running;
    }

    class Worker implements Runnable {
        @Override
        public void run() {
            while (true) {
                QueuedTask<V> task;
                Task<V> currentTask;
                // The poll and the runningTask assignment happen under one lock, so enqueue never
                // sees a task that is neither queued nor running.
                synchronized (queue) {
                    task = queue.pollFirst();
                    if (task == null) {
                        thread = null;
                        break;
                    }

                    runningTask = task;
                    m.e("execution start: " + runningTask);

                    // Clears a cancel flag left from preemption, so a re-queued task delivers its
                    // result on its second run.
                    task.setCancelled(false);
                    currentTask = task.task;
                }

                // Runs outside the lock so that enqueue and cancelPrecachingTasks can act while
                // the task executes.
                V result = currentTask.execute();

                synchronized (queue) {
                    if (runningTask == null) {
                        m.e("execution end: the running task is null");
                    } else {
                        m.e("execution end: " + runningTask);
                        // A task preempted during execute is still runningTask but marked
                        // cancelled, so its futures wait for the re-run it was queued for.
                        if (!runningTask.isCancelled()) {
                            for (TaskFuture<V> future : runningTask.listeners) {
                                future.setResult(result);
                            }
                        } else {
                            m.e("execution was cancelled: " + runningTask);
                        }
                        runningTask = null;
                    }
                }
            }
        }
    }

    protected static class QueuedTask<V> {
        protected Task<V> task;
        TaskPriority priority;
        private LinkedList<TaskFuture<V>> listeners = new LinkedList<>();
        private boolean cancelled = false;

        QueuedTask(Task<V> task, TaskPriority priority, TaskFuture<V> listener) {
            this.task = task;
            this.priority = priority;
            this.listeners.add(listener);
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
        /**
         * Always returns true, so the preemption branch in enqueue re-queues a running task that
         * was not already cancelled.
         */
        boolean cancel() {
            task.cancel();
            this.cancelled = true;
            return true;
        }

        /**
         * The absorbed task is left with null listeners and must not be queued or merged again;
         * priority can only rise to HIGHEST, never fall.
         */
        void merge(QueuedTask<V> another) {
            if (another.priority == TaskPriority.HIGHEST) {
                priority = TaskPriority.HIGHEST;
            }
            listeners.addAll(another.listeners);
            another.listeners = null;
        }

        boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean equals(Object another) {
            // Two QueuedTasks are equal when their Tasks are the same task, whatever their
            // priority or listeners.
            if (getClass().equals(another.getClass())) {
                return task.isSameTask(((QueuedTask) another).task);
            } else {
                return super.equals(another);
            }
        }

        @Override
        public int hashCode() {
            return task.hashCode();
        }

        @Override
        public String toString() {
            return String.valueOf(priority) + StringConstants.SEPARATOR + task + StringConstants.SEPARATOR + listeners;
        }
    }

    protected static class TaskFuture<V> implements Future<V> {
        /**
         * With a count of one, setResult opens the latch once, and every get after that returns at
         * once.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private final Object lock = new Object();
        private V result;

        TaskFuture() {
        }

        void setResult(V result) {
            m.e("setResult " + this);
            // The result is written under lock before countDown, so a waiting get reads the new
            // value.
            synchronized (lock) {
                this.result = result;
            }
            latch.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            d_2.a("not supported");
            return false;
        }

        @Override
        public boolean isCancelled() {
            d_2.a("not supported");
            return false;
        }

        @Override
        public boolean isDone() {
            return latch.getCount() <= 0;
        }

        @Override
        public V get() throws InterruptedException {
            m.e("await before " + this);
            latch.await();
            m.e("await after " + this);
            synchronized (lock) {
                return result;
            }
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            m.e("await before " + this);
            boolean result = latch.await(timeout, unit);
            m.e("await after " + this);
            synchronized (lock) {
                if (!result) {
                    throw new TimeoutException();
                }
                return this.result;
            }
        }
    }
}
