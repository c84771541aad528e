package com.syrovik.question.yjdwzzp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app under Robolectric as a user would: starts screens from the intents their callers
 * send, lets the io work and the main thread settle, and reads what a screen shows.
 */
object AppDriver {

    val app: QuestionApplication
        get() = RuntimeEnvironment.getApplication() as QuestionApplication

    /**
     * A screen of the app's that starts the screens under test.
     */
    fun caller(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Forgets the databases of the previous test's application.
     */
    fun reset() {
        BusinessDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DatabaseUtils::class.java.getDeclaredField("database").apply { isAccessible = true }
            .set(DatabaseUtils.getInstance(), null)
    }

    /**
     * Runs the main thread's due work until the io threads have had time to answer.
     */
    fun settle() {
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The intent that the block starts, as the app would send it.
     */
    fun startedBy(block: () -> Unit): Intent {
        block()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Starts the activity that the intent names and lets it load.
     */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /**
     * The question page on show.
     */
    fun currentPage(activity: AnswerQuestionActivity): View =
        activity.supportFragmentManager.fragments.first { it.isResumed }.requireView()

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
}
