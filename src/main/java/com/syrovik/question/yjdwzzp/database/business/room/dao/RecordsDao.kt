/*
 * Room DAO for the records table; every query is limited to one userId, then to a chapter code or
 * to question ids.
 */
package com.syrovik.question.yjdwzzp.database.business.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The user's answers.
 */
@Dao
interface RecordsDao {

    @Query("SELECT * FROM records WHERE userId = :userId AND code = :code")
    fun getQuestionListByItemCode(userId: String, code: String): Single<List<Records>>

    /**
     * Room binds one placeholder per list element; an empty list gives IN () and matches no row.
     */
    @Query("SELECT * FROM records WHERE userId = :userId AND questionId IN (:questionIds)")
    fun getQuestionListByQuestionIds(userId: String, questionIds: List<String>): Single<List<Records>>

    @Insert
    fun generateQuestionRecord(records: Records): Completable

    /**
     * These deletes return no Rx type, so they block the calling thread; allowMainThreadQueries in
     * BusinessDatabase lets that be the main thread.
     */
    @Query("DELETE FROM records WHERE userId = :userId AND code = :code")
    fun removeRecordByCode(userId: String, code: String)

    @Query("DELETE FROM records WHERE userId = :userId AND questionId = :questionId")
    fun removeRecordByUserIdAndQuestionId(userId: String, questionId: String)
}
