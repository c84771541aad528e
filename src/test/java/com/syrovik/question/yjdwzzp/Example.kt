/*
 * Walks the app's main path and prints what each screen shows instead of asserting anything. It
 * does not extend AppTest, so it resets the databases itself before starting. It launches the home
 * from the launcher intent, prints its rows, then opens chapter practice, daily practice and My
 * Mistakes from the intents their buttons start. The mistakes list is measured and laid out by
 * hand so that its rows exist as children before they are printed.
 */
package com.syrovik.question.yjdwzzp

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrovik.question.yjdwzzp.AppDriver.currentPage
import com.syrovik.question.yjdwzzp.AppDriver.launch
import com.syrovik.question.yjdwzzp.AppDriver.settle
import com.syrovik.question.yjdwzzp.AppDriver.tapHome
import com.syrovik.question.yjdwzzp.AppDriver.text
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.MyMistakesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, run by the README: the home, then the three screens that its buttons open,
 * filled from the sample question bank, printed as a user would read them.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        AppDriver.reset()

        // Started as the launcher starts the app
        val home = AppDriver.home()
        println("== Home: " + text(home.window.decorView, R.id.tvTitleBarTitle))
        AppDriver.homeRows(home).forEach { println("  $it") }

        val chapter = launch<AnswerQuestionActivity>(tapHome(home, "章节练习"))
        printPage("Chapter practice", chapter)
        // Tap option B of the first question
        (currentPage(chapter).findViewById<ViewGroup>(R.id.llQuestionOptions)).getChildAt(1).performClick()
        settle()
        println("Answered B: " + text(currentPage(chapter), R.id.tvQuestionUserAnswerText) +
            " / " + text(currentPage(chapter), R.id.tvQuestionRightAnswerText))

        val daily = launch<AnswerQuestionActivity>(tapHome(home, "每日一练"))
        printPage("Daily practice", daily)

        val mistakes = launch<MyMistakesActivity>(tapHome(home, "我的错题"))
        println("== My Mistakes: " + text(mistakes.window.decorView, R.id.tvTitleBarTitle))
        val list = mistakes.findViewById<RecyclerView>(R.id.rvMyMistakes)
        // The list is not laid out by itself, so it is measured and laid out at 1080 by 1920 to
        // create its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        for (i in 0 until list.childCount) println("  " + text(list.getChildAt(i), R.id.tvItemRecordStem))
    }

    /**
     * Prints a screen's title and its current page: the index and total joined, the type, the
     * stem, and each option as letter and content.
     */
    private fun printPage(screen: String, activity: AnswerQuestionActivity) {
        val page = currentPage(activity)
        println("== $screen: " + text(activity.window.decorView, R.id.tvTitleBarTitle))
        println("  " + text(page, R.id.tvQuestionCurrentIndex) + text(page, R.id.tvQuestionTotalCount) +
            "  " + text(page, R.id.tvQuestionType))
        println("  " + text(page, R.id.tvQuestionStem))
        val options = page.findViewById<ViewGroup>(R.id.llQuestionOptions)
        for (i in 0 until options.childCount) {
            println("  " + text(options.getChildAt(i), R.id.tvItemOptionTitle) + ". " +
                text(options.getChildAt(i), R.id.tvItemOptionContent))
        }
    }
}
