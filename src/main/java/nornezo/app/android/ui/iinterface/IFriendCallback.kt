/*
 * Callback interface that hands an implementer a list of user strings.
 */
package nornezo.app.android.ui.iinterface

interface IFriendCallback {
    /**
     * 获取用户列表
     */
    fun getUserList(userList: ArrayList<String>)
}
