/*
 * Checks the home built from the sample bank: its two rows of texts, and the target class and
 * extras of the intent each button starts, without launching those screens. opened() turns an
 * intent into one list, so each expectation is a single comparison.
 */
package com.syrovik.question.yjdwzzp

import android.content.Intent
import com.syrovik.question.yjdwzzp.AppDriver.home
import com.syrovik.question.yjdwzzp.AppDriver.tapHome
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.MyMistakesActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The app's start: the question bank's subjects and chapters, and the screens their buttons open.
 */
class HomeTest : AppTest() {

    /**
     * The target class comes first, then each named extra in turn, with null for any key the
     * extras lack.
     */
    private fun opened(intent: Intent, vararg keys: String): List<Any?> =
        listOf(intent.component!!.className) + keys.map { intent.extras!!.get(it) }

    @Test
    fun listsTheSubjectAndChapterAndOpensTheirScreens() {
        val home = home()
        assertEquals(listOf("安全生产基础 每日一练", "第一章 安全常识 章节练习 我的错题"), AppDriver.homeRows(home))
        val practice = AnswerQuestionActivity::class.java.name
        val keys = arrayOf("topicCode", "questionTotalCount", "questionRecordMode", "topicTitle", "sourceType",
            "parentChapterCode", "mkQuestionId", "questionSingle", "parentIdAll", "recordQuestionIds")

        assertEquals(listOf(practice, "KM01-01", 12, 1, "第一章 安全常识", 3, "KM01", 0L, "chapter", "KM01,KM01-01", ""),
            opened(tapHome(home, "章节练习"), *keys))
        // Daily practice uses the subject code as its topic, a total of 0 and record mode 6.
        // Tapping it also caches the subject.
        assertEquals(listOf(practice, "KM01", 0, 6, "每日一练", 3, "KM01", 0L, "everyDay", "KM01", ""),
            opened(tapHome(home, "每日一练"), *keys))
        assertEquals("KM01", PreferenceUtils.getInstance().cacheKeMuCode)
        assertEquals(listOf(MyMistakesActivity::class.java.name, "KM01-01", "KM01", "KM01,KM01-01"),
            opened(tapHome(home, "我的错题"), "chapterCode", "parentChapterCode", "parentIdAll"))
    }
}
