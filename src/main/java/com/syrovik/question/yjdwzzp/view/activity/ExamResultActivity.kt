package com.syrovik.question.yjdwzzp.view.activity

import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.database.question.room.dao.ListBeanDatabaseDao
import com.syrovik.question.yjdwzzp.databinding.ActivityExamResultBinding
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The result of a submitted practice set: its questions, and how many the user answered, got
 * right and got wrong, from the history (mkQuestionId) and the user's answers. Without a history
 * (mkQuestionId 0, a single-question review) it counts the user's answers in the chapter
 * (chapterCode) against the chapter's questions in the question bank.
 */
class ExamResultActivity : BaseActivity<ActivityExamResultBinding>() {

    override fun setLayoutViewBinding() = ActivityExamResultBinding.inflate(layoutInflater)

    override fun initData() {
        initTitleBar(intent.getStringExtra("topicTitle") ?: "", true, false)
        val database = BusinessDatabase.getInstance(this)
        val userId = PreferenceUtils.getInstance().userId
        val mkQuestionId = intent.getLongExtra("mkQuestionId", 0L)
        val counts = if (mkQuestionId == 0L) {
            val chapterCode = intent.getStringExtra("chapterCode") ?: ""
            database.recordsDao.getQuestionListByItemCode(userId, chapterCode).map { records ->
                val questionBank = DatabaseUtils.getInstance().getDatabase(this)
                val total = ListBeanDatabaseDao.getInstance().queryQuestionRelationList(questionBank, chapterCode, "").size
                Pair(total, records.distinctBy { it.questionId })
            }
        } else {
            database.mkQuestionDao.getMkQuestion(mkQuestionId).flatMap { history ->
                val questionIds = history.questionIds.split(",")
                database.recordsDao.getQuestionListByQuestionIds(userId, questionIds)
                    .map { records -> Pair(questionIds.size, records.distinctBy { it.questionId }) }
            }
        }
        counts
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (total, answers) ->
                val right = answers.count { it.isRight == 1 }
                binding.tvExamResultContent.text =
                    "共${total}题\n已答${answers.size}题\n答对${right}题\n答错${answers.size - right}题"
            }, {
                it.message?.let { message -> toast(message) }
            })
    }

    override fun onBack() {
        finish()
    }
}
