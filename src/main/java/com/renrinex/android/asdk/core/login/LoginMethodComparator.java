/*
 * Orders LoginMethod entries by ascending method_id using Kotlin's compareValues, which treats a
 * null id as smaller than any non-null one.
 */
package com.renrinex.android.asdk.core.login;

import com.renrinex.android.asdk.core.net.entity.LoginMethod;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LoginMethodComparator implements Comparator<LoginMethod> {

    @Override
    public int compare(LoginMethod a, LoginMethod b) {
        return ComparisonsKt.compareValues(a.getMethod_id(), b.getMethod_id());
    }
}
