package co.welvito.common;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts targeting values set through WelviTo.setTargetingParam into the types provider SDKs
 * take.
 */
public class TargetingParam {

    /**
     * Birthday format, for example "25.12.1990".
     */
    private static final String BIRTHDAY_FORMAT = "dd.MM.yyyy";

    /**
     * Returns null when either value is missing or is not a number.
     */
    public static Location getLocation(String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            // The provider name is empty because these values do not come from a location
            // provider.
            Location location = new Location("");
            // Values outside the valid ranges are not rejected: a latitude of "200" is stored as
            // given.
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null when the value is missing or does not match BIRTHDAY_FORMAT.
     */
    public static Date birthdayToDate(String birthday) {
        if (birthday == null) {
            return null;
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the parse independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
        // Non-lenient parsing rejects "31.02.1990" instead of rolling it over into March.
        format.setLenient(false);
        try {
            return format.parse(birthday);
        } catch (ParseException e) {
            return null;
        }
    }
}
