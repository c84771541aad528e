/*
 * Edits and saves the user's note on one question. initData fills the editor with any text passed
 * in as "questionNote", and the save button builds a Note from the intent's ids and the signed-in
 * user. It then saves the note on the io scheduler, and only on success sets a result and closes
 * the page.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.app.Activity
import android.content.Intent
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.business.room.entity.Note
import com.syrovik.question.yjdwzzp.databinding.ActivityNotesBinding
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Writes the user's note on a question. Saving stores it (a new note, or the one of
 * questionNoteId) and returns its text as "questionNote".
 */
class NotesActivity : BaseActivity<ActivityNotesBinding>() {

    override fun setLayoutViewBinding() = ActivityNotesBinding.inflate(layoutInflater)

    override fun initData() {
        initTitleBar("笔记", true, false)
        // Prefill with the note's current text, so saving again rewrites it and does not start
        // from empty.
        binding.etNoteContent.setText(intent.getStringExtra("questionNote") ?: "")
        binding.btnNoteSave.setOnClickListener { saveNote() }
    }

    private fun saveNote() {
        val content = binding.etNoteContent.text.toString()
        val note = Note()
        // With no "questionNoteId" extra the id stays null. With one, its text is read as a
        // number, for example "42" becomes 42.
        note.id = intent.getStringExtra("questionNoteId")?.toLong()
        note.questionId = intent.getIntExtra("questionId", 0).toLong()
        // A guest's userId "0" is stored as 0.
        note.userId = PreferenceUtils.getInstance().userId.toLong()
        note.code = intent.getStringExtra("chapterCode") ?: ""
        note.parentIdAll = intent.getStringExtra("parentIdAll") ?: ""
        note.content = content
        BusinessDatabase.getInstance(this).notesDao.saveNote(note)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The caller receives the saved text back under "questionNote" and can show it
                // without querying again.
                setResult(Activity.RESULT_OK, Intent().putExtra("questionNote", content))
                finish()
            }, {
                // On failure the page stays open with the text kept, so the user can try saving
                // again.
                it.message?.let { message -> toast(message) }
            })
    }

    override fun onBack() {
        finish()
    }
}
