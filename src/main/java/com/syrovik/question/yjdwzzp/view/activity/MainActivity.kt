/*
 * Builds the start screen at run time from the question bank. initData reads the subjects, their
 * chapters and each chapter's question count off the main thread, then adds a row per subject and
 * per chapter on the main thread. Each row's buttons open the answering screen or the mistakes
 * screen and pass along the subject code, the chapter code and the joined path of both. Rows are
 * added in query order, so each subject's row comes right before its chapters' rows.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.database.question.room.dao.ListBeanDatabaseDao
import com.syrovik.question.yjdwzzp.databinding.ActivityMainBinding
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.ResourceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The app's start: each subject of the question bank with its daily practice, and under it each
 * of its chapters with chapter practice and My Mistakes.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun setLayoutViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun initData() {
        initTitleBar(applicationInfo.loadLabel(packageManager).toString(), false, false)
        val dao = ListBeanDatabaseDao.getInstance()
        // Subjects, each with its chapters and their question counts
        Observable.fromCallable {
            // This runs inside fromCallable on the io scheduler, so opening the bank and running
            // every query stays off the main thread.
            val database = DatabaseUtils.getInstance().getDatabase(this)
            // Parent id "0" lists the subjects; each subject's code then serves as the parent id
            // for its chapters. This makes one query per subject, plus one count query per
            // chapter.
            dao.getListByParentId(database, "0").map { subject ->
                subject to dao.getListByParentId(database, subject.code).map { chapter ->
                    chapter to dao.queryQuestionRelationList(database, chapter.code, "").size
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ subjects ->
                for ((subject, chapters) in subjects) {
                    // Daily practice passes a count of 0 and puts the subject code in the places
                    // where chapter practice puts the chapter code and the path.
                    addRow(subject.name, false, "每日一练" to {
                        // Daily practice draws from the cached subject
                        PreferenceUtils.getInstance().cacheKeMuCode = subject.code
                        AnswerQuestionActivity.skipToAnswerQuestionPage(
                            this, subject.code, 0, AnswerQuestionActivity.MODE_PRACTISE_EVERYDAY, "每日一练",
                            3, subject.code, 0L, "everyDay", "", subject.code, ""
                        )
                    })
                    for ((chapter, count) in chapters) {
                        // The path joins both codes, for example subject "A" and chapter "A1" give
                        // "A,A1". Chapter practice and My Mistakes get the same string.
                        val parentIdAll = "${subject.code},${chapter.code}"
                        addRow(chapter.name, true, "章节练习" to {
                            AnswerQuestionActivity.skipToAnswerQuestionPage(
                                this, chapter.code, count, AnswerQuestionActivity.MODE_PRACTISE_STUDY, chapter.name,
                                3, subject.code, 0L, "chapter", "", parentIdAll, ""
                            )
                        }, "我的错题" to {
                            val intent = Intent(this, MyMistakesActivity::class.java)
                            intent.putExtra("chapterCode", chapter.code)
                            intent.putExtra("parentChapterCode", subject.code)
                            intent.putExtra("parentIdAll", parentIdAll)
                            startActivity(intent)
                        })
                    }
                }
            }, {
                // A failed load shows only a toast, and only when the error has a message. No rows
                // are added.
                it.message?.let { message -> toast(message) }
            })
    }

    /**
     * Adds a row of [name] and a button for each action; a chapter's row is indented.
     */
    private fun addRow(name: String, indent: Boolean, vararg actions: Pair<String, () -> Unit>) {
        val row = LinearLayout(this)
        // 16 dp in pixels. For example, a density of 2.0 gives 32 px. Only chapter rows get it, as
        // start padding.
        val padding = (16 * resources.displayMetrics.density).toInt()
        row.setPaddingRelative(if (indent) padding else 0, 0, 0, 0)
        val title = TextView(this)
        title.text = name
        title.setTextColor(ResourceUtils.getColor(R.color.black))
        // Width 0 with weight 1 lets the title take all width the buttons leave over, which pushes
        // the buttons to the row's end.
        row.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        for ((text, action) in actions) {
            val button = Button(this)
            button.text = text
            // Each button calls the lambda captured for its own row, so it opens that row's
            // subject or chapter.
            button.setOnClickListener { action() }
            row.addView(button)
        }
        binding.llMainSubjects.addView(row)
    }
}
