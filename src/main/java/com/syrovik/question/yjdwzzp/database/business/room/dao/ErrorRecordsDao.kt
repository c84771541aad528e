/*
 * Room DAO for error_record: inserts a wrong answer, lists a user's rows for one chapter code, and
 * deletes one row.
 */
package com.syrovik.question.yjdwzzp.database.business.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The user's wrong answers.
 */
@Dao
interface ErrorRecordsDao {

    @Insert
    fun generateQuestionRecord(errorRecord: ErrorRecord): Completable

    @Query("SELECT * FROM error_record WHERE userId = :userId AND code = :code")
    fun getErrorQuestionList(userId: String, code: String): Single<List<ErrorRecord>>

    /**
     * Delete matches by primary key, so pass a row carrying its generated id, as read back by
     * getErrorQuestionList.
     */
    @Delete
    fun removeRecord(errorRecord: ErrorRecord): Completable
}
