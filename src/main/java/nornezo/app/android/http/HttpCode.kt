package nornezo.app.android.http

/**
 * err_code values of ApiModel replies that callers act on.
 */
object HttpCode {
    /** The user has too few points for the free insurance. */
    const val insuranceOutOfPoint = 1001
}
