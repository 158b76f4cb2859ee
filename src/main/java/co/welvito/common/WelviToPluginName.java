package co.welvito.common;

/**
 * Name of the wrapper or engine the SDK runs in, registered through WelviTo.registerPluginName.
 * The value is matched against WelviToSdkPlugin names.
 */
public interface WelviToPluginName {
    String getValue();
}
