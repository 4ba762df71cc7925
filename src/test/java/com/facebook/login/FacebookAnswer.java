package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.HashSet;
import java.util.Set;

/** What Facebook's login screen hands back when the user grants a login request. */
public final class FacebookAnswer {

    private FacebookAnswer() {
    }

    /** The result for the started login intent: the current token, now with the asked permissions. */
    public static Intent granted(Intent loginIntent) {
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> permissions = new HashSet<String>(current.getPermissions());
        permissions.addAll(request.getPermissions());
        AccessToken token = new AccessToken(current.getToken(), request.getApplicationId(), current.getUserId(),
                permissions, null, AccessTokenSource.WEB_VIEW, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
