// Stand-in for the LINE SDK: api.LineApiClient.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * The SDK's client also declares logout and access-token refresh, which this stub leaves out.
 */
public interface LineApiClient {

    LineApiResponse<LineCredential> verifyToken();

    LineApiResponse<LineAccessToken> getCurrentAccessToken();

    LineApiResponse<LineProfile> getProfile();
}
