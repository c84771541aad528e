package com.syrovik.question.yjdwzzp.entity

/**
 * The answer state of one page of a practice set, as the answer card shows it.
 */
data class AnswerQuestionRecordBean(
    var isRight: Boolean = false,
    var isAnswer: Boolean = false,
    var userAnswer: String = "",
    var questionId: Int = 0,
    var parentIdAll: String = ""
)
