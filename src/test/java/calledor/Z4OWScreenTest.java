/*
 * Tests the overworld screen object without any window. On the .gb path each screen must be built
 * from its record, with the full-size image being the small one enlarged by 2. On the .gbc path
 * screens must be drawn from the paste layout at 0x98000, reading the set byte at a place that
 * depends on the byte at 0x84. The tests also pin how screen numbers map to record slots, and
 * where highlightTile draws a frame or refuses a point.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Z4OWScreenTest {

    static Z4OWScreen ow(byte[] rom, boolean dx) {
        return new Z4OWScreen(rom, new Z4TileReader(rom), dx);
    }

    @Test
    void testGbScreensAreBuiltFromTheirRecords() {
        byte[] rom = SampleRom.build();
        Z4OWScreen ow = ow(rom, false);
        BufferedImage small = ow.getArScreen(5);
        Gui.assertSameImage(small, ow.getScreenSmall(5));
        Gui.assertSameImage(ow.enlarge(small, 2), ow.getScreen(5));
    }

    @Test
    void testGbcScreensComeFromThePasteLayoutAndTheShiftedSetTable() {
        byte[] rom = SampleRom.build();
        // Every block of screen 0 is block 1, so all 80 blocks look alike; its first tile comes from the set.
        rom[0x6AB1D + 4] = 5;
        for (int i = 0; i < 80; i++) {
            rom[0x98000 + i] = 1;
        }
        BufferedImage shown = ow(rom, true).getScreen(0);
        for (int i = 1; i < 80; i++) {
            // Cell i sits at column i % 10, row i / 10, 32 pixels a side; every cell must match
            // cell 0.
            Gui.assertSameImage(shown.getSubimage(0, 0, 32, 32), shown.getSubimage(i % 10 * 32, i / 10 * 32, 32, 32));
        }
        // Without 0x14 at 0x84 the set byte of screen 0 is read 8 bytes further on.
        byte[] moved = rom.clone();
        moved[0x84] = 0;
        // Copies the set byte to the place it is now read from and changes the old spot, so the
        // image only matches if the later position is the one read.
        moved[0x82E7B] = rom[0x82E73];
        moved[0x82E73] = (byte) (rom[0x82E73] + 1);
        Gui.assertSameImage(shown, ow(moved, true).getScreen(0));
    }

    @Test
    void testGetScreenRefMapsScreensToSlots() {
        Z4OWScreen ow = ow(SampleRom.build(), false);
        assertEquals(SampleRom.OW1, ow.getScreenRef(0).getStart());
        // Screen 7 maps to the ninth record of the first table, and screen 0x8C to the fourteenth
        // record of the second table (145 - 132 = 13).
        assertEquals(SampleRom.OW1 + 8 * SampleRom.RECORD, ow.getScreenRef(7).getStart());
        assertEquals(SampleRom.OW2 + (145 - 132) * SampleRom.RECORD, ow.getScreenRef(0x8C).getStart());
        // Screens 81 and 99 return the same object, so they share one record.
        assertSame(ow.getScreenRef(81), ow.getScreenRef(99));
    }

    @Test
    void testHighlightTileFramesInRedAndRefusesPointsOutside() {
        Z4OWScreen ow = ow(SampleRom.build(), false);
        BufferedImage image = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        // Draws into the given image and returns that same image; the point (0xA0, 0x80) is
        // accepted and its frame reaches the bottom-right pixel.
        assertSame(image, ow.highlightTile(image, 0xA0, 0x80));
        assertEquals(Color.red.getRGB(), image.getRGB(319, 255));
        assertEquals(Color.red.getRGB(), image.getRGB(304, 224));
        // Masked because getRGB on a TYPE_INT_RGB image reports alpha 0xFF; the pixel just inside
        // the frame's corner stays black.
        assertEquals(0, image.getRGB(303, 223) & 0xFFFFFF);
        // A point one past 0xA0 across, one past 0x80 down, or with a negative x gives null, while
        // (0, 0) is accepted.
        assertNull(ow.highlightTile(image, 0xA1, 0x10));
        assertNull(ow.highlightTile(image, 0x10, 0x81));
        assertNull(ow.highlightTile(image, -1, 0x10));
        assertNotNull(ow.highlightTile(image, 0, 0));
    }
}
