// Stand-in for the LINE SDK: LineApiResponse.
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, LineApiError error) {
        return new LineApiResponse<>(code, null, error);
    }

    /**
     * The SDK's response also has isNetworkError and isServerError, which this stub lacks.
     */
    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    /**
     * Throws when the call did not succeed, as the SDK does.
     */
    public R getResponseData() {
        if (!isSuccess()) {
            throw new IllegalStateException("response data is not available: " + responseCode
                    + (errorData != null ? " " + errorData.getMessage() : ""));
        }
        return responseData;
    }
}
