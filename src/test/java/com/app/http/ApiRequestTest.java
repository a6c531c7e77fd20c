/*
 * Checks ApiRequest.getFullUrl. Params added with putParam are appended as a query in the order
 * they were added, with integers written as digits, and a request without params gives its URL
 * with no trailing question mark.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiRequestTest {

    @Test
    public void fullUrlIsTheUrlWithTheParamsAsQueryOrTheBareUrlWithoutParams() {
        assertEquals("https://home.example/Rank/totalRank?useridx=42&ranktype=1",
                new ApiRequest("https://home.example/Rank/totalRank").putParam("useridx", 42).putParam("ranktype", 1).getFullUrl());
        assertEquals("https://home.example/Rank/totalRank", new ApiRequest("https://home.example/Rank/totalRank").getFullUrl());
    }
}
