/*
 * Shows the page for feedback on a question's resolution. BaseActivity inflates its binding and
 * calls initData, which titles the bar and shows its back button.
 */
package com.syrovik.question.yjdwzzp.view.activity

import com.syrovik.question.yjdwzzp.databinding.ActivityAnswerResolveFeedbackBinding
import com.syrovik.question.yjdwzzp.view.base.BaseActivity

/**
 * The feedback page on a question's resolution.
 */
class AnswerResolveFeedBackActivity : BaseActivity<ActivityAnswerResolveFeedbackBinding>() {

    override fun setLayoutViewBinding() = ActivityAnswerResolveFeedbackBinding.inflate(layoutInflater)

    override fun initData() {
        initTitleBar("纠错反馈", true, false)
    }

    /**
     * The title bar's back button calls this, as wired by initTitleBar.
     */
    override fun onBack() {
        finish()
    }
}
