/*
 * Lists the banner sizes a container can request, plus an undefined default.
 */
package co.welvito.adbanner;

public enum AdSize {
    BANNER_NOT_DEFINED, BANNER_300x50, BANNER_320x50, BANNER_300x250, BANNER_728x90;
}
