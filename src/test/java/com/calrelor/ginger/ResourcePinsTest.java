/*
 * Checks, under Robolectric's resource loading, that each int field of every nested R class names
 * the same id at runtime as the value the field holds, and counts the fields it could check. A
 * field with no runtime match is skipped rather than failed.
 */
package com.calrelor.ginger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource the project defines resolves to the id the given R.java holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePinsTest {

    @Test
    public void definedResourcesKeepTheirRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int defined = 0;
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable holds int[] fields, which Field.getInt can't read.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int pinned = field.getInt(null);
                String name = field.getName();
                String where = type.getSimpleName() + "/" + name;
                int found = res.getIdentifier(name, type.getSimpleName(), BuildConfig.PACKAGE_NAME);
                if (found != 0) {
                    assertEquals(where, pinned, found);
                } else if (type == R.style.class) {
                    // A style's name has dots where R.java has underscores.
                    try {
                        // For a style, the runtime entry name of the pinned id, e.g. Theme.Ginger,
                        // must equal the field name, Theme_Ginger, once its dots become
                        // underscores. A pinned id with no entry is skipped.
                        assertEquals(where, name, res.getResourceEntryName(pinned).replace('.', '_'));
                    } catch (Resources.NotFoundException e) {
                        continue;
                    }
                } else {
                    continue;
                }
                defined++;
            }
        }
        // The floor stops the test from passing when resources fail to load and almost nothing
        // gets checked.
        assertTrue("resources defined: " + defined, defined > 400);
    }
}
