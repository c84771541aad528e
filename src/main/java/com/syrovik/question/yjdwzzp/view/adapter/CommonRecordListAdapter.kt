package com.syrovik.question.yjdwzzp.view.adapter

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import com.syrovik.question.yjdwzzp.database.question.room.dao.QuestionDatabaseDao
import com.syrovik.question.yjdwzzp.utils.AESUtils
import com.syrovik.question.yjdwzzp.utils.HtmlUtils

/**
 * A list of records, a row each showing its question's stem from the question bank. In delete
 * mode each row has a check box, and a tap on the row checks it.
 */
class CommonRecordListAdapter<T>(layoutResId: Int, private val database: SQLiteDatabase) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    private var readyDeleteItems = false

    private val selectedItems = ArrayList<T>()

    // In delete mode a tap checks or unchecks the row before the screen's listener hears of it
    override fun setOnItemClick(v: View, position: Int) {
        if (readyDeleteItems) {
            val item = getItem(position)
            if (!selectedItems.remove(item)) selectedItems.add(item)
            notifyItemChanged(position)
        }
        super.setOnItemClick(v, position)
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        val questionId = (item as ErrorRecord).questionId.toInt()
        val question = QuestionDatabaseDao.getInstance().queryQuestion(database, questionId)
        val stemView = holder.getView<TextView>(R.id.tvItemRecordStem)
        val stem = question?.let { AESUtils.decode(it.question) } ?: ""
        stemView.text = "${holder.layoutPosition + 1}. ${HtmlUtils.convertHtml(stem, context, stemView).trim()}"
        val checkBox = holder.getView<CheckBox>(R.id.cbItemRecord)
        checkBox.visibility = if (readyDeleteItems) View.VISIBLE else View.GONE
        checkBox.isChecked = selectedItems.contains(item)
    }

    /**
     * Shows or hides the check boxes; leaving delete mode clears the selection.
     */
    fun setReadyDeleteItems(ready: Boolean) {
        readyDeleteItems = ready
        if (!ready) selectedItems.clear()
        notifyDataSetChanged()
    }

    fun getSelectedItems(): ArrayList<T> = selectedItems
}
