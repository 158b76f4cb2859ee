/*
 * Receives FileLoaderTask's result: the saved file, or an error and status.
 */
package co.welvito.inhouse.requests;

import co.welvito.requests.ServerResponseStatus;

import java.io.File;

public interface FileRequestCallback {

    void onTaskDone(File result);

    void onTaskError(String error, ServerResponseStatus status);

}
