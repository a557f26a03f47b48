/*
 * Drives the real application window. The app is launched once and its frame is found by title,
 * along with the number field, image label and info label. Tests open ROM files written from the
 * sample image by answering the file dialog from a helper thread. The window and its state persist
 * across tests, so each test opens a file or selects a map before checking anything. Expected
 * images come from fresh screen objects built on the same bytes. The first test needs the window
 * before any file is opened, and it selects map 0 and submap 0 again at its end.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CalleDorViewTest {

    static JFrame frame;
    static JTextField name;
    static JLabel image, info;
    /**
     * Built once; the same bytes are written to each temp file and used for the expected images.
     */
    static byte[] rom = SampleRom.build();

    @BeforeAll
    static void launch() throws Exception {
        CalleDorApp.main(new String[0]);
        // Polls for up to 20 s until a showing frame titled CalleDor exists.
        frame = Gui.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing() && "CalleDor".equals(((JFrame) w).getTitle())) {
                    return (JFrame) w;
                }
            }
            return null;
        });
        name = Gui.find(frame, JTextField.class, t -> true);
        // The image label starts with no text, while the info label starts with a single space, so
        // this predicate picks the image label.
        image = Gui.find(frame, JLabel.class, l -> l.getText() == null || l.getText().isEmpty());
        // The info label is the other label on the image label's panel.
        info = Gui.find(frame, JLabel.class, l -> l != image && l.getParent() == image.getParent());
    }

    static void open(File f) throws Exception {
        // choose starts its helper first, so the helper is already waiting when the menu click
        // opens the chooser. The click runs openFile on the event thread and returns once the file
        // has been read.
        Gui.choose(f);
        Gui.onEdt(() -> {
            frame.getJMenuBar().getMenu(0).getItem(0).doClick();
            return null;
        });
    }

    static void select(int map, int submap) throws Exception {
        Gui.onEdt(() -> {
            // The boxes are told apart by item count: 4 for maps and 0x20 for submaps. Each
            // selection fires selectMap.
            Gui.find(frame, JComboBox.class, b -> b.getItemCount() == 4).setSelectedIndex(map);
            Gui.find(frame, JComboBox.class, b -> b.getItemCount() == 0x20).setSelectedIndex(submap);
            return null;
        });
    }

    @Test
    @Order(1)
    void testControlsDoNothingBeforeAnImageIsOpen() throws Exception {
        // With no file open, these clicks, the map choice and the image click must change nothing.
        for (String button : new String[] {">", "View Array", "Code Build"}) {
            Gui.click(frame, button);
        }
        select(1, 2);
        Gui.onEdt(() -> {
            // A single click at (10, 10), inside the tile grid.
            image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
            return null;
        });
        assertEquals("0", name.getText());
        assertNull(image.getIcon());
        // Restores map 0 and submap 0 for the tests that follow.
        select(0, 0);
    }

    @Test
    void testOpensAndStepsOverworldOfBothRevisions() throws Exception {
        // Only the upper-case .GBC suffix makes the view choose the DX offsets, so the expected
        // screens are built with dx true for that suffix alone.
        for (String suffix : new String[] {".gb", ".GBC"}) {
            open(Gui.romFile(suffix, rom));
            Z4OWScreen ow = new Z4OWScreen(rom, new Z4TileReader(rom), suffix.equals(".GBC"));
            assertEquals("0", name.getText());
            Gui.assertSameImage(ow.getScreen(0), Gui.shown(frame));
            Gui.click(frame, ">");
            assertEquals("1", name.getText());
            Gui.assertSameImage(ow.getScreen(1), Gui.shown(frame));
            Gui.click(frame, "Code Build");
            Gui.assertSameImage(ow.enlarge(ow.getArScreen(1), 2), Gui.shown(frame));
        }
    }

    @Test
    void testDungeonMapsAndSubmapStopAtTheirLastScreen() throws Exception {
        open(Gui.romFile(".gb", rom));
        Z4UWScreen uw = new Z4UWScreen(rom, new Z4TileReader(rom), false);
        select(3, 0);
        JButton right = Gui.find(frame, JButton.class, b -> b.getText().equals(">"));
        // 0x15 steps from screen 0 reach the colour dungeon's last screen, shown in hex as 15,
        // where the right arrow turns off.
        for (int i = 0; i < 0x15; i++) {
            Gui.click(frame, ">");
        }
        assertEquals("15", name.getText());
        assertFalse(right.isEnabled());
        Gui.assertSameImage(uw.getScreen(3, 0, 0x15), Gui.shown(frame));
        // Map 2 ends at 0xFE, so at stays 0x15 and the right arrow comes back on; the image now
        // uses submap 3.
        select(2, 3);
        assertTrue(right.isEnabled());
        Gui.assertSameImage(uw.getScreen(2, 3, 0x15), Gui.shown(frame));
        Z4Screen s = uw.getScreenRef(2, 0x15);
        assertTrue(info.getText().startsWith("anim: " + s.getAnim() + "  templ: " + s.getTemplate() + "  back: " + s.getBack()));
        assertTrue(info.getText().contains(s.getWarpData().get(0).toString()));
        // The click is wrapped because a Runnable cannot throw the checked exception that click
        // declares.
        String printed = Z4ScreenTest.printed(() -> {
            try {
                Gui.click(frame, "View Array");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // View Array prints the screen data, so its output begins with the first row.
        assertTrue(printed.startsWith(Arrays.toString(s.getScreenData()[0])), printed);
    }

    @Test
    void testClickFramesTheTileAndNamesItsValue() throws Exception {
        open(Gui.romFile(".gb", rom));
        Gui.onEdt(() -> {
            // A click at (101, 84) lands in column 3, row 2 of the 32-pixel grid.
            image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 3 * 32 + 5, 2 * 32 + 20, 1, false));
            return null;
        });
        BufferedImage shown = Gui.shown(frame);
        int red = Color.red.getRGB();
        // The frame must cover the cell's border, pixels 96 to 127 across and 64 to 95 down, and
        // must not touch the pixels just left or right of it.
        for (int i = 0; i < 32; i++) {
            assertEquals(red, shown.getRGB(96 + i, 64), "top");
            assertEquals(red, shown.getRGB(96 + i, 95), "bottom");
            assertEquals(red, shown.getRGB(96, 64 + i), "left");
            assertEquals(red, shown.getRGB(127, 64 + i), "right");
            assertNotEquals(red, shown.getRGB(95, 64 + i), "outside");
            assertNotEquals(red, shown.getRGB(128, 64 + i), "outside");
        }
        int value = new Z4OWScreen(rom, new Z4TileReader(rom), false).getScreenRef(0).getScreenData()[2][3];
        assertTrue(info.getText().endsWith("tile (2, 3) = " + value), info.getText());
    }

    @Test
    void testMissingFileShowsFileNotFoundAndChangesNothing() throws Exception {
        open(Gui.romFile(".gb", rom));
        Gui.click(frame, ">");
        Icon before = image.getIcon();
        Gui.choose(new File("/no/such/folder/missing.gb"));
        Gui.onEdt(() -> {
            // Posted with invokeLater so this call returns at once; otherwise the modal message
            // dialog would block the event-thread call until someone closed it.
            SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
            return null;
        });
        JDialog dialog = Gui.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The file chooser's dialog is also a JDialog, so the probe looks for the one that
                // holds an option pane.
                if (w instanceof JDialog && w.isShowing() && Gui.find(w, JOptionPane.class, p -> true) != null) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        assertEquals("File not found!", Gui.find(dialog, JOptionPane.class, p -> true).getMessage());
        Gui.click(dialog, "OK");
        // The same icon object and the same number show that nothing was redrawn after the failed
        // read.
        assertSame(before, image.getIcon());
        assertEquals("1", name.getText());
    }
}
