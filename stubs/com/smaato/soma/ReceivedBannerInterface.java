/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {

    BannerStatus getStatus();

    String getErrorMessage();
}
