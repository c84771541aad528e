package com.syrovik.question.yjdwzzp.view.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/**
 * A screen shown from its view binding, with the title bar that its layout includes.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), View.OnClickListener {

    protected lateinit var binding: VB

    /**
     * The title bar's end button; initTitleBar finds it.
     */
    protected lateinit var tvTitleBarEndTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setLayoutViewBinding()
        setContentView(binding.root)
        initData()
    }

    abstract fun setLayoutViewBinding(): VB

    /**
     * Reads the intent and fills the screen.
     */
    abstract fun initData()

    /**
     * Fills the title bar: the back button calls onBack, and an end title, when given, shows and
     * calls doClickTitleBarEndTitle.
     */
    fun initTitleBar(title: String, showBack: Boolean, flag: Boolean, endTitle: String = "") {
        findViewById<TextView>(R.id.tvTitleBarTitle).text = title
        val back = findViewById<View>(R.id.ivTitleBarBack)
        back.visibility = if (showBack) View.VISIBLE else View.INVISIBLE
        back.setOnClickListener { onBack() }
        tvTitleBarEndTitle = findViewById(R.id.tvTitleBarEndTitle)
        if (endTitle.isNotEmpty()) {
            tvTitleBarEndTitle.text = endTitle
            tvTitleBarEndTitle.visibility = View.VISIBLE
            tvTitleBarEndTitle.setOnClickListener { doClickTitleBarEndTitle() }
        }
    }

    override fun onClick(v: View) {}

    open fun onBack() {}

    open fun doClickTitleBarEndTitle() {}
}
