/*
 * Checks how the model classes read JSON through Jackson. Each test builds an object from a JSON
 * literal, and its assertions fix the conversions the model is expected to make on the way in:
 * dates, colours, line breaks, lists paired by index and durations. Only the model getters are
 * exercised; nothing here touches the app's screens or network.
 */
package com.selnozo.rmn_grandpalais;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnozo.rmn_grandpalais.model.AgendaEvent;
import com.selnozo.rmn_grandpalais.model.Artwork;
import com.selnozo.rmn_grandpalais.model.Exhibition;
import com.selnozo.rmn_grandpalais.model.ExhibitionInstagramPost;
import com.selnozo.rmn_grandpalais.model.News;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModelTest extends AppHost {
    private final ObjectMapper mapper = new ObjectMapper();

    private <T> T read(String json, Class<T> type) throws Exception {
        // Every apostrophe becomes a double quote, so the literals below need no escaped quotes
        // but can't carry an apostrophe inside a value.
        return mapper.readValue(json.replace('\'', '"'), type);
    }

    @Test
    public void exhibitionDatesColourScheduleAndGate() throws Exception {
        // The Java text \\n reaches Jackson as the JSON escape \n, so description holds a real
        // line break, which the getter is expected to give back as <br/>. The string 'null' is
        // expected to count as no planification.
        Exhibition oneDay = read("{'type_rmn': '1', 'color_code': '#123456', 'start_date': '02/03/2027', 'end_date': '02/03/2027',"
                + " 'planification': 'null', 'description': 'a\\nb', 'venue': 'Nef'}", Exhibition.class);
        assertTrue(oneDay.isSingle_day());
        assertEquals("#123456", oneDay.getColor_code());
        assertFalse(oneDay.hasPlanification());
        assertEquals("a<br/>b", oneDay.getDescription());
        assertEquals("Nef", oneDay.gateDisplay());

        // With type_rmn 'yes' rather than '1', the colour is expected to be #7d7b7c whatever
        // color_code says, so the given colour is kept only for some type values.
        Exhibition range = read("{'type_rmn': 'yes', 'color_code': '#123456', 'start_date': '02/03/2027', 'end_date': '03/03/2027',"
                + " 'planification': 'lundi\\nmardi', 'venue': 'Nef', 'gate_name': 'Porte C'}", Exhibition.class);
        assertFalse(range.isSingle_day());
        assertEquals("#7d7b7c", range.getColor_code());
        assertEquals("lundi<br/>mardi", range.getSchedule());
        // Venue and gate name are expected joined by a comma and a space, and the venue alone when
        // there is no gate name.
        assertEquals("Nef, Porte C", range.gateDisplay());
        // With no gate id in the JSON, the getter is expected to give an empty string, not null.
        assertEquals("", range.getGateId());
        // Equal start and end dates alone make a single-day exhibition, and the order of the keys
        // makes no difference.
        assertTrue(read("{'end_date': '02/03/2027', 'start_date': '02/03/2027'}", Exhibition.class).isSingle_day());
    }

    @Test
    public void exhibitionPairsGuidesAndKeepsAndroidApplications() throws Exception {
        // The lists are expected to pair by index up to the shortest, so three titles and two URLs
        // make two audioguides. An application needs a URL, a name and the type Android. Index 0
        // stays, index 1 is iOS and index 2 has no name, which leaves one.
        Exhibition exhibition = read("{'audio_guide_title': ['a', 'b', 'c'], 'audio_guide_url': ['ua', 'ub'],"
                + " 'application_url': ['u1', 'u2', 'u3'], 'application_name': ['n1', 'n2'], 'application_type': ['Android', 'iOS', 'Android']}",
                Exhibition.class);
        assertEquals(2, exhibition.getAudioguides().size());
        assertEquals("ub", exhibition.getAudioguides().get(1).getRedirectionUrl());
        // Two calls are expected to hand back the same audioguide object, not a fresh one each
        // time.
        assertSame(exhibition.getAudioguides().get(0), exhibition.getAudioguides().get(0));
        assertEquals(1, exhibition.getApplications().size());
        assertEquals("u1", exhibition.getApplications().get(0).getUrl());
        assertTrue(exhibition.hasAudioguideOrApplication());

        // An empty title list gives no audioguide even though a URL is present, and an empty URL
        // list gives no application even though a name and a type are present.
        Exhibition none = read("{'audio_guide_title': [], 'audio_guide_url': ['ua'], 'application_url': [],"
                + " 'application_name': ['n'], 'application_type': ['Android']}", Exhibition.class);
        assertFalse(none.hasAudioguideOrApplication());
        // Missing keys are expected to give an empty list, not null.
        assertTrue(read("{}", Exhibition.class).getApplications().isEmpty());
    }

    @Test
    public void agendaEventSecondsSubtitleAndDuration() throws Exception {
        // date is in seconds, so 60 becomes 60000 ms. duration is in seconds too: 5400 is 1 h 30
        // min, and a zero part is left out, so 7200 gives 2h and 1800 gives 30min.
        AgendaEvent event = read("{'date': 60, 'subtitle': 'null', 'duration': 5400}", AgendaEvent.class);
        assertEquals(60000L, event.getDate().getTime());
        assertEquals("", event.getSubtitle());
        assertEquals("1h30min", event.getDurationAsString());
        assertEquals("2h", read("{'duration': 7200}", AgendaEvent.class).getDurationAsString());
        assertEquals("30min", read("{'duration': 1800}", AgendaEvent.class).getDurationAsString());
        // An absent duration and an absent day are both expected as null.
        assertNull(read("{}", AgendaEvent.class).getDuration());
        assertNull(read("{}", AgendaEvent.class).getDay());
    }

    @Test
    public void artworkNewsAndInstagramPostReadTheirKeys() throws Exception {
        // Artwork reads its date as year/month/day, and a date it can't parse is expected as null
        // rather than an exception.
        Artwork artwork = read("{'url': 'u', 'credits': 'c', 'date': '2026/12/16'}", Artwork.class);
        assertEquals("16/12/2026", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(artwork.getDate()));
        assertNull(read("{'date': 'not a date'}", Artwork.class).getDate());
        // News reads day/month/year, and an empty date string gives null.
        assertNull(read("{'contenu': 'c', 'url': '', 'date': ''}", News.class).getDate());
        assertEquals("02/12/2026", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .format(read("{'date': '02/12/2026'}", News.class).getDate()));

        // large_image and thumbnail are expected to feed the image URL and the thumbnail URL
        // respectively.
        ExhibitionInstagramPost post = read("{'id': '1', 'author': 'a', 'text': 't', 'large_image': 'L', 'thumbnail': 'S'}",
                ExhibitionInstagramPost.class);
        assertEquals("L", post.getImageURL());
        assertEquals("S", post.getThumbnailURL());
    }
}
