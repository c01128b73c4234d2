package sa.evlevio.thobiapp.utilities;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * This class is used to return a DecimalFormat instance with the ENGLISH locale, rather than the default system locale.
 */
public class EnglishLocaleDecimalFormat extends DecimalFormat
{
    public static DecimalFormat getInstance(String pattern)
    {
        // Locale.ENGLISH keeps ASCII digits and a '.' decimal separator whatever the device locale
        // is. The result is a plain DecimalFormat, not this subclass.
        DecimalFormat decf = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        decf.applyPattern(pattern);
        return decf;
    }
}
