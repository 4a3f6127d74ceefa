package nornezo.app.android.bean;

/**
 * Reply shape of the newer services: {"code": 0, "msg": "...", "result": ..., "page": {"totalPage": n}}.
 * code 0 means success; page is present only on paged lists.
 */
public class ApiNewModel<T> {
    public int code;
    public String msg;
    public T result;
    public Page page;

    public boolean isSuccessful() {
        return code == 0;
    }

    public static class Page {
        public int totalPage;
    }
}
