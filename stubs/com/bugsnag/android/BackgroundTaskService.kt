// Stand-in for the crash reporter's background task service, which can't be had at this package:
// each task type has its own background executor.
package com.bugsnag.android

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

enum class TaskType { DEFAULT, IO }

class BackgroundTaskService {
    private val executors: Map<TaskType, ExecutorService> =
        TaskType.values().associateWith { Executors.newSingleThreadExecutor() }

    /** Runs the task on its type's executor; throws RejectedExecutionException after [shutdown]. */
    fun submitTask(taskType: TaskType, runnable: Runnable): Future<*> = executors.getValue(taskType).submit(runnable)

    fun shutdown() = executors.values.forEach { it.shutdown() }
}
