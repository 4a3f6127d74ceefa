package nornezo.app.android.data;

import nornezo.app.android.base.BaseResponse;

/**
 * The plain reply of the form API: {"result": "success" | other, "message": "..."}. The other
 * replies in data/ carry their payload beside these two fields.
 */
public class ResponseData extends BaseResponse {
}
