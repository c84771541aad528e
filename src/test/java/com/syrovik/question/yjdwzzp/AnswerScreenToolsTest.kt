/*
 * Checks the tools around the answering screen. Each test launches chapter practice through
 * AppDriver, clicks a control, lets the main looper settle, and then reads both the views and the
 * business database. chapter() opens the sample chapter as a guest unless the test sets the login
 * flag first. Dialogs are reached through latestDialog(), so a click that opens one must come
 * before its views are read. A screen that the app starts is followed by launching the intent that
 * the shadow recorded.
 */
package com.syrovik.question.yjdwzzp

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.syrovik.question.yjdwzzp.AppDriver.chapter
import com.syrovik.question.yjdwzzp.AppDriver.click
import com.syrovik.question.yjdwzzp.AppDriver.currentPage
import com.syrovik.question.yjdwzzp.AppDriver.database
import com.syrovik.question.yjdwzzp.AppDriver.latestDialog
import com.syrovik.question.yjdwzzp.AppDriver.launch
import com.syrovik.question.yjdwzzp.AppDriver.pressDialogButton
import com.syrovik.question.yjdwzzp.AppDriver.seedAnswer
import com.syrovik.question.yjdwzzp.AppDriver.settle
import com.syrovik.question.yjdwzzp.AppDriver.tapOption
import com.syrovik.question.yjdwzzp.AppDriver.text
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.AnswerResolveFeedBackActivity
import com.syrovik.question.yjdwzzp.view.activity.ExamResultActivity
import com.syrovik.question.yjdwzzp.view.activity.NotesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The answering screen's tools: collection, answer card, submitting, timer, colours, notes and
 * feedback.
 */
class AnswerScreenToolsTest : AppTest() {

    /**
     * Tells whether question 101 is collected for user 0. A found row maps to true, and the error
     * raised when no row exists becomes false, so the helper never throws when the row is absent.
     */
    private fun collected() = database.collectionDao.getCollection("101", "0").map { true }.onErrorReturnItem(false).blockingGet()

    /**
     * Opens the answer card dialog and returns its grid of question cells. The grid is looked up
     * on the newest dialog, so it must be read right after the click.
     */
    private fun openCard(activity: AnswerQuestionActivity): GridLayout {
        click(activity, R.id.tvAnswerCard)
        return latestDialog().findViewById(R.id.glAnswerCard)!!
    }

    @Test
    fun currentQuestionIsCollectedAndUncollected() {
        // The first click marks the question collected and the second removes it. Each step is
        // checked both on the label and in the collection table.
        val activity = chapter()
        click(activity, R.id.tvAnswerCollection)
        assertEquals("已收藏", text(activity.window.decorView, R.id.tvAnswerCollection))
        assertTrue(collected())

        click(activity, R.id.tvAnswerCollection)
        assertEquals("收藏", text(activity.window.decorView, R.id.tvAnswerCollection))
        assertEquals(false, collected())
    }

    @Test
    fun answerCardJumpsAndRedoClearsTheChapter() {
        val activity = chapter()
        // Answers the first question, then taps the third cell of the card, which moves the pager
        // to index 2.
        tapOption(activity, 0)
        openCard(activity).getChildAt(2).performClick()
        settle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPagerAnswerQuestion).currentItem)

        openCard(activity)
        // Redo finishes the screen and hands back a zero answered count with the chapter code, and
        // the chapter's records for the guest are gone.
        latestDialog().findViewById<View>(R.id.btnAnswerCardRedo)!!.performClick()
        // The fixed pause lets the work started by redo finish before the activity and the table
        // are checked.
        Thread.sleep(200)
        assertTrue(activity.isFinishing)
        assertEquals(0, shadowOf(activity).resultIntent.getIntExtra("alreadyCount", -1))
        assertEquals(AppDriver.CHAPTER, shadowOf(activity).resultIntent.getStringExtra("topicCode"))
        assertTrue(database.recordsDao.getQuestionListByItemCode("0", AppDriver.CHAPTER).blockingGet().isEmpty())
    }

    /**
     * Opens the card and presses submit, leaving on screen whatever dialog the submit raises.
     */
    private fun submitFromCard(activity: AnswerQuestionActivity) {
        openCard(activity)
        latestDialog().findViewById<View>(R.id.btnAnswerCardSubmit)!!.performClick()
        settle()
    }

    @Test
    fun submitNeedsLoginThenConfirmsAndShowsTheResult() {
        // As a guest, submitting offers sign-in instead, and the practice history stays
        // unsubmitted (isSubmit 0).
        var activity = chapter()
        submitFromCard(activity)
        assertEquals("登录/注册", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        // Re-reads the history row on each call, using the id of whichever activity the var holds
        // at that moment.
        val history = { database.mkQuestionDao.getMkQuestion(activity.getMkQuestionId()).blockingGet() }
        assertEquals(0, history().isSubmit)

        // Signed in, a fresh screen with one right answer is submitted and confirmed, which sets
        // isSubmit to 1.
        PreferenceUtils.getInstance().isLogin = true
        activity = chapter()
        tapOption(activity, 0)
        submitFromCard(activity)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, history().isSubmit)

        // The result screen counts all 12 questions of the chapter: one answered, one right, none
        // wrong.
        val result = launch<ExamResultActivity>(shadowOf(activity).nextStartedActivity)
        assertEquals("共12题\n已答1题\n答对1题\n答错0题", text(result.window.decorView, R.id.tvExamResultContent))
    }

    @Test
    fun singleReviewSubmitCountsTheChaptersAnswers() {
        PreferenceUtils.getInstance().isLogin = true
        // Seeds three guest answers across two questions, with 101 right and 102 wrong twice,
        // before opening a review of the first mistake.
        seedAnswer(101, "A", true)
        seedAnswer(102, "A", false)
        seedAnswer(102, "C", false)
        val activity = AppDriver.singleReview()
        submitFromCard(activity)

        val result = launch<ExamResultActivity>(shadowOf(activity).nextStartedActivity)
        // One a question, out of the chapter's questions
        assertEquals("共12题\n已答2题\n答对1题\n答错1题", text(result.window.decorView, R.id.tvExamResultContent))
        // Submitting from the review also shows the save toast.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun timerPausesAndContinues() {
        val activity = chapter()
        val timer = activity.findViewById<Chronometer>(R.id.tvAnswerTime)
        // Runs 5 seconds, pauses through the timer, lets 60 seconds pass with the pause dialog
        // open, then resumes with the negative button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        click(activity, R.id.tvAnswerTime)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE)

        // The pause is left out of the time used
        val used = SystemClock.elapsedRealtime() - timer.base
        // If the 60 paused seconds had counted, used would be about 65000 ms. The range allows a
        // small margin over the 5 seconds run before the pause.
        assertTrue(used in 5000..5500)
    }

    @Test
    fun dayAndNightModesRecolourTheScreen() {
        // The second settings item switches to night colours (dark pager, white stem), and the
        // first item switches back to day colours (white pager, gray stem).
        val activity = chapter()
        val pager = activity.findViewById<View>(R.id.viewPagerAnswerQuestion)
        val stem = currentPage(activity).findViewById<TextView>(R.id.tvQuestionStem)
        click(activity, R.id.tvAnswerSetting)
        // Clicks the list row at position 1 directly, passing no view.
        latestDialog().listView.performItemClick(null, 1, 1)
        assertEquals(Color.parseColor("#242424"), (pager.background as ColorDrawable).color)
        assertEquals(Color.WHITE, stem.currentTextColor)

        click(activity, R.id.tvAnswerSetting)
        latestDialog().listView.performItemClick(null, 0, 0)
        assertEquals(Color.WHITE, (pager.background as ColorDrawable).color)
        assertEquals(Color.GRAY, stem.currentTextColor)
    }

    @Test
    fun noteIsWrittenReturnedAndShownAgain() {
        val activity = chapter()
        click(activity, R.id.tvQuestionAnswerAddNote)
        // The add-note click starts the notes screen for a result. The test launches that request,
        // saves text there, and then feeds the result back to the practice screen by hand.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val notes = launch<NotesActivity>(request)
        notes.findViewById<EditText>(R.id.etNoteContent).setText("先灭火源")
        click(notes, R.id.btnNoteSave)
        assertEquals(Activity.RESULT_OK, shadowOf(notes).resultCode)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(notes).resultIntent)
        settle()
        assertEquals("先灭火源", text(currentPage(activity), R.id.tvQuestionAnswerNoteContent))

        // A freshly opened chapter shows the same note, so the note was stored and not only drawn
        // on the page.
        assertEquals("先灭火源", text(currentPage(chapter()), R.id.tvQuestionAnswerNoteContent))
    }

    @Test
    fun feedbackOpensTheFeedbackPage() {
        val activity = chapter()
        // Only the target class of the started intent is checked; the feedback screen itself is
        // not launched.
        click(activity, R.id.tvQuestionAnswerFeedback)
        assertEquals(AnswerResolveFeedBackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
