package com.velralia.network;

import com.octo.android.robospice.UncachedSpiceService;

/**
 * Runs the app's requests (GetRequest, PostRequest, GetUserProfileRequest). They are executed
 * without cache keys, so nothing is cached.
 */
public class WeBikeSpiceService extends UncachedSpiceService {
}
