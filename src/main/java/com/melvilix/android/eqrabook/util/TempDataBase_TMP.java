/*
 * Holds one process-wide user bean in a static field; setUserBean swaps null for a fresh empty
 * bean, so getUserBean never returns null.
 */
package com.melvilix.android.eqrabook.util;

import com.melvilix.android.eqrabook.model.UserBean_TMP;

public class TempDataBase_TMP {
    private static UserBean_TMP userBean = new UserBean_TMP();

    public static UserBean_TMP getUserBean() {
        return userBean;
    }

    public static void setUserBean(UserBean_TMP userBean) {
        if(userBean == null)
            TempDataBase_TMP.userBean = new UserBean_TMP();
        else
            TempDataBase_TMP.userBean = userBean;
    }
}
