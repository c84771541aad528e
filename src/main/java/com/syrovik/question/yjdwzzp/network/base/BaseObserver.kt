package com.syrovik.question.yjdwzzp.network.base

import com.syrovik.question.yjdwzzp.network.exception.HandleHttpException
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An Observer that hands each result to onSuccess and any error to onFail.
 */
abstract class BaseObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = onSuccess(t)

    override fun onError(e: Throwable) = onFail(HandleHttpException.ResponseException(e))

    override fun onComplete() {}

    abstract fun onSuccess(data: T)

    abstract fun onFail(e: HandleHttpException.ResponseException)
}
