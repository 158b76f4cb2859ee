/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman;

/** The ad server region; the project picks it by ordinal. */
public enum Region {
    EUROPE,
    GLOBAL,
    INDIA,
    DEMO
}
