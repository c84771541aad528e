/*
 * Checks the DAO queries directly, without screens: practice history lookups and updates, notes
 * and collections, and reads from the sample question bank. The bank is the SQLite database that
 * DatabaseUtils opens for the app, and relations and questions are read through their DAO
 * singletons. Each test writes its own rows with blocking calls before querying, so no looper
 * settling is needed.
 */
package com.syrovik.question.yjdwzzp

import androidx.room.rxjava3.EmptyResultSetException
import com.syrovik.question.yjdwzzp.AppDriver.database
import com.syrovik.question.yjdwzzp.database.business.room.entity.MkQuestion
import com.syrovik.question.yjdwzzp.database.business.room.entity.Note
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.database.question.room.dao.ListBeanDatabaseDao
import com.syrovik.question.yjdwzzp.database.question.room.dao.QuestionDatabaseDao
import com.syrovik.question.yjdwzzp.utils.AESUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The queries the jobs rest on: practice histories, notes and collections, and the question bank.
 */
class DataRulesTest : AppTest() {

    /**
     * A getter rather than a stored value, so each use asks DatabaseUtils for the database again
     * after reset has cleared it.
     */
    private val bank get() = DatabaseUtils.getInstance().getDatabase(AppDriver.app)
    private val relations = ListBeanDatabaseDao.getInstance()

    /**
     * Inserts a practice history for the given user and code with the given submit flag, and
     * returns the entity so its id can be compared with queried ones.
     */
    private fun history(userId: Long, code: String, isSubmit: Int) = MkQuestion().also {
        it.userId = userId
        it.code = code
        it.isSubmit = isSubmit
        database.mkQuestionDao.generateQuestionRecord(it).blockingAwait()
    }

    @Test
    fun openHistoriesAreTheUsersUnsubmittedOnesOfThatCode() {
        // Of the four histories, only the first matches all three conditions: user 0, this code,
        // and unsubmitted. Each of the others differs in exactly one.
        val open = history(0, "KM01-01", 0)
        history(0, "KM01-01", 1)
        history(1, "KM01-01", 0)
        history(0, "2026-12-18", 0)

        val found = database.mkQuestionDao.getUncompletedPractiseHistory("0", "KM01-01").blockingGet()
        assertEquals(listOf(open.id), found.map { it.id })
        // Updating the open history takes it out of the unsubmitted query.
        database.mkQuestionDao.updateUncompletedPractiseHistory(open.id!!).blockingAwait()
        assertTrue(database.mkQuestionDao.getUncompletedPractiseHistory("0", "KM01-01").blockingGet().isEmpty())
    }

    @Test
    fun missingNoteOrCollectionFailsAndTheLatestNoteIsRead() {
        // With no rows, both lookups fail with EmptyResultSetException instead of emitting a
        // value.
        val missing = database.notesDao.getNotes("101", "0").test()
        missing.await().assertError(EmptyResultSetException::class.java)
        database.collectionDao.getCollection("101", "0").test().await().assertError(EmptyResultSetException::class.java)

        val note = Note().apply { questionId = 101; content = "first" }
        database.notesDao.saveNote(note).blockingAwait()
        // Saving an edited note keeps its id and replaces its content.
        val saved = database.notesDao.getNotes("101", "0").blockingGet()
        saved.content = "second"
        database.notesDao.saveNote(saved).blockingAwait()
        assertEquals("second", database.notesDao.getNotes("101", "0").blockingGet().content)
        assertEquals(saved.id, database.notesDao.getNotes("101", "0").blockingGet().id)
        // A second note written before the question is reopened wins
        database.notesDao.saveNote(Note().apply { questionId = 101; content = "third" }).blockingAwait()
        assertEquals("third", database.notesDao.getNotes("101", "0").blockingGet().content)
    }

    @Test
    fun relationsLeaveOutAnsweredAndKeepTheGivenOrder() {
        // The third argument lists answered ids to drop. Of questions 101 to 112, leaving out 101
        // and 103 gives 102 and 104 through 112.
        val unanswered = relations.queryQuestionRelationList(bank, "KM01-01", "101,103")
        assertEquals(listOf(102) + (104..112), unanswered.map { it.questionId })
        // The by-ids query keeps the given order, 110 before 102, and finds nothing under another
        // chapter.
        assertEquals(listOf(110, 102), relations.queryQuestionRelationByIds(bank, "KM01-01", "110,102").map { it.questionId })
        assertTrue(relations.queryQuestionRelationByIds(bank, "KM01-02", "110,102").isEmpty())
        // A null database gives an empty list rather than an error.
        assertTrue(relations.queryQuestionRelationList(null, "KM01-01", "").isEmpty())

        // Daily practice draws ten distinct questions of the subject, and looking them up by their
        // joined ids returns them in the same order.
        val daily = relations.queryEveryDayQuestionRelationList(bank, "KM01")
        assertEquals(10, daily.map { it.questionId }.toSet().size)
        assertEquals(daily.map { it.questionId }, relations.getEverydayQuestionList(bank, daily.joinToString(",") { "${it.questionId}" }, "KM01").map { it.questionId })
    }

    @Test
    fun chapterChainEndsAtTheSubject() {
        // Each row's parentId points one level up: the chapter to the subject, the subject to "0",
        // and "0" has no row of its own.
        assertEquals("KM01", relations.getChapterListByCode(bank, "KM01-01").blockingFirst().single().parentId)
        assertEquals("0", relations.getChapterListByCode(bank, "KM01").blockingFirst().single().parentId)
        assertTrue(relations.getChapterListByCode(bank, "0").blockingFirst().isEmpty())
    }

    @Test
    fun questionsDecodeAndAMissingOneIsNull() {
        // Question 106 is of type 3 with answer A,B,D, and its answerJson is stored encoded until
        // AESUtils decodes it.
        val question = QuestionDatabaseDao.getInstance().queryQuestion(bank, 106)!!
        assertEquals(3, question.questionType)
        assertEquals("A,B,D", question.answer)
        assertTrue(AESUtils.decode(question.answerJson).startsWith("[{\"itemDesc\":\"A\""))
        // Question 109 has an empty resolution, and the unknown id 999 gives null.
        assertEquals("", QuestionDatabaseDao.getInstance().queryQuestion(bank, 109)!!.resolve)
        assertNull(QuestionDatabaseDao.getInstance().queryQuestion(bank, 999))
    }
}
