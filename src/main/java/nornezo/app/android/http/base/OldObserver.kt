/*
 * Serves as the older observer base for typed responses. onNext, onComplete and onSubscribe are
 * empty, so a subclass must override onNext to see any data, and it can use isSuccess to test a
 * result string. onError classifies failures as network or other, just as the newer observers do,
 * before calling handleError.
 */
package nornezo.app.android.http.base

import android.accounts.NetworkErrorException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import nornezo.app.android.util.StringUtils
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * <p>旧版 封装接口回调基类</p>
 */
abstract class OldObserver<T> : Observer<T>{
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

    override fun onNext(t: T) {

    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

     fun isSuccess(result: String): Boolean {
        return StringUtils.equal("success", result)
    }
    abstract fun handleError(e: Throwable, networkError: Boolean)
}
