// Stand-in for the maker's security library, which no registry serves. No key is known here, so
// the check stays in force and refuses every call.
package com.raldator.security;

public class SecurityVerify {

    public static boolean securityPackageName(String packageName, String security) {
        return false;
    }
}
