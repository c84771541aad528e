/*
 * Checks how the answering screen grades each kind of question in the sample chapter, and how the
 * tenth question is gated. Helpers read the guest's records and error records for the chapter, and
 * the drawable that an option's mark was built from. Tests move with goTo and answer with
 * tapOption or confirm, and each step settles the looper before views and tables are read. The
 * indexes used follow the sample chapter's order: multiple choice at 4 to 6, a question-and-answer
 * item at 7, and the gated question at 9.
 */
package com.syrovik.question.yjdwzzp

import android.content.DialogInterface
import android.view.View
import com.syrovik.question.yjdwzzp.AppDriver.chapter
import com.syrovik.question.yjdwzzp.AppDriver.currentPage
import com.syrovik.question.yjdwzzp.AppDriver.database
import com.syrovik.question.yjdwzzp.AppDriver.goTo
import com.syrovik.question.yjdwzzp.AppDriver.latestDialog
import com.syrovik.question.yjdwzzp.AppDriver.option
import com.syrovik.question.yjdwzzp.AppDriver.pressDialogButton
import com.syrovik.question.yjdwzzp.AppDriver.settle
import com.syrovik.question.yjdwzzp.AppDriver.tapOption
import com.syrovik.question.yjdwzzp.AppDriver.text
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.LoginActivity
import com.syrovik.question.yjdwzzp.view.activity.MemberCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Answering each kind of question, and the VIP gate from the tenth question on.
 */
class AnsweringTest : AppTest() {

    /**
     * All answer records of user 0 in the sample chapter. The tests read them in answer order and
     * take last() as the newest.
     */
    private fun records(): List<Records> = database.recordsDao.getQuestionListByItemCode("0", AppDriver.CHAPTER).blockingGet()

    /**
     * Counts the guest's error records in the chapter. Both wrong answers and revealed
     * question-and-answer items add one.
     */
    private fun errorCount() = database.errorRecordsDao.getErrorQuestionList("0", AppDriver.CHAPTER).blockingGet().size

    /**
     * Reads, through the Robolectric shadow, the resource id of the drawable behind an option's
     * letter, so the test can tell the right, wrong and plain marks apart.
     */
    private fun optionMark(activity: AnswerQuestionActivity, index: Int) =
        shadowOf(option(activity, index).findViewById<View>(R.id.tvItemOptionTitle).background).createdFromResId

    /**
     * Taps each listed option in turn, then presses the page's confirm button. Used for multiple
     * choice, where a tap only toggles an option.
     */
    private fun confirm(activity: AnswerQuestionActivity, vararg options: Int) {
        options.forEach { tapOption(activity, it) }
        currentPage(activity).findViewById<View>(R.id.btnMultipleChooseSure).performClick()
        settle()
    }

    @Test
    fun singleChoiceRecordsRightAndWrongAnswers() {
        val activity = chapter()
        // The first question's answer is A. Tapping it shows the resolution, stores one right
        // record and adds no error.
        tapOption(activity, 0)
        val page = currentPage(activity)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clQuestionResolveLayout).visibility)
        assertEquals("您的答案 A", text(page, R.id.tvQuestionUserAnswerText))
        assertEquals(1, records().single().isRight)
        assertEquals(0, errorCount())

        // The second question's answer is B, so tapping A stores a wrong record, adds an error,
        // and marks A wrong and B right.
        goTo(activity, 1)
        tapOption(activity, 0)
        // The first tap is final
        assertFalse(option(activity, 1).isEnabled)
        assertEquals(R.mipmap.question_options_error, optionMark(activity, 0))
        assertEquals(R.mipmap.question_options_right, optionMark(activity, 1))
        assertEquals(listOf(1, 0), records().map { it.isRight })
        assertEquals(1, errorCount())
        // alreadyNum counts the questions answered in this practice history: two after two
        // answers.
        assertEquals(2, database.mkQuestionDao.getMkQuestion(activity.getMkQuestionId()).blockingGet().alreadyNum)
    }

    @Test
    fun multipleChoiceIsGradedOnConfirm() {
        val activity = chapter()
        goTo(activity, 4)
        // The confirm button shows only while something is selected. One tap shows it, and a
        // second tap on the same option hides it again.
        val sure = currentPage(activity).findViewById<View>(R.id.btnMultipleChooseSure)
        tapOption(activity, 0)
        assertEquals(View.VISIBLE, sure.visibility)
        tapOption(activity, 0)
        assertEquals(View.GONE, sure.visibility)
        // Pressing confirm with nothing chosen only warns and stores nothing.
        sure.performClick()
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast())
        assertTrue(records().isEmpty())

        // Choosing A, B and C is right here. The stored answer has a trailing comma after each
        // letter.
        confirm(activity, 0, 1, 2)
        assertEquals("A,B,C,", records().last().userAnswer)
        assertEquals(1, records().last().isRight)
        // A chosen right option gets the multiple-choice right mark, and an unchosen option stays
        // plain.
        assertEquals(R.mipmap.question_options_right_dx, optionMark(activity, 2))
        assertEquals(R.mipmap.question_options_normal_dx, optionMark(activity, 3))

        // One fewer than the answer A,B,D
        goTo(activity, 5)
        confirm(activity, 0, 1)
        assertEquals(0, records().last().isRight)
        // As many as the answer A,C, but B is not in it
        goTo(activity, 6)
        confirm(activity, 0, 1)
        assertEquals(0, records().last().isRight)
        // A chosen option that is not in the answer gets the multiple-choice error mark.
        assertEquals(R.mipmap.question_options_error_dx, optionMark(activity, 1))
    }

    @Test
    fun questionAndAnswerItemIsRevealed() {
        val activity = chapter()
        // Page 7 holds a question-and-answer item, which is revealed by a button instead of being
        // answered.
        goTo(activity, 7)
        val page = currentPage(activity)
        assertEquals("问答题", text(page, R.id.tvQuestionType))
        page.findViewById<View>(R.id.viewAnswerBtn).performClick()
        settle()

        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clQuestionResolveLayout).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.viewAnswerBtn).visibility)
        // Revealing stores a record for question 108 and also counts as one error.
        assertEquals("正确答案 无", text(page, R.id.tvQuestionRightAnswerText))
        assertEquals(108L, records().single().questionId)
        assertEquals(1, errorCount())
    }

    @Test
    fun tenthQuestionNeedsVip() {
        // A guest is sent to sign in, and the screen closes
        var activity = chapter()
        // Answering at index 9 raises a dialog. For a guest, its positive button starts sign-in
        // and finishes the practice screen.
        goTo(activity, 9)
        tapOption(activity, 0)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // Signed in without VIP: the member centre is offered
        PreferenceUtils.getInstance().isLogin = true
        activity = chapter()
        goTo(activity, 9)
        tapOption(activity, 0)
        // For a signed-in user without VIP, the same button opens the member centre, and the tap
        // stores no answer.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MemberCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(records().isEmpty())

        // With VIP the question is answered
        AppDriver.app.getSharedPreferences(PreferenceUtils.NAME, 0).edit().putBoolean(PreferenceUtils.KEY_VIP, true).commit()
        activity = chapter()
        goTo(activity, 9)
        tapOption(activity, 2)
        // With VIP, no gate dialog is showing, and the answer to question 110 is stored.
        assertFalse(latestDialog().isShowing)
        assertEquals(110L, records().single().questionId)
    }

    @Test
    fun sourceTypeDecidesWhatShowsBeforeAnswering() {
        // Practice hides the answer until answered
        assertEquals(View.GONE, currentPage(chapter()).findViewById<View>(R.id.clQuestionResolveLayout).visibility)
        // Other sources show it at once, and resolution mode also locks the options
        val shown = chapter(sourceType = 0)
        assertEquals("正确答案 A", text(currentPage(shown), R.id.tvQuestionRightAnswerText))
        assertTrue(option(shown, 0).isEnabled)
        tapOption(shown, 0)
        assertEquals("您的答案 A", text(currentPage(shown), R.id.tvQuestionUserAnswerText))
        val resolution = chapter(sourceType = 1)
        assertEquals(View.VISIBLE, currentPage(resolution).findViewById<View>(R.id.clQuestionResolveLayout).visibility)
        assertFalse(option(resolution, 0).isEnabled)
    }
}
