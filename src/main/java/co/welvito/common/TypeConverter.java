/*
 * Maps ad format names to the bit flags defined on WelviTo and ORs several names into one combined
 * mask.
 */
package co.welvito.common;

import co.welvito.init.WelviTo;

public class TypeConverter {
    /**
     * Names without a case return 0, so they add no bits; a null name throws NullPointerException,
     * as any switch on a null String does.
     */
    public static int getMaskForType(String formatName)
    {
        switch (formatName)
        {
            case "image":
                return WelviTo.MASK_IMAGE;

            case "video":
                return WelviTo.MASK_VIDEO;

            case "interstitial":
                return WelviTo.MASK_INTERSTITIAL;

            case "reward":
                return WelviTo.MASK_REWARDED;

            case "native":
                return WelviTo.MASK_NATIVE;

            case "banner":
                return WelviTo.MASK_BANNER;

            case "audio":
                return WelviTo.MASK_AUDIO;

            default:
                return 0x0;
        }
    }

    /**
     * For example, ("banner", "video") gives MASK_BANNER | MASK_VIDEO; unknown names add nothing,
     * and an empty argument list gives 0.
     */
    public static int getMaskFromTypes(String... formatNames)
    {
        int mask = 0x0;
        for (String formatName: formatNames)
        {
            mask |= getMaskForType(formatName);
        }
        return mask;
    }
}
