/*
 * Reads chapters and question-chapter relations from the bundled question bank. Every query takes
 * a nullable handle, because callers pass a field that may not be set yet, and returns an empty
 * list when the handle is null or nothing matches. Id lists arrive as comma-separated text such as
 * "4,6"; they are bound one placeholder per id, never pasted into the SQL.
 */
package com.syrovik.question.yjdwzzp.database.question.room.dao

import android.database.sqlite.SQLiteDatabase

import com.syrovik.question.yjdwzzp.database.question.room.entity.ListBean
import com.syrovik.question.yjdwzzp.database.question.room.entity.ListQuestionRelation

import io.reactivex.rxjava3.core.Observable

/**
 * Queries the list_bean and list_question_relation tables.
 */
class ListBeanDatabaseDao private constructor() {

    /**
     * Returns the relations of chapter [code] in their sort order, leaving out the questions whose
     * ids are in the comma-separated [answeredIds] ("" leaves none out).
     */
    fun queryQuestionRelationList(
        db: SQLiteDatabase?,
        code: String,
        answeredIds: String
    ): List<ListQuestionRelation> {
        val ids = splitIds(answeredIds)
        // No answered ids means no NOT IN clause at all
        val exclude =
            if (ids.isEmpty()) "" else " AND question_id NOT IN (${placeholders(ids.size)})"
        return queryRelations(db, "code = ?$exclude ORDER BY sort", arrayOf(code) + ids)
    }

    /**
     * Returns the relations of chapter [code] whose question ids are in the comma-separated
     * [ids], in the order the ids are given. "" gives an empty list.
     */
    fun queryQuestionRelationByIds(
        db: SQLiteDatabase?,
        code: String,
        ids: String
    ): List<ListQuestionRelation> = queryByIds(db, ids, "code = ? AND ", arrayOf(code))

    /**
     * Returns a new daily set: up to ten random relations of subject [keMuCode].
     */
    fun queryEveryDayQuestionRelationList(
        db: SQLiteDatabase?,
        keMuCode: String
    ): List<ListQuestionRelation> {
        return queryRelations(
            db,
            "type_code = ? ORDER BY RANDOM() LIMIT ?",
            arrayOf(keMuCode, EVERYDAY_COUNT.toString())
        )
    }

    /**
     * Returns the relations of the comma-separated question [ids] in the order given.
     * [parentChapterCode] is not needed to find them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getEverydayQuestionList(
        db: SQLiteDatabase?,
        ids: String,
        parentChapterCode: String
    ): List<ListQuestionRelation> = queryByIds(db, ids, "", emptyArray())

    /**
     * Emits the chapter rows whose code equals [code]; the query runs where it is subscribed.
     */
    fun getChapterListByCode(db: SQLiteDatabase?, code: String): Observable<List<ListBean>> {
        return Observable.fromCallable { queryListBeans(db, "code", code) }
    }

    /**
     * Returns the rows whose parent is [parentId]: the subjects for "0", else the chapters of
     * the subject or chapter of that code.
     */
    fun getListByParentId(db: SQLiteDatabase?, parentId: String): List<ListBean> {
        return queryListBeans(db, "parent_id", parentId)
    }

    /**
     * Reads the list_bean rows whose [column] equals [value].
     */
    private fun queryListBeans(db: SQLiteDatabase?, column: String, value: String): List<ListBean> {
        val list = ArrayList<ListBean>()
        db?.rawQuery(
            "SELECT code, name, parent_id FROM list_bean WHERE $column = ?",
            arrayOf(value)
        )?.use { c ->
            while (c.moveToNext()) {
                list.add(
                    ListBean(c.getString(0) ?: "", c.getString(1) ?: "", c.getString(2) ?: "")
                )
            }
        }
        return list
    }

    /**
     * Reads relation rows matching [where], whose `?` placeholders take [args] in order.
     */
    private fun queryRelations(
        db: SQLiteDatabase?,
        where: String,
        args: Array<String>
    ): List<ListQuestionRelation> {
        if (db == null) return emptyList()
        val list = ArrayList<ListQuestionRelation>()
        db.rawQuery(
            "SELECT question_id, type_code, code FROM list_question_relation WHERE $where",
            args
        ).use { c ->
            while (c.moveToNext()) {
                list.add(
                    ListQuestionRelation(c.getInt(0), c.getString(1) ?: "", c.getString(2) ?: "")
                )
            }
        }
        return list
    }

    /**
     * Reads the relations of the comma-separated question [ids], in the order given, that also
     * match [scope] (a `where` prefix whose placeholders take [scopeArgs]); "" gives none.
     */
    private fun queryByIds(
        db: SQLiteDatabase?,
        ids: String,
        scope: String,
        scopeArgs: Array<String>
    ): List<ListQuestionRelation> {
        val idList = splitIds(ids)
        if (idList.isEmpty()) return emptyList()
        val rows = queryRelations(db, "${scope}question_id IN (${placeholders(idList.size)})", scopeArgs + idList)
        return orderByIds(rows, idList)
    }

    /**
     * Puts [rows] in the order of [ids], one relation per id; ids without a row are skipped.
     */
    private fun orderByIds(
        rows: List<ListQuestionRelation>,
        ids: List<String>
    ): List<ListQuestionRelation> {
        val byId = rows.associateBy { it.questionId.toString() }
        return ids.mapNotNull { byId[it] }
    }

    /**
     * Parses "4, 6" into ["4", "6"]; blank or non-numeric parts are dropped.
     */
    private fun splitIds(ids: String): List<String> {
        return ids.split(",").mapNotNull { it.trim().toIntOrNull()?.toString() }
    }

    /**
     * Builds "?,?,?" for [count] values.
     */
    private fun placeholders(count: Int): String {
        return List(count) { "?" }.joinToString(",")
    }

    /**
     * Daily set size and the lazily created single instance.
     */
    companion object {
        private const val EVERYDAY_COUNT = 10

        private val singleton: ListBeanDatabaseDao by lazy { ListBeanDatabaseDao() }

        /**
         * Returns the single instance.
         */
        fun getInstance(): ListBeanDatabaseDao {
            return singleton
        }
    }
}
