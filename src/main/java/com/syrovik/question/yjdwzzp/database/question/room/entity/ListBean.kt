package com.syrovik.question.yjdwzzp.database.question.room.entity

/**
 * A subject or chapter row; [parentId] is the code of the parent chapter ("0" for a subject).
 */
class ListBean(val code: String, val name: String, val parentId: String)
