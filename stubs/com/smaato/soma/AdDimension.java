/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma;

public enum AdDimension {
    DEFAULT, XLARGE, XXLARGE, MEDIUMRECTANGLE, LEADERBOARD
}
