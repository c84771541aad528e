package com.syrovik.question.yjdwzzp

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.MainActivity
import com.syrovik.question.yjdwzzp.view.activity.MyMistakesActivity
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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
     * Closes and forgets the databases of the test that ran, as a new process would start.
     */
    fun reset() {
        val business = BusinessDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (business.get(null) as BusinessDatabase?)?.close()
        business.set(null, null)
        val questions = DatabaseUtils::class.java.getDeclaredField("database").apply { isAccessible = true }
        (questions.get(DatabaseUtils.getInstance()) as SQLiteDatabase?)?.close()
        questions.set(DatabaseUtils.getInstance(), null)
    }

    /**
     * Runs the main thread's due work until it has stayed quiet for a while, so that the io
     * threads have answered.
     */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        val deadline = System.currentTimeMillis() + 5000
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            if (looper.isIdle) quiet++ else quiet = 0
            looper.idle()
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

    val database: BusinessDatabase
        get() = BusinessDatabase.getInstance(app)

    /**
     * Chapter practice of the sample chapter, opened as a chapter list would open it.
     */
    fun chapter(sourceType: Int = 3, mkQuestionId: Long = 0L): AnswerQuestionActivity = launch(startedBy {
        AnswerQuestionActivity.skipToAnswerQuestionPage(
            caller(), CHAPTER, 12, 1, "第一章 安全常识", sourceType, SUBJECT, mkQuestionId, "chapter", "", PARENT_ID_ALL, ""
        )
    })

    /**
     * Daily practice of the cached sample subject.
     */
    fun daily(): AnswerQuestionActivity {
        // A subject picker caches the subject that daily practice draws from
        PreferenceUtils.getInstance().cacheKeMuCode = SUBJECT
        return launch(startedBy {
            AnswerQuestionActivity.skipToAnswerQuestionPage(
                caller(), CHAPTER, 0, 6, "每日一练", 3, SUBJECT, 0L, "everyDay", "", PARENT_ID_ALL, ""
            )
        })
    }

    /**
     * The app's start, opened as the launcher opens it.
     */
    fun home(): MainActivity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * The home's rows, each as its texts joined by spaces.
     */
    fun homeRows(home: MainActivity): List<String> {
        val rows = home.findViewById<ViewGroup>(R.id.llMainSubjects)
        return (0 until rows.childCount).map { i ->
            val row = rows.getChildAt(i) as ViewGroup
            (0 until row.childCount).joinToString(" ") { (row.getChildAt(it) as TextView).text }
        }
    }

    /**
     * The intent that the home's button of this text starts.
     */
    fun tapHome(home: MainActivity, button: String): Intent {
        val found = ArrayList<View>()
        home.window.decorView.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT)
        return startedBy { found.single().performClick() }
    }

    /**
     * Single-question review of the first wrong answer, tapped in the sample chapter's My Mistakes.
     */
    fun singleReview(): AnswerQuestionActivity {
        val mistakes = launch<MyMistakesActivity>(
            Intent(app, MyMistakesActivity::class.java).putExtra("chapterCode", CHAPTER)
                .putExtra("parentIdAll", PARENT_ID_ALL)
        )
        val list = mistakes.findViewById<RecyclerView>(R.id.rvMyMistakes)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        return launch(shadowOf(mistakes).nextStartedActivity)
    }

    /**
     * Shows the page and lets it load.
     */
    fun goTo(activity: AnswerQuestionActivity, page: Int) {
        activity.findViewById<ViewPager>(R.id.viewPagerAnswerQuestion).currentItem = page
        settle()
    }

    fun option(activity: AnswerQuestionActivity, index: Int): View =
        currentPage(activity).findViewById<ViewGroup>(R.id.llQuestionOptions).getChildAt(index)

    fun tapOption(activity: AnswerQuestionActivity, index: Int) {
        option(activity, index).performClick()
        settle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Presses a button of the dialog on show.
     */
    fun pressDialogButton(which: Int) {
        latestDialog().getButton(which).performClick()
        settle()
    }

    /**
     * Stores an answer of the guest's to a sample question, and its error record when wrong.
     */
    fun seedAnswer(questionId: Long, answer: String, isRight: Boolean) {
        val record = Records().apply {
            userId = 0
            this.questionId = questionId
            parentIdAll = PARENT_ID_ALL
            this.isRight = if (isRight) 1 else 0
            userAnswer = answer
            code = CHAPTER
        }
        database.recordsDao.generateQuestionRecord(record).blockingAwait()
        if (!isRight) {
            val error = ErrorRecord().apply {
                userId = 0
                this.questionId = questionId
                parentIdAll = PARENT_ID_ALL
                userAnswer = answer
                code = CHAPTER
            }
            database.errorRecordsDao.generateQuestionRecord(error).blockingAwait()
        }
    }

    const val SUBJECT = "KM01"
    const val CHAPTER = "KM01-01"
    const val PARENT_ID_ALL = "KM01,KM01-01"
}

/**
 * A Robolectric test of the app, started afresh.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @After
    fun closeApp() = AppDriver.reset()
}
