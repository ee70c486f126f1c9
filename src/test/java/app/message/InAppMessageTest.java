/*
 * Parses the messages.json resource and checks that the first six messages, in file order, map to
 * banner, overlay, dialog, image-only dialog, control group and HTML panels, each with a trigger.
 * It then checks parsed colours, the HTML panel's URL and spec id, and that a Silver Egg check on
 * a panel that is not HTML answers false.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import app.html.HtmlMessagePanel;
import app.integration.SilverEggIntegration;
import io.repro.android.CoreExample;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {

    @Test
    public void parsesEachKindIntoItsPanel() throws Exception {
        JSONArray json;
        // The resource is looked up in this class's package and read as UTF-8.
        try (InputStream in = getClass().getResourceAsStream("messages.json")) {
            json = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<InAppMessage> messages = CoreExample.messages(json);
        Class<?>[] panels = {BannerPanel.class, OverlayPanel.class, DialogPanel.class, DialogImageOnlyPanel.class,
                ControlGroupPanel.class, HtmlMessagePanel.class};
        // Only the first six messages are checked, and the resource's order has to match the
        // panels array.
        for (int i = 0; i < panels.length; i++) {
            assertEquals(panels[i], messages.get(i).getPanel().getClass());
            assertNotNull(messages.get(i).getTrigger());
        }
        MessagePanel banner = messages.get(0).getPanel();
        assertEquals(Color.RED, banner.getWindowBgColor());
        assertEquals(Color.WHITE, banner.getBodyTextColor()); // "red" is no colour: the default
        // The expected colour includes an alpha byte of 0x80, so the parser keeps transparency.
        assertEquals(0x80102030, messages.get(1).getPanel().getCtaPrimaryBgColor());
        assertEquals(Color.GREEN, messages.get(2).getPanel().getDialogBgColor());
        InAppMessage html = messages.get(5);
        // The HTML panel's url is also reachable from the message itself.
        assertEquals("http://127.0.0.1/markups/html-1", html.getHtmlPanelUrl());
        assertEquals("spec-top", ((HtmlMessagePanel) html.getPanel()).getSpecId());
        // A Silver Egg check on a panel that is not HTML says no (it threw ClassCastException).
        assertFalse(SilverEggIntegration.validateParams(messages.get(0), "cookie"));
    }
}
