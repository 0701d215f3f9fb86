/*
 * Callback that receives one string and returns nothing.
 */
package com.android.eqra.fobeid.utility;

public interface ExecutableString {
    void execute(String string);
}
