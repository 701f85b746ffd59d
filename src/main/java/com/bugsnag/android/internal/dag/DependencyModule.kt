package com.bugsnag.android.internal.dag

import com.bugsnag.android.BackgroundTaskService
import com.bugsnag.android.TaskType

/**
 * Module for providing dependencies.
 * Dependencies created through [future] are registered so that [prefetch] can
 * instantiate them ahead of use.
 */
abstract class DependencyModule {

    private val lazies = mutableListOf<Lazy<Any?>>()

    /**
     * similar to lazy
     * also registers for pre fetch
     */
    fun <T> future(initializer: () -> T): Lazy<T> {
        val l = lazy { initializer() }
        lazies.add(l)
        return l
    }

    /**
     * prefetches all dependencies so when they are used,
     * offthread effort has already been done to instantiate
     * the dependency being requested
     */
    fun prefetch(bgTaskService: BackgroundTaskService, taskType: TaskType) {
        runCatching {
            // Returns at once; every registered lazy is initialised on the background task.
            // A rejected submission is swallowed by runCatching.
            bgTaskService.submitTask(taskType, Runnable { lazies.forEach { it.value } })
        }
    }
}
