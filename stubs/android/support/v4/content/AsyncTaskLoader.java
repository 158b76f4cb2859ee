/*
 * Stand-in for the support library's AsyncTaskLoader (not the real library): only the members this
 * project calls. The framework's AsyncTaskLoader does the loading.
 */
package android.support.v4.content;

import android.content.Context;

public abstract class AsyncTaskLoader<D> extends android.content.AsyncTaskLoader<D> {

    public AsyncTaskLoader(Context context) {
        super(context);
    }
}
