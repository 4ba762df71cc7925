/*
 * Static helpers for route actions: asking whether to track a route, downloading its full data
 * when it has no path, and posting favourite, unfavourite or delete requests. The tracking flow
 * keeps its state in static fields: the activity, spice manager, route, progress dialog and cancel
 * flag. The confirmation dialog, the download callback and the progress dialog all share that
 * state, so a second call overwrites the first one's. Tracking ends by opening
 * NotificationsActivity with the route and fragment index 5, and the caller is finished unless it
 * already is that activity.
 */
package com.velralia.routes;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.octo.android.robospice.SpiceManager;
import com.velralia.R;
import com.velralia.model.Route;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.notifications.NotificationsActivity_;

public class RouteUtilities {

	private static String TAG = RouteUtilities.class.getSimpleName();
	static Activity mActivity;
	static SpiceManager mSpiceManager;
	static Route mRoute;
	static MaterialDialog mMaterialDialog;

	/**
	 * Stores the route and manager for the dialog callbacks that run later.
	 */
	public static void trackRoute(Activity activity, Route r, SpiceManager manager) {
		mRoute = r;
		mSpiceManager = manager;
		askIfTrack(activity);
	}

	private static void askIfTrack(final Activity activity) {

		new MaterialDialog.Builder(activity)
				.title(R.string.track_route)
				.content(
						activity.getResources().getString(R.string.track_route_text)
								+ " " + mRoute.getName())
				.positiveText(android.R.string.yes)
				.negativeText(android.R.string.no)
				.callback(new MaterialDialog.ButtonCallback() {
					public void onPositive(MaterialDialog dialog) {

						// without a path the full route has to be downloaded first
						if (mRoute.getPath() == null)
							getRoute(activity, mRoute);
						else {
							NotificationsActivity_.intent(activity)
									.routeToTrack(mRoute).fragmentToOpen(5)
									.start();
							// The caller is left running only when it already is
							// NotificationsActivity.
							if (!(activity instanceof NotificationsActivity)) {
								activity.finish();
							}
						}

					}
				}).show();

	}

	/**
	 * Set when the progress dialog is cancelled or dismissed; a download result that arrives after
	 * that is dropped.
	 */
	static boolean didWeCanceled = false;

	private static void getRoute(final Activity activity, Route r) {
		mActivity = activity;
		// Reset for each download so an earlier cancellation does not block this one.
		didWeCanceled = false;
		GetRequest getDetails = new GetRequest("/routes/"
				+ String.valueOf(mRoute.getId()), mActivity);
		// The callbacks read mMaterialDialog from the static field when they run, after the dialog
		// below has been assigned.
		mSpiceManager.execute(getDetails,
				new WeBikeResponse<Route>(mActivity, Route.class) {

					@Override
					public void handleRequestResult() {
						Log.d(TAG, "handleRequestResult()");
						if (!didWeCanceled) {
							mRoute = getResponse();
							// Cancelling sets the flag again, which does not matter because the
							// launch follows straight away.
							mMaterialDialog.cancel();

							NotificationsActivity_.intent(mActivity)
									.routeToTrack(mRoute).fragmentToOpen(5)
									.start();
							if (!(mActivity instanceof NotificationsActivity)) {
								mActivity.finish();
							}
						}
					}

					@Override
					public void handleRequestError(String message) {
						Log.d(TAG, "handleRequestError() " + message);
						// On failure the progress dialog closes and the user stays on the current
						// screen.
						mMaterialDialog.cancel();
					}
				});

		// Indeterminate spinner; closing it by the negative button, back or dismissal sets the
		// flag so a later response is ignored.
		mMaterialDialog = new MaterialDialog.Builder(activity)
				.title(R.string.track_route_downloading)
				.content(
						activity.getResources().getString(
								R.string.track_route_downloading_text)
								+ "\n" + mRoute.getName())
				.negativeText(android.R.string.no).progress(true, 0)
				.callback(new MaterialDialog.ButtonCallback() {

					public void onPositive(MaterialDialog dialog) {
					}

				}).cancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						didWeCanceled = true;
					}

				})

				.dismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						didWeCanceled = true;
					}

				}).show();
	}

	public static void askIfUnrate(final Activity activity, final Route r,
			final RoutesListFragment fragment, final SpiceManager spiceManager) {

		new MaterialDialog.Builder(activity)
				.title(R.string.track_unfavourite)
				.content(
						activity.getResources().getString(
								R.string.track_unfavourite_description_p1)
								+ " \n"
								+ r.getName()
								+ " \n"
								+ activity.getResources().getString(
										R.string.track_unfavourite_description_p2))
				.positiveText(android.R.string.yes)
				.negativeText(android.R.string.no)
				.callback(new MaterialDialog.ButtonCallback() {

					public void onPositive(MaterialDialog dialog) {
						// The route leaves the list at once, before any request, and only a liked
						// route triggers a server call.
						fragment.getAdapter().removeItem(r);
						if (r.isUseLike())
							UnmarkAsFav(activity, r, spiceManager,
									(int) (long) fragment.prefs.userId().get());

					}
				}).show();

	}

	public static void UnmarkAsFav(Activity activity, Route r,
			SpiceManager mSpiceManager, int mUserId) {
		String path;

		// The author's own route is deleted; for other routes, route 7 posts to
		// "/users/routes/7/favourite/0".
		if (r.getAuthorId() == mUserId) {
			path = "/routes/" + String.valueOf(r.getId()) + "/delete";
		} else {
			path = "/users/routes/:id/favourite/".replace(":id",
					String.valueOf(r.getId()));
			path += 0;
		}

		// The outcome is only logged; the caller is not told.
		mSpiceManager.execute(new PostRequest(path, null, activity),
				new WeBikeResponse<Object>(activity, Object.class) {

					@Override
					public void handleRequestResult() {
						Log.d(TAG, "handleRequestResult() ");
					}

					@Override
					public void handleRequestError(String message) {
						Log.d(TAG, "handleRequestError() " + message);
					}
				});
	}

	/**
	 * Same as UnmarkAsFav but appends 1; own routes are marked like any other route.
	 */
	public static void markAsFav(Activity activity, Route r,
			SpiceManager mSpiceManager, int mUserId) {

		String path;

		if (r.getAuthorId() == mUserId) {
			path = "/users/routes/:id/favourite/".replace(":id",
					String.valueOf(r.getId())) + 1;
		} else {
			path = "/users/routes/:id/favourite/".replace(":id",
					String.valueOf(r.getId()));
			// Route 7 posts to "/users/routes/7/favourite/1", whoever the author is.
			path += 1;
		}

		mSpiceManager.execute(new PostRequest(path, null, activity),
				new WeBikeResponse<Object>(activity, Object.class) {

					@Override
					public void handleRequestResult() {
						Log.d(TAG, "markAsFav - handleRequestResult() ");
					}

					@Override
					public void handleRequestError(String message) {
						Log.d(TAG, "markAsFav - handleRequestError() "
								+ message);
					}
				});

	}

}
