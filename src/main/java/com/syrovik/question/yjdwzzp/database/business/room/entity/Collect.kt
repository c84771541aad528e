/*
 * Room entity for the collect table; id stays null until insert so that SQLite assigns it.
 */
package com.syrovik.question.yjdwzzp.database.business.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A question the user collected.
 */
@Entity(tableName = "collect")
class Collect {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var questionId: Long = 0
    var userId: Long = 0
    var rawAddTime: String = ""
    var parentIdAll: String = ""
    // The chapter code
    var code: String = ""
}
