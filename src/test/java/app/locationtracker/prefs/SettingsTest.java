/*
 * Checks, by reflection over their instance fields, that MapSettings, ProgramSettings and
 * ReceiverSettings load defaults, save and reload every value, and reset. A copy built with a null
 * context and never loaded serves as the defaults. Each other copy is built with the application
 * context and loaded. Every field is changed, written through save, read back by a fresh copy,
 * then reset and read back again.
 */
package app.locationtracker.prefs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static List<Field> values(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Static fields are left out so only per-instance values are compared; setAccessible opens
        // the private ones.
        for (Field field : type.getDeclaredFields())
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    private static SettingsBase loaded(Class<? extends SettingsBase> type, Context context) throws Exception {
        SettingsBase settings = type.getConstructor(Context.class).newInstance(context);
        // With a null context load is skipped, so the returned object holds only what its
        // constructor sets.
        if (context != null)
            type.getMethod("load").invoke(settings);
        return settings;
    }

    /**
     * Each key that save writes is the one load reads, a missing key loads its default, and reset
     * brings every default back and tells the listeners once.
     */
    @Test
    public void everyValueLoadsItsDefaultRoundTripsThroughItsFileAndResets() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<? extends SettingsBase> type : List.of(MapSettings.class, ProgramSettings.class, ReceiverSettings.class)) {
            SettingsBase defaults = loaded(type, null), settings = loaded(type, app);
            for (Field field : values(type)) {
                assertEquals(field.getName(), field.get(defaults), field.get(settings));
                Object value = field.get(settings);
                // Each value is changed so it differs from its default: a boolean is negated, an
                // int gets 5 added (100 becomes 105), anything else gets x appended. So every
                // field must be boolean, int or String for set to succeed.
                field.set(settings, value instanceof Boolean ? !(Boolean) value : value instanceof Integer ? (Integer) value + 5 : value + "x");
            }
            // getDeclaredMethod finds only a save declared in the class itself, and setAccessible
            // allows calling it when it is not public.
            Method save = type.getDeclaredMethod("save");
            save.setAccessible(true);
            save.invoke(settings);

            SettingsBase again = loaded(type, app);
            for (Field field : values(type)) {
                // Differing from the default shows the changed value reached the file and was not
                // just a default loaded again.
                assertNotEquals(field.getName(), field.get(defaults), field.get(again));
                assertEquals(field.getName(), field.get(settings), field.get(again));
            }
            // A one-element array lets the listener lambda count its calls.
            int[] told = {0};
            again.addListener(changed -> told[0]++);
            again.resetSettings();
            assertEquals(1, told[0]);
            // A fresh load after reset shows the defaults were also written out, not only set in
            // memory.
            SettingsBase reloaded = loaded(type, app);
            for (Field field : values(type)) {
                assertEquals(field.getName(), field.get(defaults), field.get(again));
                assertEquals(field.getName(), field.get(defaults), field.get(reloaded));
            }
        }
    }
}
