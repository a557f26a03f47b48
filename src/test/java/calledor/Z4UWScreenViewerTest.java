/*
 * Drives Z4UWScreenViewer through the GUI helpers with the sample ROM offered to the file chooser.
 * The viewer opened by test.main shows map 1 screen e6, and > steps to e7, each image matching
 * Z4UWScreen. On map 2, stepping from fd to fe disables > and < enables it again.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class Z4UWScreenViewerTest {

    @Test
    void testStartsOnScreenE6OfMap1AndSteps() throws Exception {
        byte[] rom = SampleRom.build();
        Gui.choose(Gui.romFile(".gb", rom));
        test.main(new String[0]);
        Z4UWScreenViewer v = Gui.window(Z4UWScreenViewer.class);
        try {
            Z4UWScreen uw = new Z4UWScreen(rom, new Z4TileReader(rom), false);
            JTextField name = Gui.find(v, JTextField.class, t -> true);
            // The text field holds the screen number in lowercase hex.
            assertEquals("e6", name.getText());
            Gui.assertSameImage(uw.getScreen(1, 5, 0xE6), Gui.shown(v));
            Gui.click(v, ">");
            assertEquals("e7", name.getText());
            Gui.assertSameImage(uw.getScreen(1, 5, 0xE7), Gui.shown(v));
        } finally {
            // Closes the window even when an assertion fails.
            v.dispose();
        }
    }

    @Test
    void testMap2StopsAtItsLastScreen254() throws Exception {
        byte[] rom = SampleRom.build();
        Gui.choose(Gui.romFile(".gb", rom));
        Z4UWScreenViewer v = new Z4UWScreenViewer(2, 0, 0xFD);
        try {
            // The button is fetched before clicking so its enabled state can be checked at the
            // last screen, 0xFE.
            JButton right = Gui.find(v, JButton.class, b -> b.getText().equals(">"));
            Gui.click(v, ">");
            assertEquals("fe", Gui.find(v, JTextField.class, t -> true).getText());
            Gui.assertSameImage(new Z4UWScreen(rom, new Z4TileReader(rom), false).getScreen(2, 0, 0xFE), Gui.shown(v));
            assertFalse(right.isEnabled());
            Gui.click(v, "<");
            assertTrue(right.isEnabled());
        } finally {
            v.dispose();
        }
    }
}
