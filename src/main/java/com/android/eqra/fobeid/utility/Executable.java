/*
 * Callback with no arguments or result; PermissionUtils uses it as a dialog's positive action.
 */
package com.android.eqra.fobeid.utility;

public interface Executable {
    void execute();
}
