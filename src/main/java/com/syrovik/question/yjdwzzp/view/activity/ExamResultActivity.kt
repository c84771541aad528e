package com.syrovik.question.yjdwzzp.view.activity

import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.databinding.ActivityExamResultBinding
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The result of a submitted practice set: its questions, and how many the user answered, got
 * right and got wrong, from the history (mkQuestionId) and the user's answers.
 */
class ExamResultActivity : BaseActivity<ActivityExamResultBinding>() {

    override fun setLayoutViewBinding() = ActivityExamResultBinding.inflate(layoutInflater)

    override fun initData() {
        initTitleBar(intent.getStringExtra("topicTitle") ?: "", true, false)
        val database = BusinessDatabase.getInstance(this)
        val userId = PreferenceUtils.getInstance().userId
        database.mkQuestionDao.getMkQuestion(intent.getLongExtra("mkQuestionId", 0L))
            .flatMap { history ->
                val questionIds = history.questionIds.split(",")
                database.recordsDao.getQuestionListByQuestionIds(userId, questionIds)
                    .map { records -> Pair(questionIds.size, records.distinctBy { it.questionId }) }
            }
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
