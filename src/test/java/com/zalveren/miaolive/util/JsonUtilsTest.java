/*
 * Checks JsonUtils' parse helpers on broken and empty input. fromJsonOrNull and fromJsonType
 * return null for malformed JSON. fromJsonList keeps array order, and returns an empty list for an
 * empty or null string.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.zalveren.miaolive.model.Contact;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void malformedJsonGivesNullFromTheFormsWhoseCallersCheckForIt() {
        assertNull(JsonUtils.fromJsonOrNull("{\"email\":", Contact.class));
        assertNull(JsonUtils.fromJsonType("[1, 2", new TypeToken<List<Integer>>() { }.getType()));
        // A JSON number parsed into a raw Map comes back as the Double 1.0, not the Integer 1.
        Map<?, ?> map = JsonUtils.fromJsonOrNull("{\"code\":1}", Map.class);
        assertEquals(1.0, map.get("code"));
    }

    @Test
    public void jsonArrayBecomesAListInOrderAndNoJsonAnEmptyList() {
        assertEquals(Arrays.asList("a", "b"), JsonUtils.fromJsonList("[\"a\",\"b\"]", String[].class));
        assertTrue(JsonUtils.fromJsonList("", String[].class).isEmpty());
        assertTrue(JsonUtils.fromJsonList(null, String[].class).isEmpty());
    }
}
