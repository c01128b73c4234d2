/*
 * Checks, under Robolectric, the pure rules the app's screens depend on: FieldInputChecker
 * validation, the Constants number formatters under a non-English default locale, and JSON round
 * trips through the serializer and deserializer singletons. The locale test changes the JVM-wide
 * default locale, and that change stays in place for any later test in the same JVM. The catalogue
 * test reads its JSON from a path relative to the working directory, so it must run from the
 * project root.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.Message;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.utilities.FieldInputChecker;

/** The non-UI rules the screens rest on: field checks, number formats, JSON (de)serialization. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fieldChecks() {
        // A letter, a space and a digit pass, and so does the Unicode-escaped string below; a
        // leading space or a punctuation mark fails.
        assertTrue(FieldInputChecker.checkAlphanumeric("Ahmed 2"));
        assertTrue(FieldInputChecker.checkAlphanumeric("\u0623\u062d\u0645\u062f"));
        assertFalse(FieldInputChecker.checkAlphanumeric(" Ahmed"));
        assertFalse(FieldInputChecker.checkAlphanumeric("Ahmed!"));
        // Twelve digits starting 9665 pass; changing the fifth digit to 4 or dropping one digit to
        // leave eleven fails.
        assertTrue(FieldInputChecker.checkMobileNumber("966512345678"));
        assertFalse(FieldInputChecker.checkMobileNumber("966412345678"));
        assertFalse(FieldInputChecker.checkMobileNumber("96651234567"));
        // The range is inclusive at the top: 99 in 1..99 passes, while 0 falls below the minimum
        // of 1.
        assertTrue(FieldInputChecker.checkNumberRange(1, 99, 99));
        assertFalse(FieldInputChecker.checkNumberRange(1, 99, 0));
        // The length limit is inclusive: exactly 20 characters pass and 21 fail.
        assertTrue(FieldInputChecker.checkSize(20, "12345678901234567890"));
        assertFalse(FieldInputChecker.checkSize(20, "123456789012345678901"));
    }

    @Test
    public void pricesAndQuantitiesUseEnglishDigitsWhateverTheLocale() {
        // The default locale is switched before formatting, so the formatter must not pick up
        // locale-specific digits when it formats.
        java.util.Locale.setDefault(new java.util.Locale("ar", "SA"));
        String price = Constants.priceFormatter.format(1234.5);
        assertTrue(price, price.matches("[0-9.,]+"));
        // The integer 3 and the double 3.0 must give the same text.
        assertEquals(Constants.quantityFormatter.format(3), Constants.quantityFormatter.format(3.0));
    }

    @Test
    public void timestampsTravelAsEpochMilliseconds() {
        Message message = new Message();
        // The timestamp keeps its milliseconds (123), so the JSON must carry the full epoch value
        // and not whole seconds.
        message.setCreatedOn(new Timestamp(1700000000123L));
        String json = EvlevioObjectToJsonSerializer.getInstance().serialize(message);
        assertTrue(json, json.contains("1700000000123"));
        Message back = (Message) EvlevioJsonToObjectDeserializer.getInstance().deserialize(json, Message.class);
        assertEquals(1700000000123L, back.getCreatedOn().getTime());
    }

    @Test
    public void thobeFeaturesNeedAllElevenArrays() throws Exception {
        // The catalogue is read as UTF-8 from a path relative to the working directory.
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/server/data/catalogue.json")), "UTF-8");
        ThobeFeatures features = (ThobeFeatures) EvlevioJsonToObjectDeserializer.getInstance().deserialize(catalogue, ThobeFeatures.class);
        assertFalse(features.getFabrics().isEmpty());
        Button button = features.getButtons().get(0);
        // A button's season must map to one of the two enum values, not come back null.
        assertTrue(button.getSeason() == Fabric.Season.summer || button.getSeason() == Fabric.Season.winter);
        assertTrue(features.getLengthTypes().size() >= 2 && features.getFitTypes().size() >= 2);
        // Renaming the key removes stitchTypes from the JSON, and deserializing ThobeFeatures must
        // then throw.
        String withoutStitches = catalogue.replace("\"stitchTypes\"", "\"unknown\"");
        assertThrows(RuntimeException.class,
                () -> EvlevioJsonToObjectDeserializer.getInstance().deserialize(withoutStitches, ThobeFeatures.class));
        // An empty input yields null instead of throwing.
        assertNull(EvlevioJsonToObjectDeserializer.getInstance().deserialize("", Message.class));
    }
}
