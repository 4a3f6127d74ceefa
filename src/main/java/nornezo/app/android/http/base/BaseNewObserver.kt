/*
 * Turns an RxJava Observer of untyped items into ApiNewModel callbacks: onNext casts each item,
 * dispatch routes it to onSuccess or the optional onFailure by isSuccessful(), and onError hands
 * every failure to handleError with a network flag. Subscribe and completion events are ignored.
 */
package nornezo.app.android.http.base

import android.accounts.NetworkErrorException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import nornezo.app.android.bean.ApiNewModel
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * <p>封装接口回调基类</p>
 */
abstract class BaseNewObserver<T> : Observer<Any>{
    override fun onError(e: Throwable) {
        // Subclasses of these four types match too, and any other Throwable is reported with
        // networkError false.
        if (e is ConnectException
                ||e is TimeoutException
                ||e is NetworkErrorException
                ||e is UnknownHostException){//makesure network error
            handleError(e,true)
        }else{
            handleError(e,false)
        }
    }

    override fun onNext(t: Any) {
        dispatch(t as ApiNewModel<T>)
    }
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    abstract fun onSuccess(t: ApiNewModel<T>)

    abstract fun handleError(e: Throwable,networkError:Boolean)

    open fun onFailure(t: ApiNewModel<T>){

    }

    open fun dispatch(t: ApiNewModel<T>){
        if (t.isSuccessful()){
            onSuccess(t)
        }else{
            onFailure(t)
        }
    }
}
