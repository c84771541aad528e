package com.syrovik.question.yjdwzzp.database.business.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A practice history: the question ids of one set ("12,15,20") and how far the user got.
 */
@Entity(tableName = "mk_question")
class MkQuestion {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var questionIds: String = ""
    // The chapter code, or the date of a daily set
    var code: String = ""
    var parentIdAll: String = ""
    var userId: Long = 0
    var addTime: String = ""
    var itemName: String = ""
    // 0 open, 1 submitted
    @JvmField
    var isSubmit: Int = 0
    var totalNum: Int = 0
    // Answers given in this set
    var alreadyNum: Int = 0
}
