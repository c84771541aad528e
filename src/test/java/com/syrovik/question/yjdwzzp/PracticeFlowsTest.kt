/*
 * Launches the answering screen through the AppDriver helpers in each of its modes. It checks the
 * pages shown against the practice histories stored in the database. Seeded answers decide which
 * questions a new set leaves out or wrong-answer practice keeps, and a second launch checks that
 * an open history is resumed rather than duplicated.
 */
package com.syrovik.question.yjdwzzp

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.syrovik.question.yjdwzzp.AppDriver.chapter
import com.syrovik.question.yjdwzzp.AppDriver.click
import com.syrovik.question.yjdwzzp.AppDriver.currentPage
import com.syrovik.question.yjdwzzp.AppDriver.daily
import com.syrovik.question.yjdwzzp.AppDriver.database
import com.syrovik.question.yjdwzzp.AppDriver.seedAnswer
import com.syrovik.question.yjdwzzp.AppDriver.settle
import com.syrovik.question.yjdwzzp.AppDriver.tapOption
import com.syrovik.question.yjdwzzp.AppDriver.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The ways into the answering screen: a new or resumed chapter set, wrong-answer practice, daily
 * practice, single-question review, and back out.
 */
class PracticeFlowsTest : AppTest() {

    /**
     * Counts pages through the pager's adapter; the not-null assertion means even an empty set
     * must have an adapter attached.
     */
    private fun pageCount(activity: Activity) =
        activity.findViewById<ViewPager>(R.id.viewPagerAnswerQuestion).adapter!!.count

    /**
     * Lists the open, not yet completed histories stored under the given code, which is the
     * chapter code or, for daily practice, the date.
     */
    private fun openHistories(code: String) = database.mkQuestionDao.getUncompletedPractiseHistory("0", code).blockingGet()

    @Test
    fun newChapterSetShowsUnansweredQuestionsAndSavesAnOpenHistory() {
        // The chapter holds questions 101 to 112; with 101 already answered right, a new set
        // leaves it out and shows 11 pages.
        seedAnswer(101, "A", true)
        val activity = chapter()

        assertEquals(11, pageCount(activity))
        assertEquals("1", text(currentPage(activity), R.id.tvQuestionCurrentIndex))
        assertEquals("/11", text(currentPage(activity), R.id.tvQuestionTotalCount))
        val history = openHistories(AppDriver.CHAPTER).single()
        assertEquals((102..112).joinToString(","), history.questionIds)
        assertEquals(history.id, activity.getMkQuestionId())
    }

    @Test
    fun openHistoryResumesWithEarlierAnswers() {
        // Answers option index 1 on the first page of a new set, which the resumed page later
        // shows as B.
        tapOption(chapter(), 1)
        val activity = chapter()

        // All 12 pages come back, the answered one included, because the stored history is reused
        // instead of building a new set.
        assertEquals(12, pageCount(activity))
        assertEquals(1, openHistories(AppDriver.CHAPTER).size)
        assertTrue(text(currentPage(activity), R.id.tvQuestionUserAnswerText).endsWith("B"))
        // The answer counted against the resumed history
        assertEquals(1, database.mkQuestionDao.getMkQuestion(activity.getMkQuestionId()).blockingGet().alreadyNum)
    }

    @Test
    fun wrongAnswerPracticeShowsOnlyWrongAnswers() {
        val first = chapter()
        first.submitReport()
        // With no wrong answers there is no page, and the screen's tools still answer
        val none = chapter(sourceType = 2, mkQuestionId = first.getMkQuestionId())
        assertEquals(0, pageCount(none))
        click(none, R.id.tvAnswerCollection)
        click(none, R.id.tvAnswerCard)
        seedAnswer(101, "B", false)
        seedAnswer(102, "B", true)
        seedAnswer(104, "A", false)

        // Of the three seeded answers only the wrong ones, 101 and 104, become pages, and 101
        // comes first.
        val activity = chapter(sourceType = 2, mkQuestionId = first.getMkQuestionId())

        assertEquals(2, pageCount(activity))
        assertTrue(text(currentPage(activity), R.id.tvQuestionStem).contains("安全生产工作的基本方针"))
    }

    @Test
    fun dailySetIsSavedUnderTodayAndResumedToday() {
        val first = daily()
        // Daily histories are keyed by today's date in yyyy-MM-dd form, so both launches must fall
        // on the same day.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val history = openHistories(today).single()
        assertEquals(10, pageCount(first))
        assertEquals(10, history.questionIds.split(",").size)
        val firstStem = text(currentPage(first), R.id.tvQuestionStem)

        val again = daily()
        settle()
        assertEquals(1, openHistories(today).size)
        // The second launch reuses today's history, so it opens on the same first question.
        assertEquals(firstStem, text(currentPage(again), R.id.tvQuestionStem))
    }

    @Test
    fun singleReviewFromMyMistakesShowsTheEarlierAnswer() {
        seedAnswer(102, "A", false)
        val activity = AppDriver.singleReview()
        assertEquals(1, pageCount(activity))
        assertTrue(text(currentPage(activity), R.id.tvQuestionUserAnswerText).endsWith("A"))
        assertTrue(text(currentPage(activity), R.id.tvQuestionRightAnswerText).endsWith("B"))
        // Question 102 was seeded as a wrong answer of A, so the review shows A beside the right
        // answer B.
        assertFalse(activity.getCurrentAnswerQuestionRecord()!!.isRight)
    }

    @Test
    fun backReturnsTheChapterCode() {
        val activity = chapter()
        click(activity, R.id.ivTitleBarBack)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(AppDriver.CHAPTER, shadowOf(activity).resultIntent.getStringExtra("topicCode"))
    }
}
