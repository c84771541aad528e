/*
 * Shows the current user's wrong-answer records for one chapter in a list, and lets the user
 * either open a record on the answering screen or select records and delete them. initData reads
 * the chapter identifiers from the launching Intent and builds the adapter. It then loads the
 * records from the Room DAO on an IO thread and hands them to the adapter on the main thread. A
 * preference flag, isDelete, switches between browse mode ("0") and selection mode ("1"), and the
 * title bar's end button moves from one mode to the next.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.databinding.ActivityMyMistakesBinding
import com.syrovik.question.yjdwzzp.utils.LogUtils
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.adapter.CommonRecordListAdapter
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * @Description 我的错题
 */
class MyMistakesActivity : BaseActivity<ActivityMyMistakesBinding>() {
    /**
     * chapterCode filters the error-record query and is forwarded as topicCode; it stays empty
     * when the extra is absent.
     */
    private var chapterCode = ""
    private var parentChapterCode: String = ""
    private var parentIdAll: String = ""
    private var listNumId: Long = 0
    private var listNumParentId: Long = 0
    /**
     * Must be assigned before initRecyclerView, because the adapter is built with this database.
     */
    private lateinit var database: SQLiteDatabase
    private lateinit var adapter: CommonRecordListAdapter<ErrorRecord>

    override fun setLayoutViewBinding() = ActivityMyMistakesBinding.inflate(layoutInflater)

    override fun initData() {
        // Reset first so that a "1" left in preferences does not disable item taps on this screen.
        PreferenceUtils.getInstance().isDelete = "0"
        // 获取数据库
        database = DatabaseUtils.getInstance().getDatabase(this)
        // 获取数据
        chapterCode = intent.getStringExtra("chapterCode") ?: ""
        parentChapterCode = intent.getStringExtra("parentChapterCode") ?: ""
        parentIdAll = intent.getStringExtra("parentIdAll") ?: ""
        listNumId = intent.getLongExtra("listNumId", 0)
        listNumParentId = intent.getLongExtra("listNumParentId", 0)
        initTitleBar("我的错题", true, false, "删除")
        // Has to run before getMyMistakeListData, since its subscriber calls setList on the
        // lateinit adapter.
        initRecyclerView()
        getMyMistakeListData()
    }

    // 初始化RecyclerView
    private fun initRecyclerView() {
        binding.rvMyMistakes.layoutManager = LinearLayoutManager(this)
        adapter = CommonRecordListAdapter(R.layout.item_common_record_list, database)
        adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
            val item = baseQuickAdapter.getItem(i) as ErrorRecord
            // In selection mode ("1") a tap opens nothing.
            if (PreferenceUtils.getInstance().isDelete == "0") {
                val intent = Intent(this, AnswerQuestionActivity::class.java)
                // Opens this one question alone, passing the record's stored userAnswer,
                // questionId and isRight along with the chapter identifiers.
                intent.putExtra("questionSingle", "single")
                intent.putExtra("recordQuestionIds", "")
                intent.putExtra("topicTitle", "我的错题")
                intent.putExtra("parentIdAll", parentIdAll)
                intent.putExtra("topicCode", chapterCode)
                intent.putExtra("parentChapterCode", parentChapterCode)
                intent.putExtra("userAnswer", item.userAnswer)
                intent.putExtra("questionId", item.questionId)
                intent.putExtra("isRight", item.isRight)
                startActivity(intent)
            }
        }
        binding.rvMyMistakes.adapter = adapter
    }

    // 添加试题到RecyclerView数据上
    private fun getMyMistakeListData() {
        // Queries by the current userId and chapterCode; a failure shows a toast only when the
        // error carries a message.
        BusinessDatabase.getInstance(this).errorRecordsDao.getErrorQuestionList(
            PreferenceUtils.getInstance().userId,
            chapterCode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                adapter.setList(it)
            }, {
                it.message?.let { it1 -> toast(it1) }
            })
    }

    override fun onBack() {
        super.onBack()
        finish()
    }

    override fun doClickTitleBarEndTitle() {
        super.doClickTitleBarEndTitle()
        // The button's text doubles as the mode state: "删除" means browse mode, and any other text
        // means selection mode.
        if (TextUtils.equals(tvTitleBarEndTitle.text, "删除")) {
            tvTitleBarEndTitle.text = "确定删除"
            adapter.setReadyDeleteItems(true)
            PreferenceUtils.getInstance().isDelete = "1"
        } else {
            val selectedItems = adapter.getSelectedItems()
            // With nothing selected, the screen stays in selection mode with the flag still "1",
            // so the user can pick again.
            if (selectedItems.isEmpty()) {
                toast("请至少选择一项")
            } else {
                deleteMistakes(selectedItems)
                // Back to browse mode as soon as the deletions are started, not after they
                // finish.
                PreferenceUtils.getInstance().isDelete = "0"
                tvTitleBarEndTitle.text = "删除"
                adapter.setReadyDeleteItems(false)
            }
        }
    }

    /**
     * Each selected record is removed twice, once from the error-record table and once from the
     * answer-record table by userId and questionId as strings. Each error-record removal runs on
     * its own, and a failure only shows a toast without stopping the loop.
     */
    private fun deleteMistakes(items: ArrayList<ErrorRecord>) {
        for (item in items) {
            // 同步删除数据库错题表数据
            BusinessDatabase.getInstance(this).errorRecordsDao.removeRecord(item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {
                        LogUtils.logInfo("错题记录删除成功")
                        adapter.remove(item)
                    }

                    override fun onError(e: Throwable) {
                        e.message?.let { toast(it) }
                    }
                })
            // 同步删除做题记录表
            BusinessDatabase.getInstance(this).recordsDao.removeRecordByUserIdAndQuestionId(
                item.userId.toString(),
                item.questionId.toString()
            )
        }
    }
}
