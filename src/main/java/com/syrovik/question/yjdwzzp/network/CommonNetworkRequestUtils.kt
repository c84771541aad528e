package com.syrovik.question.yjdwzzp.network

import com.syrovik.question.yjdwzzp.network.base.BaseObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Shared plumbing for the app's reactive requests.
 */
class CommonNetworkRequestUtils private constructor() {

    /**
     * Moves the work to io and the delivery to the main thread, and subscribes the given observer
     * itself, so a caller only composes it.
     */
    fun <T> schedulersTransform(observer: BaseObserver<T>): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            val scheduled = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            scheduled.subscribe(observer)
            scheduled
        }

    companion object {
        private val singleton by lazy { CommonNetworkRequestUtils() }

        fun getInstance() = singleton
    }
}
