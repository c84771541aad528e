/*
 * Stand-in for androidx.room:room-rxjava3, which the registry does not serve: the members that
 * Room's generated DAO code calls for RxJava 3 return types, handed on to RxJava 3 itself.
 */
package androidx.room.rxjava3

import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable

/**
 * Builds the RxJava sources of generated DAO queries.
 */
object RxRoom {

    /**
     * A Single that runs the query when subscribed.
     */
    @JvmStatic
    fun <T : Any> createSingle(callable: Callable<out T>): Single<T> = Single.fromCallable(callable)
}

/**
 * Thrown by a generated Single query that finds no row.
 */
class EmptyResultSetException(message: String) : RuntimeException(message)
