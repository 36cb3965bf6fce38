/*
 * Parses one login profile JSON with the app's GsonFactory and checks the object tree and the JSON
 * written back. It also checks how pin values from pinsStorage and from command-20 hardware
 * messages reach widgets by project, device and pin. load installs the profile into the
 * UserProfile singleton, and clearProfile empties it after every test. The first test works on
 * parsed Profile objects only and never installs them.
 */
package com.zenbefen.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.handlers.ResponseHandlers;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile the server sends at login, through the app's own GsonFactory, and the rules that
 * tie stored and pushed pin values to the widgets of that profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileParsingTest {

    /**
     * One dashboard covering several cases: a pushMode button and a display with frequency 250 on
     * device 0, and a split RGB on device 1 using V5–V7. It adds a widget of unknown type with
     * extra members, selector 200001 showing device 1 with button 8 bound to it, and a graph with
     * one known and one unknown period tag. It also has device tiles and a Kettle with four meta
     * fields. The last pinsStorage entry is an object rather than text.
     */
    private static final String PROFILE = "{\"dashBoards\":[{\"id\":1,\"name\":\"Kettle\",\"theme\":\"Zenbefen\","
            + "\"isActive\":true,\"color\":-528803073,\"isDefaultColor\":false,\"widgets\":["
            + "{\"type\":\"BUTTON\",\"id\":2,\"deviceId\":0,\"pin\":1,\"pinType\":\"VIRTUAL\",\"min\":0,\"max\":1,"
            + "\"value\":\"0\",\"pushMode\":true},"
            + "{\"type\":\"DIGIT4_DISPLAY\",\"id\":3,\"deviceId\":0,\"pin\":2,\"pinType\":\"VIRTUAL\",\"frequency\":250},"
            + "{\"type\":\"RGB\",\"id\":4,\"deviceId\":1,\"splitMode\":true,\"pins\":["
            + "{\"pin\":5,\"pinType\":\"VIRTUAL\",\"min\":0,\"max\":255},"
            + "{\"pin\":6,\"pinType\":\"VIRTUAL\",\"min\":0,\"max\":255},"
            + "{\"pin\":7,\"pinType\":\"VIRTUAL\",\"min\":0,\"max\":255}]},"
            + "{\"type\":\"FUTURE_GADGET\",\"id\":5,\"knob\":7,\"nested\":{\"a\":[1,2]}},"
            + "{\"type\":\"DEVICE_SELECTOR\",\"id\":200001,\"deviceIds\":[0,1],\"value\":\"1\"},"
            + "{\"type\":\"BUTTON\",\"id\":8,\"deviceId\":200001,\"pin\":3,\"pinType\":\"VIRTUAL\",\"min\":0,\"max\":1},"
            + "{\"type\":\"ENHANCED_GRAPH\",\"id\":7,\"selectedPeriods\":[\"1w\",\"5y\"]},"
            + "{\"type\":\"DEVICE_TILES\",\"id\":6,\"rows\":1,\"columns\":2,\"sortType\":\"DEVICE_NAME_ASC\","
            + "\"alignment\":\"LEFT\",\"templates\":[{\"id\":1,"
            + "\"templateId\":\"TMPL1\",\"name\":\"Kettle\",\"mode\":\"BUTTON\",\"pin\":{\"pin\":44,\"pinType\":\"VIRTUAL\"},"
            + "\"widgets\":[],\"deviceIds\":[0]}],"
            + "\"tiles\":[{\"deviceId\":0,\"templateId\":1,\"pin\":{\"pin\":44,\"pinType\":\"VIRTUAL\",\"value\":\"1\"}}]}],"
            + "\"devices\":[{\"id\":0,\"name\":\"Kettle\",\"boardType\":\"ESP8266\",\"connectionType\":\"ETHERNET\","
            + "\"status\":\"ONLINE\",\"token\":\"t0\",\"metaFields\":["
            + "{\"type\":\"Text\",\"id\":1,\"name\":\"DEVICE TIMEZONE\",\"value\":\"Europe/Kyiv\"},"
            + "{\"type\":\"Text\",\"id\":2,\"name\":\"Shed\",\"value\":\"north\"},"
            + "{\"type\":\"Number\",\"id\":3,\"name\":\"Volume\",\"value\":30.5},"
            + "{\"type\":\"List\",\"id\":4,\"name\":\"Beer\",\"options\":[\"IPA\",\"Stout\"],\"selectedOption\":\"IPA\"}]},"
            + "{\"id\":1,\"name\":\"Fermenter\",\"status\":\"OFFLINE\"}]}],"
            + "\"pinsStorage\":{\"1-0-v1\":\"1\",\"1-1-v6\":\"200\",\"1-0-v2\":{\"x\":1}}}";

    /** UserProfile is one instance for the whole run; other tests start without this profile. */
    @After
    public void clearProfile() {
        UserProfile.INSTANCE.clear();
    }

    private static Profile parse(String json) {
        // Parses with the app's configured Gson, which has to resolve widget and meta field
        // subclasses from their type members.
        return GsonFactory.getGson().fromJson(json, Profile.class);
    }

    /** Loads the profile into UserProfile as the profile-load handler does. */
    private static Project load() {
        // set takes the application as well. getProjectById(1) then finds the dashboard whose id
        // is 1.
        UserProfile.INSTANCE.set(parse(PROFILE), (BaseApplication) RuntimeEnvironment.getApplication());
        return UserProfile.INSTANCE.getProjectById(1);
    }

    @Test
    public void profileParsesIntoItsClassesAndSerialisesBack() {
        Gson gson = GsonFactory.getGson();
        Profile parsed = parse(PROFILE);
        // The profile is parsed, written and parsed again, so every check below also shows that
        // the written JSON reads back the same.
        Profile profile = parse(gson.toJson(parsed));

        Project project = profile.getProjects().get(0);
        // The server's -528803073 is 0xE07B1AFF in RGBA order. Moving the alpha byte FF to the
        // front gives 0xFFE07B1A.
        assertEquals(0xFFE07B1A, project.getColor());
        assertTrue(project.getWidget(2) instanceof Button);
        assertTrue(((Button) project.getWidget(2)).isPushMode());
        assertTrue(project.getWidget(3) instanceof ValueDisplay);
        // a display frequency under a second is raised to a second
        assertEquals(1000, ((ValueDisplay) project.getWidget(3)).getFrequency());
        RGB rgb = (RGB) project.getWidget(4);
        assertEquals(3, rgb.getPinsCount());
        // Pin index 1 of the RGB is its second pin, V6.
        assertEquals(6, rgb.getPinIndex(1));

        // written with the server's keys: colour in RGBA order, pin as "pin", device as "deviceId"
        JsonObject writtenProject = JsonParser.parseString(gson.toJson(parsed)).getAsJsonObject()
                .getAsJsonArray("dashBoards").get(0).getAsJsonObject();
        // When written back, the colour returns to the server's signed RGBA int.
        assertEquals(-528803073, writtenProject.get("color").getAsInt());
        JsonObject writtenButton = writtenProject.getAsJsonArray("widgets").get(0).getAsJsonObject();
        assertEquals(1, writtenButton.get("pin").getAsInt());
        assertEquals(0, writtenButton.get("deviceId").getAsInt());
        assertEquals("VIRTUAL", writtenButton.get("pinType").getAsString());

        // an unknown widget keeps every member it came with
        Widget unknown = project.getWidget(5);
        assertTrue(unknown instanceof NotSupportedWidget);
        assertEquals(WidgetType.NOT_SUPPORTED, unknown.getType());
        // The unknown widget is still the fourth entry, index 3, of the written widgets array.
        JsonObject written = writtenProject.getAsJsonArray("widgets").get(3).getAsJsonObject();
        assertEquals("FUTURE_GADGET", written.get("type").getAsString());
        assertEquals(7, written.get("knob").getAsInt());
        assertEquals(2, written.getAsJsonObject("nested").getAsJsonArray("a").get(1).getAsInt());

        // graph periods travel as their tags; an unknown tag reads as a day
        assertArrayEquals(new GraphPeriod[] {GraphPeriod.WEEK, GraphPeriod.DAY},
                ((SuperGraph) project.getWidget(7)).getSelectedPeriods());

        // getWidgetByType finds the tiles widget without using its id.
        DeviceTiles tiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
        assertEquals(SortType.DEVICE_NAME_ASC, tiles.getSortType());
        assertEquals(TextAlignment.LEFT, tiles.getAlignment());
        // A template with mode "BUTTON" becomes a ButtonTileTemplate.
        assertTrue(tiles.getTemplates().get(0) instanceof ButtonTileTemplate);
        Tile tile = tiles.getTileByDeviceId(0);
        assertEquals(1, tile.getTemplateId());
        // The tile's split pin keeps the value "1" it was sent with.
        assertEquals("1", tile.getSplitPin().getValue());

        Device kettle = project.getDevice(0);
        assertEquals(ConnectionType.ETHERNET, kettle.getConnectionType());
        assertEquals(Status.ONLINE, kettle.getStatus());
        assertEquals(Status.OFFLINE, project.getDevice(1).getStatus());
        MetaField[] fields = kettle.getMetaFields();
        // The Text field named "DEVICE TIMEZONE" becomes a TimeZoneMetaField, while "Shed" stays a
        // plain TextMetaField. The name alone decides the subclass.
        assertTrue(fields[0] instanceof TimeZoneMetaField);
        assertEquals("Europe/Kyiv", ((TimeZoneMetaField) fields[0]).getValue());
        assertTrue(fields[1] instanceof TextMetaField && !(fields[1] instanceof TimeZoneMetaField));
        // The Number field keeps its 30.5 exactly.
        assertEquals(30.5f, ((NumberMetaField) fields[2]).getValue(), 0f);
        assertTrue(fields[3] instanceof ListMetaField);
    }

    @Test
    public void pinsStorageKeysFillTheWidgetOnThatDeviceAndPin() {
        Project project = load();
        // Fills the project's widgets from keys in project-device-pin form. "1-0-v1" fills button
        // 2, "1-1-v6" fills RGB pin index 1 on device 1, and "1-0-v2" holds an object.
        UserProfile.INSTANCE.updateWidgetsFromPinsStorage(project.getId(), project.getWidgets());

        assertEquals("1", ((Button) project.getWidget(2)).getValue());
        assertEquals("200", ((RGB) project.getWidget(4)).getValue(1));
        // Index 0 of the RGB (V5) has no stored key, so it stays null.
        assertNull(((RGB) project.getWidget(4)).getValue(0));
        // a non-text stored value is dropped when read
        assertNull(((ValueDisplay) project.getWidget(3)).getValue());
    }

    @Test
    public void hardwareMessageValueReachesTheWidgetOnItsDeviceAndPin() {
        Project project = load();
        // A fresh ResponseHandlers maps command codes to handlers. handleBody is called directly
        // for code 20, with null for its last two arguments.
        ResponseHandlers handlers = new ResponseHandlers();

        // The body writes 33 to V7 of device 1 in project 1, which is RGB pin index 2. The
        // combined response holds one entry, for the one widget updated.
        CombinedResponse response = (CombinedResponse) handlers.getHandler((short) 20).handleBody(
                MessageBase.obtain((short) 20, 9, "1-1\0vw\0" + "7\0" + "33"), null, null);
        assertEquals(1, response.getResponses().length);
        assertEquals("33", ((RGB) project.getWidget(4)).getValue(2));

        // device 0 has no widget on V7, so device 1's pin keeps its value
        response = (CombinedResponse) handlers.getHandler((short) 20).handleBody(
                MessageBase.obtain((short) 20, 10, "1-0\0vw\0" + "7\0" + "99"), null, null);
        // No widget matches, so the combined response is empty and the RGB keeps "33".
        assertEquals(0, response.getResponses().length);
        assertEquals("33", ((RGB) project.getWidget(4)).getValue(2));

        // V1 on device 0 sets button 2 to "1".
        handlers.getHandler((short) 20).handleBody(MessageBase.obtain((short) 20, 11, "1-0\0vw\0" + "1\0" + "1"), null, null);
        assertEquals("1", ((Button) project.getWidget(2)).getValue());

        // a widget bound to a device selector takes only the values of the device it shows
        handlers.getHandler((short) 20).handleBody(MessageBase.obtain((short) 20, 12, "1-0\0vw\0" + "3\0" + "0"), null, null);
        // Button 8 is bound to selector 200001, which shows device 1. A device-0 value on V3
        // therefore leaves it null.
        assertNull(((Button) project.getWidget(8)).getValue());
        handlers.getHandler((short) 20).handleBody(MessageBase.obtain((short) 20, 13, "1-1\0vw\0" + "3\0" + "1"), null, null);
        // The same pin on device 1 does reach button 8.
        assertEquals("1", ((Button) project.getWidget(8)).getValue());
    }
}
