/*
 * Offers a Facebook connection step that the user can skip, moving on by posting
 * EventFirstSteppsOpen(2) on the Otto bus. Connecting starts Facebook login through a LoginButton.
 * On success the token and Facebook id go to prefs, the token is posted to /users/fbtomail, and
 * then the detailed profile is fetched before moving on. state tracks progress: 0 before login, 1
 * after Facebook login succeeds, 2 after the server accepts the token, which lets a retry go
 * straight to the profile fetch. onResume moves on at once when the profile is already a Facebook
 * one or a token is stored while state is still 0.
 */
package com.velralia.info;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.Events.info.EventFirstSteppsOpen;
import com.weldatro.Otto.Otto;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.PostFbToMail;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_step_1_facebook)
public class Step1FragmentTmp extends Fragment implements FacebookCallback<LoginResult>{
	private static final String TAG = "Step1FragmentTmp";

    @ViewById(R.id.btnSkip)         LinearLayout mBtnSkip;
    @ViewById(R.id.btnConnect)      LinearLayout mBtnConnect;
    @ViewById(R.id.d_photo) 		SimpleDraweeView photo;
    @FragmentArg                    Profile profile;
    @Pref Prefs_ prefs;

    LoginButton loginButton;
    CallbackManager callbackManager;
    MaterialDialog dialog;

    /**
     * 0 lets onResume skip on a stored token; 2 makes a Connect click only repeat the profile
     * fetch.
     */
    int state = 0;

    @AfterViews
    void onAfterViews() {
        log("onAfterViews()");
        // A res URI whose path is the drawable id lets the Drawee view load the bundled image.
        final Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.pierwsze_kroki_facebook))
                        .build();
        photo.setImageURI(uri);
        // The callback manager gets activity results from onActivityResult and turns them into
        // calls to onSuccess, onCancel or onError.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) getView().findViewById(R.id.fbButton);
        loginButton.registerCallback(callbackManager, this);
        loginButton.setReadPermissions(Step1FragmentTmp.loginPermissions2);
        // Makes the login result come back to this fragment's onActivityResult rather than the
        // activity's.
        loginButton.setFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        log("onResume()");
        // Without a profile argument nothing here runs, so the user stays on this step.
        if (profile != null) {
            FacebookSdk.sdkInitialize(getActivity());

            log("Facebok token: " + TextUtils.isEmpty(prefs.accessToken().get()));
            if (AccessToken.getCurrentAccessToken() != null) {
                // An existing Facebook session is copied into prefs, so a user already logged in
                // counts below as having a stored token.
                prefs.edit().accessToken().put(AccessToken.getCurrentAccessToken().getToken()).fbId().put(AccessToken.getCurrentAccessToken().getUserId()).apply();
            }
            // A profile already linked to Facebook needs no connection, so the step is skipped.
            if ((profile.is_facebook)) {
                onClickSkip();
            } else  if (!TextUtils.isEmpty(prefs.accessToken().get()) && state==0) {
                onClickSkip();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause()");
    }

    @Click(R.id.btnSkip)
    void onClickSkip() {
        // Every way out of this step passes through here: the skip button, onResume, the
        // linked-account error and a successful profile fetch.
        Otto.getInstance().post(new EventFirstSteppsOpen(2));
    }

    @Click(R.id.btnConnect)
    void onClickConnect() {
        log("onClickConnect");
        // The buttons are enabled again in onCancel, onError and when a request fails.
        this.toggleButtons(false);
        // State 2 means the server already accepted the token, so only the profile fetch is
        // retried instead of logging in again.
        if(state==2) {
        	handleProfileUpdate();
        } else  {
        	// Connect works by clicking the Facebook LoginButton, whose result arrives through
        	// onActivityResult.
        	loginButton.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without forwarding here, the Facebook SDK never calls onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult()");
    }

    public void handleFacebookLogin() {
        log("handleFacebookLogin() - START");
        // The dialog cannot be cancelled and stays until a request callback dismisses it;
        // handleProfileUpdate also dismisses it, so it must exist before that method runs.
        dialog = new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.account_merging_title))
                .progress(true, 100)
                .cancelable(false)
                .show();
        // Reads the token that onSuccess has just put into prefs; apply updates the in-memory
        // values at once, so the new token is sent.
        PostFbToMail token = new PostFbToMail(prefs.accessToken().get());
        PostRequest fbToMail = new PostRequest("/users/fbtomail", token, getActivity().getApplicationContext());
      spiceManager.execute(fbToMail, new WeBikeResponse<Object>(getActivity(), Object.class) {
          @Override
          public void handleRequestResult() {
              Log.d(TAG, "handleFacebookLogin() post fbtomail success");
              // Set before the profile fetch, so if that fails a Connect click retries only the
              // fetch.
              state = 2;
              handleProfileUpdate();
          }
          @Override
          public void handleRequestError(String errMessage) {
              Log.d(TAG, "handleFacebookLogin() handleRequestError()");
              // This one exact server message is handled as the linked-to-another-user case named
              // by the toast strings: the user sees two toasts and moves on instead of retrying.
              if(errMessage.equals("To konto Facebookowe jest już powiązane z innym użytkownikiem")) {
                  Toast.makeText(getActivity(), R.string.account_facebook_connected_withdiffrent_account_p1, Toast.LENGTH_SHORT).show();
                  Toast.makeText(getActivity(), R.string.account_facebook_connected_withdiffrent_account_p2, Toast.LENGTH_SHORT).show();
                  dialog.dismiss();
                  onClickSkip();
              } else {
                  showErrorMessage();
                  dialog.dismiss();
                  toggleButtons(true);
              }
          }
          @Override
          public void onRequestFailure(final SpiceException spiceException) {
              Log.d(TAG, "handleFacebookLogin() post fbtomail failed()");
              showErrorMessage();
              dialog.dismiss();
              toggleButtons(true);
          }
      	});
        log("handleLoginFacebook() - END");
    }

    private void handleProfileUpdate() {
        // The user id comes from the profile argument, or from prefs.userId when there is none,
        // followed by the thumbnail size part that Tools builds from the profile_big dimension.
        GetRequest getDetailedProfile = new GetRequest("/users/" + (profile != null ? profile.getId() : prefs.userId().get()) + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big)), getActivity());
        spiceManager.execute(getDetailedProfile, new WeBikeResponse<Profile>(getActivity(), Profile.class) {
                @Override
                public void handleRequestResult() {
                    Log.d(TAG, "handleProfileUpdate handleRequestResult");
                    // The fetched profile replaces this fragment's profile field.
                    profile = getResponse();
                    dialog.dismiss();
                    onClickSkip();
                }
                @Override
                public void handleRequestError(final String errMessage) {
                    Log.d(TAG, "handleProfileUpdate handleRequestError");
                    // Errors leave state at 2 and re-enable both buttons, so the next Connect
                    // click repeats this fetch.
                    showErrorMessage2();
                    dialog.dismiss();
                    toggleButtons(true);
                }
                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    Log.d(TAG, "handleProfileUpdate onRequestFailure");
                    showErrorMessage2();
                    dialog.dismiss();
                    toggleButtons(true);
                }
        });
    }

    private void showErrorMessage() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.account_error_step1, Toast.LENGTH_SHORT).show();
    }

    private void showErrorMessage2() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.account_error_step2, Toast.LENGTH_LONG).show();
    }

    private void toggleButtons(Boolean b) {
        mBtnSkip.setEnabled(b);
        mBtnConnect.setEnabled(b);
    }

    ////////////////////////////////////////////////////////////////////////// OnFacebookClick
    public static String[] loginPermissions2 = new String[] {"public_profile", "user_friends","email"};

    @Override
    public void onSuccess(LoginResult loginResult) {
        log("onSuccess");
        log("FB-onSuccess() - START");
        log("FB-UserId     : " + AccessToken.getCurrentAccessToken().getUserId());
        // Logs only whether the token is empty, not the token itself.
        log("FB-AccessToken: " + !TextUtils.isEmpty(loginResult.getAccessToken().getToken()));
        log("FB-DeniedPerm : " + loginResult.getRecentlyDeniedPermissions());
        log("FB-GrantedPerm: " +loginResult.getRecentlyGrantedPermissions());

        // The token must be in prefs before handleFacebookLogin, which reads it from there.
        prefs.edit().accessToken().put(loginResult.getAccessToken().getToken()).fbId().put(AccessToken.getCurrentAccessToken().getUserId()).apply();
        handleFacebookLogin();
        log("FB-onSuccess() - END");
        // Marks a login made on this screen, which stops onResume from skipping the step on the
        // stored token.
        state = 1;
    }

    @Override
    public void onCancel() {
        log("onCancel");
        // A cancelled login re-enables the buttons that onClickConnect disabled and leaves state
        // unchanged.
        this.toggleButtons(true);
    }

    @Override
    public void onError(FacebookException error) {
        log("onError");
        // Shows the same toast as a failed merge request and lets the user try again.
        showErrorMessage();
        this.toggleButtons(true);
    }
}
