package co.welvito.common;

public class TypeConverter {
    /**
     * Each known format maps to its own bit; unknown names give 0, so they add nothing to a
     * combined mask.
     */
    public static int getMaskForType(String formatName)
    {
        switch (formatName)
        {
            case "image":
                return (0x1 << 0);

            case "video":
                return (0x1 << 1);

            case "interstitial":
                return (0x1 << 2);

            case "reward":
                return (0x1 << 3);

            case "native":
                return (0x1 << 4);

            case "banner":
                return (0x1 << 5);

            case "audio":
                return (0x1 << 6);

            default:
                return 0x0;
        }
    }

    /**
     * ORs the bits together, so duplicates are harmless; ("image","banner") gives 1|32 = 33, and
     * no names give 0.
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
