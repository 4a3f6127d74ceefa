/*
 * Uses the same callback scheme as the ApiNewModel observer, but for ApiModel responses: onNext
 * casts each item to ApiModel, and dispatch calls onSuccess when isSuccessful() is true and
 * otherwise onFailure, which does nothing unless overridden. onError tags each failure as network
 * or not for handleError, and subscribe and completion are ignored.
 */
package nornezo.app.android.http.base

import android.accounts.NetworkErrorException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import nornezo.app.android.bean.ApiModel
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * <p>封装接口回调基类</p>
 */
abstract class BaseObserver<T> : Observer<Any>{
    override fun onError(e: Throwable) {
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
        // T is erased, so only the ApiModel type is checked at runtime.
        dispatch(t as ApiModel<T>)
    }
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    abstract fun onSuccess(t: ApiModel<T>)

    abstract fun handleError(e: Throwable,networkError:Boolean)

    open fun onFailure(t: ApiModel<T>){

    }

    open fun dispatch(t: ApiModel<T>){
        if (t.isSuccessful()){
            onSuccess(t)
        }else{
            onFailure(t)
        }
    }
}
