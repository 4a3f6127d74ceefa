package nornezo.app.android.data;

/** Reply of its InsApiService call; no screen reads more than result and message. */
public class MessageNewData extends ResponseData {
}
