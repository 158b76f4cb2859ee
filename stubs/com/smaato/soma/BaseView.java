/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout {

    BaseView(Context context) {
        super(context);
    }
}
