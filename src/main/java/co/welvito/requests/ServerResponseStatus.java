package co.welvito.requests;

/**
 * Why a request failed. HTTP_CODE_ERROR covers transport failures and non-200 responses; the
 * STATUS_* values come from the "status" field of a 200 response.
 */
public enum ServerResponseStatus {
    /**
     * Only this value and CANCELED are not read from a response's status field.
     */
    HTTP_CODE_ERROR,
    CANCELED,
    STATUS_UNKNOWN,
    STATUS_BANNED,
    STATUS_SECRET_MISMATCH,
    STATUS_MISSING_APP_ID,
    STATUS_PLATFORM_ANDROID_MISMATCH,
    STATUS_BUNDLE_TEST_MISMATCH
}
