/*
 * Reports whether a string is an email address. Null and empty give false; anything else must
 * fully match Android's Patterns.EMAIL_ADDRESS.
 */
package com.android.eqra.fobeid.utility;

import android.util.Patterns;

public class Validater {

    public boolean validateEmail(String email){

        if (email == null){
            return false;

        }
        if (email.equals("")){
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }
}
