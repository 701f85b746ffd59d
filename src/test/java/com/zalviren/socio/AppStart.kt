/*
 * Starts whatever activity the package's launch intent names, idles the main looper, and prints a
 * line for each shown view. The test fails unless btnNext appears with its "Accept and next"
 * label. describe() walks the view tree depth first. It drops any subtree that is not visible and
 * keeps a line only for views with an id name, text or a description.
 */
package com.zalviren.socio

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric: launches the manifest's launcher activity and prints each
 * visible view of its screen. Fails when that screen doesn't open.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the package manager, and the !! fails if the manifest has
        // no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Lets posted work, such as fragment commits, finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = describe(activity.window.decorView)
        println("${activity.javaClass.simpleName}:\n" + screen.joinToString("\n"))
        assertTrue(screen.any { it.startsWith("btnNext ") && "\"Accept and next\"" in it })
    }

    companion object {
        /** A line for each visible view with an id, text or description: id, text (or hint), state. */
        fun describe(view: View): List<String> {
            // A hidden or gone view removes its whole subtree, not just its own line.
            if (view.visibility != View.VISIBLE) return emptyList()
            // runCatching turns ids that have no resource entry name into null, so such views fall
            // back to their class name.
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            // An empty text falls back to the hint, so empty inputs still show what they ask for.
            val text = (view as? TextView)?.run { text.ifEmpty { hint } }
            val line = listOfNotNull(id ?: view.javaClass.simpleName, text?.let { "\"$it\"" },
                view.contentDescription?.let { "description=\"$it\"" }, if (view.isEnabled) "enabled" else "disabled",
                (view as? Checkable)?.run { if (isChecked) "checked" else "unchecked" }).joinToString(" ")
            val children = (view as? ViewGroup)?.run { (0 until childCount).flatMap { describe(getChildAt(it)) } }
            // A view with only a class name yields no line. For example, a bare FrameLayout adds
            // nothing itself but still contributes its children's lines.
            return listOfNotNull(line.takeIf { id != null || !text.isNullOrEmpty() || view.contentDescription != null }) + children.orEmpty()
        }
    }
}
