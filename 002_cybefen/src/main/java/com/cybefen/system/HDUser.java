/*
 * Adds a finance role, detected when the ROLE_FINANCE bit is set in the user's role value.
 */
package com.cybefen.system;

import net.tekinfo.system.User;

public class HDUser extends User {

    public static final int ROLE_FINANCE = 0x100;

    public boolean isFinanceRole() {
        if ((getRole() & ROLE_FINANCE) == ROLE_FINANCE) {
            return true;
        }
        return false;
    }
    
}
