package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {

    /** A task for the main thread. */
    interface MainThreadRunnable : Runnable

    /** A worker task; a queued task is replaced by a newer one with the same [id]. */
    abstract class ReplaceThreadRunnable(val id: String) : Runnable

    /**
     * One background thread that runs its tasks in order. A task that is still waiting when
     * another with the same id arrives is dropped for the newer one.
     */
    class Worker internal constructor() {
        private val waiting = LinkedHashMap<String, ReplaceThreadRunnable>()
        /**
         * Daemon, so this thread does not keep the process alive.
         */
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "ImglyWorker").apply { isDaemon = true } }

        fun addTask(task: ReplaceThreadRunnable) {
            synchronized(waiting) {
                // Removed first, so a replaced task moves to the end of the order instead of
                // keeping its old place.
                waiting.remove(task.id)
                waiting[task.id] = task
            }
            // One run per addTask; each takes the oldest waiting task, so a run left with nothing,
            // after a replacement, does nothing.
            executor.execute {
                val next = synchronized(waiting) {
                    waiting.keys.firstOrNull()?.let { waiting.remove(it) }
                }
                // Runs outside the lock, so the task can add further tasks.
                next?.run()
            }
        }
    }

    private val worker = Worker()

    @JvmStatic
    fun getWorker(): Worker = worker

    /**
     * Queues the task on the main thread's looper; it runs after the work already queued there,
     * also when called from the main thread.
     */
    @JvmStatic
    fun runOnMainThread(runnable: MainThreadRunnable) = postToMainThread(runnable)

    /** Queues the task on the main thread's looper. */
    @JvmStatic
    fun postToMainThread(runnable: MainThreadRunnable) {
        // A new Handler on every call; all of them post to the same main looper.
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
