/*
 * Checks XmlResponseParser.parseResponse, whose int code decides how a body is read. Some tests
 * use hand-written bodies, and some use replies fetched from the server through
 * HttpHelper.sendPost. Codes 7 and 12 give lists of texts, 26 and 27 give filled model objects,
 * and 45 reads the error envelope. The last test drives the login screen to show how an unreadable
 * id in the login reply surfaces.
 */
package tr.com.obbetec.invidyo;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.http.HttpHelper;
import app.http.TemperatureUnit;
import app.http.XmlResponseParser;
import app.model.NamedItem;
import app.model.SessionRecord;
import app.model.WeatherReport;
import server.Store;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** XmlResponseParser's rules, on the stand-in server's replies and on faulty ones. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    private static ArrayList parse(int code, String body) {
        // Returns a raw ArrayList whose element type depends on the code; the third argument is
        // passed as null throughout.
        return XmlResponseParser.parseResponse(code, body, null);
    }

    @Test
    public void statusCodesGiveTheTextsInOrder() {
        // Empty and self-closing value elements both give "", so each text keeps its position in
        // the list.
        assertEquals(Arrays.asList("success", "", "MTIy", ""),
                parse(7, "<msg><params><return>success</return><value/><value>MTIy</value><value></value></params></msg>"));
        assertEquals(Arrays.asList("success", "mandatory"), parse(12, "<msg><params><return>success</return><value>mandatory</value></params></msg>"));
    }

    @Test
    public void errorEnvelopeGivesCodeAndMessage() throws Exception {
        // With maintenance set, the server answers requests with its error body.
        StandIn.server().maintenance = true;
        String body = HttpHelper.sendPost(null, "https://service.example/vms/seam/resource/isloggedin2", null, null);
        assertEquals(Arrays.asList("503", "Service Unavailable"), parse(45, body));
        // The same error body read under code 27 gives an empty list, so callers get an empty list
        // rather than an exception for an error reply.
        assertEquals(0, parse(27, body).size());
    }

    @Test
    public void objectsAreFilledByElementName() throws Exception {
        Store store = StandIn.server();
        // The owner shares with the parent's address, then the parent account is created and
        // logged in, so domainShare lists the owner's share.
        store.share(store.addAccount("owner@mail.example", "Owner#123"), "parent@mail.example");
        store.addAccount("parent@mail.example", "Secret#12");
        app.api.InvidyoApi.login("parent@mail.example", "Secret#12", null);
        ArrayList shares = parse(27, HttpHelper.sendPost(null, "https://service.example/vms/mobile/domainShare", null, null, "action", "list", "type", "sharedWithMe"));
        SessionRecord share = (SessionRecord) shares.get(0);
        assertEquals("owner@mail.example", share.body);
        // The share's endTime holds the owner's account id, and its body holds the owner's
        // address.
        assertEquals(Long.valueOf(store.account("owner@mail.example").id), share.endTime);
        WeatherReport profile = (WeatherReport) parse(26, HttpHelper.sendPost(null, "https://service.example/vms/mobile/profile", null, null, "action", "get", "printTimezones", "true")).get(0);
        assertEquals(TemperatureUnit.CELSIUS, profile.unit);
        // maxTemp is used as an index into entries to pick the selected time zone.
        NamedItem zone = (NamedItem) profile.entries.get(profile.maxTemp.intValue());
        assertEquals("Europe/Istanbul", zone.label);
    }

    @Test
    public void unparsableRepliesGiveEmptyLists() {
        assertEquals(0, parse(7, null).size());
        assertEquals(0, parse(7, "false").size());
        // A single number field that fails to parse empties the whole result rather than leaving a
        // partly filled camera.
        assertEquals(0, parse(1, "<msg><params><camera><expires>not a number</expires></camera></params></msg>").size());
    }

    @Test
    public void unparsableIdInLoginReplyFailsTheLogin() throws Exception {
        Store store = StandIn.server();
        store.addAccount("parent@mail.example", "Secret#12");
        // Makes the login reply carry an id that cannot be parsed as a number.
        store.loginIdReply = "not*an*id";
        StartupV2Activity startup = StandIn.start();
        StandIn.waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        StandIn.click(startup, R.id.existingUserButton);
        StandIn.type(startup, R.id.textUsername, "parent@mail.example");
        StandIn.type(startup, R.id.textPassword, "Secret#12");
        StandIn.click(startup, R.id.girisButton);
        // InvidyoApi.login throws on the id; LoginTask takes that as no answer at all.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(startup.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        // userId stays empty and no activity is started, so the failed login leaves no signed-in
        // state.
        assertEquals("", InvidyoApplication.userId);
        assertNull(org.robolectric.Shadows.shadowOf(startup).getNextStartedActivity());
    }
}
