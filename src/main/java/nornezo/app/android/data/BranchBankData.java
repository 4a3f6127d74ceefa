/*
 * Holds a result status, a message and a list of strings. Its getters turn null, "" and the
 * literal "null" into "" and a null list into an empty one, and isSuccess compares the normalized
 * result with "success".
 */
package nornezo.app.android.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BranchBankData {
    public String result;
    public List<String> branchlist;
    private String message;

    public BranchBankData(String result, String message, List<String> branchlist) {
        this.result = result;
        this.message = message;
        this.branchlist = branchlist;
    }

    public String getResult() {
        return TextUtils.isEmpty(result) || TextUtils.equals("null", result) ? "" : result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return TextUtils.isEmpty(message) || TextUtils.equals("null", message) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getBranchlist() {
        // The empty list is new on each call and is not stored, so items added to it are lost; use
        // setBranchlist to keep changes.
        return branchlist == null ? new ArrayList<String>() : branchlist;
    }

    public void setBranchlist(List<String> branchlist) {
        this.branchlist = branchlist;
    }

    public boolean isSuccess() {
        return TextUtils.equals("success", getResult());
    }
}
