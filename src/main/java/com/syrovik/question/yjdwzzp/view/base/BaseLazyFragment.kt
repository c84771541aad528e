package com.syrovik.question.yjdwzzp.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A pager page that loads its data once, when it is first the page shown (the pager resumes only
 * the page shown).
 */
abstract class BaseLazyFragment<VB : ViewBinding> : Fragment(), View.OnClickListener {

    protected lateinit var binding: VB

    private var isLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = setLayoutViewBinding(inflater, container)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            lazyLoad()
        }
    }

    abstract fun setLayoutViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun lazyLoad()

    override fun onClick(v: View) {}
}
