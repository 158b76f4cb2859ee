/*
 * Plugin types, each with the text tag it is matched by. fromName matches case-insensitively, so
 * "Unity" gives UNITY and "ue4" gives UNREAL. A null or unknown name gives ANDROID.
 */
package co.welvito.common;

public enum WelviToSdkPlugin {
  ANDROID("android"),
  ADOBE_AIR("air"),
  COCOS2DX("cocos2dx"),
  B4A("b4a"),
  KORONA("korona"),
  MARMALADE("marmalade"),
  PHONEGAP("phonegap"),
  XAMARIN("xamarin"),
  UNITY("unity"),
  CONSTRUCT2("construct2"),
  GAMEMAKER("gamemaker"),
  UNREAL("UE4"),
  MOPUB("mopub");
  private String name;

  WelviToSdkPlugin(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static WelviToSdkPlugin fromName(String name) {
    if (name != null) {
      for (WelviToSdkPlugin plugin : WelviToSdkPlugin.values()) {
        if (name.equalsIgnoreCase(plugin.name)) {
          return plugin;
        }
      }
    }

    return WelviToSdkPlugin.ANDROID;
  }
}
