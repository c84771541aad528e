package com.syrovik.question.yjdwzzp.entity

/**
 * One option of a choice question: itemDesc is its letter, answer its text.
 */
data class QuestionOptionBean(
    var itemDesc: String = "",
    var answer: String = "",
    var selected: Boolean = false
)
