/*
 * Drives the wrong-answer list screen under Robolectric. Two wrong answers are seeded and the
 * activity is launched for the test chapter, then the list is laid out by hand so its rows exist.
 * The title-bar end button is tapped three times: first to enter selection mode, then to try
 * deleting with nothing chosen, then to delete the checked row. After that, both the screen and
 * the database are checked.
 */
package com.syrovik.question.yjdwzzp

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.syrovik.question.yjdwzzp.AppDriver.click
import com.syrovik.question.yjdwzzp.AppDriver.database
import com.syrovik.question.yjdwzzp.AppDriver.launch
import com.syrovik.question.yjdwzzp.AppDriver.seedAnswer
import com.syrovik.question.yjdwzzp.AppDriver.settle
import com.syrovik.question.yjdwzzp.AppDriver.text
import com.syrovik.question.yjdwzzp.view.activity.MyMistakesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The wrong-answer list: its rows, and deleting the selected ones.
 */
class MyMistakesTest : AppTest() {

    /**
     * Settles pending work, then measures and lays out the list at a fixed 1080 by 1920 size;
     * without a layout pass the RecyclerView creates no child rows, so childCount and getChildAt
     * would find nothing.
     */
    private fun layOut(list: RecyclerView) {
        settle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun listsMistakesAndDeletesTheSelected() {
        // The false flag records these as wrong answers, so each becomes one row of the list, in
        // this order.
        seedAnswer(101, "B", false)
        seedAnswer(104, "A", false)
        val activity = launch<MyMistakesActivity>(
            Intent(AppDriver.app, MyMistakesActivity::class.java).putExtra("chapterCode", AppDriver.CHAPTER)
        )
        val list = activity.findViewById<RecyclerView>(R.id.rvMyMistakes)
        layOut(list)
        assertEquals(2, list.childCount)
        assertTrue(text(list.getChildAt(0), R.id.tvItemRecordStem).startsWith("1. 我国安全生产工作的基本方针"))

        // The first tap enters selection mode; the second, with no row checked, deletes nothing
        // and only shows a toast.
        click(activity, R.id.tvTitleBarEndTitle)
        click(activity, R.id.tvTitleBarEndTitle)
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast())

        layOut(list)
        // Row 1 is question 104, the row that the database checks at the end expect to be gone.
        list.getChildAt(1).performClick()
        layOut(list)
        // In selection mode a tap checks the row and opens nothing
        assertTrue(list.getChildAt(1).findViewById<CheckBox>(R.id.cbItemRecord).isChecked)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.cbItemRecord).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
        // With one row checked, this tap deletes it and leaves selection mode; settle lets the
        // deletion finish before the list is laid out again.
        click(activity, R.id.tvTitleBarEndTitle)
        settle()
        layOut(list)
        // Back to browse mode, without the deleted row
        assertEquals("删除", text(activity.window.decorView, R.id.tvTitleBarEndTitle))
        assertEquals(1, list.childCount)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.cbItemRecord).visibility)

        val left = database.errorRecordsDao.getErrorQuestionList("0", AppDriver.CHAPTER).blockingGet()
        assertEquals(listOf(101L), left.map { it.questionId })
        assertEquals(listOf(101L), database.recordsDao.getQuestionListByItemCode("0", AppDriver.CHAPTER).blockingGet().map { it.questionId })
    }
}
