/*
 * Checks that RMNRestClient.get decodes a JSON body into the type named by the handler's
 * TypeReference, and that it reports a body of another shape through onFailure. Each call puts its
 * single outcome, a list or an error, into results. The test empties results before the next call.
 */
package com.selnozo.rmn_grandpalais;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.model.AccessPoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RestClientTest extends AppHost {
    /**
     * Filled by the handlers with one entry per call: the decoded list on success, the Throwable
     * on failure.
     */
    private final List<Object> results = new ArrayList<>();

    private void getAccessPoints(String url) throws InterruptedException {
        RMNRestClient.get(app(), url, new JacksonHttpResponseHandler<List<AccessPoint>>(new TypeReference<List<AccessPoint>>() {}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<AccessPoint> content) {
                results.add(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                results.add(error);
            }
        });
        // Nothing of the test holds the handler: the client keeps it through a collection made
        // once the response is on its way.
        Thread.sleep(500);
        System.gc();
        // Waits for exactly one outcome, which holds only because each test step removes the
        // previous one first.
        waitFor(() -> results.size() == 1);
    }

    @Test
    public void getReturnsTypedObjectsAndABodyOfAnotherTypeFails() throws InterruptedException {
        getAccessPoints("http://www.exhibition-hall.example/webservice_iphone/accesses.json");
        // The raw entry needs a cast. The latitude is compared with a tolerance of 0, so it must
        // match exactly.
        AccessPoint gate = ((List<AccessPoint>) results.remove(0)).get(0);
        assertEquals("Porte A", gate.getName());
        assertEquals(48.866098, gate.getCoords().latitude, 0);

        // The news body does not have the shape of a list of access points, so the client is
        // expected to hand a JSONException to onFailure. Because the access point list was removed
        // above, index 0 is this call's outcome.
        getAccessPoints("http://www.museum.example/webservice_iphone/news.json");
        assertTrue(results.get(0) instanceof JSONException);
    }
}
